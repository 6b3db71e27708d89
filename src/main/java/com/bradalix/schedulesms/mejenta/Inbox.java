/*
 * Lists the rows of the inbox table, newest first, and lets the user delete one through a context
 * menu or open one in NewMsgActivity. Every change, and every return from that screen, calls
 * fillData again, which fetches a fresh cursor and rebuilds the adapter.
 */
package com.bradalix.schedulesms.mejenta;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.android.schedulesms.mejenta.utilities.MyDatabase;

public class Inbox extends ListActivity {
	private static final int ACTIVITY_EDIT = 1;
	private static final int CANCEL_ID = Menu.FIRST;
	private static final int DELETE_ID = Menu.FIRST + 1;

	Cursor notesCursor;
	MyDatabase mDatabase;
	private TextToSpeech mTts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drafts);
		mDatabase = new MyDatabase(getApplicationContext());

		registerForContextMenu(getListView());

		fillData();
	}

	private void fillData() {
		String table = MyDatabase.INBOX_TABLE;
		notesCursor = mDatabase.fetchAllNotes(table);
		// The activity takes over the cursor's lifecycle; each fillData call hands it a new
		// cursor.
		startManagingCursor(notesCursor);

		// With no rows, a one-item placeholder list replaces the cursor adapter.
		if (notesCursor.getCount() != 0) {

			String[] from = new String[] { MyDatabase.KEY_PHNO,
					MyDatabase.KEY_BODY, MyDatabase.KEY_TIME };

			int[] to = new int[] { R.id.text1, R.id.text2, R.id.text3 };

			// SimpleCursorAdapter needs the _id column, which fetchAllNotes selects; its value
			// becomes the id passed to clicks and context menus.
			SimpleCursorAdapter notes = new SimpleCursorAdapter(this,
					R.layout.inbox_row, notesCursor, from, to);

			setListAdapter(notes);
		} else {
			String[] show = { "Oops..No Messages!" };
			ArrayAdapter<String> showItem = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, show);
			setListAdapter(showItem);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Select Option");
		menu.setHeaderIcon(0);
		menu.add(0, DELETE_ID, 0, R.string.menu_delete);
		menu.add(0, CANCEL_ID, 1, R.string.menu_cancel);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case DELETE_ID:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			String table = MyDatabase.INBOX_TABLE;
			// info.id is the row's _id, so this deletes that exact message.
			mDatabase.deleteNote(info.id, table);
			fillData();
			return true;
		case CANCEL_ID:
			fillData();
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Keeps the placeholder row from opening the editor.
		if (notesCursor.getCount() != 0) {
			Intent i = new Intent(this, NewMsgActivity.class);
			// NewMsgActivity gets the source screen name and the row id to load.
			i.putExtra("from", "Inbox");
			i.putExtra(MyDatabase.KEY_ROWID, id);

			startActivityForResult(i, ACTIVITY_EDIT);
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Reloads whatever the result code, so changes made there are shown.
		fillData();
	}
}
