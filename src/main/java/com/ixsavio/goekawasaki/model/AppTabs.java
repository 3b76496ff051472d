package com.ixsavio.goekawasaki.model;

import android.os.Bundle;

/**
 * One tab of the manifest: the screen it opens, its label and the extras handed to that screen.
 */
public class AppTabs {
	public String ClassName;
	public String TabText;
	public Bundle Extras = new Bundle();
}
