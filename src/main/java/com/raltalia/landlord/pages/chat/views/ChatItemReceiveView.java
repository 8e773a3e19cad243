/*
 * Chat row for a received message. The attribute-set constructor inflates the receiver layout into
 * this BaseItemView and looks up the message text and avatar views. The Context-only constructor
 * skips inflation, so both view fields stay null.
 */
package com.raltalia.landlord.pages.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalia.landlord.R;
import com.raltalia.landlord.pages.chat.entity.ChatMsgEntity;

public class ChatItemReceiveView extends BaseItemView{

	private TextView tvChatContent;
	private ImageView ivUserAvtar;
	private Context context;

	/**
	 * Gets BaseItemView's inflater but inflates nothing, so tvChatContent and ivUserAvtar stay
	 * null.
	 */
	public ChatItemReceiveView(Context context) {
		super(context);
		this.context=context;
	}

	public ChatItemReceiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_receiver, this, true);
		initView();
	}

	/**
	 * Runs after inflation so the lookups find the row's children.
	 */
	private void initView(){
		tvChatContent = (TextView) findViewById(R.id.chat_content);
		ivUserAvtar = (ImageView) findViewById(R.id.user_avtar);
	}

	@Override
	public  void setItem(ChatMsgEntity entity){
	}
}
