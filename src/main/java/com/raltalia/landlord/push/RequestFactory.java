/*
 * Builds the three device-token POST requests on top of the base factory, each carrying the same
 * type, token and client-version arguments. Only the bind request puts the user id in its path and
 * passes the logged-in user's ticket.
 */
package com.raltalia.landlord.push;

import com.raltalia.common.network.BaseRequestFactory;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.landlord.app.LandlordApplication;

import java.util.Hashtable;

public class RequestFactory extends BaseRequestFactory {

    /**
     * 上传新的设备Token
     */
    public static HttpRequest createUploadTokenRequest(String token) {
	// Hashtable rejects null values, so a null token makes put throw NullPointerException; the
	// calling code checks for a token first.
	Hashtable<String, Object> args = new Hashtable<String, Object>();
	args.put("type", "android");
	args.put("token", token);
	args.put("version", LandlordApplication.getInstance().getConfig().getClientVersion());
	return createRequest("device/getui", "POST", args);
    }

    /**
     * 绑定Token
     */

    public static HttpRequest createBindUserAndTokenRequest(String token,long userId) {
	Hashtable<String, Object> args = new Hashtable<String, Object>();
	args.put("type", "android");
	args.put("token", token);
	args.put("version", LandlordApplication.getInstance().getConfig().getClientVersion());
	// getUser() is dereferenced without a null check, so this needs a logged-in user, which
	// PushManager2 checks before binding.
	String ticket=LandlordApplication.getInstance().getUserManager()
            .getUser().getTicket();
	return createRequest("device/user/" + userId + "/getui",
		"POST", args,ticket);
    }

    /**
     * 解绑token
     * 
     * @param token
     */

    public static HttpRequest createUnbindTokenRequest(String token) {
	Hashtable<String, Object> args = new Hashtable<String, Object>();
	args.put("type", "android");
	args.put("token", token);
	args.put("version", LandlordApplication.getInstance().getConfig().getClientVersion());
	return createRequest("device/unbind", "POST", args);
    }
}
