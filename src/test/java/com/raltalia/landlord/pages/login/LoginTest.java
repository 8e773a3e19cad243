/*
 * Drives TabLoginManagerActivity, started fresh before each test, against the server of the
 * StandInServer rule. The page helper switches the ViewPager without animation and finds the
 * page's fragment by the FragmentPagerAdapter tag "android:switcher:<pager id>:<position>". Page 0
 * is the account form and page 1 the mobile form. submit fills both fields, taps login and idles
 * once, so a locally refused input shows its toast at once, while server replies are awaited with
 * idleUntil. smsCodeOf captures System.out while requesting a code and reads the code from the
 * printed line.
 */
package com.raltalia.landlord.pages.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltalia.landlord.AppDriver;
import com.raltalia.landlord.AppTestRunner;
import com.raltalia.landlord.R;
import com.raltalia.landlord.StandInServer;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.database.UserDao;
import com.raltalia.landlord.pages.home.TabHostActivity;
import com.raltalia.landlord.service.MessageService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screen (TabLoginManagerActivity): the account form and the mobile form with its SMS
 * code, against the server stand-in.
 */
@RunWith(AppTestRunner.class)
public class LoginTest {
	@Rule
	public final StandInServer server = new StandInServer();
	private TabLoginManagerActivity login;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own activity, so toasts and finishing state never carry over between
		// tests.
		login = AppDriver.start(TabLoginManagerActivity.class, new Intent());
	}

	@Test
	public void accountLoginStoresTheLandlordAndOpensTheTabHost() throws Exception {
		View form = page(0);
		submit(form, "landlord", "landlord123");
		// The screen finishing shows the server's answer has been handled; only after that is the
		// next intent read.
		assertTrue(AppDriver.idleUntil(login::isFinishing));

		assertEquals(TabHostActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		assertEquals("1001", LandlordApplication.getInstance().getUserManager().getUser().getUserId());
		// A new UserDao reads the database copy, so this checks that the user was stored, not only
		// kept in the user manager.
		assertEquals("1001", new UserDao(LandlordApplication.getInstance().getDatabaseHelper()).queryUser().getUserId());
		// A successful login also starts MessageService.
		assertEquals(MessageService.class.getName(),
				shadowOf(AppDriver.app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void accountLoginRefusals() throws Exception {
		View form = page(0);
		// A name of a single space counts as empty and is refused before any request, so the toast
		// is there after one idle.
		submit(form, " ", "landlord123");
		assertEquals(login.getString(R.string.login_username_is_null), ShadowToast.getTextOfLatestToast());
		submit(form, "landlord", " ");
		assertEquals(login.getString(R.string.login_password_is_null), ShadowToast.getTextOfLatestToast());

		// A wrong password gets past the local checks, so its toast is awaited rather than read at
		// once.
		submit(form, "landlord", "wrong");
		assertTrue(AppDriver.idleUntil(() -> "账号或者密码错误".equals(ShadowToast.getTextOfLatestToast())));

		String landlordOnly = login.getString(R.string.login_use_landlord_account);
		// Valid guest credentials are refused: no user is kept and no screen is started.
		submit(form, "guest", "guest123");
		assertTrue(AppDriver.idleUntil(() -> landlordOnly.equals(ShadowToast.getTextOfLatestToast())));
		assertNull(LandlordApplication.getInstance().getUserManager().getUser());
		assertNull(AppDriver.nextStarted());
	}

	@Test
	public void mobileLoginWithTheSmsCode() throws Exception {
		View form = page(1);
		((EditText) form.findViewById(R.id.account_name)).setText("13800000001");
		// Tapping for the code hides the button and starts the countdown at 60.
		String code = smsCodeOf(form, "13800000001");

		// the button gives way to the 60 s ring, and comes back when it has run out
		View button = form.findViewById(R.id.btn_auth);
		TextView secondsLeft = form.findViewById(R.id.tv_time);
		assertEquals(View.GONE, button.getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.login_circle_progress).getVisibility());
		assertEquals("60", secondsLeft.getText().toString());
		// Half the countdown leaves "30". The next idle brings the total to 60 100 ms, 100 ms past
		// the end, so the last tick has certainly run.
		AppDriver.idle(30000);
		assertEquals("30", secondsLeft.getText().toString());
		AppDriver.idle(30100);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.layout_send_time).getVisibility());

		((EditText) form.findViewById(R.id.account_pwd)).setText(code);
		form.findViewById(R.id.login_btn).performClick();
		assertTrue(AppDriver.idleUntil(login::isFinishing));
		assertEquals(TabHostActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		assertEquals("13800000001", LandlordApplication.getInstance().getUserManager().getUser().getMobile());
	}

	@Test
	public void mobileLoginRefusals() throws Exception {
		View form = page(1);
		// The number is short and the code empty, yet the code tip is shown: the code is checked
		// before the number.
		submit(form, "1380000", "");
		assertEquals(login.getString(R.string.login_input_auth_tips), ShadowToast.getTextOfLatestToast());
		submit(form, "1380000", "123456");
		assertEquals(login.getString(R.string.login_auth_mobile_tips), ShadowToast.getTextOfLatestToast());

		// Clears the submit's toast, so the next assertion can only see a toast raised by the
		// get-code tap.
		ShadowToast.reset();
		form.findViewById(R.id.btn_auth).performClick();
		assertEquals(login.getString(R.string.login_auth_mobile_tips), ShadowToast.getTextOfLatestToast());
		// Once the queued work has run, the button still shows, so no countdown starts for a
		// refused number.
		AppDriver.settle();
		assertEquals(View.VISIBLE, form.findViewById(R.id.btn_auth).getVisibility());
		assertNull(AppDriver.nextStarted());
	}

	/** The form on the given page of the login pager, shown as a tap on its tab would show it. */
	private View page(int position) {
		ViewPager pager = login.findViewById(R.id.pager);
		// false skips the smooth scroll, so a single idle is enough for the page and its fragment
		// to be in place.
		pager.setCurrentItem(position, false);
		AppDriver.idle(0);
		return login.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	private static void submit(View form, String name, String password) {
		((EditText) form.findViewById(R.id.account_name)).setText(name);
		((EditText) form.findViewById(R.id.account_pwd)).setText(password);
		form.findViewById(R.id.login_btn).performClick();
		AppDriver.idle(0);
	}

	/** Taps "get code" and reads the code the stand-in sends by SMS (it prints it). */
	private static String smsCodeOf(View form, String mobile) throws InterruptedException {
		// The old stream is kept so the finally block can restore it even when the tap or the wait
		// fails.
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		// autoflush makes each printed line reach the buffer as soon as it is written.
		System.setOut(new PrintStream(sms, true));
		Matcher code;
		try {
			form.findViewById(R.id.btn_auth).performClick();
			Pattern pattern = Pattern.compile("SMS to " + mobile + ": authcode (\\d+)");
			// The buffer is read only after the button has hidden, which shows the code request
			// went through.
			assertTrue(AppDriver.idleUntil(() -> form.findViewById(R.id.btn_auth).getVisibility() == View.GONE));
			code = pattern.matcher(sms.toString());
		} finally {
			System.setOut(out);
		}
		// find searches anywhere in the captured output, which may hold other lines besides the
		// SMS.
		assertTrue(code.find());
		return code.group(1);
	}
}
