/*
 * Scans schedule_table as soon as the activity is created and sends each message whose stored time
 * string equals the current minute. sendNow collects the rows into parallel lists, compares each
 * row's date with findDate and calls sendSMS for each match. sendSMS registers one-shot receivers
 * for the sent and delivered broadcasts before sending. A confirmed send is copied into
 * sentItems_table through the mDatabase field opened in onCreate, so that field must be set before
 * sendNow runs.
 */
package com.bradalix.schedulesms.mejenta;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;

import com.android.schedulesms.mejenta.utilities.MyDatabase;

import java.util.ArrayList;
import java.util.Calendar;

public class SendMsg extends Activity {

	MyDatabase mDatabase;
	NewMsgActivity mNewMsgActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be assigned before sendNow reads it. The sent receiver also uses it later to write
		// the confirmed row.
		mDatabase = new MyDatabase(getApplicationContext());
		sendNow();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void sendNow() {

		ArrayList<String> cval = new ArrayList<String>();
		ArrayList<String> phno = new ArrayList<String>();
		ArrayList<String> body = new ArrayList<String>();

		// startManagingCursor makes the activity close the cursor along with its lifecycle. A null
		// cursor or an empty table leaves the lists empty, and nothing is sent.
		Cursor cursor = mDatabase.fetchAllNotes("schedule_table");

		startManagingCursor(cursor);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// Entries at the same index in phno, body and cval belong to the same row.
					phno
							.add(cursor.getString(cursor
									.getColumnIndex("phno")));
					body.add(cursor.getString(cursor.getColumnIndex("body")));
					cval.add(cursor.getString(cursor.getColumnIndex("date")));

				} while (cursor.moveToNext());
			}

		}

		for (int i = 0; i < cval.size(); i++) {
			// Dates match only when equal ignoring case, at minute resolution: a row stored with
			// "09:30AM" is sent only if this scan runs during 9:30 AM of that day. The current
			// time is read again for each row.
			String cdate = findDate();
			String date = cval.get(i);

			if (cdate.equalsIgnoreCase(date)) {
				String phoneNumber = phno.get(i);
				String message = body.get(i);
				sendSMS(phoneNumber, message);

			}

		}

	}

	public void sendSMS(String phoneNumber, String message) {

		// These action names tie each PendingIntent to the receiver whose IntentFilter uses the
		// same string.
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		final String phoneNumber1 = phoneNumber;
		final String message1 = message;

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED), 0);

		// ---when the SMS has been sent---
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Each send registers its own pair, so each receiver takes one broadcast.
				unregisterReceiver(this);
				switch (getResultCode()) {
				// On a successful send, the row goes into sentItems_table with the confirmation
				// time, and insertRow exceptions are swallowed.
				case Activity.RESULT_OK:
					String TABLE_NAME = "sentItems_table";
					String phno = phoneNumber1;
					String msgbody = message1;
					String date = findDate();

					try {
						mDatabase.insertRow(phno, msgbody, date, TABLE_NAME);
					} catch (Exception e) {
					}

					break;
				// Failure results are matched but do nothing, so a failed message is neither
				// logged nor retried.
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:

					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:

					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:

					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:

					break;
				}
			}
		}, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				unregisterReceiver(this);
				// Delivery results are not stored; the receiver only unregisters itself.
				switch (getResultCode()) {

				case Activity.RESULT_OK:

					break;
				case Activity.RESULT_CANCELED:

					break;
				}
			}
		}, new IntentFilter(DELIVERED));

		// Sending comes after both registrations so the result broadcasts have a receiver. The
		// null argument selects the default service center.
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
	}

	/**
	 * Produces "dd-MM-yyyy  hh:mmAM" with two spaces, the layout SetScheduleTime writes.
	 * Calendar.MONTH counts from 0 and gets +1. Calendar.HOUR runs from 0 to 11 with 0 shown as
	 * "12", so 12:40 at noon gives "12:40PM" and 21:05 gives "09:05PM".
	 */
	public String findDate() {
		Calendar c = Calendar.getInstance();

		int day = c.get(Calendar.DAY_OF_MONTH);
		String day1;
		if (day < 10)
			day1 = ("0" + day);
		else
			day1 = ("" + day);
		int month = c.get(Calendar.MONTH);
		month = month + 1;
		String month1;
		if (month < 10)
			month1 = ("0" + month);
		else
			month1 = ("" + month);
		int year = c.get(Calendar.YEAR);
		String year1 = ("" + year);

		int hour = c.get(Calendar.HOUR);
		String hour1;
		if (hour == 0)
			hour1 = ("12");
		else if (hour < 10)
			hour1 = ("0" + hour);
		else
			hour1 = ("" + hour);

		int min = c.get(Calendar.MINUTE);
		String min1;
		if (min < 10)
			min1 = ("0" + min);
		else
			min1 = ("" + min);

		int sec = c.get(Calendar.SECOND);
		String sec1;
		if (sec < 10)
			sec1 = ("0" + sec);
		else
			sec1 = ("" + sec);

		String date;

		int am_pm = c.get(Calendar.AM_PM);
		if (am_pm == Calendar.AM)
			date = (day1 + "-" + month1 + "-" + year1 + "  " + hour1 + ":"
					+ min1 + "AM");
		else
			date = (day1 + "-" + month1 + "-" + year1 + "  " + hour1 + ":"
					+ min1 + "PM");

		return date;

	}

}
