/*
 * Maps three toggles (push notifications, sound and vibration) onto the shared Setting object.
 * Every toggle change writes the whole object back through SettingManager at once, so the screen
 * needs no save step. The listeners are attached before the toggles are set from the stored
 * values. Any initial setChecked that actually changes a toggle therefore runs its listener, which
 * stores the same value again. Like MineActivity, it registers with the application's stack while
 * it is alive.
 */
package com.raltalia.landlord.pages.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.Setting;
import com.raltalia.landlord.manager.SettingManager;
import com.raltalia.landlord.utils.BaseActivity;

/**
 * 
 * 设置
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private Button butnBack;
	private TextView tvBackLeft;
	private TextView tvMainTitle;
	private SettingManager settingManager;
	/**
	 * Read once in onCreate; the toggle listeners change this object, and saveSetting persists it.
	 */
	private Setting setting;
	private ToggleButton tbMsgPush, tbMsgMusic, tbMsgShake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_page);

		settingManager = LandlordApplication.getInstance().getSettingManager();
		setting = settingManager.getSetState();
		initTitle();
		initViews();
		LandlordApplication.pushStack(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LandlordApplication.popStack(this);
	}

	/**
	 * Writes the entire Setting, not just the toggle that changed; it does nothing if the manager
	 * was not obtained.
	 */
	private void saveSetting() {
		if (settingManager != null)
			settingManager.setSettingState(setting);

	}

	private void initViews() {
		tbMsgPush = (ToggleButton) findViewById(R.id.msg_push);
		tbMsgMusic = (ToggleButton) findViewById(R.id.msg_music);
		tbMsgShake = (ToggleButton) findViewById(R.id.msg_shake);
		tbMsgPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setting.setEnableNotification(true);
					saveSetting();
				} else {
					// Only turning push off shows a short warning toast before the change is
					// stored; turning it on is silent.
					Toast.makeText(SettingActivity.this,
							"关闭推送您将无法收到订单通知哦~", Toast.LENGTH_SHORT)
							.show();
					setting.setEnableNotification(false);
					saveSetting();

				}
			}
		});
		tbMsgMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setting.setEnableSound(true);
					saveSetting();
				} else {
					setting.setEnableSound(false);
					saveSetting();
				}
			}
		});

		tbMsgShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setting.setEnableShake(true);
					saveSetting();
				} else {
					setting.setEnableShake(false);
					saveSetting();
				}
			}
		});
		// Initial sync from stored values, run only when a Setting was returned. Because the
		// listeners are already attached, a toggle whose layout state differs is saved again, and
		// push going to off also shows the toast.
		if (setting != null) {
			tbMsgPush.setChecked(setting.isEnableNotification());
			tbMsgMusic.setChecked(setting.isEnableSound());
			tbMsgShake.setChecked(setting.isEnableShake());
		}

	}

	private void initTitle() {
		butnBack = (Button) findViewById(R.id.butnLeft);
		tvBackLeft = (TextView) findViewById(R.id.tvButnLeft);
		butnBack.setOnClickListener(this);
		butnBack.setVisibility(View.VISIBLE);
		tvBackLeft.setOnClickListener(this);

		tvMainTitle = (TextView) findViewById(R.id.mainTitle);
		tvMainTitle.setVisibility(View.VISIBLE);
		tvMainTitle.setText(getString(R.string.set_msg_setting));
	}



	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		// Both the back button and its label close the screen; the settings are already saved, so
		// nothing is written here.
		if (view == butnBack || view == tvBackLeft) {
			this.finish();
		}
	}
}
