package com.raltalia.landlord.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel of the stock picker (layout_resource_stock_item). It turns like any WheelView; its
 * listeners receive it as a WheelView.
 */
public class WheelStockView extends WheelView {

	public WheelStockView(Context context) {
		super(context);
	}

	public WheelStockView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
