/*
 * Renders a time separator row in the chat list. setItem takes a DateTimeItem and shows its
 * timestamp as relative date-time text built by DateUtil.
 */
package com.raltalia.landlord.pages.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.raltalia.common.utils.DateUtil;
import com.raltalia.landlord.R;
import com.raltalia.landlord.pages.chat.data.DateTimeItem;
import com.raltalia.landlord.pages.chat.data.ListViewItem;

public class TimeLineView extends BaseItemView {

	private Context context;
	
	private TextView tvTime;

	public TimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.chatting_item_time_line, this, true);

		initView();
		
	}

	public TimeLineView(Context context) {
		super(context);
		this.context = context;
	}

	private void initView() {
		tvTime = (TextView) findViewById(R.id.chat_time);
	}
	
	@Override
	public void setItem(ListViewItem item) {
		super.setItem(item);
		
		// Only DateTimeItem is accepted; any other ListViewItem fails this cast.
		DateTimeItem dateTimeItem = (DateTimeItem) item;
		
		tvTime.setText(DateUtil.getRelativeDateTime(dateTimeItem.getTimeStamp()));
	}


}
