package com.raltalia.landlord.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.AccountMiscInfo;
import com.raltalia.landlord.beans.RoomDetail;
import com.raltalia.landlord.database.RoomDao;
import com.raltalia.landlord.service.MessageService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The message service's room list fetcher asks the server whether the landlord's rooms changed
 * since the cached list, and fetches the online ones into the user's database when they did.
 */
@RunWith(AppTestRunner.class)
public class RoomListFetcherTest {
	private static final long FOUR_HOURS = 4 * 60 * 60 * 1000L;

	@Rule
	public final StandInServer server = new StandInServer();
	private ServiceController<MessageService> service;

	@Before
	public void setUp() throws Exception {
		AppDriver.logIn();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void changedRoomsAreFetchedIntoTheDatabase() throws Exception {
		cacheFetchedAt(1, System.currentTimeMillis() - FOUR_HOURS);
		service = Robolectric.buildService(MessageService.class).create();

		AppDriver.idleUntil(() -> !cachedRoomIds().isEmpty());
		assertEquals(List.of(101L, 102L), cachedRoomIds());
	}

	@Test
	public void unchangedRoomsAreNotFetched() throws Exception {
		// the list was fetched after the server's last change
		cacheFetchedAt(System.currentTimeMillis(), System.currentTimeMillis() - FOUR_HOURS);
		service = Robolectric.buildService(MessageService.class).create();

		AppDriver.settle();
		assertTrue(cachedRoomIds().isEmpty());
	}

	/** What the message center stores after a fetch: the server's stamp and the local time. */
	private static void cacheFetchedAt(long serverStamp, long localTime) throws Exception {
		AccountMiscInfo info = new AccountMiscInfo();
		info.setLastUpdateRoomListTimestamp(serverStamp);
		info.setLastUpdateRoomListLocalTime(localTime);
		LandlordApplication.getInstance().getUserDatabaseHelper().getDao(AccountMiscInfo.class).create(info);
	}

	private static List<Long> cachedRoomIds() {
		List<Long> ids = new ArrayList<>();
		for (RoomDetail room : new RoomDao(LandlordApplication.getInstance().getUserDatabaseHelper()).queryAllRooms()) {
			ids.add(room.getRoomId());
		}
		ids.sort(null);
		return ids;
	}
}
