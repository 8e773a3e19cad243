/*
 * Drives About, opened from Mine after a login. It checks the version label and the
 * customer-service dialog, whose positive button starts an ACTION_CALL intent. It also checks a
 * tap sequence on the icon and description that opens a build-info dialog only when the sequence
 * goes the right way. That dialog's message must include the base URL of the rule's server.
 */
package com.raltalia.landlord.pages.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.pages.setting.MineActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * About, opened from Mine: the version, the customer-service call and the hidden build-info dialog
 * (icon, icon, description).
 */
@RunWith(AppTestRunner.class)
public class AboutTest {
	@Rule
	public final StandInServer server = new StandInServer();

	@Before
	public void setUp() throws Exception {
		AppDriver.logIn();
	}

	@Test
	public void showsTheVersionCallsCustomerServiceAndHidesTheBuildInfo() throws Exception {
		MineActivity mine = AppDriver.start(MineActivity.class, new Intent());
		mine.findViewById(R.id.layout_about).performClick();
		AboutActivity about = (AboutActivity) AppDriver.follow(AppDriver.nextStarted());
		assertEquals("v1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		about.findViewById(R.id.layout_tel).performClick();
		// ShadowAlertDialog records the most recent dialog shown, so this is the call prompt the
		// tap just opened.
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打  400-000-0000", shadowOf(call).getMessage().toString());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		Intent dial = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel: 400-000-0000", dial.getDataString());

		// a sequence that does not start with the icon opens nothing
		ShadowAlertDialog.reset();
		// The recorded dialog was reset just before this tap, so the null check below means this
		// sequence opened no dialog, not that the earlier call prompt was missed.
		about.findViewById(R.id.tv_mayi_desc).performClick();
		about.findViewById(R.id.iv_mayi_icon).performClick();
		about.findViewById(R.id.tv_mayi_desc).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// After the icon, a single description tap opened nothing; this second one opens the
		// build-info dialog.
		about.findViewById(R.id.tv_mayi_desc).performClick();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本: v1.0.0 版本号: 1", shadowOf(info).getTitle().toString());
		assertEquals("渠道号:official\n服务器:" + server.get().getBaseUrl(), shadowOf(info).getMessage().toString());
	}
}
