/*
 * Treats the Setting table as holding one settings row: reads return the first row found, and
 * writes go through createOrUpdate. SQLExceptions are logged and never thrown.
 */
package com.raltalia.landlord.database;

import com.j256.ormlite.dao.Dao;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.beans.Setting;

import java.sql.SQLException;
import java.util.List;

public class SettingDao {
	
	private Logger logger = new Logger(SettingDao.class);
	private Dao<Setting, Integer> settingDao;
	
	public SettingDao(DatabaseHelper databaseHelper){
		try {
			settingDao = databaseHelper.getDao(Setting.class);
		} catch (SQLException e) {
			logger.e("创建setDao失败:%s", e.toString());
		}
	}

	public Setting querySetState() {
		try {
			List<Setting> result = settingDao.queryForAll();
			// With several rows, only the first one returned is used. An empty table and a failed
			// query both end in null.
			if(result.size() > 0){
				return result.get(0);
			}
		} catch (SQLException e) {
			logger.e("查询设置失败:%s", e.toString());
		}
		logger.i("未查询到设置");
		return null;
	}

	public void updateSetState(Setting setting) {
		try {
			settingDao.createOrUpdate(setting);
		} catch (SQLException e) {
			logger.e("更新Setting失败:%s", e.toString());
		}
	}

	/**
	 * This is the same call as updateSetState, so on a stored setting it updates that row instead
	 * of adding one.
	 */
	public void createSetState(Setting setting) {
		try {
			settingDao.createOrUpdate(setting);
		} catch (SQLException e) {
			logger.e("创建Setting失败:%s", e.toString());
		}
	}
	
	public void deleteSetState(Setting setState) {
		try {
			settingDao.delete(setState);
		} catch (SQLException e) {
			logger.e("delete set info失败:%s", e.toString());
		}
	}
}
