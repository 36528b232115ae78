/*
 * Keeps baseline rows per uid in the SQLite table Apps, each holding received and sent byte counts
 * and the time, in epoch milliseconds, when the row was written. Create inserts a row, Read
 * returns the first row matching a uid or null, and Update overwrites the counts and timestamp of
 * every row with that uid. The uid column has no unique constraint, so uniqueness rests on callers
 * creating a row only when Read finds none.
 */
package com.garnolor.netusage.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garnolor.netusage.entity.AppEntity;

import java.util.Date;

public class AppEntityOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "NetUsage";

	public AppEntityOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Table name
	private static final String TABLE_APP = "Apps";

	// Apps Table Columns names
	private static final String COL_ID = "_id";
	private static final String COL_UID = "uid";
	private static final String COL_RECEIVED = "received";
	private static final String COL_SENT = "sent";
	private static final String COL_RESETDATETIME = "reset_datetime";

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_APP + "(" + COL_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COL_UID + " INTEGER,"
				+ COL_RECEIVED + " INTEGER," + COL_SENT + " INTEGER"
				+ ", " + COL_RESETDATETIME + " DATETIME" + " )";
		db.execSQL(CREATE_TABLE);
	}

	/**
	 * Does nothing, so raising DATABASE_VERSION would leave the existing table and its rows
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void Create(AppEntity app) {
		int uid = app.getUid();
		long received = app.getReceived();
		long sent = app.getSent();
		Date now = new Date();
		// getReadableDatabase returns the same writable database unless it can only be opened
		// read-only; the insert depends on it being writable.
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(COL_UID, uid);
		values.put(COL_RECEIVED, received);
		values.put(COL_SENT, sent);
		// Stores epoch milliseconds in a column declared DATETIME; SQLite keeps the value as an
		// integer, which Read gets back with getLong.
		values.put(COL_RESETDATETIME, now.getTime());

		db.insert(TABLE_APP, null, values);
	}

	public AppEntity Read(int uid_value) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_APP, new String[] { COL_ID, COL_UID,
				COL_RECEIVED, COL_SENT, COL_RESETDATETIME }, COL_UID + "=?",
				new String[] { String.valueOf(uid_value) }, null, null, null,
				null);
		AppEntity appFromdb = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The id, uid and counts are read as text and parsed back into numbers; Create
				// always writes uid, received and sent.
				int idFromdb = Integer.parseInt(cursor.getString(0));
				int uidFromdb = Integer.parseInt(cursor.getString(1));
				long receivedFromdb = Long.parseLong(cursor.getString(2));
				long sentFromdb = Long.parseLong(cursor.getString(3));
				long resetDateTime = cursor.getLong(4);

				appFromdb = new AppEntity(idFromdb, uidFromdb, receivedFromdb,
						sentFromdb, resetDateTime);
			}
			cursor.close();
		}
		return appFromdb;
	}

	public void Update(AppEntity appEntity) {
		int uid = appEntity.getUid();
		long received = appEntity.getReceived();
		long sent = appEntity.getSent();

		Date now = new Date();

		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues values = new ContentValues();

		values.put(COL_RECEIVED, received);
		values.put(COL_SENT, sent);
		values.put(COL_RESETDATETIME, now.getTime());

		// The int uid is put straight into the where clause. The entity's id is ignored, and when
		// no row has that uid nothing is updated.
		db.update(TABLE_APP, values, COL_UID + "=" + uid, null);
	}
}
