/*
 * Renders chat entries from the AbsAdapter content as one of three row kinds, chosen from each
 * entry's numeric message-type string: 1 for a received message, 2 for a sent one, and any other
 * value for a time row. getItemViewType and getView use the same mapping, so ListView only hands
 * back a recycled view of the matching kind. Each row keeps its BaseItemView in the tag and is
 * given the entry on every call.
 */
package com.raltalia.landlord.pages.chat.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalia.landlord.R;
import com.raltalia.landlord.pages.AbsAdapter;
import com.raltalia.landlord.pages.chat.entity.ChatMsgEntity;
import com.raltalia.landlord.pages.chat.views.BaseItemView;
import com.raltalia.landlord.pages.chat.views.ChatItemReceiveView;
import com.raltalia.landlord.pages.chat.views.ChatItemSendView;
import com.raltalia.landlord.pages.chat.views.ChatItemTimeView;

import java.util.logging.Logger;

/**
 * 消息对话的ListView内容显示适配器
 * 
 */
public class ChatMsgViewAdapter extends AbsAdapter {
	
	private Logger logger = Logger.getLogger(ChatMsgViewAdapter.class.getName());
	

	private Bitmap placeBitmap; // 空房间图片加载不出来时的占位图
	
	private final static int ITEM_TYPE_COUNT = 3;

	public interface IMsgViewType {
		int IMVT_MSG_TIME = 0;
		int IMVT_COM_MSG = 1;
		int IMVT_TO_MSG = 2;
	}

	public ChatMsgViewAdapter(Context context) {
		super(context);
		
		Resources res = mContext.getResources();
		if (placeBitmap == null)
			placeBitmap = BitmapFactory.decodeResource(res,
					R.drawable.order_room_loading_icon);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// 得到对应position的item
		ChatMsgEntity coord = (ChatMsgEntity) mContent.elementAt(position);
		// item取得
		int type = Integer.parseInt(coord.getMsgType());
		
		// A row is inflated only when there is no recycled view; a recycled view is reused as it
		// is, because its kind already matches this position.
		if (null == convertView) {
			// 如果没有缓存的convertView，则需要新建一个
			
			if (type == IMsgViewType.IMVT_COM_MSG) {
			    convertView =  LayoutInflater.from(mContext).inflate(R.layout.chat_item_receive_view, null);
			    ChatItemReceiveView receiverView = (ChatItemReceiveView)convertView.findViewById(R.id.chat_msg_receiver_view);
			    convertView.setTag(receiverView);
			    
			} else if (type == IMsgViewType.IMVT_TO_MSG) {
	            convertView =  LayoutInflater.from(mContext).inflate(R.layout.chat_item_send_view, null);
	            ChatItemSendView chatItemSendView = (ChatItemSendView)convertView.findViewById(R.id.chat_msg_send_view);
	            convertView.setTag(chatItemSendView);
			} else {
	            convertView =  LayoutInflater.from(mContext).inflate(R.layout.chat_item_time_view, null);
	            ChatItemTimeView chatItemTimeView = (ChatItemTimeView)convertView.findViewById(R.id.chat_msg_time_view);
	            convertView.setTag(chatItemTimeView);
			}
		    
		}
		
		// The tag of every row kind is cast to BaseItemView, so this one call fills received, sent
		// and time rows alike.
		BaseItemView baseItemView = (BaseItemView)convertView.getTag();
		baseItemView.setItem(coord);

		return convertView;
	}
	
	 /**
     * ListView里的条目包含的View类型个数
     */
	@Override
	public int getViewTypeCount() {
		// This must equal the number of distinct values getItemViewType returns, which are 0 to 2.
		return ITEM_TYPE_COUNT;
	}
	
	/** 
	 * getItemViewType 用来告诉ListView这个视图属于哪个类型
	 *  
     * @param position 条目位置
	 * @return 返回值在[0, getViewTypeCount() - 1]的闭区间内
	 */
	@Override
	public int getItemViewType(int position){
		
		ChatMsgEntity entity = (ChatMsgEntity) mContent.elementAt(position);

		// e.g. type "7" falls to the default and is shown as a time row, matching the final else
		// in getView.
		switch (Integer.parseInt(entity.getMsgType())) {
		case IMsgViewType.IMVT_COM_MSG:
			return IMsgViewType.IMVT_COM_MSG;
		case IMsgViewType.IMVT_TO_MSG:
			return IMsgViewType.IMVT_TO_MSG;
		default: // 其余类型均作为时间条目
			return IMsgViewType.IMVT_MSG_TIME;
		}
	}
}
