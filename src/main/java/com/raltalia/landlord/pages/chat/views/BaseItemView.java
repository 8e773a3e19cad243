/*
 * Base layout for chat list rows: subclasses inflate their own row layout into it and bind their
 * children. It stores a ListViewItem and exposes view, holder and inflater fields that other code
 * reads and writes directly.
 */
package com.raltalia.landlord.pages.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raltalia.landlord.pages.chat.data.ListViewItem;
import com.raltalia.landlord.pages.chat.entity.ChatMsgEntity;
import com.raltalia.landlord.pages.viewholder.ViewHolder;

public class BaseItemView extends LinearLayout {
	public ViewHolder.ChatMsgViewHolder chatMsgViewHolder;
	private ListViewItem item;
    public View view;
	public LayoutInflater mLayoutInflater;
	
    public BaseItemView(Context context) {
        super(context);
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Unlike the Context-only constructor, this one leaves mLayoutInflater null.
     */
    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the public view field as stored; nothing here assigns it, so it stays null until
     * another class sets it.
     */
    public View getItemView() {
    	return this.view;
    }


    /**
     * Subclasses override this ChatMsgEntity overload; it is separate from setItem(ListViewItem),
     * which is the one that stores the item.
     */
    public void setItem(ChatMsgEntity entity) {
    }

    public ListViewItem getItem() {
        return item;
    }

    public void setItem(ListViewItem item) {
        this.item=item;
    }

}
