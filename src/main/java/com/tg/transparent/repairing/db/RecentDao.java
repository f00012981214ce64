/*
 * Static helpers over the recent table of the "record" database, keeping a list of recently
 * visited stores for each account within a window of days. The window comes from retainDay, a
 * negative day count passed into SQLite's datetime modifiers. It decides both which rows
 * getRecentStore returns and which rows clearOvertimeRecord deletes. addRecentStore removes any
 * row with the same nid, cid and account before inserting, so revisiting a store replaces its
 * entry with the new time.
 */
package com.tg.transparent.repairing.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tg.transparent.repairing.entity.RecentInfo;

import java.util.ArrayList;
import java.util.List;

public class RecentDao {
	private static SQLiteDatabase database = null;
	/**
	 * Kept negative. With -7 the bound becomes datetime('now','-7 day','localtime'), the local
	 * time seven days ago, which is compared as text with the time column.
	 */
	private static int retainDay = -7;

	public static List<RecentInfo> getRecentStore(
			DatabaseHelper databaseHelper, String account) {
		List<RecentInfo> list = new ArrayList<RecentInfo>();
		String sql = "select * from recent where time > datetime('now' ,'"
				+ retainDay + " day','localtime') and account=?";

		database = databaseHelper.getReadableDatabase();
		// String.valueOf turns a null account into the text "null".
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(account) });
		int count = cursor.getCount();
		if (count > 0) {
			int idIndex = cursor.getColumnIndex("_id");
			int nameIndex = cursor.getColumnIndex("name");
			int nidIndex = cursor.getColumnIndex("nid");
			int cidIndex = cursor.getColumnIndex("cid");
			int accountIndex = cursor.getColumnIndex("account");
			int parentIdIndex = cursor.getColumnIndex("parent_id");
			int timeIndex = cursor.getColumnIndex("time");

			while (cursor.moveToNext()) {
				RecentInfo info = new RecentInfo();
				info.setId(cursor.getInt(idIndex));
				// nid is stored as text and parsed here, so a non-numeric or null value throws
				// NumberFormatException.
				info.setNid(Long.parseLong(cursor.getString(nidIndex)));
				info.setCid(cursor.getInt(cidIndex));
				info.setName(cursor.getString(nameIndex));
				info.setParentId(cursor.getInt(parentIdIndex));
				info.setAccount(cursor.getString(accountIndex));
				info.setTime(cursor.getString(timeIndex));
				list.add(info);
			}
		}

		cursor.close();
		database.close();

		return list;
	}

	public static void addRecentStore(DatabaseHelper databaseHelper,
			RecentInfo recentStore) {
		deleteRecordByOrganizeId(databaseHelper, recentStore.getNid(),
				recentStore.getCid(), recentStore.getAccount());
		insertRecentStore(databaseHelper, recentStore);
	}

	public static void insertRecentStore(DatabaseHelper databaseHelper,
			RecentInfo info) {
		database = databaseHelper.getWritableDatabase();
		String[] args = { info.getNid() + "", info.getCid() + "",
				info.getName(), info.getParentId() + "", info.getAccount(),
				info.getTime() };
		database.execSQL(
				"insert into recent(nid,cid,name,parent_id,account,time) values(?,?,?,?,?,?)",
				args);
		database.close();
	}

	public static void clearOvertimeRecord(DatabaseHelper databaseHelper) {
		// Deletes rows older than the window for every account at once.
		String sql = "delete from recent  where time < "
				+ "datetime('now' ,'" + retainDay + " day','localtime')";

		database = databaseHelper.getWritableDatabase();
		database.execSQL(sql);
		database.close();
	}

	public static void deleteAllRecord(DatabaseHelper databaseHelper,
			String account) {
		database = databaseHelper.getWritableDatabase();
		database.execSQL("delete from recent where account=?",
				new Object[] { String.valueOf(account) });
		database.close();
	}

	public static void deleteRecordByOrganizeId(DatabaseHelper databaseHelper,
			long organizeId, int cid, String account) {
		String[] args = { organizeId + "", cid + "", account };
		database = databaseHelper.getWritableDatabase();
		database.execSQL(
				"delete from recent where nid=? and cid=? and account=?", args);
		database.close();
	}

	/**
	 * Instance accessors over the static field, so every RecentDao object and every static call
	 * sees the same value.
	 */
	public int getRetainDay() {
		return retainDay;
	}

	public void setRetainDay(int retainDay) {
		// Accepts only 0 through -365: -30 is stored, while 30 or -400 are ignored and the old
		// value stays.
		if (retainDay <= 0 && retainDay >= -365) {
			RecentDao.retainDay = retainDay;
		}
	}
}
