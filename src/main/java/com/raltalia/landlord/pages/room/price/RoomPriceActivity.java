/*
 * Edits one room's pricing and sends it in a single request. The pricing covers the day price, a
 * weekend special price with its day-set type, weekly and monthly discounts, a special-discount
 * switch, and up to two time-period discount rows. onCreate picks the room from a static room
 * list, chosen by the intent's "type" and "room_index" extras, copies its values into fields and
 * builds the views. Numeric entry uses a MultiKeyBoardView in place of the system keyboard. While
 * isPriceKeyboardShow is set, most taps only call keyBoardView.updatePriceTo() instead of doing
 * their own action. Dates come back from a calendar activity and discounts from bottom popup
 * pickers. After a successful save, updateLocalRoomInfo writes the edits into roomInfo and the
 * activity finishes with RESULT_OK.
 */
package com.raltalia.landlord.pages.room.price;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.ResponseHandler;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.beans.TimeDiscountListResponse;
import com.raltalia.landlord.calendar.userschedule.activity.UserScheduleCalendarActivity;
import com.raltalia.landlord.network.LandlordRequestFactory;
import com.raltalia.landlord.pages.roomlist.OffLineRoomListFragment;
import com.raltalia.landlord.pages.roomlist.OnLineRoomListFragment;
import com.raltalia.landlord.pages.roomlist.OtherRoomListFragment;
import com.raltalia.landlord.utils.DateUtil;
import com.raltalia.landlord.utils.IntentUtils;
import com.raltalia.landlord.utils.ProgressUtils;
import com.raltalia.landlord.widget.keyboard.MultiKeyBoardView;
import com.raltalia.landlord.widget.timediscount.TimeDiscountEntity;
import com.raltalia.landlord.widget.timediscount.TimeDiscountView;
import com.raltalia.landlord.widget.wheelview.DiscountPickerView;
import com.raltalia.landlord.widget.wheelview.DiscountToPickerView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the single click and focus listener for its own views and popups; onClick and
 * onFocusChange tell sources apart by object identity.
 */
public class RoomPriceActivity extends Activity implements View.OnClickListener,View.OnFocusChangeListener {

	/**
	 * Request code for the calendar started in showTimeDiscountDate; onActivityResult only applies
	 * dates when the result carries this code.
	 */
	public static final int ACTIVITY_REQUEST_CODE_CALENDAR = 1;

	private Button btnLeft;
	private TextView tvTitle, tvButnRight, tvBackLeft;

	//价格折扣整体布局
	private ScrollView priceScrollview;//价格sv
	private View layoutDayPrice, layoutWeekPrice, layoutMonthPrice, layoutPriceKeyboard, layoutStatus, layoutSpecialDiscount;//日价，周折扣，月折扣,软键盘，特殊折扣
	private EditText etDayPrice, etWeekendPrice;//日价，周末价
	private TextView tvWeekPrice, tvMonthPrice, tvTimeDiscountIntro;//周折扣，月折扣，灵活折扣说明
	private TextView tvWeekendTitle, weekendTextView, weekendTextViewArrow;//周末特价
	private View weekendSpinner;//周末特价选择布局
	private ImageView ivBlacken, cbSpecialDiscount;//黑色背景，特殊折扣

	private long dayPrice;//日价
	private int weekendPriceType;//周末特价类型，2对应weekend_56，3对应weekend_67，1对应weekend_567，0为无
	private long weekendPrice;//周末特价
	/**
	 * The two values currentDiscount can take; they tell the shared week/month discount popup
	 * which field its confirmed result goes to.
	 */
	private final int WEEK = 1, MONTH = 2;
	/**
	 * Held in the "折" scale, where 8.5 means 85% of the full price (the code multiplies a price
	 * ratio by 10). Zero means no discount, and updateLocalRoomInfo stores -1.0 in that case.
	 */
	private double weekDiscount, monthDiscount;//周折扣，月折扣
	private boolean isSpecialDiscount;//是否开启特殊折扣


	//软键盘
	private MultiKeyBoardView keyBoardView;//软键盘


	//时间折扣
	private TimeDiscountView curTimeDiscountView;//当前正在操作的时间折扣view
	private LinearLayout layoutTimeDiscount;
	private List<TimeDiscountView> timeDiscountViews = new ArrayList<TimeDiscountView>();//时间折扣view列表
	private TextView tvAdd;
	/**
	 * JSON built by submit from the rows that pass validateEntity, or null when none does;
	 * updateLocalRoomInfo parses it back after a successful save.
	 */
	private String timeDiscountParams = null;

	//周末特价popwindow
	private PopupWindow weekendWindow, discountWindow, discountToWindow;
	private TextView tvWeekend56, tvWeekend67, tvWeekend567, tvWeekendClear, tvWeekendCancel, tvCurrrentDiscount, btnDiscountCancel, btnDiscountSure;
	private DiscountPickerView discountPickerView;
	private DiscountToPickerView discountToPickerView;

	//选择折扣popwindow
	private TextView tvCurrrentDiscountTo, btnDiscountToCancel, btnDiscountToSure;
	/**
	 * Starts at -1 and is set to WEEK or MONTH just before showDiscountPopup; nothing resets it
	 * after the popup closes.
	 */
	private int currentDiscount = -1;//当前选择的折扣

	private ProgressUtils progressUtils;
	/**
	 * Used only for the delayed scroll in changeScrollView; handleMessage has no work to do.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Set by both showPricePopup variants and cleared in updatePrice and hideKeyword.
	 * isKeyboardShowing() returns it.
	 */
	private boolean isPriceKeyboardShow = false;//判断数字软键盘是否显示
	/**
	 * Taken from one of the static room lists in onCreate; when no "room_index" extra is given it
	 * stays null and none of the views are wired.
	 */
	private RoomSimpleInfo roomInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_price_page);
		int index = getIntent().getIntExtra("room_index", -1);
		// Without a room index only the content view is set. The init calls below run in a fixed
		// order: views must be found before initValues writes into them, and initSpecialDiscount
		// reads isSpecialDiscount, which initValues sets.
		if (index != -1) {
			int vt = getIntent().getIntExtra("type", 0);
			switch (vt) {
				case 0:
					roomInfo = OnLineRoomListFragment.roomListModel.getRooms().get(index);
					break;
				case 1:
					roomInfo = OffLineRoomListFragment.roomListModel.getRooms().get(index);
					break;
				case 2:
					roomInfo = OtherRoomListFragment.roomListModel.getRooms().get(index);
					break;
			}
			initTitleView();
			initViews();
			initTimeDiscount();
			initValues();
			initSpecialDiscount();
			// Registers this activity with the application stack; onDestroy removes it again.
			LandlordApplication.pushStack(this);
		}
	}

	/**
	 * Public because onNewIntent rebinds it. Both back controls first commit an open custom
	 * keyboard and finish only when none is showing; the right-hand button saves through submit.
	 */
	public void initTitleView() {
		btnLeft = (Button) findViewById(R.id.butnLeft);
		tvButnRight = (TextView) findViewById(R.id.tvButnRight);
		tvBackLeft = (TextView) findViewById(R.id.tvButnLeft);
		tvTitle = (TextView) findViewById(R.id.mainTitle);
		tvTitle.setText("价格折扣");
		btnLeft.setVisibility(View.VISIBLE);
		tvButnRight.setVisibility(View.VISIBLE);
		tvButnRight.setText("保存");
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isKeyboardShowing() && keyBoardView != null) {
					keyBoardView.updatePriceTo();
				} else {
					finish();
				}
			}
		});
		tvBackLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isKeyboardShowing() && keyBoardView != null) {
					keyBoardView.updatePriceTo();
				} else {
					finish();
				}
			}
		});
		tvButnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// A back press while the custom keyboard is showing only commits the entry, so leaving
		// takes a second press.
		if (isKeyboardShowing() && keyBoardView != null) {
			keyBoardView.updatePriceTo();
		} else {
			finish();
		}
	}

	/**
	 * Clicks on all the price rows go to onClick. The two price fields also get focus listeners,
	 * so focusing them opens the custom keyboard just as tapping does.
	 */
	private void initViews() {

		layoutStatus = findViewById(R.id.layout_status);
		tvTimeDiscountIntro = (TextView) findViewById(R.id.tv_timediscount_intro);

		etDayPrice = (EditText) findViewById(R.id.tv_day_price);
		tvWeekPrice = (TextView) findViewById(R.id.tv_week_price);
		tvMonthPrice = (TextView) findViewById(R.id.tv_month_price);

		etWeekendPrice = (EditText) findViewById(R.id.tv_weekend_price);
		tvWeekendTitle = (TextView) findViewById(R.id.tv_weekend_title);
		weekendSpinner = findViewById(R.id.weekendSpinner);
		weekendTextView = (TextView) findViewById(R.id.weekendTextView);
		weekendTextViewArrow = (TextView) findViewById(R.id.weekendTextView_arrow);
		weekendTextView.setOnClickListener(this);
		weekendTextViewArrow.setOnClickListener(this);

		layoutDayPrice = findViewById(R.id.layout_day_price);
		layoutWeekPrice = findViewById(R.id.layout_week_price);
		layoutMonthPrice = findViewById(R.id.layout_month_price);
		layoutSpecialDiscount = findViewById(R.id.layout_specialDiscount);
		cbSpecialDiscount = (ImageView) findViewById(R.id.specialDiscount);
		ivBlacken = (ImageView) findViewById(R.id.iv_blacken);

		priceScrollview = (ScrollView) findViewById(R.id.price_scrollview);

		layoutStatus.setOnClickListener(this);
		tvTimeDiscountIntro.setOnClickListener(this);

		layoutDayPrice.setOnClickListener(this);
		layoutWeekPrice.setOnClickListener(this);
		layoutMonthPrice.setOnClickListener(this);
		layoutSpecialDiscount.setOnClickListener(this);

		etWeekendPrice.setOnClickListener(this);
		tvWeekendTitle.setOnClickListener(this);
		etDayPrice.setOnClickListener(this);
		tvWeekPrice.setOnClickListener(this);
		tvMonthPrice.setOnClickListener(this);
		cbSpecialDiscount.setOnClickListener(this);
		
		// onFocusChange acts only when focus is gained; clearFocus moves focus away so the next
		// focus on these fields fires again.
		etDayPrice.setOnFocusChangeListener(this);
		etWeekendPrice.setOnFocusChangeListener(this);

		progressUtils = new ProgressUtils(this);
	}

	private void initValues() {
		// The week and month discounts are not read here directly: getWeekDiscount and
		// getMonthDiscount set weekDiscount and monthDiscount as a side effect while producing the
		// label text.
		dayPrice = roomInfo.getDayPrice();
		weekendPriceType = roomInfo.getWeekendPriceType();
		weekendPrice = roomInfo.getWeekendPrice();

		etDayPrice.setText(String.valueOf(dayPrice));
		tvWeekPrice.setText(getWeekDiscount());
		tvMonthPrice.setText(getMonthDiscount());

		// Any type other than 1, 2 or 3 leaves the weekend label and field as the layout defines
		// them.
		if (weekendPriceType == 2) {
			weekendTextView.setText(R.string.weekend_56);
			// A stored weekend price of 0 shows as an empty field; for example 0 gives "" and 288
			// gives "288".
			etWeekendPrice.setText(String.valueOf(weekendPrice == 0 ? "" : weekendPrice));
		} else if (weekendPriceType == 3) {
			weekendTextView.setText(R.string.weekend_67);
			etWeekendPrice.setText(String.valueOf(weekendPrice == 0 ? "" : weekendPrice));
		} else if (weekendPriceType == 1) {
			weekendTextView.setText(R.string.weekend_567);
			etWeekendPrice.setText(String.valueOf(weekendPrice == 0 ? "" : weekendPrice));
		}

		// Puts the cursor after the last character of each field.
		etDayPrice.setSelection(etDayPrice.getText().toString().length());
		etWeekendPrice.setSelection(etWeekendPrice.getText().toString().length());

		isSpecialDiscount = roomInfo.isSpecialDiscount();
		
		// Done after the texts are set so that only the custom keyboard can edit these fields.
		disableShowSoftInput(etDayPrice);//屏蔽系统输入法
		disableShowSoftInput(etWeekendPrice);//屏蔽系统输入法
	}

	/**
	 * Flips the flag and swaps the check drawable; the toast tells the user the switch affects
	 * both daily and time discounts. The value is sent only by submit.
	 */
	private void setClickSpecialDiscount() {
		Toast.makeText(RoomPriceActivity.this, "该修改对日常折扣和时段折扣均有效", Toast.LENGTH_SHORT).show();
		if (isSpecialDiscount) {
			isSpecialDiscount = false;
			cbSpecialDiscount.setBackgroundResource(R.drawable.bg_check_close);
		} else {
			isSpecialDiscount = true;
			cbSpecialDiscount.setBackgroundResource(R.drawable.bg_check_open);
		}
	}
	
	/**
	 * Paints the switch from the room's stored flag, so it must run after initValues.
	 */
	private void initSpecialDiscount(){
		if (isSpecialDiscount) {
			cbSpecialDiscount.setBackgroundResource(R.drawable.bg_check_open);
		} else {
			cbSpecialDiscount.setBackgroundResource(R.drawable.bg_check_close);
		}
	}

	/**
	 * Builds one row view per stored time discount, then attaches them through
	 * refreshTimeDiscountView. A null array leaves the list empty, which shows only the add
	 * button.
	 */
	private void initTimeDiscount() {
		layoutTimeDiscount = (LinearLayout) findViewById(R.id.layout_timediscount);
		tvAdd = (TextView) findViewById(R.id.btn_timediscount_add);
		tvAdd.setOnClickListener(this);

		if (roomInfo.getTimeDiscount() != null) {
			for (int i = 0; i < roomInfo.getTimeDiscount().length; i++) {
				// A copy, so edits left unsaved don't change the room's own time discount.
				TimeDiscountEntity entity = new Gson().fromJson(new Gson().toJson(roomInfo.getTimeDiscount()[i]), TimeDiscountEntity.class);
				addTimeDiscountView(entity);
				System.out.println("time:" + entity.toString());
			}
		} else {
			System.out.println("time: null");
		}
		refreshTimeDiscountView();
	}

	/**
	 * A null entity gives a blank row. The view is only added to the list, so callers must call
	 * refreshTimeDiscountView to place it on screen.
	 */
	private void addTimeDiscountView(TimeDiscountEntity entity) {
		TimeDiscountView timeDiscountView = new TimeDiscountView(RoomPriceActivity.this);
		if (entity != null) {
			timeDiscountView.setEntity(entity);
		}
		timeDiscountView.initValues();
		timeDiscountViews.add(timeDiscountView);
	}

	/**
	 * Rebuilds the container from the list and tags each row with its list index; onActivityResult
	 * uses the tag to find the other row. Index 1 gets the last-row styling and every other index
	 * the first-row styling.
	 */
	private void refreshTimeDiscountView() {
		layoutTimeDiscount.removeAllViews();
		for (TimeDiscountView view : timeDiscountViews) {
			layoutTimeDiscount.addView(view);
			view.setCurrentTAG(timeDiscountViews.indexOf(view));
			if (timeDiscountViews.indexOf(view) == 1) {
				view.updateLastView();
			} else {
				view.updateFirstView();
			}
		}
		//最多两个时段折扣，满两个则不能添加
		if (timeDiscountViews.size() == 2) {
			tvAdd.setVisibility(View.GONE);
		} else {
			tvAdd.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Public so a row can remove itself; the refresh then re-tags the remaining row as index 0.
	 */
	public void deleteTimeDiscountView(TimeDiscountView timeView) {
		timeDiscountViews.remove(timeView);
		refreshTimeDiscountView();
	}

	/**
	 * Remembers which row asked, so onActivityResult can write the chosen dates back into it. The
	 * calendar starts from the row's current dates, and the progress shown here is closed in
	 * onActivityResult.
	 */
	public void showTimeDiscountDate(TimeDiscountView timeView) {
		if (isKeyboardShowing() && keyBoardView != null) {
			keyBoardView.updatePriceTo();
		} else {
			MobclickAgent.onEvent(this, "discount_period");
			progressUtils.showProgress("正在加载日历...");
			curTimeDiscountView = timeView;
			Intent i = new Intent(RoomPriceActivity.this, UserScheduleCalendarActivity.class);
			i.putExtra("checkin_date", timeView.getStartDate());
			i.putExtra("checkout_date", timeView.getEndDate());
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(i, ACTIVITY_REQUEST_CODE_CALENDAR);
		}
	}

	/**
	 * Opens the discount picker for the given row, which showDiscountToPopup reads through
	 * curTimeDiscountView.
	 */
	public void showTimeDiscount_Discount(TimeDiscountView timeView) {
		if (isKeyboardShowing() && keyBoardView != null) {
			keyBoardView.updatePriceTo();
		} else {
			MobclickAgent.onEvent(this, "discount");
			curTimeDiscountView = timeView;
			showDiscountToPopup();
		}
	}

	/**
	 * Check-in days are typed on the custom keyboard with state 3, which updatePrice routes to
	 * checkinDayToast. The scroll is posted with a delay, so it runs after the keyboard container
	 * is shown below.
	 */
	public void showTimeDiscountCheckinday(TimeDiscountView timeView) {
		if (isKeyboardShowing() && keyBoardView != null) {
			keyBoardView.updatePriceTo();
		} else {
			MobclickAgent.onEvent(this, "duration_stay");
			curTimeDiscountView = timeView;
			disableShowSoftInput(curTimeDiscountView.getCheckinDayEt());
			changeScrollView();
			if (timeDiscountViews.size() == 1) {
				showPricePopupTo(curTimeDiscountView.getCheckinDayEt(), 3);
			} else {
				showPricePopupTo(curTimeDiscountView.getCheckinDayEt(), 3);
			}
		}
	}

	/**
	 * Derives the discount from prices when no explicit one is stored. Example: day price 100 and
	 * week price 560 give 560 / 700 * 10 = 8.0, shown as "8.0折". A week price equal to seven day
	 * prices counts as no discount, and a positive stored discount is used as it is.
	 */
	private String getWeekDiscount() {
		String str = "无折扣";
		//有周价,无周折扣,日价不为0,weekprice!=dayprice*7
		if (roomInfo.getWeekDiscount() == 0 && roomInfo.getDayPrice() != 0
				&& roomInfo.getWeekPrice() != 0 && roomInfo.getWeekPrice() != roomInfo.getDayPrice() * 7) {
			// The cast makes the division floating-point; the rounding keeps one decimal, so day
			// 99 and week 600 give 8.658, stored as 8.7.
			double discount = (double) roomInfo.getWeekPrice() / (roomInfo.getDayPrice() * 7) * 10;
			weekDiscount = Math.round(discount * 10) / 10.0;
			str = String.format("%.1f折", discount);
		} else if (roomInfo.getWeekDiscount() > 0) {
			weekDiscount = roomInfo.getWeekDiscount();
			str = String.format("%.1f折", weekDiscount);
		}
		return str;
	}

	/**
	 * The same rule over 30 days. Example: day price 200 and month price 4800 give 4800 / 6000 *
	 * 10 = 8.0. A stored value of zero or less with no usable prices keeps "无折扣" and leaves
	 * monthDiscount at 0.
	 */
	private String getMonthDiscount() {
		String str = "无折扣";
		if (roomInfo.getMonthDiscount() == 0 && roomInfo.getDayPrice() != 0
				&& roomInfo.getMonthPrice() != 0 && roomInfo.getMonthPrice() != roomInfo.getDayPrice() * 30) {
			double discount = (double) roomInfo.getMonthPrice() / (roomInfo.getDayPrice() * 30) * 10;
			monthDiscount = Math.round(discount * 10) / 10.0;
			str = String.format("%.1f折", discount);
		} else if (roomInfo.getMonthDiscount() > 0) {
			monthDiscount = roomInfo.getMonthDiscount();
			str = String.format("%.1f折", monthDiscount);
		}
		return str;
	}

	/**
	 * 显示周末特价popwindow
	 */
	private void showWeekendSpinner() {

		// Each call inflates a new popup with three weekend choices plus clear and cancel, all
		// handled in onClick.
		View view = LayoutInflater.from(RoomPriceActivity.this).inflate(R.layout.layout_weekend, null);

		tvWeekend56 = (TextView) view.findViewById(R.id.tv_weekend_56);
		tvWeekend67 = (TextView) view.findViewById(R.id.tv_weekend_67);
		tvWeekend567 = (TextView) view.findViewById(R.id.tv_weekend_567);
		tvWeekendClear = (TextView) view.findViewById(R.id.tv_weekend_clear);
		tvWeekendCancel = (TextView) view.findViewById(R.id.tv_weekend_cancel);

		tvWeekend56.setOnClickListener(this);
		tvWeekend67.setOnClickListener(this);
		tvWeekend567.setOnClickListener(this);
		tvWeekendClear.setOnClickListener(this);
		tvWeekendCancel.setOnClickListener(this);

		// The dark overlay goes up with the popup; the dismiss listener hides it, whether the
		// popup closes through a button or an outside touch.
		ivBlacken.setVisibility(View.VISIBLE);

		weekendWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		// A background drawable is needed for outside touches to dismiss a PopupWindow.
		weekendWindow.setBackgroundDrawable(new BitmapDrawable());
		weekendWindow.setOutsideTouchable(true);
		weekendWindow.setFocusable(true);
		weekendWindow.setAnimationStyle(R.style.AnimBottom);
		weekendWindow.showAtLocation(weekendTextView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		weekendWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				cancelPopWindow();
			}
		});

		weekendWindow.showAsDropDown(view);
	}

	/**
	 * Seeds the picker from the current week or month label text, so currentDiscount must be set
	 * first; any other value leaves the picker unseeded.
	 */
	private void showDiscountPopup() {
		View view = LayoutInflater.from(RoomPriceActivity.this).inflate(R.layout.layout_discount, null);

		discountPickerView = (DiscountPickerView) view.findViewById(R.id.discountPickerView);
		tvCurrrentDiscount = (TextView) view.findViewById(R.id.tv_current_discount);
		btnDiscountSure = (TextView) view.findViewById(R.id.btn_discount_sure);
		btnDiscountCancel = (TextView) view.findViewById(R.id.btn_discount_cancel);

		btnDiscountSure.setOnClickListener(this);
		btnDiscountCancel.setOnClickListener(this);

		if (currentDiscount == WEEK) {
			discountPickerView.showDiscountPicker(tvWeekPrice.getText().toString(), tvCurrrentDiscount);
		} else if (currentDiscount == MONTH) {
			discountPickerView.showDiscountPicker(tvMonthPrice.getText().toString(), tvCurrrentDiscount);
		}

		ivBlacken.setVisibility(View.VISIBLE);

		discountWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		discountWindow.setBackgroundDrawable(new BitmapDrawable());
		discountWindow.setOutsideTouchable(true);
		discountWindow.setFocusable(true);
		discountWindow.setAnimationStyle(R.style.AnimBottom);
		discountWindow.showAtLocation(layoutWeekPrice, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		discountWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				cancelDiscountPopWindow();
			}
		});

		discountWindow.showAsDropDown(view);
	}

	/**
	 * Seeds the picker from the current row's discount, so curTimeDiscountView must already be
	 * set, as showTimeDiscount_Discount does.
	 */
	private void showDiscountToPopup() {
		View view = LayoutInflater.from(RoomPriceActivity.this).inflate(R.layout.layout_discount_to, null);

		discountToPickerView = (DiscountToPickerView) view.findViewById(R.id.discountToPickerView);
		tvCurrrentDiscountTo = (TextView) view.findViewById(R.id.tv_current_discount_to);
		btnDiscountToSure = (TextView) view.findViewById(R.id.btn_discount_to_sure);
		btnDiscountToCancel = (TextView) view.findViewById(R.id.btn_discount_to_cancel);

		btnDiscountToSure.setOnClickListener(this);
		btnDiscountToCancel.setOnClickListener(this);

		discountToPickerView.showDiscountPicker(curTimeDiscountView.getDiscount(), tvCurrrentDiscountTo);

		ivBlacken.setVisibility(View.VISIBLE);

		discountToWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		discountToWindow.setBackgroundDrawable(new BitmapDrawable());
		discountToWindow.setOutsideTouchable(true);
		discountToWindow.setFocusable(true);
		discountToWindow.setAnimationStyle(R.style.AnimBottom);
		discountToWindow.showAtLocation(layoutWeekPrice, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		discountToWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				cancelDiscountToPopWindow();
			}
		});

		discountToWindow.showAsDropDown(view);
	}

	/**
	 * 取消popwindow
	 */
	private void cancelPopWindow() {
		// Hides the overlay, then dismisses only if the popup is still showing. This lets the same
		// method serve as a button action and as the dismiss listener.
		ivBlacken.setVisibility(View.GONE);
		if (weekendWindow != null && weekendWindow.isShowing()) {
			weekendWindow.dismiss();
		}
	}

	private void cancelDiscountPopWindow() {
		ivBlacken.setVisibility(View.GONE);
		if (discountWindow != null && discountWindow.isShowing()) {
			discountWindow.dismiss();
		}
	}

	private void cancelDiscountToPopWindow() {
		ivBlacken.setVisibility(View.GONE);
		if (discountToWindow != null && discountToWindow.isShowing()) {
			discountToWindow.dismiss();
		}
	}

	// 屏蔽EditText弹出系统自带的键盘
	public void disableShowSoftInput(EditText editText) {
		// On API level 10 and below the field gets no input type. On later levels two method names
		// are tried by reflection, each on its own; any exception is swallowed, so a device with
		// neither method keeps its default behaviour.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			Class<EditText> cls = EditText.class;
			Method method;
			try {
				// getMethod finds only public methods, including inherited ones.
				method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(editText, false);
			} catch (Exception e) {
			}

			try {
				method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(editText, false);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the title bar is rebound; roomInfo and the edited values stay as they were.
		super.onNewIntent(intent);
		initTitleView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing for analytics, closed by the matching calls in onPause.
		MobclickAgent.onPageStart("RoomPriceActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RoomPriceActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Nothing is written to outState and super is not called, so the framework saves no view state
	 * for this activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onClick(final View v) {

		// Almost every branch that opens an editor first checks the keyboard flag and, when it is
		// set, only commits the keyboard entry. The popup buttons skip this check because they are
		// reachable only while a popup is open.
		if (v == layoutDayPrice || v == etDayPrice) {
			//日价
			if (isKeyboardShowing() && keyBoardView != null) {
				keyBoardView.updatePriceTo();
			} else {
				MobclickAgent.onEvent(this, "modify_dayprice");
				showPricePopup(etDayPrice, 1);
			}
		} else if (v == layoutWeekPrice || v == tvWeekPrice) {
			//周折扣
			if (isKeyboardShowing() && keyBoardView != null) {
				keyBoardView.updatePriceTo();
			} else {
				// A discount above 9.9 is refused. For example, a week price above seven day
				// prices derives a value over 10.
				if (weekDiscount > 9.9) {
					Toast.makeText(RoomPriceActivity.this, "折扣无效", Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(this, "dailydiscount_7");
					currentDiscount = WEEK;
					showDiscountPopup();
				}
			}
		} else if (v == layoutMonthPrice || v == tvMonthPrice) {
			//月折扣
			if (isKeyboardShowing() && keyBoardView != null) {
				keyBoardView.updatePriceTo();
			} else {
				if (monthDiscount > 9.9) {
					Toast.makeText(RoomPriceActivity.this, "折扣无效", Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(this, "dailydiscount_30");
					currentDiscount = MONTH;
					showDiscountPopup();
				}
			}
		} else if (v == etWeekendPrice || v == tvWeekendTitle) {
			//周末特价
			if (isKeyboardShowing() && keyBoardView != null) {
				keyBoardView.updatePriceTo();
			} else {
				// The weekend price can only be edited after a weekend type is chosen.
				if (weekendPriceType == 1 || weekendPriceType == 2 || weekendPriceType == 3) {
					MobclickAgent.onEvent(this, "modify_weekprice");
					showPricePopup(etWeekendPrice, 2);
				} else {
					Toast.makeText(RoomPriceActivity.this, "请选择要设置的周末价类型", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v == weekendTextView || v == weekendTextViewArrow || v == weekendSpinner) {
			if (isKeyboardShowing() && keyBoardView != null) {
				keyBoardView.updatePriceTo();
			} else {
				MobclickAgent.onEvent(this, "modify_weekdate");
				showWeekendSpinner();
			}
		} else if (v == tvWeekend56) {
			MobclickAgent.onEvent(this, "modify_weekendprice1");
			weekendTextView.setText(tvWeekend56.getText());
			// The chosen option sets the type value: 2 for tvWeekend56, 3 for tvWeekend67 and 1
			// for tvWeekend567.
			weekendPriceType = 2;
			cancelPopWindow();
		} else if (v == tvWeekend67) {
			MobclickAgent.onEvent(this, "modify_weekendprice2");
			weekendTextView.setText(tvWeekend67.getText());
			weekendPriceType = 3;
			cancelPopWindow();
		} else if (v == tvWeekend567) {
			MobclickAgent.onEvent(this, "modify_weekendprice3");
			weekendTextView.setText(tvWeekend567.getText());
			weekendPriceType = 1;
			cancelPopWindow();
		} else if (v == tvWeekendClear) {
			//无周末特价
			weekendPriceType = 0;
			weekendTextView.setText("无");
			weekendPrice = 0;
			etWeekendPrice.setText("");
			cancelPopWindow();
		} else if (v == tvWeekendCancel) {
			cancelPopWindow();
		} else if (v == btnDiscountSure) {
			// The numeric value goes into the field that is sent, and the picker's text goes into
			// the label.
			if (currentDiscount == WEEK) {
				weekDiscount = discountPickerView.getSelectedDiscountDouble();
				tvWeekPrice.setText(discountPickerView.getSelectedDiscount());
			} else if (currentDiscount == MONTH) {
				monthDiscount = discountPickerView.getSelectedDiscountDouble();
				tvMonthPrice.setText(discountPickerView.getSelectedDiscount());
			}
			cancelDiscountPopWindow();
		} else if (v == btnDiscountCancel) {
			cancelDiscountPopWindow();
		} else if (v == tvAdd) {
			//灵活折扣
			if (timeDiscountViews.size() == 1 && !timeDiscountViews.get(0).validateViewTo()) {//未输完，不允许再添加
			} else {
				clearFocus();
				addTimeDiscountView(null);
				refreshTimeDiscountView();
			}
		} else if (v == btnDiscountToSure) {
			// Applies the picked discount to the row that opened the picker and refreshes that
			// row's display.
			curTimeDiscountView.setDiscount(discountToPickerView.getSelectedDiscountDouble());
			curTimeDiscountView.setTimeDiscount_Discount();
			cancelDiscountToPopWindow();
		} else if (v == btnDiscountToCancel) {
			cancelDiscountToPopWindow();
		} else if (v == layoutSpecialDiscount || v == cbSpecialDiscount) {
			MobclickAgent.onEvent(this, "specialprice_discount");
			setClickSpecialDiscount();
		} else if (v == tvTimeDiscountIntro) {
			IntentUtils.showDiscountWebviewPageActivity(this);
		} else if (v == layoutStatus) {
			// Tapping the status area only commits an open keyboard entry.
			if (isKeyboardShowing() && keyBoardView != null) {
				keyBoardView.updatePriceTo();
			}
		}
	}

	/**
	 * Sets the flag before binding. The bottom keyboard container is used only for state 3 or
	 * above with more than two rows, and the top one otherwise. Unlike showPricePopup, it does not
	 * call updatePrice on a keyboard that is already bound.
	 */
	private void showPricePopupTo(EditText et, int intState) {
		isPriceKeyboardShow = true;
		if (intState > 2 && timeDiscountViews.size() > 2) {//超过2个以上的灵活折扣
			layoutPriceKeyboard = findViewById(R.id.layout_keyboard_bottom);
			layoutPriceKeyboard.setVisibility(View.VISIBLE);

			keyBoardView = (MultiKeyBoardView) findViewById(R.id.keyBoardView_to);
			keyBoardView.setValues(layoutPriceKeyboard, et, intState);
		} else {
			layoutPriceKeyboard = findViewById(R.id.layout_keyboard_top);
			layoutPriceKeyboard.setVisibility(View.VISIBLE);

			keyBoardView = (MultiKeyBoardView) findViewById(R.id.keyBoardView);
			keyBoardView.setValues(layoutPriceKeyboard, et, intState);
		}
	}

	/**
	 * Calls updatePrice on the keyboard currently held before binding the new field, then takes
	 * the same container choice as showPricePopupTo.
	 */
	private void showPricePopup(EditText et, int intState) {
		if (keyBoardView != null) {
			keyBoardView.updatePrice();
		}
		isPriceKeyboardShow = true;
		if (intState > 2 && timeDiscountViews.size() > 2) {//超过2个以上的灵活折扣
			layoutPriceKeyboard = findViewById(R.id.layout_keyboard_bottom);
			layoutPriceKeyboard.setVisibility(View.VISIBLE);

			keyBoardView = (MultiKeyBoardView) findViewById(R.id.keyBoardView_to);
			keyBoardView.setValues(layoutPriceKeyboard, et, intState);
		} else {
			layoutPriceKeyboard = findViewById(R.id.layout_keyboard_top);
			layoutPriceKeyboard.setVisibility(View.VISIBLE);

			keyBoardView = (MultiKeyBoardView) findViewById(R.id.keyBoardView);
			keyBoardView.setValues(layoutPriceKeyboard, et, intState);
		}
	}

	private void changeScrollView() {
		// The 300 ms delay lets the keyboard container, shown right after this call, lay out
		// before the view scrolls to its bottom.
		handler.postDelayed(new Runnable() {
			public void run() {
				priceScrollview.scrollTo(0, priceScrollview.getHeight());
			}
		}, 300);
	}

	/**
	 * Public, keyed by the same state numbers passed to setValues: 1 is the day price, 2 the
	 * weekend price and 3 check-in days. It clears the keyboard flag first, and the validators'
	 * return values are not used.
	 */
	public void updatePrice(String strPrice, int intState) {
		isPriceKeyboardShow = false;
		switch (intState) {
			case 1:
				//dayprice
				dayPriceToast(strPrice);
				break;
			case 2:
				//weekendPrice
				weekendPriceToast(strPrice, 1);
				break;
			case 3:
				//入住天数，最少1天，最多为灵活折扣持续天数
				checkinDayToast(strPrice);
				break;
		}
	}

	/**
	 * Keeps the day price within 60 to 99999, clamping outside values with a toast. For example,
	 * "45" becomes 60 and "120000" becomes 99999. Empty input leaves dayPrice unchanged, and
	 * non-digit text would make parseLong throw NumberFormatException.
	 */
	private boolean dayPriceToast(String day) {
		boolean isOK = false;
		if (day != null && day.length() > 0) {
			Long tempPrice = Long.parseLong(day);
			if (tempPrice >= 60 && tempPrice <= 99999) {
				etDayPrice.setText(String.valueOf(day));
				etDayPrice.setSelection(etDayPrice.getText().toString().length());
				dayPrice = tempPrice;
				isOK = true;
			} else if (tempPrice < 60) {
				dayPrice = 60;
				etDayPrice.setText(String.valueOf(dayPrice));
				etDayPrice.setSelection(etDayPrice.getText().toString().length());
				Toast.makeText(RoomPriceActivity.this, "日价不能小于60元", Toast.LENGTH_SHORT).show();
			} else if (tempPrice > 99999) {
				dayPrice = 99999;
				etDayPrice.setText(String.valueOf(dayPrice));
				etDayPrice.setSelection(etDayPrice.getText().toString().length());
				Toast.makeText(RoomPriceActivity.this, "日价不能大于99999元", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(RoomPriceActivity.this, "请输入60-99999范围内的日价", Toast.LENGTH_SHORT).show();
		}
		return isOK;
	}

	/**
	 * A zero price is accepted and stored. Values from 1 to 59 clamp to 60 and values over 99999
	 * clamp to 99999. Empty input sets weekendPrice to 0 but leaves the field text as it was. A
	 * zero price with a type set is later refused by submit.
	 */
	private boolean weekendPriceToast(String price, int intState) {
		boolean isOK = false;
		if (price != null && price.length() > 0) {
			Long tempPrice = Long.parseLong(price);
			if (tempPrice == 0) {
				etWeekendPrice.setText(String.valueOf(price));
				etWeekendPrice.setSelection(etWeekendPrice.getText().toString().length());
				weekendPrice = tempPrice;
			} else if (tempPrice >= 60 && tempPrice <= 99999) {
				etWeekendPrice.setText(String.valueOf(price));
				etWeekendPrice.setSelection(etWeekendPrice.getText().toString().length());
				weekendPrice = tempPrice;
				isOK = true;
			} else if (tempPrice < 60) {
				weekendPrice = 60;
				etWeekendPrice.setText(String.valueOf(weekendPrice));
				etWeekendPrice.setSelection(etWeekendPrice.getText().toString().length());
				Toast.makeText(RoomPriceActivity.this, "周末价不能小于60元", Toast.LENGTH_SHORT).show();
			} else if (tempPrice > 99999) {
				weekendPrice = 99999;
				etWeekendPrice.setText(String.valueOf(weekendPrice));
				etWeekendPrice.setSelection(etWeekendPrice.getText().toString().length());
				Toast.makeText(RoomPriceActivity.this, "周末价不能大于99999元", Toast.LENGTH_SHORT).show();
			}
		} else {
			weekendPrice = 0;
		}
		return isOK;
	}

	/**
	 * Check-in days must lie between 1 and the row's getBetweenDate(); values outside are clamped
	 * with a toast. For example, with a span of 5, an entry of 8 becomes 5. The result is false
	 * whenever the entry was clamped or empty.
	 */
	private boolean checkinDayToast(String day) {
		boolean isOK = true;
		if (day != null && day.length() > 0) {
			Long tempDay = Long.parseLong(day);
			if (tempDay >= 1 && tempDay <= curTimeDiscountView.getBetweenDate()) {
				curTimeDiscountView.setCheckinDay(Integer.parseInt(day));
				curTimeDiscountView.setTimeDiscountCheckinDay();
			} else if (tempDay <= 0) {
				curTimeDiscountView.setCheckinDay(1);
				curTimeDiscountView.setTimeDiscountCheckinDay();
				Toast.makeText(RoomPriceActivity.this, "入住天数不能小于1天", Toast.LENGTH_SHORT).show();
				isOK = false;
			} else if (tempDay > curTimeDiscountView.getBetweenDate()) {
				curTimeDiscountView.setCheckinDay(curTimeDiscountView.getBetweenDate());
				curTimeDiscountView.setTimeDiscountCheckinDay();
				Toast.makeText(RoomPriceActivity.this, "入住天数不能大于折扣时间范围", Toast.LENGTH_SHORT).show();
				isOK = false;
			} else {
				isOK = false;
			}

		} else {
			Toast.makeText(RoomPriceActivity.this, "请输入入住天数", Toast.LENGTH_SHORT).show();
			isOK = false;
		}
		return isOK;
	}

	private boolean isKeyboardShowing() {
		return isPriceKeyboardShow;
	}

	/**
	 * Hides the container and clears the flag only when a container has been bound; it returns
	 * false in every case.
	 */
	private boolean hideKeyword() {
		if (layoutPriceKeyboard != null) {
			layoutPriceKeyboard.setVisibility(View.GONE);
			isPriceKeyboardShow = false;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the stack that onCreate pushed it onto.
		LandlordApplication.popStack(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Mirrors the click handling for the two price fields, but acts only when focus is gained
		// and does not check whether the keyboard is already showing.
		if(v == etDayPrice){
			//日价
			if(hasFocus){
				MobclickAgent.onEvent(this, "modify_dayprice");
				showPricePopup(etDayPrice, 1);
			}
		}else if(v == etWeekendPrice){
			//周末特价
			if(hasFocus){
				if (weekendPriceType == 1 || weekendPriceType == 2 || weekendPriceType == 3) {
					MobclickAgent.onEvent(this, "modify_weekendprice1");
					showPricePopup(etWeekendPrice, 2);
				} else {
					Toast.makeText(RoomPriceActivity.this, "请选择要设置的周末价类型", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	private void updateLocalRoomInfo() {
		// The day price is narrowed to int here.
		roomInfo.setDayPrice((int) dayPrice);
		// A weekend type is kept only when it is 1, 2 or 3 and has a nonzero price; otherwise the
		// type becomes 0 and the stored weekend price is left untouched.
		if ((weekendPriceType == 1 || weekendPriceType == 2 || weekendPriceType == 3) && weekendPrice != 0) {
			roomInfo.setWeekendPriceType(weekendPriceType);
			roomInfo.setWeekendPrice(weekendPrice);
		} else {
			roomInfo.setWeekendPriceType(0);
		}
		// A discount of zero is stored as -1.0.
		if (weekDiscount != 0) {
			roomInfo.setWeekDiscount(weekDiscount);
		} else {
			roomInfo.setWeekDiscount(-1.0);
		}
		if (monthDiscount != 0) {
			roomInfo.setMonthDiscount(monthDiscount);
		} else {
			roomInfo.setMonthDiscount(-1.0);
		}
		// Rebuilds the time-discount array from the JSON sent in this submit, so it must run after
		// submit has set timeDiscountParams; null clears the room's list.
		if (timeDiscountParams != null) {
			Gson gson = new Gson();
			Log.i("hehe", ".."+timeDiscountParams);
			TimeDiscountListResponse tdl = gson.fromJson(timeDiscountParams, TimeDiscountListResponse.class);
			roomInfo.setTimeDiscount(tdl.getTimeDiscount());
		} else {
			roomInfo.setTimeDiscount(null);
		}
		roomInfo.setSpecialDiscount(isSpecialDiscount);
	}

	/**
	 * Checks run in a fixed order: commit an open keyboard, refuse a typed weekend without a
	 * price, refuse equal day and weekend prices, validate the rows, and only then send. Each
	 * failed check stops the save with a toast or a keyboard commit.
	 */
	private void submit() {
		System.out.println("price: dayPrice=" + dayPrice + ",weekDiscount=" + weekDiscount + ", monthDiscount=" + monthDiscount + ", weekendType=" + weekendPriceType + ", weekendPrice=" + weekendPrice);
		if (isKeyboardShowing() && keyBoardView != null) {
			keyBoardView.updatePriceTo();
		} else if ((weekendPriceType == 1 || weekendPriceType == 2 || weekendPriceType == 3) && weekendPrice == 0) {
			Toast.makeText(RoomPriceActivity.this, "周末特殊价不能为空", Toast.LENGTH_SHORT).show();
		} else if (dayPrice == weekendPrice) {
			Toast.makeText(RoomPriceActivity.this, "日价与周末价不能相同", Toast.LENGTH_SHORT).show();
		} else {
			//验证数据
			boolean ckeckpass = false;
			// One or two rows must all pass validateView; any other count passes.
			if (timeDiscountViews.size() == 1) {
				ckeckpass = timeDiscountViews.get(0).validateView();
			} else if (timeDiscountViews.size() == 2) {
				ckeckpass = timeDiscountViews.get(0).validateView() && timeDiscountViews.get(1).validateView();
			} else {
				ckeckpass = true;
			}
			if (ckeckpass) {
				//验证通过
				List<TimeDiscountEntity> entity = new ArrayList<TimeDiscountEntity>();
				for (TimeDiscountView view : timeDiscountViews) {
					// A row that passes validateView but fails validateEntity is left out of the
					// request without a message.
					if (view.validateEntity()) {
						entity.add(view.getEntity());
					}
				}

				// Reset on every attempt, so JSON from an earlier failed save never carries over.
				timeDiscountParams = null;
				if (entity.size() > 0) {
					// Wraps the list under one key, giving {"timeDiscount":[{...},{...}]}. When no
					// row qualifies, it stays null.
					timeDiscountParams = "{\"timeDiscount\":";
					Gson gson = new Gson();
					timeDiscountParams += gson.toJson(entity);
					timeDiscountParams += "}";
				}

				System.out.println("price: " + timeDiscountParams);
				HttpRequest request = LandlordRequestFactory.createModifyRoomPriceRequest(roomInfo.getRoomId(), dayPrice, weekDiscount, monthDiscount,
						weekendPriceType, weekendPrice, timeDiscountParams, isSpecialDiscount);
				request.setResponseHandler(new ResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						progressUtils.showProgress("正在处理...");
					}

					@Override
					public void onSuccess(Object jsonResult) {
						System.out.println("result:" + jsonResult.toString());
						MobclickAgent.onEvent(RoomPriceActivity.this, "modify_price");
						updateLocalRoomInfo();
						progressUtils.closeProgress();
						RoomPriceActivity.this.setResult(RESULT_OK, null);
						RoomPriceActivity.this.finish();
					}

					@Override
					public void onFailure(Exception error) {
						// On failure only the progress is closed; the edits stay on screen and can
						// be saved again.
						super.onFailure(error);
						progressUtils.closeProgress();
					}
				});
				request.start(LandlordApplication.getInstance().getHttpEngine());
			}
		}

	}

	/**
	 * Gives focus to the add button so neither price field keeps it; their next focus then
	 * triggers onFocusChange again.
	 */
	private void clearFocus() {
		tvAdd.setFocusable(true);
		tvAdd.setFocusableInTouchMode(true);
		tvAdd.requestFocus();
		tvAdd.requestFocusFromTouch();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes the progress from showTimeDiscountDate and clears focus for any result, including
		// a cancelled one. Dates are applied only for the calendar request with RESULT_OK.
		progressUtils.closeProgress();
		clearFocus();
		if (requestCode == ACTIVITY_REQUEST_CODE_CALENDAR && resultCode == RESULT_OK) {
			Date checkinDate = (Date) data.getSerializableExtra("checkin_date");
			Date checkoutDate = (Date) data.getSerializableExtra("checkout_date");
			if (timeDiscountViews.size() == 2) {
				//判断2个时段折扣的日期是否重合
				int i = curTimeDiscountView.getCurrentTAG() == 0 ? 1 : 0;//另一个时段折扣
				Date date1 = timeDiscountViews.get(i).getStartDate();

				i = curTimeDiscountView.getCurrentTAG() == 0 ? 1 : 0;
				Date date2 = timeDiscountViews.get(i).getEndDate();
				// Pairs the other row's end with the new check-in date and its start with the new
				// checkout date. A match stops here with a toast, leaving the current row's dates
				// unchanged. A row with a missing start or end date is skipped.
				if (date1 != null && date2 != null && DateUtil.compareDate(date2, checkinDate) >= 0 && DateUtil.compareDate(date1, checkoutDate) <= 0) {
					System.out.println("date:= " + DateUtil.getStringOfDate(checkinDate) + "," + DateUtil.getStringOfDate(date2));
					Toast.makeText(RoomPriceActivity.this, "时段折扣的日期不能有重合", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			curTimeDiscountView.setStartDate(checkinDate);
			curTimeDiscountView.setEndDate(checkoutDate);
			curTimeDiscountView.setTimeDiscountDate();
			// The check-in days and the discount are cleared because they depend on the old date
			// range and must be entered again.
			curTimeDiscountView.clearCheckinDay();
			curTimeDiscountView.clearDiscount_Discount();
		}
	}

}
