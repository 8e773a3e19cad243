/*
 * Opens OrderDetailActivity either from the first row of the orders tab or directly with the
 * orderId extra, against an ApiServer started before each test and stopped after it. text reads a
 * TextView by id. firstRow looks in the pager's first fragment for the first OrderManageItemView
 * child and returns null until rows exist, so idleUntil can poll it. The failure test stops the
 * server and waits for the error view. It then starts a new server on the same port and logs in
 * again before tapping the error view to retry.
 */
package com.raltalia.landlord.pages.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apistub.ApiServer;

import com.raltalia.common.fragment.ListViewOrderFragment;
import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.pages.order.activitys.OrderDetailActivity;
import com.raltalia.landlord.pages.order.activitys.TabOrderManagerActivity;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** An order's detail, opened from its row on the orders tab, and its remark. */
@RunWith(AppTestRunner.class)
public class OrderDetailTest {
	/**
	 * Not final: the failure test replaces it with a server on the same port, and tearDown stops
	 * whichever one is current.
	 */
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		AppDriver.logIn();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aRowOpensTheOrdersDetail() throws Exception {
		TabOrderManagerActivity orders = AppDriver.start(TabOrderManagerActivity.class,
				new Intent(AppDriver.app(), TabOrderManagerActivity.class));
		// Rows appear only after the list has loaded, so the first row is polled for.
		assertTrue(AppDriver.idleUntil(() -> firstRow(orders) != null));
		firstRow(orders).layoutRoot.performClick();
		Intent open = AppDriver.nextStarted();
		// The row passes the id as a String extra under "orderId", the same key detailIntent uses.
		assertEquals("5002", open.getStringExtra("orderId"));

		Activity detail = AppDriver.follow(open);
		// The id field fills in only when the detail has loaded, so it is the signal to wait for.
		assertTrue(AppDriver.idleUntil(() -> text(detail, R.id.tv_order_id).equals("5002")));
		assertEquals("待确认", text(detail, R.id.tv_order_state));
		assertEquals("三里屯阳光一居室", text(detail, R.id.room_name));
		assertEquals("舒适1居", text(detail, R.id.room_model_type));
		assertEquals("¥268", text(detail, R.id.room_price));
		// Check-in 10 days and check-out 13 days from today make three nights, and 3 × 268 = 804,
		// the total shown as 804.0元. The offline amount matches it and the online amount is empty.
		assertEquals(LocalDate.now().plusDays(10).toString(), text(detail, R.id.checkin_date));
		assertEquals(LocalDate.now().plusDays(13).toString(), text(detail, R.id.out_date));
		assertEquals("804.0元", text(detail, R.id.tv_total_price));
		assertEquals("", text(detail, R.id.tv_online_price));
		assertEquals("804.0元", text(detail, R.id.tv_offline_pay));
		assertEquals("张丽", text(detail, R.id.tv_order_person_name));
		assertEquals("点击添加备注", ((EditText) detail.findViewById(R.id.et_remark)).getHint().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.ll_rent).getVisibility());
		assertTrue(detail.findViewById(R.id.btn_confirm_order).isShown());
		assertTrue(detail.findViewById(R.id.btn_refuse_order).isShown());
		assertFalse(detail.findViewById(R.id.btn_comment).isShown());
	}

	@Test
	public void aFailedLoadShowsTheErrorViewAndATapRetries() throws Exception {
		// The port is kept so the new server answers at the address the app already uses.
		int port = server.getPort();
		server.stop();
		Activity detail = AppDriver.start(OrderDetailActivity.class, detailIntent("5004"));
		View error = detail.findViewById(R.id.ll_error_bg);
		assertTrue(AppDriver.idleUntil(error::isShown));

		// the server is back (a new one forgets the tickets: log in again)
		server = ApiServer.start(port);
		// The new server has no ticket from the first login, so the app logs in again before the
		// retry.
		AppDriver.logIn();
		// Tapping the error view reloads the order; the error view hiding and the remark showing
		// prove the second load worked.
		error.performClick();
		assertTrue(AppDriver.idleUntil(() -> text(detail, R.id.tv_order_id).equals("5004")));
		assertFalse(error.isShown());
		assertEquals("客人要求加一张床", text(detail, R.id.et_remark));
	}

	@Test
	public void aChangedRemarkShowsAndIsKept() throws Exception {
		Activity detail = AppDriver.start(OrderDetailActivity.class, detailIntent("5004"));
		assertTrue(AppDriver.idleUntil(() -> text(detail, R.id.et_remark).equals("客人要求加一张床")));

		detail.findViewById(R.id.et_remark).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = dialog.findViewById(R.id.remark_dialog_message);
		assertEquals("客人要求加一张床", field.getText().toString());
		// Entered with spaces at both ends, and shown trimmed on the screen below.
		field.setText(" 晚上十点后到，钥匙放前台 ");
		dialog.findViewById(R.id.remark_dialog_positive).performClick();
		assertTrue(AppDriver.idleUntil(() -> !dialog.isShowing()));
		assertEquals("晚上十点后到，钥匙放前台", text(detail, R.id.et_remark));

		// A second activity loads the order anew, so the changed remark must outlast the first
		// screen.
		Activity again = AppDriver.start(OrderDetailActivity.class, detailIntent("5004"));
		assertTrue(AppDriver.idleUntil(() -> text(again, R.id.et_remark).equals("晚上十点后到，钥匙放前台")));
	}

	/** The intent the app opens an order's detail with (IntentUtils.showOrderDetailActivity). */
	private static Intent detailIntent(String orderId) {
		return new Intent(AppDriver.app(), OrderDetailActivity.class).putExtra("orderId", orderId);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first row of the 待确认 list. */
	private static OrderManageItemView firstRow(TabOrderManagerActivity orders) {
		// The fragment of page 0 of the pager; null until the pager has created it.
		ListViewOrderFragment<?> toConfirm = (ListViewOrderFragment<?>) orders.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		ListView list = toConfirm == null ? null : toConfirm.getListView();
		// Only OrderManageItemView children count, so header and footer views are passed over.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof OrderManageItemView) {
				return (OrderManageItemView) list.getChildAt(i);
			}
		}
		return null;
	}
}
