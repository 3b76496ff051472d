/*
 * Static helpers shared by the screens, plus mutable static fields that act as app-wide state:
 * TabLoader fills popupURLs and writeDebug from the manifest, and logMessage reads writeDebug.
 * Files and HTTP bodies are read through openUrl, readFile and readStream. Reads and downloads all
 * end in copy, which closes the input stream it is given. downloadFile is the only instance
 * method; it writes a URL's body to disk.
 */
package com.ixsavio.goekawasaki;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixsavio.goekawasaki.model.AppTabs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: logging, the tab list, page links, formatting and downloads.
 */
public class Util {

	private static final String TAG = "Util";
	/**
	 * Finds each opening anchor tag. HREF and TARGET then run on that tag alone, so both
	 * attributes must be quoted and sit inside the same tag.
	 */
	private static final Pattern ANCHOR = Pattern.compile("<a\\s[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
	private static final Pattern TARGET = Pattern.compile("target\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
	private static final String[] AUDIO = {"mp3", "m4a", "wav", "aac", "ogg", "amr", "wma"};
	private static final String[] VIDEO = {"mp4", "3gp", "m4v", "mov", "webm", "mkv", "avi", "wmv"};
	/** A number as the calculators' keyboard types it: digits with at most one point. */
	public static final String NUMBER = "\\d+\\.?\\d*|\\.\\d+";

	// Anchor targets of the last page, keyed by href
	public static HashMap<String, String> tempLinksStore = new HashMap<String, String>();
	// "first||second": a URL holding both opens as a popup
	public static List<String> popupURLs = new ArrayList<String>();
	// "true" turns debug logging on
	public static String writeDebug = "false";

	public static void logMessage(boolean isError, String tag, String msg) {
		// Errors are always logged; other messages only while writeDebug is "true".
		if (isError) {
			Log.e(tag, msg);
		} else if ("true".equals(writeDebug)) {
			Log.d(tag, msg);
		}
	}

	/**
	 * The tabs of Path/cachedManifest.json in their order; none when it can't be read.
	 */
	public static ArrayList<AppTabs> getTabData(Context context) {
		ArrayList<AppTabs> tabs = new ArrayList<AppTabs>();
		// Path is the folder that TabLoader seeds and downloads into.
		String path = PreferenceManager.getDefaultSharedPreferences(context).getString("Path", "");
		try {
			JSONArray array = new JSONObject(readFile(path + "/cachedManifest.json")).getJSONArray("Tabs");
			for (int i = 0; i < array.length(); i++) {
				JSONObject tab = array.getJSONObject(i);
				AppTabs appTabs = new AppTabs();
				// A tab without ClassName or TabText throws. The catch keeps the tabs added before
				// it, so the list can be partial.
				appTabs.ClassName = tab.getString("ClassName");
				appTabs.TabText = tab.getString("TabText");
				JSONObject extras = tab.optJSONObject("Extras");
				if (extras != null) {
					Iterator<String> keys = extras.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						Object value = extras.get(key);
						// Booleans stay booleans, so screens can read flags such as AllowLandScape
						// with getBoolean. Numbers and nested values become their string form.
						if (value instanceof Boolean) {
							appTabs.Extras.putBoolean(key, (Boolean) value);
						} else {
							appTabs.Extras.putString(key, value.toString());
						}
					}
				}
				tabs.add(appTabs);
			}
		} catch (Exception e) {
			logMessage(true, TAG, e.toString());
		}
		return tabs;
	}

	/**
	 * Maps each anchor's href to its target, for anchors that have both. The page is a file
	 * path, or a URL when remote; a page that can't be read gives an empty map.
	 */
	public static HashMap<String, String> fillLinks(String page, boolean remote) {
		HashMap<String, String> links = new HashMap<String, String>();
		try {
			String html = remote ? readStream(openUrl(page)) : readFile(page);
			Matcher anchor = ANCHOR.matcher(html);
			while (anchor.find()) {
				Matcher href = HREF.matcher(anchor.group());
				Matcher target = TARGET.matcher(anchor.group());
				if (href.find() && target.find()) {
					// A repeated href keeps the target of its last anchor.
					links.put(href.group(1), target.group(1));
				}
			}
		} catch (Exception e) {
			logMessage(true, TAG, e.toString());
		}
		return links;
	}

	public static boolean isTablet(Context context) {
		// Only the size bits of screenLayout are compared; LARGE screens are matched by
		// is7IncheTablet instead.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static boolean is7IncheTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void displayMessage(String msg, Context context) {
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setMessage(msg);
		build.setPositiveButton(context.getResources().getString(R.string.BtnOk), null);
		build.show();
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String decimalFormate(double value, Context context) {
		// Grouping and decimal symbols follow the device locale, so 1234.5 shows as 1,234.50 in
		// English and 1.234,50 in German.
		DecimalFormat format = new DecimalFormat("#,##0.00",
				DecimalFormatSymbols.getInstance(context.getResources().getConfiguration().locale));
		return format.format(value);
	}

	public static double Round(double value, int places) {
		double factor = Math.pow(10, places);
		// Math.round works on the scaled value: Round(1199.1012, 2) gives 119910.12, then 119910,
		// then 1199.1.
		return Math.round(value * factor) / factor;
	}

	public static boolean checkForCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	public static boolean checkForAudio(String url) {
		return hasExtension(url, AUDIO);
	}

	public static boolean checkForVideo(String url) {
		return hasExtension(url, VIDEO);
	}

	private static boolean hasExtension(String url, String[] extensions) {
		// Query and fragment are cut off and case is ignored, so "song.MP3?x=1" counts as audio.
		String path = url.split("[?#]")[0].toLowerCase();
		for (String extension : extensions) {
			if (path.endsWith("." + extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Saves the body of url as folder/name, making the folders that name needs.
	 */
	public void downloadFile(String url, String name, String folder) throws IOException {
		InputStream in = openUrl(url);
		File file = new File(folder, name);
		// Creates the folders for names such as "img/a.png". FileOutputStream then replaces any
		// existing file.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		// copy closes the input stream and the finally closes the output, so both are closed even
		// when copying fails.
		try {
			copy(in, out);
		} finally {
			out.close();
		}
	}

	public static InputStream openUrl(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		// Statuses from 400 up throw with the URL and the code in the message, which callers such
		// as TabLoader log.
		if (connection.getResponseCode() >= 400) {
			throw new IOException(url + " answered " + connection.getResponseCode());
		}
		return connection.getInputStream();
	}

	public static String readFile(String path) throws IOException {
		return readStream(new FileInputStream(path));
	}

	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		// The bytes are gathered first and decoded once as UTF-8, so multibyte characters split
		// across buffer reads stay intact.
		return out.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 only at the end of the stream; a partial read writes just its n
			// bytes.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
