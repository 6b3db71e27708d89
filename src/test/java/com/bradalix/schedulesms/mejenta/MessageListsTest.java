/*
 * Robolectric tests of the five message list screens against their tables, which the Tables helper
 * fills. They cover the empty placeholder, newest-first rows, the long-press Delete, Cancel and
 * send menu, and taps that open the compose screen with the row's from and _id. They also cover
 * the scheduled send chain down to the radio and an incoming SMS broadcast that lands in the
 * inbox. The helpers open a screen, read row views and drive the latest "Select Option" dialog.
 */
package com.bradalix.schedulesms.mejenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.schedulesms.mejenta.utilities.MyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageListsTest {

	/** The lists built on SimpleCursorAdapter: screen, table and the "from" extra it passes. */
	private static final Object[][] CURSOR_LISTS = {
			{ Inbox.class, MyDatabase.INBOX_TABLE, "Inbox" },
			{ MyDrafts.class, MyDatabase.DRAFTS_TABLE, "MyDrafts" },
			{ Outbox.class, MyDatabase.OUTBOX_TABLE, "outbox" },
			{ Scheduled_MsgActivity.class, MyDatabase.SCHEDULE_TABLE, "Scheduled" } };
	/**
	 * Kept apart from the cursor lists because its rows use their own view ids and an image, so
	 * the text1 to text3 row check cannot cover it.
	 */
	private static final Object[] SENT_ITEMS = { SentItems.class, MyDatabase.SENTITEMS_TABLE,
			"SentItems" };

	/**
	 * Copies into a new ArrayList first, since the fixed-size list from Arrays.asList would throw
	 * on add and CURSOR_LISTS must stay four entries.
	 */
	private static List<Object[]> allLists() {
		List<Object[]> lists = new ArrayList<Object[]>(Arrays.asList(CURSOR_LISTS));
		lists.add(SENT_ITEMS);
		return lists;
	}

	/**
	 * setup runs the screen through resume, and visible attaches its window so the list lays out
	 * the child row views that longPress needs.
	 */
	private static ListActivity open(Object[] list) {
		return Robolectric.buildActivity(((Class<?>) list[0]).asSubclass(ListActivity.class))
				.setup().visible().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * An empty table shows a single adapter item, the placeholder string, so a count of 1 alone
	 * would not prove the table is empty.
	 */
	private static void assertPlaceholder(ListActivity screen) {
		assertEquals(1, screen.getListAdapter().getCount());
		assertEquals("Oops..No Messages!", screen.getListAdapter().getItem(0));
	}

	/** Long-presses a row and returns the titles of the "Select Option" menu. */
	private static List<String> longPress(ListActivity screen, int position) {
		ListView list = screen.getListView();
		// Runs the pending layout so getChildAt finds the row. getChildAt counts only laid-out
		// children, so the position must be on screen.
		shadowOf(screen.getMainLooper()).idle();
		list.showContextMenuForChild(list.getChildAt(position));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select Option", shadowOf(menu).getTitle().toString());
		ListAdapter items = menu.getListView().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			// The dialog's list holds MenuItems, so each title is read from its item.
			titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
		}
		return titles;
	}

	/**
	 * Acts on the newest dialog, so call it straight after longPress opened the menu.
	 */
	private static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Checks the placeholder of an empty list, then that two stored rows show newest first with
	 * number, body and time in the given views. Returns the newest row's view.
	 */
	private static View assertShowsRowsNewestFirst(Object[] list, int phno, int body, int date)
			throws Exception {
		assertPlaceholder(open(list));
		// The later insert also carries the later date, so position 0 must hold it whichever of
		// the two the screen sorts by.
		Tables.insert((String) list[1], "5550001", "older", "01-02-2026  09:00AM");
		Tables.insert((String) list[1], "5550002", "newer", "02-02-2026  10:00PM");

		// Opens a new screen, because the first one queried the table while it was still empty.
		ListView rows = open(list).getListView();
		assertEquals(2, rows.getAdapter().getCount());
		View newest = rows.getAdapter().getView(0, null, rows);
		assertEquals("5550002", text(newest, phno));
		assertEquals("newer", text(newest, body));
		assertEquals("02-02-2026  10:00PM", text(newest, date));
		return newest;
	}

	@Test
	public void cursorListsShowRowsNewestFirstOrPlaceholder() throws Exception {
		for (Object[] list : CURSOR_LISTS) {
			assertShowsRowsNewestFirst(list, R.id.text1, R.id.text2, R.id.text3);
		}
	}

	@Test
	public void sentItemsShowRowsWithSentImageOrPlaceholder() throws Exception {
		View newest = assertShowsRowsNewestFirst(SENT_ITEMS, R.id.SentItem_Phno,
				R.id.SentItem_MsgBody, R.id.SentItem_Date_Time);
		assertNotNull(((ImageView) newest.findViewById(R.id.SentItem_image)).getDrawable());
	}

	@Test
	public void longPressDeleteRemovesRowAndCancelKeepsIt() throws Exception {
		for (Object[] list : allLists()) {
			String table = (String) list[1];
			Tables.insert(table, "5550001", "older", "x");
			Tables.insert(table, "5550002", "newer", "x");
			ListActivity screen = open(list);

			// Only the scheduled list offers a third item, send.
			List<String> options = list[0] == Scheduled_MsgActivity.class
					? Arrays.asList("Delete", "Cancel", "send") : Arrays.asList("Delete", "Cancel");
			// Position 1 is the older row, since rows show newest first.
			assertEquals(options, longPress(screen, 1));
			// Item 1 is Cancel, so both rows must remain.
			pick(1);
			assertEquals(2, Tables.rows(table).size());

			longPress(screen, 1);
			// Item 0 is Delete. It must remove the older row from the table and from the open
			// screen's adapter without reopening it.
			pick(0);
			assertEquals(Collections.singletonList("5550002|newer"), Tables.rows(table));
			assertEquals(1, screen.getListAdapter().getCount());
		}
	}

	@Test
	public void tapOpensRowInComposeScreenAndPlaceholderOpensNothing() throws Exception {
		for (Object[] list : allLists()) {
			ListActivity empty = open(list);
			// Tapping the placeholder item must start no activity.
			shadowOf(empty.getListView()).performItemClick(0);
			assertNull(shadowOf(empty).getNextStartedActivity());

			// The id that insert returns must come back as the _id extra, paired with the list's
			// from name, so the compose screen can load that row.
			long id = Tables.insert((String) list[1], "5550001", "hello", "x");
			ListActivity screen = open(list);
			shadowOf(screen.getListView()).performItemClick(0);
			Intent started = shadowOf(screen).getNextStartedActivity();
			assertEquals(NewMsgActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(list[2], started.getStringExtra("from"));
			assertEquals(id, started.getLongExtra("_id", -1));
		}
	}

	/**
	 * Takes the intent the screen last started, checks its action, resolves the target class
	 * through the manifest and builds that activity with the intent. This lets a test follow a
	 * chain of screens one hop at a time.
	 */
	private static Activity startNext(Activity from, String action) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(action, next.getAction());
		String name = from.getPackageManager().resolveActivity(next, 0).activityInfo.name;
		try {
			return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void scheduledSendSendsOnlyTheRowsDueThisMinute() throws Exception {
		// Both due rows carry the current minute in the layout Tables uses, while the 2099 row is
		// not due.
		String now = Tables.dueNow();
		Tables.insert(MyDatabase.SCHEDULE_TABLE, "5550009", "not yet", "01-01-2099  12:00AM");
		Tables.insert(MyDatabase.SCHEDULE_TABLE, "5550001", "due now", now);
		Tables.insert(MyDatabase.SCHEDULE_TABLE, "5550002", "due too", now);
		ListActivity scheduled = open(CURSOR_LISTS[3]);
		longPress(scheduled, 0);
		// Item 2 is send. Only the two rows due this minute are expected to go out, whichever row
		// was pressed.
		pick(2);

		// The send option goes through two screens, scheduled_sendSms and then sendmsg, before the
		// radio gets the message.
		Activity sendSms = startNext(scheduled, "android.intent.action.scheduled_sendSms");
		startNext(sendSms, "android.intent.action.sendmsg");
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams sent = radio.getLastSentTextMessageParams();
		assertEquals("5550001", sent.getDestinationAddress());
		assertEquals("due now", sent.getText());

		// Both sends share one sent intent, and the radio reports each of them.
		for (int i = 0; i < 2; i++) {
			sent.getSentIntent().send(Activity.RESULT_OK);
			// Idles the main looper after each report so the sent receiver files that row before
			// the next report arrives.
			shadowOf(scheduled.getMainLooper()).idle();
		}
		// Only the due rows reach SentItems, in the order they were sent. The 2099 row never
		// appears.
		assertEquals(Arrays.asList("5550001|due now", "5550002|due too"),
				Tables.rows(MyDatabase.SENTITEMS_TABLE));
	}

	/** An SMS-DELIVER PDU (3GPP TS 23.040) in the GSM 7-bit alphabet, with no SMSC address. */
	private static byte[] deliverPdu(String from, String text) {
		// Builds the raw bytes an SMS_RECEIVED broadcast carries, packing each char as its own
		// 7-bit code. That code equals the GSM code for letters, digits and space.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC address
		pdu.write(0x04); // SMS-DELIVER, no more messages to send
		pdu.write(from.length()); // number of address digits
		pdu.write(0x91); // international number
		for (int i = 0; i < from.length(); i += 2) {
			// Digits go in pairs with the second digit in the high nibble, so '1','5' becomes
			// 0x51. An odd last digit is paired with 0xF.
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			pdu.write(high << 4 | (from.charAt(i) - '0'));
		}
		pdu.write(0x00); // protocol identifier
		pdu.write(0x00); // data coding: GSM 7-bit default alphabet
		pdu.write(new byte[] { 0x62, 0x21, 0x51, 0x41, 0x30, 0x00, 0x00 }, 0, 7); // timestamp
		pdu.write(text.length()); // user data length in septets
		int bits = 0, acc = 0;
		for (char c : text.toCharArray()) {
			// Packs septets low bits first. For "Hi", 'H' 0x48 fills 7 bits with nothing written
			// yet. 'i' 0x69 shifted by 7 makes acc 0x34C8 with 14 bits, which writes 0xC8 and
			// keeps 0x34 with 6 bits.
			acc |= c << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) {
				pdu.write(acc & 0xFF);
			}
		}
		// Flushes the leftover bits, such as 0x34 in the "Hi" example. Eight chars make 56 bits,
		// exactly 7 octets, so nothing is left to flush.
		if (bits > 0) {
			pdu.write(acc);
		}
		return pdu.toByteArray();
	}

	@Test
	public void receivedSmsIsStoredInInbox() {
		// The pdus extra carries one PDU per message part, and the app's receiver must decode it
		// itself.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { deliverPdu("15551234", "Hello there") });
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();

		// The international type byte makes the stored number start with a plus.
		assertEquals(Collections.singletonList("+15551234|Hello there"),
				Tables.rows(MyDatabase.INBOX_TABLE));
		ListView inbox = open(CURSOR_LISTS[0]).getListView();
		assertEquals("Hello there", text(inbox.getAdapter().getView(0, null, inbox), R.id.text2));
	}
}
