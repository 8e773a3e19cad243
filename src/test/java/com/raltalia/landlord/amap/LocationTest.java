/*
 * Checks that a location fix reaching the app is serialized into the files directory and that,
 * after a login, Mine lists services the server sent back. The first test also confirms that a
 * first run with nobody logged in goes on to the guide. The second test feeds a bare network fix
 * through Robolectric's LocationManager shadow instead of AppDriver.
 */
package com.raltalia.landlord.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.raltalia.common.utils.StreamUtil;
import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.beans.LocationInfo;
import com.raltalia.landlord.pages.guide.GuideActivity;
import com.raltalia.landlord.pages.home.StartActivity;
import com.raltalia.landlord.pages.setting.MineActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The position of the app's start is stored; once a landlord is logged in it goes to the server,
 * which answers with the services Mine lists.
 */
@RunWith(AppTestRunner.class)
public class LocationTest {
	@Rule
	public final StandInServer server = new StandInServer();

	@Test
	public void firstFixIsStoredAndSentAtLoginForTheServicesMineShows() throws Exception {
		AppDriver.locate(39.9087, 116.3975);

		// The object is read back from the file the app writes, and its coordinates are compared
		// as strings, so 39.9087 must come back as "39.9087".
		LocationInfo stored = (LocationInfo) StreamUtil.deserializeObject(
				AppDriver.app().getFilesDir().getPath() + File.separator + "syslat");
		assertEquals("39.9087", stored.getLatitude());
		assertEquals("116.3975", stored.getLongitude());
		// the first run: nobody logged in yet, the start goes on to the guide
		AppDriver.start(StartActivity.class, new Intent());
		assertEquals(GuideActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

		AppDriver.logIn();
		File services = new File(AppDriver.app().getFilesDir(), "1001sysdev");
		// Mine is started only once this file exists, so the service checks below do not race the
		// server's answer.
		AppDriver.idleUntil(services::exists);
		Activity mine = AppDriver.start(MineActivity.class, new Intent());
		assertNotNull(AppDriver.findText(mine.getWindow().getDecorView(), "保洁服务"));
		assertNotNull(AppDriver.findText(mine.getWindow().getDecorView(), "房源拍摄"));
	}

	@Test
	public void aFixWithoutItsCityIsStoredToo() throws Exception {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		// A fix that goes straight to the shadowed LocationManager has no city attached. The idle
		// call after it lets the app's listener run before the file is read.
		shadowOf((LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppDriver.idle(0);

		LocationInfo stored = (LocationInfo) StreamUtil.deserializeObject(
				AppDriver.app().getFilesDir().getPath() + File.separator + "syslat");
		assertEquals("31.2304", stored.getLatitude());
		assertEquals("121.4737", stored.getLongitude());
	}
}
