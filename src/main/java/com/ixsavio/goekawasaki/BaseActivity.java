package com.ixsavio.goekawasaki;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Base of every screen: the screen-capture overlay, the ad images and their rotation, logging and
 * the AllowLandScape extra.
 */
public class BaseActivity extends Activity {

	private static final long AD_INTERVAL = 5000;

	protected ImageView ivScreenCapture;
	protected ImageView imgFirst, imgSecond;
	private Handler adHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ivScreenCapture = new ImageView(this);
	}

	/**
	 * Runs after the subclass's onCreate, so AllowLandScape false wins over its own orientation.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("AllowLandScape") && !extras.getBoolean("AllowLandScape")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Alternates the two ad images. Without the ad service they keep the layout's placeholder
	 * banner; a hidden first image means the screen shows no ads.
	 */
	public void startAnimation() {
		if (imgFirst == null || imgSecond == null || imgFirst.getVisibility() != View.VISIBLE) {
			return;
		}
		imgSecond.setVisibility(View.GONE);
		adHandler.postDelayed(adRotation, AD_INTERVAL);
	}

	private Runnable adRotation = new Runnable() {
		public void run() {
			boolean first = imgFirst.getVisibility() == View.VISIBLE;
			imgFirst.setVisibility(first ? View.GONE : View.VISIBLE);
			imgSecond.setVisibility(first ? View.VISIBLE : View.GONE);
			adHandler.postDelayed(this, AD_INTERVAL);
		}
	};

	public void logMessage(boolean isError, String tag, String msg) {
		Util.logMessage(isError, tag, msg);
	}

	/**
	 * True when the top activity of the running task belongs to another package.
	 */
	public boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			return topActivity != null && !topActivity.getPackageName().equals(getPackageName());
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		adHandler.removeCallbacks(adRotation);
		super.onDestroy();
	}
}
