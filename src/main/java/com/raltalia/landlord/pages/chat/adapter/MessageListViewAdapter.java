/*
 * Feeds a chat ListView from a ChatMessageModel, reading the model's item list afresh on every
 * count or item query instead of holding a copy. Each item maps to one of four row kinds:
 * load-more, date-time, or a chat message shown as sent or received according to its isFromSelf
 * flag. With no recycled view, getView inflates the matching wrapper layout, stores its inner
 * BaseItemView in the tag and reports the new view once through onCreateView. Every call then sets
 * the item and reports onWillDisplayView, and the constructor registers with the model so each
 * data update refreshes the list.
 */
package com.raltalia.landlord.pages.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raltalia.landlord.R;
import com.raltalia.landlord.pages.chat.data.ChatMessageItem;
import com.raltalia.landlord.pages.chat.data.ChatMessageModel;
import com.raltalia.landlord.pages.chat.data.DateTimeItem;
import com.raltalia.landlord.pages.chat.data.ListViewItem;
import com.raltalia.landlord.pages.chat.data.LoadMoreMessagesItem;
import com.raltalia.landlord.pages.chat.views.BaseItemView;
import com.raltalia.landlord.pages.chat.views.LoadMoreMessagesView;
import com.raltalia.landlord.pages.chat.views.ReceiveMessageView;
import com.raltalia.landlord.pages.chat.views.SendMessageView;
import com.raltalia.landlord.pages.chat.views.TimeLineView;

public class MessageListViewAdapter extends BaseAdapter {

    private Context context;
    
    private ChatMessageModel chatMessageModel;

    
    public interface ViewUpdateListener {
        
        public void onCreateView(View view, Object item);
        
        public void onWillDisplayView(View view, Object item);
    }
    
    public interface OnGetViewListener {
        public void onUpdateView(View view);
    }
    
    @Override
    public int getViewTypeCount() {
        // This must cover the four ITEM_VIEW_TYPE values, 0 to 3, that getItemViewType returns.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {

        int type;


        ListViewItem listViewItem = (ListViewItem)getItem(position);
        if (listViewItem instanceof LoadMoreMessagesItem) {
            type = ITEM_VIEW_TYPE_LOAD_MORE;
        } else if (listViewItem instanceof DateTimeItem) {
            type = ITEM_VIEW_TYPE_DATETIME;
        }else {
            // Any item that is neither load-more nor date-time must be a ChatMessageItem, or this
            // cast throws ClassCastException.
            ChatMessageItem itemItem = (ChatMessageItem)listViewItem;
            type = itemItem.isFromSelf() ? ITEM_VIEW_TYPE_SEND_MESSAGE : ITEM_VIEW_TYPE_RECEIVE_MESSAGE;
        }

        return type;
    }

    private static final int ITEM_VIEW_TYPE_LOAD_MORE = 0;
    private static final int ITEM_VIEW_TYPE_RECEIVE_MESSAGE = 1;
    private static final int ITEM_VIEW_TYPE_SEND_MESSAGE = 2;
    private static final int ITEM_VIEW_TYPE_DATETIME = 3;

    public MessageListViewAdapter(Context context, ChatMessageModel chatMessageModel) {
        this.context = context;
        this.chatMessageModel = chatMessageModel;
        
        // Registering here ties the list to the model from construction on, so every onDataUpdate
        // the model fires refreshes the list.
        this.configListener();
    }

    private ViewUpdateListener viewUpdateListener;

    public ViewUpdateListener getViewUpdateListener() {
        return viewUpdateListener;
    }

    public void setViewUpdateListener(ViewUpdateListener getViewListener) {
        this.viewUpdateListener = getViewListener;
    }
    
    
    
    @Override
    public int getCount() {
        // The count and items come straight from the model, so they reflect its list at the moment
        // the ListView asks.
        return this.chatMessageModel.getAllItems().size();
    }

    @Override
    public Object getItem(int position) {
        return this.chatMessageModel.getAllItems().get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View viewWrapper = convertView;

        // ListView passes back only a view of the same item type, so a non-null convertView
        // already has the right layout and tag.
        if (viewWrapper == null) {

            // 根据type加载不同类型
            int viewType = this.getItemViewType(position);

            if (viewType == ITEM_VIEW_TYPE_LOAD_MORE) {
                viewWrapper = LayoutInflater.from(this.context).inflate(
                        R.layout.chatting_item_load_more_message_wrapper, null);
                LoadMoreMessagesView loadMoreView = (LoadMoreMessagesView)viewWrapper
                        .findViewById(R.id.chat_load_more_message_view);
                viewWrapper.setTag(loadMoreView);
                
            } else if (viewType == ITEM_VIEW_TYPE_DATETIME) {
                viewWrapper = LayoutInflater.from(this.context).inflate(
                        R.layout.chatting_item_time_line_wrapper, null);
                TimeLineView timeLineView = (TimeLineView)viewWrapper
                        .findViewById(R.id.chat_time_lime_view);
                viewWrapper.setTag(timeLineView);
                
            } else if (viewType == ITEM_VIEW_TYPE_RECEIVE_MESSAGE) {
                viewWrapper = LayoutInflater.from(this.context).inflate(
                        R.layout.chatting_item_msg_receiver_wrapper, null);
                ReceiveMessageView receiveMessageView = (ReceiveMessageView)viewWrapper
                        .findViewById(R.id.chat_received_message_view);
                viewWrapper.setTag(receiveMessageView);
                
            } else if (viewType == ITEM_VIEW_TYPE_SEND_MESSAGE) 
            {
                viewWrapper = LayoutInflater.from(this.context).inflate(
                        R.layout.chatting_item_msg_sender_wrapper, null);
                SendMessageView sendMessageView = (SendMessageView)viewWrapper
                        .findViewById(R.id.chat_sent_message_view);
                viewWrapper.setTag(sendMessageView);
            }

            if (viewUpdateListener != null) {
                // onCreateView gets the inner item view from the tag, not the wrapper, and only
                // for new rows; ChattingActivity uses it to wire row buttons once.
                this.viewUpdateListener.onCreateView((View) viewWrapper.getTag(), getItem(position));
            }
        }

        BaseItemView baseItemView = (BaseItemView)viewWrapper.getTag();
        
        ListViewItem item = (ListViewItem)this.getItem(position);
        // setItem runs for new and recycled rows alike, so a reused row always shows the item at
        // its current position.
        baseItemView.setItem(item);
        
        if (this.viewUpdateListener != null) {
            // onWillDisplayView fires on every getView call, after the item is set, so the
            // listener sees the filled view.
            this.viewUpdateListener.onWillDisplayView(baseItemView, item);
        }
        
        return viewWrapper;
    }

    private void configListener() {
        
        this.chatMessageModel.setUpdateListener(new ChatMessageModel.ChatMessageModelDataUpdateListener() {

            @Override
            public void onDataUpdate() {
                // notifyDataSetChanged makes the ListView query getCount and getView again against
                // the model's current items.
                MessageListViewAdapter.this.notifyDataSetChanged();
            }
            
            
        });
    }
}
