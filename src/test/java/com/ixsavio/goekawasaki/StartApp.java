package com.ixsavio.goekawasaki;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's driver (not a test): serves stubs/content, builds TabLoader under
 * Robolectric and prints the tab rows it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		startApp();
		ViewGroup list = loader.findViewById(R.id.layoutGeneralList);
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("Tab " + i + ": " + ((TextView) list.getChildAt(i).findViewById(R.id.txtCalcInflate)).getText());
		}
	}
}
