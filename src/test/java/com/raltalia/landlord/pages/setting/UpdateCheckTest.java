/*
 * Runs Mine's update check from the row click through DownloadService to the result shown.
 * Robolectric only records started services, so checkForUpdate captures the intent and runs the
 * service by hand. With the server's seed data a 2.1.0 dialog appears, and its positive button
 * starts a VIEW intent for the APK. After publishedVersion rewrites the newest entry to the app's
 * own version, only a toast is shown. publishedVersion reaches the server's private fields by
 * reflection, so it depends on the names store, appVersions and version.
 */
package com.raltalia.landlord.pages.setting;

import static org.junit.Assert.assertEquals;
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
import com.raltalia.landlord.service.DownloadService;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Mine's "check for updates": DownloadService asks appversions; a newer version is offered with
 * its notice, an up-to-date app is told so. The app is 1.0.0, the stand-in's seed offers 2.1.0.
 */
@RunWith(AppTestRunner.class)
public class UpdateCheckTest {
	@Rule
	public final StandInServer server = new StandInServer();

	@Before
	public void setUp() throws Exception {
		AppDriver.logIn();
	}

	@Test
	public void aNewerVersionIsOfferedWithItsNotice() throws Exception {
		checkForUpdate();
		// The check completes asynchronously, so the test idles until a dialog exists; asserting
		// idleUntil's result makes a timeout fail here.
		assertTrue(AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The title carries the offered version, and the message carries that version's notice.
		assertEquals("发现新版本(2.1.0)", shadowOf(offer).getTitle().toString());
		assertEquals("1. 新增时段折扣\n2. 修复已知问题", shadowOf(offer).getMessage().toString());

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the button click posted before reading the started activity.
		AppDriver.idle(0);
		Intent download = AppDriver.nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download url is derived from the base url: "/api/v1/" is replaced by
		// "/download/landlord-2.1.0.apk".
		assertEquals(server.get().getBaseUrl().replace("/api/v1/", "/download/landlord-2.1.0.apk"), download.getDataString());
	}

	@Test
	public void anUpToDateAppIsToldSo() throws Exception {
		// Set before the check, so the service's request already finds 1.0.0 as the newest
		// version.
		publishedVersion("1.0.0");
		checkForUpdate();
		assertTrue(AppDriver.idleUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast())));
		// An equal version brings the toast and no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Taps Mine's check-update row and runs the service it starts. */
	private static void checkForUpdate() {
		MineActivity mine = AppDriver.start(MineActivity.class, new Intent());
		// Clearing first makes getNextStartedService return the service this click starts rather
		// than one started earlier, such as during login.
		shadowOf(AppDriver.app()).clearStartedServices();
		mine.findViewById(R.id.layout_check_update).performClick();
		Intent check = shadowOf(AppDriver.app()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), check.getComponent().getClassName());
		// Creates the service and passes the captured intent to onStartCommand with flags 0 and
		// start id 1.
		Robolectric.buildService(DownloadService.class, check).create().startCommand(0, 1);
	}

	/** Makes the stand-in's newest published version the given one (its seed has 2.1.0). */
	private void publishedVersion(String version) throws Exception {
		Object store = field(server.get(), "store");
		// Entry 0 is taken as the newest, so this relies on the list's order in the server's
		// store.
		Object newest = ((List<?>) field(store, "appVersions")).get(0);
		Field field = newest.getClass().getDeclaredField("version");
		// The field is private, so it must be made accessible before it is written.
		field.setAccessible(true);
		field.set(newest, version);
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the owner's own class, not its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
