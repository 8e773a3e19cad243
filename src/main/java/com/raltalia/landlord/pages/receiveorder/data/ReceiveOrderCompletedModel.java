/*
 * Paged HTTP model for completed grab orders, which uses list type 2 in the request factory.
 * loadData resets to page 1, and loadMoreData asks for whatever page pageOffset points at. The
 * base class then calls handleLoadedData with the response. That method parses it, records the
 * server total, decides whether more pages exist, moves pageOffset forward, and replaces or
 * extends the orders list. Both load methods do nothing while a request is already running.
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

public class ReceiveOrderCompletedModel extends HttpRequestModel<ReceiveOrderDetail> {
    /**
     * Page size sent with every request, also used as the full-page threshold for setHasMoreData.
     */
    private int pageSize = 20;
    /**
     * 1-based number of the next page to request, moved forward only by handleLoadedData.
     */
    private int pageOffset = 1;
    /**
     * Server-reported total, compared against the adapter's row count by the fragment to decide
     * whether to show the footer tip.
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
        // orders can be null after a first-page response that has no orders array, hence the null
        // check.
        return orders != null && orders.size() > 0;
    }

    @Override
    public boolean isLoadingData() {
        return super.isLoadingData();
    }

    @Override
    public void loadData() {
        if (!isLoadingData()) {
            super.loadData();

            // A full reload always starts again from page 1.
            pageOffset = 1;
            HttpRequest request = LandlordRequestFactory.createReceiveOrderListRequest(2, pageOffset, pageSize);
            setHttpRequest(request);

            request.start(LandlordApplication.getInstance().getHttpEngine());
        }
    }

    @Override
    public void loadMoreData() {
        if (!isLoadingData()) {
            super.loadMoreData();

            // No reset here: pageOffset was already advanced past the last page received.
            HttpRequest request = LandlordRequestFactory.createReceiveOrderListRequest(2, pageOffset, pageSize);
            setHttpRequest(request);

            request.start(LandlordApplication.getInstance().getHttpEngine());
        }
    }

    @Override
    public void cancelLoad() {
        super.cancelLoad();
    }

    protected ReceiveOrderDetail[] handleLoadedData(JSONObject dataJson, boolean isLoadMore) {
        ReceiveOrderListResponse receiveListRsp;
        System.out.println("data已完成订单:" + dataJson.toString());
        Gson gson = new Gson();
        receiveListRsp = null;
        try {
            // The incoming object is turned back into text and parsed again so that the nested
            // "data" field can be read as a string for Gson.
            JSONObject jsonObj = new JSONObject(dataJson.toString());
            String listData = jsonObj.getString("data");
            receiveListRsp = gson.fromJson(listData, ReceiveOrderListResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On a parse failure, total, hasMore, pageOffset and orders keep their earlier values, and
        // the caller gets an empty array.
        if (receiveListRsp == null) {
            return new ReceiveOrderDetail[0];
        }

        this.totalRoomNum = receiveListRsp.getTotal();

        // Only a full page means more data may exist. For example, 20 orders with pageSize 20
        // gives true, 13 gives false, and a missing array gives false.
        setHasMoreData(receiveListRsp.getOrders() != null && receiveListRsp.getOrders().length >= this.pageSize);
        // 追加记录
        if (isLoadMore && receiveListRsp.getOrders() != null) {
            // After loadData (page 1) the first response moves pageOffset to 2, so the next
            // loadMoreData requests page 2.
            pageOffset++;

            orders.addAll(Arrays.asList(receiveListRsp.getOrders()));
        } else if (!isLoadMore) {
            // Stays null if the response has no orders array, and isDataLoaded then reports false.
            orders = null;
            pageOffset++;
            if (receiveListRsp.getOrders() != null) {
                orders = new ArrayList<ReceiveOrderDetail>();
                orders.addAll(Arrays.asList(receiveListRsp.getOrders()));
            }
        }

        // May be null when the response has no orders array.
        return receiveListRsp.getOrders();
    }


}
