/*
 * Fetches the type 1 room list from the server in pages and keeps the rooms gathered so far, along
 * with the room counts from the latest reply. loadData restarts at page 1, and loadMoreData asks
 * for the page in pageOffset unless a load is already running. handleLoadedData, called with each
 * reply, parses it, stores the counts, sets hasMoreData, advances pageOffset, and then replaces or
 * extends rooms.
 */
package com.raltalia.landlord.pages.roomlist.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.raltalia.common.model.HttpRequestModel;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.utils.DLog;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RoomListResponse;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.network.LandlordRequestFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OffLineRoomListModel extends HttpRequestModel<RoomSimpleInfo> {

	/**
	 * Null until a first-page reply carries rooms; replaced on each fresh load and extended on
	 * each load-more.
	 */
	private ArrayList<RoomSimpleInfo> rooms;

	/**
	 * A reply with fewer rooms than this ends paging.
	 */
	private int pageSize = 100;
	/**
	 * Page number for the next request; set back to 1 by loadData and raised by one after each
	 * parsed reply.
	 */
	private int pageOffset = 1;
	/**
	 * Request type sent with every page; this model always asks for 1.
	 */
	private int type = 1;
	private int totalRoomNum = 0;
	private int roomOnlineCount;
	private int roomOfflineCount;
	private int roomOtherCount;

	public int getRoomOnlineCount() {
		return roomOnlineCount;
	}

	public int getRoomOfflineCount() {
		return roomOfflineCount;
	}
	
	public int getRoomOtherCount() {
		return roomOtherCount;
	}

	public int getTotalRoomNum() {
		return totalRoomNum;
	}

	public List<RoomSimpleInfo> getRooms() {
		return rooms;
	}

	@Override
	public boolean isDataLoaded() {
		// Both a null and an empty list count as not loaded.
		return (rooms != null && rooms.size() > 0);
	}

	@Override
	public void loadData() {
		super.loadData();
		// Resetting first makes a refresh fetch page 1, whatever pages were loaded before.
		pageOffset = 1;
		HttpRequest request = LandlordRequestFactory
				.createLandloardRoomListOnLineRequest(pageOffset, pageSize,
						type);
		setHttpRequest(request);
		request.start(LandlordApplication.getInstance().getHttpEngine());
	}

	@Override
	public void loadMoreData() {
		// Skips the request while a load is running, so the same page is not asked for twice.
		if (!isLoadingData()) {
			super.loadMoreData();
			HttpRequest request = LandlordRequestFactory
					.createLandloardRoomListOnLineRequest(pageOffset,
							pageSize, type);
			setHttpRequest(request);
			request.start(LandlordApplication.getInstance().getHttpEngine());
		}
	}

	@Override
	public void cancelLoad() {
		super.cancelLoad();
	}

	@Override
	protected RoomSimpleInfo[] handleLoadedData(final JSONObject jsonResult,
			final boolean isMore) {
		DLog.printLongLog("roomInfo onSuccess:", jsonResult.toString());
		System.out.println("房源:" + jsonResult.toString());
		Gson gson = new Gson();
		RoomListResponse response = null;
		try {
			response = gson.fromJson(
					new JSONObject(jsonResult.toString()).getString("data"),
					RoomListResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (response == null) {
			return null;
		}
		totalRoomNum = response.getRoom_count();
		roomOnlineCount = response.getRoomOnlineCount();
		roomOfflineCount = response.getRoomOfflineCount();
		roomOtherCount = response.getRoomOtherCount();
		// A full page signals more may follow: 100 rooms gives true, 37 rooms or no rooms array
		// gives false.
		setHasMoreData(response.getRooms() != null
				&& response.getRooms().length >= pageSize);

		if (isMore && response.getRooms() != null) {
			pageOffset++;
			rooms.addAll(Arrays.asList(response.getRooms()));
		} else if (!isMore) {
			// A fresh load drops the old list, and it stays null when the reply has no rooms.
			rooms = null;
			pageOffset++;
			if (response.getRooms() != null) {
				rooms = new ArrayList<RoomSimpleInfo>();
				rooms.addAll(Arrays.asList(response.getRooms()));
			}
		}
		// Returns this page's rooms only, which may be null.
		return response.getRooms();
	}

}
