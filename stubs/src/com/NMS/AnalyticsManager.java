// Stand-in for the analytics service, which is not part of this source: it only logs the event.
package com.NMS;

import android.content.SharedPreferences;
import android.util.Log;

public class AnalyticsManager {

	public static final String ActionClickOccurred = "ClickOccurred";

	public static void recordAnalytics(SharedPreferences prefs, String action, String label) {
		Log.i("AnalyticsManager", "AccountId=" + prefs.getString("AccountId", "") + " AppId=" + prefs.getString("AppId", "")
				+ " action=" + action + " label=" + label);
	}
}
