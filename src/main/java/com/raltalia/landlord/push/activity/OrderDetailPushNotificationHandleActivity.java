package com.raltalia.landlord.push.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.pages.home.TabHostActivity;
import com.raltalia.landlord.utils.IntentUtils;

/**
 * 新订单推送的通知被点击后打开该订单的详情;未登录时打开登录界面
 */
public class OrderDetailPushNotificationHandleActivity extends Activity {

    /**
     * The order of the notification, set by NotificationManager when it posts it. Only one order
     * notification exists at a time, so the newest order wins.
     */
    public static String oId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LandlordApplication.getInstance().getNotificationManager().clearOrderNotification();
        if (LandlordApplication.getInstance().getUserManager().getUser() == null) {
            IntentUtils.showLoginActivity(this);
        } else if (oId != null) {
            IntentUtils.showOrderDetailActivity(this, oId);
        } else {
            // The order id lives only as long as the process: without it the orders tab opens.
            Intent intent = new Intent(this, TabHostActivity.class);
            intent.putExtra("state_flag", 2);
            startActivity(intent);
        }
        // Always finishes once the routing is done.
        finish();
    }
}
