/*
 * Drives a logged-in app from the room tab into MineActivity, confirms the logout dialog, and then
 * checks what follows. The tab host and Mine must be finishing, and the user must be gone both
 * from memory and from the database. MessageService must be stopped and the login activity
 * started. The SessionManager taken before logout is compared with the one after a second login,
 * which shows that per-user managers are built again.
 */
package com.raltalia.landlord.pages.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.database.UserDao;
import com.raltalia.landlord.manager.SessionManager;
import com.raltalia.landlord.pages.home.TabHostActivity;
import com.raltalia.landlord.pages.login.TabLoginManagerActivity;
import com.raltalia.landlord.pages.roomlist.TabRoomListActivity;
import com.raltalia.landlord.service.MessageService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Logging out from Mine: after the confirmation every screen closes, the user and the per-user
 * managers are dropped, MessageService stops and the login screen opens.
 */
@RunWith(AppTestRunner.class)
public class LogoutTest {
	@Rule
	public final StandInServer server = new StandInServer();

	@Before
	public void setUp() throws Exception {
		// Every test here starts logged in, because logout needs a user to drop.
		AppDriver.logIn();
	}

	@Test
	public void logoutClosesEverythingAndOpensLogin() throws Exception {
		// The service is created first so that logout has a running MessageService to stop; the
		// stopped-service assertion at the end depends on it.
		Robolectric.buildService(MessageService.class).create();
		LandlordApplication app = LandlordApplication.getInstance();
		// Kept so the end can show that a new login builds a different SessionManager object.
		SessionManager sessions = app.getSessionManager();
		TabHostActivity host = AppDriver.start(TabHostActivity.class, new Intent());
		// The room list is started with the tab host as its context, and its setting button leads
		// into Mine.
		TabRoomListActivity rooms = AppDriver.start(TabRoomListActivity.class, new Intent(host, TabRoomListActivity.class));
		rooms.findViewById(R.id.btn_setting).performClick();
		MineActivity mine = (MineActivity) AppDriver.follow(AppDriver.nextStarted());

		mine.findViewById(R.id.exit_login).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation dialog must appear before anything is dropped.
		assertEquals("确定要注销吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle(0) runs what the confirmation posted to the main looper, so the assertions below
		// see the finished logout.
		AppDriver.idle(0);

		// the tabs' activities belong to the tab host and close with it
		assertTrue(host.isFinishing());
		assertTrue(mine.isFinishing());
		assertNull(app.getUserManager().getUser());
		// A fresh UserDao over the same database helper checks the stored user too, not only the
		// in-memory UserManager.
		assertNull(new UserDao(app.getDatabaseHelper()).queryUser());
		// Robolectric records stopService calls, and the next one recorded must name
		// MessageService.
		assertEquals(MessageService.class.getName(),
				shadowOf(AppDriver.app()).getNextStoppedService().getComponent().getClassName());
		Intent login = AppDriver.nextStarted();
		assertEquals(TabLoginManagerActivity.class.getName(), login.getComponent().getClassName());
		// the next login starts with fresh per-user managers
		AppDriver.logIn();
		// assertNotSame compares references, so the manager after the new login must be a
		// different object.
		assertNotSame(sessions, app.getSessionManager());
	}
}
