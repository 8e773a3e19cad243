package com.raltalia.landlord.manager;

import android.content.Context;

import com.raltalia.landlord.beans.Setting;
import com.raltalia.landlord.database.DatabaseHelper;
import com.raltalia.landlord.database.SettingDao;

/**
 * 设置管理类：通知、声音和震动开关,保存在全局数据库中
 */
public class SettingManager {

	private Context context;
	private SettingDao settingDao;
	private Setting setting;

	public SettingManager(Context context, DatabaseHelper dbHelper) {
		this.context = context;
		settingDao = new SettingDao(dbHelper);
	}

	/**
	 * Never null: with no stored row a default, everything switched on, is stored and returned.
	 * The row is read once and then kept.
	 */
	public Setting getSetState() {
		if (setting == null) {
			setting = settingDao.querySetState();
			if (setting == null) {
				setting = new Setting();
				settingDao.createSetState(setting);
			}
		}
		return setting;
	}

	/**
	 * 保存设置
	 */
	public void setSettingState(Setting setting) {
		this.setting = setting;
		settingDao.updateSetState(setting);
	}
}
