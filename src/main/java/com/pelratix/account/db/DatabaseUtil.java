/*
 * Keeps saved accounts in a private SQLite database with one row per userName. saveUser inserts or
 * replaces a row, getAllUser returns all rows newest login first, and updateUserPassword rewrites
 * one password. getInstance shares one instance.
 */
package com.pelratix.account.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelratix.account.model.UserTO;

/**
 * 本机保存的账号，最近登录的在前
 */
public class DatabaseUtil {
	private static DatabaseUtil sInstance;

	private final Context mContext;
	private final SQLiteDatabase mDb;

	private DatabaseUtil(Context context) {
		mContext = context;
		mDb = context.openOrCreateDatabase("sdk_user.db", Context.MODE_PRIVATE, null);
		// IF NOT EXISTS lets this run on every open; making userName the primary key is what lets
		// saveUser replace rows.
		mDb.execSQL("CREATE TABLE IF NOT EXISTS user (userName TEXT PRIMARY KEY, password TEXT, uid TEXT, mobile TEXT, fast INTEGER, lastLoginTime INTEGER)");
	}

	public static synchronized DatabaseUtil getInstance(Context context) {
		// The instance is keyed on the application context, so calls from different Activities of
		// one app share one open database.
		if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
			sInstance = new DatabaseUtil(context.getApplicationContext());
		}
		return sInstance;
	}

	public void saveUser(UserTO user) {
		ContentValues values = new ContentValues();
		values.put("userName", user.getUserName());
		values.put("password", user.getPassword());
		values.put("uid", user.getUid());
		values.put("mobile", user.getMobile());
		values.put("fast", user.isFast() ? 1 : 0);
		values.put("lastLoginTime", user.getLastLoginTime());
		// CONFLICT_REPLACE removes any row with the same userName and inserts this one, so saving
		// an existing account overwrites all of its columns.
		mDb.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public UserTO[] getAllUser() {
		Cursor c = mDb.query("user", new String[] { "userName", "password", "uid", "mobile", "fast", "lastLoginTime" }, null, null, null, null,
				"lastLoginTime DESC");
		// The array is sized from the cursor count and filled in lastLoginTime DESC order, so
		// index 0 is the most recent login; an empty table gives a zero-length array.
		UserTO[] users = new UserTO[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			users[i] = new UserTO();
			users[i].setUserName(c.getString(0));
			users[i].setPassword(c.getString(1));
			users[i].setUid(c.getString(2));
			users[i].setMobile(c.getString(3));
			users[i].setFast(c.getInt(4) == 1);
			users[i].setLastLoginTime(c.getLong(5));
		}
		c.close();
		return users;
	}

	public void updateUserPassword(String userName, String password) {
		ContentValues values = new ContentValues();
		values.put("password", password);
		mDb.update("user", values, "userName = ?", new String[] { userName });
	}
}
