/*
 * Checks shake detection with a threshold of 10 and an interval of 1000 ms, driven by simulated
 * accelerometer events. listen registers a simulated accelerometer with the shadow sensor manager,
 * then starts listening with a callback that records each reported force. stop ends the listening
 * after each test. Events are sent straight to the registered listeners, and the clock is moved
 * between them to test the quiet interval.
 */
package com.fenveza.gmbh.worldvibe.accelerometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerManagerTest {

	/**
	 * Collects each force passed to onShake, in order.
	 */
	private final List<Float> shakes = new ArrayList<Float>();
	private ShadowSensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void listen() {
		Context context = RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensors = shadowOf(sm);
		// The sensor must be added before startListening so the manager finds an accelerometer to
		// register on.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		AccelerometerManager.startListening(new AccelListener() {
			public void onShake(float force) {
				shakes.add(force);
			}
		}, 10, 1000, context);
	}

	@After
	public void stop() {
		AccelerometerManager.stopListening();
	}

	private void accelerate(float x, float y, float z) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).build());
	}

	@Test
	public void onlyForcesAboveThresholdOutsideIntervalAreReported() {
		// Gravity plus 5 gives a force of 5, which is below 10, so nothing is reported.
		accelerate(0, 0, SensorManager.GRAVITY_EARTH + 5);
		assertEquals(0, shakes.size());

		accelerate(0, 0, SensorManager.GRAVITY_EARTH + 30);
		assertEquals(1, shakes.size());
		// The reported force is the measured acceleration minus gravity: gravity plus 30 reports
		// 30.
		assertEquals(30f, shakes.get(0), 0.01f);

		// The clock moves 500 ms, still inside the 1000 ms interval, so the next shake is
		// swallowed.
		SystemClock.sleep(500);
		accelerate(0, 0, SensorManager.GRAVITY_EARTH + 30);
		assertEquals(1, shakes.size());

		// Another 600 ms brings the total to 1100 ms, past the interval, so the third strong event
		// is reported.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		accelerate(0, 0, SensorManager.GRAVITY_EARTH + 30);
		assertEquals(2, shakes.size());
	}
}
