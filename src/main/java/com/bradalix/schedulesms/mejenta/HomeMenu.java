/*
 * Main menu screen: it lists six labelled rows with icons, starts a screen by implicit intent
 * action when a row is tapped, hosts an ad banner, and sends a broadcast each time it is created.
 * Row labels, icons and click targets are all picked by list position, so the three must stay in
 * the same order.
 */
package com.bradalix.schedulesms.mejenta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class HomeMenu extends Activity {
	private AdView adView;
	
	ListView lv;
	Adapter myAdapter;

	/**
	 * This order fixes positions 0 to 5; getView and the click listener switch on the same
	 * positions.
	 */
	private static final String[] mData = { "Compose Message", "Inbox",
			"Drafts", "Outbox", "SentItems", "Scheduled Messages" };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_list);
		// The banner is built in code and added to the layout's ad container before the ad request
		// is sent.
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		RelativeLayout relLayout= (RelativeLayout)findViewById(R.id.AD_LAYOUT);
		relLayout.addView(adView);
		adView.loadAd(new AdRequest());

		
		setTitle("Menu: Scheduling Text Messages");
		lv = (ListView) findViewById(R.id.schedule_list_view);
		lv.setDividerHeight(0);
		lv.setAdapter(new MyAdapter(this));
		lv.setOnItemClickListener(listItemClickListener);
		// Sent on every onCreate, so a receiver for this action is triggered again whenever the
		// menu is recreated.
		Intent startsmsReceiverService = new Intent();
		startsmsReceiverService
				.setAction("com.android.schedulesms.mejenta.startsmssendservice");
		sendBroadcast(startsmsReceiverService);

	}
	@Override
	public void onDestroy() {
	  // Releases the ad view before the activity goes away.
	  if (adView != null) {
	    adView.destroy();
	     }
	  super.onDestroy();
	}

	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 opens composing, and 1 to 5 open the message lists in mData's order; any
			// other position does nothing.
			switch (position) {
			case 0:
				Intent newMsgIntent = new Intent("android.intent.action.newmsg_activity");
				startActivity(newMsgIntent);
				break;
			case 1:
				Intent inboxIntent = new Intent("android.intent.action.inbox");
				startActivity(inboxIntent);
				break;
			case 2:
				Intent draftsIntent = new Intent("android.intent.action.drafts");
				startActivity(draftsIntent);
				break;
			case 3:
				Intent outboxIntent = new Intent("android.intent.action.outbox");
				startActivity(outboxIntent);
				break;
			case 4:
				Intent sentItemsIntent = new Intent(
						"android.intent.action.sentItems");
				startActivity(sentItemsIntent);
				break;
			case 5:
				Intent scheduledMsgIntent = new Intent(
						"android.intent.action.scheduledMsgActivity");
				startActivity(scheduledMsgIntent);
				break;
			}
		}
	};

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = getLayoutInflater();

		}

		public int getCount() {
			return mData.length;
		}

		/**
		 * Returns the position itself, since a row carries no other data.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row view is inflated on every call; convertView is not reused.
			View v = mInflater.inflate(R.layout.first_ui, null);
			TextView t = (TextView) v.findViewById(R.id.list_text);
			ImageView img = (ImageView) v.findViewById(R.id.list_image);
			t.setText(mData[position]);

			switch (position) {
			case 0:
				img.setImageResource(R.drawable.newmessage_image);
				break;
			case 1:
				img.setImageResource(R.drawable.inbox_image);
				break;
			case 2:
				img.setImageResource(R.drawable.drafts_image);
				break;
			case 3:
				img.setImageResource(R.drawable.outbox_image);
				break;
			case 4:
				img.setImageResource(R.drawable.sentitems_image);
				break;
			case 5:
				img.setImageResource(R.drawable.scheduledmessages_image);
				break;
			}
			return v;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();	
	}

 
}
