/*
 * Opens the app's SQLite database through ORMLite and defines a schema of six tables, one per bean
 * class. Android calls onCreate when the file is first made and onUpgrade when DATABASE_VERSION is
 * above the stored version. The upgrade drops every table and rebuilds it, so all stored rows are
 * lost. DAO classes take this helper and call getDao on it.
 */
package com.raltalia.landlord.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.beans.AccountMiscInfo;
import com.raltalia.landlord.beans.ChatMessage;
import com.raltalia.landlord.beans.LocalUser;
import com.raltalia.landlord.beans.RoomDetail;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.beans.Setting;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private Logger logger = new Logger(DatabaseHelper.class);

	private static final String DATABASE_NAME = "mayi_landlord.sqlite";
	/**
	 * On existing installs, raising this number triggers onUpgrade, and with it the full drop and
	 * rebuild.
	 */
	private static final int DATABASE_VERSION = 2; // 每次数据结构变化必须修改版本号
	
	public DatabaseHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public DatabaseHelper(Context context, String databaseName) {
		super(context, databaseName, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase arg0, ConnectionSource connectionSource) {
		// Tables are created in this order. If one throws, the tables before it remain, the rest
		// are skipped, and only a log entry records it.
		try {
			TableUtils.createTable(connectionSource, LocalUser.class);
			TableUtils.createTable(connectionSource, ChatMessage.class);
			TableUtils.createTable(connectionSource, RoomDetail.class);
			TableUtils.createTable(connectionSource, Session.class);
			TableUtils.createTable(connectionSource, AccountMiscInfo.class);
			TableUtils.createTable(connectionSource, Setting.class);
			logger.i("数据库初始化完成");
		} catch (Exception e) {
			logger.e("创建数据库失败,%s", e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		logger.i("数据库升级完成");
		if(oldVersion < newVersion){
			// The drop must come before onCreate, since createTable fails on a table that already
			// exists.
			dropAllTables();
			onCreate(sqLiteDatabase, connectionSource);
			logger.i("数据库升级完成");
		}
	}
	
	public void saveCollectionRoom(){
		// getWritableDatabase opens the file and runs onCreate or onUpgrade when needed. The
		// returned handle is not kept.
		this.getWritableDatabase();
	}
	
	@Override
	public void close() {
		super.close();
	}
	
	private void dropAllTables(){
		try {
			// The true flag makes dropTable ignore errors such as a missing table, so a partly
			// built schema can still be dropped.
			TableUtils.dropTable(connectionSource, LocalUser.class, true);
			TableUtils.dropTable(connectionSource, ChatMessage.class, true);
			TableUtils.dropTable(connectionSource, RoomDetail.class, true);
			TableUtils.dropTable(connectionSource, Session.class, true);
			TableUtils.dropTable(connectionSource, AccountMiscInfo.class, true);
			TableUtils.dropTable(connectionSource, Setting.class, true);
			logger.i("数据库删除完成");
		} catch (SQLException e) {
			e.printStackTrace();
			logger.e("删除数据库失败,%s", e.toString());
		}
	}
}
