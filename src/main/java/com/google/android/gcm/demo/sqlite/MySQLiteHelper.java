/*
 * Defines the schema of the recharge.db database: table and column name constants shared with
 * GcmMessageDataSource, plus one CREATE TABLE statement for each of the three tables.
 * SQLiteOpenHelper calls onCreate when the database file is first created and onUpgrade when the
 * stored version is lower than DATABASE_VERSION.
 */
package com.google.android.gcm.demo.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

	// Database table

	public static final String TABLE_SEND_URL = "tbl_send_url";
	/**
	 * GcmMessageDataSource also writes this name as the literal "id DESC" sort clause, so renaming
	 * it means updating that string too.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_DATETIME = "date_time";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_REQFORMATE = "reqformate";
	public static final String COLUMN_MOBILE = "mobile";
	public static final String COLUMN_AMOUNT = "amount";
	public static final String COLUMN_MODE = "mode";
	public static final String COLUMN_PENDING = "pending";

	public static final String TABLE_GET_RESPONSE = "tbl_get_response";
	/**
	 * Also used as the literal "id1" in the sort clauses of the response reads.
	 */
	public static final String COLUMN_ID1 = "id1";
	public static final String COLUMN_DATETIME1 = "date_time1";
	public static final String COLUMN_REQFORMATE1 = "reqformate1";
	public static final String COLUMN_MOBILE1 = "mobile1";
	public static final String COLUMN_AMOUNT1 = "amount1";
	public static final String COLUMN_MODE1 = "mode1";
	public static final String COLUMN_RESPONSE1 = "response1";

	public static final String TABLE_INBOX = "tbl_get_inbox";
	/**
	 * Also used as the literal "idinb" in the inbox sort clauses.
	 */
	public static final String COLUMN_ID_INB = "idinb";
	public static final String COLUMN_DATETIME_INB = "date_timeinb";
	public static final String COLUMN_REQFORMATE_INB = "reqformateinb";
	public static final String COLUMN_MENU_INB = "menuinb";
	public static final String COLUMN_REF_INB = "refinb";
	public static final String COLUMN_RESPONSE_INB = "responseinb";

	private static final String DATABASE_NAME = "recharge.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops all three tables
	 * and their data.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_SEND_URL + "(" + COLUMN_ID
			+ " INTEGER primary key autoincrement, " + COLUMN_DATETIME
			+ " TEXT ," + COLUMN_URL + " TEXT ," + COLUMN_REQFORMATE
			+ " TEXT," + COLUMN_MOBILE + " TEXT," + COLUMN_AMOUNT + " TEXT,"
			+ COLUMN_MODE + " TEXT," + COLUMN_PENDING + " TEXT);";

	/**
	 * Every column except the key is TEXT, so amounts and dates are stored and read back as
	 * strings.
	 */
	private static final String DATABASE_CREATE1 = "create table "
			+ TABLE_GET_RESPONSE + "(" + COLUMN_ID1
			+ " INTEGER primary key autoincrement, " + COLUMN_DATETIME1
			+ " TEXT ," + COLUMN_REQFORMATE1 + " TEXT," + COLUMN_MOBILE1
			+ " TEXT," + COLUMN_AMOUNT1 + " TEXT," + COLUMN_MODE1 + " TEXT,"
			+ COLUMN_RESPONSE1 + " TEXT);";

	private static final String DATABASE_CREATE_INB = "create table "
			+ TABLE_INBOX + "(" + COLUMN_ID_INB
			+ " INTEGER primary key autoincrement, " + COLUMN_DATETIME_INB
			+ " TEXT ," + COLUMN_REQFORMATE_INB + " TEXT," + COLUMN_MENU_INB
			+ " TEXT," + COLUMN_REF_INB + " TEXT," + COLUMN_RESPONSE_INB
			+ " TEXT);";

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once, when the database file does not exist yet; all three tables are created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE1);
		database.execSQL(DATABASE_CREATE_INB);
	}

	/**
	 * Ignores both version numbers: it drops every table and recreates the schema, so all stored
	 * rows are lost on any upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEND_URL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_GET_RESPONSE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INBOX);
		onCreate(db);
	}
}
