/*
 * Stores each incoming SMS in inbox_table. onReceive opens MyDatabase from the broadcast's context
 * and turns each PDU in the "pdus" extra into an SmsMessage. It then inserts the sender, the body
 * and the current time string. findDate builds that string in the "dd-MM-yyyy  hh:mmAM" layout
 * used by the other screens.
 */
package com.bradalix.schedulesms.mejenta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.telephony.gsm.SmsMessage;

import com.android.schedulesms.mejenta.utilities.MyDatabase;

import java.util.Calendar;

public class SmsReceiver extends BroadcastReceiver {

	MyDatabase mDatabase;
	public String TABLE_NAME = "inbox_table";

	private TextToSpeech mTts;

	public SmsReceiver() {
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {

		// A new MyDatabase is built on each broadcast from the context it supplies.
		mDatabase = new MyDatabase(ctx);

		// ---get the SMS message passed in---
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;

		String str = "";

		// A broadcast without extras stores nothing.
		if (bundle != null) {
			// ---retrieve the SMS message received---
			Object[] pdus = (Object[]) bundle.get("pdus");
			msgs = new SmsMessage[pdus.length];
			// Each PDU becomes its own row, so a message that arrives as three parts is stored as
			// three rows with the same sender and time.
			for (int i = 0; i < msgs.length; i++) {
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				str += "SMS from " + msgs[i].getOriginatingAddress();
				str += " :";
				str += msgs[i].getMessageBody().toString();
				str += "\n";
				String phno = msgs[i].getOriginatingAddress();
				String body = msgs[i].getMessageBody().toString();
				String date = findDate();
				// A failed insert is ignored and the loop goes on to the next PDU.
				try {
					mDatabase.insertRow(phno, body, date, TABLE_NAME);
				} catch (Exception e) {
				}
			}

		}

	}

	/**
	 * Calendar.HOUR runs from 0 to 11 with 0 shown as "12", and the month gets +1: 23:59 gives
	 * "11:59PM", and 00:15 gives "12:15AM".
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
