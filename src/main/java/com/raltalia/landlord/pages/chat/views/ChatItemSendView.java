/*
 * Chat row for a sent message. The attribute-set constructor inflates the sender layout into this
 * BaseItemView and finds its text and avatar views. Binding a ChatMsgEntity passes straight
 * through to the base class.
 */
package com.raltalia.landlord.pages.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalia.landlord.R;
import com.raltalia.landlord.pages.chat.entity.ChatMsgEntity;

public class ChatItemSendView extends BaseItemView{

	private TextView tvChatContent;
	private ImageView ivUserAvtar;
	private Context context;
	
	/**
	 * Does not inflate, so both view fields stay null.
	 */
	public ChatItemSendView(Context context) {
		super(context);
		this.context=context;
	}

	public ChatItemSendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_sender, this, true);
		initView();
	}

	private void initView(){
		tvChatContent = (TextView) findViewById(R.id.chat_content);
		ivUserAvtar = (ImageView) findViewById(R.id.user_avtar);
	}
	
	@Override
	public  void setItem(ChatMsgEntity entity){
		// Calls BaseItemView's ChatMsgEntity overload, not setItem(ListViewItem), so the stored
		// ListViewItem is unchanged.
		super.setItem(entity);
	}

}
