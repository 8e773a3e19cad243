/*
 * Takes no UI of its own: it routes a tapped message notification, then always finishes. When
 * LandlordApplication holds no tab host, it starts TabHostActivity with state_flag 3. When exactly
 * one user has unread messages, it opens ChattingActivity for that user's session. Otherwise it
 * switches the existing tab host to index 2.
 */
package com.raltalia.landlord.pages.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.pages.home.TabHostActivity;

/**
 * 比如客户给该房东发来了一则消息，此时房东收到了通知，点击后自动跳转到聊天界面，该Activity处理该操作
 */
public class MessageNotificationHandleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity tabHostActivity = LandlordApplication.geTabHostActivity();
        if (tabHostActivity == null) {
            Intent homeActivityIntent = new Intent(this, TabHostActivity.class);
            homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeActivityIntent.putExtra("state_flag", 3);
            startActivity(homeActivityIntent);
        } else {
            if (LandlordApplication.getInstance().getSessionManager().getTotalUnreadMessageUserCount() == 1) {
                // 有且只有一个消息未读用户
                Session session = null;
                // Takes the first session with any unread messages; if none is found, nothing is
                // started.
                for (Session aSession : LandlordApplication.getInstance().getSessionManager().getAllSessions()) {
                    if (aSession.getUnreadMessageCount() > 0) {
                        session = aSession;
                        break;
                    }
                }
                if (session != null) {
                    // Copies the target id as a string, the name, the head image URL and the room
                    // id into the "session_data" extra.
                    RawSessionData sessionData = new RawSessionData();
                    sessionData.setTargetUserId(String.valueOf(session.getTargetUserId()));
                    sessionData.setTargetUserName(session.getTargetUserName());
                    sessionData.setTargetUserHeadImageUrl(session.getTargetUserHeadImageUrl());
                    sessionData.setRoomId(session.getRoomId());
                    Intent chattingActivityIntent = new Intent(this, ChattingActivity.class);
                    chattingActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    chattingActivityIntent.putExtra("session_data", sessionData);
                    startActivity(chattingActivityIntent);
                }
            } else {
                ((TabHostActivity) tabHostActivity).setCurrentIndex(2);
            }
        }
        // Runs in every branch, so this activity never stays on the back stack.
        finish();
    }

}
