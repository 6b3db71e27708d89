/*
 * Runs one worker loop, started by onStartCommand and ended by onDestroy, that has
 * ScheduleSMS.startSms send whatever is due once a minute.
 */
package com.bradalix.schedulesms.mejenta;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.schedulesms.mejenta.utilities.ScheduleSMS;

import java.util.Calendar;

/**
 * Sends the scheduled messages by themselves. One worker thread calls ScheduleSMS.startSms at the
 * start of every minute for as long as the service runs. startSms may not run on the main thread,
 * since sendSMS waits there for the sent receiver, which runs on the main thread.
 */
public class SmsSendService extends Service {

	ScheduleSMS mScheduleSMS;
	/**
	 * Volatile so the worker sees onDestroy clear it. The loop runs only while this field still
	 * holds the worker's own thread.
	 */
	private volatile Thread mSender;

	@Override
	public void onCreate() {
		super.onCreate();
		// ScheduleSMS creates its Handler on the thread that builds it, which must be the main one.
		mScheduleSMS = new ScheduleSMS(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A later start finds the loop running and starts no second one.
		if (mSender == null) {
			mSender = new Thread("SmsSendService") {
				@Override
				public void run() {
					while (mSender == this) {
						mScheduleSMS.startSms();
						Calendar now = Calendar.getInstance();
						try {
							// Sleeps to the next whole minute: at 10:15:42.300 it waits 60000 -
							// 42000 - 300 = 17700 ms and wakes at 10:16:00.
							sleep(60000 - now.get(Calendar.SECOND) * 1000
									- now.get(Calendar.MILLISECOND));
						} catch (InterruptedException e) {
						}
					}
				}
			};
			mSender.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Thread sender = mSender;
		// Cleared before the interrupt, so a woken worker fails its loop check and ends rather
		// than sending again.
		mSender = null;
		if (sender != null) {
			sender.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
