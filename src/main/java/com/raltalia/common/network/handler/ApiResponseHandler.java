/*
 * Treats a successfully parsed JSON body that contains an "error" key as a failure. Its errorCode
 * and message become an ApiErrorException that is sent as a failure instead of a success.
 */
package com.raltalia.common.network.handler;

import android.os.Message;

import com.raltalia.common.network.exception.ApiErrorException;

import org.json.JSONObject;

public class ApiResponseHandler extends JsonResponseHandler {
	@Override
	protected void sendMessage(Message msg) {
		// SUCCESS_MESSAGE carries the parsed JSONObject sent by JsonResponseHandler. Other messages
		// pass through unchanged.
		if(msg.what == SUCCESS_MESSAGE)
		{
			JSONObject json = (JSONObject) msg.obj;
			
			System.out.println("json:" + json.toString());
			if(json.has("error"))
			{
				// optInt yields 0 when errorCode is absent, and optString yields an empty string
				// when message is absent.
				int errorCode = json.optJSONObject("error").optInt("errorCode");
				String errorMessage = json.optJSONObject("error").optString("message");
				sendFailureMessage(new ApiErrorException(errorCode,errorMessage));
				// Returning here keeps the success message from also being delivered.
				return;
			}
		}
		
		super.sendMessage(msg);
	}
}
