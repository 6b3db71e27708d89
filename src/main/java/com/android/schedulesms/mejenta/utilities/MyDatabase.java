package com.android.schedulesms.mejenta.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Wraps one SQLite file holding five message tables with identical columns. Each public method
 * opens the writable database and closes it in its finally block, so no connection stays open
 * between calls.
 */
public class MyDatabase {

	public static final String KEY_PHNO = "phno";
	public static final String KEY_BODY = "body";
	/**
	 * The column is named "date" but holds the formatted send time as text. Schedule lookups
	 * compare it as an exact string, so it must use the same format that ScheduleSMS.findDate
	 * produces.
	 */
	public static final String KEY_TIME = "date";
	public static final String KEY_ROWID = "_id";

	public static final String INBOX_TABLE = "inbox_table";
	public static final String DRAFTS_TABLE = "drafts_table";
	public static final String SENTITEMS_TABLE = "sentItems_table";
	public static final String SCHEDULE_TABLE = "schedule_table";
	public static final String OUTBOX_TABLE = "outbox_table";

	private static final String DATABASE_NAME = "MYDATABASE";
	/**
	 * Raising this version runs onUpgrade, which drops every table. Any version bump therefore
	 * erases all stored messages.
	 */
	private static final int DATABASE_VERSION = 2;

	private SQLiteDatabase mSqliteDataBase;
	private final Context mContext;
	private MyDbHelper mDbHelper;

	public MyDatabase(Context context) {
		mContext = context;
		mDbHelper = new MyDbHelper(mContext);
	}

	private void openOrCreateDb() throws SQLException {
		// The first call may create or upgrade the database file through MyDbHelper.
		mSqliteDataBase = mDbHelper.getWritableDatabase();
	}

	private void closeDb() {
		if (mSqliteDataBase != null) {
			mSqliteDataBase.close();
		}

	}

	private static class MyDbHelper extends SQLiteOpenHelper {

		MyDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_INBOX_TABLE);
			db.execSQL(CREATE_DRAFTS_TABLE);
			db.execSQL(CREATE_SENTITEMS_TABLE);
			db.execSQL(CREATE_SCHEDULE_TABLE);
			db.execSQL(CREATE_OUTBOX_TABLE);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// All five tables are dropped whatever oldVersion is, then rebuilt empty by onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + INBOX_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DRAFTS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SENTITEMS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SCHEDULE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + OUTBOX_TABLE);

			onCreate(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);

		}

	}
	private static final String CREATE_INBOX_TABLE = "create table "
			+ INBOX_TABLE+ "(_id integer primary key autoincrement, "

			+ KEY_PHNO + " text not null, " + KEY_BODY + " text not null,"

			+ KEY_TIME + " text not null);";

	private static final String CREATE_DRAFTS_TABLE = "create table "
			+ DRAFTS_TABLE + "(_id integer primary key autoincrement, "

			+ KEY_PHNO + " text not null, " + KEY_BODY + " text not null,"

			+ KEY_TIME + " text not null);";

	private static final String CREATE_SENTITEMS_TABLE = "create table "
			+ SENTITEMS_TABLE + "(_id integer primary key autoincrement, "

			+ KEY_PHNO + " text not null, " + KEY_BODY + " text not null,"

			+ KEY_TIME + " text not null);";
	
	private static final String CREATE_SCHEDULE_TABLE = "create table "
			+ SCHEDULE_TABLE + "(_id integer primary key autoincrement, "

			+ KEY_PHNO + " text not null, " + KEY_BODY + " text not null,"

			+ KEY_TIME + " text not null);";
	
	private static final String CREATE_OUTBOX_TABLE = "create table "
			+ OUTBOX_TABLE + "(_id integer primary key autoincrement, "

			+ KEY_PHNO + " text not null, " + KEY_BODY + " text not null,"

			+ KEY_TIME + " text not null);";

	/**
	 * Insert a new row into the given table. If the row is successfully
	 * created return the new rowId, otherwise return a -1 to indicate failure.
	 * 
	 * @param phNo
	 *            the phone number
	 * @param msgBody
	 *            the message body
	 * @param date
	 *            the date text
	 * @param table
	 *            the table to insert into
	 * @return rowId or -1 if failed
	 */
	public long insertRow(String phNo, String msgBody, String date, String table)
			throws Exception {
		try {
			openOrCreateDb();
			ContentValues values = new ContentValues();
			values.put(KEY_PHNO, phNo);
			values.put(KEY_BODY, msgBody);
			values.put(KEY_TIME, date);
			// The table name comes from the caller and goes into SQL unchecked, so it must be one
			// of the table constants above.
			return mSqliteDataBase.insert(table, null, values);
		} catch (Exception e) {
			throw e;

		} finally {
			closeDb();
		}
	}
	/**
	 * Delete the note with the given rowId
	 * 
	 * @param rowId
	 *            id of note to delete
	 * @return true if deleted, false otherwise
	 */

	public boolean deleteNote(long rowId, String table) {
		int deletedRow = 0;
		try {
			openOrCreateDb();

			// rowId is a long, so concatenating it can only add digits to the where clause.
			// Returns false both when no row matched and when any exception was caught.
			deletedRow = mSqliteDataBase.delete(table, KEY_ROWID + "=" + rowId,
					null);
		} catch (Exception e) {
		} finally {
			closeDb();
		}
		return deletedRow > 0;

	}

	/**
	 * Return a Cursor over the list of all notes in the given table
	 * 
	 * @return Cursor over all notes
	 */
	public Cursor fetchAllNotes(String table) {
		Cursor c = null;
		try {
			openOrCreateDb();
			// Newest rows come first because _id only grows. The method returns null if the query
			// throws, so callers that read the cursor directly depend on it succeeding.
			c = mSqliteDataBase.query(table, new String[] { KEY_ROWID,
					KEY_PHNO, KEY_BODY, KEY_TIME }, null, null, null, null,
					KEY_ROWID + " desc ");
			// fills the cursor before the database is closed
			c.getCount();
		} catch (Exception e) {
		} finally {
			closeDb();

		}
		return c;
	}
	
	public ArrayList<ScheduleSMS.ScheduleEntity> getScheduleData(String table) {
		Cursor c = null;
		ArrayList<ScheduleSMS.ScheduleEntity> data = new ArrayList<ScheduleSMS.ScheduleEntity>();
		try {
			openOrCreateDb();
			// There is no order clause, so rows come back in whatever order SQLite returns them.
			c = mSqliteDataBase.query(table, new String[] { KEY_ROWID,
					KEY_PHNO, KEY_BODY, KEY_TIME }, null, null, null, null,
					null);
			ScheduleSMS.ScheduleEntity scheduleEntity = null;
			while(c!=null && c.moveToNext()) {
				scheduleEntity = new ScheduleSMS.ScheduleEntity(); 
				scheduleEntity.id = c.getLong(c.getColumnIndex(KEY_ROWID));
				scheduleEntity.phoneNo = c.getString(c.getColumnIndex(KEY_PHNO));
				scheduleEntity.msgBody = c.getString(c.getColumnIndex(KEY_BODY));
				scheduleEntity.date = c.getString(c.getColumnIndex(KEY_TIME));
				data.add(scheduleEntity);
			}
		} catch (Exception e) {
		} finally {
			closeDb();
			// The returned list is never null. On failure it is empty or holds only the rows read
			// before the error.
			if(c != null) c.close();

		}
		return data;
	}

	/**
	 * Return a Cursor positioned at the note that matches the given rowId
	 * 
	 * @param rowId
	 *            id of note to retrieve
	 * @return Cursor positioned to matching note, if found
	 */
	public Cursor fetchNote(long rowId, String table) throws SQLException {
		Cursor mCursor = null;
		try {
			openOrCreateDb();
			// The first argument asks for distinct rows. If no row matches, moveToFirst leaves the
			// cursor past the end. If the query throws, null is returned.
			mCursor = mSqliteDataBase.query(true, table, new String[] {
					KEY_ROWID, KEY_PHNO, KEY_BODY, KEY_TIME },
					KEY_ROWID + "=" + rowId, null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}

		} catch (Exception e) {

		} finally {
			closeDb();
		}
		return mCursor;
	}

	/**
	 * Update the row with the given rowId in the drafts table using the
	 * details provided. The table argument is not used.
	 * 
	 * @param rowId
	 *            id of row to update
	 * @param phno
	 *            new phone number
	 * @param msg
	 *            new message body
	 * @param date
	 *            new date text
	 * @return true if the row was successfully updated, false otherwise
	 */
	public boolean updateRow(long rowId, String phno, String msg, String date,
			String table) {
		int updateRow = 0;
		try {
			openOrCreateDb();
			// The update always targets the drafts table, whatever table was passed in.
			ContentValues args = new ContentValues();
			args.put(KEY_PHNO, phno);
			args.put(KEY_BODY, msg);
			args.put(KEY_TIME, date);
			updateRow = mSqliteDataBase.update(DRAFTS_TABLE, args, "_id=" + rowId,
					null);
		} catch (Exception e) {

		} finally {
			closeDb();
		}

		return updateRow > 0;
	}
}
