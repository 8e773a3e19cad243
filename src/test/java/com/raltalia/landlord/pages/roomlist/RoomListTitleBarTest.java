package com.raltalia.landlord.pages.roomlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.pages.setting.MineActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** The room tab's title bar: customer service, Mine, and the dot for a service not yet opened. */
@RunWith(AppTestRunner.class)
public class RoomListTitleBarTest {
	@Rule
	public final StandInServer server = new StandInServer();

	@Test
	public void callsServiceOpensMineAndShowsTheNewServiceDot() throws Exception {
		// the location the app asked for at its start arrives before the login, which then
		// fetches the landlord's services
		AppDriver.locate(39.9, 116.4);
		AppDriver.logIn();
		File services = new File(AppDriver.app().getFilesDir(), "1001sysdev");
		assertTrue(AppDriver.idleUntil(services::exists));

		TabRoomListActivity tab = AppDriver.start(TabRoomListActivity.class, new Intent());
		View dot = tab.findViewById(R.id.iv_new);
		assertEquals(View.VISIBLE, dot.getVisibility());

		tab.findViewById(R.id.btn_call).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打  400-000-0000", shadowOf(call).getMessage().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		Intent dial = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel: 400-000-0000", dial.getDataString());

		tab.findViewById(R.id.btn_setting).performClick();
		Intent mine = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals(MineActivity.class.getName(), mine.getComponent().getClassName());
		// opening the new service in Mine hides the dot on return
		Activity minePage = AppDriver.follow(mine);
		ListView list = minePage.findViewById(R.id.lv);
		list.getAdapter().getView(0, null, list).performClick();
		shadowOf(tab).receiveResult(mine, Activity.RESULT_CANCELED, null);
		assertEquals(View.INVISIBLE, dot.getVisibility());
	}
}
