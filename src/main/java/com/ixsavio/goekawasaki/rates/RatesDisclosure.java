/*
 * Shows the disclosure text passed in the "Text" extra, rendered from HTML with clickable links,
 * using colours read from default shared preferences; Rates starts it with a disclaimer text.
 */
package com.ixsavio.goekawasaki.rates;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsavio.goekawasaki.BaseActivity;
import com.ixsavio.goekawasaki.R;

public class RatesDisclosure extends BaseActivity {
	
	SharedPreferences applicationPreferences;
	Bundle b;
	
	ScrollView svLayoutMain;
	TextView txtDisclosure;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ratedisclosure);
        this.addContentView(ivScreenCapture, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        
        imgFirst = (ImageView) findViewById(R.id.imgAdAnimFirst);
        imgSecond = (ImageView) findViewById(R.id.imgAdAnimSecond);
        
        txtDisclosure = (TextView)findViewById(R.id.txtRateDisclosure);
        svLayoutMain = (ScrollView)findViewById(R.id.svRateDisclosureMain);

		startAnimation();
	    setTitle("Disclosure");
		
		applicationPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The background uses LightBackgroundColor and the text uses GlobalText; both preferences
		// must hold strings that Color.parseColor accepts.
		svLayoutMain.setBackgroundColor(Color.parseColor(applicationPreferences.getString("LightBackgroundColor","")));

		b = getIntent().getExtras();
		txtDisclosure.setTextColor(Color.parseColor(applicationPreferences.getString("GlobalText","")));;
		// LinkMovementMethod makes the links that Html.fromHtml produces respond to taps, so the
		// text has to be set as HTML after this.
		txtDisclosure.setMovementMethod(LinkMovementMethod.getInstance());
		txtDisclosure.setText(Html.fromHtml(b.getString("Text")));
	}
}
