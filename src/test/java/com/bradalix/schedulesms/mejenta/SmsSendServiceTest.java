/*
 * Tests that a HomeMenu launch starts SmsSendService, and that its worker files a due row by the
 * sent result: SentItems on success, Outbox on failure. The tests poll the real worker thread with
 * await and spot it blocked in its wait by thread name. They then answer its sent intent and step
 * the main looper by hand. A second case makes the radio answer during the send itself, before the
 * worker waits.
 */
package com.bradalix.schedulesms.mejenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;

import com.android.schedulesms.mejenta.utilities.MyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SmsSendServiceTest {

	@Test
	public void homeMenuLaunchStartsTheSendService() {
		Robolectric.buildActivity(HomeMenu.class).setup();
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SmsSendService.class.getName(), started.getComponent().getClassName());
	}

	/**
	 * Polls every 10 ms up to 1000 times, about ten seconds, then checks once more so a success at
	 * the last moment still passes.
	 */
	private static void await(String what, java.util.concurrent.Callable<Boolean> done)
			throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(10);
		}
		if (!done.call()) {
			fail("timed out waiting for " + what);
		}
	}

	/**
	 * Finds the worker by the name SmsSendService gives its thread. WAITING means it is blocked on
	 * its sent report, while a sleep would show TIMED_WAITING.
	 */
	private static boolean senderWaits() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("SmsSendService") && t.getState() == Thread.State.WAITING) {
				return true;
			}
		}
		return false;
	}

	/** Starts the service with one row due now, answers its send with resultCode, stops it. */
	private static void sendDueRowAnswering(int resultCode, String body) throws Exception {
		String now = Tables.dueNow();
		Tables.insert(MyDatabase.SCHEDULE_TABLE, "5550001", body, now);
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		radio.clearLastSentTextMessageParams();

		// startCommand starts the worker, whose first pass calls startSms at once and finds the
		// due row.
		ServiceController<SmsSendService> service = Robolectric.buildService(SmsSendService.class)
				.create().startCommand(0, 1);
		await("the send", () -> radio.getLastSentTextMessageParams() != null);
		assertEquals(body, radio.getLastSentTextMessageParams().getText());
		await("the sender to wait for its sent broadcast", SmsSendServiceTest::senderWaits);

		// Answering only once the worker waits keeps the usual order of send, wait and report.
		radio.getLastSentTextMessageParams().getSentIntent().send(resultCode);
		// Only the sent receiver runs before the sender goes on; what it leaves queued runs after.
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).runOneTask();
		await("the row to leave schedule_table",
				() -> !Tables.rows(MyDatabase.SCHEDULE_TABLE).contains("5550001|" + body));
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
		// After the rest of the queue has run, no SMS_SENT receiver may remain registered.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("SMS_SENT")).isEmpty());
		service.destroy();
	}

	@Test
	public void dueRowGoesToSentItemsWhenSentAndToOutboxWhenNot() throws Exception {
		// The 2099 row must stay scheduled through both runs.
		Tables.insert(MyDatabase.SCHEDULE_TABLE, "5550009", "later", "01-01-2099  12:00AM");

		sendDueRowAnswering(Activity.RESULT_OK, "goes out");
		assertEquals(Collections.singletonList("5550001|goes out"),
				Tables.rows(MyDatabase.SENTITEMS_TABLE));

		sendDueRowAnswering(SmsManager.RESULT_ERROR_GENERIC_FAILURE, "fails");
		assertEquals(Collections.singletonList("5550001|fails"),
				Tables.rows(MyDatabase.OUTBOX_TABLE));
		// The failed send leaves SentItems at its one earlier row.
		assertEquals(1, Tables.rows(MyDatabase.SENTITEMS_TABLE).size());
		assertTrue(Tables.rows(MyDatabase.SCHEDULE_TABLE).contains("5550009|later"));
	}

	@Test
	public void sendReportedBeforeTheSenderWaitsGoesToOutbox() throws Exception {
		Tables.insert(MyDatabase.SCHEDULE_TABLE, "5550001", "radio off", Tables.dueNow());
		// RADIO_OFF is reported inside sendTextMessage, before the worker reaches its wait, and
		// the row must still reach the outbox.
		Radio.answerAtOnce = SmsManager.RESULT_ERROR_RADIO_OFF;
		try {
			ServiceController<SmsSendService> service = Robolectric
					.buildService(SmsSendService.class).create().startCommand(0, 1);
			await("the row to reach the outbox", () -> {
				// Idles inside each poll because the report and the storing run on the main looper
				// while the worker runs alongside.
				shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
				return Tables.rows(MyDatabase.OUTBOX_TABLE).contains("5550001|radio off");
			});
			service.destroy();
		} finally {
			// Reset in finally because the static field would otherwise carry into later tests.
			Radio.answerAtOnce = null;
		}
	}
}
