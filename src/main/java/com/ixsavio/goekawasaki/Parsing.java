/*
 * Reads JSON manifests from disk through Util.readFile. The warning reader turns any failure into
 * a one-item "Fail" list instead of throwing. The file lister lets read and parse errors reach its
 * caller.
 */
package com.ixsavio.goekawasaki;

import com.ixsavio.goekawasaki.model.CachedSummaryManifestData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the cached manifests that the launcher downloads.
 */
public class Parsing {

	private static final String TAG = "Parsing";

	/**
	 * [mode, message] of the online banking warning, or ["Fail"] when there is none.
	 */
	public static ArrayList<String> getOnlineBankingWarning(String manifestPath) {
		ArrayList<String> warning = new ArrayList<String>();
		try {
			JSONObject object = new JSONObject(Util.readFile(manifestPath)).getJSONObject("OnlineBankingWarning");
			warning.add(object.getString("Mode"));
			warning.add(object.getString("Message"));
		} catch (Exception e) {
			Util.logMessage(true, TAG, e.toString());
			// Clearing drops a Mode that was already added when Message was missing. The result is
			// then either two items or exactly ["Fail"].
			warning.clear();
			warning.add("Fail");
		}
		return warning;
	}

	public static CachedSummaryManifestData[] getFilesFromCacheSummaryManifest(String path, String type) throws Exception {
		JSONArray files = new JSONObject(Util.readFile(path)).getJSONArray("Files");
		ArrayList<CachedSummaryManifestData> list = new ArrayList<CachedSummaryManifestData>();
		for (int i = 0; i < files.length(); i++) {
			JSONObject file = files.getJSONObject(i);
			// Matching ignores case, so "File" and "file" both pass. Entries without a Type are
			// skipped for any non-empty type.
			if (file.optString("Type").equalsIgnoreCase(type)) {
				CachedSummaryManifestData data = new CachedSummaryManifestData();
				data.Name = file.getString("Name");
				data.baseDir = file.optString("baseDir");
				list.add(data);
			}
		}
		return list.toArray(new CachedSummaryManifestData[list.size()]);
	}
}
