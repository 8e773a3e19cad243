package com.raltalia.landlord.pages.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.manager.NotificationManager;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.pages.roomlist.TabRoomListActivity;
import com.raltalia.landlord.pages.session.SessionListActivity;
import com.raltalia.landlord.service.MessageService;
import com.raltalia.landlord.ui.WebViewActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat with a guest, opened from the messages tab: its history, sending text and room
 * recommendations, and the room the chat is about. The stand-in's guest (小李, 2001) writes and
 * reads from the test with its own ticket.
 */
@RunWith(AppTestRunner.class)
public class ChattingTest {
	/**
	 * rows() uses this marker for a timestamp row, since the shown time differs from run to run.
	 */
	private static final String TIME_LINE = "<time>";

	@Rule
	public final StandInServer server = new StandInServer();
	private String guest;

	@Before
	public void setUp() throws Exception {
		AppDriver.logIn();
		// The guest's ticket is kept so guestSends and lastMessageToGuest act as that user.
		guest = logInGuest();
	}

	@Test
	public void theChatShowsTheLast20MessagesLoadsOlderOnesAndAddsNewOnes() throws Exception {
		for (int i = 1; i <= 21; i++) {
			guestSends(101, "m" + i);
		}
		ChattingActivity chat = openChat();
		// 2 seed messages and m1..m21: the newest 20, m2..m21, under a load-more row, with a time
		// line before every 10 messages
		List<String> expected = new ArrayList<>(Arrays.asList("查看更多消息"));
		for (int i = 2; i <= 21; i++) {
			// i % 10 == 2 puts a time line before m2 and m12, the first of each run of ten among
			// the 20 messages shown.
			expected.addAll(i % 10 == 2 ? Arrays.asList(TIME_LINE, "m" + i) : Arrays.asList("m" + i));
		}
		assertEquals(expected, rows(chat));

		AppDriver.findText(chat.getWindow().getDecorView(), "查看更多消息").performClick();
		// Loading more removes the load-more row and puts the two seed messages and m1 under one
		// time line in front, so all 23 messages now show.
		expected.subList(0, 1).clear();
		expected.addAll(0, Arrays.asList(TIME_LINE, "你好，请问下周末还有房吗？", "好的，谢谢！", "m1"));
		assertEquals(expected, rows(chat));

		guestSends(101, "我到楼下了");
		pollMessages();
		expected.addAll(Arrays.asList(TIME_LINE, "我到楼下了"));
		assertEquals(expected, rows(chat));
		// The chat is open, so the new message counts as read and the session's unread count stays
		// at 0.
		assertEquals(0, LandlordApplication.getInstance().getSessionManager().getSessionOfUser("2001")
				.getUnreadMessageCount());
	}

	@Test
	public void aChatLeftRightAfterOpeningNoLongerHoldsBackTheGuestsMessages() throws Exception {
		SessionListActivity list = messagesTab();
		shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(0);
		ActivityController<ChattingActivity> chat = Robolectric.buildActivity(ChattingActivity.class, AppDriver.nextStarted()).setup();
		// After a chat is paused this early, the guest's next message must still count as unread
		// (1).
		chat.pause(); // within the half second after opening
		AppDriver.settle();

		guestSends(101, "还在吗？");
		pollMessages();
		assertEquals(1, LandlordApplication.getInstance().getSessionManager().getSessionOfUser("2001")
				.getUnreadMessageCount());
	}

	@Test
	public void aChatLeftForAnotherNoLongerHoldsBackTheGuestsNotification() throws Exception {
		SessionListActivity list = messagesTab();
		shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(0);
		ActivityController<ChattingActivity> left = Robolectric.buildActivity(ChattingActivity.class, AppDriver.nextStarted()).setup();
		// The first chat is fully torn down before a chat with user 2002 opens. The guest's
		// message, which is not for the open chat, must then raise the message notification.
		left.pause().stop().destroy();
		RawSessionData other = new RawSessionData();
		other.setTargetUserId("2002");
		other.setTargetUserName("小王");
		AppDriver.start(ChattingActivity.class,
				new Intent(AppDriver.app(), ChattingActivity.class).putExtra("session_data", other));
		AppDriver.settle();

		guestSends(101, "还在吗？");
		pollMessages();
		assertNotNull(AppDriver.notification(NotificationManager.MESSAGE_NOTIFICATION_ID));
	}

	@Test
	public void aSentMessageShowsItsBubbleAndReachesTheGuest() throws Exception {
		ChattingActivity chat = openChat();
		send(chat, "明天见");
		View bubble = lastRow(chat);
		assertEquals("明天见", ((TextView) bubble.findViewById(R.id.chat_content)).getText().toString());
		// Right after the tap the bubble shows its progress bar. Settling lets the send finish, so
		// the bar goes and no failure icon appears.
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.send_progressbar).getVisibility());

		AppDriver.settle();
		assertEquals(View.GONE, bubble.findViewById(R.id.send_progressbar).getVisibility());
		assertTrue(bubble.findViewById(R.id.iv_state_icon).getVisibility() != View.VISIBLE);
		JSONObject received = lastMessageToGuest();
		assertEquals("明天见", received.getJSONObject("content").getString("data"));
		assertEquals("text", received.getJSONObject("content").getString("type"));
	}

	@Test
	public void aFailedMessageShowsItsStateIconAndATapResendsItAndEmptyTextIsNotSent() throws Exception {
		ChattingActivity chat = openChat();
		int rowsBefore = rows(chat).size();
		// Text of only spaces is not sent: the row count stays the same.
		send(chat, "   ");
		assertEquals(rowsBefore, rows(chat).size());

		System.setProperty("api.base.url", "http://127.0.0.1:1/api/v1/");
		send(chat, "在吗");
		AppDriver.settle();
		View bubble = lastRow(chat);
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.iv_state_icon).getVisibility());
		assertEquals(View.GONE, bubble.findViewById(R.id.send_progressbar).getVisibility());
		assertEquals("有的，欢迎预订。", lastMessageToGuest().getJSONObject("content").getString("data"));

		// Restoring the base URL before tapping the failure icon lets the resend go through, so
		// the guest receives 在吗.
		System.setProperty("api.base.url", server.get().getBaseUrl());
		bubble.findViewById(R.id.iv_state_icon).performClick();
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.send_progressbar).getVisibility());
		AppDriver.settle();
		assertTrue(bubble.findViewById(R.id.iv_state_icon).getVisibility() != View.VISIBLE);
		assertEquals(View.GONE, bubble.findViewById(R.id.send_progressbar).getVisibility());
		assertEquals("在吗", lastMessageToGuest().getJSONObject("content").getString("data"));
	}

	@Test
	public void aRoomFromTheGalleryIsRecommendedAndItsBubbleOpensTheRoomPage() throws Exception {
		// the messages tab comes after the rooms tab, which loads the landlord's online rooms
		AppDriver.start(TabRoomListActivity.class, new Intent());
		// The chat opens only after the application's online model is non-null, so the
		// recommendation panel has its rooms (共2套) to list.
		assertTrue(AppDriver.idleUntil(() -> LandlordApplication.getInstance().getOnLineModel() != null));
		ChattingActivity chat = openChat();
		View bottom = chat.findViewById(R.id.chat_msg_bottom_view);
		// This tap is what makes layout_recommend_room_resource visible; the check runs after
		// idling.
		chat.findViewById(R.id.iv_change).performClick();
		AppDriver.idle(0);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_recommend_room_resource).getVisibility());
		assertEquals("共2套", ((TextView) chat.findViewById(R.id.tv_total_page)).getText().toString());
		assertNotNull(AppDriver.findText(bottom, "国贸精装两居 近地铁"));

		AppDriver.findText(bottom, "推荐给TA").performClick();
		AppDriver.settle();
		View bubble = lastRow(chat);
		// The bubble's text joins the room title with this link, and tapping the bubble opens
		// WebViewActivity with the same URL in extra_url.
		String url = "http://m.rental.example/room/101/?cityid=1";
		assertEquals("推荐房间:国贸精装两居 近地铁 " + url,
				((TextView) bubble.findViewById(R.id.chat_content)).getText().toString());
		assertEquals(View.GONE, bubble.findViewById(R.id.send_progressbar).getVisibility());
		JSONObject received = lastMessageToGuest().getJSONObject("content");
		assertEquals("room_recommend", received.getString("type"));
		// For a recommendation, the content's data is itself a JSON string, parsed again to reach
		// room_id 101.
		assertEquals(101, new JSONObject(received.getString("data")).getLong("room_id"));

		bubble.findViewById(R.id.chat_content).performClick();
		Intent page = AppDriver.nextStarted();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(url, page.getStringExtra("extra_url"));
	}

	@Test
	public void theHeaderShowsTheChatsRoom() throws Exception {
		ChattingActivity chat = openChat();
		View header = chat.findViewById(R.id.chat_relative_room_layout);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("国贸精装两居 近地铁", ((TextView) chat.findViewById(R.id.chat_room_title)).getText().toString());
		assertEquals("398元/晚 - 在线", ((TextView) chat.findViewById(R.id.chat_room_type)).getText().toString());
		String image = ImageLoader.getInstance().getLoadingUriForView((ImageView) chat.findViewById(R.id.landlord_icon));
		// The image URL is checked by prefix only: the server's base URL with /api/v1/ swapped for
		// /img/room-101_.
		assertTrue(image, image.startsWith(server.get().getBaseUrl().replace("/api/v1/", "/img/room-101_")));
	}

	@Test
	public void theHeaderShowsWhyTheRoomIsMissing() throws Exception {
		// Messages about room 999 make a session whose room the page reports missing: a toast
		// appears and the header is hidden. With the API unreachable, the top view shows a load
		// failure instead.
		guestSends(999, "这间还在吗？");
		SessionListActivity list = messagesTab();
		ChattingActivity chat = open(list);
		assertEquals("房源信息不存在，可能已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, chat.findViewById(R.id.chat_relative_room_layout).getVisibility());
		// Finishing this chat lets the same row of the list open a new one.
		chat.finish();

		System.setProperty("api.base.url", "http://127.0.0.1:1/api/v1/");
		chat = open(list);
		assertNotNull(AppDriver.findText(chat.findViewById(R.id.chat_msg_top_view), "房源信息加载失败"));
	}

	private ChattingActivity openChat() throws Exception {
		return open(messagesTab());
	}

	/** Starts the message service as login does, and opens the messages tab once the guest's messages are in. */
	private static SessionListActivity messagesTab() throws Exception {
		// The service is created directly rather than through a login, and the tab opens only once
		// a session with user 2001 exists.
		Robolectric.buildService(MessageService.class).create();
		assertTrue(AppDriver.idleUntil(
				() -> LandlordApplication.getInstance().getSessionManager().getSessionOfUser("2001") != null));
		AppDriver.settle();
		return AppDriver.start(SessionListActivity.class, new Intent());
	}

	/** Taps the guest's row in the messages tab and opens the chat it starts. */
	private static ChattingActivity open(SessionListActivity list) throws Exception {
		// Always row 0, which is the guest's session while the list holds only that one.
		shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(0);
		ChattingActivity chat = (ChattingActivity) AppDriver.follow(AppDriver.nextStarted());
		AppDriver.settle();
		return chat;
	}

	private static void send(ChattingActivity chat, String text) {
		((EditText) chat.findViewById(R.id.input_content)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	private static ListView messageList(ChattingActivity chat) {
		return chat.findViewById(R.id.inner_list_view);
	}

	/**
	 * The last row of the message list, laid out as the list shows it, without running the main
	 * looper (where answers of the server arrive).
	 */
	private static View lastRow(ChattingActivity chat) {
		ListView list = messageList(chat);
		// Selecting the last item and then measuring and laying out at the list's current size
		// makes the list build the bottom rows, so the last child is the newest message's row.
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list.getChildAt(list.getChildCount() - 1);
	}

	/** Each row of the message list as its text: the message, the load-more button, or TIME_LINE. */
	private static List<String> rows(ChattingActivity chat) {
		ListView list = messageList(chat);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh through the adapter with no recycled view, so rows that are
			// off screen are read too.
			View row = adapter.getView(i, null, list);
			TextView time = row.findViewById(R.id.chat_time);
			// A row with chat_time counts as a time line. Otherwise the text comes from
			// chat_content, and failing that from the load-more button.
			TextView text = time != null ? time : row.findViewById(R.id.chat_content);
			if (text == null) {
				text = (TextView) row.findViewById(R.id.chat_load_more_button);
			}
			rows.add(time != null ? TIME_LINE : text.getText().toString());
		}
		return rows;
	}

	/** Lets the receiver's next poll (every 10 s) fetch and deliver what is waiting. */
	private static void pollMessages() throws InterruptedException {
		// The 10000 passed to idle matches the 10 s poll interval; settle then lets the fetched
		// messages be handled.
		AppDriver.idle(10000);
		AppDriver.settle();
	}

	private String logInGuest() throws Exception {
		JSONObject answer = stand("POST", "users", null,
				"{\"act\":\"login\",\"user\":{\"userName\":\"guest\",\"passWord\":\"guest123\"}}");
		// The ticket comes from the first entry of the answer's data array.
		return answer.getJSONArray("data").getJSONObject(0).getString("ticket");
	}

	/** The guest writes to the landlord (1001) about a room. */
	private void guestSends(long roomId, String text) throws Exception {
		// The text is put into the JSON as it is, so it must contain no quote or backslash.
		stand("POST", "im/messages", guest, "{\"toUser\":{\"id\":1001},\"subject\":{\"id\":" + roomId + "},"
				+ "\"msg\":{\"id\":1,\"content\":{\"data\":\"" + text + "\",\"type\":\"text\"}}}");
	}

	/** The newest message the guest receives from the landlord. */
	private JSONObject lastMessageToGuest() throws Exception {
		// Takes the first session in the guest's list and its last message, so the landlord must
		// be the guest's first session.
		JSONArray sessions = stand("GET", "im/messages", guest, "{}").getJSONObject("data").getJSONArray("sessions");
		JSONArray messages = sessions.getJSONObject(0).getJSONArray("messages");
		return messages.getJSONObject(messages.length() - 1);
	}

	/** A plain HTTP call to the stand-in, as the guest's phone would make it. */
	private JSONObject stand(String method, String path, String ticket, String args) throws Exception {
		// Both methods send the same form: args holds the URL-encoded JSON, and a ticket is added
		// only when one is given. GET puts the form in the query string and POST puts it in the
		// body.
		String query = "args=" + URLEncoder.encode(args, "UTF-8")
				+ (ticket == null ? "" : "&ticket=" + URLEncoder.encode(ticket, "UTF-8"));
		HttpURLConnection connection;
		if (method.equals("GET")) {
			connection = (HttpURLConnection) new URL(server.get().getBaseUrl() + path + "?" + query).openConnection();
		} else {
			connection = (HttpURLConnection) new URL(server.get().getBaseUrl() + path).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(query.getBytes(StandardCharsets.UTF_8));
			}
		}
		// getInputStream throws on an HTTP error status, so only a successful answer is parsed
		// here.
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
