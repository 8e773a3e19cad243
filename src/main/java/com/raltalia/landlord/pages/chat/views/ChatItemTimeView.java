/*
 * Chat row that shows a time line. Both constructors inflate the time layout into this
 * BaseItemView and find its one text view. setItem ignores the entity it is given and writes the
 * same literal text into that view for every message.
 */
package com.raltalia.landlord.pages.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.raltalia.landlord.R;
import com.raltalia.landlord.pages.chat.entity.ChatMsgEntity;

public class ChatItemTimeView extends BaseItemView {
	
	private TextView tvTime;
	private Context context;
	
	public ChatItemTimeView(Context context) {
		super(context);
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.chatting_item_time_line, this, true);
		initView();
	}

	/**
	 * Both constructors inflate the layout, and setItem needs the tvTime it finds.
	 */
	public ChatItemTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.chatting_item_time_line, this, true);
		initView();
	}

	/**
	 * Needs the layout already inflated; otherwise tvTime is null and setItem throws
	 * NullPointerException.
	 */
	private void initView(){
		tvTime = (TextView) findViewById(R.id.chat_time);
	}
	
	@Override
	public void setItem(ChatMsgEntity entity){
		tvTime.setText("2013-5-28 ");
	}
}
