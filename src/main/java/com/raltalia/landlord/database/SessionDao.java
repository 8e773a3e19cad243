/*
 * Stores Session rows through ORMLite and returns them newest first by the timestamp column.
 * createSession and updateSession both use createOrUpdate, so either one inserts a new row or
 * overwrites the row with the same id. Deletes cover one session or the whole table, and every
 * SQLException is logged and swallowed.
 */
package com.raltalia.landlord.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.beans.Session;

import java.sql.SQLException;
import java.util.List;

public class SessionDao {

	private static Logger logger = new Logger(SessionDao.class);
	
	private Dao<Session, Integer> dao;
	
	public SessionDao(DatabaseHelper databaseHelper){
		try {
			dao = databaseHelper.getDao(Session.class);
		} catch (SQLException e) {
			logger.e("创建sessionDao失败:%s", e.toString());
		}
	}
	
	public void createSession(Session beanSession) {
		try {
			dao.createOrUpdate(beanSession);
		} catch (SQLException e) {
			logger.e("创建session失败:%s", e.toString());
		}
	}
	
	public void deleteAllSessions() {
		try {
			DeleteBuilder<Session, Integer> delBuilder = dao.deleteBuilder();
			// A DeleteBuilder with no where clause deletes every row.
			PreparedDelete<Session> prepareDelete = delBuilder.prepare();
			dao.delete(prepareDelete);
		} catch (SQLException e) {
			logger.e("删除全部session失败:%s", e.toString());
		}
	}

	public void deleteSession(Session session) {
		try {
			// Matches by the session's id, so a session that was never stored deletes nothing.
			dao.delete(session);
		} catch (SQLException e) {
			logger.e("删除全部session失败:%s", e.toString());
		}
	}

	public void updateSession(Session session) {
		try {
			dao.createOrUpdate(session);
		} catch (SQLException e) {
			logger.e("update session失败:%s", e.toString());
		}
	}

	public List<Session> loadAllSessions() {
		List<Session> result = null;
		try {
			QueryBuilder<Session, Integer> queryBuilder = dao.queryBuilder();
			// false sorts descending, so the latest timestamp comes first. On failure the method
			// returns null.
			queryBuilder.orderBy("timestamp", false);
			PreparedQuery<Session> preparedQuery = queryBuilder.prepare();
			result = dao.query(preparedQuery);
		} catch (SQLException e) {
			logger.e("载入session失败:%s", e.toString());
		}
		return result;
	}
	
}
