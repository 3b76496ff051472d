/*
 * Starts the app by downloading both manifests, and every file the summary lists with type "file",
 * on a background thread. Back on the main thread it applies the manifest settings and builds the
 * tab list. Path and BaseUrl are seeded in onCreate before the thread starts, so run reads them
 * already set. The handler is the only bridge from the thread: it dismisses the progress dialog,
 * alerts on failure, and calls loadSettings before fillDataInList because the rows read the
 * colours loadSettings stores. Tabs open through openTab, from a row click or the tab_id
 * broadcast.
 */
package com.ixsavio.goekawasaki;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavio.goekawasaki.model.AppTabs;
import com.ixsavio.goekawasaki.model.CachedSummaryManifestData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The start of the app: downloads the content from BaseUrl into Path, stores the manifest's
 * settings and lists the tabs. A "tab_id" broadcast from a page link opens tab WEB_TAB_ID.
 */
public class TabLoader extends BaseActivity implements Runnable {

	private static final String TAG = "TabLoader";

	LinearLayout layoutMain, inflateLayout;
	SharedPreferences applicationPreferences;
	/**
	 * Tabs as last read by fillDataInList; row tags and broadcast indexes are positions in this
	 * list.
	 */
	ArrayList<AppTabs> data;
	AlertMessages messages;
	private ProgressDialog pd;

	private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without WEB_TAB_ID opens the first tab. Before the list is built, openTab
			// ignores the call.
			openTab(intent.getIntExtra("WEB_TAB_ID", 0));
		}
	};

	/**
	 * 0: the content is downloaded; any other value: the server can't be reached, so the network
	 * alert shows and what Path already holds is used.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (msg.what != 0) {
				messages.showNetworkAlert();
			}
			loadSettings();
			fillDataInList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generallayout);
		this.addContentView(ivScreenCapture, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		messages = new AlertMessages(this);
		inflateLayout = (LinearLayout) findViewById(R.id.layoutGeneralList);
		layoutMain = (LinearLayout) findViewById(R.id.layoutGeneralMain);
		imgFirst = (ImageView) findViewById(R.id.imgAdAnimFirst);
		imgSecond = (ImageView) findViewById(R.id.imgAdAnimSecond);
		applicationPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A value already in the preferences wins over these defaults.
		SharedPreferences.Editor edit = applicationPreferences.edit();
		if (!applicationPreferences.contains("Path")) {
			edit.putString("Path", getFilesDir().getAbsolutePath());
		}
		if (!applicationPreferences.contains("BaseUrl")) {
			edit.putString("BaseUrl", getResources().getString(R.string.BaseUrl));
		}
		edit.commit();
		// Registered here and unregistered in onDestroy, so each create and destroy pair stays
		// balanced.
		registerReceiver(tabReceiver, new IntentFilter("tab_id"));
		startAnimation();
		// Not cancelable, so the user waits until the handler dismisses it.
		pd = ProgressDialog.show(this, "", getResources().getString(R.string.RetrieveData), true, false);
		new Thread(this).start();
	}

	public void run() {
		String path = applicationPreferences.getString("Path", "");
		// A slash is appended here, so each file is fetched from BaseUrl followed by "/" and its
		// name.
		String baseUrl = applicationPreferences.getString("BaseUrl", "") + "/";
		try {
			Util utils = new Util();
			utils.downloadFile(baseUrl + "cachedManifest.json", "cachedManifest.json", path);
			utils.downloadFile(baseUrl + "cachedSummaryManifest.json", "cachedSummaryManifest.json", path);
			// The summary manifest has to be on disk by this line. Each listed file is saved under
			// its own name, so names with folders create those folders under Path.
			CachedSummaryManifestData[] files = Parsing.getFilesFromCacheSummaryManifest(path + "/cachedSummaryManifest.json", "file");
			// Any exception leaves this loop at once, so files after the failing one are not
			// fetched in this run.
			for (int i = 0; i < files.length; i++) {
				utils.downloadFile(baseUrl + files[i].Name, files[i].Name, path);
			}
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			logMessage(true, TAG, e.toString());
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Stores the manifest's colours, AccountId and AppId, the popup URLs and the debug switch.
	 */
	private void loadSettings() {
		String path = applicationPreferences.getString("Path", "");
		// Debug logging follows whether writeLog.cbs exists in Path, checked on every load.
		Util.writeDebug = new File(path + "/writeLog.cbs").exists() ? "true" : "false";
		try {
			JSONObject manifest = new JSONObject(Util.readFile(path + "/cachedManifest.json"));
			SharedPreferences.Editor edit = applicationPreferences.edit();
			JSONObject colors = manifest.getJSONObject("Colors");
			Iterator<String> keys = colors.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Every colour key is copied as is. The names read later, such as TableBackground,
				// EvenRow and Separator, therefore have to be keys of Colors.
				edit.putString(key, colors.getString(key));
			}
			edit.putString("AccountId", manifest.optString("AccountId"));
			edit.putString("AppId", manifest.optString("AppId"));
			edit.commit();
			// Cleared first so that a reload replaces the URLs instead of appending to them.
			Util.popupURLs.clear();
			JSONArray popups = manifest.optJSONArray("PopupUrls");
			for (int i = 0; popups != null && i < popups.length(); i++) {
				Util.popupURLs.add(popups.getString(i));
			}
			// Runs after the commit. If parseColor throws here, the preferences are already saved
			// when the catch logs it.
			layoutMain.setBackgroundColor(Color.parseColor(applicationPreferences.getString("TableBackground", "")));
		} catch (Exception e) {
			logMessage(true, TAG, e.toString());
		}
	}

	public void fillDataInList() {
		// Rebuilds from scratch: the old rows are removed so that a second call does not duplicate
		// them.
		data = Util.getTabData(this);
		inflateLayout.removeAllViews();
		LayoutInflater linflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < data.size(); i++) {
			View customView = linflater.inflate(R.layout.calcsinflator, null);
			TextView txtTab = (TextView) customView.findViewById(R.id.txtCalcInflate);
			LinearLayout layout = (LinearLayout) customView.findViewById(R.id.layoutCalcMain);
			LinearLayout separator = (LinearLayout) customView.findViewById(R.id.layoutCalcSeparator);
			separator.setBackgroundColor(Color.parseColor(applicationPreferences.getString("Separator", "")));
			// Rows alternate colors, with index 0 using EvenRow.
			layout.setBackgroundColor(Color.parseColor(applicationPreferences.getString(i % 2 == 0 ? "EvenRow" : "OddRow", "")));
			// The row's index is kept as its tag, so the one click handler knows which tab to
			// open.
			layout.setTag(i);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTab((Integer) v.getTag());
				}
			});
			txtTab.setTextColor(Color.parseColor(applicationPreferences.getString("GlobalText", "")));
			txtTab.setText(data.get(i).TabText);
			inflateLayout.addView(customView);
		}
	}

	private void openTab(int index) {
		// Out-of-range indexes are ignored, as are calls before data is set.
		if (data == null || index < 0 || index >= data.size()) {
			return;
		}
		Intent intent = new TabUtil().getIntent(this, data.get(index), false);
		// TabUtil returns null for an unknown ClassName, so tapping such a tab does nothing.
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(tabReceiver);
		super.onDestroy();
	}
}
