package com.raltalia.landlord.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.raltalia.landlord.pages.room.price.RoomPriceActivity;

/**
 * Number keyboard shared by several fields of RoomPriceActivity. The state given to setValues
 * names the field (1 day price, 2 weekend price, 3 check-in days) and goes back to the page with
 * the text, so the page checks it by that field's rules.
 */
public class MultiKeyBoardView extends KeyBoardView {

	private int state;

	public MultiKeyBoardView(Context context) {
		super(context);
	}

	public MultiKeyBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValues(View layout, EditText editText, int state) {
		setValues(layout, editText);
		this.state = state;
	}

	/**
	 * Hands the bound field's text to the page while the keyboard is up, keeping it up; the page
	 * calls this before binding the keyboard to another field.
	 */
	@Override
	public void updatePrice() {
		if (isKeyboardShown()) {
			commit();
		}
	}

	/**
	 * Input done: hides the keyboard and hands the bound field's text to the page.
	 */
	public void updatePriceTo() {
		hideKeyboard();
		commit();
	}

	@Override
	protected void onDoneKey() {
		updatePriceTo();
	}

	private void commit() {
		if (etValue != null && mContext instanceof RoomPriceActivity) {
			((RoomPriceActivity) mContext).updatePrice(etValue.getText().toString().trim(), state);
		}
	}
}
