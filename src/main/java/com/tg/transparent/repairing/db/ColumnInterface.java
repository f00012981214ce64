/*
 * Defines the table names, column names and CREATE statements for the two tables of the
 * "chain_store" database, shared by every implementing class.
 */
package com.tg.transparent.repairing.db;

interface ColumnInterface {

	interface MessageTab {
		String TABLE_NAME = "MESSAGE_TABLE";
		String COL_ID = "ID";
		String COL_TITLE = "TITLE";
		String COL_CONTENT = "CONTENT";
		String COL_OBJECT = "MSG_OBJECT";// BLOB
		String COL_TIME = "TIME";
		String COL_IS_READ = "IS_READ";
		String COL_TYPE = "TYPE";

		/**
		 * The account column is written as the literal "ACCOUNT" rather than a constant, so
		 * queries name it by that string. _id is the row key and is separate from the ID value.
		 */
		String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "( "
				+ "_id integer primary key autoincrement" + " ," + COL_ID
				+ " integer" + "," + COL_TITLE + " text" + "," + COL_CONTENT
				+ " text" + "," + "ACCOUNT" + " text" + "," + COL_OBJECT
				+ " text" + "," + COL_IS_READ + " integer" + "," + COL_TYPE
				+ " integer" + "," + COL_TIME + " text);";
	}


	interface  ChooseStoreTab{
		String TABLE_NAME = "choose_store";
		String COL_ACCOUNT = "account";
		String COL_CHOOSE_STORE_NAME = "choose_store_name";
		/**
		 * The column name held here is "choose_store", which differs from the constant's name.
		 */
		String COL_CHOOSE_STORE_ID = "choose_store";

		String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "( "
				+ "_id integer primary key autoincrement" + " ,"
				+ COL_ACCOUNT + " text" + ","
				+ COL_CHOOSE_STORE_NAME + " text"
				+ "," + COL_CHOOSE_STORE_ID + " integer" + ");";
	}
}
