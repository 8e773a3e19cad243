/*
 * Tests the room comments screen, reached from the comments button on a room's row in
 * TabRoomListActivity, along with the landlord's replies and their deletion. openComments opens a
 * new room tab, gets the tab's fragment from the pager adapter, waits for the room's row, taps it
 * and follows the RoomCommentsActivity it started. Rows load asynchronously, and a ListView only
 * has children for rows on screen. So row scrolls through every position looking for the text, and
 * the tests poll it with AppDriver.idleUntil until it is not null. footer and text read the
 * pull-refresh footer's hint and a TextView's content.
 */
package com.raltalia.landlord.pages.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.pages.room.comments.activity.RoomCommentsActivity;
import com.raltalia.landlord.pages.roomlist.BaseRoomListFragment;
import com.raltalia.landlord.pages.roomlist.TabRoomListActivity;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A room's comments and scores, from the comments button of its row, and the landlord's replies. */
@RunWith(AppTestRunner.class)
public class RoomCommentsTest {
	@Rule
	public final StandInServer server = new StandInServer();

	@Before
	public void setUp() throws Exception {
		AppDriver.logIn();
	}

	@Test
	public void scoresAndCommentsWithTheirFirstReply() throws Exception {
		Activity page = openComments(0, "国贸精装两居 近地铁");
		ListView list = page.findViewById(R.id.lv_pull_refresh);
		assertTrue(AppDriver.idleUntil(() -> row(list, "小李") != null));
		// the averages of the seed's two comments, as percentages
		int[] bars = { R.id.pb_total_comment, R.id.pb_health, R.id.pb_traffic, R.id.pb_environment, R.id.pb_service, R.id.pb_xjb };
		int[] scores = { 90, 90, 95, 80, 90, 85 };
		for (int i = 0; i < bars.length; i++) {
			assertEquals(scores[i], ((ProgressBar) page.findViewById(bars[i])).getProgress());
		}
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_top_view).getVisibility());

		View first = row(list, "小李");
		// The overall score of 小李's comment is shown in brackets with 分.
		assertEquals("(96分)", text(first, R.id.tv_comment));
		// The stay is printed as two ISO dates joined by 至: from 10 days ago to 7 days ago.
		assertEquals(LocalDate.now().minusDays(10) + "至" + LocalDate.now().minusDays(7), text(first, R.id.tv_live_leave_date));
		assertEquals("房间很干净，离地铁很近，房东很热情。", text(first, R.id.tv_lodger_comment_content));
		assertEquals("4.5分", text(first, R.id.tv_huanjing));
		assertEquals("感谢入住，欢迎再来！", text(first, R.id.tv_landlord_reply_cotent));
		assertEquals(LocalDate.now().minusDays(5).toString(), text(first, R.id.tv_landlord_reply_date));
		// A comment that already has a reply offers 删除; one without a reply, such as 小张's below,
		// offers 回复 and hides the reply layout.
		assertEquals("删除", text(first, R.id.reply_or_delete));
		View second = row(list, "小张");
		assertEquals(View.GONE, second.findViewById(R.id.layout_reply).getVisibility());
		assertEquals("回复", text(second, R.id.reply_or_delete));
		// The seed has only two comments here, so the first page is also the last one.
		assertEquals("已经到底了", footer(list));
	}

	@Test
	public void aTurnedScreenShowsTheRoomsCommentsOnce() throws Exception {
		Activity page = openComments(0, "国贸精装两居 近地铁");
		// A second activity built from the same intent is recreated as on a screen turn; the
		// content frame must then hold a single child, not a duplicate page.
		ActivityController<RoomCommentsActivity> turned = Robolectric.buildActivity(RoomCommentsActivity.class, page.getIntent()).setup();
		turned.recreate();
		AppDriver.settle();
		ViewGroup content = turned.get().findViewById(com.raltalia.common.R.id.fl_activity_content);
		assertEquals(1, content.getChildCount());
		assertNotNull(row((ListView) content.findViewById(R.id.lv_pull_refresh), "小李"));
	}

	@Test
	public void pagesToTheLastCommentAndShowsTheEmptyView() throws Exception {
		// 21 comments: a page of 20, then one more
		Activity page = openComments(0, "三里屯阳光一居室");
		ListView list = page.findViewById(R.id.lv_pull_refresh);
		// The adapter counts the list's header and footer too, so 20 comments give 22 and 21
		// comments give 23.
		assertTrue(AppDriver.idleUntil(() -> list.getAdapter().getCount() == 22));
		// Position 1 is the first comment; a comment with no text shows the placeholder instead.
		assertEquals("该用户暂无评价内容", text(list.getAdapter().getView(1, null, list), R.id.tv_lodger_comment_content));
		assertEquals("查看更多", footer(list));
		list.findViewById(com.raltalia.common.R.id.refresh_listview_footer_content).performClick();
		assertTrue(AppDriver.idleUntil(() -> list.getAdapter().getCount() == 23));
		assertEquals("住得不错（20）", text(list.getAdapter().getView(21, null, list), R.id.tv_lodger_comment_content));
		assertEquals("已经到底了", footer(list));

		// Tab 1 holds the 望京 room, which has no comments. The empty text is matched exactly,
		// including its trailing space.
		Activity empty = openComments(1, "望京温馨三居 可做饭");
		assertTrue(AppDriver.idleUntil(() -> AppDriver.findText(empty.getWindow().getDecorView(), "该房源暂无评价 ") != null));
	}

	@Test
	public void aReplyShowsAndIsDeletedAgain() throws Exception {
		Activity page = openComments(0, "国贸精装两居 近地铁");
		ListView list = page.findViewById(R.id.lv_pull_refresh);
		assertTrue(AppDriver.idleUntil(() -> row(list, "小张") != null));
		View row = row(list, "小张");

		row.findViewById(R.id.reply_or_delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The reply dialog's title names the guest being answered.
		assertEquals("我对小张说:", text(dialog.findViewById(R.id.remark_dialog_title)));
		dialog.findViewById(R.id.remark_dialog_positive).performClick();
		// An empty reply is refused with a toast and the dialog stays usable, so the same positive
		// button is tapped again after typing.
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.remark_dialog_message)).setText("谢谢，我们会注意隔音。");
		dialog.findViewById(R.id.remark_dialog_positive).performClick();
		// The row's own views change once the server accepts the reply, so the same row reference
		// is polled.
		assertTrue(AppDriver.idleUntil(() -> "删除".equals(text(row, R.id.reply_or_delete))));
		assertEquals("谢谢，我们会注意隔音。", text(row, R.id.tv_landlord_reply_cotent));
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_reply).getVisibility());

		row.findViewById(R.id.reply_or_delete).performClick();
		// Deleting asks for confirmation first, and only the positive button sends the delete.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.idleUntil(() -> "回复".equals(text(row, R.id.reply_or_delete))));
		assertEquals(View.GONE, row.findViewById(R.id.layout_reply).getVisibility());
		// opened again, the comments come without the deleted reply
		Activity again = openComments(0, "国贸精装两居 近地铁");
		ListView listAgain = again.findViewById(R.id.lv_pull_refresh);
		assertTrue(AppDriver.idleUntil(() -> row(listAgain, "小张") != null));
		assertEquals("回复", text(row(listAgain, "小张"), R.id.reply_or_delete));
	}

	/** Opens a new room tab, taps the comments button of the room's row on the tab's page, and opens what it starts. */
	private static Activity openComments(int tab, String room) throws Exception {
		// A new tab activity for every call keeps each test's room list independent of screens
		// opened earlier.
		TabRoomListActivity rooms = AppDriver.start(TabRoomListActivity.class, new Intent());
		ViewPager pager = rooms.findViewById(R.id.pager);
		// instantiateItem hands back the tab's fragment even when the pager has not shown that
		// page, so tab 1 can be used without swiping.
		View page = ((BaseRoomListFragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
		ListView list = page.findViewById(R.id.lv_pull_refresh);
		assertTrue(AppDriver.idleUntil(() -> row(list, room) != null));
		row(list, room).findViewById(R.id.tv_reply_comment).performClick();
		Intent open = AppDriver.nextStarted();
		assertEquals(RoomCommentsActivity.class.getName(), open.getComponent().getClassName());
		return AppDriver.follow(open);
	}

	/** The row of the list that shows the text, scrolled onto the screen; null if none. */
	private static View row(ListView list, String text) {
		// Position -1 checks the children already on screen before any scrolling; each later pass
		// selects a position and idles briefly so it gets laid out.
		for (int position = -1; position < list.getCount(); position++) {
			if (position >= 0) {
				list.setSelection(position);
				AppDriver.idle(20);
			}
			for (int i = 0; i < list.getChildCount(); i++) {
				if (AppDriver.findText(list.getChildAt(i), text) != null) {
					return list.getChildAt(i);
				}
			}
		}
		return null;
	}

	/** The text the list's footer shows. */
	private static String footer(ListView list) {
		View footer = list.findViewById(com.raltalia.common.R.id.refresh_listview_footer_content);
		// Null when the footer is hidden, so it can be told apart from an empty hint.
		return footer.getVisibility() != View.VISIBLE ? null
				: text(footer, com.raltalia.common.R.id.refresh_listview_footer_hint_textview);
	}

	private static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
