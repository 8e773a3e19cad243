/*
 * Shows one room's summary and its price and stock calendar, taking the room from the online room
 * list's static model at the index passed as the room_index extra. While the activity lives, an
 * inner listener is registered with the application's calendar manager. Each date-range update the
 * listener receives goes to the server through loadData. Only on success is the calendar view
 * redrawn and the manager asked to refresh room list data. The listener is added in onCreate and
 * removed in onDestroy, so updates reach this screen only between the two.
 */
package com.raltalia.landlord.pages.room.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.ResponseHandler;
import com.raltalia.common.utils.ToastUtils;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.network.LandlordRequestFactory;
import com.raltalia.landlord.pages.calendar.CalendarContentView;
import com.raltalia.landlord.pages.calendar.manager.CalendarUpdateManager;
import com.raltalia.landlord.pages.roomlist.OnLineRoomListFragment;
import com.raltalia.landlord.utils.DateUtil;
import com.raltalia.landlord.utils.ProgressUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;

public class RoomAllDetailActivity extends Activity {

	private RoomSimpleInfo roomInfo;

	private Button btnLeft;
	private TextView tvTitle;

	/**
	 * A single instance is kept for the activity's life, so the object given to addListener is the
	 * same one passed to removeListener in onDestroy.
	 */
	private UpdateCalendarListenerImpl updateCalendarListenerImpl = new UpdateCalendarListenerImpl();

	private CalendarContentView calenderView;

	public ImageView mainImage;
	public TextView tvRoomTitle;
	public TextView tvLeaseType;
	public TextView tvDisplayAddress;
	public TextView tvDayPrice;
	public TextView tvPrice;
	public ImageView ivQucikOrder;

	private ProgressUtils pu;

	private class UpdateCalendarListenerImpl implements
			CalendarUpdateManager.UpdateCalendarItemListener {

		@Override
		public void UpdateCalendarDayInfo(Date startDate, Date endDate,
				long price, int stock, boolean rent) {
			// The edited range goes straight to the server; the calendar view is not changed here
			// but in loadData's success handler.
			loadData(startDate, endDate, price, stock, rent);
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
		// The listener is registered after the views are bound, because loadData uses pu and
		// calenderView, which initViews sets only when a room index was passed.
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
		tvTitle = (TextView) this.findViewById(R.id.mainTitle);
		tvTitle.setText("房态日历");
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		// -1 is the default when the extra is missing; in that case nothing below runs, and
		// roomInfo, calenderView and pu stay null.
		int roomIndex = this.getIntent().getIntExtra("room_index", -1);
		if (roomIndex != -1) {

			roomInfo = OnLineRoomListFragment.roomListModel.getRooms().get(
					roomIndex);
			calenderView = (CalendarContentView) this
					.findViewById(R.id.calendarView);
			// The calendar is seeded from the day items already held in roomInfo's price data; no
			// request is made here.
			calenderView.initWithRoomCalendarDayInfo(this, roomInfo,
					roomInfo.getCalPrice().getItems());

			mainImage = (ImageView) findViewById(R.id.room_image);
			tvRoomTitle = (TextView) findViewById(R.id.tv_room_name);
			tvLeaseType = (TextView) findViewById(R.id.leaseType);
			tvDisplayAddress = (TextView) findViewById(R.id.displayAddress);
			tvPrice = (TextView) findViewById(R.id.promotionPrice);
			ivQucikOrder = (ImageView) findViewById(R.id.room_express_book_icon);
			pu = new ProgressUtils(this);
			// Uses the room thumbnail drawable for an empty URL or a failed load, and caches
			// images both on disk and in memory.
			imageOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.room_thumbnails)
					.showImageOnFail(R.drawable.room_thumbnails)
					.resetViewBeforeLoading().cacheOnDisc().cacheInMemory()
					.build();

			initValues(roomInfo);

		}

	}

	private DisplayImageOptions imageOptions;

	private void initValues(RoomSimpleInfo roomInfo) {
		if (roomInfo != null) {
			LandlordApplication.imageLoader.displayImage(
					roomInfo.getImageUrl(), mainImage, imageOptions);

			// 1 marks a quick-book room; any other value hides the icon with GONE, so it also
			// gives up its layout space.
			if (roomInfo.getIsQuickBook() == 1) {
				ivQucikOrder.setVisibility(View.VISIBLE);
			} else {
				ivQucikOrder.setVisibility(View.GONE);
			}

			tvRoomTitle.setText(roomInfo.getName());
			// String.valueOf prints the raw day price value, with no currency sign or formatting.
			tvPrice.setText(String.valueOf(roomInfo.getDayPrice()));

			tvLeaseType.setText(roomInfo.getLeasetype());
			tvDisplayAddress.setText(roomInfo.getShowAddress());
		}
	}

	/**
	 * Sends one update for this room covering startDate to endDate, with both dates formatted by
	 * DateUtil. The parameters are final so the success handler can redraw exactly that range. A
	 * failure shows a toast and leaves the calendar unchanged, and both outcomes close the
	 * progress dialog opened in onStart.
	 */
	protected void loadData(final Date startDate, final Date endDate,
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
				pu.showProgress("正在处理...");
			}

			@Override
			public void onSuccess(Object jsonResult) {
				calenderView.updateViews(startDate, endDate, price, stock, rent);
				LandlordApplication.getInstance().getCalendarManager()
						.updateRoomListData();
				pu.closeProgress();
			}

			@Override
			public void onFailure(Exception error) {
				super.onFailure(error);
				ToastUtils.showToast(RoomAllDetailActivity.this, "修改失败");
				pu.closeProgress();
			}

		});

		httpRequest.start(LandlordApplication.getInstance().getHttpEngine());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the title bar is rebound; a room_index in the new intent is not read, so the room
		// on screen stays the same.
		this.initTitleView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Does not call super and writes nothing to outState, so no view state is kept for recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

}
