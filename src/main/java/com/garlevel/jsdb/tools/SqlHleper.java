/*
 * Keeps favourite news items in a local SQLite table named collect. addCollect and getNewsList
 * each open a fresh helper and database and close it in finally, so no connection is held between
 * calls. Only the fields shown in the table survive a save; anything else in NewsPub is not
 * stored.
 */
package com.garlevel.jsdb.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlevel.jsdb.bean.NewsExt;
import com.garlevel.jsdb.bean.NewsPub;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻收藏（本地 SQLite）
 */
public class SqlHleper {

	private static final String DB_NAME = "jsdb.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate collect, which deletes every saved
	 * favourite.
	 */
	private static final int DB_VERSION = 1;

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// newsid is UNIQUE, so each news item is stored at most once. _id grows with every
			// insert and records save order, which getNewsList sorts by.
			db.execSQL("CREATE TABLE collect (_id INTEGER PRIMARY KEY AUTOINCREMENT, newsid INTEGER UNIQUE,"
					+ " title TEXT, degist TEXT, categoryid TEXT, type INTEGER, infotype INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS collect");
			onCreate(db);
		}
	}

	/**
	 * 收藏新闻
	 */
	public void addCollect(NewsPub news, Context context) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		try {
			NewsExt ext = news.getNewsExt();
			ContentValues values = new ContentValues();
			values.put("newsid", news.getId());
			values.put("title", news.getTitle());
			values.put("degist", news.getDegist());
			values.put("categoryid", news.getCategoryId());
			// A missing NewsExt, or a NewsExt with a null type, is stored as 0 so the column never
			// holds null.
			values.put("type", ext == null || ext.getType() == null ? 0 : ext.getType());
			values.put("infotype", ext == null ? 0 : ext.getInfoType());
			// newsid 唯一：已收藏时不插入
			db.insertWithOnConflict("collect", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} finally {
			db.close();
		}
	}

	/**
	 * 分页取收藏，最近收藏的在前
	 * @param page 从 1 开始
	 * @return 出错时为 null
	 */
	public List<NewsPub> getNewsList(Context context, int page, int pageSize) {
		SQLiteDatabase db = null;
		try {
			db = new DBHelper(context).getReadableDatabase();
			// The offset is (page - 1) * pageSize, so page 3 with pageSize 10 skips the 20 newest
			// rows and returns the next 10.
			Cursor cursor = db.rawQuery("SELECT newsid, title, degist, categoryid, type, infotype FROM collect"
					+ " ORDER BY _id DESC LIMIT ? OFFSET ?",
					new String[] { String.valueOf(pageSize), String.valueOf((page - 1) * pageSize) });
			List<NewsPub> list = new ArrayList<NewsPub>();
			while (cursor.moveToNext()) {
				NewsPub news = new NewsPub();
				news.setId(cursor.getInt(0));
				news.setTitle(cursor.getString(1));
				news.setDegist(cursor.getString(2));
				news.setCategoryId(cursor.getString(3));
				// Every row gets a NewsExt, so an item saved without one comes back with type and
				// infotype 0.
				NewsExt ext = new NewsExt();
				ext.setType(cursor.getInt(4));
				ext.setInfoType(cursor.getInt(5));
				news.setNewsExt(ext);
				list.add(news);
			}
			cursor.close();
			return list;
		} catch (SQLiteException e) {
			Tools.log("collect: " + e);
			return null;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
