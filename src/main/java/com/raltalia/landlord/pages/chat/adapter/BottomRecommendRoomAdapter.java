/*
 * Adapts a caller-owned list of RoomListItem entries to rows inflated from
 * chat_bottom_room_item_view. getView inflates a row only when no recycled view is given and keeps
 * the inner ChatBottomRoomItemView in the row's tag for reuse. It then updates that view with the
 * item at the position and passes it to the optional OnGetViewListener.
 */
package com.raltalia.landlord.pages.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raltalia.landlord.R;
import com.raltalia.landlord.pages.chat.item.RoomListItem;
import com.raltalia.landlord.pages.chat.views.ChatBottomRoomItemView;

import java.util.ArrayList;
import java.util.logging.Logger;

public class BottomRecommendRoomAdapter extends BaseAdapter {

    private Logger logger = Logger.getLogger(BottomRecommendRoomAdapter.class
            .getName());
    private ArrayList<RoomListItem> items = new ArrayList<RoomListItem>();
    private LayoutInflater mLayoutInflater;

    public BottomRecommendRoomAdapter(Context context,
            ArrayList<RoomListItem> itemss) {
        // The caller's list reference is kept as given and replaces the empty initial list, so
        // later changes to it show after notifyDataSetChanged.
        items = itemss;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private OnGetViewListener onGetViewListener;

    public OnGetViewListener getOnGetViewListener() {
        return onGetViewListener;
    }

    public void setOnGetViewListener(OnGetViewListener onGetViewListener) {
        this.onGetViewListener = onGetViewListener;
    }

    public interface OnGetViewListener {
        public void onUpdateView(View view, Object item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatBottomRoomItemView chatBottomRoomItemView;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(
                    R.layout.chat_bottom_room_item_view, null);
            chatBottomRoomItemView = (ChatBottomRoomItemView) convertView
                    .findViewById(R.id.chat_bottom_room_item_view);
            convertView.setTag(chatBottomRoomItemView);
        } else {
            chatBottomRoomItemView = (ChatBottomRoomItemView) convertView.getTag();
        }
        chatBottomRoomItemView.update(items.get(position));

        // The listener runs after update, so it sees the view already filled with this position's
        // item.
        if (onGetViewListener != null) {
            onGetViewListener.onUpdateView(chatBottomRoomItemView,
                    items.get(position));
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids are simply positions, e.g. the third row has id 2.
        return i;
    }

}
