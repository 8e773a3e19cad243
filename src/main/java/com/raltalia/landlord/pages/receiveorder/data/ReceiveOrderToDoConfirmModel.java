/*
 * Paged HTTP model for grab orders still waiting for confirmation, which uses list type 1 in the
 * request factory. loadData starts again at page 1 and loadMoreData requests the page held in
 * pageOffset. Neither starts a request while one is in flight. handleLoadedData parses each
 * response, keeps the total, works out hasMoreData from whether a full page came back, moves the
 * page forward, and either replaces or extends the cached orders.
 */
package com.raltalia.landlord.pages.receiveorder.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.raltalia.common.model.HttpRequestModel;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.ReceiveOrderDetail;
import com.raltalia.landlord.beans.ReceiveOrderListResponse;
import com.raltalia.landlord.network.LandlordRequestFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveOrderToDoConfirmModel extends HttpRequestModel<ReceiveOrderDetail> {
    /**
     * Rows per request, and also the count that marks a page as full.
     */
    private int pageSize = 20;
    /**
     * 1-based index of the next page to fetch, incremented only after a response has been parsed.
     */
    private int pageOffset = 1;
    /**
     * Total order count reported by the server in the last parsed response.
     */
    private int totalRoomNum = 0;
    private ArrayList<ReceiveOrderDetail> orders = new ArrayList<ReceiveOrderDetail>(); // 所有订单

    public int getTotalRoomNum() {
        return totalRoomNum;
    }

    public List<ReceiveOrderDetail> getOrders() {
        return orders;
    }

    @Override
    public boolean isDataLoaded() {
        // Null-safe, because a first-page response without an orders array leaves orders null.
        return orders != null && orders.size() > 0;
    }

    @Override
    public void loadData() {
        if (!isLoadingData()) {
            super.loadData();

            // Reloading discards paging progress.
            pageOffset = 1;
            HttpRequest request = LandlordRequestFactory.createReceiveOrderListRequest(1, pageOffset, pageSize);
            setHttpRequest(request);

            request.start(LandlordApplication.getInstance().getHttpEngine());
        }
    }

    @Override
    public void loadMoreData() {
        if (!isLoadingData()) {
            super.loadMoreData();

            // Uses pageOffset as left by the previous response, with no reset.
            HttpRequest request = LandlordRequestFactory.createReceiveOrderListRequest(1, pageOffset, pageSize);
            setHttpRequest(request);

            request.start(LandlordApplication.getInstance().getHttpEngine());
        }
    }

    @Override
    public void cancelLoad() {
        super.cancelLoad();
    }

    @Override
    public boolean isLoadingData() {
        return super.isLoadingData();
    }

    protected ReceiveOrderDetail[] handleLoadedData(JSONObject dataJson, boolean isLoadMore) {
        ReceiveOrderListResponse receiveListRsp;
        System.out.println("data待处理订单:" + dataJson.toString());
        Gson gson = new Gson();
        receiveListRsp = null;
        try {
            JSONObject jsonObj = new JSONObject(dataJson.toString());
            // Reads the nested "data" member as a string and lets Gson map it onto
            // ReceiveOrderListResponse.
            String listData = jsonObj.getString("data");
            receiveListRsp = gson.fromJson(listData, ReceiveOrderListResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON or Gson error leaves all paging state and the cached orders as they were.
        if (receiveListRsp == null) {
            return new ReceiveOrderDetail[0];
        }

        this.totalRoomNum = receiveListRsp.getTotal();

        // For example, with pageSize 20, a page of 20 rows keeps paging on, while 7 rows or a null
        // array turns it off.
        setHasMoreData(receiveListRsp.getOrders() != null && receiveListRsp.getOrders().length >= this.pageSize);
        // 追加记录
        if (isLoadMore && receiveListRsp.getOrders() != null) {
            // In load-more mode the page moves forward and orders are appended only when an array
            // came back. A missing array changes neither.
            pageOffset++;

            orders.addAll(Arrays.asList(receiveListRsp.getOrders()));
        } else if (!isLoadMore) {
            // In a first-page load, pageOffset moves from 1 to 2 even when no orders came back.
            orders = null;
            pageOffset++;
            if (receiveListRsp.getOrders() != null) {
                orders = new ArrayList<ReceiveOrderDetail>();
                orders.addAll(Arrays.asList(receiveListRsp.getOrders()));
            }
        }

        // Can be null, in the same cases where orders was left null.
        return receiveListRsp.getOrders();
    }


}
