/*
 * Tests the Rates screen in two forms, one loaded from JSON through the Rates tab and one from CSV
 * through the Loan Rates tab. Rows fill in after the screen starts, so rows waits for the list
 * before anything is read, and cell reads trimmed text so padding does not matter. The JSON test
 * covers the alternating row colours, the arrow that marks a linked product, opening that link in
 * a portrait-only page, and the disclosure row. The CSV test also rewrites the stored column
 * widths and checks the alerts for an unreachable file and an unknown group.
 */
package com.ixsavio.goekawasaki.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsavio.goekawasaki.AppTestBase;
import com.ixsavio.goekawasaki.R;
import com.ixsavio.goekawasaki.WebPageDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RatesTest extends AppTestBase {

	/** The rows of the Rates screen once loaded. */
	static ViewGroup rows(Rates rates) {
		ViewGroup list = rates.findViewById(R.id.layoutGeneralList);
		// Rows arrive after setup returns, so reading the list before this wait would see it
		// empty.
		waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	static String cell(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString().trim();
	}

	/** The message of the alert Rates shows instead of rows. */
	String alert(Intent intent) {
		Robolectric.buildActivity(Rates.class, intent).setup();
		// A progress dialog shows while loading; waiting until the newest dialog is something else
		// yields the alert that replaces the rows.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void jsonRatesWithLinkAndDisclosure() {
		Rates rates = openTab(Rates.class, "Rates");
		ViewGroup list = rows(rates);
		// Five rows: a header, three products and the disclosure row at the end.
		assertEquals(5, list.getChildCount());
		assertEquals("Rates", rates.getTitle());
		assertEquals("Product", cell(list.getChildAt(0), R.id.txtRatesInfProduct));
		assertEquals("Terms", cell(list.getChildAt(0), R.id.txtRateInfTerms));
		View savings = list.getChildAt(1).findViewById(R.id.layoutRateInflator);
		View checking = list.getChildAt(2).findViewById(R.id.layoutRateInflator);
		assertEquals(Color.parseColor("#FFFFFF"), ((ColorDrawable) savings.getBackground()).getColor());
		// Product rows alternate between white and #E6EDF3.
		assertEquals(Color.parseColor("#E6EDF3"), ((ColorDrawable) checking.getBackground()).getColor());
		assertEquals("Savings", cell(savings, R.id.txtRatesInfProduct));
		assertEquals("0.50%", cell(savings, R.id.txtRatesInflRate));
		assertEquals("Details", cell(savings, R.id.txtRateInfTerms));
		assertEquals(View.VISIBLE, savings.findViewById(R.id.layoutRatesArrowImage).getVisibility());
		// Only a product with a link shows the arrow, and only that row opens a page when clicked,
		// as the next checks show.
		assertEquals(View.GONE, checking.findViewById(R.id.layoutRatesArrowImage).getVisibility());

		checking.performClick();
		assertNull(shadowOf(rates).getNextStartedActivity());
		savings.performClick();
		Intent page = shadowOf(rates).getNextStartedActivity();
		assertEquals(WebPageDisplay.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8765/savings.html", page.getStringExtra("Url"));
		assertFalse(page.getBooleanExtra("AllowLandScape", true));
		WebPageDisplay web = Robolectric.buildActivity(WebPageDisplay.class, page).setup().get();
		// AllowLandScape set to false makes the page screen lock itself to portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, web.getRequestedOrientation());

		View disclaimer = list.getChildAt(4).findViewById(R.id.llPlaceTimeGroupInflate);
		assertEquals("Disclosure", cell(disclaimer, R.id.txtPlaceTimeGroups));
		assertEquals(Color.parseColor("#E6EDF3"), ((ColorDrawable) disclaimer.getBackground()).getColor());
		disclaimer.performClick();
		Intent text = shadowOf(rates).getNextStartedActivity();
		RatesDisclosure disclosure = Robolectric.buildActivity(RatesDisclosure.class, text).setup().get();
		// The disclosure row starts a screen that shows the disclosure text.
		assertEquals("Rates may change. Fees", cell(disclosure.getWindow().getDecorView(), R.id.txtRateDisclosure));
	}

	@Test
	public void csvRatesAndFailures() throws Exception {
		startApp();
		// The Loan Rates tab opens Rates with an intent for the CSV source; the same intent is
		// reused for every later run.
		Intent csv = tapTab("Loan Rates");
		ViewGroup list = rows(Robolectric.buildActivity(Rates.class, csv).setup().get());
		assertEquals(5, list.getChildCount());
		assertEquals("APR", cell(list.getChildAt(0), R.id.txtRatesInflRate));
		assertEquals("Personal Loan", cell(list.getChildAt(3), R.id.txtRatesInfProduct));
		assertEquals("36 months", cell(list.getChildAt(3), R.id.txtRateInfTerms));
		assertEquals("Loan Disclosure", cell(list.getChildAt(4), R.id.txtPlaceTimeGroups));

		// an empty width hides that column
		File json = new File(PreferenceManager.getDefaultSharedPreferences(loader).getString("Path", ""), "json/rates/rates.json");
		// Replaces every "25" string in the file with an empty string, which blanks those column
		// widths.
		Files.write(json.toPath(), new String(Files.readAllBytes(json.toPath())).replace("\"25\"", "\"\"").getBytes());
		list = rows(Robolectric.buildActivity(Rates.class, csv).setup().get());
		// A blank width leaves that header cell empty while other columns still show.
		assertEquals("", cell(list.getChildAt(0), R.id.txtRatesInflRate));
		assertEquals("Personal Loan", cell(list.getChildAt(3), R.id.txtRatesInfProduct));

		// putExtra changes the shared intent itself, so the next run carries this unreachable
		// CsvUrl as well as the new Id.
		assertEquals(loader.getString(R.string.NetworkAlert),
				alert(csv.putExtra("CsvUrl", "http://127.0.0.1:8765/none.csv")));
		assertEquals(loader.getString(R.string.RatesGroupNot), alert(csv.putExtra("Id", "9")));
	}
}
