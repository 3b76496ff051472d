/*
 * Exercises WebPageDisplay through the app's own tabs or hand-built Intents: local and server
 * pages, the back and forward toolbar, popup windows, link schemes, the About page's shake that
 * mails a file listing, full-screen video, location prompts, and the RDC help page's close and
 * sign-in. Results are read through the WebView shadow: its last loaded URL, pushed history,
 * client callbacks and invocation counts. RDCBaseActivity.rdcItem is static and loaded only while
 * null, so it is cleared before each test and again whenever a test rewrites rdcLogin.json.
 */
package com.ixsavio.goekawasaki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ixsavio.goekawasaki.rdc.RDCBaseActivity;
import com.ixsavio.goekawasaki.rdc.RDCLoginScreen;
import com.ixsavio.goekawasaki.rdc.RDCPinCodeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPageDisplayTest extends AppTestBase {

	/**
	 * Set by the startApp override; openTab calls startApp too, so tests that only use openTab
	 * still get it.
	 */
	private String path;

	@Before
	public void resetRdc() {
		// Otherwise a value cached by an earlier test would hide this test's rdcLogin.json.
		RDCBaseActivity.rdcItem = null;
	}

	@Override
	protected TabLoader startApp() {
		super.startApp();
		path = PreferenceManager.getDefaultSharedPreferences(loader).getString("Path", "");
		return loader;
	}

	/** The screen of the Intent once its page is loaded. */
	private WebPageDisplay load(Intent intent) {
		// waitFor idles the main looper until the WebView has a URL loaded, so URL assertions
		// don't run before the screen issues its load.
		WebPageDisplay page = Robolectric.buildActivity(WebPageDisplay.class, intent).setup().get();
		waitFor(() -> shadowOf(page.webviewFirst).getLastLoadedUrl() != null);
		return page;
	}

	/** The page reports it finished loading; the toolbar arrows are then set. */
	private static void finished(WebView web) {
		// Progress 100 is what triggers the toolbar update, and the looper pass runs anything it
		// posts.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		waitFor(() -> true);
	}

	private static void assertBackground(int resId, View view) {
		// Compares the drawable resource the background was created from, which is how the white
		// and plain arrows are told apart.
		assertEquals(resId, shadowOf(view.getBackground()).getCreatedFromResId());
	}

	private static void write(File file, String text) throws IOException {
		try (FileWriter out = new FileWriter(file)) {
			out.write(text);
		}
	}

	@Test
	public void homePageLoadsItsFileDownloadingAMissingOneAndToolbarFollowsHistory() throws IOException {
		startApp();
		WebPageDisplay page = load(tapTab("Home"));
		WebView web = page.webviewFirst;
		// The Home tab's "home_page.html" resolves to a file URL under the stored Path.
		assertEquals("file://" + path + "/home_page.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, page.layout.getVisibility());
		// The two pushed entries leave the shadow on savings.html with one step back and none
		// forward.
		shadowOf(web).pushEntryToHistory("file://" + path + "/about.html");
		shadowOf(web).pushEntryToHistory("file://" + path + "/savings.html");
		finished(web);
		// With a step back available, the toolbar shows, the back arrow white and the forward
		// arrow plain.
		assertEquals(View.VISIBLE, page.layout.getVisibility());
		assertBackground(R.drawable.leftarrow_white, page.btnBack);
		assertBackground(R.drawable.rightarrow, page.btnForward);

		page.btnBack.performClick();
		finished(web);
		assertEquals("file://" + path + "/about.html", web.getUrl());
		// After one step back nothing is behind about.html, so the toolbar hides and the white
		// arrow moves to forward.
		assertEquals(View.GONE, page.layout.getVisibility());
		assertBackground(R.drawable.leftarrow, page.btnBack);
		assertBackground(R.drawable.rightarrow_white, page.btnForward);
		page.btnForward.performClick();
		page.btnRefresh.performClick();
		// Forward and refresh each reach the WebView exactly once.
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// A missing or empty file is downloaded first
		File home = new File(path, "home_page.html");
		// The first pass deletes home_page.html and the second leaves it empty; both should end
		// with a non-empty file.
		for (boolean missing : new boolean[] {true, false}) {
			if (missing) {
				home.delete();
			} else {
				write(home, "");
			}
			page = load(tapTab("Home"));
			assertEquals("file://" + path + "/home_page.html", shadowOf(page.webviewFirst).getLastLoadedUrl());
			assertTrue(home.length() > 0);
		}
		// A page the server doesn't list closes the download's dialog and shows the network alert
		Robolectric.buildActivity(WebPageDisplay.class, tapTab("Home").putExtra("Url", "missing.html")).setup();
		String alert = loader.getString(R.string.NetworkAlert);
		// String.valueOf turns a missing message into "null", so the wait keeps polling instead of
		// failing.
		waitFor(() -> alert.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The dialog shown just before the alert is the download's, and it must be dismissed.
		assertFalse(shown.get(shown.size() - 2).isShowing());

		// A home page that fails to load, error page and all, is tried three times
		web = page.webviewFirst;
		// The reload target is the page's last loaded URL.
		String url = shadowOf(web).getLastLoadedUrl();
		for (int i = 1; i <= 3; i++) {
			shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
			// The first two errors reload that same URL; after the third the last load differs, so
			// the page stops retrying.
			assertEquals(i < 3, url.equals(shadowOf(web).getLastLoadedUrl()));
			shadowOf(web).getWebViewClient().onPageFinished(web, url);
		}
	}

	@Test
	public void onlineBankingWarnsPerModeAndShowsToolbarAndPageLinks() throws IOException {
		startApp();
		String warning = "You are leaving the app for online banking.";
		File manifest = new File(path, "cachedManifest.json");
		String sample = Util.readFile(manifest.getPath());
		// Only the Mode value changes, so the sample can be written back unchanged at the third
		// pass.
		write(manifest, sample.replace("\"Mode\": \"1\"", "\"Mode\": \"2\""));
		// Passes 0 and 1 use mode 2 and passes 2 and 3 use mode 1; the warning should be the
		// latest dialog only on the even passes.
		for (int i = 0; i < 4; i++) {
			if (i == 2) {
				write(manifest, sample);
			}
			Robolectric.buildActivity(WebPageDisplay.class, tapTab("Online Banking")).setup();
			// Mode 2 until seen, then mode 1 once ever
			assertEquals(i % 2 == 0, warning.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		}
		WebPageDisplay page = load(tapTab("Online Banking"));
		// The Online Banking tab loads its page from the stub server rather than from a local
		// file.
		assertEquals("http://127.0.0.1:8765/banking.html", shadowOf(page.webviewFirst).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.layout.getVisibility());

		// The page's link to the About tab, past the first four, starts it directly
		shadowOf(page.webviewFirst).getWebViewClient().shouldOverrideUrlLoading(page.webviewFirst, "http://none/");
		// Unlike a tab among the first four, the About tab is started as a new WebPageDisplay
		// carrying IsAbout.
		Intent about = shadowOf(page).getNextStartedActivity();
		assertEquals(WebPageDisplay.class.getName(), about.getComponent().getClassName());
		assertTrue(about.getBooleanExtra("IsAbout", false));
	}

	@Test
	public void popupOpensSecondViewWithToolbarAndCloses() {
		WebPageDisplay page = openTab(WebPageDisplay.class, "Home");
		WebView web = page.webviewFirst;
		WebView.WebViewTransport transport = web.new WebViewTransport();
		// The message carries the transport as its obj, the way a WebView hands a new window to
		// onCreateWindow.
		Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
		assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, msg));
		WebView popup = page.webViewSecond;
		// The new second WebView is the one returned through the transport to the page that asked
		// for it.
		assertSame(popup, transport.getWebView());
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_webviewDisplay1_secondWebview).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_webviewDisplay1_close_window).getVisibility());

		page.findViewById(R.id.btn_webviewdisplay1_close).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.ll_webviewDisplay1_secondWebview).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ll_webviewDisplay1_close_window).getVisibility());
		assertTrue(shadowOf(popup).wasDestroyCalled());
		// Closing destroys the popup and drops the reference, so a later popup starts from a fresh
		// view.
		assertNull(page.webViewSecond);

		// Below API 19 a popup-pattern link opens the popup; once closed, the toolbar drives the page
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
		boolean opened = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/bank/login.html");
		// The SDK level is restored before asserting, so a failure cannot leave API 18 in place
		// for the rest of the test.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		assertTrue(opened);
		page.findViewById(R.id.btn_webviewdisplay1_close).performClick();
		page.btnRefresh.performClick();
		// After the popup closes, refresh reloads the first WebView; this is its first reload in
		// the test.
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void pageLinksDialMailViewAndSelectTab() {
		startApp();
		WebPageDisplay page = load(tapTab("Home"));
		WebView web = page.webviewFirst;
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning true means the app handles the link itself instead of letting the WebView load
		// it.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:5551234567"));
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5551234567", dial.getDataString());

		// The body may come first, and an address may hold the word body
		for (String link : new String[] {"help@bank.example?subject=Question&body=Hello%20there", "somebody@bank.example?body=Hello%20there&subject=Question"}) {
			assertTrue(client.shouldOverrideUrlLoading(web, "mailto:" + link));
			Intent chooser = shadowOf(page).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			// The recipient is everything before '?', so "somebody" must not be mistaken for the
			// body parameter.
			assertEquals(link.substring(0, link.indexOf('?')), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			assertEquals("Question", mail.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals("Hello there", mail.getStringExtra(Intent.EXTRA_TEXT));
		}

		assertTrue(client.shouldOverrideUrlLoading(web, "geo:0,0?q=Main+Street"));
		Intent geo = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		assertEquals("geo:0,0?q=Main+Street", geo.getDataString());

		// The link targeting "Rates", one of the first four tabs, selects it by broadcast
		assertTrue(client.shouldOverrideUrlLoading(web, "http://none/"));
		// Tab selection goes out as a broadcast on the application, so the last broadcast sent is
		// the one to check.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent tab = sent.get(sent.size() - 1);
		assertEquals("tab_id", tab.getAction());
		assertEquals(1, tab.getIntExtra("WEB_TAB_ID", -1));
		// Selecting one of the first tabs broadcasts only; nothing is started.
		assertNull(shadowOf(page).getNextStartedActivity());
		// Any other page is left to the WebView
		assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/savings.html"));
	}

	@Test
	public void aboutPageShakeMailsFileListingOnce() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before the screen is built so the screen has a sensor to
		// listen to.
		shadowOf(sensors).addSensor(accelerometer);
		WebPageDisplay page = openTab(WebPageDisplay.class, "About");
		// path is set because openTab runs the overridden startApp.
		File log = new File(path, "writeLog.cbs");
		// {force, ms between moves, moves}: weak, slow, then a shake, then another shake
		long time = 0;
		int[][] moves = {{15, 100, 3}, {30, 1200, 3}, {30, 100, 3}, {30, 100, 3}};
		for (int m = 0; m < moves.length; m++) {
			for (int i = 0; i < moves[m][2]; i++) {
				// Sensor timestamps are in nanoseconds, so 100 ms adds 100,000,000 to the running
				// time.
				time += moves[m][1] * 1000000L;
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
						.setValues(new float[] {moves[m][0], 0, 0}).setTimestamp(time).build());
			}
			Intent mail = shadowOf(page).getNextStartedActivity();
			// writeLog.cbs appears from the first real shake on and is still there after the
			// second.
			assertEquals(m >= 2, log.exists());
			// Only the third batch mails; the identical fourth shake must start nothing, so the
			// mail goes out once.
			if (m != 2) {
				assertNull(mail);
			} else {
				assertEquals(Intent.ACTION_SEND, mail.getAction());
				assertEquals("Debug Log File from 1001:7", mail.getStringExtra(Intent.EXTRA_SUBJECT));
				String text = mail.getStringExtra(Intent.EXTRA_TEXT);
				assertTrue(text, text.contains(log.getAbsolutePath()));
				// The body lists file paths under Path, the log and the downloaded rates.json
				// among them.
				assertTrue(text, text.contains(path + "/json/rates/rates.json"));
			}
		}
	}

	@Test
	public void fullScreenVideoRestartsPageAndLocationPromptAnswers() {
		WebPageDisplay page = openTab(WebPageDisplay.class, "Home");
		WebChromeClient chrome = shadowOf(page.webviewFirst).getWebChromeClient();
		boolean[] allowed = new boolean[2];
		for (int i = 0; i < 2; i++) {
			final int answer = i;
			chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1:8765",
					(origin, allow, retain) -> allowed[answer] = allow);
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			// The first prompt is accepted and the second refused; the callback records what each
			// answer passed.
			prompt.getButton(i == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			waitFor(() -> !prompt.isShowing());
		}
		assertTrue(allowed[0]);
		assertFalse(allowed[1]);

		FrameLayout frame = new FrameLayout(page);
		VideoView video = new VideoView(page);
		frame.addView(video);
		// A frame whose focused child is a VideoView stands in for the WebView's full-screen video
		// view.
		frame.requestChildFocus(video, video);
		boolean[] hidden = {false};
		chrome.onShowCustomView(frame, () -> hidden[0] = true);
		// The full-screen frame becomes the first child of the activity's content view.
		assertSame(frame, ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(video.isPlaying());

		((WebPageDisplay.InredisChromeClient) chrome).onCompletion(null);
		// Completion hides the custom view through the callback it was given.
		assertTrue(hidden[0]);
		Intent restart = shadowOf(page).getNextStartedActivity();
		assertEquals(WebPageDisplay.class.getName(), restart.getComponent().getClassName());
		assertEquals("home_page.html", restart.getStringExtra("Url"));
		assertEquals("Home", restart.getStringExtra("Name"));
		// The screen restarts itself with the same Home extras and finishes the current instance.
		assertTrue(page.isFinishing());
	}

	@Test
	public void rdcHelpPageShowsHtmlClosesOnBroadcastAndLogsOffAfterBackground() throws IOException {
		startApp();
		String html = "<p>Scan the front and back of the check.</p>";
		// With ClassName "RDCMenuScreen", the Url extra holds HTML text, which is loaded as data
		// rather than as a page address.
		Intent help = new Intent(loader, WebPageDisplay.class).putExtra("ClassName", "RDCMenuScreen").putExtra("Url", html);
		WebPageDisplay page = Robolectric.buildActivity(WebPageDisplay.class, help).setup().get();
		waitFor(() -> shadowOf(page.webviewFirst).getLastLoadDataWithBaseURL() != null);
		assertEquals(html, shadowOf(page.webviewFirst).getLastLoadDataWithBaseURL().data);
		LocalBroadcastManager.getInstance(loader).sendBroadcast(new Intent("FinishRDCActivities"));
		// The local "FinishRDCActivities" broadcast closes the help page.
		waitFor(page::isFinishing);

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
		// The running task's top activity belongs to another package, so the app looks sent to the
		// background.
		shadowOf((ActivityManager) loader.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// The sample signs in with its stored PIN; option 1 with a password
		for (Class<?> signIn : new Class<?>[] {RDCPinCodeScreen.class, RDCLoginScreen.class}) {
			if (signIn == RDCLoginScreen.class) {
				RDCBaseActivity.rdcItem = null;
				// The rewritten settings ask for a password (option 1), and the cached item is
				// cleared so they are read.
				write(new File(path, "rdc/rdcLogin.json"), "{ \"RememberCredentials\": true, \"SecurityOption\": \"1\", \"Pin\": \"\" }");
			}
			ActivityController<WebPageDisplay> controller = Robolectric.buildActivity(WebPageDisplay.class, help).setup();
			controller.pause();
			waitFor(() -> true);
			// Pausing alone must not close the screen; the check happens when it comes back.
			assertFalse(controller.get().isFinishing());
			controller.resume();
			assertEquals(signIn.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
			// On resume after being in the background, the page starts the sign-in screen for the
			// current option and finishes.
			assertTrue(controller.get().isFinishing());
		}
	}
}
