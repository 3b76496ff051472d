// Stand-in for the deposit provider's sign-in screen (password), which is not part of this source: it
// only shows which sign-in it stands for.
package com.ixsavio.goekawasaki.rdc;

import android.os.Bundle;
import android.widget.TextView;

public class RDCLoginScreen extends RDCBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Remote deposit sign-in (password)");
		setContentView(text);
		setTitle("Remote deposit sign-in (password)");
	}
}
