package com.ixsavio.goekawasaki;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.NMS.AnalyticsManager;
import com.ixsavio.goekawasaki.model.AppTabs;
import com.ixsavio.goekawasaki.model.CachedSummaryManifestData;
import com.ixsavio.goekawasaki.rdc.RDCBaseActivity;
import com.ixsavio.goekawasaki.rdc.RDCLoginScreen;
import com.ixsavio.goekawasaki.rdc.RDCParsing;
import com.ixsavio.goekawasaki.rdc.RDCPinCodeScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Shows one tab's page in a WebView, with a second WebView for popups, an optional
 * back/forward/refresh toolbar, a one-time online banking warning, and, on the About tab, a shake
 * gesture that mails a debug file listing.
 */
public class WebPageDisplay extends BaseActivity {

	private static String TAG="WebPageDisplay";

	WebView webviewFirst, webViewSecond;
	SharedPreferences applicationPreferences;
	LinearLayout layout;
	Bundle extras;
	Button btnBack, btnForward, btnRefresh;
	int temp=0;
	FrameLayout flWebViewContainer;
	int index=0;

	private LinearLayout ll_webviewDisplay1_close_window;
	private LinearLayout ll_webviewDisplay1_secondWebview;
	private LinearLayout ll_webviewDisplay1_firstWebview;
	private Button btn_webviewdisplay1_close;
	private LinearLayout mainLayout;
	ArrayList<AppTabs> data;

	public WebChromeClient.CustomViewCallback mCustomViewCallback=null;

	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;
	private FinishActivityReceiver mFinishActivityReceiver;
	private LocalBroadcastManager mgr;

	private ProgressDialog pd=null;
	private boolean isHtml =false;
	private boolean isWarn = false;
	private boolean isSecondViewVisible =false;
	private boolean isRDCHelpGuide = false;
	private boolean shouldFinishWebPageDisplayInstance = true;
	private HashMap<String, String> linksStore = new HashMap<String, String>();


	/**
	 * Sets up the web view, the click events of the navigation buttons
	 * and the online banking warning
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras must hold "ClassName" and "Url"; getString returns null for a missing key,
		// and the trim and equals calls below would throw.
		extras= getIntent().getExtras();
		//We must clear the links store here because we are doing it in back in the tab loader
		//But the user could press back and return to here so it needs to be cleared
		if(Util.tempLinksStore != null){
			Util.tempLinksStore.clear();
		}
		//Check to see if this is the about us tab
		if(extras.containsKey("IsAbout") && extras.getBoolean("IsAbout")){
			//We have enabled the sensior in the manifest now we are enabling the listener
			mSensorListener = new ShakeEventListener();
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			//Register the listener
			mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			//When shake detected, turn on debug logging and send the list of log files by email
			mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
				public void onShake() {
					// applicationPreferences is assigned later in onCreate. This relies on shake
					// callbacks arriving on the main thread after onCreate returns.
					File file = new File(applicationPreferences.getString("Path","") + "/writeLog.cbs");


					// The existence of writeLog.cbs switches debug logging on; an existing file is
					// left as it is.
					if(!file.exists())
					{
						try {
							file.createNewFile();
							Util.writeDebug="true";
						} catch (IOException e) {

							e.printStackTrace();
						}
					}
					// Cleared so a single shake sends one email. onResume re-registers the sensor
					// but not this callback, so only one email goes out per screen instance.
					mSensorListener.setOnShakeListener(null);

					// Here's the code to generate the email
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					String[] aEmailList = {"debuglog@studio.example" };

					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Debug Log File from " + applicationPreferences.getString("AccountId","") + ":" + applicationPreferences.getString("AppId",""));
					StringBuilder sb = new StringBuilder();
					sb.append("Attached is debug file.\r\n");

					//Now we want to add a list of the files and their dates
					File root = new File(applicationPreferences.getString("Path",""));
					// Path must name an existing directory, since listFiles returns null
					// otherwise. The listing goes three levels deep: root files, files in
					// subfolders, and files one level below those. Each line reads path, size in
					// bytes, last-modified date.
					File[] files = root.listFiles(); // get the directory listing, i.e. files and folders within parent
					for (int i = 0; i < files.length; i++) {
						File folder = files[i];
						if (folder.isFile()) {
							Date lastModified = new Date(folder.lastModified());
							sb.append(folder.getAbsolutePath() + " " + folder.length() + " " + lastModified.toString() + "\r\n");
						} else if (folder.isDirectory()) {
							File[] files2 = folder.listFiles(); // get the directory listing, i.e. files and folders within parent
							for (int j = 0; j < files2.length; j++) {
								File folder2 = files2[j];
								if (folder2.isFile()) {
									Date lastModified = new Date(folder2.lastModified());
									sb.append(folder2.getAbsolutePath() + " " + folder2.length() + " " + lastModified.toString() + "\r\n");
								} else if (folder2.isDirectory()) {
									File[] files3 = folder2.listFiles(); // get the directory listing, i.e. files and folders within parent
									for (int k = 0; k < files3.length; k++) {
										File folder3 = files3[k];
										if (folder3.isFile()) {
											Date lastModified = new Date(folder3.lastModified());
											sb.append(folder3.getAbsolutePath() + " " + folder3.length() + " " + lastModified.toString() + "\r\n");
										} 
									}
								}
							}
						}
					}
					emailIntent.setType("plain/text");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());

					startActivity(emailIntent);
				}
			});
		}
		setContentView(R.layout.webviewdisplay1);

		//Here we are going to setup our layout for capturing the screen
		//Here is where we will add the overlay
		addContentView(ivScreenCapture, new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 



		mainLayout  =(LinearLayout) findViewById(R.id.mainLayout);
		flWebViewContainer = (FrameLayout) findViewById(R.id.flWebViewDisplayWebViewContainer);
		ll_webviewDisplay1_secondWebview = (LinearLayout) findViewById(R.id.ll_webviewDisplay1_secondWebview);
		ll_webviewDisplay1_close_window = (LinearLayout) findViewById(R.id.ll_webviewDisplay1_close_window);
		ll_webviewDisplay1_firstWebview = (LinearLayout)findViewById(R.id.ll_webviewDisplay1_firstWebview);
		btn_webviewdisplay1_close = (Button)findViewById(R.id.btn_webviewdisplay1_close);
		webviewFirst = new WebView(this);
		webviewFirst.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT	, 1.0f));
		ll_webviewDisplay1_firstWebview.addView(webviewFirst);

		webviewFirst.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		btnBack = (Button)findViewById(R.id.btnWebViewBack);
		btnForward = (Button)findViewById(R.id.btnWebViewForward);
		btnRefresh = (Button)findViewById(R.id.btnWebViewRefresh);
		imgFirst= (ImageView)findViewById(R.id.imgAdAnimFirst);
		imgSecond= (ImageView)findViewById(R.id.imgAdAnimSecond);
		layout = (LinearLayout)findViewById(R.id.layoutWebViewNavigation);
		applicationPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Color.parseColor throws on an empty or unknown string, so LightBackgroundColor must hold
		// a valid color.
		layout.setBackgroundColor(Color.parseColor(applicationPreferences.getString("LightBackgroundColor", "")));
		// Hidden until getWebview or setArrows decides for the loaded page.
		layout.setVisibility(View.GONE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		if(extras.containsKey("IsAbout") && extras.getBoolean("IsAbout")){
			imgFirst.setVisibility(View.GONE);	
			imgSecond.setVisibility(View.GONE);	

		}
		
		if (extras.containsKey("HideToolbarPermanently") && extras.getBoolean("HideToolbarPermanently")) {
			layout.setVisibility(View.GONE);
		}
		
		if (extras.getString("ClassName").trim().equalsIgnoreCase("RDCMenuScreen")) {
			isRDCHelpGuide = true;
				
			IntentFilter intentFilter = new IntentFilter(
					"FinishRDCActivities");
			// Lets RDC screens close this help page with the "FinishRDCActivities" broadcast;
			// onDestroy unregisters it.
			mgr = LocalBroadcastManager.getInstance(this);
			mFinishActivityReceiver = new FinishActivityReceiver();
			mgr.registerReceiver(mFinishActivityReceiver, intentFilter);
		}
		
		startAnimation();
		startPD();
		//check if the user has to see the warning for the online banking 
		//and remember in the shared preferences that it was shown
		if(extras.getString("ClassName").equalsIgnoreCase("OnlineBanking")){
			// Index 0 is the mode ("Fail", "1" or "2") and index 1 is the message. Mode 1 shows
			// once ever. Mode 2 shows until onlinewarning is set, and mode 1 also sets it, so
			// neither shows again after either has been shown.
			ArrayList<String> warnoption= Parsing.getOnlineBankingWarning(applicationPreferences.getString("Path", "")+"/cachedManifest.json");
			if(!warnoption.get(0).equalsIgnoreCase("Fail")){
				if (warnoption.get(0).equals("1")) {
					if(!applicationPreferences.getBoolean("onlinewarningonce", false)){
						SharedPreferences.Editor edit=applicationPreferences.edit();
						edit.putString("showOnlineBankingWarning", warnoption.get(0));
						showDailog(warnoption.get(1));
						edit.putBoolean("onlinewarningonce", true);
						edit.putBoolean("onlinewarning", true);
						// Keeps startPD from covering the warning until OK is pressed.
						isWarn=true;
						edit.commit();
					}
				}else if (warnoption.get(0).equals("2")) {

					if(!applicationPreferences.getBoolean("onlinewarning", false)){
						SharedPreferences.Editor edit=applicationPreferences.edit();
						edit.putString("showOnlineBankingWarning", warnoption.get(0));
						showDailog(warnoption.get(1));
						edit.putBoolean("onlinewarning", true);
						isWarn=true;
						edit.commit();
					}
				}
			}
		}

		// Enable javascript
		WebSettings webSettings = webviewFirst.getSettings();

		webSettings.setJavaScriptEnabled(true);
		//enable the zoom controls for the webpage
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);
		//to make webpage displayed in fit screen
		webviewFirst.setInitialScale(1);

		webviewFirst.requestFocus(View.FOCUS_DOWN);
		// Focus is requested on touch so page fields receive input. Returning false lets the
		// WebView still handle the touch.
		webviewFirst.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

	
		webviewFirst.setWebViewClient(new MyWebViewClientFirst(true));
		webviewFirst.setWebChromeClient(new InredisChromeClient(this));
		data = Util.getTabData(WebPageDisplay.this);
		// Waits 2 s off the main thread, then message 3 loads the Url extra on the main thread,
		// where view calls must run.
		new Thread(new Runnable() {

			public void run() {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
					logMessage(true,TAG,e.toString());
				}
				handler.sendEmptyMessage(3);
			}
		}).start();							


		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {


				// While a popup is shown, the toolbar drives the second view.
				if (isSecondViewVisible) {
					if (webViewSecond.canGoBack()) {
						webViewSecond.goBack();
					}

				}else {
					if (webviewFirst.canGoBack()) {
						webviewFirst.goBack();
					}
				}


			}
		});

		btnForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isSecondViewVisible) {
					if (webViewSecond.canGoForward()) {
						webViewSecond.goForward();
					}
				}else {
					if (webviewFirst.canGoForward()) {
						webviewFirst.goForward();
					}
				}


			}
		});

		btnRefresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				btnRefresh.setBackgroundResource(R.drawable.reload);

				if (isSecondViewVisible) {
					webViewSecond.reload();
				}else {
					webviewFirst.reload();
				}
			}
		});

		btn_webviewdisplay1_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ll_webviewDisplay1_close_window.setVisibility(View.GONE);
				ll_webviewDisplay1_secondWebview.setVisibility(View.GONE);
				// The view is destroyed here; the next popup builds a new one.
				webViewSecond.destroy();
				webViewSecond = null;
				isSecondViewVisible = false;
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		logMessage(false,TAG, "WebPageDisplay onPause");
		// The RDC help page closes the RDC screens when the app goes to the background. This
		// instance ignores its own broadcast, so it survives until onResume logs the user off and
		// finishes it.
		if (isRDCHelpGuide && isApplicationBroughtToBackground()) {
			//If this was a RDC Menu, sending the app to the background
			//finishes the rdc screens so the user is logged out on resume
			
			((MyApplication)getApplication()).setApplicationInBackground(true);
			shouldFinishWebPageDisplayInstance = false;
			LocalBroadcastManager.getInstance(this)
								.sendBroadcast(
										new Intent("FinishRDCActivities"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		logMessage(false,TAG, "WebPageDisplay onResume");
		// Register the listener every time we resume to shake
		if(mSensorListener != null){
			mSensorManager.registerListener(mSensorListener,
                 mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                 SensorManager.SENSOR_DELAY_UI);
		}
		
		// On return the user is sent to the RDC login or PIN screen, and this page closes.
		if (isRDCHelpGuide && ((MyApplication)getApplication()).isApplicationInBackground()) {
			
			((MyApplication)getApplication()).setApplicationInBackground(false);
			logOffRDCUser();
			finish();
		}
	}
	
	 // on destroy 
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Unregister from the broadcasts:
    
    	if (isRDCHelpGuide && mgr != null) {
    		mgr.unregisterReceiver(mFinishActivityReceiver);
	    }
    		

    }

	//create a global reference for the setting of web view	
	private void getWebview(String Url){
		logMessage(false,TAG, "In the get View "+Url);
		if (extras.getString("ClassName").trim().equalsIgnoreCase("RDCMenuScreen")){
			webviewFirst.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

			webviewFirst.loadDataWithBaseURL("file://"+applicationPreferences.getString("Path", "")+"/", Url, "text/html", "utf-8", null);
		} else if(Url.trim().length()>4){
			if(Url.contains("home_")) Log.i("FLICKERBUG", "In WebPageDisplay trying to load: " + Url);
			if(Url.contains("home_")) Log.i("FLICKERBUG", "Current path from prefs: " + applicationPreferences.getString("Path", ""));
			if(Url.trim().startsWith("http://")||Url.trim().startsWith("https://")){
				logMessage(false,TAG, "in the http url" +Url);
				// Online banking shows the toolbar only with ShowToolbar; every other remote page
				// always shows it.
				if(extras.getString("ClassName").equalsIgnoreCase("OnlineBanking")){
					if(extras.getBoolean("ShowToolbar")){
						layout.setVisibility(View.VISIBLE);
					}else{
						layout.setVisibility(View.GONE);
					}
				}else{
					layout.setVisibility(View.VISIBLE);
				}
				webviewFirst.loadUrl(Url);
				linksStore = Util.fillLinks(Url,true);
				//Check to see if any new links were added
				if(linksStore.size()>0){
					// A clone is stored, so later clearing of linksStore does not empty the shared
					// store.
					Util.tempLinksStore = (HashMap<String, String>)linksStore.clone();
				}
			}else{
				try {
					isHtml =true;
					layout.setVisibility(View.GONE);
					//Rather than load data here we are going to open a url to the file
					//Need to first disable caching and clear
					webviewFirst.clearHistory();
					webviewFirst.clearFormData();
					webviewFirst.clearCache(true);

					// The no-cache mode stays in effect for later pages in this view, so a file
					// just downloaded is read fresh.
					webviewFirst.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					//Need to make sure the file exists and has a length that is above 0
					File f = new File((applicationPreferences.getString("Path", "")+"/"+Url));
					// An empty file is treated as missing and downloaded again.
					if(f.exists() && f.length()>0){
						webviewFirst.loadUrl("file://"+(applicationPreferences.getString("Path", "")+"/"+Url));
						linksStore = Util.fillLinks((applicationPreferences.getString("Path", "")+"/"+Url),false);
						if(linksStore.size()>0){
							Util.tempLinksStore = linksStore;
						}
					}else{
						//We have to re-download this file
						downloadFile(Url);
					}
				} catch (Exception e) {logMessage(true,TAG, Log.getStackTraceString(e));}
			}//end of else http links
		}else{
			try {
			layout.setVisibility(View.GONE);
			webviewFirst.loadUrl("file://"+(applicationPreferences.getString("Path", "")+"/"+Url));
			linksStore = Util.fillLinks((applicationPreferences.getString("Path", "")+"/"+Url),false);
			if(linksStore.size()>0){
				Util.tempLinksStore = linksStore;
			}
			} catch (Exception e) {
				logMessage(true,TAG, Log.getStackTraceString(e));
			}
		}
	}

	
	private void downloadFile(final String fileName){
		if (pd!=null&&pd.isShowing()) {
			pd.dismiss();
		}
		pd =ProgressDialog.show(WebPageDisplay.this, "", getResources().getString(R.string.RetrieveData), true, false);
		new Thread(new Runnable() {

			public void run() {
				try {
					boolean designMode = false;
					//Now we have to construct the files to download this is done differently in design mode
					if(applicationPreferences.getInt("DesignMode", 0) == 1){
						designMode = true;
					}


					//Now we need to get all the files from the cached summary manifest
					//and only download the requested file
					CachedSummaryManifestData[] onlineFiles = Parsing.getFilesFromCacheSummaryManifest(applicationPreferences.getString("Path", "")+"/cachedSummaryManifest.json","file");
					Util utils= new Util();
					for(int i=0; i<onlineFiles.length;i++)
					{
						if(onlineFiles[i].Name.trim().equalsIgnoreCase(fileName)){
							String urls=applicationPreferences.getString("BaseUrl", "")+ "/";
							if (designMode)
							{
								urls+= "assets/" + onlineFiles[i].baseDir + "/";
								urls += onlineFiles[i].Name;
							}else {
								urls+=onlineFiles[i].Name;
							}
							utils.downloadFile(urls,onlineFiles[i].Name,applicationPreferences.getString("Path", ""));
							break;
						}
					}
					//Nothing was written when the file is not listed or the download was empty
					if (new File(applicationPreferences.getString("Path", "")+"/"+fileName).length() == 0) {
						throw new IOException(fileName + " could not be downloaded");
					}
					Message msg = new Message();
					msg.obj=fileName;
					msg.what=2;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}

			}
		}).start();
	}
	/**
	 * Created on the main thread, so messages run there. 0: page finished, close the dialog and
	 * refresh the arrows. 1: show a dialog if none is held. 2: download done, load the file. 3:
	 * first load. 4: download failed, close the dialog and show the network alert.
	 */
	Handler handler = new Handler() {@Override public void handleMessage(Message msg) 
	{ 
		if(msg.what==0 && pd!=null && pd.isShowing() )
		{
			pd.dismiss();
			pd=null;
			setArrows();
		}
		if(msg.what==1 && pd==null && !isFinishing()){
			startPD();
		}
		if(msg.what==2)
		{
			// pd is dismissed but kept, so message 1 will not reopen it, and message 0 then skips
			// setArrows.
			if (pd!=null&&pd.isShowing()) {
				pd.dismiss();
			}
			getWebview(msg.obj.toString().trim());

		}
		if (msg.what==3)
		{
			getWebview(extras.getString("Url"));
		}
		if(msg.what==4)
		{
			if (pd!=null&&pd.isShowing()) {
				pd.dismiss();
			}
			if(!isFinishing()){
				new AlertMessages(WebPageDisplay.this).showNetworkAlert();
			}
		}

	}
	};

	@Override
	protected void onStop() {
		// Unregister the listener every time we stop to shake
		if(mSensorListener != null){
			mSensorManager.unregisterListener(mSensorListener);
		}
		super.onStop();
		// Dismissed on stop and set to null, so the next progress shows a fresh dialog.
		if (pd!=null&&pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * White icons mean the action is available; only the first view's history is checked. For
	 * local HTML pages the toolbar appears only when there is history. The ShowToolbar extra, when
	 * present, has the last word.
	 */
	private void setArrows(){
		btnRefresh.setBackgroundResource(R.drawable.reload_white);
		if (webviewFirst.canGoBack()){
			if (isHtml) {
				layout.setVisibility(View.VISIBLE);
			}
			btnBack.setBackgroundResource(R.drawable.leftarrow_white);
		}else{
			if (isHtml) {
				layout.setVisibility(View.GONE);
			}
			btnBack.setBackgroundResource(R.drawable.leftarrow);
		}

		if (webviewFirst.canGoForward()) {
			btnForward.setBackgroundResource(R.drawable.rightarrow_white);
		}else{
			btnForward.setBackgroundResource(R.drawable.rightarrow);
		}

		if(extras.containsKey("ShowToolbar")){
			if(extras.getBoolean("ShowToolbar")){
				layout.setVisibility(View.VISIBLE);
			}else{
				layout.setVisibility(View.GONE);
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during full-screen video first closes the video; the default back handling still
		// runs afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK && mCustomViewCallback!=null) {
			mCustomViewCallback.onCustomViewHidden();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Link handling for popup views: used for "nitro" popups, and for onCreateWindow popups below
	 * API 19.
	 */
	private class MyWebViewClientSecond extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean flg=false;
			Util.logMessage(false,TAG, "URL shouldOverrideUrlLoading Client 2 ................."+url);
			System.out.println("second webview");
			String mainUrl = url;
			//Here we need to check to see if this is in the links store
			if(Util.tempLinksStore != null){
				for(int i=0; i< Util.tempLinksStore.size(); i++){	
					if(Util.tempLinksStore.containsKey(url.substring(0, url.length()-1))){
						url = Util.tempLinksStore.get(url.substring(0, url.length()-1));
						break;
					}
				}
			}
			//If the url starts with https or http... then load it, otherwise,
			// email, tel, geo, etc.
			if(url.trim().startsWith("http://")||url.trim().startsWith("https://")){
				view.loadUrl(url);
				flg= true;
			}
			else if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				flg= true;
			} else if (url.startsWith("mailto:")) {
				url=url.replaceFirst("mailto:", "").trim();
				//This is the main address we are going to use to email to
				String email="";
				String subject="";
				String body="";
				//if the string contains subject but not body
				try {
					if(url.contains("subject") && !url.contains("body=")){	        	
						//create substring of email up to the word subject
						email = url.substring(0,url.indexOf("subject"));              
						if(email.contains("?"))	{
							//delete the question mark leaving us only with the email address
							email = email.replace("?","");
							email.trim();
						}
						//We now have the string up to the word subject
						//Now we need from subject to the end of the string
						//This is the subject attribute which we need to decode
						subject  = url.substring(url.indexOf("subject")+8,url.length());
						subject = URLDecoder.decode (subject, "UTF-8");
					}
					//if the string contains both subject and body
					if(url.contains("subject") && url.contains("body=")){	        	
						//create substring of email up to the first of subject and body
						int subjectAt = url.indexOf("subject"), bodyAt = url.indexOf("body=");
						email = url.substring(0,Math.min(subjectAt, bodyAt));              
						if(email.contains("?"))	{
							//delete the question mark leaving us only with the email address
							email = email.replace("?","");
							email.trim();
						}
						//We now have the string up to the word subject
						//Now we need from subject to the body or the end
						//This is the subject attribute which we need to decode
						subject  = url.substring(subjectAt+8,bodyAt > subjectAt ? bodyAt : url.length());
						//We now have all the subject in here but we also have an addition &
						//We have to delete this character
						if(subject.contains("&"))	{
							subject = subject.replace("&","");
							subject.trim();
						}

						subject = URLDecoder.decode (subject, "UTF-8");

						//Now we grab the body, up to the & before a subject that follows it
						body = url.substring(bodyAt+5,subjectAt > bodyAt ? subjectAt-1 : url.length());
						//Need to decode it so that the scape charactes can be removed
						body = URLDecoder.decode (body, "UTF-8");
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// With no "subject" parameter, everything after "mailto:" is used as the address.
				if(email.length()==0){
					email = url;
				}
				//this only does the email
				Intent email_intent = new Intent(Intent.ACTION_SEND);
				email_intent .setType("plain/text");
				// Add Data
				email_intent .putExtra(Intent.EXTRA_EMAIL, new String[] {  email });
				email_intent .putExtra(Intent.EXTRA_SUBJECT, subject);
				email_intent .putExtra(Intent.EXTRA_TEXT, body);
				// Email Start
				try {
					startActivity(Intent.createChooser(email_intent , "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(WebPageDisplay.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
				flg= true;
			}else if (url.startsWith("geo:")||url.startsWith("rdc:")) {
				Log.i(TAG, "URL Contains rdc.........."+url);
				Intent searchAddress = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(searchAddress);
				flg= true;
			}
			else {
				//The only other one we care about is the one with the TARGET=_blank or
				//TARGET=NEWTAB which is a new tab
				if(url.length()>0 && mainUrl.equals("http://none/")){
					Log.i(TAG, "URL Contains TARGET.........."+url);
					for(int i=0; i<data.size();i++){
						AppTabs appTabs = data.get(i);
						System.out.println("appTabs.ClassName."+appTabs.ClassName);
						if(appTabs.ClassName.equalsIgnoreCase(url) || appTabs.TabText.equalsIgnoreCase(url)){
							TabUtil tabUtil = new TabUtil();
							//User has clicked the tab and need to go to differnt page	
							Intent intent = tabUtil.getIntent(WebPageDisplay.this, data.get(i),false);

							if(intent!=null){
								AnalyticsManager.recordAnalytics(applicationPreferences, AnalyticsManager.ActionClickOccurred, data.get(i).TabText);


								// The first 4 tabs (8 on tablets) sit in the tab bar and are
								// selected by a "tab_id" broadcast carrying the index. Later ones
								// live under More and are started directly. For example, index 5
								// on a phone is greater than 3, so startActivity runs.
								int n = 4;//4 tabs or less normal phone
								if(Util.isTablet(WebPageDisplay.this) || Util.is7IncheTablet(WebPageDisplay.this)){
									n = 8;//8 tabs or less for tablet
								}
								//If i is greater than n then it is a More Tab
								if(i>(n-1)){
									startActivity(intent);
								}else{
									Intent clickedTabIntent = new Intent("tab_id");
									clickedTabIntent.putExtra("WEB_TAB_ID", i);
									sendBroadcast(clickedTabIntent);
								}
							}
							break;
						}
					}
					flg= true;
				}
			}

			return flg;
		}
	}

	class MyWebViewClientFirst extends WebViewClient {

		Context context;
		int errorTryCount = 0;
		boolean pageFailed = false;
		boolean captureErrors;
		
		public MyWebViewClientFirst(boolean captureErrors) {
			this.captureErrors = captureErrors;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Failures of "home_" pages are retried while the count stays below 3. First failure:
			// count 1, reload. Second: count 2, reload. Third: count resets to 0 and no reload. A
			// page that finishes without an error also resets the count.
			errorTryCount++;
			pageFailed = true;
			Log.e("MyWebViewClient", "The following url failed to load trying again:" + failingUrl);
			//Try to reload the home page up to three times
			//if it failed to load
			if (failingUrl.contains("home_") && errorTryCount < 3){
				view.loadUrl(failingUrl);
			}else{
				errorTryCount = 0;
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			// Injects assets/test.js into the finished page as an immediately invoked function,
			// "javascript:(" + js + ")()". Lines are joined without line breaks, so the script
			// must not depend on newlines; a // comment would swallow everything after it. A
			// missing or unreadable asset is ignored.
			AssetManager am = WebPageDisplay.this.getAssets();
			InputStream inputStream;
			InputStreamReader inputreader;
			BufferedReader buffreader;
			String js="";
			String line=null;
			try {
				inputStream = am.open("test.js");//open in assets 
				inputreader = new InputStreamReader( inputStream);
				buffreader = new BufferedReader(inputreader);
				while(( line = buffreader.readLine()) != null)
				{
					js=js+line;
				}
				inputStream.close();
			} catch (Exception e) {}
			
			// isSecondViewVisible is cleared here and when the popup closes. After the popup's first
			// page finishes, the toolbar buttons act on the first view again.
			if(isSecondViewVisible&&webViewSecond!=null){
				webViewSecond.loadUrl("javascript:(" + js + ")()");
				isSecondViewVisible=false;
			}else{
				view.loadUrl("javascript:(" + js + ")()");
			}
			if (!pageFailed) {
				errorTryCount = 0;
			}
			pageFailed = false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			int version = Build.VERSION.SDK_INT;
			
		    String myAlternativeURL = "nitro";
			String mainUrl = url;
			Util.logMessage(false,TAG, "URL shouldOverrideUrlLoading Client 1 ................." + url);
			//Here we need to check to see if this is in the links store
			if (Util.tempLinksStore != null) {
				// Same links-store lookup as in the popup client: the key drops the last
				// character, and a hit replaces url while mainUrl keeps the original.
				for (int i = 0; i < Util.tempLinksStore.size(); i++) {
					if (Util.tempLinksStore.containsKey(url.substring(0,url.length() - 1))) {
						url = Util.tempLinksStore.get(url.substring(0,url.length() - 1));
						break;
					}
				}
			}
			//Check whether the url matches one of the popup url patterns

			boolean isPopUpLink = false;
			if (Util.popupURLs != null) {
				if (Util.popupURLs.size() > 0) {
					for (int i = 0; i < Util.popupURLs.size(); i++) {
						// Each entry is split on '|' characters: "bank||login" and "bank|login"
						// both yield "bank" and "login". Both tokens must appear in mainUrl, the
						// URL before the links-store mapping. An entry with a single token never
						// matches. An entry made only of '|' characters makes nextToken throw.
						StringTokenizer tokens = new StringTokenizer(Util.popupURLs.get(i),"||");
						String firstToken = tokens.nextToken();
						String secondToken = null;
						if(tokens.hasMoreTokens()){
							secondToken = tokens.nextToken();
						}
						
						if (mainUrl.contains(firstToken) && secondToken!=null && mainUrl.contains(secondToken)) {
							isPopUpLink = true;
							break;
						}

					}
				}
			}
			if (url.length() > 0 && mainUrl.equals("http://none/")) {
				Log.i(TAG, "URL Contains TARGET.........." + url);
				for (int i = 0; i < data.size(); i++) {
					AppTabs appTabs = data.get(i);

					if (appTabs.ClassName.equalsIgnoreCase(url) || appTabs.TabText.equalsIgnoreCase(url)) {
						TabUtil tabUtil = new TabUtil();
						// User has clicked the tab and need to go to differnt
						// page
						Intent intent = tabUtil.getIntent(WebPageDisplay.this, data.get(i), false);

						if (intent != null) {
							AnalyticsManager
									.recordAnalytics(
											applicationPreferences,
											AnalyticsManager.ActionClickOccurred,
											data.get(i).TabText);
							// Same split as the popup client: indexes 0 to 3 (0 to 7 on tablets)
							// are broadcast, higher ones are started directly.
							int n = 4;// 4 tabs or less normal phone
							if (Util.isTablet(WebPageDisplay.this) || Util.is7IncheTablet(WebPageDisplay.this)) {
								n = 8;// 8 tabs or less for tablet
							}
							// If i is greater than n then it is a More Tab
							if (i > (n - 1)) {
								startActivity(intent);
							} else {
								Intent clickedTabIntent = new Intent("tab_id");
								clickedTabIntent.putExtra("WEB_TAB_ID", i);
								sendBroadcast(clickedTabIntent);
							}
						}
						break;
					}
				}
				return true;
			}
			// email, tel, geo, etc. are handled here, otherwise the url is loaded

			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				return true;
			} else if (url.startsWith("mailto:")) {
				url = url.replaceFirst("mailto:", "").trim();
				// This is the main address we are going to use to email to
				String email = "";
				String subject = "";
				String body = "";
				// if the string contains subject but not body
				try {
					if (url.contains("subject") && !url.contains("body=")) {
						// create substring of email up to the word subject
						email = url.substring(0, url.indexOf("subject"));
						if (email.contains("?")) {
							// delete the question mark leaving us only with the
							// email address
							email = email.replace("?", "");
							email.trim();
						}
						// We now have the string up to the word subject
						// Now we need from subject to the end of the string
						// This is the subject attribute which we need to
						// decode
						subject = url.substring(url.indexOf("subject") + 8,
								url.length());
						subject = URLDecoder.decode(subject, "UTF-8");
					}
					// if the string contains both subject and body
					if (url.contains("subject") && url.contains("body=")) {
						// create substring of email up to the first of subject and body
						int subjectAt = url.indexOf("subject"), bodyAt = url.indexOf("body=");
						email = url.substring(0, Math.min(subjectAt, bodyAt));
						if (email.contains("?")) {
							// delete the question mark leaving us only with the
							// email address
							email = email.replace("?", "");
							email.trim();
						}
						// We now have the string up to the word subject
						// Now we need from subject to the body or the end
						// This is the subject attribute which we need to
						// decode
						subject = url.substring(subjectAt + 8,
								bodyAt > subjectAt ? bodyAt : url.length());
						// We now have all the subject in here but we also have
						// an addition &
						// We have to delete this character
						if (subject.contains("&")) {
							subject = subject.replace("&", "");
							subject.trim();
						}

						subject = URLDecoder.decode(subject, "UTF-8");

						// Now we grab the body, up to the & before a subject that follows it
						body = url.substring(bodyAt + 5,
								subjectAt > bodyAt ? subjectAt - 1 : url.length());
						// Need to decode it so that the scape charactes can be
						// removed
						body = URLDecoder.decode(body, "UTF-8");
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (email.length() == 0) {
					email = url;
				}
				// this only does the email
				Intent email_intent = new Intent(Intent.ACTION_SEND);
				email_intent.setType("plain/text");
				// Add Data
				email_intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
				email_intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				email_intent.putExtra(Intent.EXTRA_TEXT, body);
				// Email Start
				try {
					startActivity(Intent.createChooser(email_intent,"Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(WebPageDisplay.this,"There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
				return true;
			} else if (url.startsWith("geo:") || url.startsWith("rdc:")) {
				Log.i(TAG, "URL Contains rdc.........." + url);
				Intent searchAddress = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(searchAddress);
				return true;
			} else {
				
				 // From API 19, every remaining URL is left to the WebView itself, and popups
				 // arrive through onCreateWindow because multiple windows are enabled. Below 19,
				 // "nitro" or popup-pattern URLs open in the second view, http(s) loads in place,
				 // and anything else is left to the WebView.
				 if (version >= Build.VERSION_CODES.KITKAT) {
					 return false;
				
				 } else {
					 if(url.contains(myAlternativeURL) || isPopUpLink){
						 ll_webviewDisplay1_secondWebview.setVisibility(View.VISIBLE);
						 ll_webviewDisplay1_close_window.setVisibility(View.VISIBLE);
	
						 // nitro: and nitros: urls are opened as http: and https: in the second web view
						 StringTokenizer tokens = new StringTokenizer(url,":");
	
						 String firstToken = tokens.nextToken();
						 String secondToken = url.substring(firstToken.length() + 1);
	
						 if(firstToken.equalsIgnoreCase("nitro")){
							 url = "http:"+secondToken;
						 }
						 else if(firstToken.equalsIgnoreCase("nitros")){
							 url = "https:"+secondToken;
						 }
	
						 webViewSecond=new WebView(WebPageDisplay.this);
	
						 // Only one popup view exists at a time; a new one replaces whatever the
						 // container held.
						 ll_webviewDisplay1_secondWebview.removeAllViews();
						 ll_webviewDisplay1_secondWebview.addView(webViewSecond ,new
								 ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT));
	
						 
						 WebSettings webSettings = webViewSecond.getSettings();
	
						 webSettings.setJavaScriptEnabled(true);
						 //enable the zoom controls for the webpage
						 webSettings.setSupportZoom(true);
						 webSettings.setBuiltInZoomControls(true);
						 webSettings.setGeolocationEnabled(true);
						 webSettings.setAllowFileAccess(true);
						 webSettings.setLoadsImagesAutomatically(true);
						 webSettings.setSavePassword(false);
						 webSettings.setSaveFormData(false);
						 webSettings.setDomStorageEnabled(true);
						 webSettings.setLoadWithOverviewMode(true);
						 webSettings.setUseWideViewPort(true);
						 webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
						 webSettings.setSupportMultipleWindows(true);
						 //to make webpage displayed in fit screen
						 webViewSecond.setInitialScale(1);
						 webViewSecond.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	
						 // Set before loading, so onPageFinished sends the script to the popup and
						 // the toolbar targets it.
						 isSecondViewVisible = true;
						 webViewSecond.setWebViewClient(new MyWebViewClientSecond());
						 webViewSecond.setWebChromeClient(new InredisChromeClient(
								 WebPageDisplay.this));
						 webViewSecond.loadUrl(url);
						 webViewSecond.requestFocus();
						 return true;
					} else if (url.trim().startsWith("http://")
							|| url.trim().startsWith("https://")) {
						view.loadUrl(url);
						return true;
					} else {
						return false;
					}
				}
			}
			
		}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so such a page is never shown.
				handler.cancel();
			}
			
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
			logMessage(true,TAG, "geolocationpermissionprompt requested");
			callback.invoke(origin,true,false);
		}

	}

	public class InredisChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener{
		private FrameLayout mCustomViewContainer;
		private VideoView mCustomVideoView;
		private WebPageDisplay  interfazWeb;


		public InredisChromeClient(WebPageDisplay  iwi) {
			interfazWeb= iwi;
		}

		/**
		 * Builds a fresh second WebView for a page opening a new window. setWebView must come
		 * before sendToTarget so the new window's content loads into that view. From API 19 it
		 * uses the first client, so its own popups open further windows; below that it uses the
		 * popup client.
		 */
		public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,android.os.Message resultMsg) {

			Util.logMessage(false, TAG, "On Create Window.................");
			
			int version = Build.VERSION.SDK_INT;

			
				webViewSecond=new WebView(WebPageDisplay.this);
				ll_webviewDisplay1_secondWebview.removeAllViews();
				ll_webviewDisplay1_secondWebview.addView(webViewSecond ,new
						ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT));

			
	

			WebSettings webSettings = webViewSecond.getSettings();

			webSettings.setJavaScriptEnabled(true);
			//enable the zoom controls for the webpage
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setGeolocationEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setDomStorageEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setSupportMultipleWindows(true);
			//to make webpage displayed in fit screen
			webViewSecond.setInitialScale(1);
			webViewSecond.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			// The API 19 split matches the one in MyWebViewClientFirst.shouldOverrideUrlLoading.
			if(version >= Build.VERSION_CODES.KITKAT)
			{

				webViewSecond.setWebViewClient(new MyWebViewClientFirst(true));
			}else
			{

				webViewSecond.setWebViewClient(new MyWebViewClientSecond());
			}



			webViewSecond.setWebChromeClient(new InredisChromeClient(WebPageDisplay.this));
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(webViewSecond);
			resultMsg.sendToTarget();

			webViewSecond.requestFocus();
			ll_webviewDisplay1_secondWebview.setVisibility(View.VISIBLE);
			ll_webviewDisplay1_close_window.setVisibility(View.VISIBLE);
			return true;
		}


		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// play a full screen video in its own container
			
			if (view instanceof FrameLayout) {
				// Only handled when the custom view is a FrameLayout whose focused child is a
				// VideoView; otherwise nothing is stored or shown. setContentView replaces the
				// whole page layout with the video.
				mCustomViewContainer = (FrameLayout) view;
				mCustomViewCallback = callback;
				if (mCustomViewContainer.getFocusedChild() instanceof VideoView) {
					mCustomVideoView = (VideoView) mCustomViewContainer.getFocusedChild();
					mCustomViewContainer.setVisibility(View.VISIBLE);
					interfazWeb.setContentView(mCustomViewContainer);
					mCustomVideoView.setOnCompletionListener(this);
					mCustomVideoView.setOnErrorListener(this);
					mCustomVideoView.start();
				}
			}
		}

		@Override
		public void onHideCustomView() {
			if (mCustomVideoView == null) 
				return;
			else
			{
				mCustomVideoView.setVisibility(View.GONE);
				mCustomViewContainer.removeView(mCustomVideoView);
				mCustomVideoView = null;
				mCustomViewContainer.setVisibility(View.GONE);

				mCustomViewCallback.onCustomViewHidden();
			}
		}

		/**
		 * Because the video replaced the layout, the screen is restarted with the same extras to
		 * rebuild it. The page then loads again from its start URL.
		 */
		public void onCompletion(MediaPlayer mp) {

			if(mp!=null && mp.isPlaying()){
				mp.stop();
			}
			
			mCustomViewContainer.setVisibility(View.GONE);
			onHideCustomView();
			// restart this screen with the same extras
			Intent intent = new Intent(WebPageDisplay.this,WebPageDisplay.class);
			intent.putExtras(extras);
			startActivity(intent);
			finish();

		}
		public boolean onError(MediaPlayer mp, int what, int extra) {

			Toast.makeText(getBaseContext(), what+" :"+extra, Toast.LENGTH_LONG).show();
			// Returning false makes the MediaPlayer also call onCompletion, so an error restarts
			// the screen as well.
			return false;
		}

		/**
		 * Any progress while no dialog is held asks the handler to show one. At 100 the links
		 * store is rebuilt from the current URL. Message 0 then closes the dialog and refreshes
		 * the arrows.
		 */
		public  void onProgressChanged(WebView view, int progress) {
			if(pd==null){
				handler.sendEmptyMessage(1);
			}
			if (progress == 100) {
				logMessage(false,TAG, "Progress in chrome is :" +progress+"url is :"+view.getUrl());
				System.out.println("url::"+view.getUrl());
				// Before refilling, linksStore is cleared. When Util.tempLinksStore is this same
				// map, as set by the local-file branches of getWebview, it is emptied too until a
				// non-empty result replaces it.
				if(view.getUrl() !=null){
					//Need to find the url to use for the links
					//clearing them all first
					linksStore.clear();
					if(view.getUrl().trim().startsWith("file://")){
						String curURL = view.getUrl().replace("file://", "");
						linksStore = Util.fillLinks(curURL.trim(),false);
					}else if(view.getUrl().trim().equalsIgnoreCase("http://none/") || view.getUrl().trim().contains("nitro")){
						selectTab(view);
					}else{
						if(!view.getUrl().trim().equalsIgnoreCase("http://none/")){
							linksStore = Util.fillLinks(view.getUrl(),true);
						}
					}
					//Check to see if any new links were added
					if(linksStore.size()>0){
						// Cloned so the shared store survives the next clear of linksStore.
						Util.tempLinksStore = (HashMap<String, String>)linksStore.clone();
					}
				}

				handler.sendEmptyMessage(0);

			}
		}

		private void selectTab(WebView view){
			String url = view.getUrl();
			//Here we need to check to see if this is in the links store
			if(Util.tempLinksStore != null){
				for(int i=0; i< Util.tempLinksStore.size(); i++){	
					if(Util.tempLinksStore.containsKey(url.substring(0, url.length()-1))){
						url = Util.tempLinksStore.get(url.substring(0, url.length()-1));
						break;
					}
				}
			}

			if(url.length()>0 && view.getUrl().equals("http://none/")){
				Log.i(TAG, "URL Contains TARGET.........."+url);
				for(int i=0; i<data.size();i++){
					AppTabs appTabs = data.get(i);
					if(appTabs.ClassName.equalsIgnoreCase(url) || appTabs.TabText.equalsIgnoreCase(url)){
						TabUtil tabUtil = new TabUtil();
						//User has clicked the tab and need to go to differnt page	
						Intent intent = tabUtil.getIntent(WebPageDisplay.this, data.get(i),false);

						if(intent!=null){
							AnalyticsManager.recordAnalytics(applicationPreferences, AnalyticsManager.ActionClickOccurred, data.get(i).TabText);


							int n = 4;//4 tabs or less normal phone
							if(Util.isTablet(WebPageDisplay.this) || Util.is7IncheTablet(WebPageDisplay.this)){
								n = 8;//8 tabs or less for tablet
							}
							//If i is greater than n then it is a More Tab
							if(i>(n-1)){
								startActivity(intent);
							}else{
								Intent clickedTabIntent = new Intent("tab_id");
								clickedTabIntent.putExtra("WEB_TAB_ID", i);
								sendBroadcast(clickedTabIntent);
							}
						}
						break;
					}
				}
			}
		}
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// Finishing activities cannot show a dialog, so the request is denied at once. The
			// third argument false means the answer is not retained, so the prompt comes back next
			// time.
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			if (isFinishing()) {
				callback.invoke(origin, false, false);
				return;
			}
			AlertDialog.Builder build = new AlertDialog.Builder(WebPageDisplay.this);
			build.setTitle("Location");
			build.setMessage(origin + " would like to use your current location.");
			build.setPositiveButton(getResources().getString(R.string.BtnOk), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, true, false);
					dialog.dismiss();
				}
			});
			build.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, false, false);
					dialog.dismiss();
				}
			});
			build.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					callback.invoke(origin, false, false);
				}
			});
			build.show();
			
		}
	}
	/**
	 * Skipped while the banking warning is open; any dialog already showing is replaced.
	 */
	public void startPD(){
		if(!isWarn){
			if (pd!=null&&pd.isShowing()) {
				pd.dismiss();
			}
			pd = ProgressDialog.show(this, "", getResources().getString(R.string.ProgressDialogPage));
		}
	}

	private void showDailog(String msg){
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(msg);
		build.setPositiveButton(getResources().getString(R.string.BtnOk), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Clearing isWarn lets later progress dialogs appear.
				isWarn = false;
				dialog.dismiss();

			}
		});
		build.setTitle("Warning");
		build.show();
	}
	
	private final class FinishActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// False only in the instance whose onPause sent the broadcast.
			if (shouldFinishWebPageDisplayInstance) {
				finish();
			}
			
		}
		
	}
	
	/**
	 * If credentials are not remembered, or the security option is "1", the login screen opens.
	 * With option "2" the PIN screen opens only when a PIN is stored; otherwise nothing opens.
	 * RDCBaseActivity.rdcItem must be set when credentials are remembered.
	 */
	private void logOffRDCUser(){
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(this);
		String rdcLoginPath = preferences.getString("Path", "")+"/rdc/rdcLogin.json";
		if (RDCBaseActivity.rdcItem == null) RDCBaseActivity.rdcItem = RDCParsing.getRDCItem(rdcLoginPath);
		boolean RDCShouldRemebmerCredentails =RDCParsing.getRDCShouldRemebmerCredentails(rdcLoginPath);
		if (!RDCShouldRemebmerCredentails) {
			startActivity(new Intent(this,RDCLoginScreen.class));
		}else if (RDCBaseActivity.rdcItem.securityOption.trim().equals("1")) {
			startActivity(new Intent(this,RDCLoginScreen.class));
		}else if (RDCBaseActivity.rdcItem.securityOption.trim().equals("2")) {
			String rdcPin=  RDCParsing.getRDCLoginPin(rdcLoginPath);
			if(!rdcPin.trim().equalsIgnoreCase("")){
				
				  startActivity(new Intent(this,RDCPinCodeScreen.class));
			}
		}
	}

}
