/*
 * Builds HttpRequest objects for the landlord app's server endpoints. Each static method fills an
 * argument Hashtable, sometimes nested, picks an API path and HTTP method, and passes them to the
 * inherited createRequest or createRequest2. Most methods read the current user's ticket, and some
 * the user id, from LandlordApplication's user manager at call time, so they rely on getUser()
 * returning the signed-in user; the sign-in, app-id, update-check and comment reply/delete
 * requests pass no ticket. The methods only build requests and return them without sending.
 */
package com.raltalia.landlord.network;

import android.text.TextUtils;

import com.raltalia.common.network.BaseRequestFactory;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.ChatMessage;

import java.util.Hashtable;

public class LandlordRequestFactory extends BaseRequestFactory {

	/**
	 * The mobile number goes into the path, so mobile X becomes mobile/X/authcode; no arguments
	 * and no ticket are sent.
	 */
	public static HttpRequest createAuthCodeRequest(String mobile) {
		return createRequest(String.format("mobile/%s/authcode", mobile), "GET", null);
	}

	/**
	 * The body is nested as {act: login, user: {userName, passWord}}, with the key spelled
	 * passWord. Hashtable rejects null values, so a null userName or password throws
	 * NullPointerException here.
	 */
	public static HttpRequest createLoginRequest(String userName, String password) {
		Hashtable<String, String> userTable = new Hashtable<String, String>();
		userTable.put("userName", userName);
		userTable.put("passWord", password);
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("act", "login");
		argsTable.put("user", userTable);
		return createRequest("users", "POST", argsTable);
	}

	/**
	 * Unlike the username login, the arguments are flat and go to users/login with no act field.
	 */
	public static HttpRequest createMobileLoginRequest(String mobile, String authCode) {
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("mobile", mobile);
		argsTable.put("authCode", authCode);
		return createRequest("users/login", "POST", argsTable);
	}

	/**
	 * 获取房东名下房间列表
	 * @return
	 */
	public static HttpRequest createFetchLandloardRoomListRequest() {
		// Sends no arguments; the ticket alone identifies the landlord.
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		return createRequest("roomlist", "GET", null, ticket);
	}

	/**
	 * 检查房间列表信息更新
	 * @param timeStamp
	 * @return
	 */
	public static HttpRequest createCheckRoomListUpdateRequest(long timeStamp) {
		// The user id is in the path and the timestamp is a query argument.
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("timestamp", timeStamp);
		String api = String.format("roomupdateinfo/landlord/%s", LandlordApplication.getInstance().getUserManager().getUser().getUserId());
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		return createRequest(api, "GET", argsTable, ticket);
	}

	/**
	 * state is sent as a String, while pageSize and curPageNo stay Integer; pageOffset is passed
	 * through unchanged as curPageNo.
	 */
	public static HttpRequest createFetchOrderListRequest(int orderType, int pageOffset, int pageSize) {
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("pageSize", pageSize);
		argsTable.put("curPageNo", pageOffset);
		argsTable.put("state", String.valueOf(orderType));
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		return createRequest("getorderlist", "GET", argsTable, ticket);
	}
	
	/**
	 * 获取订单列表
	 * @param orderType
	 * @return
	 */
	public static HttpRequest createFetchOrderListRequest(int orderType) {
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("isLandLord", true);
		argsTable.put("orderStateType", orderType);
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		return createRequest("bookorderlist", "GET", argsTable, ticket);
	}

	/**
	 * 接受订单请求
	 * @param orderId
	 * @return
	 */
	public static HttpRequest createAcceptOrderRequest(String orderId) {
		// Accept and reject share one path and differ only in act (confirm here, cancel below);
		// the call is a POST with _method=PUT in the query string.
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("act", "confirm");
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		return createRequest(String.format("bookorder/%s?_method=PUT", orderId), "POST", argsTable, ticket);
	}

	/**
	 * 拒绝订单请求
	 * @param orderId
	 * @return
	 */
	public static HttpRequest createRejectOrderRequest(String orderId) {
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("act", "cancel");
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		return createRequest(String.format("bookorder/%s?_method=PUT", orderId), "POST", argsTable, ticket);
	}

	/**
	 * Builds {toUser: {id}, subject: {id: room id}, msg: {id, content: {data, type}}}, where type
	 * is the text from getMessageTypeDesc and not the numeric type. Any null field throws
	 * NullPointerException at put.
	 */
	public static HttpRequest createSendMessageRequest(ChatMessage message) {
		Hashtable<String, Object> subjectTable = new Hashtable<String, Object>();
		subjectTable.put("id", message.getRelativeRoomId());
		Hashtable<String, Object> toUserTable = new Hashtable<String, Object>();
		toUserTable.put("id", message.getTargetUserId());
		Hashtable<String, Object> internalTable = new Hashtable<String, Object>();
		internalTable.put("data", message.getMessageContent());
		internalTable.put("type", ChatMessage.getMessageTypeDesc(message.getMessageType()));
		Hashtable<String, Object> msgTable = new Hashtable<String, Object>();
		msgTable.put("id", message.getMessageId());
		msgTable.put("content", internalTable);
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("toUser", toUserTable);
		argsTable.put("subject", subjectTable);
		argsTable.put("msg", msgTable);

		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		return createRequest("im/messages", "POST", argsTable, ticket);
	}

	public static HttpRequest createReceiveMessageRequest(long timeStamp, int limit) {
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("limit", limit);
		// A timestamp of 0 means "none", so a first fetch sends only limit.
		if (timeStamp != 0) {
			argsTable.put("timestamp", timeStamp);
		}
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		return createRequest("im/messages", "GET", argsTable, ticket);
	}

	public static HttpRequest createUpdateAppIdRequest() {
		return createRequest("appids", "GET", null);
	}

	public static HttpRequest createCheckUpdateRequest() {
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		// appType is a fixed value, so only this app's versions are requested.
		argsTable.put("appType", "landlordapp4android");
		return createRequest("appversions", "GET", argsTable);
	}

	/**
	 * 获取房东在线的房间列表
	 * @param pageOffset
	 * @param pageSize
	 * @return
	 */
	public static HttpRequest createLandloardRoomListOnLineRequest(int pageOffset, int pageSize) {
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("curPageNo", pageOffset);
		argsTable.put("pageSize", pageSize);
		String userId = LandlordApplication.getInstance().getUserManager().getUser().getUserId();
		String api = String.format("landlord/%s/online/roomlist.json", userId);
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		// Goes through createRequest2 rather than createRequest, as does the three-argument
		// overload below.
		return createRequest2(api, "GET", argsTable, ticket);
	}

	/**
	 * 按类型获取房东的房间列表
	 * @param pageNo
	 * @param pageSize
	 * @param type
	 * @return
	 */
	public static HttpRequest createLandloardRoomListOnLineRequest(int pageNo, int pageSize, int type) {
		// Same request as the overload above, plus a type argument to filter the list.
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("curPageNo", pageNo);
		argsTable.put("pageSize", pageSize);
		argsTable.put("type", type);
		String userId = LandlordApplication.getInstance().getUserManager().getUser().getUserId();
		String api = String.format("landlord/%s/online/roomlist.json", userId);
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		return createRequest2(api, "GET", argsTable, ticket);
	}

	public static HttpRequest createGetRoomCalendarInfoRequest(long roomId) {
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		// num is always 6; the room id is placed in the path.
		argsTable.put("num", 6);
		String api = String.format("landlord/calendar/%s/price.json", String.valueOf(roomId));
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		return createRequest(api, "GET", argsTable, ticket);
	}
	
	/**
     * 房间基础信息-房态和价格-房源房态区间设置
     * @param roomId 房源id
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param price 价格
     * @param stock 房间
     * @param isRent 出租状态 true租出去  false 没出租
     * @return
     */
	public static HttpRequest createUpdateRoomListInfoRequest(long roomId, String startDate, String endDate, long price, int stock, boolean isRent) {
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("startdate", startDate);
		argsTable.put("enddate", endDate);
		argsTable.put("price", price);
		argsTable.put("stock", stock);
		// isRent is sent as 1 or 0 rather than a boolean; price is sent as a Long.
		argsTable.put("isRent", isRent ? 1 : 0);
		String api = String.format("landlord/room/info/%s/update/calprice", String.valueOf(roomId));
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		return createRequest(api, "POST", argsTable, ticket);
	}

	public static HttpRequest createModifyRoomPriceRequest(long roomId, long dayPrice, double weekDiscount, double monthPrice, int weeKendeType, long weeKendPrice, String date, boolean isSpecial) {
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("dayPrice", dayPrice);
		// Zero means "not set": a weekDiscount or monthPrice of exactly 0 is left out. monthPrice
		// is sent under the key monthDiscount.
		if (weekDiscount != 0) {
			argsTable.put("weekDiscount", weekDiscount);
		}
		if (monthPrice != 0) {
			argsTable.put("monthDiscount", monthPrice);
		}
		
		//周末价格设置
		if (weeKendeType == 1 || weeKendeType == 2 || weeKendeType == 3) {
			argsTable.put("weekendPriceType", weeKendeType);
			argsTable.put("weekendPrice", weeKendPrice);
		}
		//时段折扣
		if (date != null) {
			argsTable.put("timeDiscount", date);
		}
		// isSpecialDiscount is always sent, as a Boolean, and the whole update is a GET.
		argsTable.put("isSpecialDiscount", isSpecial);
		String api = String.format("room/%s/modify_price.json", String.valueOf(roomId));
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		return createRequest(api, "GET", argsTable, ticket);
	}

	public static HttpRequest createGotoReviewRequest(String orderId) {
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		return createRequest(String.format("gotoreview/%s", orderId), "GET", null, ticket);
	}

	public static HttpRequest createReceiveOrderListRequest(int orderType, int pageOffset, int pageSize) {
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("pageSize", pageSize);
		argsTable.put("curPageNo", pageOffset);
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		// The order type is placed in the path, e.g. type 2 gives demand/list/2, with paging as
		// arguments.
		return createRequest(String.format("demand/list/%s", String.valueOf(orderType)), "GET", argsTable, ticket);
	}

	public static HttpRequest createReceiveOrderSuccessRequest(String orderId) {
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		// The order id is placed in the path; no arguments are sent.
		return createRequest(String.format("demand/room/list/%s", String.valueOf(orderId)), "GET", null, ticket);
	}

	public static HttpRequest createAcceptOrderSuccessRequest(long demandId, long roomId, double orderPrice, int type) {
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		// The demand id is sent under the key id, together with the room, price and type, as a
		// GET.
		argsTable.put("id", demandId);
		argsTable.put("roomId", roomId);
		argsTable.put("orderPrice", orderPrice);
		argsTable.put("type", type);
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		return createRequest("demand/accept", "GET", argsTable, ticket);
	}
	
	/**
	 * 房间上下架
	 * @param roomId
	 * @param type
	 * @return
	 */
	public static HttpRequest createRoomOnOffRequest(long roomId, int type) {
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		Hashtable<String, Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("roomId", roomId);
		argsTable.put("action", type);
		// The ticket is sent both as an argument and through createRequest, and the room id
		// appears both in the path and in the arguments.
		argsTable.put("ticket", ticket);
		return createRequest(String.format("landlord/room/info/%s/onOffLine", String.valueOf(roomId)),"GET", argsTable, ticket);
	}
	
	public static HttpRequest createFeedBackRequest(String message, String contactInfo) {
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		Hashtable<String,Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("message", message);
		// TextUtils.isEmpty treats null and "" alike, so blank contact info is left out; message
		// must not be null, because Hashtable rejects null values.
		if(!TextUtils.isEmpty(contactInfo)) {
			argsTable.put("contactInfo", contactInfo);
		}
		return createRequest("feedback","POST",argsTable,ticket);
	}
	
	/**
     * 初始化设备信息
     * @param latitude
     * @param longitude
     * @return
     */
	public static HttpRequest createInitializeDeviceDataRequest(String latitude, String longitude) {
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		Hashtable<String,Object> argsTable = new Hashtable<String, Object>();
		// Coordinates are passed as the caller's strings, with no parsing or range check.
		argsTable.put("latitude", latitude);
		argsTable.put("longitude", longitude);
		return createRequest("devices/initializeDeviceData.json","GET" ,argsTable,ticket);
	}
	
	/**
	 * 获取房间主页详情
	 * @param roomId
	 * @return
	 */
	public static HttpRequest createOneRoomDetailRequest(String roomId) {
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		Hashtable<String,Object> argsTable = new Hashtable<String, Object>();
		argsTable.put("roomId", roomId);
		// The request carries no arguments; the room id travels only in the path.
		return createRequest(String.format("landlord/room/info/%s/roomDetail",String.valueOf(roomId)),"GET" ,null,ticket);
	}
	
	/**
	 * 获取订单详情
	 * @param orderNo
	 * @return
	 */
	public static HttpRequest createOrderDetailRequest(String orderNo){
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		// The order number is placed in the path; the request sends no arguments.
		return createRequest(String.format("order/getOrderDetail/%s",String.valueOf(orderNo)),"GET",null,ticket);
	}
	
	/**
	 * 更新订单备注详情
	 * @param orderId
	 * @param remarks
	 * @return
	 */
	public static HttpRequest createOrderRemarkRequest(String orderId,String remarks){
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		Hashtable<String,Object> argsTable = new Hashtable<String, Object>();
		// A null remark becomes "", since Hashtable rejects null values, so clearing a remark
		// sends an empty string.
		argsTable.put("remarks", remarks==null? "":remarks);
		return createRequest(String.format("order/updateOrderDetailRemarks/%s",String.valueOf(orderId)),"POST",argsTable,ticket);
	}
	
	/**
	 * 获取房间评论
	 * @param roomId
	 * @param pageOffset
	 * @param pageSize
	 * @return
	 */
	public static HttpRequest createRoomCommentsRequest(long roomId,int pageOffset, int pageSize){
		String ticket = LandlordApplication.getInstance().getUserManager().getUser().getTicket();
		Hashtable<String,Object> argsTable = new Hashtable<String, Object>();
		// Paging mirrors the order list: pageOffset goes to curPageNo unchanged, and the room id
		// goes in the path.
		argsTable.put("pageSize", pageSize);
		argsTable.put("curPageNo", pageOffset);
		return createRequest(String.format("comments/%s",String.valueOf(roomId)),"GET",argsTable,ticket);
	}
	
	
	public static HttpRequest createReplyCommentsRequest(long commentId,String content){
		Hashtable<String,Object> argsTable = new Hashtable<String, Object>();
		// The comment id is sent as a String, and no ticket is passed.
		argsTable.put("commentId", String.valueOf(commentId));
		argsTable.put("content", content);
		return createRequest("comments/replyComment","POST",argsTable);
	}
	
	/**
	 * 删除评论
	 * @param commentId
	 * @param repliesId
	 * @return
	 */
	public static HttpRequest createDeleteReplyRequest(long commentId,long repliesId){
		Hashtable<String,Object> argsTable = new Hashtable<String, Object>();
		// Both ids are sent as Strings, and the deletion is a GET with no ticket.
		argsTable.put("commentId", String.valueOf(commentId));
		argsTable.put("repliesId", String.valueOf(repliesId));
		return createRequest("comments/deleteComment","GET",argsTable);
	}
}
