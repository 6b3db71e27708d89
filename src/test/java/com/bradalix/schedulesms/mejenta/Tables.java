/*
 * Test helpers that open a new MyDatabase on the Robolectric application for every call. They
 * insert rows and read a table back through fetchAllNotes, either as "phno|body" strings or as the
 * newest row's date text. dueNow asks ScheduleSMS.findDate for the current date.
 */
package com.bradalix.schedulesms.mejenta;

import android.database.Cursor;

import com.android.schedulesms.mejenta.utilities.MyDatabase;
import com.android.schedulesms.mejenta.utilities.ScheduleSMS;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Reads and writes the app's tables through MyDatabase, as the screens do. */
final class Tables {

	static MyDatabase db() {
		return new MyDatabase(RuntimeEnvironment.getApplication());
	}

	static long insert(String table, String phno, String body, String date) throws Exception {
		// The argument order differs from insertRow's, which takes the table last.
		return db().insertRow(phno, body, date, table);
	}

	/** Each row as "phno|body", newest first. */
	static List<String> rows(String table) {
		Cursor c = db().fetchAllNotes(table);
		List<String> rows = new ArrayList<String>();
		// A fresh cursor sits before its first row, so an empty table gives an empty list.
		while (c.moveToNext()) {
			rows.add(c.getString(c.getColumnIndex(MyDatabase.KEY_PHNO)) + "|"
					+ c.getString(c.getColumnIndex(MyDatabase.KEY_BODY)));
		}
		c.close();
		return rows;
	}

	/** The date text of the newest row. */
	static String newestDate(String table) {
		Cursor c = db().fetchAllNotes(table);
		// The result is ignored, so the table must hold a row before this is called.
		c.moveToFirst();
		String date = c.getString(c.getColumnIndex(MyDatabase.KEY_TIME));
		c.close();
		return date;
	}

	/**
	 * This minute as ScheduleSMS writes a due date. Near a minute's end it first waits for the
	 * next minute, so that the date is still due when the sender looks.
	 */
	static String dueNow() throws InterruptedException {
		// At 12:00:57 this sleeps to 12:01:02, so findDate gives 12:01 rather than a minute that
		// ends three seconds later.
		if (Calendar.getInstance().get(Calendar.SECOND) > 55) {
			Thread.sleep(5000);
		}
		return new ScheduleSMS(RuntimeEnvironment.getApplication()).findDate();
	}
}
