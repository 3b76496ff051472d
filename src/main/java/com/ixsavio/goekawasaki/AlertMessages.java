/*
 * Shows a "Network" alert whose message and OK label come from the resources of the context given
 * to the constructor; the OK button only closes the dialog.
 */
package com.ixsavio.goekawasaki;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Alerts shared by the screens.
 */
public class AlertMessages {

	private Context context;

	public AlertMessages(Context context) {
		this.context = context;
	}

	public void showNetworkAlert() {
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setTitle("Network");
		build.setMessage(context.getResources().getString(R.string.NetworkAlert));
		build.setPositiveButton(context.getResources().getString(R.string.BtnOk), null);
		build.show();
	}
}
