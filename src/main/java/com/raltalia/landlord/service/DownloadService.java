package com.raltalia.landlord.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.BackgroundUtils;
import com.raltalia.common.utils.Logger;
import com.raltalia.common.utils.ToastUtils;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.network.LandlordRequestFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查更新
 *
 * Asks the server for a newer version (appversions). A newer version is offered in a dialog over
 * the current screen with its notice; "现在升级" opens its download address. The boolean extra
 * "flag" marks a check the user asked for, which also reports that no update exists or that the
 * check failed. The service stops itself when the answer has been handled.
 */
public class DownloadService extends Service {
	private static Logger logger = new Logger(DownloadService.class);

	private HttpRequest checkUpdateRequest;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final boolean userRequested = intent != null && intent.getBooleanExtra("flag", false);

		// A check already under way answers this start too.
		if (checkUpdateRequest != null) {
			checkUpdateRequest.setResponseHandler(null);
			checkUpdateRequest.cancel();
		}
		checkUpdateRequest = LandlordRequestFactory.createCheckUpdateRequest();
		checkUpdateRequest.setResponseHandler(new ApiResponseHandler() {

			@Override
			public void onSuccess(Object content) {
				checkUpdateRequest = null;
				// Only the first element of "data" is read; an empty array means this version is
				// the newest.
				JSONArray infos = ((JSONObject) content).optJSONArray("data");
				JSONObject info = infos == null ? null : infos.optJSONObject(0);
				if (info != null) {
					showUpdateDialog(info.optString("version"), info.optString("updateNotice"),
							info.optString("updateUrl"));
				} else if (userRequested) {
					ToastUtils.showShortToast(getApplicationContext(), "已经是最新版本");
				}
				stopSelf(startId);
			}

			@Override
			public void onFailure(Exception error) {
				logger.e("检查更新失败:%s", error.toString());
				checkUpdateRequest = null;
				if (userRequested) {
					ToastUtils.showShortToast(getApplicationContext(), "检查更新失败,请稍后再试");
				}
				stopSelf(startId);
			}
		});
		checkUpdateRequest.start(LandlordApplication.getInstance().getHttpEngine());
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (checkUpdateRequest != null) {
			checkUpdateRequest.setResponseHandler(null);
			checkUpdateRequest.cancel();
			checkUpdateRequest = null;
		}
	}

	/**
	 * The dialog needs a screen: it shows only while the app is in the foreground, over the
	 * current activity.
	 */
	private void showUpdateDialog(String version, String updateNotice, final String updateUrl) {
		Context current = LandlordApplication.getCurrentActivity();
		if (!BackgroundUtils.getInstance().isAppOnForeground() || !(current instanceof Activity)
				|| ((Activity) current).isFinishing()) {
			logger.i("发现新版本%s,应用不在前台,不提示", version);
			return;
		}
		final Activity activity = (Activity) current;
		new AlertDialog.Builder(activity).setTitle("发现新版本(" + version + ")")
				.setMessage(updateNotice).setIcon(R.drawable.icon)
				.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The download address is handed to the app that opens it, e.g. a
						// browser.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
						activity.startActivity(intent);
					}
				}).setNegativeButton("下次再说", null).create().show();
	}
}
