/*
 * Opens the "chain_store" SQLite database at version 1 and creates the message and chosen-store
 * tables from the schema strings in ColumnInterface.
 */
package com.tg.transparent.repairing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentalix.yuanjian.family.Utils.LogUtil;

class ChainStoreHelper extends SQLiteOpenHelper implements ColumnInterface {

	ChainStoreHelper(Context context) {
		super(context, "chain_store", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MessageTab.CREATE_TABLE);
		db.execSQL(ChooseStoreTab.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both CREATE statements use "if not exists", so running them again only adds tables that
		// are absent and leaves existing rows alone.
		onCreate(db);
		if (oldVersion < 2)
			upgradeToVersion2(db);
	}

	private void upgradeToVersion2(SQLiteDatabase database) {
		LogUtil.e("--updateToV_2--");
	}

}
