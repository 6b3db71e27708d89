/*
 * Lets the user pick a date and time for a message passed in through the starting intent, and
 * saves it to schedule_table once the pick is later than now. The Done listener compares the
 * picker values with a Calendar captured in onCreate and shows a toast for a past or current
 * minute; otherwise it calls scheduleMsg. scheduleMsg formats the pick as "dd-MM-yyyy  hh:mmAM",
 * the layout that findDate produces elsewhere. It then reads "phno" and "body" from the intent and
 * inserts the row.
 */
package com.bradalix.schedulesms.mejenta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.schedulesms.mejenta.utilities.MyDatabase;

import java.util.Calendar;

public class SetScheduleTime extends Activity {

	MyDatabase mDatabase;
	NewMsgActivity mNewMsgActivity;
	/**
	 * Set once in onCreate and never refreshed, so "now" in the checks is the time the screen
	 * opened, not the time Done is pressed.
	 */
	Calendar c;
	private int cday;
	private int cmonth;
	private int cyear;
	private int chour;
	private int cmin;

	/**
	 * Raw DatePicker values; month is zero-based until scheduleMsg adds one. hour1 and min1 hold
	 * the picker's 0 to 23 hour and its minute.
	 */
	private int day;
	private int month;
	private int year;
	private int hour1;
	private int min1;
	private Button mButton_Done;
	private Button mButton_Cancel;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	/**
	 * Static, so every instance shares these; scheduleMsg assigns each one before reading it.
	 */
	private static String TABLE_NAME;
	private static String date;
	private static String body;
	private static String phno;
	private static String hour;
	private static String min;
	private static String day1;
	private static String month1;
	private static String meridian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setscheduletime);

		mDatabase = new MyDatabase(getApplicationContext());

		mDatePicker = (DatePicker) findViewById(R.id.DatePicker01);
		mTimePicker = (TimePicker) findViewById(R.id.TimePicker01);

		mButton_Done = (Button) findViewById(R.id.SetScheduleTime_Schedule);
		mButton_Cancel = (Button) findViewById(R.id.SetScheduleTime_Cancel);

		mButton_Done.setOnClickListener(mDoneListener);
		mButton_Cancel.setOnClickListener(mCancelListener);

		c = Calendar.getInstance();

	}

	private View.OnClickListener mDoneListener = new View.OnClickListener() {
		public void onClick(View v) {
			cday = c.get(Calendar.DAY_OF_MONTH);
			cmonth = c.get(Calendar.MONTH);
			cyear = c.get(Calendar.YEAR);

			// chour comes from Calendar.HOUR_OF_DAY, the 24-hour field with values 0 to 23.
			chour = c.get(Calendar.HOUR_OF_DAY);

			cmin = c.get(Calendar.MINUTE);

			// DatePicker.getMonth is zero-based like Calendar.MONTH, so the two compare directly.
			day = mDatePicker.getDayOfMonth();
			month = mDatePicker.getMonth();
			year = mDatePicker.getYear();

			hour1 = mTimePicker.getCurrentHour();
			min1 = mTimePicker.getCurrentMinute();

			// The picker hour runs from 0 to 23, like chour, so AM and PM hours compare apart.
			// Compares field by field from year down to minute. The first later field saves the
			// message, an earlier field shows a toast naming it, and an equal minute is refused.
			if (year >= cyear) {
				if (year == cyear) {
					if (month >= cmonth) {
						if (month == cmonth) {
							if (day >= cday) {
								if (day == cday) {
									// Example: with now at 14:30 on the same day, a pick of 14:31
									// is saved, 14:30 gets the current-minute toast and 13:59 gets
									// the hour toast.
									if (hour1 >= chour) {
										if (hour1 == chour) {
											if (min1 >= cmin) {
												if (min1 == cmin) {

													Toast.makeText(
															SetScheduleTime.this,
															"Entered minute current minute",
															2000).show();
												} else {
													scheduleMsg();
												}
											} else {
												Toast
														.makeText(
																SetScheduleTime.this,
																"Entered minute passed",
																2000).show();
											}
										} else {
											scheduleMsg();
										}
									} else {
										Toast.makeText(SetScheduleTime.this,
												"Entered hour passed", 2000)
												.show();
									}
								} else {
									scheduleMsg();
								}

							} else {
								Toast.makeText(SetScheduleTime.this,
										"Entered Day passed", 2000).show();
							}
						} else {
							scheduleMsg();
						}

					} else {
						Toast.makeText(SetScheduleTime.this,
								"Entered Month passed", 2000).show();
					}

				} else {
					scheduleMsg();
				}

			} else {
				Toast.makeText(SetScheduleTime.this, "Entered year passed",
						2000).show();
			}
		}
	};
	private View.OnClickListener mCancelListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Cancel stores nothing.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();

		}
	};

	private void scheduleMsg() {
		// The padded minute uses min1 as the Done listener read it, which is the same minute the
		// picker returns below.
		if (min1 < 10)
			min = ("0" + min1);
		else
			min = ("" + min1);

		// The raw 0 to 23 hour is read again here to decide between AM and PM.
		hour1 = mTimePicker.getCurrentHour();
		min1 = mTimePicker.getCurrentMinute();

		// Turns the 0 to 23 hour into 12-hour form: 9 stays 9 with AM, 13 becomes 1 with PM, and
		// 12 becomes 0 with PM.
		if (hour1 < 12) {
		

			hour = ("0" + hour1);
			meridian = ("AM");

		} else {
			hour1 = hour1 - 12;

		
			hour = ("0" + hour1);
			meridian = ("PM");
		}

		// This padding replaces the hour string set above. A 12-hour value of 0 shows as "12", so
		// midnight reads "12:..AM" and noon "12:..PM", as in findDate.
		if (hour1 == 0)
			hour = ("12");
		else if (hour1 < 10)
			hour = ("0" + hour1);
		else
			hour = ("" + hour1);

		if (day < 10)
			day1 = ("0" + day);
		else
			day1 = ("" + day);
		// Converts month to calendar numbering in place; the Done listener reads the picker again
		// before each call, so the +1 is not applied twice.
		month = month + 1;

		if (month < 10)
			month1 = ("0" + month);
		else
			month1 = ("" + month);

		// Example: day 5, picker month 2, hour 14 and minute 7 give "05-03-", the year, two spaces
		// and "02:07PM". The spacing and the absence of seconds must match findDate, or the send
		// scan never finds the row.
		date = (day1 + "-" + month1 + "-" + year + "  " + hour + ":" + min + meridian);

		TABLE_NAME = "schedule_table";

		Intent intent = getIntent();
		// phno and body come from the intent that started this screen; a missing extra comes back
		// as null.
		phno = intent.getStringExtra("phno");
		body = intent.getStringExtra("body");

		try {
			mDatabase.insertRow(phno, body, date, TABLE_NAME);
			Toast.makeText(SetScheduleTime.this, "Saved in"+"Scheduled Messages", 2000).show();

			Intent data = new Intent();

			// RESULT_FIRST_USER tells the caller the row was saved. Cancel returns RESULT_OK instead.
			setResult(RESULT_FIRST_USER, data);
			finish();

		} catch (Exception e) {

			// On failure the toast shows the exception, and the activity stays open with no result
			// set.
			Toast.makeText(SetScheduleTime.this, "Exception" + e, 2000).show();
		}

	}
}
