/*
 * Covers two small screens: the session playback controls and the plugin page opener. The playback
 * test sets both motors to a speed through the protocol singleton, then checks that Stop zeroes
 * them while Leave closes the screen. installViewer registers one activity for one view link and
 * makes unresolved starts fail. The two AddPlugin tests show that whichever of the two links can
 * be resolved is the one opened.
 */
package com.fenveza.gmbh.worldvibe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

	@Test
	public void sessionPlaybackStopZeroesMotorsAndLeaveCloses() {
		VibrationProtocoll vp = VibrationProtocoll.getInstance();
		vp.enableMotorFront();
		vp.enableMotorRear();
		// Speeds are given on a 0 to 100 scale and both motors are enabled first, so both are
		// nonzero before Stop.
		vp.setSpeedMotor(VibrationProtocoll.Motor.MOTOR_FRONT, 50);
		vp.setSpeedMotor(VibrationProtocoll.Motor.MOTOR_REAR, 80);
		SessionPlayback playback = Robolectric.buildActivity(SessionPlayback.class).setup().get();

		playback.findViewById(R.id.btn_playbackstop).performClick();
		assertEquals(0, vp.getSpeedMotorFront());
		assertEquals(0, vp.getSpeedMotorRear());
		// Stop only zeroes the motors; the screen stays open until Leave.
		assertFalse(playback.isFinishing());

		playback.findViewById(R.id.btn_playbackleave).performClick();
		assertTrue(playback.isFinishing());
	}

	/** Makes an app answer the link, as a store app or the browser does. */
	static void installViewer(String link) {
		// One ResolveInfo with an ACTION_VIEW filter is registered for exactly this link; other
		// links stay unresolved.
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "viewer.app";
		viewer.activityInfo.name = "viewer.app.View";
		viewer.filter = new IntentFilter(Intent.ACTION_VIEW);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), viewer);
		// With activity checking on, starting an intent that nothing resolves throws
		// ActivityNotFoundException, so a caller falls back to the other link.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	private String addPluginOpens() {
		// Only create is run: the screen starts the link from its creation, and the started
		// intent's data is the link it chose.
		AddPlugin add = Robolectric.buildActivity(AddPlugin.class).create().get();
		return shadowOf(add).getNextStartedActivity().getData().toString();
	}

	@Test
	public void addPluginOpensWebPageWithoutStoreApp() {
		installViewer(Messages.getString("AddPlugin.2") + Messages.getString("AddPlugin.0"));
		assertEquals(Messages.getString("AddPlugin.2") + Messages.getString("AddPlugin.0"), addPluginOpens());
	}

	@Test
	public void addPluginOpensStorePage() {
		installViewer(Messages.getString("AddPlugin.1") + Messages.getString("AddPlugin.0"));
		assertEquals(Messages.getString("AddPlugin.1") + Messages.getString("AddPlugin.0"), addPluginOpens());
	}
}
