/*
 * Loads a rate table on a worker thread and draws it as rows of up to three columns. onCreate
 * shows a progress dialog and starts run, which fetches RatesData through RatesParsing and posts 0
 * on success or 1 on failure to handler. handler runs on the main thread, closes the dialog, and
 * either reports an error or calls fillDataInList. fillDataInList adds a header row from the first
 * element, then FillList adds one row per element plus an optional disclaimer row. Tapping a row
 * opens its linked page, tapping the disclaimer opens RatesDisclosure, and a configuration change
 * rebuilds the table.
 */
package com.ixsavio.goekawasaki.rates;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavio.goekawasaki.AlertMessages;
import com.ixsavio.goekawasaki.BaseActivity;
import com.ixsavio.goekawasaki.R;
import com.ixsavio.goekawasaki.Util;
import com.ixsavio.goekawasaki.WebPageDisplay;
import com.ixsavio.goekawasaki.model.RatesData;

import java.util.StringTokenizer;

public class Rates extends BaseActivity implements Runnable{
	private static final String TAG = "Rates";
	
	LinearLayout layoutMain;
    Bundle b;
    SharedPreferences applicationPreferences;
    /**
     * Written by the worker thread in run and read on the main thread only after handler receives
     * run's message, so views are built from the finished array.
     */
    RatesData data[];
    LinearLayout inflateLayout;
    AlertMessages messages;
    
    private ProgressDialog pd;
    /**
     * Runs this activity's own run method off the main thread.
     */
    Thread thread;
    
    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * touch views.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			
			if (msg.what == 0) {
				// A first element whose Column_1 is "Fail" marks a missing rate group; the array
				// needs at least one element, since data[0] is read.
				if (data[0].Column_1.equals("Fail")) {
					Util.displayMessage(getResources().getString(R.string.RatesGroupNot), Rates.this);
				} else {
					fillDataInList();
				}
			} else {
				// Code 1 means run caught an exception.
				messages.showNetworkAlert();
			}
		}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generallayout);
        this.addContentView(ivScreenCapture, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        
        messages = new AlertMessages(this);
        inflateLayout = (LinearLayout)findViewById(R.id.layoutGeneralList);
        layoutMain = (LinearLayout)findViewById(R.id.layoutGeneralMain);
        imgFirst = (ImageView) findViewById(R.id.imgAdAnimFirst);
		imgSecond = (ImageView) findViewById(R.id.imgAdAnimSecond);
        
        applicationPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The colour preferences must hold strings that Color.parseColor accepts, such as
        // "#RRGGBB".
        layoutMain.setBackgroundColor(Color.parseColor(applicationPreferences.getString("TableBackground","")));


        // The dialog is indeterminate and not cancelable; handler dismisses it once run ends,
        // whether it succeeded or failed.
        pd = ProgressDialog.show(this, "", "Loading Data...", true, false);
		startAnimation();

        b = getIntent().getExtras();
        // The extras supply the title ("Name") and the keys that run reads, so they must be
        // present.
        setTitle(b.getString("Name"));
        
        thread = new Thread(this);
        thread.start();
    }
    
    public void run() {
		try {
			// The JSON path is the "Path" preference with "/json/rates/rates.json" appended; Id,
			// DataSource and CsvUrl come from the launching extras.
			data = RatesParsing.getRateData(applicationPreferences.getString("Path", "")+"/json/rates/rates.json", b.getString("Id"), b.getString("DataSource"), b.getString("CsvUrl"), this);
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			// Any failure, including a parse error, is logged and reported as code 1.
			logMessage(true, Rates.TAG, e.toString());
			handler.sendEmptyMessage(1);
		}
	}
    
    public void fillDataInList(){

    	LayoutInflater linflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView;
		TextView txtProduct;
		TextView txtRate;
		TextView txtTerms;
		LinearLayout layout;
		LinearLayout separator;
		LinearLayout layoutImg;
    
		// Header row: data[0]'s Column_1 to Column_3 are the headings, drawn in white italic on
		// the Navbar colour with the link arrow hidden.
		if(!data[0].Column_1.equals("Fail")){
			customView = linflater.inflate(R.layout.ratesinflator, null);
			txtProduct = (TextView) customView.findViewById(R.id.txtRatesInfProduct);
			txtRate = (TextView) customView.findViewById(R.id.txtRatesInflRate);
			txtTerms = (TextView) customView.findViewById(R.id.txtRateInfTerms);
			layout = (LinearLayout) customView.findViewById(R.id.layoutRateInflator);
			separator = (LinearLayout) customView.findViewById(R.id.layoutRatesSeparator);
			layoutImg = (LinearLayout) customView.findViewById(R.id.layoutRatesArrowImage);
				separator.setBackgroundColor(Color.parseColor(applicationPreferences.getString("Separator", "")));
				layoutImg.setVisibility(View.GONE);
				txtProduct.setTextColor(Color.parseColor("#FCFAFA"));
				txtRate.setTextColor(Color.parseColor("#FCFAFA"));
				txtTerms.setTextColor(Color.parseColor("#FCFAFA"));
				txtProduct.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
				txtRate.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
				txtTerms.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
				
				int colorcode=Color.parseColor(applicationPreferences.getString("Navbar",""));
				layout.setBackgroundColor(colorcode);
				
				logMessage(false, TAG, "The width of the Layout"+this.getWindow().getWindowManager().getDefaultDisplay().getWidth());
				// Each column gets a percentage of the display width minus 10 pixels, using
				// integer arithmetic. A 480-pixel display and a width of "40" give (480 − 10) × 40
				// / 100 = 188.
				int w = (this.getWindow().getWindowManager().getDefaultDisplay().getWidth()- 10) * widthPercent(data[0].Column_1_Width) / 100;
				txtProduct.setWidth(w);
				// A column whose width is null, "", "null" or "0" gets empty text as well as a
				// zero width.
				if(data[0].Column_1_Width==null || data[0].Column_1_Width.equalsIgnoreCase("0") || data[0].Column_1_Width.equals("") || data[0].Column_1_Width.equalsIgnoreCase("null")){
					txtProduct.setText("");
				} else {
					txtProduct.setText(data[0].Column_1);
				}
				
				w = (this.getWindow().getWindowManager().getDefaultDisplay().getWidth() - 10) * widthPercent(data[0].Column_2_width) / 100;
				txtRate.setWidth(w);
				if(data[0].Column_2_width==null || data[0].Column_2_width.equalsIgnoreCase("0") || data[0].Column_2_width.equals("") || data[0].Column_2_width.equalsIgnoreCase("null")){
					txtRate.setText("");
				} else {
					txtRate.setText(data[0].Column_2);
				}
				
				w = (this.getWindow().getWindowManager().getDefaultDisplay().getWidth() - 10) * widthPercent(data[0].Column_3_width) / 100;
				txtTerms.setWidth(w);
				if(data[0].Column_3_width==null || data[0].Column_3_width.equalsIgnoreCase("0") || data[0].Column_3_width.equals("") || data[0].Column_3_width.equalsIgnoreCase("null")){
					txtTerms.setText("");
				} else {
					txtTerms.setText(data[0].Column_3);
				}
				inflateLayout.addView(customView);
			// Data rows follow the header and start again from data[0], which is also drawn as a
			// row from its Product, Rates and Terms fields.
			FillList();
		}
    }
    
    
    /** A width in percent; "", "null" or null, hiding its column, is 0. */
    private int widthPercent(String width) {
    	// Any other text must be a decimal integer, or parseInt throws.
    	return (width == null || width.equals("") || width.equalsIgnoreCase("null")) ? 0 : Integer.parseInt(width);
    }
    
    public void FillList()
    {
    	LayoutInflater linflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView;
		TextView txtProduct;
		TextView txtRate;
		TextView txtTerms;
		LinearLayout layout;
		ImageView view;
		LinearLayout separator;
		LinearLayout layoutImg;
		int i;
    	
    	for (i = 0; i < data.length; i++) 
    	{
			customView = linflater.inflate(R.layout.ratesinflator, null);
			txtProduct = (TextView) customView.findViewById(R.id.txtRatesInfProduct);
			txtRate = (TextView) customView.findViewById(R.id.txtRatesInflRate);
			txtTerms = (TextView) customView.findViewById(R.id.txtRateInfTerms);
			layout = (LinearLayout) customView.findViewById(R.id.layoutRateInflator);
			view = (ImageView) customView.findViewById(R.id.imgRateArrowImage);
			separator = (LinearLayout) customView.findViewById(R.id.layoutRatesSeparator);
			layoutImg = (LinearLayout) customView.findViewById(R.id.layoutRatesArrowImage);

				separator.setBackgroundColor(Color.parseColor(applicationPreferences.getString("Separator", "")));
			
				// Rows alternate: even indices use the EvenRow colour and odd ones OddRow.
				if(i%2==0)
				{
					int colorcode=Color.parseColor(applicationPreferences.getString("EvenRow",""));
					layout.setBackgroundColor(colorcode);
				}
				
				else
				{
					int colorcode=Color.parseColor(applicationPreferences.getString("OddRow",""));
					layout.setBackgroundColor(colorcode);
				}
				
				// The index travels in the view tag because i, declared outside the loop, cannot
				// be captured by the listener.
				layout.setTag(i);
				layoutImg.setVisibility(View.GONE);
				
				int w = (this.getWindow().getWindowManager().getDefaultDisplay().getWidth()- 10) * widthPercent(data[i].Column_1_Width) / 100;
				txtProduct.setWidth(w);
				w = (this.getWindow().getWindowManager().getDefaultDisplay().getWidth()- 10) * widthPercent(data[i].Column_2_width) / 100;
				txtRate.setWidth(w);
				
				w = (this.getWindow().getWindowManager().getDefaultDisplay().getWidth()- 10) * widthPercent(data[i].Column_3_width) / 100;
				txtTerms.setWidth(w);
				
				txtProduct.setTextColor(Color.parseColor(applicationPreferences.getString("GlobalText", "")));
				txtRate.setTextColor(Color.parseColor(applicationPreferences.getString("GlobalText", "")));
				txtTerms.setTextColor(Color.parseColor(applicationPreferences.getString("GlobalText", "")));
				txtProduct.setText(data[i].Product);
				
						// A cell holding "label [url]" shows only the text before the first "[",
						// and the arrow image marks the row as a link.
						if (data[i].Rates.contains("http://") || data[i].Rates.contains("https://")) {
							StringTokenizer st = new StringTokenizer(data[i].Rates, "[");
							String text = st.nextToken();
							txtRate.setText(text);
							layoutImg.setVisibility(View.VISIBLE);
							
						} else {
							txtRate.setText(data[i].Rates);
						}
						
						if (data[i].Terms.contains("http://") || data[i].Terms.contains("https://")) {
							StringTokenizer st = new StringTokenizer(data[i].Terms, "[");
							String text = st.nextToken();
							txtTerms.setText(text);
							layoutImg.setVisibility(View.VISIBLE);
						} else {
							txtTerms.setText(data[i].Terms);
						}
		
					layout.setTag(i);
					layout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int ind = (Integer) v.getTag();
							String url;

								// The URL is the second "["-separated token with "]" removed and
								// trimmed. For example, "Apply [x]" gives the tokens "Apply " and
								// "x]", so url is "x". When both cells hold links, the Terms page
								// starts first and the Rates page second.
								if (data[ind].Terms.contains("http://") || data[ind].Terms.contains("https://")) {
									StringTokenizer st = new StringTokenizer(data[ind].Terms, "[");
									st.nextToken();
									url = st.nextToken().replace("]", "").trim();
			
									redirectToWebPage(url);
								}
								
								if (data[ind].Rates.contains("http://") || data[ind].Rates.contains("https://")) {
									StringTokenizer st = new StringTokenizer(data[ind].Rates, "[");
									st.nextToken();
									url = st.nextToken().replace("]", "").trim();
									
									redirectToWebPage(url);
								}
						}
					});
							
					inflateLayout.addView(customView);
		}
    	
    	// The disclaimer row is added unless data[0]'s disclaimer text, once trimmed, is "null".
    	if(!data[0].Disclaimer_Text.trim().equals("null")){
    		logMessage(false, TAG, "The disclosure Text is :" +data[0].Disclaimer_Text);
    		customView = linflater.inflate(R.layout.timegroupsinflator, null);
    		TextView txtName = (TextView) customView.findViewById(R.id.txtPlaceTimeGroups);
			layout = (LinearLayout) customView.findViewById(R.id.llPlaceTimeGroupInflate);
			separator = (LinearLayout) customView.findViewById(R.id.layoutTimegroupSeparator);
			separator.setBackgroundColor(Color.parseColor(applicationPreferences.getString("Separator", "")));
			
			
			// After the loop, i equals data.length, so the disclaimer row continues the colour
			// alternation and its tag is data.length.
			if(i%2==0)
	    	{
	    		int colorcode=Color.parseColor(applicationPreferences.getString("EvenRow", ""));
	    		layout.setBackgroundColor(colorcode);
	    	}
	    	else
	    	{
	    		int colorcode=Color.parseColor(applicationPreferences.getString("OddRow",""));
	        	layout.setBackgroundColor(colorcode);
	    	}
		
			layout.setTag(i);
			layout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					int ind= (Integer) v.getTag();
					Bundle b = new Bundle();
			  		// ind − 1 is data.length − 1, so the text passed is the last element's, while
			  		// the title set below comes from data[0].
			  		b.putString("Text", data[ind-1].Disclaimer_Text);
			  		Intent i=new Intent(Rates.this,RatesDisclosure.class);
			  		i.putExtras(b);
			  		startActivity(i);
				}
			});
			txtName.setTextColor(Color.parseColor(applicationPreferences.getString("GlobalText", "")));
			txtName.setText(data[0].Disclaimer_Title);
			inflateLayout.addView(customView);
    	}
}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Rows exist only after the data has loaded; if there are any, they are removed and
    	// rebuilt so the widths follow the new display width.
    	if(inflateLayout.getChildCount()>0){
    		inflateLayout.removeAllViews();
    		fillDataInList();
    	}
    }
    
    /**
     * AllowLandScape is always false here, unlike QRScanActivity, which passes its own flag
     * through; "QRScan" is sent as the ClassName extra.
     */
    public void redirectToWebPage (String url) {
    	Bundle b = new Bundle();
		b.putString("Url", url);
		b.putString("ClassName", "QRScan");
		b.putBoolean("AllowLandScape", false);
		Intent i = new Intent(Rates.this, WebPageDisplay.class);
		i.putExtras(b);
		startActivity(i);
    }
}
