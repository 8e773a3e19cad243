/*
 * Shows the rooms that can be offered for one order. Tapping a row opens a bottom popup where the
 * landlord picks a price: the reserved short-rent price (dayRent), the room's own day price, or a
 * typed custom price. The choice is held in two boolean flags plus the text field. acceptOrder
 * reads that state through validatePrice, validatePriceType and validataPriceValue, then sends it
 * to ReceiveOrderManager and returns a receive_state extra to the host activity. itemView must be
 * set before showPriceSpinner runs, because the popup and every validator read the selected room
 * from it.
 */
package com.raltalia.landlord.pages.receiveorder.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalia.common.fragment.BaseFragment;
import com.raltalia.common.network.exception.ApiErrorException;
import com.raltalia.common.views.RefreshListView;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.SelectRoomsDetail;
import com.raltalia.landlord.manager.ReceiveOrderManager;
import com.raltalia.landlord.pages.receiveorder.adapter.SelectRoomsListAdapter;
import com.raltalia.landlord.pages.receiveorder.view.SelectRoomsManageItemView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

/**
 * 抢单详情页-提交报价抢单
 * @ClassName: SelectRoomsFragment
 */
@SuppressLint("ValidFragment")
public class SelectRoomsFragment extends BaseFragment implements RefreshListView.OnItemClickListener, View.OnClickListener {

	/** 预留短租价格 */
	private long dayRent;
	
	/** 订单ID */
	private long orderId;
	
	/** 报价列表Adapter */
	private SelectRoomsListAdapter roomListAdapter;
	
	/** 列表 */
	private ListView listView;
	
	/** 列表Item */
	private SelectRoomsManageItemView itemView;
	
	/** 上一次选中的Item */
	private SelectRoomsManageItemView itemViewFirst;
	
	/** 抢单布局 */
	private View layoutReceiveOrder;
	
	/** 房源列表数据 */
	private SelectRoomsDetail[] response;
	
	private Button btnLeft;
	
	private Button btnConfirmOrder;
	
	private TextView tvTitle;
	
	private TextView tvSelectRoomsPrice;
	
	private TextView tvSelectRoomsPriceTitle;
	
	/**
	 * Custom price input inside the popup. It is rebound every time showPriceSpinner inflates a
	 * new popup, so the handler and the validators always read the field of the popup built last.
	 */
	private EditText etLandlordPrice;
	
	private ImageView ivBlacken;
	
	/**
	 * Replaced by a new window on each row tap; cancelPopWindow dismisses whichever one is
	 * current.
	 */
	private PopupWindow popupWindow;
	
	private ViewGroup containerView;
	
	private View layoutClose;
	
	private View layoutShortrentPrice;
	
	private View layoutLandlordPrice;
	
	private ImageView ivShortrentSelected;
	
	private TextView tvShortrentDayRent;
	
	private TextView tvSelectRoomsPrice2;
	
	private TextView tvLandlordDayRent;
	
	private ImageView ivLandlordSelected;
	
	private View layoutDefinedPrice;
	
	private View layoutPopup;
	
	private TextView tvPriceTitle;
	
	/** 选中项 */
	public static int currentIndex = -1;
	
	/**存储点击选项状态*/
	private int currentPrice = -1; 
	
	/**短租*/
	private final int SHORTRENT_PRICE = 1;
	
	/**商品原价*/
	private final int LANDLORD_PRICE = 2;
	
	/**短租状态*/
	private boolean shortRentSelected = false;
	
	/**商品原价状态*/
	private boolean landlordSelected = false;
	
	/**
	 * Runs the delayed range check posted by afterTextChanged, where msg.obj carries the room's
	 * day price as a Long. A non-empty custom price at or below dayRent, or at or above that day
	 * price, is wiped and a toast is shown. With dayRent 200 and a room price of 300, a typed 250
	 * stays, while 200 or 300 is cleared 2.5 seconds after the keystroke.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case SHORTRENT_PRICE:
				String definedPrice = etLandlordPrice.getText().toString();
				if ((definedPrice.length() > 0 && Long.parseLong(definedPrice) <= dayRent)
						|| (definedPrice.length() > 0 && Long.parseLong(definedPrice) >= Long.parseLong(msg.obj.toString()))) {
					etLandlordPrice.setText("");
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "期望价格和原价之间", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * dayRent 0 means no reserved price: initData then shows "不限", and the short-rent option is
	 * never preselected, because it requires dayRent > 0.
	 */
	public SelectRoomsFragment(SelectRoomsDetail[] response, long orderId,
			long dayRent) {
		this.response = response;
		this.orderId = orderId;
		this.dayRent = dayRent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		containerView = (ViewGroup) inflater.inflate(R.layout.select_rooms_list_fragment, null, false);
		listView = (ListView) containerView.findViewById(R.id.lv_pull_refresh);
		layoutReceiveOrder = containerView.findViewById(R.id.layoutReceiveOrder);
		tvSelectRoomsPrice = (TextView) containerView.findViewById(R.id.tv_select_rooms_price);
		tvSelectRoomsPriceTitle = (TextView) containerView.findViewById(R.id.tv_select_rooms_price_title);
		ivBlacken = (ImageView) containerView.findViewById(R.id.iv_blacken);
		// The adapter is built straight from the constructor's array, so rows reflect exactly the
		// rooms passed in.
		roomListAdapter = new SelectRoomsListAdapter(getActivity(), response);
		listView.setAdapter(roomListAdapter);
		// These must run after the findViewById calls above, and initListener needs
		// roomListAdapter to exist already.
		initData();
		initTitleView();
		initListener();
		return containerView;
	}

	/**
	 * 显示价格数据
	 */
	private void initData() {
		// Both branches make the order layout visible; only the price title and the text differ,
		// e.g. 200 gives "200/晚".
		if (dayRent != 0) {
			layoutReceiveOrder.setVisibility(View.VISIBLE);
			tvSelectRoomsPriceTitle.setVisibility(View.VISIBLE);
			tvSelectRoomsPrice.setText(String.valueOf(dayRent) + "/晚");
		} else {
			layoutReceiveOrder.setVisibility(View.VISIBLE);
			tvSelectRoomsPriceTitle.setVisibility(View.GONE);
			tvSelectRoomsPrice.setText("不限");
		}
	}
	
	/**
	 * 初始化titleView
	 */
	public void initTitleView() {
		 btnLeft =(Button)containerView.findViewById(R.id.butnLeft);
		 tvTitle = (TextView) containerView.findViewById(R.id.mainTitle);
		 tvTitle.setText("选择房源");
         btnLeft.setVisibility(View.VISIBLE);
		 // Back closes the whole host activity, not just this fragment, and sets no result.
		 btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				   SelectRoomsFragment.this.getActivity().finish();
			}
		 });
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		// Each row view the adapter creates gets a click handler here, so selection logic lives in
		// the fragment rather than the adapter.
		getAdapter().setOnGetViewListener(new SelectRoomsListAdapter.OnGetViewListener() {
			@Override
			public void onCreateView(final View view) {
				final SelectRoomsManageItemView mItemView = (SelectRoomsManageItemView) view;
				mItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getAdapter().notifyDataSetChanged();
						itemView = mItemView;
						mItemView.setSelected();
						// Default option: short-rent only when a reserved price exists and is
						// below the room's price. dayRent 200 with room 300 gives SHORTRENT_PRICE;
						// dayRent 0 or 400 gives LANDLORD_PRICE.
						if (dayRent > 0 && dayRent < itemView.getRoomInfo().getDayPrice()) {
							currentPrice = SHORTRENT_PRICE;
						} else {
							currentPrice = LANDLORD_PRICE;
						}
						ivBlacken.setVisibility(View.VISIBLE);
						// itemViewFirst is set in cancelPopWindow, so it is the row whose popup
						// closed last; its highlight is cleared only when a different row is
						// tapped.
						if (itemViewFirst != null && itemViewFirst != mItemView) {
							itemViewFirst.resetSelected();
						}
						// Must come after itemView and currentPrice are assigned, since the popup
						// reads both.
						showPriceSpinner();
						currentIndex = mItemView.getSelectedIndex();
					}
				});
			}
		});
	}
	
	/**
	 * 获取Adapter
	 * @return SelectRoomsListAdapter
	 */
	private SelectRoomsListAdapter getAdapter() {
		return roomListAdapter;
	}
	
	/**
	 * 显示PopupWindow
	 */
	private void showPriceSpinner() {
		// A fresh popup view is inflated on every call, so all popup fields and listeners below
		// are rebound to it.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_rooms_price_item_view, null);
		tvPriceTitle = (TextView) view.findViewById(R.id.tv_price_title);
		tvSelectRoomsPrice2 = (TextView) view.findViewById(R.id.tv_select_rooms_price2);
		tvShortrentDayRent = (TextView) view.findViewById(R.id.tv_shortrent_day_rent);
		tvLandlordDayRent = (TextView) view.findViewById(R.id.tv_landlord_day_rent);
		ivShortrentSelected = (ImageView) view.findViewById(R.id.iv_shortrent_selected);
		ivLandlordSelected = (ImageView) view.findViewById(R.id.iv_landlord_selected);
		etLandlordPrice = (EditText) view.findViewById(R.id.et_landlord_price);
		btnConfirmOrder = (Button) view.findViewById(R.id.btn_confirm_order);
		layoutClose = view.findViewById(R.id.layout_close);
		layoutShortrentPrice = view.findViewById(R.id.layout_shortrent_price);
		layoutLandlordPrice = view.findViewById(R.id.layout_landlord_price);
		layoutDefinedPrice = view.findViewById(R.id.layout_defined_price);
		layoutPopup = view.findViewById(R.id.layout_popup);
		
		layoutClose.setOnClickListener(this);
		btnConfirmOrder.setOnClickListener(this);
		ivShortrentSelected.setOnClickListener(this);
		ivLandlordSelected.setOnClickListener(this);
		layoutPopup.setOnClickListener(this);
		layoutShortrentPrice.setOnClickListener(this);
		layoutLandlordPrice.setOnClickListener(this);
		
		// Needs etLandlordPrice bound above; it hides the keyboard and ties the delayed range
		// check to this room's day price.
		setInputLandlordPrice(itemView.getRoomInfo().getDayPrice());
		tvPriceTitle.setText(itemView.getRoomInfo().getName());
		tvSelectRoomsPrice2.setText(String.valueOf(itemView.getRoomInfo().getDayPrice()) + "/晚");
		
		// SHORTRENT_PRICE preselects the reserved price and shows both prices. LANDLORD_PRICE
		// hides the short-rent row and the custom-price row, leaving only the room's own price
		// selected.
		if (currentPrice == SHORTRENT_PRICE) {
			shortRentSelected = true;
			landlordSelected = false;
			ivShortrentSelected.setBackgroundResource(R.drawable.btn_select_hl);
			ivLandlordSelected.setBackgroundResource(R.drawable.btn_select);
			tvShortrentDayRent.setText(String.valueOf(dayRent));
			tvLandlordDayRent.setText(String.valueOf(itemView.getRoomInfo().getDayPrice()) + "/晚");
		} else if (currentPrice == LANDLORD_PRICE) {
			shortRentSelected = false;
			landlordSelected = true;
			layoutShortrentPrice.setVisibility(View.GONE);
			layoutDefinedPrice.setVisibility(View.GONE);
			ivLandlordSelected.setBackgroundResource(R.drawable.btn_select_hl);
			tvLandlordDayRent.setText(String.valueOf(itemView.getRoomInfo().getDayPrice()) + "/晚");
			
		}
		
		// A background drawable is set so that outside-touchable and focusable together let taps
		// outside dismiss the popup; any dismissal then runs cancelPopWindow through the listener
		// below.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				cancelPopWindow();
			}
		});
		popupWindow.showAsDropDown(view);
	}
	
	/**
	 * 取消popupWindow显示
	 */
	private void cancelPopWindow() {
		// Reached both from the close button and from onDismiss. The isShowing guard means the
		// call coming from onDismiss does not dismiss again, and the row stays highlighted and is
		// remembered as itemViewFirst.
		itemView.setSelected();
		itemViewFirst = itemView;
		ivBlacken.setVisibility(View.GONE);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * 监听输入变化
	 * @param dayPrice  商品价格
	 */
	private void setInputLandlordPrice(final long dayPrice) {
		hideKeyboard();
		etLandlordPrice.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each non-empty edit posts its own message and none are removed, so every
				// keystroke triggers a check 2.5 seconds later against the text present at that
				// moment.
				if (s.toString().trim().length() != 0) {
					Message msg = new Message();
			    	msg.what = SHORTRENT_PRICE;
			    	msg.obj = dayPrice;
			    	handler.sendMessageDelayed(msg, 2500);
				}
			}
		});
		// Touching the field clears both preset flags, so validatePrice and validatePriceType fall
		// through to the typed value. Returning false lets the EditText still take focus and place
		// its cursor.
		etLandlordPrice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				shortRentSelected = false;
				landlordSelected = false;
				ivShortrentSelected.setBackgroundResource(R.drawable.btn_select);
				ivLandlordSelected.setBackgroundResource(R.drawable.btn_select);
				etLandlordPrice.setCursorVisible(true);
				return false;
			}
		});
	}
	
	/**
	 * 显示软键盘
	 */
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(etLandlordPrice, 0);
	}
	
	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// Focus and cursor are dropped before hiding the keyboard; the touch listener makes the
		// cursor visible again.
		etLandlordPrice.clearFocus();
		etLandlordPrice.setCursorVisible(false);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etLandlordPrice.getWindowToken(), 0);
	}

    public void disableShowSoftInput(EditText editText) {  
        // Up to API 10 the field gets no input type. Later versions try two method names by
        // reflection; each failure is swallowed, so a missing method simply leaves the field
        // unchanged.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {  
            editText.setInputType(InputType.TYPE_NULL);  
        } else {  
            Class<EditText> cls = EditText.class;  
            try {  
                Method method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);  
                method.setAccessible(true);  
                method.invoke(editText, false);  
            } catch (Exception e) {  
            }  
  
            try {  
                Method method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);  
                method.setAccessible(true);  
                method.invoke(editText, false);  
            } catch (Exception e) {  
            }  
        }  
    }
    
    /**
     * 验证价格
     * @return long 订单价格
     */
	private long validatePrice() {
		// Precedence is the short-rent flag, then the landlord flag, then the typed text. With
		// neither flag set and an empty field, the result is 0, which acceptOrder rejects.
		long orderPrice = 0;
		if (shortRentSelected) {
			orderPrice = dayRent;
		} else if (landlordSelected) {
			orderPrice = itemView.getRoomInfo().getDayPrice();
		} else {
			if (etLandlordPrice.getText().toString().length() > 0) {
				orderPrice = Long.parseLong(etLandlordPrice.getText().toString());
			}
		}
		return orderPrice;
	}
	
	
	/**
	 * 验证价格类型
	 * @return int 1=短租价格，2=房源原价，3=自定义价格
	 */
	private int validatePriceType() {
		// Defaults to 2 and returns 3 only when neither flag is set and text is present. Every
		// call also logs one analytics event for the chosen branch, so acceptOrder calls it once
		// and keeps the result.
		int type = LANDLORD_PRICE;
		if (shortRentSelected) {
			type = SHORTRENT_PRICE;
			MobclickAgent.onEvent(getActivity(),"tenant_quotation_order");
		} else if (landlordSelected) {
			type = LANDLORD_PRICE;
			MobclickAgent.onEvent(getActivity(),"original_price_order");
		} else {
			if (etLandlordPrice.getText().toString().length() > 0) {
				type = 3;
				MobclickAgent.onEvent(getActivity(),"user-defined_order");
			}
		}
		return type;
	}
	
	/**
	 * 自定义价格须在短租价格和房源原价之间
	 */
	private boolean validataPriceValue() {
		String definedPrice = etLandlordPrice.getText().toString();
		long dayPrice = itemView.getRoomInfo().getDayPrice();
		// An empty field passes; otherwise the value must be strictly between dayRent and the room
		// price. With 200 and 300, 250 passes while 200 and 300 fail; with dayRent 0, any value
		// from 1 to 299 passes.
		return (definedPrice.length() <= 0 || Long.parseLong(definedPrice) > dayRent)
				&& (definedPrice.length() <= 0 || Long.parseLong(definedPrice) < dayPrice);
	}
	
	/**
	 * 接受订单
	 */
	private void acceptOrder() {
		int priceType = 0;
		// Checks run in order: positive price first, then type. priceType is assigned, and its
		// analytics event logged, only when the price is positive.
		if (validatePrice() <= 0) {
			Toast.makeText(getActivity(), "请设置房源价格", Toast.LENGTH_SHORT).show();
		} else if ((priceType = validatePriceType()) == 3 && !validataPriceValue()) {
			etLandlordPrice.setText("");
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "期望价格和原价之间", Toast.LENGTH_SHORT).show();
			}
		} else {
			//显示进度条
			final ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setMessage("正在处理...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Touch outside is disabled, so only a back-key cancel reaches this, and it asks the
			// manager to abandon the pending request.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// 取消订单处理
					LandlordApplication.getInstance().getReceiveOrderManager().cancelHandleOrder();
				}
			});
			dialog.show();
			// The price is read again here, and the type is reused, from the same selection state
			// that passed the checks above.
			LandlordApplication.getInstance().getReceiveOrderManager()
			.acceptOrder(orderId, itemView.getRoomInfo().getId(), validatePrice(),
					priceType, new ReceiveOrderManager.OnHandleOrderCompleteListener(){

						@Override
						public void onHandleFailed(Exception error) {
							// Closes the dialog and popup, then shows the error. API errors with
							// codes other than -5 and -6 return receive_state 0 and finish; those
							// two codes and non-API errors keep the user here to try again.
							dialog.dismiss();
							itemView.resetSelected();
							cancelPopWindow();
							Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
							// 返回主页面
							if ((error instanceof ApiErrorException)) {
								ApiErrorException apiException = (ApiErrorException) error;
								if (apiException.getErrorCode() != -5
										&& apiException.getErrorCode() != -6) {
									/* 回传抢单状态 */
									Intent intent=new Intent();
									intent.putExtra("receive_state",0);
									getActivity().setResult(Activity.RESULT_OK,intent);
									getActivity().finish();
								}
							}
						}

						@Override
						public void onHandleSuccess(Object content) {
							// Success returns receive_state 1 to the caller, after clearing the
							// row highlight and closing the popup.
							MobclickAgent.onEvent(getActivity(),"determination_of_orders");
							dialog.dismiss();
							itemView.resetSelected();
							cancelPopWindow();
							Toast.makeText(getActivity(), "抢单成功", Toast.LENGTH_SHORT).show();
							// 回传抢单状态
							Intent intent=new Intent();
							intent.putExtra("receive_state",1);
							getActivity().setResult(Activity.RESULT_OK,intent);
							getActivity().finish();
						}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Applies the same default-option rule as the row click handler, but only sets
		// currentPrice and opens no popup.
		SelectRoomsDetail roomListItem = (SelectRoomsDetail) roomListAdapter.getItem(position);
		if (dayRent > 0 && dayRent < roomListItem.getDayPrice()) {
			currentPrice = SHORTRENT_PRICE;
		} else {
			currentPrice = LANDLORD_PRICE;
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

    @Override
    public void onClick(View v) {
		// The two option rows toggle and exclude each other, so at most one flag is true. Choosing
		// either clears the typed price, which makes the custom-price path unreachable until the
		// field is touched again.
		if (v == layoutClose) {
			cancelPopWindow();
		} else if (v == ivShortrentSelected || v == layoutShortrentPrice) {
			etLandlordPrice.setText("");
			hideKeyboard();
			if (shortRentSelected) {
				shortRentSelected = false;
				ivShortrentSelected.setBackgroundResource(R.drawable.btn_select);
			} else {
				shortRentSelected = true;
				ivShortrentSelected.setBackgroundResource(R.drawable.btn_select_hl);
				landlordSelected = false;
				ivLandlordSelected.setBackgroundResource(R.drawable.btn_select);
			}
		} else if (v == ivLandlordSelected || v == layoutLandlordPrice) {
			etLandlordPrice.setText("");
			hideKeyboard();
			if (landlordSelected) {
				landlordSelected = false;
				ivLandlordSelected.setBackgroundResource(R.drawable.btn_select);
			} else {
				landlordSelected = true;
				ivLandlordSelected.setBackgroundResource(R.drawable.btn_select_hl);
				shortRentSelected = false;
				ivShortrentSelected.setBackgroundResource(R.drawable.btn_select);
			}
		} else if (v == layoutPopup) {
			hideKeyboard();
		} else if (v == btnConfirmOrder) {
			acceptOrder();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// currentIndex is static and shared across instances, so it is reset here to let the next
		// fragment start with no selection.
		currentIndex = -1;
	}
}
