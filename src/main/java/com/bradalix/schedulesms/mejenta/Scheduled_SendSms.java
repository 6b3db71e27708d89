/*
 * Sends text messages whose stored schedule string matches the current minute, and records each
 * send that the radio confirms. onCreate opens the database and then starts whatever activity
 * answers the "android.intent.action.sendmsg" action. tstart reads every schedule_table row into
 * three parallel lists and compares each row's date with findDate. It passes each match to
 * sendSMS. sendSMS registers one-shot receivers for the sent and delivered broadcasts on this
 * activity and then sends; a confirmed send is written to sentItems_table with the time of
 * confirmation.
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

public class Scheduled_SendSms extends Activity {

	Scheduled_MsgActivity scheduledMsgActivity;
	NewMsgActivity nMsgActivity;
	MyDatabase mDatabase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDatabase = new MyDatabase(getApplicationContext());
		sendNow();
	}

	public void sendNow() {

		// The system resolves this action string, so which activity runs depends on which one
		// declares an intent filter for it.
		Intent in = new Intent("android.intent.action.sendmsg");
		startActivity(in);
	}

	/**
	 * Builds its own MyDatabase from ctx instead of using the mDatabase field set in onCreate.
	 */
	public void tstart(Context ctx) {
		MyDatabase mDatabase = new MyDatabase(ctx);
		ArrayList<String> cval = new ArrayList<String>();
		ArrayList<String> phno = new ArrayList<String>();
		ArrayList<String> body = new ArrayList<String>();

		Cursor cursor = mDatabase.fetchAllNotes("schedule_table");

		// startManagingCursor ties the cursor's deactivation and closing to this activity's
		// lifecycle.
		startManagingCursor(cursor);

		// A null cursor or an empty table leaves all three lists empty, so the loop below sends
		// nothing.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// The three lists stay aligned by index: entry i of phno, body and cval comes
					// from the same row.
					phno
							.add(cursor.getString(cursor
									.getColumnIndex("phno")));
					body.add(cursor.getString(cursor.getColumnIndex("body")));
					cval.add(cursor.getString(cursor.getColumnIndex("date")));

				} while (cursor.moveToNext());
			}

		}

		for (int i = 0; i < cval.size(); i++) {
			// findDate is called again for each row, so if the minute turns during the loop, later
			// rows are compared against the new minute. The match is exact, ignoring case, at
			// minute resolution: a row ending "02:07PM" fires only if tstart runs during 2:07 PM
			// on the stored day.
			String cdate = findDate();
			String date = cval.get(i);

			if (cdate.equalsIgnoreCase(date)) {
				String phoneNumber = phno.get(i);
				String message = body.get(i);
				sendSMS(phoneNumber, message, ctx);
			}

		}

	}

	/**
	 * Builds the current local time as "dd-MM-yyyy  hh:mmAM", with two spaces before the hour.
	 * SetScheduleTime stores the same layout, so the two strings compare directly.
	 */
	public String findDate() {
		Calendar c = Calendar.getInstance();

		int day = c.get(Calendar.DAY_OF_MONTH);
		String day1;
		if (day < 10)
			day1 = ("0" + day);
		else
			day1 = ("" + day);
		// Calendar.MONTH counts from 0, so March reads 2 and becomes "03" after the +1.
		int month = c.get(Calendar.MONTH);
		month = month + 1;
		String month1;
		if (month < 10)
			month1 = ("0" + month);
		else
			month1 = ("" + month);
		int year = c.get(Calendar.YEAR);
		String year1 = ("" + year);

		// Calendar.HOUR runs from 0 to 11 and 0 is shown as "12": 14:07 gives "02:07PM" and 00:05
		// gives "12:05AM".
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

	public void sendSMS(String phoneNumber, String message, Context context) {
		final MyDatabase mDatabase = new MyDatabase(context);

		final String phoneNumber1 = phoneNumber;
		final String message1 = message;

		// These fixed action names link each PendingIntent to the receiver whose IntentFilter uses
		// the same string.
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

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
				// Only a successful send is recorded. The time at confirmation becomes the stored
				// date, and any exception from insertRow is dropped so the receiver returns
				// normally.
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
				// The failure codes are matched but leave no record, and the message is not
				// retried.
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
				// Delivery reports are received only to unregister the receiver; neither outcome
				// changes stored data.
				switch (getResultCode()) {

				case Activity.RESULT_OK:

					break;
				case Activity.RESULT_CANCELED:

					break;
				}
			}
		}, new IntentFilter(DELIVERED));

		// Both receivers are registered before this call so the sent and delivered broadcasts find
		// a listener. The null service center argument makes SmsManager use the default one.
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
	}
}
