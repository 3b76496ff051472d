package com.ixsavio.goekawasaki.rates;

import android.content.Context;

import com.ixsavio.goekawasaki.Util;
import com.ixsavio.goekawasaki.model.RatesData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads one group of rates from rates.json, with its rows from the group or, for the "CSV" data
 * source, from the CSV file at csvUrl.
 */
public class RatesParsing {

	/**
	 * One element per rate row, each carrying the group's column titles, widths and disclaimer.
	 * A missing group, or one with no rows, gives a single element whose Column_1 is "Fail". A
	 * file or URL that cannot be read throws.
	 */
	public static RatesData[] getRateData(String ratesJsonPath, String id, String dataSource, String csvUrl, Context context) throws Exception {
		JSONArray groups = new JSONObject(Util.readFile(ratesJsonPath)).getJSONArray("Groups");
		JSONObject group = null;
		for (int i = 0; i < groups.length(); i++) {
			if (groups.getJSONObject(i).optString("Id").equals(id)) {
				group = groups.getJSONObject(i);
				break;
			}
		}
		
		ArrayList<String[]> rows = new ArrayList<String[]>();
		if (group != null) {
			if (dataSource != null && dataSource.equalsIgnoreCase("CSV")) {
				for (String line : Util.readStream(Util.openUrl(csvUrl)).split("\n")) {
					if (line.trim().length() > 0) {
						String[] cells = line.trim().split(",", 3);
						rows.add(new String[] { cells[0], cells.length > 1 ? cells[1] : "", cells.length > 2 ? cells[2] : "" });
					}
				}
			} else {
				JSONArray jsonRows = group.optJSONArray("Rows");
				for (int i = 0; jsonRows != null && i < jsonRows.length(); i++) {
					JSONObject row = jsonRows.getJSONObject(i);
					rows.add(new String[] { row.optString("Product"), row.optString("Rates"), row.optString("Terms") });
				}
			}
		}
		
		// Rates reads data[0], so "no rates" is a single "Fail" element rather than an empty array.
		if (rows.isEmpty()) {
			RatesData fail = new RatesData();
			fail.Column_1 = "Fail";
			return new RatesData[] { fail };
		}
		
		JSONArray columns = group.getJSONArray("Columns");
		RatesData[] data = new RatesData[rows.size()];
		for (int i = 0; i < data.length; i++) {
			data[i] = new RatesData();
			data[i].Column_1 = columns.getJSONObject(0).optString("Title");
			data[i].Column_1_Width = columns.getJSONObject(0).optString("Width");
			data[i].Column_2 = columns.getJSONObject(1).optString("Title");
			data[i].Column_2_width = columns.getJSONObject(1).optString("Width");
			data[i].Column_3 = columns.getJSONObject(2).optString("Title");
			data[i].Column_3_width = columns.getJSONObject(2).optString("Width");
			data[i].Product = rows.get(i)[0];
			data[i].Rates = rows.get(i)[1];
			data[i].Terms = rows.get(i)[2];
			data[i].Disclaimer_Title = group.optString("Disclaimer_Title", "null");
			data[i].Disclaimer_Text = group.optString("Disclaimer_Text", "null");
		}
		return data;
	}
	
}
