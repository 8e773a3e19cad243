/*
 * Parses a push payload as JSON, reads its nested "data" object and dispatches on that object's
 * pushType field. New-order and receive-order pushes post notifications only while a user is
 * logged in, and the receive-order case also tells the receive-order manager to refresh.
 * Advertisement pushes post a notification whether or not anyone is logged in. Parse failures are
 * logged and the payload is dropped.
 */
package com.raltalia.landlord.push;

import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDataHandler {
    /**
     * 新订单推送
     */
    private static final int PUSH_TYPE_NEW_ORDER = 2;
    /**
     * 接单推送
     */
    private static final int PUSH_TYPE_RECEIVE_ORDER = 3;
    /**
     * 即时消息推送
     */
    private static final int PUSH_TYPE_IM_MESSAGE = 1;
    /**
     * 广告推介
     */
    private static final int PUSH_TYPE_ADVERTISEMENT = 4;
    private Logger logger = new Logger(PushDataHandler.class);

    /**
     * A missing "data" object does nothing, and so does a pushType that is absent or outside 1 to
     * 4, because optInt then yields 0 and no case matches. Only JSONException is caught, so a
     * runtime failure inside a handler call propagates to the caller.
     */
    public void handleData(String data)
	{
		try
		{
		    JSONObject json = new JSONObject(data);
		    JSONObject childJson = json.optJSONObject("data");
		    if(null!=childJson)
			{
		    	System.out.println("json push data:"+data);
		    	System.out.println("json push :"+childJson.toString());
				int push_type = childJson.optInt("pushType");

				switch (push_type)
				{

				case PUSH_TYPE_IM_MESSAGE:
						 LandlordApplication.handler.postDelayed(new Runnable(){

				             public void run() {
				             }}, 1000 );

					break;
				case PUSH_TYPE_NEW_ORDER:
					handleNewOrderPush(childJson);
					break;
				case PUSH_TYPE_RECEIVE_ORDER:
					handleReceiveOrderPush(childJson);
					break;
				case PUSH_TYPE_ADVERTISEMENT:
					handBrodcastAdvertisement(childJson);
					break;
				}
			}

		} catch (JSONException exception) {
		    logger.e("parse json failed:%s", exception);
		    return ;
		}
	}

	/**
	 * 广播推送 广告
	 * @param json
	 */
    private void handBrodcastAdvertisement(JSONObject json) {
    	System.out.println("广告推送-handBrodcastAppraise");
		// optString returns an empty string for an absent key, so a missing field is posted as
		// empty text rather than null.
		String message = json.optString("msg");
		String adTitle = json.optString("title");
		String url = json.optString("url");
		LandlordApplication.getInstance().getNotificationManager().postNewAdvertisementNofification("示例住宿",  message,adTitle,url);
	}

	private void handleNewOrderPush(JSONObject json) {
	logger.i("handleNewOrderPush");
	    // An order push that arrives while logged out is dropped without a notification.
	    if(LandlordApplication.getInstance().getUserManager().getUser() != null){
    	String message = json.optString("msg");
		final String orderId = json.optString("oId");
	    LandlordApplication.getInstance().getNotificationManager().postNewOrderNotification(message,orderId);
	    }

    }

	/**
     * 接单推送
     * @param json
     */
    private void handleReceiveOrderPush(JSONObject json) {
		logger.i("handleReceiveOrderPush");
		if(LandlordApplication.getInstance().getUserManager().getUser() != null){
			String message = json.optString("msg");
	    	LandlordApplication.getInstance().getNotificationManager().postNewReceiveOrderNotification(message);
	    	// Runs after the notification is posted, so the manager refreshes once the user has
	    	// already been alerted.
	    	LandlordApplication.getInstance().getReceiveOrderManager().onNewReceiveOrderUpdate();

		}

	}

}
