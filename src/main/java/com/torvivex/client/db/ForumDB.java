/*
 * Opens and closes the SQLite file "forumindex.db" through a private SQLiteOpenHelper. openDB gets
 * a writable database, which creates tbl_forum the first time the file is made, and hands it to
 * DBBaseService.init so the static service methods can use it. openDB must therefore run before
 * any ForumDBService call. close shuts both the database and the helper, but the handle already
 * given to DBBaseService is not cleared.
 */
package com.torvivex.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ForumDB {
	/**
	 * 版本号
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * 数据库名称
	 */
	private static final String DATABASE_NAME = "forumindex.db";
	/**
	 * 数据帮助类
	 */
	private DataBaseHelper mDBHelper;
	/**
	 * 数据库操作类
	 */
	private SQLiteDatabase mDB;
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 
	 * @param c 上下文
	 */
	public ForumDB(Context c){
		mContext=c;
	}
	/**
	 * 打开数据库
	 */
	public void openDB() {
		try {
			mDBHelper = new DataBaseHelper(mContext);
			// On failure the exception is only printed and mDB stays null, so isOpen reports
			// false.
			mDB = mDBHelper.getWritableDatabase();
			//初始化数据库
			DBBaseService.init(mDB);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 是否打开
	 * @return
	 */
	public boolean isOpen(){
		// False if openDB failed or close already ran, since mDB is null then.
		return mDB != null && mDB.isOpen();
	}
	/**
	 * 关闭
	 */
	public void close() {
		try {
			if (mDB != null && mDB.isOpen()) {
				mDB.close();
				// Setting it to null makes isOpen return false and a repeated close skip this
				// block.
				mDB = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (mDBHelper != null) {
				mDBHelper.close();
				mDBHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据库帮助类
	 */
	private static class DataBaseHelper extends SQLiteOpenHelper {
		/**
		 * 
		 * @param context
		 */
		public DataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet.
			db.execSQL(ForumDBService.FORUM_TBL);
		}

		/**
		 * Runs only when DATABASE_VERSION rises above the stored version, and changes nothing.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
	
}
