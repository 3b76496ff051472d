package com.ixsavio.goekawasaki.rdc;

import com.ixsavio.goekawasaki.Util;
import com.ixsavio.goekawasaki.model.RDCItem;


import org.json.JSONObject;

/**
 * Reads the remote deposit sign-in settings from rdcLogin.json. A file that cannot be read gives
 * false, "" or a null securityOption.
 */
public class RDCParsing {

	public static boolean getRDCShouldRemebmerCredentails(String path) {
		JSONObject json = readJson(path);
		return json != null && json.optBoolean("RememberCredentials", false);
	}
	
	public static String getRDCLoginPin(String path) {
		JSONObject json = readJson(path);
		return json == null ? "" : json.optString("Pin", "");
	}
	
	public static RDCItem getRDCItem(String path) {
		JSONObject json = readJson(path);
		RDCItem item = new RDCItem();
		item.securityOption = json == null ? null : json.optString("SecurityOption", null);
		return item;
	}
	
	private static JSONObject readJson(String path) {
		try {
			return new JSONObject(Util.readFile(path));
		} catch (Exception e) {
			return null;
		}
	}
}
