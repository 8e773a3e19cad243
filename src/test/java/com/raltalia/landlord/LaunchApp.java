package com.raltalia.landlord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import apistub.ApiServer;

import com.raltalia.landlord.pages.guide.GuideActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Start the app": not a regular test (the name doesn't match surefire's *Test pattern).
 * Run with  mvn -q test -Prun   (or  mvn -q test -Dtest=LaunchApp).
 * Starts the server stand-in, then the manifest's launcher Activity as a phone would, and follows
 * each activity the app starts: prints each screen's visible texts and writes a PNG of it to
 * target/screenshots/. On the guide's last page it taps the image, as a person does to go on.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		ApiServer server = AppDriver.startServer();
		System.out.println("server stand-in: " + server.getBaseUrl());
		Context context = AppDriver.app();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
		}
		for (int screen = 1; intent != null && screen <= 6; screen++) {
			Activity activity = AppDriver.follow(intent);
			AppDriver.idle(1500);
			AppDriver.settle();
			show(screen, activity);
			intent = AppDriver.nextStarted();
			if (intent == null && activity instanceof GuideActivity) {
				ViewPager pager = activity.findViewById(R.id.guide_pager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
				AppDriver.idle(0);
				for (int i = 0; i < pager.getChildCount(); i++) {
					View image = pager.getChildAt(i).findViewById(R.id.iv_guide);
					if (image.hasOnClickListeners()) {
						image.performClick();
					}
				}
				AppDriver.idle(1500);
				intent = AppDriver.nextStarted();
			}
		}
		server.stop();
	}

	private static void show(int screen, Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("=== " + activity.getClass().getName() + " ===");
		for (String text : ScreenText.visibleTexts(activity)) {
			System.out.println(text);
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screenshots/" + screen + "-" + name + ".png");
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
	}
}
