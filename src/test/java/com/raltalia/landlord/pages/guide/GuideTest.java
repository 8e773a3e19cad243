package com.raltalia.landlord.pages.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.pages.home.StartActivity;
import com.raltalia.landlord.pages.login.TabLoginManagerActivity;
import com.raltalia.landlord.service.DownloadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The intro guide of the first run: its four pages with their dots, the last page's image leading
 * to the login screen, and no guide on the next start.
 */
@RunWith(AppTestRunner.class)
public class GuideTest {
	@Rule
	public final StandInServer server = new StandInServer();

	@Test
	public void lastPageLeadsToLoginAndTheGuideIsNotShownAgain() throws Exception {
		AppDriver.start(StartActivity.class, new Intent());
		GuideActivity guide = (GuideActivity) AppDriver.follow(AppDriver.nextStarted());
		ViewPager pager = guide.findViewById(R.id.guide_pager);
		LinearLayout dots = guide.findViewById(R.id.mNumLayout);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		// the first page offers no button that leads nowhere
		assertNotEquals(View.VISIBLE, currentPage(pager).findViewById(R.id.btn_enter).getVisibility());

		pager.setCurrentItem(3, false);
		AppDriver.idle(0);
		assertEquals(R.drawable.radio_sel, shadowOf(dots.getChildAt(3).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.radio, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		currentPage(pager).findViewById(R.id.iv_guide).performClick();
		AppDriver.idle(1000);
		assertEquals(DownloadService.class.getName(),
				shadowOf(AppDriver.app()).getNextStartedService().getComponent().getClassName());
		assertEquals(TabLoginManagerActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		assertEquals(true, guide.isFinishing());

		// the next start goes on to the login screen without the guide
		AppDriver.start(StartActivity.class, new Intent());
		assertNull(AppDriver.nextStarted());
		AppDriver.idle(1000);
		assertEquals(TabLoginManagerActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	/** The page the pager shows, the one its adapter gives for the current item. */
	private static View currentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (pager.getAdapter().isViewFromObject(page, page) && page.getLeft() == pager.getScrollX()) {
				return page;
			}
		}
		throw new AssertionError("no page at item " + pager.getCurrentItem());
	}
}
