/*
 * Builds a two-wheel discount picker: the left wheel offers a no-discount entry or the whole
 * digits 5 to 9, and the right wheel offers the tenths 0 to 9. showDiscountPicker takes the
 * current discount text and sets both wheels to match it. From then on, wheel listeners keep
 * discountLeft and discountRight up to date and echo the text into the given TextView. The getters
 * build their result from those two strings, so they reflect the wheels only after
 * showDiscountPicker has run.
 */
package com.raltalia.landlord.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalia.landlord.R;

public class DiscountPickerView extends RelativeLayout {
	
	public WheelView wv_discountLeft;
	public WheelView wv_discountRight;
	
	/**
	 * Index 0 is the no-discount entry, and indexes 1 to 5 hold the digits 5 to 9, so a digit d
	 * sits at index d - 4.
	 */
	private String[] items = {"无折扣", "5", "6", "7", "8", "9"};
	private String discountLeft = "";
    private String discountRight = ".0";
    private int leftIndex = 0;
    private int rightIndex = 0;
    int START_STOCK;
    int END_STOCK;
	
	public DiscountPickerView(Context context) {
		super(context);
	}
	
	public DiscountPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showDiscountPicker(String tvDiscount, TextView tvCurrentDiscount) {
		// 初始化 折扣 情况
    	if("无折扣".equals(tvDiscount)) {
    		leftIndex = 0;
    		rightIndex = 0;
    		discountLeft = items[leftIndex];
            discountRight ="";
    	} else {
    		// Expects text such as 7.5折, where the first character is the whole digit and the
    		// third is the tenth. For 7.5折 that gives leftIndex 3 (items[3] is "7") and rightIndex
    		// 5. A whole digit below 4 would give a negative index, which is clamped to 5.0.
    		String tvLeft = tvDiscount.substring(0, 1);
        	String tvRight = tvDiscount.substring(2, 3);
    		leftIndex = Integer.parseInt(tvLeft)-4;
    		rightIndex = Integer.parseInt(tvRight);
    		if(leftIndex<0) {
    			leftIndex = 1;
    			rightIndex = 0;
    		}
    		discountLeft = items[leftIndex];
            discountRight = ".";
            discountRight += String.valueOf(rightIndex);
    	}

    	LayoutInflater.from(getContext()).inflate(R.layout.layout_resource_discount_item, this);
		wv_discountLeft = (WheelView) findViewById(R.id.discountLeft);
	    wv_discountLeft.setAdapter(new ArrayWheelAdapter<String>(items, items.length));// 设置折扣整数位的显示数据
	    wv_discountLeft.setCyclic(false);// 不可循环滚动
	    wv_discountLeft.setLabel("");// 添加文字
	    
	    wv_discountRight = (WheelView) findViewById(R.id.discountRight);
	    wv_discountRight.setAdapter(new NumericWheelAdapter(0, 9));// 设置折扣小数位的显示数据
	    wv_discountRight.setCyclic(false);// 不可循环滚动
	    wv_discountRight.setLabel("");// 添加文字
	    
	    
	    // With no discount the right wheel gets no adapter, so it shows no tenths and
	    // discountRight stays empty.
	    if(leftIndex==0) {
	    	 discountRight = "";//重置discount
	    	 wv_discountRight.setAdapter(null);
	    	 wv_discountRight.setCyclic(false);// 不可循环滚动
		     wv_discountRight.setLabel("");// 添加文字
	    } else {
	    	wv_discountLeft.setCurrentItem(leftIndex);
	    	wv_discountRight.setCurrentItem(rightIndex);
	    }
	    
	    tvCurrentDiscount.setText(getSelectedDiscount());
        
		// 折扣整数位监听
		OnWheelChangedListener wheelListener_left = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				// Picking a digit resets the tenth to .0 and rebuilds the right wheel at item 0;
				// for example, moving to index 2 shows 6.0折. Picking index 0 empties the right
				// wheel, as during setup.
				discountLeft = items[newValue];
				if(newValue==0) {
					discountRight = "";//重置discount
					wv_discountRight.setAdapter(null);
					wv_discountRight.setCyclic(false);// 不可循环滚动
					wv_discountRight.setLabel("");// 添加文字
				} else {
					discountRight = ".0";//重置discount
				    wv_discountRight.setAdapter(new NumericWheelAdapter(0, 9));// 设置折扣小数位的显示数据
				    wv_discountRight.setCyclic(false);// 不可循环滚动
				    wv_discountRight.setLabel("");// 添加文字
				    wv_discountRight.setCurrentItem(0);
				}
				tvCurrentDiscount.setText(getSelectedDiscount());
				
			}
		};
		// 添加折扣整数位监听
		wv_discountLeft.addChangingListener(wheelListener_left);
		
		// 折扣小数位监听
		OnWheelChangedListener wheelListener_right = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The right wheel's index equals the tenth digit, so index 7 gives ".7".
				discountRight = ".";
				discountRight += String.valueOf(newValue);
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
		// The no-discount entry maps to 0, the unset value TimeDiscountView checks for. Otherwise
		// the two parts are joined and parsed, so "8" and ".5" give 8.5.
		if("无折扣".equals(discountLeft)) {
			return 0;
		} else {
			return Double.parseDouble(String.format("%s%s", discountLeft, discountRight));
		}
	}
	
	/**
	 * 获取选中的折扣文本
	 */
	public String getSelectedDiscount() {
		if("无折扣".equals(discountLeft)) {
			return String.format("%s", discountLeft);
		} else {
			return String.format("%s%s折", discountLeft, discountRight);
		}
	}
}
