/*
 * Shows one wheel of stock counts from START_STOCK up to the endStock given to showStockPicker,
 * labelled in units, and records the wheel's last position for getSelectedStock.
 */
package com.raltalia.landlord.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.raltalia.landlord.R;

public class StockPickerView extends RelativeLayout {
	
	public WheelStockView wv_stock;
	
	/**
	 * Holds the wheel index from the last change and stays 0 if the wheel is never moved. With
	 * START_STOCK at 0 the index equals the count; for example, endStock 5 gives items 0 to 5, and
	 * index 3 means 3.
	 */
	private int stock = 0;
    int START_STOCK;
    int END_STOCK;
	
	public StockPickerView(Context context) {
		super(context);
	}
	
	public StockPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showStockPicker(int endStock) {
		this.END_STOCK = endStock; 

    	LayoutInflater.from(getContext()).inflate(R.layout.layout_resource_stock_item, this);
		wv_stock = (WheelStockView) findViewById(R.id.stock);
	    // START_STOCK is not assigned in this class, so it is 0 unless code in this package sets
	    // it before the call.
	    wv_stock.setAdapter(new NumericWheelAdapter(START_STOCK, END_STOCK)); // 设置库存的显示数据
	    wv_stock.setCyclic(false);// 不可循环滚动
	    wv_stock.setLabel("套");// 添加文字
        
		// 库存监听
		OnWheelChangedListener wheelListener_stock = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				stock = newValue;
			}
		};
		
		// 添加库存监听
		wv_stock.addChangingListener(wheelListener_stock);
	
		// 设置滚轮选择的字体大小
	    int textSize = (int)getResources().getDimension(R.dimen.wheel_text_size);
		wv_stock.TEXT_SIZE =textSize;
	
	}
	
	/**
	 * 获取选中的库存
	 */
	public int getSelectedStock() {
		return stock;
	}
}
