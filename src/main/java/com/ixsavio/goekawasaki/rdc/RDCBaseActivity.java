package com.ixsavio.goekawasaki.rdc;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ixsavio.goekawasaki.BaseActivity;
import com.ixsavio.goekawasaki.model.RDCItem;

/**
 * Base of the remote deposit screens. rdcItem is loaded once from Path/rdc/rdcLogin.json and
 * shared by every RDC screen.
 */
public class RDCBaseActivity extends BaseActivity {

	public static RDCItem rdcItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (rdcItem == null) {
			rdcItem = RDCParsing.getRDCItem(PreferenceManager.getDefaultSharedPreferences(this).getString("Path", "") + "/rdc/rdcLogin.json");
		}
	}
}
