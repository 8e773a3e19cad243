/*
 * Loads the list of paid orders page by page. It passes 3 as the first argument to the order-list
 * request factory and parses each reply into `OrderDetail` objects in `orders`. `loadData`
 * restarts at page 1 and `loadMoreData` requests the page in `pageOffset`. `handleLoadedData`
 * advances `pageOffset` after each page and stores the server total. It also stores a `showTip`
 * flag taken only from the first page's reply.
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

public class OrderPayedModel extends HttpRequestModel<OrderDetail>{
	
	private int pageSize = 20;
	/**
	 * One-based number of the next page to request. It is moved on only in `handleLoadedData`.
	 */
	private int pageOffset = 1;
	private int totalRoomNum = 0;
	/**
	 * Taken from the reply when `pageOffset` is still 1, so later pages never change it.
	 */
	private boolean showTip;
	
	private ArrayList<OrderDetail>orders=new ArrayList<OrderDetail>();
	public int getTotalRoomNum() {
		return totalRoomNum;
	}
	public boolean getShowTip() {
		return showTip;
	}
	public List<OrderDetail> getOrders() {
		return orders;
	}
	@Override
	public boolean isDataLoaded() {
		// `orders` becomes null after a refresh whose reply had no orders array.
		return orders != null && orders.size() > 0;
	}
	@Override
	public boolean isLoadingData(){
		return super.isLoadingData();
	}
	
	@Override
	public void loadData() {
		super.loadData();
		pageOffset = 1;
		HttpRequest httpRequest = LandlordRequestFactory.createFetchOrderListRequest(3, pageOffset, pageSize);
		this.setHttpRequest(httpRequest);
		httpRequest.start(LandlordApplication.getInstance().getHttpEngine());
	}
	@Override
	public void loadMoreData() {
		// Ignored while loading so the same page is not requested and appended twice.
		if (!this.isLoadingData()) {
			super.loadMoreData();
			HttpRequest httpRequest = LandlordRequestFactory.createFetchOrderListRequest(3, pageOffset, pageSize);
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
		System.out.println("data已支付订单:"+data.toString());
		Gson gson = new Gson();
		OrderListResponse obdReq =null;
		try {
			JSONObject JS = new JSONObject( data.toString());
			// The reply's "data" key holds the list as a JSON string. A missing key or bad JSON
			// leaves `obdReq` null.
			obdReq = gson.fromJson(JS.getString("data"),OrderListResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (obdReq == null) {
			// Unlike a parsed page, a parse failure returns empty without touching `hasMoreData`,
			// `orders` or `pageOffset`.
			return new OrderDetail[0];
		}
		this.totalRoomNum = obdReq.getTotal();
		// `pageOffset` is incremented further down. So it is 1 here only while handling the reply
		// to a request for page 1.
		if(pageOffset == 1){
			this.showTip = obdReq.isShowTip();
		}
		// Example: `pageSize` 20 with 20 orders keeps paging on, and 12 orders turns it off.
		this.setHasMoreData(obdReq.getOrders() != null && obdReq.getOrders().length >= pageSize);
		if (isLoadMore && obdReq.getOrders() != null) {
			pageOffset++;
			this.orders.addAll(Arrays.asList(obdReq.getOrders()));
		} else if(!isLoadMore){		
			// A refresh drops the old list. It stays null when the reply has no orders array.
			this.orders = null;
			pageOffset++;
			if(obdReq.getOrders()!=null){
				this.orders=new ArrayList<OrderDetail>();
				this.orders.addAll(Arrays.asList(obdReq.getOrders()));
			}
		}
		return obdReq.getOrders();
	}
	
}
