/*
 * Lists the rows of outbox_table by number, body and date, lets a row be deleted from a context
 * menu, and opens a tapped row in NewMsgActivity. fillData is the one place that queries the table
 * and chooses the adapter, and both Delete and Cancel call it again to refresh. An empty table is
 * shown as a single placeholder line instead, and taps are then ignored.
 */
package com.bradalix.schedulesms.mejenta;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.android.schedulesms.mejenta.utilities.MyDatabase;

public class Outbox extends ListActivity {
	private static final int ACTIVITY_EDIT = 1;
	/**
	 * Menu ids: CANCEL_ID is Menu.FIRST and DELETE_ID the next value; Delete is listed first by
	 * its order 0.
	 */
	private static final int CANCEL_ID = Menu.FIRST;
	private static final int DELETE_ID = CANCEL_ID + 1;
	Cursor notesCursor;
	MyDatabase mDatabase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drafts);
		mDatabase = new MyDatabase(getApplicationContext());

		registerForContextMenu(getListView());
		fillData();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void fillData() {
		String TABLE_NAME = "outbox_table";
		notesCursor = mDatabase.fetchAllNotes(TABLE_NAME);
		// Each call replaces notesCursor and hands the new cursor to the activity to manage.
		startManagingCursor(notesCursor);

		// Create an array to specify the fields we want to display in the list
		if(notesCursor.getCount() != 0)
		{
		String[] from = new String[] { "phno", "body", "date" };

		// and an array of the fields we want to bind those fields to
		int[] to = new int[] { R.id.text1, R.id.text2, R.id.text3 };

		// Now create a simple cursor adapter and set it to display
		SimpleCursorAdapter notes = new SimpleCursorAdapter(this,
				R.layout.outbox_row, notesCursor, from, to);
		setListAdapter(notes);
		}
		else
		{
			// The placeholder line has no table row behind it, which is why onListItemClick checks
			// the cursor count.
			String[] from1 = new String[]{"Oops..No Messages!"};
			ArrayAdapter<String> notes = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, from1);
			setListAdapter(notes);

		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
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
			// SimpleCursorAdapter takes item ids from the cursor's _id column, so info.id is the
			// outbox_table row id.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
			.getMenuInfo();
			String TABLE_NAME = "outbox_table";
			mDatabase.deleteNote(info.id, TABLE_NAME);
			fillData();


			return true;
		case CANCEL_ID:
			// Cancel only reloads the list.
			fillData();
			return true;			
		}
		return super.onContextItemSelected(item);
	
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if(notesCursor.getCount() !=0)
		{
		Intent i = new Intent(this, NewMsgActivity.class);
		// NewMsgActivity compares "from" ignoring case, so "outbox" selects outbox_table there,
		// and then clears the id so a Save writes a new draft.
		i.putExtra("from", "outbox");
		i.putExtra("_id", id);
		startActivityForResult(i, ACTIVITY_EDIT);
		}
	
	}
}
