/*
 * Parses the raw response body into a JSONObject before posting it as a success message;
 * unparseable bodies become an InvalidateResponseException failure.
 */
package com.raltalia.common.network.handler;

import com.raltalia.common.network.ResponseHandler;
import com.raltalia.common.network.exception.InvalidateResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler extends ResponseHandler {
	@Override
	protected void sendSuccessMessage(String responseBody) {
		try {
			// A null body becomes an empty string, which makes the JSONObject constructor throw,
			// so it ends up as a failure.
			JSONObject json = new JSONObject(responseBody == null ? "" : responseBody);

			sendMessage(obtainMessage(SUCCESS_MESSAGE, json));
		} catch (JSONException e) {
			sendFailureMessage(new InvalidateResponseException(e));
		}
	}
}
