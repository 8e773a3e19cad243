/*
 * Routes a tapped order notification. With no tab host registered it starts TabHostActivity with
 * state_flag 2; otherwise it switches the running tab host to index 1.
 */
package com.raltalia.landlord.pages.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.pages.home.TabHostActivity;

/**
 * 比如房东收到了一个新订单，此时应该通知房东，房东点击通知后自动跳转到订单管理界面，该Activity处理该操作
 */
public class OrderNotificationHandleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity tabHostActivity = LandlordApplication.geTabHostActivity();
        if (tabHostActivity == null) {
            Intent homeActivityIntent = new Intent(this, TabHostActivity.class);
            homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeActivityIntent.putExtra("state_flag", 2);
            startActivity(homeActivityIntent);
        } else {
            ((TabHostActivity) tabHostActivity).setCurrentIndex(1);
        }
        // Finishes in both branches, so no screen of its own remains.
        finish();
    }

}
