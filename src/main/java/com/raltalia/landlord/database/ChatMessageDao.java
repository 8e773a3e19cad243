/*
 * Reads and writes ChatMessage rows through an ORMLite Dao, keyed by an Integer id, that it gets
 * once from DatabaseHelper. Messages are grouped per conversation by the target_user_id column.
 * One method loads the newest page, and another pages further back from a given message by id.
 * Each method catches SQLException and logs it, so queries return null instead of throwing.
 */
package com.raltalia.landlord.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.beans.ChatMessage;

import java.sql.SQLException;
import java.util.List;

public class ChatMessageDao {
	
	private static Logger logger  = new Logger(ChatMessageDao.class);

	/**
	 * Stays null if getDao fails in the constructor.
	 */
	private Dao<ChatMessage, Integer> dao;
	
	public ChatMessageDao(DatabaseHelper databaseHelper){
		try {
			dao = databaseHelper.getDao(ChatMessage.class);
		} catch (SQLException e) {
			logger.e("创建ChatMessageDao失败:%s", e.toString());
		}
	}
	
	/**
	 * 加载最近20条消息
	 * @param targetUserId
	 * @return
	 */
	public List<ChatMessage> queryRecent20Messages(String targetUserId){
		List<ChatMessage> result = null;
		try {
			QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
			builder.where().eq("target_user_id", targetUserId);
			// Descending id puts the newest stored message first. With ids 1 to 30 for one user,
			// the result runs from 30 down to 11.
			builder.orderBy("id", false);
			builder.limit(20L);
			result = dao.query(builder.prepare());
		} catch (SQLException e) {
			logger.e("查询ChatMessage失败:%s", e.toString());
		}
		return result;
	}
	
	/**
	 * 查询更20条历史记录
	 * @param message 基于的消息
	 * @return
	 */
	public List<ChatMessage> queryMore20Messages(ChatMessage message){
		return queryMessages(message, 20);
	}
	
	/**
	 * 查询更多的历史记录，复用代码
	 * @param message
	 * @param size
	 * @return
	 */
	public List<ChatMessage> queryMessages(ChatMessage message, int size){
		// Returns null when the query fails. The anchor message must be non-null, since
		// getTargetUserId and getId are called on it.
		List<ChatMessage> result = null;
		try {
			QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
			// The rows before the anchor: anchor id 50 with size 20 returns up to 20 rows with
			// id < 50, starting at 49.
			builder.where().eq("target_user_id", message.getTargetUserId())
					.and().lt("id", message.getId());
			builder.orderBy("id", false);
			builder.limit(Long.valueOf(size));
			result = dao.query(builder.prepare());
		} catch (SQLException e) {
			logger.e("查询ChatMessage失败:%s", e.toString());
		}
		return result;
	}
	
	/**
	 * 调用create
	 * @param message
	 */
	public void saveMessage(ChatMessage message){
		try {
			dao.create(message);
		} catch (SQLException e) {
			logger.e("保存ChatMessage失败:%s", e.toString());
		}
	}

	/**
	 * 批量保存消息
	 * @param messages
	 */
	public void saveMessages(List<ChatMessage> messages) {
		try {
			// A failure stops the loop: messages before it stay saved and those after it are
			// skipped, since no transaction wraps the loop.
			for(ChatMessage aMessage: messages){
				dao.create(aMessage);
			}
		} catch (SQLException e) {
			logger.e("保存ChatMessage失败:%s", e.toString());
		}
	}
	
	/**
	 * 删除某个用户所有消息
	 * @param targetUserId
	 */
	public void deleteMessagesOfTargetUser(String targetUserId){
		try {
			DeleteBuilder<ChatMessage, Integer> builder = dao.deleteBuilder();
			// Removes the whole conversation for that target user in one DELETE and leaves other
			// users' rows untouched.
			builder.where().eq("target_user_id", targetUserId);
			dao.delete(builder.prepare());
		} catch (SQLException e) {
			logger.e("删除用户的ChatMessage失败,targetUserId=%s,:%s", targetUserId, e.toString());
		}
	}

	/**
	 * 更新消息
	 * @param message
	 */
	public void updateMessage(ChatMessage message) {
		try {
			// update writes by the message's id, so the message must already be stored under that
			// id.
			dao.update(message);
		} catch (SQLException e) {
			logger.e("update ChatMessage失败:%s", e.toString());
		}
	}
}
