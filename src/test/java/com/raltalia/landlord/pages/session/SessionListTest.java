/*
 * Robolectric tests of the messages tab, where guest messages fetched by MessageService become
 * stored sessions, list rows and a notification. Guests act from the test itself: logInGuest and
 * guestSends POST to the StandInServer as a guest's phone would, startMessageService runs the
 * service that login asked for, and pollMessages moves the clock on to the service's next fetch.
 * The server already holds two messages from guest 2001 about room 101, so the first fetch after
 * login brings a session with two unread messages. Checks read the session manager, the message
 * manager, the session DAO, the list rows and the one message notification.
 */
package com.raltalia.landlord.pages.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.ChatMessage;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.database.SessionDao;
import com.raltalia.landlord.manager.NotificationManager;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.service.MessageService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The messages tab: messages of the guests arrive through the message service, are stored and
 * listed one row per guest, newest first; a row opens its chat, and a long press deletes it.
 * The stand-in's guests write from the test with their own tickets.
 */
@RunWith(AppTestRunner.class)
public class SessionListTest {
	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own server rule.
	 */
	@Rule
	public final StandInServer server = new StandInServer();

	@Before
	public void setUp() throws Exception {
		// startMessageService depends on this login, which is expected to have asked for
		// MessageService.
		AppDriver.logIn();
	}

	@Test
	public void receivedMessagesAreStoredCountedAndNotifiedWithTheirChat() throws Exception {
		// Sent before the service starts, so the first fetch delivers it after the two waiting
		// messages: three stored, three unread, and one notification counting all three.
		guestSends(logInGuest("guest"), "几点可以入住？");
		startMessageService();

		LandlordApplication app = LandlordApplication.getInstance();
		assertTrue(AppDriver.idleUntil(() -> app.getSessionManager().getSessionOfUser("2001") != null));
		List<String> stored = new ArrayList<>();
		// Messages come back oldest first, as the expected list shows.
		for (ChatMessage m : app.getChatMessageManager().loadRecent20Messages("2001")) {
			stored.add(m.getMessageContent());
		}
		assertEquals(Arrays.asList("你好，请问下周末还有房吗？", "好的，谢谢！", "几点可以入住？"), stored);
		assertEquals(3, app.getSessionManager().getSessionOfUser("2001").getUnreadMessageCount());

		// Runs the queued main-looper work so the notification is posted before it is read.
		AppDriver.idle(0);
		List<Notification> posted = notifications();
		assertEquals(1, posted.size());
		assertEquals("小李", shadowOf(posted.get(0)).getContentTitle());
		assertEquals("发来3条消息", shadowOf(posted.get(0)).getContentText());
		// The pending intent can hold several intents; the last one is the one that opens the
		// chat.
		Intent[] opens = shadowOf(posted.get(0).contentIntent).getSavedIntents();
		Intent chat = opens[opens.length - 1];
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		Activity chatting = AppDriver.follow(chat);
		assertNotNull(AppDriver.findText(chatting.getWindow().getDecorView(), "几点可以入住？"));
	}

	@Test
	public void aNotificationIsPostedOnlyForAChatThatIsNotOpen() throws Exception {
		startMessageService();
		LandlordApplication app = LandlordApplication.getInstance();
		assertTrue(AppDriver.idleUntil(() -> app.getSessionManager().getSessionOfUser("2001") != null));
		SessionListActivity list = AppDriver.start(SessionListActivity.class, new Intent());
		// Item 0 is guest 2001's session, the only one so far, so this opens that chat.
		shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(0);
		AppDriver.follow(AppDriver.nextStarted());
		assertTrue(notifications().isEmpty());

		// This message goes to the chat that is open, so no notification follows; the one from
		// guest2 (user 2002) does, and its intent carries 2002's session.
		guestSends(logInGuest("guest"), "我到了");
		pollMessages();
		assertTrue(notifications().isEmpty());

		guestSends(logInGuest("guest2"), "你好");
		pollMessages();
		assertEquals(1, notifications().size());
		Intent[] opens = shadowOf(notifications().get(0).contentIntent).getSavedIntents();
		RawSessionData chat = (RawSessionData) opens[opens.length - 1].getSerializableExtra("session_data");
		assertEquals("2002", chat.getTargetUserId());
	}

	@Test
	public void listShowsOneRowPerGuestNewestFirstAndFollowsNewMessages() throws Exception {
		SessionListActivity list = AppDriver.start(SessionListActivity.class, new Intent());
		// Before any session exists the empty layout is shown and the list is gone.
		assertEquals(View.VISIBLE, list.findViewById(R.id.session_empty_layout).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.listview).getVisibility());

		startMessageService();
		assertTrue(AppDriver.idleUntil(() -> rows(list).size() == 1));
		// Name, the session time as HH:mm, the last message and the unread count: 2 for the two
		// waiting messages.
		assertEquals(Arrays.asList("小李", time("2001"), "好的，谢谢！", "2"), rows(list).get(0));
		assertEquals(View.GONE, list.findViewById(R.id.session_empty_layout).getVisibility());
		View avatar = list.findViewById(R.id.session_list_item_user_head_image);
		// The avatar URL starts with the server's base URL with "/api/v1/" replaced by
		// "/img/user-2001_".
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) avatar)
				.startsWith(server.get().getBaseUrl().replace("/api/v1/", "/img/user-2001_")));

		guestSends(logInGuest("guest2"), "下周还有空房吗？");
		pollMessages();
		// The new session of user 2002, with 1 unread, goes above 2001's.
		assertEquals(Arrays.asList(Arrays.asList("小张", time("2002"), "下周还有空房吗？", "1"),
				Arrays.asList("小李", time("2001"), "好的，谢谢！", "2")), rows(list));

		guestSends(logInGuest("guest"), "我订好了");
		pollMessages();
		// 2001's new message puts its session on top again and raises its unread count from 2 to
		// 3.
		assertEquals(Arrays.asList(Arrays.asList("小李", time("2001"), "我订好了", "3"),
				Arrays.asList("小张", time("2002"), "下周还有空房吗？", "1")), rows(list));
	}

	@Test
	public void aRowOpensItsChatAndALongPressViewsOrDeletesIt() throws Exception {
		startMessageService();
		LandlordApplication app = LandlordApplication.getInstance();
		assertTrue(AppDriver.idleUntil(() -> app.getSessionManager().getSessionOfUser("2001") != null));
		SessionListActivity list = AppDriver.start(SessionListActivity.class, new Intent());
		ListView listView = list.findViewById(R.id.listview);

		shadowOf(listView).performItemClick(0);
		assertOpensChatWithGuest(AppDriver.nextStarted());

		longPressRowAndChoose(listView, "查看会话");
		assertOpensChatWithGuest(AppDriver.nextStarted());

		// Deleting clears the session everywhere: the adapter, the session manager, the stored
		// sessions and the guest's stored messages.
		longPressRowAndChoose(listView, "删除会话");
		AppDriver.idle(0);
		assertEquals(0, listView.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.session_empty_layout).getVisibility());
		assertNull(app.getSessionManager().getSessionOfUser("2001"));
		assertTrue(new SessionDao(app.getUserDatabaseHelper()).loadAllSessions().isEmpty());
		assertTrue(app.getChatMessageManager().loadRecent20Messages("2001").isEmpty());
	}

	private static void assertOpensChatWithGuest(Intent intent) {
		assertEquals(ChattingActivity.class.getName(), intent.getComponent().getClassName());
		RawSessionData data = (RawSessionData) intent.getSerializableExtra("session_data");
		assertEquals("2001", data.getTargetUserId());
		assertEquals("小李", data.getTargetUserName());
		// Room 101 is the subject that guestSends uses too.
		assertEquals(101, data.getRoomId());
	}

	/** A long press on the first row shows the session's menu; the item with the title is chosen. */
	private static void longPressRowAndChoose(ListView listView, String title) {
		// The first child must be laid out, so the list has to be showing at least one row.
		assertTrue(listView.showContextMenuForChild(listView.getChildAt(0)));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// The menu's list adapter hands out MenuItem objects, whose titles are compared as
			// text.
			if (title.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** The texts of the list's visible rows, top down: name, time, last message, unread count. */
	private static List<List<String>> rows(SessionListActivity list) {
		ListView listView = list.findViewById(R.id.listview);
		List<List<String>> rows = new ArrayList<>();
		// Only rows laid out as children are read, and children without session_list_item_view are
		// skipped, so the result lists visible rows only.
		for (int i = 0; i < listView.getChildCount(); i++) {
			if (listView.getChildAt(i).findViewById(R.id.session_list_item_view) != null) {
				rows.add(visibleTexts(listView.getChildAt(i)));
			}
		}
		return rows;
	}

	private static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		// A view that is not visible adds no text, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(visibleTexts(group.getChildAt(i)));
			}
		}
		return texts;
	}

	private static String time(String guestId) {
		long stamp = LandlordApplication.getInstance().getSessionManager().getSessionOfUser(guestId).getTimeStamp();
		// Formats with the default time zone, as the list would, so the expected text matches the
		// row.
		return new SimpleDateFormat("HH:mm").format(new Date(stamp));
	}

	private static List<Notification> notifications() {
		Notification messages = AppDriver.notification(NotificationManager.MESSAGE_NOTIFICATION_ID);
		// Zero or one notification, read by the message notification id.
		return messages == null ? List.of() : List.of(messages);
	}

	/** The message service as the app starts it after login. */
	private static void startMessageService() {
		// Robolectric only records a started service, so the test checks that login asked for
		// MessageService and then creates it by hand.
		assertEquals(MessageService.class.getName(),
				shadowOf(AppDriver.app()).getNextStartedService().getComponent().getClassName());
		Robolectric.buildService(MessageService.class).create();
	}

	/** Lets the receiver's next poll (every 10 s) fetch and deliver what is waiting. */
	private static void pollMessages() throws InterruptedException {
		AppDriver.idle(10000);
		// settle then lets the fetch and its delivery finish.
		AppDriver.settle();
	}

	private String logInGuest(String userName) throws Exception {
		JSONObject answer = post("users", null,
				"{\"act\":\"login\",\"user\":{\"userName\":\"" + userName + "\",\"passWord\":\"guest123\"}}");
		// The login answer carries the ticket in the first element of its data array.
		return answer.getJSONArray("data").getJSONObject(0).getString("ticket");
	}

	/** The guest writes to the landlord (1001) about room 101. */
	private void guestSends(String ticket, String text) throws Exception {
		// The landlord is user 1001 and the room is 101, matching the assertions on the opened
		// chat.
		JSONObject answer = post("im/messages", ticket, "{\"toUser\":{\"id\":1001},\"subject\":{\"id\":101},"
				+ "\"msg\":{\"id\":1,\"content\":{\"data\":\"" + text + "\",\"type\":\"text\"}}}");
		// On failure the server's whole answer is shown as the message.
		assertTrue(answer.toString(), answer.has("data"));
	}

	/** A plain HTTP POST to the stand-in, as the guest's phone would send it. */
	private JSONObject post(String path, String ticket, String args) throws Exception {
		// The JSON goes form-encoded as the args field; a ticket is added only when given, and
		// guest login sends none.
		String form = "args=" + URLEncoder.encode(args, "UTF-8")
				+ (ticket == null ? "" : "&ticket=" + URLEncoder.encode(ticket, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(server.get().getBaseUrl() + path).openConnection();
		// With output enabled and a body written, HttpURLConnection sends a POST.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// For an HTTP error status getInputStream throws, which fails the test with the error.
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
