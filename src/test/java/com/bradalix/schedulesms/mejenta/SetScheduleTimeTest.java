/*
 * Tests how SetScheduleTime checks a picked date and time against a fixed now, placed on its c
 * field after the screen opens. A later pick stores one schedule row with a formatted date, shows
 * a toast and finishes with result code 1. A passed pick shows a toast naming the field and keeps
 * the screen open, and Cancel finishes with RESULT_OK and stores nothing.
 */
package com.bradalix.schedulesms.mejenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SetScheduleTimeTest {

	/** Opens the screen as Schedule on the compose screen does, with "now" at 15-12-2026 hh:mm. */
	private static SetScheduleTime openAt(int hour, int minute) {
		Intent intent = new Intent("android.intent.action.setScheduleTime")
				.putExtra("phno", "5551234").putExtra("body", "wake up");
		SetScheduleTime screen = Robolectric.buildActivity(SetScheduleTime.class, intent)
				.setup().get();
		// Replaced after setup, so the screen must read c when Schedule is tapped rather than in
		// onCreate.
		screen.c = new GregorianCalendar(2026, Calendar.DECEMBER, 15, hour, minute);
		return screen;
	}

	private static void schedule(SetScheduleTime screen, int year, int month, int day, int hour,
			int minute) {
		((DatePicker) screen.findViewById(R.id.DatePicker01)).updateDate(year, month, day);
		TimePicker time = screen.findViewById(R.id.TimePicker01);
		time.setHour(hour);
		time.setMinute(minute);
		screen.findViewById(R.id.SetScheduleTime_Schedule).performClick();
	}

	private static void assertStored(SetScheduleTime screen, String date) {
		assertEquals("Saved inScheduled Messages", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		assertEquals(Collections.singletonList("5551234|wake up"), Tables.rows("schedule_table"));
		assertEquals(date, Tables.newestDate("schedule_table"));
	}

	@Test
	public void laterTimeIsStoredInFindDateLayout() {
		SetScheduleTime screen = openAt(10, 30);
		schedule(screen, 2026, Calendar.DECEMBER, 16, 0, 5);
		// Hour 0 shows as 12 with AM, minutes are padded to two digits, and two spaces separate
		// date and time.
		assertStored(screen, "16-12-2026  12:05AM");
	}

	@Test
	public void laterHourAfterNoonIsStored() {
		SetScheduleTime screen = openAt(10, 30);
		schedule(screen, 2026, Calendar.DECEMBER, 15, 15, 0);
		assertStored(screen, "15-12-2026  03:00PM");
	}

	@Test
	public void morningHourIsRefusedInTheAfternoon() {
		// At 15:00, a 10 o'clock pick on the same day is refused by its hour.
		SetScheduleTime screen = openAt(15, 0);
		schedule(screen, 2026, Calendar.DECEMBER, 15, 10, 0);
		assertEquals("Entered hour passed", ShadowToast.getTextOfLatestToast());
		assertTrue(Tables.rows("schedule_table").isEmpty());
	}

	@Test
	public void passedTimeOrCancelStoresNothing() {
		// Each pick is year, zero-based month, day, hour and minute against a now of 15-12-2026
		// 12:30. In order they test a past year, month and day, a minute before now, and the
		// current minute itself.
		int[][] picks = { { 2025, 11, 31, 23, 59 }, { 2026, 10, 20, 12, 0 },
				{ 2026, 11, 14, 12, 0 }, { 2026, 11, 15, 12, 29 }, { 2026, 11, 15, 12, 30 } };
		String[] toasts = { "Entered year passed", "Entered Month passed", "Entered Day passed",
				"Entered minute passed", "Entered minute current minute" };
		for (int i = 0; i < picks.length; i++) {
			SetScheduleTime screen = openAt(12, 30);
			schedule(screen, picks[i][0], picks[i][1], picks[i][2], picks[i][3], picks[i][4]);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertFalse(screen.isFinishing());
		}

		SetScheduleTime screen = openAt(12, 30);
		screen.findViewById(R.id.SetScheduleTime_Cancel).performClick();
		// Cancel returns RESULT_OK, which is -1, not the 1 of a saved schedule, so the compose
		// screen can tell the two apart.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		assertTrue(Tables.rows("schedule_table").isEmpty());
	}
}
