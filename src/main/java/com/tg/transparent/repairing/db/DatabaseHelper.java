/*
 * Process-wide helper for the "record" database at version 1001. The only table it creates is
 * recent.
 */
package com.tg.transparent.repairing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static String createSql = "CREATE TABLE recent(_id integer primary key,name varchar,nid varchar,cid integer,parent_id integer,account varchar,time varchar)";
	
	private static DatabaseHelper instance=null;

	private DatabaseHelper(Context context) {
		super(context, "record", null, 1001);
	}
	
	/**
	 * Keeps the Context from the first call; later calls return the same helper and ignore their
	 * argument.
	 */
	public static DatabaseHelper getInstance(Context context){
		if(instance==null){
			instance=new DatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql);
	}

	/**
	 * Empty, so a version change keeps the existing schema and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}

}
