/*
 * Loads the list of canceled orders page by page. It passes 4 as the first argument to the
 * order-list request factory and parses each reply into `OrderDetail` objects kept in `orders`.
 * `loadData` starts over at page 1, and `loadMoreData` asks for the page held in `pageOffset`.
 * `handleLoadedData` advances `pageOffset` after each parsed page, so the next `loadMoreData` call
 * fetches the page that follows. It also records the server total and decides whether more pages
 * remain.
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

public class OrderCanceledModel extends HttpRequestModel<OrderDetail>{
	private int pageSize = 20;
	/**
	 * One-based number of the page the next request asks for. It is reset by `loadData` and
	 * advanced only in `handleLoadedData`.
	 */
	private int pageOffset = 1;
	private int totalRoomNum = 0;
	
	private ArrayList<OrderDetail>orders=new ArrayList<OrderDetail>();
	public int getTotalRoomNum() {
		return totalRoomNum;
	}
	public List<OrderDetail> getOrders() {
		return orders;
	}
	@Override
	public boolean isDataLoaded() {
		// `orders` can be null after a refresh whose reply had no orders array, so null is checked
		// before size.
		return orders != null && orders.size() > 0;
	}
	@Override
	public void loadData() {
		super.loadData();
		// Reset before the request is built so a refresh always fetches page 1, whatever was
		// loaded before.
		pageOffset = 1;
		HttpRequest httpRequest = LandlordRequestFactory.createFetchOrderListRequest(4, pageOffset, pageSize);
		this.setHttpRequest(httpRequest);
		httpRequest.start(LandlordApplication.getInstance().getHttpEngine());
	}

	@Override
	public void loadMoreData() {
		// Skipping while a load is running stops a second request for the same `pageOffset` from
		// adding that page twice.
		if (!this.isLoadingData()) {
			super.loadMoreData();
			HttpRequest httpRequest = LandlordRequestFactory.createFetchOrderListRequest(4, pageOffset, pageSize);
			this.setHttpRequest(httpRequest);
			httpRequest.start(LandlordApplication.getInstance().getHttpEngine());
		}
	}
	
	@Override
	public void cancelLoad() {
		super.cancelLoad();
	}
	
	@Override
	protected OrderDetail[] handleLoadedData(JSONObject data, boolean isLoadMore) {
		System.out.println("data已取消订单:"+data.toString());
		Gson gson = new Gson();
		OrderListResponse obdReq =null;
		try {
			JSONObject JS = new JSONObject( data.toString());
			// The payload sits under the "data" key as a JSON string. If the key is missing or the
			// text does not parse, an exception is printed and `obdReq` stays null.
			obdReq = gson.fromJson(JS.getString("data"),OrderListResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On any parse failure paging stops and an empty array is returned. `orders` and
		// `pageOffset` are left unchanged.
		if (obdReq == null) {
			this.setHasMoreData(false);
			return new OrderDetail[0];
		}
		this.totalRoomNum = obdReq.getTotal();
		// A full page means more may follow. With `pageSize` 20, a page of 20 keeps paging on,
		// while a page of 7 stops it.
		this.setHasMoreData(obdReq.getOrders() != null && obdReq.getOrders().length >= pageSize);
		if (isLoadMore && obdReq.getOrders()!= null) {
			pageOffset++;
			this.orders.addAll(Arrays.asList(obdReq.getOrders()));
		} else if(!isLoadMore){		
			// A refresh replaces the list. It stays null if the reply had no orders array.
			this.orders = null;
			pageOffset++;
			if(obdReq.getOrders()!=null){
				this.orders=new ArrayList<OrderDetail>();
				this.orders.addAll(Arrays.asList(obdReq.getOrders()));
			}
		}
		// May be null when the reply carries no orders array.
		return obdReq.getOrders();
	}
}
