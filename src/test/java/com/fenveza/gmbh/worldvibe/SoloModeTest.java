/*
 * Checks the solo menu: the fixed rows, one row per installed plugin, and how the list follows
 * plugins being added and removed. installPlugin registers a plugin service for the plugin action,
 * and the service's category holds the activity the row starts. The test adds a plugin before
 * setup, then adds one and removes two while the screen runs. Broadcasts refresh the list, and a
 * plugin that vanished without a broadcast is dropped when its row is clicked. The controller is
 * destroyed at the end, and the test checks that no loop is left running.
 */
package com.fenveza.gmbh.worldvibe;

import static com.fenveza.gmbh.worldvibe.MainScreenTest.drain;
import static com.fenveza.gmbh.worldvibe.MainScreenTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.fenveza.gmbh.worldvibe.serviceprovider.VibratorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SoloModeTest {

	/**
	 * Shared with LiveModeTest: each row is a Button with id iv_heartprg, and clicks go to it
	 * directly.
	 */
	public static Button row(SoloMode solo, int position) {
		return (Button) solo.getListAdapter().getView(position, null, solo.getListView()).findViewById(R.id.iv_heartprg);
	}

	/** Installs a plugin: a service answering the plugin action whose category names its activity. */
	private void installPlugin(String pkg, String activity) {
		ResolveInfo plugin = new ResolveInfo();
		plugin.serviceInfo = new ServiceInfo();
		plugin.serviceInfo.packageName = pkg;
		plugin.serviceInfo.name = pkg + ".PluginService";
		// The filter's action is the plugin action constant and its category is the full activity
		// name that the row starts.
		plugin.filter = new IntentFilter(SoloMode.ACTION_PICK_PLUGIN);
		plugin.filter.addCategory(activity);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Messages.getString("SoloMode.32")), plugin);
	}

	@Test
	public void rowsOpenTheirScreensAndPluginsGetRows() throws Exception {
		installPlugin("org.example.waves", "org.example.waves.WaveActivity");
		ActivityController<SoloMode> controller = Robolectric.buildActivity(SoloMode.class).setup();
		SoloMode solo = controller.get();
		// Setting up the screen starts the vibrator service before any row is used.
		assertEquals(VibratorService.class.getName(), shadowOf(solo).getNextStartedService().getComponent().getClassName());

		String[] texts = { "Live Mode", "My Programs", "WorldVibe Cloud", "My WorldVibe", "Add plugin" };
		for (int i = 0; i < texts.length; i++)
			assertEquals(texts[i], row(solo, i).getText().toString());
		// Five fixed rows plus one row per plugin; the label uses the activity's simple name, here
		// WaveActivity.
		assertEquals(6, solo.getListAdapter().getCount());
		assertEquals("Plugin: WaveActivity", row(solo, 5).getText().toString());

		drain(solo);
		String[] screens = { "com.fenveza.gmbh.worldvibe.livemode.LiveMode", MyPrograms.class.getName(),
				SharedPrograms.class.getName(), HeartVibes.class.getName(), null, "org.example.waves.WaveActivity" };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] == null)
				continue;
			row(solo, i).performClick();
			assertEquals(screens[i], started(solo));
		}

		// With a viewer for this link installed and unresolved starts failing, the Add plugin row
		// must open exactly this link.
		SmallScreensTest.installViewer(Messages.getString("SoloMode.27") + Messages.getString("SoloMode.26"));
		row(solo, 4).performClick();
		assertEquals(Uri.parse(Messages.getString("SoloMode.27") + Messages.getString("SoloMode.26")),
				shadowOf(solo).getNextStartedActivity().getData());

		// A long click shows the plugins tutorial text instead of opening the link.
		row(solo, 4).performLongClick();
		assertEquals(solo.getString(R.string.plugins_en), MainScreenTest.tutorialText());

		installPlugin("org.example.pulse", "org.example.pulse.PulseActivity");
		// The package-added broadcast makes the screen query again, giving 5 fixed rows and 2
		// plugin rows, which is 7.
		solo.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.pulse")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, solo.getListAdapter().getCount());

		// a plugin gone without a broadcast: its row no longer starts anything and goes
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The pulse plugin's resolve info is removed with no broadcast, so its row is still there
		// until clicked.
		shadowOf(solo.getPackageManager()).removeResolveInfosForIntent(new Intent(Messages.getString("SoloMode.32")), "org.example.pulse");
		assertEquals("Plugin: PulseActivity", row(solo, 6).getText().toString());
		row(solo, 6).performClick();
		// The click fails to start the missing activity, and the row is dropped, so the count goes
		// from 7 to 6.
		assertEquals(6, solo.getListAdapter().getCount());

		for (String pkg : new String[] { "org.example.pulse", "org.example.waves" }) {
			// Removing an already removed plugin again is harmless; each broadcast here makes the
			// list catch up, leaving the 5 fixed rows.
			shadowOf(solo.getPackageManager()).removeResolveInfosForIntent(new Intent(Messages.getString("SoloMode.32")), pkg);
			solo.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(5, solo.getListAdapter().getCount());
		controller.pause().stop().destroy();
		MainScreenTest.assertNoLoopLeft(solo);
	}
}
