/*
 * Test shadow for SmsManager that records each send through ShadowSmsManager. While the static
 * answerAtOnce is set, it reports the send at once and blocks until the broadcast has been
 * handled.
 */
package com.bradalix.schedulesms.mejenta;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.concurrent.CountDownLatch;

/**
 * The radio in every test (robolectric.properties): it records each send as ShadowSmsManager does.
 * While answerAtOnce is set, it also reports each send with that result code before
 * sendTextMessage returns, as a radio that is off does.
 */
@Implements(SmsManager.class)
public class Radio extends ShadowSmsManager {

	/**
	 * Null means no immediate report. Being static, it is shared by every test, so a test that
	 * sets it must reset it.
	 */
	static volatile Integer answerAtOnce;

	@Implementation
	@Override
	protected void sendTextMessage(String to, String sc, String text, PendingIntent sent,
			PendingIntent delivered) {
		super.sendTextMessage(to, sc, text, sent, delivered);
		if (answerAtOnce == null) {
			return;
		}
		// Registered after the sender's own receiver, so it runs once that one is done.
		CountDownLatch reported = new CountDownLatch(1);
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reported.countDown();
			}
		}, new IntentFilter("SMS_SENT"));
		try {
			// Fires the sent PendingIntent with the chosen code. Any failure here, including an
			// interrupted wait, becomes a test failure.
			sent.send(answerAtOnce);
			// Blocks until the broadcast reaches the receiver registered above, so sendTextMessage
			// returns only after the sender's own receiver has run.
			reported.await();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
