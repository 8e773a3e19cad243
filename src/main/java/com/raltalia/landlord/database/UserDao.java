/*
 * Keeps a local user as a LocalUser row. queryUser reads the first row, deleteUser clears them
 * all, and create or update write a given user. Errors are logged and swallowed.
 */
package com.raltalia.landlord.database;

import com.j256.ormlite.dao.Dao;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.beans.LocalUser;

import java.sql.SQLException;
import java.util.List;

public class UserDao {
	
	private Logger logger = new Logger(UserDao.class);
	private Dao<LocalUser, Integer> userDao;
	
	public UserDao(DatabaseHelper databaseHelper){
		try {
			userDao = databaseHelper.getDao(LocalUser.class);
		} catch (SQLException e) {
			logger.e("创建UserDao失败:%s", e.toString());
		}
	}

	public LocalUser queryUser() {
		logger.i("查询用户");
		try {
			List<LocalUser> result = userDao.queryForAll();
			if(result.size() > 0){
				return result.get(0);
			}
		} catch (SQLException e) {
			logger.e("查询User失败:%s", e.toString());
		}
		logger.i("未查询到用户");
		return null;
	}
	
	public void deleteUser() {
		try {
			// Loads every row and deletes that list, so all users are removed, not just one.
			List<LocalUser> users = userDao.queryForAll();
			userDao.delete(users);
		} catch (SQLException e) {
			logger.e("删除User失败:%s", e.toString());
		}
	}

	public void createUser(LocalUser user) {
		// user must be non-null, since getUserId runs outside the try. create only inserts, so a
		// user whose id is already stored fails and is logged.
		logger.i("创建用户,%s", user.getUserId());
		try {
			userDao.create(user);
		} catch (SQLException e) {
			logger.e("创建User失败:%s", e.toString());
		}
	}

	public void updateUser(LocalUser user) {
		try {
			userDao.update(user);
		} catch (SQLException e) {
			logger.e("更新User失败:%s", e.toString());
		}
	}
}
