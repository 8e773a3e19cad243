/*
 * Fetches type-7 orders in pages of twenty and keeps the pages received, along with the total
 * count the server reports. A fresh load begins at page 1; a load-more sends the current
 * pageOffset and is skipped while a request is running. handleLoadedData parses the reply's data
 * member with Gson and from it sets the total, the has-more flag, the page counter and the stored
 * list.
 */
package com.raltalia.landlord.pages.order.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.raltalia.common.model.HttpRequestModel;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.OrderDetail;
import com.raltalia.landlord.beans.OrderListResponse;
import com.raltalia.landlord.network.LandlordRequestFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderToDoPayModel extends HttpRequestModel<OrderDetail> {
/**
 * Sent with every request and also the threshold for hasMoreData.
 */
private int pageSize = 20;
private int pageOffset = 1;
private int totalRoomNum = 0;
private  ArrayList<OrderDetail> orders=new ArrayList<OrderDetail>();
	
	public int getTotalRoomNum() {
		return totalRoomNum;
	}
	
	public List<OrderDetail> getOrders() {
		return orders;

	}
	@Override
	public boolean isDataLoaded() {
		return (orders != null && orders.size() > 0) ? true : false;
	}


	@Override
	public void loadData() {
		
		super.loadData();

		pageOffset = 1;
		// list type 7: orders waiting for payment
		HttpRequest request = LandlordRequestFactory.createFetchOrderListRequest(7, pageOffset, pageSize);
		setHttpRequest(request);
		request.start(LandlordApplication.getInstance().getHttpEngine());
	}
	
	@Override
	public void loadMoreData() {
		if (isLoadingData())
			return;
		super.loadMoreData();

		
		// No reset here: this sends the pageOffset left by the last parsed reply, for example 3
		// after a first load and one load-more.
		HttpRequest request = LandlordRequestFactory.createFetchOrderListRequest(7, pageOffset, pageSize);
		setHttpRequest(request);
		request.start(LandlordApplication.getInstance().getHttpEngine());
	}

	@Override
	public void cancelLoad() {
		super.cancelLoad();
	}

	@Override
	public boolean isLoadingData() {
		return super.isLoadingData();
	}

	@Override
	protected OrderDetail[] handleLoadedData(JSONObject jsonResult,
			boolean isLoadMore) {
		
		System.out.println("data待付款订单:"+jsonResult.toString());

		Gson gson = new Gson(); 
		
		OrderListResponse listResponse=null;
		try {
			 listResponse = gson.fromJson(new JSONObject(jsonResult.toString()).getString("data"),OrderListResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 

		// JSON errors are only printed; the caller gets an empty array instead of an exception.
		if (listResponse == null) {
			return new OrderDetail[0];
		}
		this.totalRoomNum=listResponse.getTotal();
		setHasMoreData((listResponse.getOrders() != null && listResponse
				.getOrders().length >= pageSize) ? true : false);
		
		// Both branches advance pageOffset, but a load-more appends to the existing list while a
		// first load builds a new one.
		if (isLoadMore && listResponse.getOrders() != null) {
			pageOffset += 1;
			this.orders.addAll(Arrays.asList(listResponse.getOrders()));
		}else if (!isLoadMore) {
			this.orders = null;
			
			pageOffset += 1;
			
			if(listResponse.getOrders() != null){
				this.orders=new ArrayList<OrderDetail>();
				this.orders.addAll(Arrays.asList(listResponse.getOrders()));
			}
		}
		
		return listResponse.getOrders();
	}
	

}
