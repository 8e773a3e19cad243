/*
 * Keeps the paged list of type-1 orders, twenty per request, plus the server's total count, which
 * callers can lower one at a time through setTotalRoomNum. loadData starts over at page 1, while
 * loadMoreData requests pageOffset and returns at once if a load is already running. Each parsed
 * reply goes through handleLoadedData, which either replaces the list or appends to it and moves
 * pageOffset on.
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

public class OrderToDoConfirmModel extends HttpRequestModel<OrderDetail> {
private int pageSize = 20;
private int pageOffset = 1;
/**
 * Overwritten by the total of each parsed reply, so a decrement from setTotalRoomNum lasts only
 * until the next load.
 */
private int totalRoomNum = 0;
private ArrayList<OrderDetail> orders = new ArrayList<OrderDetail>();
	
	public int getTotalRoomNum() {
		return totalRoomNum;
	}
	// Decrements the total count, never below zero.
	public void setTotalRoomNum() {
		if(this.totalRoomNum>0){
		this.totalRoomNum--;}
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

		// After a first load pageOffset is 2, so the next loadMoreData asks for page 2.
		pageOffset = 1;
		// list type 1: orders waiting for confirmation
		HttpRequest request = LandlordRequestFactory.createFetchOrderListRequest(1, pageOffset, pageSize);
		setHttpRequest(request);
		request.start(LandlordApplication.getInstance().getHttpEngine());
	}
	
	@Override
	public void loadMoreData() {
		if (isLoadingData())
			return;
		super.loadMoreData();

		
		HttpRequest request = LandlordRequestFactory.createFetchOrderListRequest(1, pageOffset, pageSize);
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
		
		System.out.println("data待确认订单:"+jsonResult.toString());

		Gson gson = new Gson(); 
		
		OrderListResponse listResponse=null;
		try {
			 listResponse = gson.fromJson(new JSONObject(jsonResult.toString()).getString("data"),OrderListResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		// A parse failure returns an empty array and leaves the list, total and page counter as
		// they were.
		if (listResponse == null) {
			return new OrderDetail[0];
		}
		this.totalRoomNum=listResponse.getTotal();
		setHasMoreData((listResponse.getOrders() != null && listResponse
				.getOrders().length >= pageSize) ? true : false);
		
		// On a load-more with no orders array, nothing is appended and pageOffset does not move,
		// so a retry asks for the same page.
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
