/*
 * Shows the about screen with a title bar, a phone row and the app's version name. onCreate sets
 * up the title and the views, then onClick handles each tap. A hidden run of taps on the icon and
 * the description, counted in clickCount, opens a dialog with the channel, the API base URL, the
 * version name and the version code. getVersion and getVersionCode read the installed package info
 * and fall back to string resources if the lookup throws.
 */
package com.raltalia.landlord.pages.about;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltalia.common.BaseApplication;
import com.raltalia.common.views.CActionPromptDialog;
import com.raltalia.landlord.R;
import com.raltalia.landlord.utils.BaseActivity;
import com.raltalia.landlord.utils.IntentUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private Button butnBack;
	private TextView tvMainTitle;
	private View layoutTelView;
	private View layoutMayiIcon;
	private View layoutMayiDesc;
	private TextView tvVersion;

	/**
	 * Progress through the hidden tap run, from 0 to 2; reaching 3 shows the version dialog and
	 * starts over at 0.
	 */
	private int clickCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page);

		initTitle();
		initViews();
	}

	private void initViews() {
		layoutTelView = findViewById(R.id.layout_tel);
		layoutTelView.setOnClickListener(this);

		layoutMayiIcon = findViewById(R.id.iv_mayi_icon);
		layoutMayiIcon.setOnClickListener(this);

		layoutMayiDesc = findViewById(R.id.tv_mayi_desc);
		layoutMayiDesc.setOnClickListener(this);

		tvVersion = (TextView) findViewById(R.id.tv_version);
		tvVersion.setText(getVersion());
	}

	private void initTitle() {
		butnBack = (Button) findViewById(R.id.butnLeft);
		butnBack.setVisibility(View.VISIBLE);
		butnBack.setOnClickListener(this);

		tvMainTitle = (TextView) findViewById(R.id.mainTitle);
		tvMainTitle.setText(getString(R.string.about_page_title));
		tvMainTitle.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Stays false for the back button, the phone row and any tap out of turn, so all of these
		// reset the run below.
		boolean canCount = false;
		if (v == butnBack) {
			finish();
		} else if (v == layoutTelView) {
			dialTel();
		} else if (v == layoutMayiIcon) {
			// The icon counts only as the first or second tap. Valid runs are icon, icon, desc and
			// icon, desc, desc; a tap on the description first, or a third tap on the icon, drops
			// the count to 0.
			if (clickCount >= 0 && clickCount <= 1) {
				canCount = true;
			}
		} else if (v == layoutMayiDesc) {
			if (clickCount >= 1 && clickCount <= 2) {
				canCount = true;
			}
		}

		if (canCount) {
			clickCount++;
			if (clickCount == 3) {
				clickCount = 0;
				showVersionInfo();
			}
		} else {
			clickCount = 0;
		}
	}
	
	private void dialTel() {
		// The dialer opens only from the positive button; the negative button has no listener and
		// just closes the dialog.
		Dialog alertDialog = new AlertDialog.Builder(this).
                setTitle(getString(R.string.app_name)).
                setMessage("拨打  400-000-0000").
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	IntentUtils.showDialActivity(AboutActivity.this, " 400-000-0000");
                    }
                }).
                setNegativeButton("取消", null).
                create();
        alertDialog.show();
	}

	/**
	 * Built only from local config and package info, so it needs no network; the channel and
	 * server URL go in the body and the two version strings go in the title.
	 */
	private void showVersionInfo() {
		String url = BaseApplication.getInstance().getConfig().getApiBaseUrl();
		StringBuffer content = new StringBuffer();
		content.append("渠道号:"
				+ BaseApplication.getInstance().getConfig().getChannel());
		content.append("\n");
		content.append("服务器:" + url);

		CActionPromptDialog aboutDialog = new CActionPromptDialog(this);

		String version = getVersion();
		StringBuffer versionTip = new StringBuffer("版本:");
		versionTip.append(" ");
		versionTip.append(version);
		versionTip.append(" 版本号: ");
		versionTip.append(getVersionCode());
		aboutDialog.setTitle(versionTip.toString());
		aboutDialog.setContent(content.toString());

		aboutDialog.setActionButton("确定",
				new CActionPromptDialog.CActionListener() {
					@Override
					public void onAction() {
						clickCount = 0;
					}
				});

		aboutDialog.show();
	}

	/**
	 * Always keeps the "v" prefix, even in the fallback; for example, versionName 2.1 gives
	 * "v2.1".
	 */
	public String getVersion() {
		StringBuilder version = new StringBuilder();
		version.append("v");
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version.append(info.versionName);
		} catch (Exception e) {
			version.append(getString(R.string.about_version));
			e.printStackTrace();
		}
		return version.toString();
	}

	/**
	 * Gives the integer versionCode as text with no prefix (21 gives "21"), or the
	 * about_version_code string if the lookup fails.
	 */
	public String getVersionCode() {
		StringBuilder version = new StringBuilder();
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version.append(info.versionCode);
		} catch (Exception e) {
			version.append(getString(R.string.about_version_code));
			e.printStackTrace();
		}
		return version.toString();
	}
}
