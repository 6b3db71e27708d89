/*
 * Lists the rows of sentItems_table and lets the user delete a row or open it in NewMsgActivity.
 * fillData rebuilds the adapter on every resume, after each context-menu choice and after the
 * opened activity returns, so the list follows the table. An empty table gets a one-line
 * placeholder adapter instead of the cursor adapter. Item clicks check the cursor count so that
 * the placeholder is never opened.
 */
package com.bradalix.schedulesms.mejenta;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.android.schedulesms.mejenta.utilities.MyDatabase;

public class SentItems extends ListActivity {

	/**
	 * Menu.FIRST is 1, so Cancel is item 1 and Delete is item 2; their display order is set
	 * separately when they are added.
	 */
	private static final int DELETE_ID = Menu.FIRST + 1;
	private static final int CANCEL_ID = Menu.FIRST;
	private static final int ACTIVITY_EDIT = 1;

	MyDatabase mDatabase;
	/**
	 * Holds the cursor from the latest fillData; onListItemClick reads its count to tell the
	 * placeholder list from real rows.
	 */
	Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reuses the drafts layout for this list.
		setContentView(R.layout.drafts);

		mDatabase = new MyDatabase(getApplicationContext());

		registerForContextMenu(getListView());

	}

	@Override
	protected void onResume() {
		super.onResume();

		fillData();

	}

	private void fillData() {

		String TABLE_NAME = "sentItems_table";
		cursor = mDatabase.fetchAllNotes(TABLE_NAME);
		startManagingCursor(cursor);

		// A CursorAdapter needs an "_id" column, which supplies the row ids used by delete and
		// click.
		if (cursor.getCount() != 0) {
			MyCustomAdapter sCursorAdapter = new MyCustomAdapter(this,
					R.layout.sentitems_row, cursor);
			setListAdapter(sCursorAdapter);
		} else {

			// The placeholder is a plain string item, not a database row.
			String[] from = new String[] { "Oops..No Messages!" };
			ArrayAdapter<String> notes = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, from);
			setListAdapter(notes);

		}
		

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Select Option");
		menu.setHeaderIcon(0);

		menu.add(0, DELETE_ID, 0, "Delete");
		menu.add(0, CANCEL_ID, 1, "Cancel");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case DELETE_ID:
			// info.id is the row id the cursor adapter reported for the long-pressed item, and
			// deleteNote uses it to pick the row.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			String TABLE_NAME = "sentItems_table";
			mDatabase.deleteNote(info.id, TABLE_NAME);
			fillData();
			return true;
		case CANCEL_ID:
			// Cancel changes nothing and only refreshes the list.
			fillData();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private class MyCustomAdapter extends ResourceCursorAdapter {

		public MyCustomAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);

		}

		/**
		 * Called for each shown row with the cursor already moved to that row. The phone number,
		 * body and time are copied from the columns of the same names.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			if (view != null) {

				TextView phno = (TextView) view
						.findViewById(R.id.SentItem_Phno);
				TextView msgbody = (TextView) view
						.findViewById(R.id.SentItem_MsgBody);
				TextView date = (TextView) view
						.findViewById(R.id.SentItem_Date_Time);

				ImageView image = (ImageView) view
						.findViewById(R.id.SentItem_image);

				image.setImageResource(R.drawable.sentitems_image);

				date.setText(cursor.getString(cursor.getColumnIndex("date")));
				msgbody.setText(cursor.getString(cursor
						.getColumnIndex("body")));
				phno.setText(cursor.getString(cursor.getColumnIndex("phno")));

			}

		}

	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position,
			long id) {
		super.onListItemClick(listView, v, position, id);

		// Only real rows are opened. With an empty table the list holds the placeholder string,
		// which is not a Cursor and would fail the cast below.
		if (cursor.getCount() != 0) {
			Intent intent = new Intent(this, NewMsgActivity.class);
			// NewMsgActivity receives "from" set to "SentItems" and "_id" set to the adapter's row
			// id.
			intent.putExtra("from", "SentItems");

			Cursor cursor = (Cursor) listView.getItemAtPosition(position);
			cursor.getInt(cursor.getColumnIndex("_id"));
			intent.putExtra("_id", id);

			startActivityForResult(intent, ACTIVITY_EDIT);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The list is refilled whatever request or result code comes back.
		fillData();
	}

}
