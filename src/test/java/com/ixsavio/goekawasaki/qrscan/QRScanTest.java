/*
 * Tests the Scan tab: without a camera the button is disabled, and with one each scanned text is
 * routed by its form to a web page, a video player, an error alert or a calendar event. The scan
 * helper feeds a fake result for the recorded scanner intent and returns whatever the screen
 * starts next. CalendarProvider stands in for the system calendar, answering every query with one
 * calendar and keeping every insert in static lists that the event assertions read by position.
 * Event times are checked both as local times and, with the default zone moved, as UTC times
 * marked with Z.
 */
package com.ixsavio.goekawasaki.qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.VideoView;

import com.google.zxing.client.android.CaptureActivity;
import com.ixsavio.goekawasaki.AppTestBase;
import com.ixsavio.goekawasaki.R;
import com.ixsavio.goekawasaki.WebPageDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class QRScanTest extends AppTestBase {

	/**
	 * Set by openTab in each test and read by scan and the assertions.
	 */
	QRScanActivity scan;
	/**
	 * The intent the scan button started; scan needs it set first so the result is matched to that
	 * request.
	 */
	Intent scanner;

	/** The calendar: one calendar (id 7); records what is inserted. */
	public static class CalendarProvider extends ContentProvider {
		/**
		 * Static and never cleared, so the indexes used below assume these are the only inserts
		 * made in the test run.
		 */
		static ArrayList<Uri> uris = new ArrayList<Uri>();
		static ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			// Every query gets one row, so whatever calendar lookup the scan screen runs finds id
			// 7, which the event must carry.
			c.addRow(new Object[] { 7 });
			return c;
		}
		public Uri insert(Uri u, ContentValues v) {
			uris.add(u);
			rows.add(v);
			// The event id at the end of this URI is what the reminder insert is expected to
			// carry, checked as event_id 1.
			return Uri.parse("content://com.android.calendar/events/1");
		}
		public String getType(Uri u) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	Intent scan(String text) {
		shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
		// Returns null when the result starts nothing, as with the invalid text, which shows an
		// alert instead.
		return shadowOf(scan).getNextStartedActivity();
	}

	String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void noCameraDisablesScan() {
		scan = openTab(QRScanActivity.class, "Scan");
		// The test environment reports no camera by default, so this alert appears as soon as the
		// tab opens.
		assertEquals("No camera detected.  Scan feature not available.", alert());
		assertFalse(scan.findViewById(R.id.btnQRcodeScane).isEnabled());
	}

	@Test
	public void scanResultsOpenPagesVideosAndEvents() {
		// Declaring a camera is what leaves the scan button usable in this test.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		scan = openTab(QRScanActivity.class, "Scan");
		scan.findViewById(R.id.btnQRcodeScane).performClick();
		scanner = shadowOf(scan).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());

		Intent page = scan("http://127.0.0.1:8765/fees.html");
		assertEquals(WebPageDisplay.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8765/fees.html", page.getStringExtra("Url"));
		// Scanned pages are opened with landscape turned off.
		assertFalse(page.getBooleanExtra("AllowLandScape", true));

		Intent video = scan("https://example.com/clip.mp4");
		// A link ending in .mp4 goes to the video player rather than the web page screen.
		assertEquals("https://example.com/clip.mp4", video.getStringExtra("videourl"));
		PlayVideo player = Robolectric.buildActivity(PlayVideo.class, video).setup().get();
		VideoView view = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://example.com/clip.mp4", shadowOf(view).getVideoURIString());
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		// The player title comes from the intent's name extra.
		assertEquals(video.getStringExtra("name"), player.getTitle());

		page = scan("{\"type\":\"2\",\"url\":\"http://127.0.0.1:8765/savings.html\"}");
		assertEquals("http://127.0.0.1:8765/savings.html", page.getStringExtra("Url"));
		// In the JSON form the type decides the target: 2 opens a page, 3 the player, even for an
		// audio file.
		video = scan("{\"type\":\"3\",\"url\":\"http://127.0.0.1:8765/a.mp3\"}");
		assertEquals(PlayVideo.class.getName(), video.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8765/a.mp3", video.getStringExtra("videourl"));
		scan("not a code");
		assertEquals("This is not valid string", alert());

		// Registered under the calendar authority only now, so the event scan below reaches this
		// provider.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		scan("BEGIN:VEVENT\nSUMMARY:Title\nDESCRIPTION:Desc\nDTSTART:20261224T100000\nDTEND:20261224T110000");
		assertEquals("Event added successfully", alert());
		assertEquals(Uri.parse("content://com.android.calendar/events"), CalendarProvider.uris.get(0));
		ContentValues event = CalendarProvider.rows.get(0);
		assertEquals("Title", event.getAsString("title"));
		assertEquals("Desc", event.getAsString("description"));
		assertEquals(7, (int) event.getAsInteger("calendar_id"));
		// The expected start is built in the default time zone, since a time without Z is read as
		// local time.
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(2026, Calendar.DECEMBER, 24, 10, 0);
		// the seconds are not read from the code
		assertEquals(start.getTimeInMillis() / 60000, event.getAsLong("dtstart") / 60000);
		// The end is one hour, 60 minutes, after the start.
		assertEquals(start.getTimeInMillis() / 60000 + 60, event.getAsLong("dtend") / 60000);
		assertEquals(Uri.parse("content://com.android.calendar/reminders"), CalendarProvider.uris.get(1));
		assertEquals(1L, (long) CalendarProvider.rows.get(1).getAsLong("event_id"));

		// lines in another order, no description, times in UTC
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		scan("BEGIN:VEVENT\nDTSTART:20261224T100000Z\nDTEND:20261224T110000Z\nSUMMARY:Party\nEND:VEVENT");
		// Restored before the assertions so a failing check cannot leave the zone changed for
		// later tests.
		TimeZone.setDefault(null);
		event = CalendarProvider.rows.get(2);
		assertEquals("Party", event.getAsString("title"));
		assertEquals(1798106400000L, (long) event.getAsLong("dtstart"));
		// The end is 3,600,000 ms after the start, the one hour between the two times.
		assertEquals(1798110000000L, (long) event.getAsLong("dtend"));
	}
}
