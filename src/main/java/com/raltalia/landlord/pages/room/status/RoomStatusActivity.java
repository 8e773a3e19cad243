/*
 * Lets the user change a room's status over a date range: rentable or not, start and end dates,
 * daily price and number of rooms. onCreate reads the current values and the room's calendar
 * (roomInfo) from the launching intent, then fills the form. Dates and stock are chosen in bottom
 * popups, and price is typed on an in-page keyboard view. While that keyboard is shown,
 * isPriceKeyboardShow makes every click commit the price through keyBoardView.updatePrice()
 * instead of doing its usual action. The rent and no-rent buttons check the price, send the range
 * and values to the application's calendar manager, and close the page.
 */
package com.raltalia.landlord.pages.room.status;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RoomCalendarDayInfo;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.utils.DateUtil;
import com.raltalia.landlord.widget.keyboard.KeyBoardView;
import com.raltalia.landlord.widget.wheelview.DatePickerView;
import com.raltalia.landlord.widget.wheelview.StockPickerView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.Date;

public class RoomStatusActivity extends Activity implements OnClickListener,
		OnFocusChangeListener {

	private TextView tvBackLeft;
	private TextView tvTitle;
	private Button btnLeft;

	private View layoutStatus;
	private View layoutStartDate;
	private View layoutEndDate;
	private View layoutPrice;
	private View layoutPriceKeyboard;
	private View layoutStock;
	private TextView tvStartDate;
	private TextView tvEndDate;
	private EditText tvPrice;
	private TextView tvStock;

	private Button btnRent;
	private Button btnNoRent;

	private PopupWindow popupStartWindow;
	private PopupWindow popupEndWindow;
	private PopupWindow popupStockWindow;
	private DatePickerView startDatePickerView;
	private DatePickerView endDatePickerView;
	private StockPickerView stockPickerView;

	private KeyBoardView keyBoardView;
	/**
	 * Set only by showPricePopup and cleared only by updatePrice(String); while true, clicks on
	 * the title bar, form rows and the back key commit the typed price instead of acting.
	 */
	private boolean isPriceKeyboardShow = false;

	/**
	 * Inclusive range being edited; validateStartDate moves endDate up to startDate so the range
	 * never runs backwards after a start-date change.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Values sent to the calendar manager; both are replaced by the range minimum whenever a date
	 * is confirmed.
	 */
	private int stock;
	private long price;

	private boolean isRent;

	/**
	 * Supplies the calendar day items used for minimum stock and price, and the date bounds passed
	 * to the pickers.
	 */
	private RoomSimpleInfo roomInfo;

	/**
	 * Bound only when their popup is built, so before that they are null and the identity checks
	 * in onClick never match them.
	 */
	private TextView btnStartSure, btnStartCancel;
	private TextView btnEndSure, btnEndCancel;
	private TextView btnStockSure, btnStockCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_status_page);

		// Extras must be read before initValues, which formats them into the form. Defaults are
		// price 10, stock 0 and rent true; the default price is below the 60 floor that
		// updatePrice enforces.
		startDate = (Date) getIntent().getSerializableExtra("startDate");
		endDate = (Date) getIntent().getSerializableExtra("endDate");
		price = getIntent().getLongExtra("price", 10L);
		stock = getIntent().getIntExtra("stock", 0);
		isRent = getIntent().getBooleanExtra("rent", true);

		roomInfo = (RoomSimpleInfo) getIntent().getSerializableExtra("roomInfo");

		initTitleView();
		initViews();
		initValues();

		// Paired with popStack in onDestroy.
		LandlordApplication.pushStack(this);
	}

	/**
	 * 初始化头标题
	 */
	public void initTitleView() {
		btnLeft = (Button) this.findViewById(R.id.butnLeft);
		tvBackLeft = (TextView) this.findViewById(R.id.tvButnLeft);
		tvTitle = (TextView) this.findViewById(R.id.mainTitle);
		tvTitle.setText("更改房态");
		btnLeft.setVisibility(View.VISIBLE);
		// 设置离开按钮事件
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isKeyboardShowing() && keyBoardView != null) {
					keyBoardView.updatePrice();
				} else {
					finish();
				}
			}
		});

		tvBackLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isKeyboardShowing() && keyBoardView != null) {
					keyBoardView.updatePrice();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (isKeyboardShowing() && keyBoardView != null) {
			keyBoardView.updatePrice();
		} else {
			finish();
		}
	}

	private void initViews() {
		layoutStatus = findViewById(R.id.layout_status);
		tvStartDate = (TextView) findViewById(R.id.tv_startdate);
		tvEndDate = (TextView) findViewById(R.id.tv_enddate);
		tvPrice = (EditText) findViewById(R.id.tv_price);
		tvStock = (TextView) findViewById(R.id.tv_stock);

		btnNoRent = (Button) findViewById(R.id.btn_no_rent);
		btnRent = (Button) findViewById(R.id.btn_rent);

		layoutStartDate = findViewById(R.id.layout_startdate);
		layoutEndDate = findViewById(R.id.layout_enddate);
		layoutPrice = findViewById(R.id.layout_price);
		layoutStock = findViewById(R.id.layout_stock);

		layoutStatus.setOnClickListener(this);
		layoutStartDate.setOnClickListener(this);
		layoutEndDate.setOnClickListener(this);
		layoutPrice.setOnClickListener(this);
		layoutStock.setOnClickListener(this);

		btnNoRent.setOnClickListener(this);
		btnRent.setOnClickListener(this);

		tvPrice.setOnClickListener(this);
		tvPrice.setOnFocusChangeListener(this);
	}

	/**
	 * 初始化界面显示值
	 */
	private void initValues() {
		tvStartDate.setText(DateUtil.getStringOfDate(startDate));
		tvEndDate.setText(DateUtil.getStringOfDate(endDate));
		tvPrice.setText(String.valueOf(price));
		tvStock.setText(String.valueOf(stock));
		tvPrice.setSelection(tvPrice.getText().toString().length());
		disableShowSoftInput();
	}

	@SuppressWarnings("rawtypes")
	public void disableShowSoftInput() {
		// On API 10 and below, clearing the input type stops the system keyboard. On newer
		// versions the hidden setter is called by reflection under both names it has had, and
		// failures are ignored, so whichever one exists takes effect.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			tvPrice.setInputType(InputType.TYPE_NULL);
		} else {
			Class<EditText> cls = EditText.class;
			Method method;
			try {
				method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(tvPrice, false);
			} catch (Exception e) {
			}
			try {
				method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(tvPrice, false);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the title bar is rebound; dates, price and stock keep their current values and the
		// new intent's extras are not read.
		initTitleView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RoomStatusActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RoomStatusActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Handles clicks for the form rows, the status buttons and the buttons inside each popup,
	 * telling them apart by view identity.
	 */
	@Override
	public void onClick(View v) {
		if (v == layoutStartDate) {
			// 价格键盘显示时，先提交输入的价格
			if (isKeyboardShowing() && keyBoardView != null) {
				keyBoardView.updatePrice();
			} else {
				showStartDatePopup();
				MobclickAgent.onEvent(this, "date_start");
			}
		} else if (v == layoutEndDate) {
			if (isKeyboardShowing() && keyBoardView != null) {
				keyBoardView.updatePrice();
			} else {
				showEndDatePopup();
				MobclickAgent.onEvent(this, "date_end");
			}
		} else if (v == tvPrice || v == layoutPrice) {
			if (isKeyboardShowing() && keyBoardView != null) {
				keyBoardView.updatePrice();
			} else {
				showPricePopup();
				MobclickAgent.onEvent(this, "price_change");
			}
		} else if (v == layoutStock) {
			if (isKeyboardShowing() && keyBoardView != null) {
				keyBoardView.updatePrice();
			} else {
				showStockPopup();
				MobclickAgent.onEvent(this, "remaining_rooms");
			}
		} else if (v == btnNoRent) {
			if (isKeyboardShowing() && keyBoardView != null) {
				keyBoardView.updatePrice();
			} else {
				isRent = false;
				// The status is only sent when updatePrice accepts the typed text. A clamped value
				// such as 45 becomes 60 but returns false, so the user must press again to submit.
				if (updatePrice(tvPrice.getText().toString().trim())) {
					MobclickAgent.onEvent(this, "no_rent");
					LandlordApplication.getInstance().getCalendarManager()
							.updateCalendarData(startDate, endDate, price, stock, isRent);
					this.finish();
				}
			}
		} else if (v == btnRent) {
			if (isKeyboardShowing() && keyBoardView != null) {
				keyBoardView.updatePrice();
			} else {
				isRent = true;
				if (updatePrice(tvPrice.getText().toString().trim())) {
					MobclickAgent.onEvent(this, "rent");
					LandlordApplication.getInstance().getCalendarManager()
							.updateCalendarData(startDate, endDate, price, stock, isRent);
					this.finish();
				}
			}
		} else if (v == btnStartSure) {
			validateStartDate();
		} else if (v == btnStartCancel) {
			cancelStartPopWindow();
		} else if (v == btnEndSure) {
			validateEndDate();
		} else if (v == btnEndCancel) {
			cancelEndPopWindow();
		} else if (v == layoutStatus) {
			if (isKeyboardShowing() && keyBoardView != null) {
				keyBoardView.updatePrice();
			}
		} else if (v == btnStockSure) {
			// Stock is taken from the picker only on confirm; cancel or an outside dismissal
			// leaves the old value.
			stock = stockPickerView.getSelectedStock();
			tvStock.setText(String.valueOf(stock));
			cancelStockWindow();
		} else if (v == btnStockCancel) {
			cancelStockWindow();
		}
	}

	private void showStartDatePopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_time, null);
		startDatePickerView = (DatePickerView) view.findViewById(R.id.datePickerView);
		btnStartSure = (TextView) view.findViewById(R.id.btn_datetime_sure);
		btnStartCancel = (TextView) view.findViewById(R.id.btn_datetime_cancel);

		btnStartSure.setOnClickListener(this);
		btnStartCancel.setOnClickListener(this);

		// The picker opens on the current start date, bounded by the room's start and end dates.
		startDatePickerView.setDate(startDate,roomInfo.getStartDate(),roomInfo.getEndDate());
		popupStartWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set so the outside-touchable popup can be dismissed by touches
		// outside it.
		popupStartWindow.setBackgroundDrawable(new BitmapDrawable());
		popupStartWindow.setOutsideTouchable(true);
		popupStartWindow.setFocusable(true);
		popupStartWindow.setAnimationStyle(R.style.AnimBottom);
		popupStartWindow.showAtLocation(layoutPrice, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// The listener calls cancelStartPopWindow, which checks isShowing, so dismissing again
		// from inside the dismissal does nothing.
		popupStartWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				cancelStartPopWindow();
			}
		});
		popupStartWindow.showAsDropDown(view);
	}

	private void showEndDatePopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_time, null);
		endDatePickerView = (DatePickerView) view.findViewById(R.id.datePickerView);
		btnEndSure = (TextView) view.findViewById(R.id.btn_datetime_sure);
		btnEndCancel = (TextView) view.findViewById(R.id.btn_datetime_cancel);

		btnEndSure.setOnClickListener(this);
		btnEndCancel.setOnClickListener(this);

		endDatePickerView.setDate(endDate,roomInfo.getStartDate(),roomInfo.getEndDate());
		popupEndWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		popupEndWindow.setBackgroundDrawable(new BitmapDrawable());
		popupEndWindow.setOutsideTouchable(true);
		popupEndWindow.setFocusable(true);
		popupEndWindow.setAnimationStyle(R.style.AnimBottom);
		popupEndWindow.showAtLocation(layoutPrice, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupEndWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				cancelEndPopWindow();
			}
		});
		popupEndWindow.showAsDropDown(view);
	}

	/**
	 * 显示房间数量选择框
	 */
	private void showStockPopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_stock, null);
		stockPickerView = (StockPickerView) view.findViewById(R.id.stockPickerView);
		btnStockSure = (TextView) view.findViewById(R.id.btn_datetime_sure);
		btnStockCancel = (TextView) view.findViewById(R.id.btn_datetime_cancel);

		btnStockSure.setOnClickListener(this);
		btnStockCancel.setOnClickListener(this);

		// The picker's range is capped by the smallest stock in the selected date range.
		stockPickerView.showStockPicker(getMinStock());
		popupStockWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		popupStockWindow.setBackgroundDrawable(new BitmapDrawable());
		popupStockWindow.setOutsideTouchable(true);
		popupStockWindow.setFocusable(true);
		popupStockWindow.setAnimationStyle(R.style.AnimBottom);
		popupStockWindow.showAtLocation(layoutPrice, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupStockWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				cancelStockWindow();
			}
		});
		popupStockWindow.showAsDropDown(view);
	}

	/**
	 * Focus on the price field opens the keyboard just as a click does, so reaching the field in
	 * either way starts editing.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == tvPrice) {
			if (hasFocus) {
				showPricePopup();
				MobclickAgent.onEvent(this, "price_change");
			}
		}
	}

	/**
	 * The keyboard is part of the page layout rather than a popup; it is given the container to
	 * hide and the field to write into.
	 */
	private void showPricePopup() {
		isPriceKeyboardShow = true;
		layoutPriceKeyboard = findViewById(R.id.layout_keyboard);
		layoutPriceKeyboard.setVisibility(View.VISIBLE);

		keyBoardView = (KeyBoardView) findViewById(R.id.keyBoardView);
		keyBoardView.setValues(layoutPriceKeyboard, tvPrice);
	}

	/**
	 * Checks the typed daily price against the 60 to 99999 range and clears the keyboard flag. It
	 * returns true only for an in-range value, e.g. "120" sets price 120. "45" or "150000" are
	 * clamped to 60 or 99999 in price and in the field with a warning toast, and empty text only
	 * shows a toast; all of these return false.
	 */
	public boolean updatePrice(String mPrice) {
		// 标记键盘状态
		boolean result = false;
		isPriceKeyboardShow = false;
		if (mPrice != null && mPrice.length() > 0) {
			// 将字符串解析为Long型数字
			Long tempPrice = Long.parseLong(mPrice);
			// 数字介于60-99999之间
			if (tempPrice >= 60 && tempPrice <= 99999) {
				// 更新界面右侧价格显示
				tvPrice.setText(mPrice);
				tvPrice.setSelection(tvPrice.getText().toString().length());
				price = tempPrice;
				result = true;
			} else if (tempPrice < 60) {
				price = 60;
				tvPrice.setText(String.valueOf(price));
				tvPrice.setSelection(tvPrice.getText().toString().length());
				Toast.makeText(RoomStatusActivity.this, "日价不能小于60元", Toast.LENGTH_SHORT)
						.show();
			} else if (tempPrice > 99999) {
				price = 99999;
				tvPrice.setText(String.valueOf(price));
				tvPrice.setSelection(tvPrice.getText().toString().length());
				Toast.makeText(RoomStatusActivity.this, "日价过高，请修改", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(RoomStatusActivity.this, "请输入60-99999范围内的价格", Toast.LENGTH_SHORT)
					.show();
		}

		return result;
	}

	/**
	 * 取消选择日期窗口.
	 */
	private void cancelStartPopWindow() {
		if (popupStartWindow != null && popupStartWindow.isShowing()) {
			popupStartWindow.dismiss();
		}
	}

	/**
	 * 取消选择日期窗口.
	 */
	private void cancelEndPopWindow() {
		if (popupEndWindow != null && popupEndWindow.isShowing()) {
			popupEndWindow.dismiss();
		}
	}

	private void cancelStockWindow() {
		if (popupStockWindow != null && popupStockWindow.isShowing()) {
			popupStockWindow.dismiss();
		}
	}

	private boolean isKeyboardShowing() {
		return isPriceKeyboardShow;
	}

	/**
	 * 获取日期段中最小的房间数
	 * 
	 * @return
	 */
	private int getMinStock() {
		// Minimum of the calendar items' stock from the start day's index to the end day's index,
		// inclusive. Stocks 3, 1, 2 over indices 0 to 2 give 1.
		int startIndex = getStartEndIndex(startDate);
		int endIndex = getStartEndIndex(endDate);

		RoomCalendarDayInfo tempDayInfo;
		// Seeded with the start day so the comparison loop has a real value to beat.
		int tempStock = roomInfo.getCalPrice().getItems()[startIndex].getStock();

		for (int i = startIndex; i <= endIndex; i++) {
			tempDayInfo = roomInfo.getCalPrice().getItems()[i];
			if (tempDayInfo.getStock() < tempStock) {
				tempStock = tempDayInfo.getStock();
			}
		}
		return tempStock;
	}

	/**
	 * 根据时间获取时间索引
	 * @param date
	 * @return
	 */
	private int getStartEndIndex(Date date) {
		// Returns the index of the first calendar item on the same day as date. When no item
		// matches it returns 0, the first day of the calendar.
		RoomCalendarDayInfo tempDayInfo;
		int index = 0;
		for (int i = 0; i < roomInfo.getCalPrice().getItems().length; i++) {
			tempDayInfo = roomInfo.getCalPrice().getItems()[i];
			if (DateUtil.isSameDay(date, DateUtil.getDateByStr(tempDayInfo.getDate()))) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 获取日期段中最低的价格
	 * 
	 * @return
	 */
	private long getMinPrice() {
		// Same inclusive scan as getMinStock, applied to the daily price.
		int startIndex = getStartEndIndex(startDate);
		int endIndex = getStartEndIndex(endDate);

		RoomCalendarDayInfo tempDayInfo;
		long price = roomInfo.getCalPrice().getItems()[startIndex].getPrice();

		for (int i = startIndex; i <= endIndex; i++) {
			tempDayInfo = roomInfo.getCalPrice().getItems()[i];
			if (tempDayInfo.getPrice() < price) {
				price = tempDayInfo.getPrice();
			}
		}
		return price;
	}

	/**
	 * Accepts the picked start date only when today <= date <= the calendar's end date. Otherwise
	 * it shows a toast naming the bound that failed and leaves the popup open.
	 */
	private void validateStartDate() {
		String date = startDatePickerView.getSelectedDate();
		String currentDate = DateUtil.getStringOfDate(new Date());
		String datenew = roomInfo.getCalPrice().getEndDate();
		if (DateUtil.compareDate(DateUtil.parseDate(currentDate),DateUtil.parseDate(date)) <=0
				&& DateUtil.compareDate(DateUtil.parseDate(date), DateUtil.parseDate(datenew)) <= 0) {
			tvStartDate.setText(startDatePickerView.getSelectedDate());
			startDate = DateUtil.parseDate(date);
			if (popupStartWindow != null && popupStartWindow.isShowing()) {
				popupStartWindow.dismiss();
			}
			// 开始日期不能大于结束日期
			if (DateUtil.compareDate(startDate, endDate) > 0) {
				endDate = startDate;
				tvEndDate.setText(DateUtil.getStringOfDate(endDate));
			}

			// 更新库存值
			stock = getMinStock();
			price = getMinPrice();
			tvStock.setText(String.valueOf(stock));
			tvPrice.setText(String.valueOf(price));
			tvPrice.setSelection(tvPrice.getText().toString().length());

		} else if (DateUtil.compareDate(DateUtil.parseDate(currentDate),
				DateUtil.parseDate(date)) > 0) {
			Toast.makeText(RoomStatusActivity.this, "开始日期不能早于当前时间", Toast.LENGTH_SHORT)
					.show();
		} else if (DateUtil.compareDate(DateUtil.parseDate(date),
				DateUtil.parseDate(datenew)) > 0) {
			Toast.makeText(RoomStatusActivity.this, "请选择最近4个月内的日期", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The end date is bounded below by startDate only, not by today, and above by the calendar's
	 * end date. An invalid pick shows a toast and keeps the popup open.
	 */
	private void validateEndDate() {
		String date = endDatePickerView.getSelectedDate();
		String datenew = roomInfo.getCalPrice().getEndDate();
		if (DateUtil.compareDate(startDate, DateUtil.parseDate(date)) <= 0
				&& DateUtil.compareDate(DateUtil.parseDate(date), DateUtil.parseDate(datenew)) <= 0) {
			tvEndDate.setText(endDatePickerView.getSelectedDate());
			endDate = DateUtil.parseDate(date);

			if (popupEndWindow != null && popupEndWindow.isShowing()) {
				popupEndWindow.dismiss();
			}

			// 更新库存值
			stock = getMinStock();
			price = getMinPrice();
			tvStock.setText(String.valueOf(stock));
			tvPrice.setText(String.valueOf(price));
			tvPrice.setSelection(tvPrice.getText().toString().length());
		} else if (DateUtil.compareDate(startDate, DateUtil.parseDate(date)) > 0) {
			Toast.makeText(RoomStatusActivity.this, "结束日期不能早于开始时间", Toast.LENGTH_SHORT)
					.show();
		} else if (DateUtil.compareDate(DateUtil.parseDate(date),
				DateUtil.parseDate(datenew)) > 0) {
			Toast.makeText(RoomStatusActivity.this, "请选择最近4个月内的日期", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Open popups are dismissed before the activity goes away, so their windows are not left
		// attached to a destroyed activity.
		cancelStartPopWindow();
		cancelEndPopWindow();
		cancelStockWindow();
		super.onDestroy();
		LandlordApplication.popStack(this);
	}
}
