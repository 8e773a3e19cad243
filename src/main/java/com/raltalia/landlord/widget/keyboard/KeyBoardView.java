package com.raltalia.landlord.widget.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalia.landlord.pages.room.status.RoomStatusActivity;

/**
 * 数字键盘
 * In-page number keyboard for the price field of RoomStatusActivity. setValues binds it to the
 * layout that holds it and to the field it edits; the keys add or remove digits at the end of the
 * field, and 完成 calls updatePrice(), which hides the keyboard and hands the text to the page.
 */
public class KeyBoardView extends LinearLayout implements View.OnClickListener {

	/** Longest number the keys will type. */
	private static final int MAX_DIGITS = 6;
	private static final String KEY_DELETE = "删除";
	private static final String KEY_DONE = "完成";

	private static final String[][] KEYS = {
			{ "1", "2", "3" },
			{ "4", "5", "6" },
			{ "7", "8", "9" },
			{ KEY_DELETE, "0", KEY_DONE } };

	protected Context mContext;
	/** The view that holds this keyboard; hidden when input is done. */
	protected View layoutKeyboard;
	protected EditText etValue;

	public KeyBoardView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public KeyBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFD2D5DB);
		int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		int keyHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		for (String[] row : KEYS) {
			LinearLayout rowLayout = new LinearLayout(getContext());
			rowLayout.setOrientation(HORIZONTAL);
			for (String key : row) {
				TextView tvKey = new TextView(getContext());
				tvKey.setText(key);
				tvKey.setTag(key);
				tvKey.setGravity(Gravity.CENTER);
				tvKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				tvKey.setTextColor(Color.BLACK);
				tvKey.setBackgroundColor(KEY_DONE.equals(key) || KEY_DELETE.equals(key) ? 0xFFEEEEEE : Color.WHITE);
				tvKey.setOnClickListener(this);
				LayoutParams lp = new LayoutParams(0, keyHeight, 1);
				lp.setMargins(gap, gap, gap, gap);
				rowLayout.addView(tvKey, lp);
			}
			addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Binds the keyboard to the layout that holds it and to the field it edits.
	 */
	public void setValues(View layout, EditText editText) {
		this.layoutKeyboard = layout;
		this.etValue = editText;
	}

	/**
	 * Input done: hides the keyboard and hands the field's text to the page, which checks it.
	 */
	public void updatePrice() {
		hideKeyboard();
		if (etValue != null && mContext instanceof RoomStatusActivity) {
			((RoomStatusActivity) mContext).updatePrice(etValue.getText().toString().trim());
		}
	}

	protected void hideKeyboard() {
		if (layoutKeyboard != null) {
			layoutKeyboard.setVisibility(View.GONE);
		}
	}

	protected boolean isKeyboardShown() {
		return layoutKeyboard != null && layoutKeyboard.getVisibility() == View.VISIBLE;
	}

	/**
	 * The 完成 key.
	 */
	protected void onDoneKey() {
		updatePrice();
	}

	@Override
	public void onClick(View v) {
		String key = (String) v.getTag();
		if (KEY_DONE.equals(key)) {
			onDoneKey();
			return;
		}
		if (etValue == null) {
			return;
		}
		String text = etValue.getText().toString();
		if (KEY_DELETE.equals(key)) {
			if (text.length() > 0) {
				text = text.substring(0, text.length() - 1);
			}
		} else if ("0".equals(text)) {
			// A leading zero is replaced by the next digit.
			text = key;
		} else if (text.length() < MAX_DIGITS) {
			text = text + key;
		}
		etValue.setText(text);
		etValue.setSelection(text.length());
	}
}
