/*
 * Sends a boot-completed broadcast twice. Before a login no service may start, and after a login
 * the next started service must be MessageService.
 */
package com.raltalia.landlord.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.service.MessageService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** At boot the app's receiver starts the message service of the landlord stored on the phone. */
@RunWith(AppTestRunner.class)
public class AutoStartTest {
	@Rule
	public final StandInServer server = new StandInServer();

	@Test
	public void bootStartsTheMessageServiceOnlyWhenAUserIsStored() throws Exception {
		boot();
		assertNull(shadowOf(AppDriver.app()).getNextStartedService());

		AppDriver.logIn();
		// Drains the started services the login left queued, so the entry read after the second
		// boot can come only from that boot.
		while (shadowOf(AppDriver.app()).getNextStartedService() != null) {
			// the start at the login
		}
		boot();
		Intent started = shadowOf(AppDriver.app()).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
	}

	private static void boot() {
		// The idle call follows the broadcast so its delivery runs before the caller looks at the
		// started services.
		AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppDriver.idle(0);
	}
}
