/*
 * Loads a room's comments page by page over HTTP and keeps the comments, score summary, total
 * count and commentHandle flag. loadData restarts at page 1; loadMoreData requests the next page
 * unless a load is already running. handleLoadedData receives each JSON result, parses its "data"
 * field into a RoomCommentListResponse, updates the fields and advances pageOffset. It returns
 * that page's comments, which the adapter receives as objects.
 */
package com.raltalia.landlord.pages.room.comments.data;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.raltalia.common.model.HttpRequestModel;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RoomComment;
import com.raltalia.landlord.beans.RoomCommentListResponse;
import com.raltalia.landlord.beans.RoomScoreDetail;
import com.raltalia.landlord.network.LandlordRequestFactory;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 * 
 */
public class RoomCommentsModel extends HttpRequestModel<RoomComment> { 

	private RoomScoreDetail rating;
	private ArrayList<RoomComment> comments;
	private long roomId;
	/**
	 * 1-based number of the next page to request: loadData sets 1, and each parsed page with
	 * comments increments it.
	 */
	private int pageOffset;
	/**
	 * Fixed at 20; also the threshold that decides whether more pages exist.
	 */
	private int pageSize;
	private int totalCount;
	private boolean commentHandle;

	public RoomCommentsModel(long roomId) {
		this.roomId = roomId;
		this.pageSize = 20;
	}

	public long getRoomId() {
		return roomId;
	}

	public RoomScoreDetail getRating() {
		return rating;
	}

	public ArrayList<RoomComment> getComments() {
		return comments;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getCount() {
		// 0 before the first load, or when the first page came back with no comment array.
		return this.comments != null ? this.comments.size() : 0;
	}

	public boolean getCommentHandle() {
		return commentHandle;
	}
	@Override
	public boolean isDataLoaded() {
		// Counts as loaded only once the list exists; a first page with a null array leaves
		// comments null.
		return (this.comments != null);
	}

	@Override
	public void loadData() {
		super.loadData();

		this.pageOffset = 1;
		HttpRequest request = LandlordRequestFactory.createRoomCommentsRequest(
				this.roomId, this.pageOffset, this.pageSize);
		this.setHttpRequest(request);
		request.start((LandlordApplication.getInstance()
				.getHttpEngine()));
	}

	@Override
	public void loadMoreData() {
		// The guard prevents a second request for the same page while one is in flight.
		if (this.isLoadingData() == false) {
			super.loadMoreData();
			HttpRequest request = LandlordRequestFactory
					.createRoomCommentsRequest(this.roomId, this.pageOffset,
							this.pageSize);
			this.setHttpRequest(request);
			request.start(LandlordApplication.getInstance()
					.getHttpEngine());
		}
	}

	

	@Override
	protected RoomComment[] handleLoadedData(JSONObject jsonResult,
			boolean loadMore) {

		Gson gson =new Gson();
        RoomCommentListResponse response = null;
        try {
        	JSONObject object = new JSONObject(jsonResult.toString());   
        	// Only the "data" field is parsed into the response bean.
        	String responseData=object.getString("data");
			response = gson.fromJson(responseData,
					RoomCommentListResponse.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}  
	       
        // On a parse failure, null is returned and no field, offset or more-data flag changes.
        if(response == null) {
        	return null;
        }
		
        this.rating = response.getScoreDetail();
        this.totalCount = response.getTotalCount();	
        commentHandle = response.isCommentHandle();
        
		// A full page means more may follow: 20 comments sets it true, while 7 or a null array
		// sets it false.
		this.setHasMoreData((response != null) ? (response.getComments() != null && response.getComments().length >= this.pageSize) : false);

		if (loadMore) {
			if (response.getComments() != null) {
				// The offset advances only when the page actually carried comments.
				this.pageOffset++;
				this.comments.addAll(Arrays.asList(response.getComments()));
			}
		} else {
			// A fresh load discards the old list and moves the offset from 1 to 2.
			this.comments = null;
			this.pageOffset++;
			if (response.getComments() != null) {
				this.comments = new ArrayList<RoomComment>();
				this.comments.addAll(Arrays.asList(response.getComments()));
			}
		}

		return response.getComments();
	}

}
