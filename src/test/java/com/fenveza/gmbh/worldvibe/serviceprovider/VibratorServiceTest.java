/*
 * Binds VibratorService through its intent as an outside plugin would, then drives the motors
 * through the IVibratorService binder and reads back a program handed to the VibrationProtocoll
 * singleton, which the service and the test share.
 */
package com.fenveza.gmbh.worldvibe.serviceprovider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll;
import com.fenveza.gmbh.worldvibe.db.Programs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VibratorServiceTest {

	/**
	 * Set only by the connection callback below, so it stays null until the main looper is idled.
	 */
	private IVibratorService service;

	@Test
	public void pluginBindsAndDrivesMotorsLevelAndReadsProgram() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.fenveza.gmbh.worldvibe.serviceprovider.IVibratorService")
				.addCategory(Messages.getString("VibratorService.1")).setPackage(app.getPackageName());
		// The intent must resolve to VibratorService from the manifest alone, before the bind is
		// set up by hand.
		assertEquals(VibratorService.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
		VibratorService running = Robolectric.setupService(VibratorService.class);
		// Robolectric does not start a real bind, so the binder from onBind is registered for this
		// intent.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName(app, VibratorService.class), running.onBind(bind));
		app.bindService(bind, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IVibratorService.Stub.asInterface(binder);
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection callback is queued on the main looper, and idling runs it so service is
		// set before the calls below.
		shadowOf(Looper.getMainLooper()).idle();

		service.enableMotorFront();
		service.disableMotorRear();
		service.setMotorFront(50);
		service.setMotorRear(50);
		assertEquals(127, service.getMotorFront());
		assertEquals(0, service.getMotorRear());

		Programs prg = new Programs();
		prg.setBlob(new byte[] { 10, 20, 30, 40, 50, 60 });
		prg.setLength(2);
		VibrationProtocoll.getInstance().startSessionPlayback(prg);
		assertEquals(2, service.getProgramLength());
		// The expected values read the blob as three-byte entries, so index 1 takes bytes 3 to 5:
		// 40, 50, 60.
		assertEquals(40, service.getMotor1ForIndex(1));
		assertEquals(50, service.getMotor2ForIndex(1));
		assertEquals(60, service.getLevelForIndex(1));
	}
}
