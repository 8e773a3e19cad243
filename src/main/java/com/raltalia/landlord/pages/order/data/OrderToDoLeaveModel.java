/*
 * Loads type-2 orders from the server in pages of twenty and gathers them into one list. Both
 * loadData and loadMoreData return without doing anything while a load is running.
 * handleLoadedData turns each JSON reply into orders: a first-page reply replaces the list, a
 * later one is appended, and both advance pageOffset.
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

public class OrderToDoLeaveModel extends HttpRequestModel<OrderDetail> {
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
	public boolean isLoadingData() {
		return super.isLoadingData();
	}

	@Override
	public void loadData() {
		if (isLoadingData())
			return;
		super.loadData();

		pageOffset = 1;
		// list type 2: orders waiting for check-in
		HttpRequest request = LandlordRequestFactory.createFetchOrderListRequest(2, pageOffset, pageSize);
		setHttpRequest(request);
		request.start(LandlordApplication.getInstance().getHttpEngine());
	}
	
	@Override
	public void loadMoreData() {
		if (isLoadingData())
			return;
		super.loadMoreData();

		
		HttpRequest request = LandlordRequestFactory.createFetchOrderListRequest(2, pageOffset, pageSize);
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
		
		// Prints the whole raw reply to standard output on each load.
		System.out.println("data待入住订单:"+jsonResult.toString());

		Gson gson = new Gson(); 
		
		OrderListResponse listResponse=null;
		try {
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
		// hasMoreData is decided by this page alone: fewer than pageSize orders means the end was
		// reached, even if totalRoomNum is larger.
		setHasMoreData((listResponse.getOrders() != null && listResponse
				.getOrders().length >= pageSize) ? true : false);
		
		if (isLoadMore && listResponse.getOrders() != null) {
			pageOffset += 1;
			this.orders.addAll(Arrays.asList(listResponse.getOrders()));
		}else if (!isLoadMore) {
			// The old list is dropped first; if the reply carries no orders array it stays null,
			// so getOrders can return null.
			this.orders = null;
			
			pageOffset += 1;
			
			if(listResponse.getOrders() != null){
				this.orders=new ArrayList<OrderDetail>();
				this.orders.addAll(Arrays.asList(listResponse.getOrders()));
			}
		}
		
		// Returns this page only, not the gathered list; it is null when the reply had no orders
		// array, while a parse failure gives an empty array.
		return listResponse.getOrders();
	}
	

}
