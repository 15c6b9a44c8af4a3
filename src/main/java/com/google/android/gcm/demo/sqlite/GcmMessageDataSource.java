/*
 * Stores and reads rows in three SQLite tables (sent requests, responses and inbox entries)
 * through one writable database that it gets from MySQLiteHelper. open() must run before any save,
 * delete, update or query, because every one of them uses the database field that open() assigns.
 * Each table has its own insert method, which fills ContentValues, plus delete-all and
 * delete-by-id methods. Read methods walk a cursor and turn each row into a message object through
 * a private mapper that reads columns by position, so each column array and its mapper must stay
 * in the same order. Lists come back newest first, except the two *delete reads, which return the
 * five oldest rows.
 */
package com.google.android.gcm.demo.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.communication.GcmMessage;
import com.ralvonix.communication.InboxMessage;
import com.ralvonix.communication.ResponseMessage;

import java.util.ArrayList;
import java.util.List;

public class GcmMessageDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * The order here fixes the cursor indices used by cursorToGcmMessage: index 0 is the id and
	 * index 7 is pending, so reordering this array means changing that mapper too.
	 */
	private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_DATETIME, MySQLiteHelper.COLUMN_URL,
			MySQLiteHelper.COLUMN_REQFORMATE, MySQLiteHelper.COLUMN_MOBILE,
			MySQLiteHelper.COLUMN_AMOUNT, MySQLiteHelper.COLUMN_MODE,
			MySQLiteHelper.COLUMN_PENDING };

	/**
	 * The order matches cursorToGcmMessage1, where index 0 is id1 and index 6 is the response.
	 */
	private String[] allColumns1 = { MySQLiteHelper.COLUMN_ID1,
			MySQLiteHelper.COLUMN_DATETIME1, MySQLiteHelper.COLUMN_REQFORMATE1,
			MySQLiteHelper.COLUMN_MOBILE1, MySQLiteHelper.COLUMN_AMOUNT1,
			MySQLiteHelper.COLUMN_MODE1, MySQLiteHelper.COLUMN_RESPONSE1 };

	/**
	 * The order matches cursorToGcmMessageinb, indices 0 through 5, with the ref column at index
	 * 4.
	 */
	private String[] allColumnsinb = { MySQLiteHelper.COLUMN_ID_INB,
			MySQLiteHelper.COLUMN_DATETIME_INB,
			MySQLiteHelper.COLUMN_REQFORMATE_INB,
			MySQLiteHelper.COLUMN_MENU_INB, MySQLiteHelper.COLUMN_REF_INB,
			MySQLiteHelper.COLUMN_RESPONSE_INB };

	/**
	 * Only builds the helper; no database is opened until open() is called.
	 */
	public GcmMessageDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	/**
	 * getWritableDatabase creates the tables through the helper's onCreate the first time, or runs
	 * onUpgrade when the schema version has changed; the result is kept for all later calls.
	 */
	public void open() throws SQLException {
		dbHelper.onOpen(database);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the helper's database; call open() again before using this object further.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Adds one row to the sent-request table; the id is not passed in, because the autoincrement
	 * key assigns it.
	 */
	public void save(String datetime, String requrl, String reqfmt,
			String mobile, String amount, String mode, String pend) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_DATETIME, datetime);
		values.put(MySQLiteHelper.COLUMN_URL, requrl);
		values.put(MySQLiteHelper.COLUMN_REQFORMATE, reqfmt);
		values.put(MySQLiteHelper.COLUMN_MOBILE, mobile);
		values.put(MySQLiteHelper.COLUMN_AMOUNT, amount);
		values.put(MySQLiteHelper.COLUMN_MODE, mode);
		values.put(MySQLiteHelper.COLUMN_PENDING, pend);
		database.insert(MySQLiteHelper.TABLE_SEND_URL, null,
				values);
	}

	/**
	 * Adds one response row; its mode and response can later be overwritten in place by
	 * updatemsg1.
	 */
	public void save1(String datetime, String reqfmt, String mobile,
			String amount, String mode, String response) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_DATETIME1, datetime);
		values.put(MySQLiteHelper.COLUMN_REQFORMATE1, reqfmt);
		values.put(MySQLiteHelper.COLUMN_MOBILE1, mobile);
		values.put(MySQLiteHelper.COLUMN_AMOUNT1, amount);
		values.put(MySQLiteHelper.COLUMN_MODE1, mode);
		values.put(MySQLiteHelper.COLUMN_RESPONSE1, response);

		database.insert(MySQLiteHelper.TABLE_GET_RESPONSE,
				null, values);
	}

	/**
	 * Adds one inbox row; ref is the value that updatemsginbdelete later matches on.
	 */
	public void saveinb(String datetime, String reqfmt, String menu,
			String ref, String response) {

		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_DATETIME_INB, datetime);
		values.put(MySQLiteHelper.COLUMN_REQFORMATE_INB, reqfmt);
		values.put(MySQLiteHelper.COLUMN_MENU_INB, menu);
		values.put(MySQLiteHelper.COLUMN_REF_INB, ref);
		values.put(MySQLiteHelper.COLUMN_RESPONSE_INB, response);

		database.insert(MySQLiteHelper.TABLE_INBOX, null,
				values);
	}

	/**
	 * Empties the sent-request table; because the key is AUTOINCREMENT, new ids keep counting up
	 * and do not restart at 1.
	 */
	public void deleteall() {

		database.delete(MySQLiteHelper.TABLE_SEND_URL, null, null);

	}

	/**
	 * The id is the primary key, so at most one row is removed; an id with no row deletes nothing
	 * and raises no error.
	 */
	public void deletemsg(int idd) {
		database.delete(MySQLiteHelper.TABLE_SEND_URL,
				MySQLiteHelper.COLUMN_ID + "=" + idd, null);
	}

	public void deleteall1() {

		database.delete(MySQLiteHelper.TABLE_GET_RESPONSE, null, null);

	}

	public void deletemsg1(int idd) {
		database.delete(MySQLiteHelper.TABLE_GET_RESPONSE,
				MySQLiteHelper.COLUMN_ID1 + "=" + idd, null);
	}

	/**
	 * Changes only mode and response on the row with that id1 and leaves the other columns as they
	 * are; an unknown id updates zero rows.
	 */
	public void updatemsg1(int idd, String mode, String response) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_MODE1, mode);
		values.put(MySQLiteHelper.COLUMN_RESPONSE1, response);
		database.update(MySQLiteHelper.TABLE_GET_RESPONSE, values,
				MySQLiteHelper.COLUMN_ID1 + "=" + idd, null);
	}

	public void deleteallinb() {

		database.delete(MySQLiteHelper.TABLE_INBOX, null, null);
	}

	public void deletemsginb(int idd) {
		database.delete(MySQLiteHelper.TABLE_INBOX,
				MySQLiteHelper.COLUMN_ID_INB + "=" + idd, null);
	}

	/**
	 * Replaces only the response of the inbox row with that id.
	 */
	public void updatemsginb(int idd, String response) {
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COLUMN_RESPONSE_INB, response);
		database.update(MySQLiteHelper.TABLE_INBOX, values,
				MySQLiteHelper.COLUMN_ID_INB + "=" + idd, null);
	}

	/**
	 * Runs one update per ref and sets the response on every inbox row with that ref, which can be
	 * several rows because refinb is not unique. For example, {"A","B"} runs two updates, and an
	 * empty array changes nothing.
	 */
	public void updatemsginbdelete(String[] refarray, String response) {
		String rfi = "";
		for (int i = 0; i < refarray.length; i++) {
			rfi = refarray[i];
			ContentValues values = new ContentValues();
			values.put(MySQLiteHelper.COLUMN_RESPONSE_INB, response);
			database.update(MySQLiteHelper.TABLE_INBOX, values,
					MySQLiteHelper.COLUMN_REF_INB + "=?", new String[] { rfi });
		}

	}

	/**
	 * where and whereArgs go straight to query; a null where returns every row, the same as
	 * getAll. Rows are sorted by the literal column "id" in descending order, so the latest
	 * inserts come first.
	 */
	public List<GcmMessage> get(String where, String[] whereArgs) {
		List<GcmMessage> gcmMessages = new ArrayList<GcmMessage>();
		Cursor cursor = database.query(MySQLiteHelper.TABLE_SEND_URL,
				allColumns, where, whereArgs, null, null, "id DESC", null);
		// On an empty result, moveToFirst leaves the cursor past the end, so the loop is skipped
		// and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			GcmMessage gcmMessage = cursorToGcmMessage(cursor);
			gcmMessages.add(gcmMessage);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return gcmMessages;
	}

	public List<GcmMessage> getAll() {
		List<GcmMessage> gcmMessages = new ArrayList<GcmMessage>();
		Cursor cursor = database.query(MySQLiteHelper.TABLE_SEND_URL,
				allColumns, null, null, null, null, "id DESC", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			GcmMessage gcmMessage = cursorToGcmMessage(cursor);
			gcmMessages.add(gcmMessage);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return gcmMessages;
	}

	/**
	 * Reads by position, so index n must match the n-th entry of allColumns.
	 */
	private GcmMessage cursorToGcmMessage(Cursor cursor) {
		GcmMessage gcmMessage = new GcmMessage();
		gcmMessage.setId(cursor.getInt(0));
		gcmMessage.setDateTime(cursor.getString(1));
		gcmMessage.setUrl(cursor.getString(2));
		gcmMessage.setReqformate(cursor.getString(3));
		gcmMessage.setMobile(cursor.getString(4));
		gcmMessage.setAmount(cursor.getString(5));
		gcmMessage.setMode(cursor.getString(6));
		gcmMessage.setPending(cursor.getString(7));
		return gcmMessage;
	}

	public List<ResponseMessage> get1() {
		List<ResponseMessage> gcmMessages = new ArrayList<ResponseMessage>();
		Cursor cursor = database.query(MySQLiteHelper.TABLE_GET_RESPONSE,
				allColumns1, null, null, null, null, "id1 DESC", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ResponseMessage gcmMessage = cursorToGcmMessage1(cursor);
			gcmMessages.add(gcmMessage);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return gcmMessages;
	}

	/**
	 * Ascending order with the limit "5" gives the five lowest id1 rows, the oldest ones; a table
	 * with 3 rows returns all 3.
	 */
	public List<ResponseMessage> get1delete() {
		List<ResponseMessage> gcmMessages = new ArrayList<ResponseMessage>();
		Cursor cursor = database.query(MySQLiteHelper.TABLE_GET_RESPONSE,
				allColumns1, null, null, null, null, "id1 ASC", "5");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ResponseMessage gcmMessage = cursorToGcmMessage1(cursor);
			gcmMessages.add(gcmMessage);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return gcmMessages;
	}

	/**
	 * Position-based mapping that must follow allColumns1.
	 */
	private ResponseMessage cursorToGcmMessage1(Cursor cursor) {
		ResponseMessage gcmMessage = new ResponseMessage();
		gcmMessage.setId1(cursor.getInt(0));
		gcmMessage.setDateTime1(cursor.getString(1));
		gcmMessage.setReqformate1(cursor.getString(2));
		gcmMessage.setMobile1(cursor.getString(3));
		gcmMessage.setAmount1(cursor.getString(4));
		gcmMessage.setMode1(cursor.getString(5));
		gcmMessage.setResponse1(cursor.getString(6));
		return gcmMessage;
	}

	public List<InboxMessage> getinb() {
		List<InboxMessage> gcmMessages = new ArrayList<InboxMessage>();
		Cursor cursor = database.query(MySQLiteHelper.TABLE_INBOX, allColumnsinb,
				null, null, null, null, "idinb DESC", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			InboxMessage gcmMessage = cursorToGcmMessageinb(cursor);
			gcmMessages.add(gcmMessage);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return gcmMessages;
	}

	/**
	 * Inbox version of the oldest-five read: at most five rows, sorted by idinb ascending.
	 */
	public List<InboxMessage> getinbdelete() {
		List<InboxMessage> gcmMessages = new ArrayList<InboxMessage>();
		Cursor cursor = database.query(MySQLiteHelper.TABLE_INBOX, allColumnsinb,
				null, null, null, null, "idinb ASC", "5");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			InboxMessage gcmMessage = cursorToGcmMessageinb(cursor);
			gcmMessages.add(gcmMessage);
			cursor.moveToNext();
		}
		cursor.close();
		return gcmMessages;
	}

	/**
	 * Like getinb, but only with rows matching where and whereArgs, which may use "?"
	 * placeholders.
	 */
	public List<InboxMessage> getinbfilter(String where, String[] whereArgs) {
		List<InboxMessage> gcmMessages = new ArrayList<InboxMessage>();
		Cursor cursor = database.query(MySQLiteHelper.TABLE_INBOX, allColumnsinb,
				where, whereArgs, null, null, "idinb DESC", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			InboxMessage gcmMessage = cursorToGcmMessageinb(cursor);
			gcmMessages.add(gcmMessage);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return gcmMessages;
	}

	/**
	 * Position-based mapping that must follow allColumnsinb.
	 */
	private InboxMessage cursorToGcmMessageinb(Cursor cursor) {
		InboxMessage gcmMessage = new InboxMessage();
		gcmMessage.setIdinb(cursor.getInt(0));
		gcmMessage.setDatetimeinb(cursor.getString(1));
		gcmMessage.setReqformateinb(cursor.getString(2));
		gcmMessage.setMenuinb(cursor.getString(3));
		gcmMessage.setRefinb(cursor.getString(4));
		gcmMessage.setResponseinb(cursor.getString(5));
		return gcmMessage;
	}
}
