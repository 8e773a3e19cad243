/*
 * Keeps a local copy of RoomDetail rows that is replaced as a whole. updateAllRooms clears the
 * table and writes the given list, and queryAllRooms reads everything back. SQLExceptions are
 * logged, not thrown.
 */
package com.raltalia.landlord.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.beans.RoomDetail;

import java.sql.SQLException;
import java.util.List;

public class RoomDao {

	private static Logger logger = new Logger(RoomDao.class);
	
	private Dao<RoomDetail, Integer> dao;
	
	public RoomDao(DatabaseHelper databaseHelper){
		try {
			dao = databaseHelper.getDao(RoomDetail.class);
		} catch (SQLException e) {
			logger.e("创建RoomDao失败:%s", e.toString());
		}
	}
	
	public void deleteAllRooms(){
		try {
			DeleteBuilder<RoomDetail, Integer> builder = dao.deleteBuilder();
			dao.delete(builder.prepare());
		} catch (SQLException e) {
			logger.e("删除rooms失败:%s", e.toString());
		}
	}
	
	/**
	 * Returns null, not an empty list, when the query fails.
	 */
	public List<RoomDetail> queryAllRooms(){
		List<RoomDetail> result = null;
		try {
			result = dao.queryForAll();
		} catch (SQLException e) {
			logger.e("查询rooms失败:%s", e.toString());
		}
		return result;
	}
	
	public void updateAllRooms(List<RoomDetail> rooms){
		// The table is cleared first, so a null or empty list leaves no rooms. Each room is saved
		// in its own try, so one failure skips only that room.
		deleteAllRooms();
		if(rooms != null && rooms.size() > 0){
			for(RoomDetail room: rooms){
				try {
					dao.createOrUpdate(room);
				} catch (SQLException e) {
					logger.e("保存roomDetail失败:%s", e.toString());
				}
			}
		}
	}
	
}
