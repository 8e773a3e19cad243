package com.raltalia.landlord.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.pages.setting.MineActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The push SDK's client id, handed to the app's receiver at the start, is uploaded, bound to the
 * landlord who logs in and unbound when he logs out; the state is kept in push_manager_cache.
 */
@RunWith(AppTestRunner.class)
public class PushRegistrationTest {
	// PushManager2's states, cached by ordinal
	private static final int UPLOADED = 1, UNBOUND = 2, BOUND = 3;

	@Rule
	public final StandInServer server = new StandInServer();

	@Test
	public void clientIdIsUploadedBoundAtLoginAndUnboundAtLogout() throws Exception {
		AppDriver.idleUntil(() -> state() == UPLOADED);
		assertEquals(UPLOADED, state());
		assertNotNull(cache().getString("push_token_cached_key", null));

		AppDriver.logIn();
		AppDriver.idleUntil(() -> state() == BOUND);
		assertEquals(BOUND, state());

		MineActivity mine = AppDriver.start(MineActivity.class, new Intent());
		mine.findViewById(R.id.layout_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> state() == UNBOUND);
		assertEquals(UNBOUND, state());
	}

	private static SharedPreferences cache() {
		return AppDriver.app().getSharedPreferences("push_manager_cache", Context.MODE_PRIVATE);
	}

	private static int state() {
		return cache().getInt("push_token_state_cached_key", -1);
	}
}
