/*
 * Robolectric tests of the compose screen's Select dialog, which offers Save, Send and Schedule.
 * Save stores drafts, Send stores sent items only after the sent report, and Schedule closes the
 * screen only on a saved result. The tests also fill the number from a picked contact through a
 * fake contacts provider, and open stored rows by from and _id. They check that edits and opened
 * rows survive pause, resume and recreation.
 */
package com.bradalix.schedulesms.mejenta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.android.schedulesms.mejenta.utilities.MyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NewMsgActivityTest {

	private static NewMsgActivity open(Intent intent) {
		return Robolectric.buildActivity(NewMsgActivity.class, intent).setup().get();
	}

	/**
	 * Opens a blank compose screen by its action and types into both fields. Empty strings are how
	 * tests reach the no-number and empty-body cases.
	 */
	private static NewMsgActivity compose(String phno, String body) {
		NewMsgActivity screen = open(new Intent("android.intent.action.newmsg_activity"));
		((EditText) screen.findViewById(R.id.EditTxt_PhoneNo)).setText(phno);
		((EditText) screen.findViewById(R.id.EditTxt_MsgBody)).setText(body);
		return screen;
	}

	/** Taps Send and picks an item of the "Select" dialog: 0 Save, 1 Send, 2 Schedule. */
	private static void choose(NewMsgActivity screen, int item) {
		// The Send button only opens the Select dialog. Nothing is stored or sent until an item is
		// picked.
		screen.findViewById(R.id.BtnSend).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select", shadowOf(dialog).getTitle().toString());
		assertEquals(Arrays.asList("Save", "Send", "Schedule"),
				Arrays.asList(shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(item);
	}

	/**
	 * These are the extras a list screen puts on a tap: the list's name in from and the row id in
	 * _id.
	 */
	private static Intent stored(String from, long id) {
		return new Intent().putExtra("from", from).putExtra("_id", id);
	}

	@Test
	public void saveStoresDraftWithNoNumberMarkAndSkipsEmptyBody() {
		NewMsgActivity screen = compose("5551234", "see you");
		choose(screen, 0);
		assertTrue(screen.isFinishing());
		assertEquals(Collections.singletonList("5551234|see you"), Tables.rows("drafts_table"));
		// The stored date must equal the one findDate returns when called afterwards.
		assertEquals(screen.findDate(), Tables.newestDate("drafts_table"));

		// A missing number is stored as NoNumber!, and the newer draft comes first in the rows.
		choose(compose("", "no number"), 0);
		assertEquals("NoNumber!|no number", Tables.rows("drafts_table").get(0));

		NewMsgActivity empty = compose("5551234", "");
		choose(empty, 0);
		// An empty body keeps the screen open and stores nothing, so the count stays at two.
		assertFalse(empty.isFinishing());
		assertEquals(2, Tables.rows("drafts_table").size());

		// A drafts list opened afterwards reads both stored drafts.
		MyDrafts drafts = Robolectric.buildActivity(MyDrafts.class).setup().get();
		assertEquals(2, drafts.getListAdapter().getCount());
	}

	@Test
	public void sendHandsMessageToSmsManagerAndStoresItOnceSent() throws Exception {
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		// Cleared so the null check below proves the number-less send made no call.
		radio.clearLastSentTextMessageParams();
		choose(compose("", "nobody"), 1);
		assertNull(radio.getLastSentTextMessageParams());

		NewMsgActivity screen = compose("5551234", "on my way");
		choose(screen, 1);
		assertTrue(screen.isFinishing());
		ShadowSmsManager.TextSmsParams sent = radio.getLastSentTextMessageParams();
		assertEquals("5551234", sent.getDestinationAddress());
		assertEquals("on my way", sent.getText());
		// Nothing reaches sentItems_table until the sent report arrives.
		assertTrue(Tables.rows("sentItems_table").isEmpty());

		// Sending the sent intent with RESULT_OK plays the radio's report, and the idle lets the
		// receiver store the row.
		sent.getSentIntent().send(Activity.RESULT_OK);
		shadowOf(screen.getMainLooper()).idle();
		assertEquals(Collections.singletonList("5551234|on my way"),
				Tables.rows("sentItems_table"));
	}

	@Test
	public void scheduleStartsSchedulingScreenAndClosesOnlyWhenItSaved() {
		NewMsgActivity screen = compose("5551234", "later");
		choose(screen, 2);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals("android.intent.action.setScheduleTime", started.getAction());
		assertEquals("5551234", started.getStringExtra("phno"));
		assertEquals("later", started.getStringExtra("body"));
		assertFalse(screen.isFinishing());

		// Given a copy of the started intent so it gets the phno and body extras as it would when
		// launched.
		SetScheduleTime schedule = Robolectric.buildActivity(SetScheduleTime.class,
				new Intent(started)).setup().get();
		schedule.findViewById(R.id.SetScheduleTime_Cancel).performClick();
		// Hands Cancel's result back to the compose screen, which must stay open with its text
		// intact.
		shadowOf(screen).receiveResult(started, shadowOf(schedule).getResultCode(),
				shadowOf(schedule).getResultIntent());
		assertFalse(screen.isFinishing());
		assertEquals("later", screen.mMsgBody.getText().toString());

		choose(screen, 2);
		started = shadowOf(screen).getNextStartedActivity();
		// Code 1 is what a saved schedule returns, as SetScheduleTimeTest checks, and on it the
		// compose screen closes.
		shadowOf(screen).receiveResult(started, 1, new Intent());
		assertTrue(screen.isFinishing());
	}

	/** Stands in for the host's contacts provider: contact 7 with one phone number. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			// Phone queries arrive under Phone.CONTENT_URI, and the number comes back only when
			// the selection args include contact id 7.
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI
					.toString())) {
				MatrixCursor phones = new MatrixCursor(
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if (Arrays.asList(args).contains("7")) {
					phones.addRow(new Object[] { "5559876" });
				}
				return phones;
			}
			// Any other URI is treated as a single contact lookup. It returns one row whose id is
			// the URI's last segment, marked as having a phone number.
			MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.HAS_PHONE_NUMBER,
					ContactsContract.Contacts.DISPLAY_NAME });
			contact.addRow(new Object[] { uri.getLastPathSegment(), "1", "Ann" });
			return contact;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pickedContactFillsTheNumber() {
		// Registers the fake under the contacts authority so the screen's queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		NewMsgActivity screen = compose("", "hi");
		screen.findViewById(R.id.BtnContacts).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());

		// Returns contact 7 as the pick result's data URI. The screen must then query that
		// contact's phone rows to fill the number.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("5559876", screen.mPhno.getText().toString());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void openedDraftShowsKeepsEditsOnReturnAndSaveUpdatesIt() throws Exception {
		long id = Tables.insert(MyDatabase.DRAFTS_TABLE, "5551234", "first", "x");
		ActivityController<NewMsgActivity> opened = Robolectric.buildActivity(
				NewMsgActivity.class, stored("MyDrafts", id)).setup();
		NewMsgActivity screen = opened.get();
		assertEquals("5551234", screen.mPhno.getText().toString());
		assertEquals("first", screen.mMsgBody.getText().toString());

		screen.mMsgBody.setText("second");
		// Pausing and resuming must not reload the row over the edited body.
		opened.pause().resume();
		choose(screen, 0);
		// Saving an opened draft updates that row in place: the table still holds one row, now
		// with the new body.
		assertEquals(Collections.singletonList("5551234|second"), Tables.rows("drafts_table"));
	}

	@Test
	public void openedInboxRowSavedAddsDraftAndLeavesDraftWithSameId() throws Exception {
		long draft = Tables.insert(MyDatabase.DRAFTS_TABLE, "5550000", "keep me", "x");
		long inbox = Tables.insert(MyDatabase.INBOX_TABLE, "5551234", "hello", "x");
		// The two tables number their rows separately, so the draft and the inbox row share an id.
		// The screen must pick the table by from, not by id.
		assertEquals(draft, inbox);

		NewMsgActivity screen = open(stored("Inbox", inbox));
		assertEquals("hello", screen.mMsgBody.getText().toString());
		// Saving an opened inbox row adds a new draft, listed first, and leaves the draft with the
		// same id untouched.
		choose(screen, 0);
		assertTrue(screen.isFinishing());
		assertEquals(Arrays.asList("5551234|hello", "5550000|keep me"),
				Tables.rows("drafts_table"));
	}

	@Test
	public void recreatedScreenKeepsTypedMessageAndOpenedRow() throws Exception {
		ActivityController<NewMsgActivity> typed = Robolectric.buildActivity(NewMsgActivity.class,
				new Intent("android.intent.action.newmsg_activity")).setup();
		typed.get().mPhno.setText("5551234");
		typed.get().mMsgBody.setText("typed");
		// recreate destroys and rebuilds the activity as a configuration change does, and the
		// typed text must survive.
		NewMsgActivity turned = typed.recreate().get();
		assertEquals("5551234", turned.mPhno.getText().toString());
		assertEquals("typed", turned.mMsgBody.getText().toString());

		// The inbox row is opened with the draft's id as well, so each rebuilt screen must reload
		// from the table its from names.
		long id = Tables.insert(MyDatabase.DRAFTS_TABLE, "5550000", "draft", "x");
		Tables.insert(MyDatabase.INBOX_TABLE, "5559999", "inbox", "x");
		turned = Robolectric.buildActivity(NewMsgActivity.class, stored("MyDrafts", id)).setup()
				.recreate().get();
		assertEquals("draft", turned.mMsgBody.getText().toString());
		turned = Robolectric.buildActivity(NewMsgActivity.class, stored("Inbox", id)).setup()
				.recreate().get();
		assertEquals("inbox", turned.mMsgBody.getText().toString());
	}
}
