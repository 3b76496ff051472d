package com.ixsavio.goekawasaki;

import android.app.Application;

/**
 * Remembers that the RDC help page went to the background, so it can log the user off on return.
 */
public class MyApplication extends Application {

	private boolean applicationInBackground = false;

	public boolean isApplicationInBackground() {
		return applicationInBackground;
	}

	public void setApplicationInBackground(boolean applicationInBackground) {
		this.applicationInBackground = applicationInBackground;
	}
}
