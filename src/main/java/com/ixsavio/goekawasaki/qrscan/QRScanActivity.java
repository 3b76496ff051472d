/*
 * Scans a QR code through the ZXing CaptureActivity and sends the decoded text to a target chosen
 * by its shape. onCreate wires the scan button only when Util reports a camera. onActivityResult
 * sends web addresses to PlayVideo or WebPageDisplay, hands text starting with "BEGIN" to
 * findEvent, and reads anything else as a JSON object whose "type" picks the target. findEvent
 * picks a calendar id and passes the split lines to addEventToCalendar, which inserts an event
 * plus a reminder and reports the outcome. One shared dialog listener closes every alert this
 * activity shows.
 */
package com.ixsavio.goekawasaki.qrscan;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.client.android.CaptureActivity;
import com.ixsavio.goekawasaki.BaseActivity;
import com.ixsavio.goekawasaki.R;
import com.ixsavio.goekawasaki.Util;
import com.ixsavio.goekawasaki.WebPageDisplay;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class QRScanActivity extends BaseActivity{

	Button btnScan;
	/**
	 * Extras this activity was started with; only the "AllowLandScape" flag is read from them,
	 * when a page is opened, so they must be present by then.
	 */
	Bundle bQRscan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcodescane);
		// ivScreenCapture is an inherited view, added over the layout at wrap-content size.
		this.addContentView(ivScreenCapture, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT));
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		btnScan = (Button)findViewById(R.id.btnQRcodeScane);
		imgFirst = (ImageView) findViewById(R.id.imgAdAnimFirst);
		imgSecond = (ImageView) findViewById(R.id.imgAdAnimSecond);
		bQRscan = getIntent().getExtras();
		
		startAnimation();
		// Without a camera the button is never given a listener; it is disabled and a warning
		// explains why.
		if (Util.checkForCamera(getApplication())) {
			btnScan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(QRScanActivity.this,
							CaptureActivity.class);
					intent.setAction("com.google.zxing.client.android.SCAN");
					// restrict scanning to QR codes
					intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
					// Request code 0 is the one onActivityResult checks for; results with any
					// other code are ignored there.
					startActivityForResult(intent, 0);
				}
			});
		} else {
			btnScan.setEnabled(false);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"No camera detected.  Scan feature not available.")
					.setPositiveButton("OK", dialog);
			builder.setTitle("Warning");
			builder.show();
		
		}
	}
	
	/**
	 * Shared by every alert in this activity: the positive and negative buttons both just dismiss,
	 * and any other button value does nothing.
	 */
	DialogInterface.OnClickListener dialog = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dg, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				dg.dismiss();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dg.dismiss();
				break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// Only a successful scan with request code 0 reaches here; the decoded text comes
				// back in the "SCAN_RESULT" extra.
				String contents = intent.getStringExtra("SCAN_RESULT");
				
				// Case-insensitive match on the first four characters, so text starting with
				// "http", "HTTP" or "https" all counts as a web address.
				if (contents.regionMatches(true, 0, "http", 0, 4)) {
					// When either Util check accepts the address it is played in PlayVideo;
					// otherwise it opens as a page.
					if (Util.checkForAudio(contents) || Util.checkForVideo(contents)) {
						Intent i = new Intent(this, PlayVideo.class);
						Bundle b = new Bundle();
						b.putString("videourl", contents);
						b.putString("name", "Phoenix");
						i.putExtras(b);
						startActivity(i);
					} else {
						Bundle b = new Bundle();
						b.putString("Url", contents);
						b.putString("ClassName", "QRScan");
						// The landscape flag is passed through from this activity's own extras and
						// defaults to false.
						b.putBoolean("AllowLandScape", bQRscan.getBoolean("AllowLandScape", false));
						Intent i = new Intent(this, WebPageDisplay.class);
						i.putExtras(b);
						startActivity(i);
					}
				} else if (contents.startsWith("BEGIN")) {
					// Text starting with "BEGIN", such as an iCalendar event block, goes to the
					// calendar path.
					findEvent(contents);
				} else {
					try {
						JSONObject json = new JSONObject(contents);
						// getString throws when "type" is absent, which moves the flow to the
						// catch below.
						String type = json.getString("type");
						
						// Types are compared as strings: "3" plays the "url" value as media, and
						// "2" opens it as a page with ScalePage false.
						if (type.equalsIgnoreCase("3")) {
							try {
								Intent i = new Intent(this, PlayVideo.class);
								Bundle b = new Bundle();
								b.putString("videourl", json.getString("url"));
								b.putString("name", "Phoenix");
								i.putExtras(b);
								startActivity(i);
							} catch (Exception e) {
								e.printStackTrace();
								throw e;
							}
						} else if (type.equalsIgnoreCase("2")) {
							Bundle b = new Bundle();
							b.putString("Url", json.getString("url"));
							b.putString("ClassName", "QRScan");
							b.putBoolean("ScalePage", false);
							b.putBoolean("AllowLandScape", bQRscan.getBoolean("AllowLandScape", false));
							Intent i = new Intent(this, WebPageDisplay.class);
							i.putExtras(b);
							startActivity(i);
						} else if (type.equalsIgnoreCase("1")) {
							
						}
					} catch (Exception e) {
						// Reached when the text is not a JSON object, lacks "type" or "url", or an
						// activity fails to start. Text starting with "http" then opens as a page,
						// and anything else gets an invalid-string alert.
						e.printStackTrace();
						
						if (contents.regionMatches(true, 0, "http", 0, 4)) {
							Bundle b = new Bundle();
							b.putString("Url", contents);
							b.putString("ClassName", "QRScan");
							b.putBoolean("ScalePage", false);
							b.putBoolean("AllowLandScape", bQRscan.getBoolean("AllowLandScape", false));
							Intent i = new Intent(this, WebPageDisplay.class);
							i.putExtras(b);
							startActivity(i);
						} else {
							AlertDialog.Builder alert = new AlertDialog.Builder(QRScanActivity.this);
							alert.setMessage("This is not valid string")
							.setPositiveButton("OK", dialog)
							.setNegativeButton("Cancel", dialog);
							alert.setTitle("Alert");
							alert.show();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reads every calendar id and uses the last one in cursor order. If no calendar (or no calendar
	 * provider) exists, nothing is added and no dialog is shown. API level 8 and above uses the
	 * "com.android.calendar" authority; older levels use "calendar".
	 */
	private void findEvent(String contents){
		// Splitting on "\n" leaves a trailing "\r" on CRLF lines; addEventToCalendar trims each
		// value, which removes it.
		String[] contentsArray = contents.split("\n");
		
		ContentResolver cr = getContentResolver();
		Cursor cursor_calendar = null;
		
		// Build.VERSION.SDK is the API level as a string, so it is parsed before the comparison.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			cursor_calendar = cr.query(Uri.parse("content://com.android.calendar/calendars"),
			        new String[] { "_id" }, null, null, null);
		} else {
			cursor_calendar = cr.query(Uri.parse("content://calendar/calendars"),
			        new String[] { "_id" }, null, null, null);
		}
		
		if (cursor_calendar == null) {
			return;
		}
		cursor_calendar.moveToFirst();
		int[] calIds = new int[cursor_calendar.getCount()];

		for (int i = 0; i < cursor_calendar.getCount(); i++) {
		    calIds[i] = cursor_calendar.getInt(0);
		    cursor_calendar.moveToNext();
		}
		
		cursor_calendar.close();
		
		if (calIds.length > 0) {
			addEventToCalendar(calIds[calIds.length-1], contentsArray);
		}
	}
	
	private void addEventToCalendar(int calender_id, String [] contentsArray) {	
		// Each line is read by its name, whatever its place: "NAME:value" or "NAME;param=x:value".
		String title = "", description = "", start_date = "", end_date = "";
		// A later line with the same name overwrites an earlier one. A line with no colon gives
		// indexOf -1, so its whole text becomes the value.
		for (String line : contentsArray) {
			String value = line.substring(line.indexOf(":")+1).trim();
			if (line.startsWith("SUMMARY")) {
				title = value;
			} else if (line.startsWith("DESCRIPTION")) {
				description = value;
			} else if (line.startsWith("DTSTART")) {
				start_date = value;
			} else if (line.startsWith("DTEND")) {
				end_date = value;
			}
		}
	    
		// clear() zeroes every field first, so seconds and milliseconds are 0 after the set below.
		Calendar beginTime = Calendar.getInstance();
		beginTime.clear();
		// A value ending in "Z" is in UTC.
		if (start_date.endsWith("Z")) {
			beginTime.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
	    // Fixed positions of the basic iCalendar form: characters 0–3 are the year, 4–5 the month,
	    // 6–7 the day, 8 the "T" separator, 9–10 the hour and 11–12 the minute; seconds are
	    // ignored. A value shorter than 13 characters, such as a date-only value or a DTSTART left
	    // as "", makes substring throw.
	    String year = start_date.substring(0 , 4);
	    String month = start_date.substring(4 , 6);
	    String date = start_date.substring(6 , 8);
	    String hour = start_date.substring(9 , 11);
	    String minute = start_date.substring(11 , 13);
	    
	    // Calendar months count from 0, so a month field of "03" becomes 2.
	    beginTime.set(Integer.parseInt(year),
	    	    Integer.parseInt(month)-1, Integer.parseInt(date),
	    	    Integer.parseInt(hour),Integer.parseInt(minute));
	    
	    // Without a trailing "Z", the fields are read in the device default time zone, which
	    // Calendar.getInstance starts with.
	    long startMillis = beginTime.getTimeInMillis();
	    
	    // The end time is parsed the same way from the DTEND value.
	    Calendar endTime = Calendar.getInstance();
	    endTime.clear();
	    if (end_date.endsWith("Z")) {
	    	endTime.setTimeZone(TimeZone.getTimeZone("UTC"));
	    }
	    String year_end = end_date.substring(0 , 4);
	    String month_end = end_date.substring(4 , 6);
	    String date_end = end_date.substring(6 , 8);
	    String hour_end = end_date.substring(9 , 11);
	    String minute_end = end_date.substring(11 , 13);
	    
	    endTime.set(Integer.parseInt(year_end),
	    	    Integer.parseInt(month_end)-1 ,
	    	    Integer.parseInt(date_end), Integer.parseInt(hour_end),
	    	    Integer .parseInt(minute_end));
	    long endMillis = endTime.getTimeInMillis();
	    
	    ContentResolver cr = getContentResolver();
	    ContentValues values = new ContentValues();
	    // Column names of the calendar provider's events table; hasAlarm 1 goes with the reminder
	    // row added below.
	    values.put("calendar_id", calender_id);
	    values.put("title", title);
	    values.put("description", description);
	    values.put("dtstart", startMillis);
	    values.put("hasAlarm", 1);
	    values.put("dtend", endMillis);
	    // The start and end times are instants, shown in the default time zone.
	    values.put("eventTimezone", TimeZone.getDefault().getID());
	    
	    Uri newEvent = null;
	    
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			newEvent = cr.insert(Uri.parse("content://com.android.calendar/events"), values);
		} else {
			newEvent = cr.insert(Uri.parse("content://calendar/events"), values);
		}
		
	    // insert returns the new event's URI, whose last path segment is its numeric id; null
	    // means the insert failed, and then no reminder is made.
	    if (newEvent != null) 
	    {
	        long id = Long.parseLong(newEvent.getLastPathSegment());
	        ContentValues values2 = new ContentValues();
	        values2.put("event_id", id);
	        values2.put("method", CalendarContract.Reminders.METHOD_ALERT);
	        // An alert reminder with 0 minutes fires at the event start.
	        values2.put("minutes", 0);
			
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
				cr.insert(Uri.parse("content://com.android.calendar/reminders"), values2);	
			} else {
				cr.insert(Uri.parse("content://calendar/reminders"), values2);	
			}
		}
	    
	    // Only the event insert decides the message; the reminder insert's result is not checked.
	    AlertDialog.Builder alert = new AlertDialog.Builder(QRScanActivity.this);
		alert.setMessage(newEvent != null ? "Event added successfully" : "Event could not be added")
		.setPositiveButton("OK", dialog);
		alert.setTitle("Alert");
		alert.show();
	}
}
