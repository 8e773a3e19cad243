/*
 * Picks a discount from 5.0 to 9.9 with two numeric wheels, one for the whole digit and one for
 * the tenth, and has no no-discount option. showDiscountPicker seeds both ints from the given
 * value, positions the wheels, and installs listeners that update the ints and the shown text; the
 * getters format those ints.
 */
package com.raltalia.landlord.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalia.landlord.R;

public class DiscountToPickerView extends RelativeLayout {
	
	public WheelView wv_discountLeft;
	public WheelView wv_discountRight;
 
	/**
	 * These defaults give 5.0 when the caller passes 0.
	 */
	private int discountLeft = 5; 
    private int discountRight = 0;
    int START_STOCK;
    int END_STOCK;
	
	public DiscountToPickerView(Context context) {
		super(context);
	}
	
	public DiscountToPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showDiscountPicker(double discount, TextView tvCurrentDiscount) {
		// 初始化 折扣 情况
    	if(discount!=0) {
    		// Reads the digits from the decimal text: 7.5 becomes "7.5", so discountLeft is 7 and
    		// discountRight is 5. Only the first digit after the point is taken, so 7.55 gives
    		// 7.5.
    		String tvDiscount = String.valueOf(discount);
    		String tvLeft = tvDiscount.substring(0, 1);
        	String tvRight = tvDiscount.substring(2, 3);
        	discountLeft = Integer.parseInt(tvLeft);
        	discountRight = Integer.parseInt(tvRight);
    	} 

    	LayoutInflater.from(getContext()).inflate(R.layout.layout_resource_discount_item, this);
		wv_discountLeft = (WheelView) findViewById(R.id.discountLeft);
	    wv_discountLeft.setAdapter(new NumericWheelAdapter(5, 9));// 设置折扣整数位的显示数据
	    wv_discountLeft.setCyclic(false);// 不可循环滚动
	    wv_discountLeft.setLabel("");// 添加文字
	    
	    wv_discountRight = (WheelView) findViewById(R.id.discountRight);
	    wv_discountRight.setAdapter(new NumericWheelAdapter(0, 9));// 设置折扣小数位的显示数据
	    wv_discountRight.setCyclic(false);// 不可循环滚动
	    wv_discountRight.setLabel("");// 添加文字
	    
	    // The left wheel starts at 5, so the item index is the digit minus 5; the digit 7 sits at
	    // index 2.
	    wv_discountLeft.setCurrentItem(discountLeft-5);
		wv_discountRight.setCurrentItem(discountRight);
        
	    tvCurrentDiscount.setText(getSelectedDiscount());
        
		// 折扣整数位监听
		OnWheelChangedListener wheelListener_left = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				// Undoes the offset used when positioning the wheel, so index 2 becomes 7.
				discountLeft = newValue+5;

				tvCurrentDiscount.setText(getSelectedDiscount());
				
			}
		};
		// 添加折扣整数位监听
		wv_discountLeft.addChangingListener(wheelListener_left);
		
	
		
		// 折扣小数位监听
		OnWheelChangedListener wheelListener_right = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				discountRight = newValue;
				tvCurrentDiscount.setText(getSelectedDiscount());
			}
			
		};
		
		// 添加折扣小数位监听
		wv_discountRight.addChangingListener(wheelListener_right);
		
		
		// 设置滚轮选择的字体大小
	    int textSize = (int)getResources().getDimension(R.dimen.wheel_text_size);
		wv_discountLeft.TEXT_SIZE =textSize;
		wv_discountRight.TEXT_SIZE =textSize;
	
	}
	
	/**
	 * 获取选中的折扣数值
	 */
	public double getSelectedDiscountDouble() {
		// Joins the two ints with a point and parses the result, so 8 and 3 give 8.3.
		return Double.parseDouble(String.format("%d.%d", discountLeft, discountRight));
	}
	
	/**
	 * 获取选中的折扣文本
	 */
	public String getSelectedDiscount() {
		return String.format("%d.%d折", discountLeft, discountRight);
	}
}
