/*
 * Runs the app's Bluetooth flow under Robolectric against a shadow adapter that already holds a
 * bonded vibrator. Each test starts a CloudServer on its fixed port and registers an account
 * stored as the local user, so the configuration the app uploads after linking lands on that
 * account. connect and awaitLink open the main screen, accept the enable request, wait for the
 * link and attach a VibratorDevice to the connection's socket. The tests then check what reaches
 * the motors and the stored programs. tearDown closes the device and the singleton's connection so
 * the next test begins unlinked.
 */
package com.fenveza.gmbh.worldvibe;

import static com.fenveza.gmbh.worldvibe.CloudTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenveza.gmbh.worldvibe.communication.BlueTooth;
import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll;
import com.fenveza.gmbh.worldvibe.livemode.LiveMode;
import com.fenveza.gmbh.worldvibe.livemode.LiveModeTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import cloud.CloudServer;
import device.VibratorDevice;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	private CloudServer server;
	private CloudServer.Account account;
	private BluetoothDevice worldVibe;
	private VibratorDevice device;

	/** Bluetooth on, with a bonded vibrator named "WorldVibe", and the permissions granted. */
	public static BluetoothDevice bondWorldVibe() throws Exception {
		// Cleared first so that no user stored by an earlier test is picked up.
		TestUsers.reset();
		// Granting both permissions lets the app pass its permission checks without a prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice worldVibe = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(worldVibe).setName("WorldVibe");
		shadowOf(worldVibe).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(worldVibe).setCreatedBond(true);
		// With only this device bonded, the app can link without running discovery.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(worldVibe));
		return worldVibe;
	}

	@Before
	public void setUp() throws Exception {
		worldVibe = bondWorldVibe();
		server = new CloudServer();
		server.start(CloudServer.PORT);
		account = server.register("Hana", "hana@example.org", "secret123");
		// Storing the server's account ID as the local user makes the app's uploads go to this
		// account.
		TestUsers.store("Hana", account.id);
	}

	@After
	public void tearDown() throws Exception {
		// device is set only once awaitLink has run, so tests that never linked skip the shutdown.
		if (device != null) {
			device.shutdown();
			BlueTooth.getInstance().cancelConnection();
		}
		// Stopping the server frees the fixed port for the next test's start.
		server.stop();
		TestUsers.reset();
	}

	/** The socket the app's connection runs on: the device stand-in sits on its other end. */
	public static BluetoothSocket socketOfConnection() throws Exception {
		// Reads the private field connectedthd of the BlueTooth singleton and then mmSocket on
		// that object. Call this only after getConnectionState is true, and rename here if those
		// fields are renamed.
		Field thread = BlueTooth.class.getDeclaredField("connectedthd");
		thread.setAccessible(true);
		Object connected = thread.get(BlueTooth.getInstance());
		Field socket = connected.getClass().getDeclaredField("mmSocket");
		socket.setAccessible(true);
		return (BluetoothSocket) socket.get(connected);
	}

	private static int iconOf(Activity activity) {
		// Returns the resource ID the icon's drawable was created from, which the tests compare
		// with bluetooth_on or bluetooth_off.
		return shadowOf(((ImageView) activity.findViewById(R.id.IV_BluetoothState)).getDrawable()).getCreatedFromResId();
	}

	private void answerEnableRequest(MainActivity main, int result) {
		// Takes the next activity started for a result, so it fails if the app started anything
		// other than the enable request first.
		Intent enable = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		// Feeds result back as the user's answer to the enable dialog.
		shadowOf(main).receiveResult(enable, result, null);
	}

	/** Opens the main screen, says yes to the enable request and waits for the uploaded configuration. */
	private ActivityController<MainActivity> connect() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		answerEnableRequest(main.get(), Activity.RESULT_OK);
		awaitLink();
		return main;
	}

	/** Waits for the link, puts the device stand-in on it and waits for the configuration it uploads. */
	private void awaitLink() throws Exception {
		// Counted before linking because the app uploads its configuration only once the device
		// answers; the wait below expects exactly one more.
		final int uploaded = account.configurations.size();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BlueTooth.getInstance().getConnectionState();
			}
		});
		BluetoothSocket socket = socketOfConnection();
		// The device reads what the app writes to the socket and answers through the socket's
		// input feeder.
		device = new VibratorDevice(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return account.configurations.size() == uploaded + 1;
			}
		});
	}

	private static Intent found(String name, String mac) {
		// Builds the ACTION_FOUND broadcast that discovery delivers for one device.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
		shadowOf(device).setName(name);
		return new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
	}

	@Test
	public void connectingShowsLinkAndUploadsConfiguration() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		answerEnableRequest(main, Activity.RESULT_OK);
		// Polls up to 300 times 50 ms, about 15 s, without running the main looper.
		for (int i = 0; i < 300 && !BlueTooth.getInstance().getConnectionState(); i++)
			Thread.sleep(50);
		// Running 100 ms of looper time must finish within 2 s of real time, so a main-thread task
		// that blocks on the link fails here.
		long start = System.nanoTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue("the main loop held up the UI thread", System.nanoTime() - start < 2000000000L);
		awaitLink();
		assertEquals(R.drawable.bluetooth_on, iconOf(main));
		byte[] uploaded = Base64.decode(account.configurations.get(0).get("config"), Base64.DEFAULT);
		for (int i = 0; i < 12; i++)
			assertEquals(VibratorDevice.CONFIGURATION[i], uploaded[i + 1]);
	}

	@Test
	public void withoutDeviceTheAppRunsInDemoMode() throws Exception {
		// With nothing bonded, the app has to fall back to discovery.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.<BluetoothDevice> emptySet());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Refusing the enable request shows the toast for the refusal.
		answerEnableRequest(main, Activity.RESULT_CANCELED);
		assertEquals(Messages.getString("MainActivity.19"), ShadowToast.getTextOfLatestToast());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		main.findViewById(R.id.IV_BluetoothState).performClick();
		answerEnableRequest(main, Activity.RESULT_OK);
		// Discovery that ends with no device found leaves the app in demo mode with the off icon.
		main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("No Device found. App is running in Demo mode. Press the Heart to retry Bluetooth.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.bluetooth_off, iconOf(main));

		main.findViewById(R.id.IV_BluetoothState).performClick();
		answerEnableRequest(main, Activity.RESULT_OK);
		// The first broadcast's name does not match and is ignored. The second device links by its
		// name, although its address differs from the bonded one.
		main.sendBroadcast(found("Fitness Watch", "66:77:88:99:AA:BB"));
		main.sendBroadcast(found("WorldVibe", "00:11:22:33:44:66"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		awaitLink();
		assertEquals(R.drawable.bluetooth_on, iconOf(main));
	}

	@Test
	public void speedChangesAndShakesReachTheMotors() throws Exception {
		// Adding an accelerometer lets the app find a sensor and register for shakes.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<MainActivity> left = connect();
		// Leaving and destroying the first main screen, then connecting again, checks that a
		// second link works after the first screen is gone.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		ShadowBluetoothDevice.reset(); // a new connection gets a new socket, as on a device
		connect();

		final VibrationProtocoll vp = VibrationProtocoll.getInstance();
		vp.enableMotorFront();
		vp.enableMotorRear();
		vp.setSpeedMotor(VibrationProtocoll.Motor.MOTOR_FRONT, 50);
		vp.setSpeedMotor(VibrationProtocoll.Motor.MOTOR_REAR, 20);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The device reports 127 for 50 and 50 for 20, which matches 254 times the value
				// over 100 with the fraction dropped.
				return device.frontSpeed() == 127 && device.rearSpeed() == 50;
			}
		});

		vp.setPluginStarted();
		ShadowSensorManager shadow = shadowOf(sensors);
		// The force of this reading is 30 under AccelerometerManager's formula.
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] { 0, 0, SensorManager.GRAVITY_EARTH + 30 }).build());
		// Polls up to 60 times 50 ms for the shake to drive the front motor to 254.
		for (int i = 0; i < 60 && device.frontSpeed() != 254; i++)
			Thread.sleep(50);
		assertEquals(254, device.frontSpeed());
		assertEquals(254, device.rearSpeed());
		// After the shake both motors must return to the speeds set before it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return device.frontSpeed() == 127 && device.rearSpeed() == 50;
			}
		});
	}

	/** Opens My WorldVibe, waits for the programs read from the device and sends program n from Live Mode. */
	private void sendFromMyWorldVibe(final int n, final byte[] before) throws Exception {
		ActivityController<HeartVibes> controller = Robolectric.buildActivity(HeartVibes.class).setup();
		HeartVibes heartVibes = controller.get();
		// The latest dialog is the one shown while the programs are read from the device; its
		// closing marks the end of reading.
		final android.app.Dialog reading = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !reading.isShowing();
			}
		});

		// Rows count from 0 while program numbers count from 1, hence n - 1.
		heartVibes.getListAdapter().getView(n - 1, null, heartVibes.getListView()).findViewById(R.id.iv_heartprg).performClick();
		Intent edit = shadowOf(heartVibes).getNextStartedActivity();
		// Paused and stopped as Android would do while Live Mode covers it.
		controller.pause().stop();
		LiveModeTest screen = new LiveModeTest();
		LiveMode live = screen.open(edit);
		// a touch on the level slider, so that the program carries a level
		screen.frame(MotionEvent.ACTION_DOWN, screen.view.getWidth() / 2 + 120, 50);
		screen.frame(MotionEvent.ACTION_UP, screen.view.getWidth() / 2 + 120, 50);
		screen.holdSend(live);

		// Brought back to the front so it can finish writing the program to the device.
		controller.restart().start().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done once program n on the device differs from its contents before sending.
				return !java.util.Arrays.equals(before, device.program(n));
			}
		});
		controller.pause().stop().destroy();
		MainScreenTest.assertNoLoopLeft(heartVibes);
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp-mdpi")
	public void myWorldVibeReadsProgramsAndWritesProgramFour() throws Exception {
		connect();
		sendFromMyWorldVibe(4, device.program(4));
		// Programs 1 to 3 must keep the contents they had before program 4 was written.
		assertArrayEquals(new byte[] { 20, 80 }, device.program(1));
		assertArrayEquals(new byte[] { 40, 120 }, device.program(2));
		assertArrayEquals(new byte[] { 60, (byte) 200 }, device.program(3));
		byte[] program4 = device.program(4);
		// Checks the first 108 bytes as 54 pairs: the first byte of each pair is 0 and the second
		// equals the level of the first pair.
		for (int i = 0; i < 108; i += 2) {
			assertEquals(0, program4[i]);
			assertEquals(program4[1], program4[i + 1]);
		}

		sendFromMyWorldVibe(1, device.program(1));
		// Writing program 1 afterwards must leave program 4 unchanged.
		assertArrayEquals(program4, device.program(4));
	}

	@Test
	public void resetRemovesTheWorldVibeBond() throws Exception {
		connect();
		OptionsMenu menu = Robolectric.buildActivity(OptionsMenu.class).setup().get();
		// The fourth row of the options list is reset.
		View reset = menu.getListAdapter().getView(3, null, menu.getListView()).findViewById(R.id.iv_heartprg);
		reset.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		// Confirming removes the bond of the vibrator created by bondWorldVibe.
		assertEquals(BluetoothDevice.BOND_NONE, worldVibe.getBondState());

		// With Bluetooth off, the same reset must only show the toast.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		reset.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
		assertEquals("Sorry this works only, if you have enabled Bluetooth.", ShadowToast.getTextOfLatestToast());
	}
}
