/*
 * Loads the landlord's online rooms over HTTP one page at a time. loadData asks for offset 0 and
 * loadMoreData asks from pageOffset, both with pageSize rows. handleLoadedData uses Gson to parse
 * the response's "data" string into a RoomListResponse, records the total, sets hasMoreData, then
 * replaces or extends rooms. It returns only the rooms of the current page.
 */
package com.raltalia.landlord.pages.roomlist.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.raltalia.common.model.HttpRequestModel;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RoomListResponse;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.network.LandlordRequestFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据请求到的数据返回房源列表
 *
 */
public class RoomListModel extends HttpRequestModel<RoomSimpleInfo> {

    private ArrayList<RoomSimpleInfo> rooms;// 保存房源列表的List

    private int pageSize = 20;// 一次最多返回房源的数量

    /**
     * Example: a refresh of 20 rooms sets this to 20; a following page of 15 raises it to 35 and
     * turns hasMoreData off, because 15 < 20.
     */
    private int pageOffset = 0;// 房源列表偏移量

    private int totalRoomNum = 0;// 请求到的房源总数

    public int getTotalRoomNum() {
        return totalRoomNum;
    }

    public List<RoomSimpleInfo> getRooms() {
        return rooms;
    }

    // 根据rooms的个数判断数据是否已经加载过了。
    @Override
    public boolean isDataLoaded() {
        // An empty list counts as not loaded, the same as null.
        return (rooms != null && rooms.size() > 0);
    }

    // 重写，用于刷新数据。
    @Override
    public void loadData() {
        super.loadData();
        final HttpRequest request = LandlordRequestFactory.createLandloardRoomListOnLineRequest(0, pageSize);
        setHttpRequest(request);
        request.start(LandlordApplication.getInstance().getHttpEngine());
    }

    // 重写，用于请求更多数据。
    @Override
    public void loadMoreData() {
        // Skipped while a request is running, so two pages are never requested with the same
        // offset.
        if (!isLoadingData()) {
            super.loadMoreData();
            final HttpRequest request = LandlordRequestFactory.createLandloardRoomListOnLineRequest(pageOffset, pageSize);
            setHttpRequest(request);
            request.start(LandlordApplication.getInstance().getHttpEngine());
        }
    }

    @Override
    public void cancelLoad() {
        super.cancelLoad();
    }

    @Override
    protected RoomSimpleInfo[] handleLoadedData(JSONObject jsonResult,
                                                boolean append) {
        System.out.println("DDDDDDDDDD:" + jsonResult.toString());
        System.out.println("房源:" + jsonResult.toString());
        // 统计房源总数
        RoomListResponse response = null;
        Gson gson = new Gson();
        try {
            // Reads "data" as a string from a copy of the result; JSON or Gson errors are printed
            // and leave response null.
            response = gson.fromJson(new JSONObject(jsonResult.toString())
                            .getString("data"),
                    RoomListResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (response == null) {
            // A response that cannot be parsed ends paging and reports no rows.
            setHasMoreData(false);
            return null;
        }
        totalRoomNum = response.getRoom_count();
        // A full page means more may follow; a short or missing page ends paging.
        setHasMoreData(response.getRooms() != null && response.getRooms().length >= pageSize);
        if (append && response.getRooms() != null) {
            pageOffset += response.getRooms().length;
            rooms.addAll(Arrays.asList(response.getRooms()));
        } else if (!append) {
            rooms = null;
            // The next page starts right after the first page size, even if fewer rooms came back.
            pageOffset = pageSize;
            // If the page has no rooms, rooms stays null, so isDataLoaded reports false.
            if (response.getRooms() != null) {
                rooms = new ArrayList<RoomSimpleInfo>();
                rooms.addAll(Arrays.asList(response.getRooms()));
            }
        }
        return response.getRooms();
    }
}
