package com.raltalia.landlord.pages.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.pages.roomlist.TabRoomListActivity;
import com.raltalia.landlord.ui.WebViewActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Mine, opened from the room tab's title bar: the landlord's name and mobile, the services list
 * with its new-dots, a service's page and the FAQ.
 */
@RunWith(AppTestRunner.class)
public class MineTest {
	@Rule
	public final StandInServer server = new StandInServer();

	@Test
	public void showsTheLandlordAndTheServicesWithTheirPages() throws Exception {
		// the phone's first location fix comes before the login, which sends it for the services
		AppDriver.locate(39.9, 116.4);
		AppDriver.logIn();
		File services = new File(AppDriver.app().getFilesDir(), "1001sysdev");
		assertTrue(AppDriver.idleUntil(services::exists));

		MineActivity mine = openMine();
		assertEquals("王建国", text(mine, R.id.msg_from));
		assertEquals("13800000001", text(mine, R.id.landlord_mobile));
		ListView list = mine.findViewById(R.id.lv);
		assertEquals(2, list.getChildCount());
		assertEquals("保洁服务", text(list.getChildAt(0), R.id.tv_setting_item_text));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_new).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.iv_new).getVisibility());

		list.getChildAt(0).performClick();
		WebViewActivity page = (WebViewActivity) AppDriver.follow(AppDriver.nextStarted());
		assertEquals(server.get().getBaseUrl().replace("/api/v1/", "/service/cleaning"), loadedUrl(page));
		// the dot stays hidden on the next visit
		ListView again = openMine().findViewById(R.id.lv);
		assertEquals(View.INVISIBLE, again.getChildAt(0).findViewById(R.id.iv_new).getVisibility());

		mine.findViewById(R.id.layout_common_question).performClick();
		WebViewActivity faq = (WebViewActivity) AppDriver.follow(AppDriver.nextStarted());
		assertEquals("http://m.lodging.example/appFAQ", loadedUrl(faq));
		assertEquals(mine.getString(R.string.set_msg_common_question), text(faq, R.id.mainTitle));
	}

	private static String loadedUrl(WebViewActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** Mine as the room tab opens it, from its title bar's setting button. */
	private static MineActivity openMine() throws Exception {
		Activity rooms = AppDriver.start(TabRoomListActivity.class, new Intent());
		rooms.findViewById(R.id.btn_setting).performClick();
		return (MineActivity) AppDriver.follow(AppDriver.nextStarted());
	}

	private static String text(Object root, int id) {
		View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
