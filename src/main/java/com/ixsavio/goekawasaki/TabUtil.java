package com.ixsavio.goekawasaki;

import android.content.Context;
import android.content.Intent;

import com.ixsavio.goekawasaki.audio.AudioPlaying;
import com.ixsavio.goekawasaki.finacialcalcs.CalcMain;
import com.ixsavio.goekawasaki.model.AppTabs;
import com.ixsavio.goekawasaki.qrscan.QRScanActivity;
import com.ixsavio.goekawasaki.rates.Rates;

/**
 * Maps a tab's ClassName to the screen that shows it.
 */
public class TabUtil {

	/**
	 * The Intent for the tab with its extras, ClassName and Name, or null for an unknown
	 * ClassName.
	 */
	public Intent getIntent(Context context, AppTabs tab, boolean isMoreTab) {
		Class<?> screen;
		String name = tab.ClassName.trim();
		if (name.equalsIgnoreCase("WebPageDisplay") || name.equalsIgnoreCase("OnlineBanking") || name.equalsIgnoreCase("About")) {
			screen = WebPageDisplay.class;
		} else if (name.equalsIgnoreCase("Rates")) {
			screen = Rates.class;
		} else if (name.equalsIgnoreCase("CalcMain")) {
			screen = CalcMain.class;
		} else if (name.equalsIgnoreCase("QRScan")) {
			screen = QRScanActivity.class;
		} else if (name.equalsIgnoreCase("Audio")) {
			screen = AudioPlaying.class;
		} else {
			return null;
		}
		Intent intent = new Intent(context, screen);
		intent.putExtras(tab.Extras);
		intent.putExtra("ClassName", tab.ClassName);
		intent.putExtra("Name", tab.TabText);
		if (name.equalsIgnoreCase("About")) {
			intent.putExtra("IsAbout", true);
		}
		return intent;
	}
}
