/*
 * Detects shakes from the accelerometer and reports them to one listener. startListening drops any
 * earlier registration, stores the listener, threshold and interval in static fields and registers
 * the shared callback. From then on, every reading runs through onSensorChanged, which checks both
 * the force and the time since the last reported shake. All state is static, so one registration
 * serves the whole process until stopListening ends it.
 */
package com.fenveza.gmbh.worldvibe.accelerometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Shake detection on the accelerometer. The force of a reading is how far the acceleration's
 * magnitude lies from gravity, in m/s^2; a force above the threshold calls the listener's
 * onShake, at most once per interval (milliseconds).
 */
public class AccelerometerManager {

	private static SensorManager mSensorManager = null;
	private static AccelListener mListener = null;
	private static boolean mRunning = false;
	private static float mThreshold;
	private static long mInterval;
	/**
	 * Uptime in milliseconds of the last reported shake, which onSensorChanged compares against
	 * mInterval.
	 */
	private static long mLastShake;

	private static SensorEventListener mSensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// Example: a reading of (0, 0, GRAVITY_EARTH + 30) has magnitude GRAVITY_EARTH + 30,
			// so its force is 30. A phone lying still reads close to gravity and gives a force
			// near 0.
			float force = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
			long now = SystemClock.uptimeMillis();

			// A strong reading inside the interval is dropped and leaves mLastShake unchanged, so
			// only reported shakes restart the interval.
			if (force > mThreshold && now - mLastShake >= mInterval) {
				mLastShake = now;
				mListener.onShake(force);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public static boolean isSupported(Context context) {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sm != null && sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	public static boolean isListening() {
		return mRunning;
	}

	public static void startListening(AccelListener listener, int threshold, int interval, Context context) {
		// Unregistering first keeps a repeated start from registering the callback twice. With no
		// accelerometer, the method returns with mRunning already false.
		stopListening();
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null)
			return;
		mListener = listener;
		mThreshold = threshold;
		mInterval = interval;
		// Backdated by one interval, so a strong first reading passes the time check at once. With
		// interval 500 started at T, a shake at T gives 500 >= 500.
		mLastShake = SystemClock.uptimeMillis() - interval;
		// mRunning takes registerListener's result, so isListening reports false when registration
		// failed.
		mRunning = mSensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public static void stopListening() {
		if (mSensorManager != null)
			mSensorManager.unregisterListener(mSensorEventListener);
		mRunning = false;
	}
}
