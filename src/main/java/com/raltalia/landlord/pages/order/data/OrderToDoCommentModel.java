/*
 * Fetches the type-4 order list twenty orders per page and keeps every page received so far in one
 * list. loadData restarts at page 1, and loadMoreData asks for the page held in pageOffset but
 * skips the call while a load is running. handleLoadedData receives the JSON reply and whether it
 * answers a load-more. It parses the reply and updates the total, the has-more flag, the page
 * counter and the kept list, which isDataLoaded and getOrders then read.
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

public class OrderToDoCommentModel extends HttpRequestModel<OrderDetail> {
private int pageSize = 20;
/**
 * Next page to request: 1 before any reply, then one above the last page whose reply was parsed.
 */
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
		// False both when orders is empty and when a first load left it null.
		return (orders != null && orders.size() > 0) ? true : false;
	}


	@Override
	public void loadData() {
		
		super.loadData();

		pageOffset = 1;
		// list type 4: orders waiting for a comment
		HttpRequest request = LandlordRequestFactory.createFetchOrderListRequest(4, pageOffset, pageSize);
		setHttpRequest(request);
		request.start(LandlordApplication.getInstance().getHttpEngine());
	}
	
	@Override
	public void loadMoreData() {
		if (isLoadingData())
			return;
		super.loadMoreData();

		HttpRequest request = LandlordRequestFactory.createFetchOrderListRequest(4, pageOffset, pageSize);
		setHttpRequest(request);
		request.start(LandlordApplication.getInstance().getHttpEngine());
	}

	@Override
	public void cancelLoad() {
		super.cancelLoad();
	}

	@Override
	protected OrderDetail[] handleLoadedData(JSONObject jsonResult,
			boolean isLoadMore) {
		
		System.out.println("data待评价订单:"+jsonResult.toString());

		Gson gson = new Gson(); 
		
		OrderListResponse listResponse=null;
		try {
			 // Reads the data member of the reply as text and lets Gson map it; either failure
			 // leaves listResponse null.
			 listResponse = gson.fromJson(new JSONObject(jsonResult.toString()).getString("data"),OrderListResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		if (listResponse == null) {
			return new OrderDetail[0];
		}
		this.totalRoomNum=listResponse.getTotal();
		// A full page means more may follow: 20 orders gives true, while 13 or none gives false.
		setHasMoreData((listResponse.getOrders() != null && listResponse
				.getOrders().length >= pageSize) ? true : false);
		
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
