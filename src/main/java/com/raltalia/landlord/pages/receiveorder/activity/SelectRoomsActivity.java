package com.raltalia.landlord.pages.receiveorder.activity;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.SelectRoomsDetail;
import com.raltalia.landlord.pages.receiveorder.fragment.SelectRoomsFragment;
import com.raltalia.landlord.utils.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢单-选择房源. Started for a result by TabReceiveOrderManagerActivity with the extras "rooms" (the
 * text of the demand/room/list reply), "dayRent" and "orderId" (both long). The rooms under the
 * reply's "data" go to a SelectRoomsFragment, which has its own title bar and sets the result
 * ("receive_state") and finishes the page itself.
 */
public class SelectRoomsActivity extends BaseActivity {

	private static Logger logger = new Logger(SelectRoomsActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved state is restored: the fragment takes its data through its constructor, so it is
		// built anew from the intent every time.
		super.onCreate(null);
		LandlordApplication.pushStack(this);
		long dayRent = getIntent().getLongExtra("dayRent", 0);
		long orderId = getIntent().getLongExtra("orderId", 0);
		SelectRoomsDetail[] rooms = parseRooms(getIntent().getStringExtra("rooms"));
		showFragment(new SelectRoomsFragment(rooms, orderId, dayRent));
	}

	/**
	 * "data" is either the array of rooms or an object holding it; null when there is none or the
	 * text does not parse.
	 */
	private SelectRoomsDetail[] parseRooms(String rooms) {
		if (rooms == null) {
			return null;
		}
		try {
			Object data = new JSONObject(rooms).opt("data");
			if (data instanceof JSONObject) {
				JSONObject dataObject = (JSONObject) data;
				Iterator<String> keys = dataObject.keys();
				data = null;
				while (data == null && keys.hasNext()) {
					data = dataObject.optJSONArray(keys.next());
				}
			}
			if (data instanceof JSONArray) {
				return new Gson().fromJson(data.toString(), SelectRoomsDetail[].class);
			}
		} catch (JSONException e) {
			logger.e("rooms: %s", e);
		} catch (JsonSyntaxException e) {
			logger.e("rooms: %s", e);
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SelectRoomsActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SelectRoomsActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LandlordApplication.popStack(this);
	}
}
