/*
 * Fetches order list type 3 in pages of 20, keeping all pages loaded so far in orders. loadData
 * begins again at page 1; loadMoreData requests the page held in pageOffset if nothing is loading.
 * Replies pass through handleLoadedData, which parses the "data" field, keeps the total, sets the
 * more-data flag, and replaces or appends to orders while moving pageOffset forward. Its returned
 * array is the page the base model passes on.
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

/**
 * 订单列表Model，分页加载订单。
 */
public class OrderLeavingModel extends HttpRequestModel<OrderDetail> {

	private int pageSize = 20;
	/**
	 * Next page to request, one-based; loadData resets it, each handled page advances it.
	 */
	private int pageOffset = 1;
	private int totalRoomNum = 0;

	private ArrayList<OrderDetail> orders = new ArrayList<OrderDetail>();

	public int getTotalRoomNum() {
		return totalRoomNum;
	}

	public List<OrderDetail> getOrders() {
		return orders;
	}

	@Override
	public boolean isDataLoaded() {
		// Returns false for an empty list or a null one left by a first load without orders.
		return (orders != null) && (orders.size() > 0);
	}

	@Override
	public void loadData() {
		super.loadData();

		// Set to 1 after the base reset so each reload fetches the first page.
		pageOffset = 1;

		HttpRequest request = LandlordRequestFactory.createFetchOrderListRequest(3, pageOffset, pageSize);
		setHttpRequest(request);
		request.start(LandlordApplication.getInstance().getHttpEngine());
	}

	@Override
	public void loadMoreData() {
		// No request is started while one is running, so a page is not fetched twice.
		if (!isLoadingData()) {
			super.loadMoreData();
			HttpRequest request = LandlordRequestFactory.createFetchOrderListRequest(3, pageOffset, pageSize);
			setHttpRequest(request);
			request.start(LandlordApplication.getInstance().getHttpEngine());
		}
	}

	@Override
	public void cancelLoad() {
		super.cancelLoad();
	}

	@Override
	protected OrderDetail[] handleLoadedData(JSONObject jsonResult, boolean isLoadMore) {
		System.out.println("data入住中订单:" + jsonResult.toString());
		// 解析data
		Gson gson = new Gson();
		OrderListResponse response = null;
		try {
			JSONObject jobs = new JSONObject(jsonResult.toString());
			// A missing or unparsable "data" field leaves response null.
			response = gson.fromJson(jobs.getString("data"), OrderListResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An unparsable reply gives an empty page and keeps orders, pageOffset and the more-data
		// flag.
		if (response == null) {
			return new OrderDetail[0];
		}

		totalRoomNum = response.getTotal();

		// Paging continues only after a full page: 20 orders means more, 4 means none.
		setHasMoreData(response.getOrders() == null ? false
				: response.getOrders().length >= pageSize ? true : false);

		// When a load-more reply lacks orders, the list and offset stay put.
		if (isLoadMore && (response.getOrders() != null)) {
			pageOffset++;
			orders.addAll(Arrays.asList(response.getOrders()));
		} else if (!isLoadMore) {
			// A fresh load throws away older pages; the list stays null if the reply has no orders
			// array.
			orders = null;
			pageOffset++;
			if (response.getOrders() != null) {
				orders = new ArrayList<OrderDetail>();
				orders.addAll(Arrays.asList(response.getOrders()));
			}
		}
		// Null when no orders array came back.
		return response.getOrders();
	}

}
