package com.raltalia.landlord.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import apistub.ApiServer;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.service.MessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** At boot the app's receiver starts the message service of the landlord stored on the phone. */
@RunWith(AppTestRunner.class)
public class AutoStartTest {
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void bootStartsTheMessageServiceOnlyWhenAUserIsStored() throws Exception {
		boot();
		assertNull(shadowOf(AppDriver.app()).getNextStartedService());

		AppDriver.logIn();
		while (shadowOf(AppDriver.app()).getNextStartedService() != null) {
			// the start at the login
		}
		boot();
		Intent started = shadowOf(AppDriver.app()).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
	}

	private static void boot() {
		AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppDriver.idle(0);
	}
}
