/*
 * Sends scheduled text messages whose stored time text matches the current minute, then files each
 * one. startSms loads the schedule table into data and formats the current time with findDate. For
 * each exact match it calls sendSMS, which sends through SmsManager and blocks until the sent
 * receiver reports back. The receiver and the sender share sent_done under the lock on data, and
 * sent_ack carries success back to startSms, which copies the message into sent items or the
 * outbox and removes it from the schedule.
 */
package com.android.schedulesms.mejenta.utilities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.gsm.SmsManager;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleSMS {

	Context mContext;
	/**
	 * Rows loaded by startSms; it is also the monitor sendSMS waits on, so it must be non-null
	 * before sendSMS runs.
	 */
	ArrayList<ScheduleEntity> data;
	public static class ScheduleEntity {
		public String phoneNo;
		public String msgBody;
		public long id;
		public String date;
	}
	
	public ScheduleSMS(Context context) {
		mContext = context;
		
	}
	public void sendSMS(String phoneNumber, String message, long id) 
	{ 
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		// FLAG_CANCEL_CURRENT replaces any earlier pending broadcast with this action and request
		// code 0, so the sent result arrives on an intent made for this send.
		PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
				new Intent(SENT), PendingIntent.FLAG_CANCEL_CURRENT);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0,
				new Intent(DELIVERED), 0);
		System.out.println("AFTER PENDING INTENT");

		// ---when the SMS has been sent---
		BroadcastReceiver smsSent = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				System.out.println("RESULT CODE"+getResultCode());
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					sent_ack = true;
					// Handled at once, so the handler is done with the flag before the sender reads it.
					myHandler.dispatchMessage(myHandler.obtainMessage(100));
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					break;
				}
				// Runs for every result code, failures included, so the waiting sender always
				// wakes once a report arrives.
				synchronized (data) {
					try {
						sent_done = true;
						data.notify();
					} catch (Exception e) {
					}
				}

			}
		};

		mContext.registerReceiver(smsSent, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		BroadcastReceiver smsDelivered = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					break;
				case Activity.RESULT_CANCELED:
					break;
				}
			}
		};

		mContext.registerReceiver(smsDelivered, new IntentFilter(DELIVERED));
		System.out.println("before SMS SENDING");

		SmsManager sms = SmsManager.getDefault();

		// Cleared before sending so the wait below ends only on this message's report, not on a
		// flag left from an earlier send.
		sent_done = false;
		sms.sendTextMessage(phoneNumber, null, message, sentPI,
				null);
		// wait until the sent receiver reports back
		synchronized (data) {
			try {
				// Blocks the calling thread until the sent receiver has set sent_done, which it may
				// have done before this wait begins.
				while (!sent_done)
					data.wait();
			} catch (Exception e) {
			}
		}
		// Both receivers are registered on every call, so they are removed after the wait and
		// later sends do not trigger them.
		mContext.unregisterReceiver(smsSent);
		mContext.unregisterReceiver(smsDelivered);
		System.out.println("AFTER SMS SENDING");
	}
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
                System.out.println("COMING TO HANDLER");
                sent_ack = true;
				break;
			}
		}
	};

	/**
	 * Static, so it is shared by all instances; it is set true only on a RESULT_OK report, and
	 * startSms resets it after filing in sent items.
	 */
	static boolean sent_ack;
	/** Set by the sent receiver of the current send, under the lock on data. */
	boolean sent_done;

	/**
	 * Formats the current local time as day-month-year, two spaces, then 12-hour hour and minute
	 * followed by AM or PM, the text startSms compares with stored dates; 14:07 on day 5 of the
	 * third month gives "05-03-", the year, then "  02:07PM".
	 */
	public String findDate() {
		Calendar c = Calendar.getInstance();

		int ndate = c.get(Calendar.DATE);
		String date = "";
		if(ndate < 10)
			date = "0"+ndate;
		else
			date = ""+ndate;

		int nmonth = (c.get(Calendar.MONTH))+1;
		String month="";
		if(nmonth < 10)
			month = "0"+nmonth;
		else
			month = ""+nmonth;

		String year = ""+c.get(Calendar.YEAR);

		String hour="";
		int nhour = c.get(Calendar.HOUR);
		// Calendar.HOUR is 0 at noon and midnight; showing 12 keeps the 12-hour form.
		if(nhour==0)
			hour = "12";
		else if(nhour < 10)
			hour = "0"+nhour;
		else
			hour = ""+nhour;

		String minute="";
		int nminute = c.get(Calendar.MINUTE);
		if(nminute < 10)
			minute = "0"+nminute;
		else
			minute = ""+nminute;

		String second = "";
		int nsecond = c.get(Calendar.SECOND);
		if(nsecond < 10)
			second = "0"+nsecond;
		else
			second = ""+nsecond;
		int time = c.get(Calendar.AM_PM);

		String am_pm = "";
		if( time == Calendar.AM)
		{
			am_pm = "AM";
			date = date+"-"+month+"-"+year+"  "+hour+":"+minute+am_pm;
		}
		else{
			am_pm = "PM";
			date = date+"-"+month+"-"+year+"  "+hour+":"+minute+am_pm;
		}

		return date;
	}

	public void startSms() {

		MyDatabase mDatabase = new MyDatabase(mContext);
		data = mDatabase.getScheduleData(MyDatabase.SCHEDULE_TABLE);

		for(int i =0 ; i<data.size() ; i++){
			String cdate = findDate();
			ScheduleEntity scheduleEntity = data.get(i);
			String tdate = scheduleEntity.date;
			// Exact comparison, case ignored: only entries stored in findDate's format for this
			// very minute are sent.
			if(cdate.equalsIgnoreCase(tdate))
			{
				String smsNo = scheduleEntity.phoneNo;
				String smsBody = scheduleEntity.msgBody;
				long id = scheduleEntity.id;

				sendSMS(smsNo, smsBody, id);

				// If insertRow throws, the delete is skipped and the entry stays in the schedule
				// table.
				try{
					if(sent_ack){

						System.out.println("SENT ACK"+sent_ack);
						String date = findDate();
						String table = MyDatabase.SENTITEMS_TABLE;
						mDatabase.insertRow(smsNo, smsBody, date, table);
						mDatabase.deleteNote(id,MyDatabase.SCHEDULE_TABLE);
						sent_ack = false;

					}
					else{
						String date = findDate();
						String table = MyDatabase.OUTBOX_TABLE;
						mDatabase.insertRow(smsNo, smsBody, date, table);
						mDatabase.deleteNote(id, MyDatabase.SCHEDULE_TABLE);

					}

				}catch(Exception e){}
			}
		}
	}

	
}
