package com.raltalia.landlord.pages.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback, opened from Mine: empty text refused, a draft kept until it is sent, sent text thanked
 * and the page closed.
 */
@RunWith(AppTestRunner.class)
public class FeedBackTest {
	@Rule
	public final StandInServer server = new StandInServer();

	@Before
	public void setUp() throws Exception {
		AppDriver.logIn();
	}

	@Test
	public void sentFeedbackIsThankedAndItsDraftCleared() throws Exception {
		ActivityController<FeedBackActivity> page = openFeedback();
		FeedBackActivity feedback = page.get();
		feedback.findViewById(R.id.butnCommitSuggusion).performClick();
		assertEquals("请填写反馈内容!", toastText());

		// the text typed is kept as a draft when the page is left
		content(feedback).setText("日历页面加载有点慢");
		feedback.findViewById(R.id.butnLeft).performClick();
		close(page);
		page = openFeedback();
		feedback = page.get();
		assertEquals("日历页面加载有点慢", content(feedback).getText().toString());

		feedback.findViewById(R.id.butnCommitSuggusion).performClick();
		assertTrue(AppDriver.idleUntil(() -> "谢谢您的反馈".equals(toastText())));
		assertFalse(feedback.isFinishing());
		AppDriver.idle(2000);
		assertTrue(feedback.isFinishing());
		close(page);
		assertEquals("", content(openFeedback().get()).getText().toString());
	}

	/** Feedback as Mine opens it, from its feedback row. */
	private static ActivityController<FeedBackActivity> openFeedback() {
		MineActivity mine = AppDriver.start(MineActivity.class, new Intent());
		mine.findViewById(R.id.layout_feedback).performClick();
		ActivityController<FeedBackActivity> page = Robolectric.buildActivity(FeedBackActivity.class, AppDriver.nextStarted());
		page.setup().visible();
		return page;
	}

	/** The lifecycle of a finished page: paused, stopped, destroyed. */
	private static void close(ActivityController<FeedBackActivity> page) {
		assertTrue(page.get().isFinishing());
		page.pause().stop().destroy();
	}

	private static EditText content(FeedBackActivity feedback) {
		return feedback.findViewById(R.id.feed_back_content);
	}

	/** The text of the latest toast, which the app shows in its own toast view. */
	private static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		TextView tips = toast.getView().findViewById(com.raltalia.common.R.id.toast_tips);
		return tips.getText().toString();
	}
}
