/*
 * Tests the Bluetooth byte protocol over a simulated bonded device and socket. connect bonds the
 * device, swaps the static message handlers of MainActivity and HeartVibes for one that records
 * each BlueTooth.IRB entry, connects, and waits for the connection state. It then keeps the
 * socket's sent-bytes stream and reply feeder. The tests read what the app writes and feed replies
 * back in chunks. restore cancels the connection, puts the original handlers back and resets the
 * singletons, so later tests see untouched state.
 */
package com.fenveza.gmbh.worldvibe.communication;

import static com.fenveza.gmbh.worldvibe.CloudTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenveza.gmbh.worldvibe.BluetoothTest;
import com.fenveza.gmbh.worldvibe.HeartVibes;
import com.fenveza.gmbh.worldvibe.MainActivity;
import com.fenveza.gmbh.worldvibe.TestUsers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BlueToothRulesTest {

	/**
	 * Messages sent to either swapped handler arrive here as IRB entries, indexed by msg.what.
	 */
	private final List<BlueTooth.InformAboutReceivedBytes> reported = new ArrayList<BlueTooth.InformAboutReceivedBytes>();
	private Handler mainHandler, heartVibesHandler;
	private BlueTooth bt;
	private DataInputStream sent;
	private OutputStream reply;

	@Before
	public void connect() throws Exception {
		BluetoothTest.bondWorldVibe();
		mainHandler = MainActivity.mMessageHandler;
		heartVibesHandler = HeartVibes.mMessageHandler;
		MainActivity.mMessageHandler = HeartVibes.mMessageHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				reported.add(BlueTooth.IRB[msg.what]);
			}
		};
		bt = BlueTooth.getInstance();
		bt.setContext(RuntimeEnvironment.getApplication());
		bt.enableBlueToothAdapter();
		bt.scanForBluetoothDevicesList();
		bt.connectToBluetoothDevice();
		// Connecting finishes on another thread, so the test polls until the connection state
		// turns true.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bt.getConnectionState();
			}
		});
		BluetoothSocket socket = BluetoothTest.socketOfConnection();
		sent = new DataInputStream(shadowOf(socket).getOutputStreamSink());
		reply = shadowOf(socket).getInputStreamFeeder();
		// Messages from the connection are run and then cleared, so each test sees only what its
		// own requests cause.
		shadowOf(Looper.getMainLooper()).idle();
		reported.clear();
	}

	@After
	public void restore() throws Exception {
		bt.cancelConnection();
		MainActivity.mMessageHandler = mainHandler;
		HeartVibes.mMessageHandler = heartVibesHandler;
		TestUsers.reset();
	}

	/**
	 * readFully blocks until n sent bytes exist, so it also waits for writes made on other
	 * threads.
	 */
	private byte[] read(int n) throws Exception {
		byte[] bytes = new byte[n];
		sent.readFully(bytes);
		return bytes;
	}

	/**
	 * Sends the length byte and the rest as two flushed chunks with a 2.5 s pause after each, then
	 * runs the main looper briefly so any handler message reaches the reported list.
	 */
	private void answer(byte[] length, byte[] rest) throws Exception {
		reply.write(length);
		reply.flush();
		Thread.sleep(2500);
		reply.write(rest);
		reply.flush();
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	@Test
	public void requestsCarryXorChecksum() throws Exception {
		bt.requestingConfiguration();
		// A request is the header 0x45 and two bytes, then their XOR: 2 ^ 7 = 5 and 2 ^ 6 = 4.
		assertArrayEquals(new byte[] { 0x45, 2, 7, 5 }, read(4));
		bt.requestingPrograms();
		assertArrayEquals(new byte[] { 0x45, 2, 6, 4 }, read(4));
	}

	@Test
	public void programPacketInterleavesSavedProgramOrCopiesIt() throws Exception {
		// Values 1 to 108 make each byte's position in the packet easy to trace.
		byte[] prg4 = new byte[108];
		for (int i = 0; i < 108; i++)
			prg4[i] = (byte) (i + 1);

		bt.savePrgToVibrator(4, new byte[] { 1, 2 }, new byte[] { 3, 4 }, new byte[] { 5, 6 }, prg4, 1, true);
		// Before the program, a zeroing motor packet is sent, the same six bytes the protocol's
		// zero vibrations give.
		assertArrayEquals(new byte[] { 69, 4, 1, 0, 0, 5 }, read(6));
		byte[] packet = read(119);
		// The 119-byte packet opens with 0x45, then 0x75, which is 117, the bytes after these two,
		// then 8, then the three two-byte arrays in order.
		assertArrayEquals(new byte[] { 0x45, 0x75, 8, 1, 2, 3, 4, 5, 6 }, java.util.Arrays.copyOf(packet, 9));
		for (int i = 0; i < 54; i++) {
			// With the flag true, only the first 54 program bytes are sent, each followed by a 0:
			// bytes 9 to 116 hold 1, 0, 2, 0 and so on up to 54, 0.
			assertEquals(i + 1, packet[9 + 2 * i]);
			assertEquals(0, packet[10 + 2 * i]);
		}
		assertEquals(6, packet[117]);
		assertEquals(0x7D, packet[118]);

		// With the flag false, the 108 program bytes are copied unchanged into bytes 9 to 116.
		bt.savePrgToVibrator(4, new byte[] { 1, 2 }, new byte[] { 3, 4 }, new byte[] { 5, 6 }, prg4, 1, false);
		read(6);
		packet = read(119);
		assertArrayEquals(prg4, java.util.Arrays.copyOfRange(packet, 9, 117));
	}

	@Test
	public void replyEndsAtTwoCarriageReturnsAndOverrunDropsIt() throws Exception {
		bt.requestingPrograms();
		// Length 8, then a reply in which the lone 13 after 11 is kept as data and the pair 13, 13
		// ends it.
		answer(new byte[] { 8 }, new byte[] { 10, 11, 13, 12, 13, 13 });
		assertTrue(reported.contains(BlueTooth.InformAboutReceivedBytes.MyWorldvibeMotorSetupRead));
		byte[] buffer = bt.getReceiveBuffer();
		// The reply starts at index 1 of the receive buffer, and the closing pair is not part of
		// the checked bytes.
		assertArrayEquals(new byte[] { 10, 11, 13, 12 }, java.util.Arrays.copyOfRange(buffer, 1, 5));

		reported.clear();
		bt.requestingPrograms();
		// 300 bytes against a length of 1 overrun the reply; the closing pair sent after it
		// reports nothing, so the overrun reply is dropped.
		answer(new byte[] { 1 }, new byte[300]);
		answer(new byte[] { 13 }, new byte[] { 13, 13 });
		assertEquals(0, reported.size());
	}
}
