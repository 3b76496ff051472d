/*
 * Counts accelerometer readings whose magnitude differs from gravity by more than MIN_FORCE. It
 * fires the listener once MIN_MOVES of them fall in one window that starts at the first counted
 * move. The counter resets after each shake and whenever a move arrives too late, so the window
 * restarts from that move.
 */
package com.ixsavio.goekawasaki;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Calls onShake when the accelerometer reports MIN_MOVES strong moves within MAX_DURATION ms.
 */
public class ShakeEventListener implements SensorEventListener {

	private static final float MIN_FORCE = 10;
	private static final int MIN_MOVES = 3;
	private static final long MAX_DURATION = 1000;

	private OnShakeListener mShakeListener;
	private long mFirstMoveTime = 0;
	private int mMoveCount = 0;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void onSensorChanged(SensorEvent se) {
		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];
		// The force left once gravity is taken off the length of the acceleration.
		float force = (float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		if (Math.abs(force) > MIN_FORCE) {
			// Sensor timestamps are in nanoseconds; dividing by 1000000 gives milliseconds, the
			// unit of MAX_DURATION.
			long now = se.timestamp / 1000000;
			if (mMoveCount == 0 || now - mFirstMoveTime > MAX_DURATION) {
				mFirstMoveTime = now;
				mMoveCount = 0;
			}
			mMoveCount++;
			if (mMoveCount >= MIN_MOVES) {
				mMoveCount = 0;
				if (mShakeListener != null) {
					mShakeListener.onShake();
				}
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
