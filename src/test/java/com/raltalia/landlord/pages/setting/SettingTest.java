package com.raltalia.landlord.pages.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ToggleButton;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.Setting;
import com.raltalia.landlord.manager.SettingManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * The notification settings, opened from Mine: the push, sound and shake switches saved at once
 * and read back on the next visit.
 */
@RunWith(AppTestRunner.class)
public class SettingTest {
	@Rule
	public final StandInServer server = new StandInServer();

	@Before
	public void setUp() throws Exception {
		AppDriver.logIn();
	}

	@Test
	public void switchesAreSavedAndReadBack() throws Exception {
		SettingActivity settings = openSettings();
		assertTrue(toggle(settings, R.id.msg_push).isChecked());
		toggle(settings, R.id.msg_push).performClick();
		assertEquals("关闭推送您将无法收到订单通知哦~", ShadowToast.getTextOfLatestToast());
		toggle(settings, R.id.msg_shake).performClick();
		settings.findViewById(R.id.butnLeft).performClick();

		// saved in the database, as a fresh start of the app reads it
		Setting stored = new SettingManager(AppDriver.app(), LandlordApplication.getInstance().getDatabaseHelper()).getSetState();
		assertFalse(stored.isEnableNotification());
		assertTrue(stored.isEnableSound());
		assertFalse(stored.isEnableShake());

		ShadowToast.reset();
		SettingActivity again = openSettings();
		assertFalse(toggle(again, R.id.msg_push).isChecked());
		assertTrue(toggle(again, R.id.msg_music).isChecked());
		assertFalse(toggle(again, R.id.msg_shake).isChecked());
		// reading the switches back is no change: no warning about push
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** Settings as Mine opens them, from its settings row. */
	private static SettingActivity openSettings() throws Exception {
		MineActivity mine = AppDriver.start(MineActivity.class, new Intent());
		mine.findViewById(R.id.layout_setting).performClick();
		return (SettingActivity) AppDriver.follow(AppDriver.nextStarted());
	}

	private static ToggleButton toggle(SettingActivity settings, int id) {
		return settings.findViewById(id);
	}
}
