/*
 * Static helpers that read and write a favorite table of stores through a DatabaseHelper passed in
 * on each call. Each method opens a handle, keeps it in one static field, runs its statement and
 * closes the handle before returning. Rows are matched by organize_id for lookup and update, and
 * by _id for single deletes.
 */
package com.tg.transparent.repairing.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tg.transparent.repairing.entity.Store;

import java.util.ArrayList;
import java.util.List;

public class FavoriateDao {
	private static SQLiteDatabase database=null;
	
	/**
	 * Rows are mapped in cursor order; _id is not read, so deleteFavorite's id cannot come from
	 * these results.
	 */
	public static List<Store> getAllFavorite(DatabaseHelper databaseHelper){
		List<Store> list=new ArrayList<Store>();
		database=databaseHelper.getReadableDatabase();
		Cursor cursor=database.rawQuery("select * from favorite", null);
		// When the table is empty, the column lookups are skipped and an empty list is returned.
		int count=cursor.getCount();
		if(count>0){
			int nameIndex=cursor.getColumnIndex("name");
			int phoneIndex=cursor.getColumnIndex("phone");
			int timeIndex=cursor.getColumnIndex("time");
			int organizeIdIndex=cursor.getColumnIndex("organize_id");
			int parentIdIndex=cursor.getColumnIndex("parent_id");
			while(cursor.moveToNext()){
				Store store=new Store();
				store.setName(cursor.getString(nameIndex));
				store.setPhone(cursor.getString(phoneIndex));
				store.setTime(cursor.getString(timeIndex));
				store.setOrganizeId(cursor.getInt(organizeIdIndex));
				store.setParentId(cursor.getInt(parentIdIndex));
				list.add(store);
			}
		}

		cursor.close();
		database.close();
		
		return list;
	}
	
	public static boolean hasCollected(DatabaseHelper databaseHelper,int organizeId){
		database=databaseHelper.getReadableDatabase();
		Cursor cursor=database.rawQuery("select * from favorite where organize_id="+organizeId, null);
		int count=cursor.getCount();
		cursor.close();
		database.close();
		// Returns true when at least one row has this organize_id.
		return count>0;
	}
	
	public static void addFavorite(DatabaseHelper databaseHelper,Store store){
		database=databaseHelper.getWritableDatabase();
		// All five values are bound as strings in the insert's column order, so organize_id 12 is
		// bound as "12".
		String[] args={store.getOrganizeId()+"",store.getParentId()+"",store.getName(),store.getPhone(),store.getTime()};
		database.execSQL("insert into favorite(organize_id,parent_id,name,phone,time) values(?,?,?,?,?)", args);
		database.close();
	}
	
	public static void deleteFavorite(DatabaseHelper databaseHelper,int _id){
		database=databaseHelper.getWritableDatabase();
		database.execSQL("delete from favorite where _id="+_id);
		database.close();
	}
	
	public static void deleteAllFavorite(DatabaseHelper databaseHelper){
		database=databaseHelper.getWritableDatabase();
		// Empties the table but keeps its definition.
		database.execSQL("delete from favorite");
		database.close();
	}
	
	public static void updateFavorite(DatabaseHelper databaseHelper,Store store){
		database=databaseHelper.getWritableDatabase();
		// organize_id is last because it fills the where placeholder. Every row with that
		// organize_id gets the new values.
		String[] args={store.getParentId()+"",store.getName(),store.getPhone(),store.getTime(),store.getOrganizeId()+""};
		database.execSQL("update favorite set parent_id=?,name=?,phone=?,time=? where organize_id=?", args);
		database.close();
	}
}
