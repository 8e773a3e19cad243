/*
 * Holds view references for two list row layouts: a chat message row that looks up avatar, send
 * time and content views, and a session list row that looks up only its icon. Each constructor
 * catches and prints any exception from the lookups, so a failed lookup leaves that field and
 * those after it null.
 */
package com.raltalia.landlord.pages.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalia.landlord.R;

public class ViewHolder {
    public static class ChatMsgViewHolder {
	public ImageView ivAvatar;
	public TextView tvSendTime;
	public TextView tvContent;
	/**
	 * Starts true; neither constructor here changes it.
	 */
	public boolean isComMsg = true;
	public View view;

	public ChatMsgViewHolder(View vie) {
	    try {
		view = vie;
		ivAvatar = (ImageView) vie.findViewById(R.id.user_avtar);
		tvSendTime = (TextView) vie.findViewById(R.id.chat_time);
		tvContent = (TextView) vie.findViewById(R.id.chat_content);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    public static class SessionListViewHolder {
	public ImageView ivAvatar;
	public TextView tvTitle;
	public TextView tvTime;
	public TextView tvRoomResource;

	/**
	 * Only ivAvatar is looked up, so tvTitle, tvTime and tvRoomResource stay null until something
	 * else assigns them.
	 */
	public SessionListViewHolder(View vie) {
	    try {
		ivAvatar = (ImageView) vie.findViewById(R.id.landlord_icon);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

}
