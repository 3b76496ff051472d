/*
 * Runs TabLoader against the stub content server and checks what it leaves behind: the tab rows it
 * lists, the preferences and statics it fills from the downloaded content, and the Intents that
 * its rows and tab broadcasts start. The second test points BaseUrl at a port where nothing
 * listens and checks the failure path.
 */
package com.ixsavio.goekawasaki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.ixsavio.goekawasaki.finacialcalcs.CalcMain;
import com.ixsavio.goekawasaki.rates.Rates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TabLoaderTest extends AppTestBase {

	@Test
	public void loadsContentAndOpensTabs() {
		// startApp returns only once rows are listed, so every assertion below sees the finished
		// load.
		startApp();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(loader);
		String path = prefs.getString("Path", "");
		assertEquals(8, ((ViewGroup) loader.findViewById(R.id.layoutGeneralList)).getChildCount());
		assertEquals("#0B4F8A", prefs.getString("Navbar", ""));
		assertEquals("1001", prefs.getString("AccountId", ""));
		assertEquals("bank||login", Util.popupURLs.get(0));
		assertEquals("false", Util.writeDebug);
		// rates.json must have been downloaded under the stored Path, not merely listed.
		assertTrue(new File(path, "json/rates/rates.json").length() > 0);

		// tapTab pops the started Intent at once, so each tap is read before the next one queues
		// another.
		Intent home = tapTab("Home");
		assertEquals(WebPageDisplay.class.getName(), home.getComponent().getClassName());
		assertEquals("home_page.html", home.getStringExtra("Url"));
		assertEquals("Home", home.getStringExtra("Name"));
		assertTrue(tapTab("About").getBooleanExtra("IsAbout", false));
		assertEquals(CalcMain.class.getName(), tapTab("Calculators").getComponent().getClassName());

		// A page link to one of the first tabs arrives as a broadcast
		loader.sendBroadcast(new Intent("tab_id").putExtra("WEB_TAB_ID", 1));
		// One looper pass lets the receiver handle the broadcast before the started activity is
		// read.
		waitFor(() -> true);
		Intent rates = shadowOf(loader).getNextStartedActivity();
		assertEquals(Rates.class.getName(), rates.getComponent().getClassName());
		// Tab index 1 is the Rates row, so the broadcast opens Rates with that tab's Id "1".
		assertEquals("1", rates.getStringExtra("Id"));
	}

	@Test
	public void serverDownShowsNetworkAlertAndKeepsDebugSwitch() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// The marker file exists before TabLoader is built, so the debug switch is read even
		// though nothing downloads.
		new File(files, "writeLog.cbs").createNewFile();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("BaseUrl", "http://127.0.0.1:1").commit();
		loader = Robolectric.buildActivity(TabLoader.class).setup().get();
		// Waits until the loading dialog has been replaced as the latest dialog, which should be
		// the alert.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(loader.getString(R.string.NetworkAlert), shadowOf(alert).getMessage().toString());
		assertEquals("true", Util.writeDebug);
		// With no content there are no rows to list.
		assertEquals(0, ((ViewGroup) loader.findViewById(R.id.layoutGeneralList)).getChildCount());
	}
}
