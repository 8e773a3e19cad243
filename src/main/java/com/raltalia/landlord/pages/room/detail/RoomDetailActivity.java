/*
 * Shows one room's calendar and header details, taking the room from one of three room list models
 * chosen by the type and room_index intent extras. onCreate binds the views and then fetches the
 * room's calendar from the server. The parsed response is stored into roomInfo, its title, type
 * and state text is posted through a Handler, and the calendar view is rebuilt from its day items.
 * Date-range edits arrive through a listener registered on the application's calendar manager and
 * are saved by modifyPrice. The price screen is opened for a result, and an OK result reloads the
 * calendar.
 */
package com.raltalia.landlord.pages.room.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.ResponseHandler;
import com.raltalia.common.utils.ToastUtils;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RoomCalendarListResponse;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.network.LandlordRequestFactory;
import com.raltalia.landlord.pages.calendar.CalendarContentView;
import com.raltalia.landlord.pages.calendar.manager.CalendarUpdateManager;
import com.raltalia.landlord.pages.room.price.RoomPriceActivity;
import com.raltalia.landlord.pages.roomlist.OffLineRoomListFragment;
import com.raltalia.landlord.pages.roomlist.OnLineRoomListFragment;
import com.raltalia.landlord.pages.roomlist.OtherRoomListFragment;
import com.raltalia.landlord.utils.DateUtil;
import com.raltalia.landlord.utils.ProgressUtils;
import com.raltalia.landlord.views.CActionAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomDetailActivity extends Activity {

	/**
	 * Request code used to start RoomPriceActivity and matched again in onActivityResult.
	 */
	public static final int ACTIVITY_REQUEST_CODE_PRICE = 1;
	public static final int ACTIVITY_REQUEST_CODE_STATUS = 2;
	/**
	 * The what value the handler acts on; it carries a freshly loaded RoomCalendarListResponse.
	 */
	private static final int UPDATE_ON_OFF_LINE = 10;
	private RoomSimpleInfo roomInfo;

	private Button btnLeft;
	private TextView tvBackLeft;
	private TextView tvTitle;

	private UpdateCalendarListenerImpl updateCalendarListenerImpl = new UpdateCalendarListenerImpl();

	private CalendarContentView calenderView;

	public ImageView mainImage;
	public TextView tvRoomTitle;
	public TextView tvLeaseType;
	public TextView tvDisplayAddress;
	public TextView tvDayPrice;
	public TextView tvPrice;
	public ImageView ivQucikOrder;

	public TextView mRoomTitle;
	public TextView mRoomRank;
	public TextView mRoomState;
	public Button btPriceDiscount;

	private ProgressUtils pu;

	private int type;
	private int roomIndex;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so header text posted from loadCalendarData is set there. Messages with any
	 * other what value are ignored.
	 */
	private Handler mHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPDATE_ON_OFF_LINE) {
				RoomCalendarListResponse response = (RoomCalendarListResponse) msg.obj;
				int buttonType = response.getOnlineButtonType();
				String status = response.getStateDesc();
				String typeStr = response.getTypeDesc();
				String roomTitle = response.getName();
				// Fills the three header views that initViews cleared to empty text.
				mRoomTitle.setText(roomTitle);
				mRoomRank.setText(typeStr);
				mRoomState.setText(status);

			}

		};
	};

	private class UpdateCalendarListenerImpl implements
			CalendarUpdateManager.UpdateCalendarItemListener {

		@Override
		public void UpdateCalendarDayInfo(Date startDate, Date endDate,
				long price, int stock, boolean rent) {
			// Each range edit from the calendar manager is saved to the server; the view changes
			// only in modifyPrice's success handler.
			modifyPrice(startDate, endDate, price, stock, rent);
			System.out.println("date:" + startDate + "," + endDate + ","
					+ price + "," + stock + "," + rent);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_detail_page);
		this.initTitleView();
		this.initViews();
		// Requires room_index in the intent, because initViews sets roomInfo and pu only in that
		// case and loadCalendarData reads both.
		this.loadCalendarData();
		LandlordApplication.pushStack(this);
		// removeAllListener runs before addListener, so whatever it clears cannot include this
		// screen's own listener.
		LandlordApplication.getInstance().getCalendarManager()
				.removeAllListener();
		LandlordApplication.getInstance().getCalendarManager()
				.addListener(updateCalendarListenerImpl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LandlordApplication.getInstance().getCalendarManager()
				.removeListener(updateCalendarListenerImpl);
	}

	public void initTitleView() {
		btnLeft = (Button) this.findViewById(R.id.butnLeft);
		tvBackLeft = (TextView) findViewById(R.id.tvButnLeft);
		tvTitle = (TextView) this.findViewById(R.id.mainTitle);
		tvTitle.setText("房态日历");
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The text label beside the back button also closes the screen.
		tvBackLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	// action: 1 = online, 2 = offline
	protected void roomOnOff(final int action) {
		// An action other than 1 or 2 leaves the dialog with no message, but pressing OK still
		// sends the request.
		AlertDialog.Builder bulder = new AlertDialog.Builder(this);
		if (action == 1) {
			bulder.setMessage(getString(R.string.room_online));

		} else if (action == 2) {
			bulder.setMessage(getString(R.string.room_offline));
		}
		bulder.setPositiveButton(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("yyyy", "handle onoffline..00000");
						// Logs an analytics event named for the action before the request goes
						// out.
						if (action == 1) {
							MobclickAgent.onEvent(RoomDetailActivity.this,
									"room_online");
						} else if (action == 2) {
							MobclickAgent.onEvent(RoomDetailActivity.this,
									"room_offline");
						}
						HttpRequest httpRequest = LandlordRequestFactory
								.createRoomOnOffRequest(roomInfo.getRoomId(),
										action);
						httpRequest.setResponseHandler(new ResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(Object content) {
								super.onSuccess(content);
								Log.i("yyyy", "handle onoffline.." + content);
								// On success the calendar is reloaded so the header state text
								// shows the new status; a failure is only logged and the user sees
								// no message.
								loadCalendarData();
							}

							@Override
							public void onFailure(Exception error) {
								super.onFailure(error);
								Log.i("yyyy", "handle onoffline..onFailure.."
										+ error.getLocalizedMessage());
							}

						});
						httpRequest.start(LandlordApplication.getInstance()
								.getHttpEngine());
					}
				}).setNegativeButton(getString(android.R.string.cancel), null);
		bulder.show();
	}

	/**
	 * Sends the same on/off request through the custom dialog, with an empty content line. Its
	 * success and failure handlers do nothing beyond the base class, so the calendar is not
	 * reloaded afterwards. The cancel button only dismisses the dialog.
	 */
	protected void roomOnOff2(final int action) {
		final CActionAlertDialog dialog = new CActionAlertDialog(this);
		if (action == 1) {
			dialog.setTitle(getString(R.string.room_online));
			dialog.setContent("");
		} else if (action == 2) {
			dialog.setTitle(getString(R.string.room_offline));
			dialog.setContent("");
		}
		dialog.setActionButton("确定", new CActionAlertDialog.CActionListener() {

			@Override
			public void onAction() {
				HttpRequest httpRequest = LandlordRequestFactory
						.createRoomOnOffRequest(roomInfo.getRoomId(), action);
				httpRequest.setResponseHandler(new ResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object content) {
						super.onSuccess(content);

					}

					@Override
					public void onFailure(Exception error) {
						super.onFailure(error);

					}

				});
				httpRequest.start(LandlordApplication.getInstance().getHttpEngine());
			}
		});
		dialog.setCancelButton("取消",
				new CActionAlertDialog.CCancelListener() {

					@Override
					public void onCancel() {
						dialog.dismiss();
					}
				});
		dialog.show();

	}

	private void initViews() {
		mRoomTitle = (TextView) findViewById(R.id.room_title);
		mRoomRank = (TextView) findViewById(R.id.room_rank);
		mRoomState = (TextView) findViewById(R.id.room_state);
		// Header text starts empty and is filled by mHander once the calendar response arrives.
		mRoomTitle.setText("");
		mRoomRank.setText("");
		mRoomState.setText("");
		btPriceDiscount = (Button) findViewById(R.id.bt_price_discount);
		// roomInfo, type and roomIndex are read when the button is clicked, so it does not matter
		// that they are assigned below this listener. Passing roomInfo as an extra requires
		// RoomSimpleInfo to be Serializable or Parcelable.
		btPriceDiscount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(RoomDetailActivity.this,
						"modify_the_price");
				Intent intent = new Intent(RoomDetailActivity.this,
						RoomPriceActivity.class);
				intent.putExtra("roomInfo", roomInfo);
				intent.putExtra("type", type);
				intent.putExtra("room_index", roomIndex);
				startActivityForResult(intent, ACTIVITY_REQUEST_CODE_PRICE);
			}
		});
		
		roomIndex = this.getIntent().getIntExtra("room_index", -1);
		if (roomIndex != -1) {
			// The default of 0 selects the online list.
			type = getIntent().getIntExtra("type", 0);
			Log.i("yyyy", "RoomDetailActivity..initViews type=" + type);
			// type: 0 = online list, 1 = offline list, 2 = other list
			switch (type) {
			case 0:
				roomInfo = OnLineRoomListFragment.roomListModel.getRooms().get(
						roomIndex);
				break;
			case 1:
				roomInfo = OffLineRoomListFragment.roomListModel.getRooms()
						.get(roomIndex);
				break;
			case 2:
				roomInfo = OtherRoomListFragment.roomListModel.getRooms().get(
						roomIndex);
				break;
			}
			Log.i("yyyy",
					"RoomDetailActivity initViews.." + roomInfo.getRoomId()
							+ "  " + roomIndex);
			calenderView = (CalendarContentView) this
					.findViewById(R.id.calendarView);
			pu = new ProgressUtils(this);

		}

	}

	/**
	 * Fetches the room's calendar by id. The data field of the body is parsed with Gson into a
	 * RoomCalendarListResponse; a parse error is printed and leaves response null. Only a response
	 * with non-null items updates roomInfo, posts the header text, rebuilds the calendar and asks
	 * the manager to refresh room list data. The progress dialog closes on every outcome, and only
	 * a network failure shows a toast.
	 */
	protected void loadCalendarData() {
		Log.i("yyyy", "RoomDetailActivity loadCalendarData.."
				+ this.roomInfo.getRoomId());
		HttpRequest httpRequest = LandlordRequestFactory
				.createGetRoomCalendarInfoRequest(this.roomInfo.getRoomId());

		httpRequest.setResponseHandler(new ResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				pu.showProgress("正在获取日历信息...");
			}

			@Override
			public void onSuccess(Object jsonResult) {
				Log.i("yyyc", jsonResult.toString());
				Gson gson = new Gson();
				RoomCalendarListResponse response = null;
				try {
					// The payload is wrapped, so only the string under data is handed to Gson.
					String jsonData = new JSONObject(jsonResult.toString())
							.getString("data");
					response = gson.fromJson(jsonData,
							RoomCalendarListResponse.class);
				} catch (JsonSyntaxException e) {

					e.printStackTrace();
				} catch (JSONException e) {

					e.printStackTrace();
				}

				if (response != null && response.getItems() != null) {
					// Keeps roomInfo's price data and start and end dates in step with the server,
					// so the price screen receives current values when roomInfo is passed to it.
					roomInfo.setCalPrice(response);
					roomInfo.setStartDate(response.getStartDate());
					roomInfo.setEndDate(response.getEndDate());

					// The header text goes through mHander instead of being set here;
					// Message.obtain takes a message from the shared pool.
					Message msg = Message.obtain();
					msg.obj = response;
					msg.what = UPDATE_ON_OFF_LINE;
					mHander.sendMessage(msg);
					Log.i("yyyy", "RoomDetailActivity loadCalendarData..init calendar" + roomInfo.getRoomId() + response.getItems());
					calenderView.initWithRoomCalendarDayInfo(
							RoomDetailActivity.this, roomInfo,
							response.getItems());
					LandlordApplication.getInstance().getCalendarManager()
							.updateRoomListData();

				}

				pu.closeProgress();
			}

			@Override
			public void onFailure(Exception error) {
				super.onFailure(error);
				pu.closeProgress();
				ToastUtils.showToast(RoomDetailActivity.this, "获取日历信息失败");
			}

		});

		httpRequest.start(LandlordApplication.getInstance().getHttpEngine());
	}

	/**
	 * Sends one update for this room over the range, with dates formatted by DateUtil. Final
	 * parameters let the success handler redraw exactly that range. A failure shows a toast and
	 * leaves the calendar unchanged, and the progress dialog closes in both cases.
	 */
	protected void modifyPrice(final Date startDate, final Date endDate,
			final long price, final int stock, final boolean rent) {
		HttpRequest httpRequest = LandlordRequestFactory
				.createUpdateRoomListInfoRequest(
						this.roomInfo.getRoomId(),
						DateUtil.getStringOfDate(startDate),
						DateUtil.getStringOfDate(endDate), price, stock, rent);

		httpRequest.setResponseHandler(new ResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				pu.showProgress("正在修改...");
			}

			@Override
			public void onSuccess(Object jsonResult) {
				calenderView
						.updateViews(startDate, endDate, price, stock, rent);
				LandlordApplication.getInstance().getCalendarManager()
						.updateRoomListData();
				pu.closeProgress();
			}

			@Override
			public void onFailure(Exception error) {
				super.onFailure(error);
				ToastUtils.showToast(RoomDetailActivity.this, "修改失败");
				pu.closeProgress();
			}

		});

		httpRequest.start(LandlordApplication.getInstance().getHttpEngine());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the title bar is rebound; room_index and type from the new intent are not read.
		this.initTitleView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page start and resume calls here pair with the page end and pause calls in onPause
		// to time this screen for analytics.
		MobclickAgent.onPageStart("RoomDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RoomDetailActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Does not call super and writes nothing to outState, so no view state is kept for recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the price screen triggers a reload; any other code leaves the
		// current calendar as it is.
		if (requestCode == ACTIVITY_REQUEST_CODE_PRICE) {
			if (resultCode == Activity.RESULT_OK) {
				loadCalendarData();
				
			}
		}
	}

}
