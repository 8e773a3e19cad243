/*
 * Static helpers that each build an Intent for one screen or phone action and start it from the
 * given context. Only two pass extras: the home screen receives the user name under
 * BaseConfig.EXTRA_PARAM_USERNAME, and the order detail screen receives the order id under the key
 * "orderId". The profile screen is started for a result with request code 0, so the caller gets
 * the outcome in onActivityResult.
 */
package com.raltalia.landlord.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.raltalia.landlord.BaseConfig;
import com.raltalia.landlord.calendar.userschedule.activity.UserScheduleCalendarActivity;
import com.raltalia.landlord.pages.about.AboutActivity;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.pages.home.HomeActivity;
import com.raltalia.landlord.pages.login.TabLoginManagerActivity;
import com.raltalia.landlord.pages.order.activitys.OrderDetailActivity;
import com.raltalia.landlord.pages.order.activitys.OrderManageActivity;
import com.raltalia.landlord.pages.roomlist.total.RoomAllListActivity;
import com.raltalia.landlord.pages.session.SessionListActivity;
import com.raltalia.landlord.pages.setting.FeedBackActivity;
import com.raltalia.landlord.pages.setting.MineActivity;
import com.raltalia.landlord.pages.setting.SettingActivity;
import com.raltalia.landlord.ui.DiscountWebViewActivity;

public class IntentUtils {

	/**
	 * 首页 activity
	 * 
	 * @param context
	 * @param username
	 *            用户名
	 */
	public static void showSelectPageActivity(Activity context, String username) {
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra(BaseConfig.EXTRA_PARAM_USERNAME, username);
		context.startActivity(intent);
	}

	/**
	 * 设置 Activity
	 * 
	 * @param context
	 */
	public static void showSetPageActivity(Activity context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}
	
	public static void showSessionListActivity(Activity context) {
		Intent intent = new Intent(context, SessionListActivity.class);
		context.startActivity(intent);
	}
	
	public static void showOrderManageActivity(Activity context) {
		Intent intent = new Intent(context, OrderManageActivity.class);
		context.startActivity(intent);
	}
	
	public static void showSessionActivity(Activity context) {
		Intent intent = new Intent(context, ChattingActivity.class);
		context.startActivity(intent);
	}
	
	public static void showLoginActivity(Activity context) {
		Intent intent = new Intent(context, TabLoginManagerActivity.class);
		context.startActivity(intent);
	}
	
	public static void showAboutActivity(Activity context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}
	
	public static void showDialActivity(Activity context, String phone) {
		Uri uri = Uri.parse("tel:" + phone);
		// ACTION_CALL places the call at once and needs the CALL_PHONE permission; the number is
		// appended to tel: as given, without encoding.
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		context.startActivity(intent);
	}

	public static void showDialToActivity(Activity context, String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in; FLAG_ACTIVITY_NEW_TASK
		// starts it in a new task.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void showRoomAllListActivity(Activity context) {
		Intent intent = new Intent(context, RoomAllListActivity.class);
		context.startActivity(intent);
	}

	public static void showCalendarActivity(Activity context) {
		Intent intent = new Intent(context, UserScheduleCalendarActivity.class);
		context.startActivity(intent);
	}
	
	public static void showDiscountWebviewPageActivity(Activity context) {
		Intent intent = new Intent(context, DiscountWebViewActivity.class);
		context.startActivity(intent);
	}
	
	public static void showFeedbackActivity(Activity context) {
		Intent intent = new Intent(context, FeedBackActivity.class);
		context.startActivity(intent);
	}

	public static void showMinePageActivity(Activity context) {
		Intent intent = new Intent(context, MineActivity.class);
		// Request code 0 identifies this launch when the result comes back to the calling
		// Activity.
		context.startActivityForResult(intent, 0);
	}
	
	public static void showOrderDetailActivity(Context context, String orderId) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		// The id is stored under the literal key orderId, so the receiving screen must read that
		// exact key.
		intent.putExtra("orderId",orderId);
		context.startActivity(intent);
	}
	
}
