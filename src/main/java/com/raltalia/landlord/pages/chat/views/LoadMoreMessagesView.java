package com.raltalia.landlord.pages.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.raltalia.landlord.R;

/**
 * List row at the head of the chat that loads older messages; the screen gives loadMoreButton
 * its click listener.
 */
public class LoadMoreMessagesView extends BaseItemView {

	public View loadMoreButton;

	public LoadMoreMessagesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.chatting_item_load_more_message, this, true);
		initView();
	}

	private void initView() {
		loadMoreButton = findViewById(R.id.chat_load_more_button);
	}
}
