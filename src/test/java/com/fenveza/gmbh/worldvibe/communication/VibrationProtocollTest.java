/*
 * Plain JUnit tests of the vibration protocol singleton, with no Android runtime. Speeds given
 * from 0 to 100 become bytes up to 254. A motor packet carries both speeds and an XOR checksum. A
 * speed change stays pending until a packet is built, or until updates are allowed again after
 * being blocked. The instance is shared by all tests, so reset puts it back to known state first.
 */
package com.fenveza.gmbh.worldvibe.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll.Motor;

import org.junit.Before;
import org.junit.Test;

public class VibrationProtocollTest {

	/**
	 * Every test gets the same singleton, so state carries over unless reset clears it.
	 */
	private VibrationProtocoll vp = VibrationProtocoll.getInstance();

	@Before
	public void reset() {
		vp.initialize();
		// Building a packet clears any pending speed change left by earlier tests.
		vp.getVibrations();
		vp.enableMotorFront();
		vp.enableMotorRear();
		vp.unsetNoBTUpdate();
		vp.unsetFirstNonZero();
	}

	@Test
	public void speedsScaleToByteRangeAndClamp() {
		vp.setSpeedMotor(Motor.MOTOR_FRONT, 100);
		// 100 scales to 254, and 150 is clamped to the same 254; a negative speed is clamped to 0.
		assertEquals(254, vp.getSpeedMotorFront());
		vp.setSpeedMotor(Motor.MOTOR_FRONT, 150);
		assertEquals(254, vp.getSpeedMotorFront());
		vp.setSpeedMotor(Motor.MOTOR_REAR, -20);
		assertEquals(0, vp.getSpeedMotorRear());
		vp.disableMotorRear();
		// A disabled motor stays at 0 whatever speed is set.
		vp.setSpeedMotor(Motor.MOTOR_REAR, 80);
		assertEquals(0, vp.getSpeedMotorRear());
	}

	@Test
	public void motorPacketCarriesSpeedsAndXorChecksum() {
		vp.setSpeedMotor(Motor.MOTOR_FRONT, 50);
		vp.setSpeedMotor(Motor.MOTOR_REAR, 0);
		// 50 scales to 127; the last byte is 4 ^ 1 ^ 127 ^ 0 = 122, the XOR of all bytes after the
		// 69 header.
		assertArrayEquals(new byte[] { 69, 4, 1, 127, 0, 122 }, vp.getVibrations());
		vp.setSpeedMotor(Motor.MOTOR_REAR, 80);
		// 80 scales to 203 because 80 * 254 / 100 = 203.2 and the fraction is dropped; the
		// checksum is recomputed with 203.
		assertArrayEquals(new byte[] { 69, 4, 1, 127, (byte) 203, (byte) (4 ^ 1 ^ 127 ^ (byte) 203) }, vp.getVibrations());
		// The zero packet has both speeds 0, so its checksum is 4 ^ 1 = 5.
		assertArrayEquals(new byte[] { 69, 4, 1, 0, 0, 5 }, vp.getZeroVibrations());
	}

	@Test
	public void speedChangeIsReportedUntilSentAndSuppressedWithoutUpdate() {
		assertFalse(vp.getSpeedChange());
		vp.setSpeedMotor(Motor.MOTOR_FRONT, 10);
		assertTrue(vp.getSpeedChange());
		// The first nonzero speed after reset also sets the first-nonzero flag.
		assertTrue(vp.getFirstNonZero());
		vp.getVibrations();
		assertFalse(vp.getSpeedChange());

		vp.setNoBTUpdate();
		// While Bluetooth updates are blocked, a speed change is not reported.
		vp.setSpeedMotor(Motor.MOTOR_FRONT, 20);
		assertFalse(vp.getSpeedChange());
		vp.unsetNoBTUpdate();
		// Allowing updates again reports the change that was held back.
		assertTrue(vp.getSpeedChange());
	}
}
