/*
 * Lets the user compose a text message, optionally loaded from an existing row, and then save it
 * as a draft, send it at once, or hand it to a scheduling screen. onCreate sets up the banner and
 * views, works out mRowId from saved state or the launching intent, and calls populateFields to
 * fill the form from the table named by the "from" extra. The Sending Options button opens the
 * dialog built in onCreateDialog, whose three choices lead to saveState, sendSMS, or a
 * startActivityForResult under GET_DATA. onActivityResult handles both that scheduling result and
 * the contact picker started under PICK_CONTACT. findDate supplies the timestamp for each row this
 * class writes.
 */
package com.bradalix.schedulesms.mejenta;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.gsm.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.schedulesms.mejenta.utilities.MyDatabase;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Calendar;

@SuppressLint("NewApi")
public class NewMsgActivity extends Activity {
	private AdView adView ;
	/**
	 * Row being edited in drafts_table; null makes saveState insert a new row instead of updating
	 * one.
	 */
	private Long mRowId;
	private Button mContactsBtn;
	private Button mSendingOptionsBtn;
	private Button mCancelBtn;
	public EditText mPhno;
	public EditText mMsgBody;
	/**
	 * Request codes that onActivityResult uses to tell the scheduling screen's result from the
	 * contact picker's.
	 */
	private static final int GET_DATA = 1;
	private static final int PICK_CONTACT  = 3 ;
	/**
	 * Shared by saveState, populateFields and the sent-SMS receiver; all of them name the table on
	 * each call.
	 */
	MyDatabase myDb ;
	SendMsg mSendMsg;

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myDb = new MyDatabase(getApplicationContext());
		setContentView(R.layout.newmsg);       
		// The banner goes into the AD_LAYOUT container, and onDestroy releases it.
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.AD_LAYOUT);
		relLayout.addView(adView);		
		adView.loadAd(new AdRequest());

		mPhno = (EditText) findViewById(R.id.EditTxt_PhoneNo);
		mMsgBody = (EditText) findViewById(R.id.EditTxt_MsgBody);
		mSendingOptionsBtn = (Button) findViewById(R.id.BtnSend);
		mContactsBtn = (Button) findViewById(R.id.BtnContacts);
		mCancelBtn = (Button) findViewById(R.id.BtnCancel);

		// When restoring from saved state the id is the one onSaveInstanceState stored, or null.
		// A null id comes from the launching intent's "_id" extra and stays null only when that
		// intent has no extras.
		mRowId = (savedInstanceState == null) ? null
				: (Long) savedInstanceState.getSerializable("_id");
				if (mRowId == null) {
					// An intent that has extras but no "_id" key gives getLong's default of 0, so
					// mRowId becomes 0 rather than null.
					Bundle extras = getIntent().getExtras();
					mRowId = (extras != null) ? extras.getLong("_id")
							: null;
				}
				// Must run after mRowId is settled, because it both reads mRowId and may reset it
				// to null.
				populateFields();

				mContactsBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker returns a contact URI to onActivityResult under PICK_CONTACT.
						Intent ph_no = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(ph_no, PICK_CONTACT);
					}
				});

				mCancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

				mSendingOptionsBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// onCreateDialog ignores the id, so -1 always yields the same
						// Save/Send/Schedule list, which the activity keeps and reuses after the
						// first showing.
						showDialog(-1);
					}
				});

	} 

	protected Dialog onCreateDialog(int id) {
		// The index of the tapped entry is the switch case: 0 Save, 1 Send, 2 Schedule.
		final CharSequence[] items = {"Save", "Send","Schedule"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					String msg_body = mMsgBody.getText().toString();
					// An empty body skips saveState, so nothing is stored and the screen stays
					// open.
					if (msg_body.length() > 0) {
						saveState();
					}
					break;

				case 1:
					String phno = mPhno.getText().toString();
					String msgbody = mMsgBody.getText().toString();
					findDate();
					try {
						// The screen closes right after the send is handed to SmsManager, before
						// the sent broadcast arrives, which the application's receiver still takes.
						if (phno.length() > 0) {
							// With an empty number nothing is sent and the screen stays open; an
							// exception from sendSMS is swallowed before finish, so the screen
							// also stays open then.
							sendSMS(phno, msgbody);
							finish();	
						}
					} catch (Exception e) {
					}
					break;

				case 2:

					 // The scheduling screen is reached through this custom action and gets the
					 // current number and body as "phno" and "body"; its answer returns under
					 // GET_DATA.
					 Intent intent = new Intent("android.intent.action.setScheduleTime");
					 String phno1 = mPhno.getText().toString();
					 intent.putExtra("phno",phno1);
					 intent.putExtra("body",mMsgBody.getText().toString());
					
					 startActivityForResult(intent,GET_DATA);
					break;
					
					
				default:
					break;

				}
			}
		});

		AlertDialog alert = builder.create();
		return alert;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the same row across recreation, so onCreate does not fall back to the intent's
		// "_id".
		outState.putSerializable("_id", mRowId);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Writes the form to drafts_table, inserting when mRowId is null and updating that row
	 * otherwise, stamped with findDate; a blank number is stored as the text NoNumber!. Any
	 * database exception is swallowed and leaves the screen open.
	 */
	private void saveState() {
		String phno = mPhno.getText().toString();
		String TABLE_NAME = "drafts_table";
		String date = findDate();
		if(phno.length()<=0)
		{
			phno = "NoNumber!";
		}
		String body = mMsgBody.getText().toString();
		try
		{
			if (mRowId == null) {
				long id = myDb.insertRow(phno, body, date,TABLE_NAME);
				// Only a positive id counts as saved; otherwise the screen stays open and mRowId
				// stays null.
				if (id > 0) {
					finish();
					mRowId = id;
				}
			} else {
				myDb.updateRow(mRowId, phno,body, date, TABLE_NAME);
				finish();
			}
		}
		catch(Exception e)
		{
			
		}
	}

	/**
	 * Does nothing while mRowId is null. Otherwise the table comes from the "from" extra compared
	 * ignoring case, so "outbox" and "Outbox" both pick outbox_table, and any other string falls
	 * back to drafts_table.
	 */
	private void populateFields() {

		String fromType = getIntent().getStringExtra("from");

		if (mRowId != null) {
			String TABLE_NAME;
			if(fromType.equalsIgnoreCase("SentItems"))
			{
				TABLE_NAME = "sentItems_table";
			}
			else if(fromType.equalsIgnoreCase("Scheduled"))
			{
				TABLE_NAME = "schedule_table";
			}
			else if(fromType.equalsIgnoreCase("Outbox"))
			{
				TABLE_NAME = "outbox_table";
			}
			else if(fromType.equalsIgnoreCase("Inbox"))
			{
				TABLE_NAME = "inbox_table";
			}
			else
			{
				TABLE_NAME = "drafts_table";
			}
			Cursor note = myDb.fetchNote(mRowId, TABLE_NAME);
			// Hands the cursor's lifecycle to the activity, so it is not closed here.
			startManagingCursor(note);
			mPhno
			.setText(note.getString(note
					.getColumnIndexOrThrow("phno")));
			mMsgBody
			.setText(note.getString(note
					.getColumnIndexOrThrow("body")));
										
			// A row from any table but drafts_table has its id cleared, so that a later Save
			// inserts a new drafts row rather than updating drafts_table under another table's id.
			if(!TABLE_NAME.equals("drafts_table"))
			{
				mRowId=null;
			}



		}
	}

	/**
	 * Formats the current time as dd-MM-yyyy, two spaces, then a 12-hour hh:mm with AM or PM and
	 * no space before it; for example day 5, MONTH 2, HOUR 2, minute 7 in the afternoon give
	 * 05-03-<year>  02:07PM.
	 */
	public String findDate()
	{
		String date;
	    Calendar c = Calendar.getInstance();
		
		
	    //Date
		int day = c.get(Calendar.DAY_OF_MONTH);
		String day1;
		if(day<10)
		{
			 day1 = "0" + day ;		
		}
		else
		{
			day1 = day + "";
		}
		
		 
		int month = c.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so January's 0 becomes 01.
        ++month;
 
		String month1;
        if(month<10)
        {
        	 month1 = "0" + month ;
        }
        else
        {
        	month1 = month + "" ;
        }

		String year1;
		 int year = c.get(Calendar.YEAR);
		 year1 = year + "";
	
		 
		//Time
		 int hour = c.get(Calendar.HOUR);
		String hour1;
		if(hour == 0)
		{
			hour1 = "12";
		}
		else
		{
			if(hour<10)
			{
				hour1 = "0" + hour;

			}
			else
			{
				hour1 = hour+"";
			}
		}
		
		
		int min = c.get(Calendar.MINUTE);
		String min1;
		if (min<10) 
		{
			min1 = "0"+min;				
		}
		else
		{
			min1 = ""+min;	
		}
		
		
		int sec = c.get(Calendar.SECOND);
		String sec1;
		if (sec<10) 
		{
			sec1 = "0"+sec;				
		}
		else
		{
			sec1 = ""+sec;	
		}

		// AM_PM alone picks the suffix, since the hour shown is already on the 12-hour clock.
		int am_pm2 = c.get(Calendar.AM_PM);
		if(am_pm2 == Calendar.AM)
		{
			date = day1+"-"+month1+"-"+year1+"  "+hour1+":"+ min1 +"AM";
		}
		else
		{
			date = day1+"-"+month1+"-"+year1+"  "+hour1+":"+ min1 +"PM";

		}
			
		return  date;
	}
	
	/**
	 * Sends one message through SmsManager with PendingIntents that broadcast SMS_SENT and
	 * SMS_DELIVERED, and registers a new receiver for each action on every call. A successful send
	 * is recorded in sentItems_table.
	 */
	public void sendSMS(String phoneNumber, String message)
	{
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,new Intent(SENT), 0);
		    
		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,new Intent(DELIVERED), 0);

		//---when the SMS has been sent---
		// Registered on the application, since this screen finishes before the broadcast comes.
		getApplicationContext().registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {
		                // Unregistering first means this receiver handles only one SMS_SENT
		                // broadcast.
		                getApplicationContext().unregisterReceiver(this);
		                switch (getResultCode())
		                {
		                    case Activity.RESULT_OK:
		                        
		        				// Number and body are read from the fields when the broadcast
		        				// arrives, not taken from sendSMS's arguments, and the date is the
		        				// time of receipt.
		        				String phno = mPhno.getText().toString();
		        				String msgbody = mMsgBody.getText().toString();
		        				String date = findDate();
		        				String TABLE_NAME = "sentItems_table";
		        				try
		        				{
		        					myDb.insertRow(phno, msgbody, date, TABLE_NAME);
		        				}
		        				catch(Exception ex){}
		        					
		                        break;
		                    
		                }
		            }
		        }, new IntentFilter(SENT));

		        //---when the SMS has been delivered---
		        registerReceiver(new BroadcastReceiver(){
		            @Override
		            public void onReceive(Context arg0, Intent arg1) {
		                // No result code leads to any action here.
		                switch (getResultCode())
		                {
		                    case Activity.RESULT_OK:
		                        
		                        
		                        break;
		                  
		                }
		            }
		        }, new IntentFilter(DELIVERED));        

		        SmsManager sms = SmsManager.getDefault();
		        // A null service centre address makes SmsManager use the default one.
		        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);        
	}
	
	/**
	 * The scheduling screen returns RESULT_FIRST_USER when it saved the message, and RESULT_OK from
	 * its Cancel.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_FIRST_USER closes this screen; RESULT_CANCELED and RESULT_OK leave the form
		// open for more edits.
		if(requestCode == GET_DATA)
		{
			
			
			if(resultCode != Activity.RESULT_CANCELED)
			{
				if(resultCode !=	Activity.RESULT_OK)
				{
					if(resultCode == Activity.RESULT_FIRST_USER)
					finish();
				
				}

			}
		}
			// Any request other than PICK_CONTACT and GET_DATA reaches the else branch below and
			// closes this screen.
			if(requestCode == PICK_CONTACT)
			{
				String phno = "";
				// A cancelled pick never reaches setText, so the number field keeps its text.
				if(resultCode == Activity.RESULT_OK)
				{
				Uri contactData = data.getData();
				Cursor c =  managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) 
				  {
				  String id =c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
				  String hasPhone =c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				  // The display name is a first value only: it stays only when HAS_PHONE_NUMBER is
				  // "1" but the phone query returns no rows.
				  phno = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
				  //hasPhone is to check if the clicked item has a number or not
				  if (hasPhone.equalsIgnoreCase("1"))
				  {
				   // Reads the Phone data rows whose CONTACT_ID is this contact's id; with several
				   // numbers the loop leaves the last one.
				   Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = ?", new String[] { id }, null);
				   while (phones.moveToNext())
				   {
					    phno=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				   
				   }
				   phones.close();
				  }
				  else phno="";
				  
				  mPhno.setText(phno);
				 }
				
			}
				}
			else if(requestCode != GET_DATA)
			{
				finish();
			}
		}
	
}
