/*
 * Subclass of NearbyRoomListView that adds no behaviour; both constructors pass their arguments
 * through unchanged.
 */
package com.raltalia.landlord.pages.roomlist.view;

import android.content.Context;
import android.util.AttributeSet;

public class RoomListView extends NearbyRoomListView {

	public RoomListView(Context context, Object detail, int index,int type) {
		super(context, detail, index,type);
	}

	public RoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
