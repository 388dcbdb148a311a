/*
 * Keeps one process-wide instance holding the vibration state for a front motor, a rear motor and
 * a level value, and turns that state into six-byte packets. Callers set speeds through
 * setSpeedMotor, which scales enabled motors into 0–254. They then poll getSpeedChange and fetch
 * getVibrations, which also records the sent speeds as the baseline for the next comparison. A
 * flat byte log of three bytes per step (motor 1, motor 2, level) serves recording and playback,
 * and fillSavedProgram fills a second such buffer from a spline. Only getInstance is synchronized.
 */
package com.fenveza.gmbh.worldvibe.communication;

import android.content.Context;
import android.os.Vibrator;

import com.fenveza.gmbh.worldvibe.db.Programs;
import com.fenveza.gmbh.worldvibe.livemode.BezierSpline;

public class VibrationProtocoll {

	public enum Motor {
		MOTOR_FRONT, MOTOR_REAR, MOTOR_LEVEL
	};

	private static VibrationProtocoll instance = null;

	private Context mContext;
	private boolean mPluginStarted = false;

	private boolean mSmartphoneVibes = false;
	private Vibrator mSPVibes = null;

	private boolean mMotorVorne = false;
	private boolean mMotorHinten = false;

	/**
	 * Slots 0 and 1 hold front and rear speeds already rescaled to 0–254; slot 2 holds the level
	 * exactly as passed in.
	 */
	private int mSpeeds[] = new int[3];
	private int mOldSpeeds[] = new int[3];

	private byte mData[] = new byte[3];

	private int mSessionMax = 108000;
	private int mSessionIndex = 0;
	private int mSessionIndexSavedPrgLength = 0;

	private byte mSessionLog[] = new byte[mSessionMax];
	private byte mSaveSessionLog[] = new byte[mSessionMax];

	private boolean mSessionRecordingEnabled = false;

	private int mSessionPlaybackMaxIndex = 0;

	private boolean mFirstNonZero = false;
	private boolean mNoUpdate = false;

	private VibrationProtocoll() {
	}

	public static synchronized VibrationProtocoll getInstance() {
		if (instance == null)
			instance = new VibrationProtocoll();
		return instance;
	}

	public boolean getFirstNonZero() {
		return mFirstNonZero;
	}

	public void unsetFirstNonZero() {
		mFirstNonZero = false;
	}

	public void setFirstNonZero() {
		mFirstNonZero = true;
	}

	public void setNoBTUpdate() {
		mNoUpdate = true;
	}

	public void unsetNoBTUpdate() {
		mNoUpdate = false;
	}

	public void setContext(Context con) {
		mContext = con;
		
	}
	public void enableSmartPhoneVibrations() {
		if(mContext != null)
			mSPVibes = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		mSmartphoneVibes = true;
	}

	public void disableSmartPhoneVibrations() {
		if(mSPVibes!=null)
			mSPVibes.cancel();
		mSmartphoneVibes = false;
		mSPVibes = null;
	}

	public void setPluginStarted() {
		mPluginStarted = true;
	}

	public void unsetPluginStarted() {
		mPluginStarted = false;
	}

	public boolean getPluginStarted() {
		return mPluginStarted;
	}

	public void initialize() {
		mData[0] = 1;
		mData[1] = 12;
		mData[2] = 13;
		mSpeeds[0] = mSpeeds[1] = mSpeeds[2] = 0;
	}

	public void enableMotorFront() {
		mMotorVorne = true;
	}

	public void enableMotorRear() {
		mMotorHinten = true;
	}

	public void disableMotorFront() {
		mMotorVorne = false;
	}

	public void disableMotorRear() {
		mMotorHinten = false;
	}

	public boolean isMotorEnabled(Motor m) {
		boolean ret = false;

		switch (m) {
		case MOTOR_FRONT:
			ret = mMotorVorne;
			break;
		case MOTOR_REAR:
			ret = mMotorHinten;
			break;
		}
		return ret;
	}

	public int getSpeedMotorFront() {
		return mSpeeds[0];
	}

	public int getSpeedMotorRear() {
		return mSpeeds[1];
	}

	/**
	 * A disabled motor is stored as 0 whatever speed is passed, so enable it first. The level is
	 * never rescaled and never goes into a packet. A null m throws NullPointerException at the
	 * switch, and every enum value has a case, so no value reaches the default branch.
	 */
	public void setSpeedMotor(Motor m, int speed) {
		switch (m) {
		case MOTOR_FRONT:
			if (isMotorEnabled(m))
				mSpeeds[0] = rescale(speed);
			else
				mSpeeds[0] = 0;
			break;
		case MOTOR_REAR:
			if (isMotorEnabled(m))
				mSpeeds[1] = rescale(speed);
			else
				mSpeeds[1] = 0;
			break;
		case MOTOR_LEVEL:
			mSpeeds[2] = speed;
			break;
		default:
			mSpeeds[0] = 0;
			mSpeeds[1] = 0;
			mSpeeds[2] = 0;
			break;
		}
	}

	/**
	 * Multiplies by 2.54, clamps to 0–254 and truncates. For example, 50 gives 127.0 and so 127,
	 * 100 gives 254, 200 gives 508 clamped to 254, and any negative speed gives 0.
	 */
	private int rescale(int speed) {
		// 2,54 ^= (254/100)

		if (speed == 0)
			return 0;
		else {
			double addition = (2.54 * speed);

			if (addition > 254.0)
				addition = 254; // keep upper limit

			if (addition < 0.0)
				addition = 0; // keep lower limit

			return (int) addition;
		}
	}

	/**
	 * Reads the byte as unsigned and multiplies by 100/254, so byte -2 (254) gives 100 and 127
	 * gives 50.
	 */
	private int unscale(byte speed) {
		// rescale the speed in the other direction

		if (speed == 0)
			return 0;
		else {
			double addition = (0.3937007874015748 * (speed & 0xff));

			if (addition > 254.0)
				addition = 254; // keep upper limit

			if (addition < 0.0)
				addition = 0; // keep lower limit

			return (int) addition;
		}
	}

	private byte intToPseudoUnsignedByte(int n) {
		return (byte) ((n < 128) ? n : n - 256);
	}

	/**
	 * A negative byte b becomes -b + 128, so -2 yields 130; non-negative bytes pass through
	 * unchanged.
	 */
	private int correctSign(byte speed) {
		// Seems to be java only. Java does not know UnsignedByte

		int speedcorrected = speed;
		if (speed < 0)
			speedcorrected = (((speed * -1) + 128));

		return speedcorrected;
	}

	private int checksum(byte[] packet) {
		// XOR of packet bytes 1 to 4
		return (packet[1] ^ packet[2] ^ packet[3] ^ packet[4]);
	}

	/**
	 * The byte casts keep the low 8 bits, so a speed of 254 is stored as -2. With speeds 127 and 0
	 * the checksum is 4 ^ 1 ^ 127 ^ 0 = 122.
	 */
	public byte[] getVibrations() {
		byte packet[] = new byte[6];
		packet[0] = 69;
		packet[1] = 4;
		packet[2] = 1;
		packet[3] = (byte) mSpeeds[0];
		packet[4] = (byte) mSpeeds[1];
		packet[5] = (byte) checksum(packet);
		// These snapshots are what getSpeedChange compares against, so a change counts only
		// relative to the last built packet.
		mOldSpeeds[0] = mSpeeds[0];
		mOldSpeeds[1] = mSpeeds[1];
		return packet;
	}

	/**
	 * Only front and rear are compared, and level changes are ignored. Any change, including a
	 * drop to zero, sets mFirstNonZero. mNoUpdate only suppresses the result, so the flag is
	 * still set.
	 */
	public boolean getSpeedChange() {
		boolean ret = false;

		if (mOldSpeeds[0] == mSpeeds[0] && mOldSpeeds[1] == mSpeeds[1])
			ret = false;
		else {
			ret = true;
			mFirstNonZero = true;
		}
		
		if (mNoUpdate)
			ret = false;

		return ret;
	}

	/**
	 * Same layout with both speeds 0, giving checksum 4 ^ 1 = 5. It leaves mOldSpeeds untouched.
	 */
	public byte[] getZeroVibrations() {
		byte packet[] = new byte[6];
		packet[0] = 69;
		packet[1] = 4;
		packet[2] = 1;
		packet[3] = 0;
		packet[4] = 0;
		packet[5] = (byte) checksum(packet);

		return packet;
	}

	public boolean getProgramRecorderState() {
		return mSessionRecordingEnabled;
	}

	public void startProgramRecording() {

		mSessionRecordingEnabled = true;
		mSessionIndex = 0;
		mSessionLog = new byte[mSessionMax];
		for (int i = 0; i < mSessionMax; i++)
			mSessionLog[i] = 0;
	}

	public void stopProgramRecording() {

		mSessionRecordingEnabled = false;

	}

	public byte[] getRecordedProgram() {
		return mSaveSessionLog;
	}

	public int getRecordedProgramLength() {
		return mSessionPlaybackMaxIndex;
	}

	public int getProgramLength() {
		return mSessionIndexSavedPrgLength;
	}

	/**
	 * Writes one triple per spline point, with both motor bytes taken from the same value. The
	 * point count must not exceed 36000 and both arrays need at least that many entries, or an
	 * index exception is thrown. Bytes past the new length keep their earlier content.
	 */
	public void fillSavedProgram(BezierSpline path) {
		mSessionIndexSavedPrgLength = path.points.size();
		int motorVal[] = path.getPointsForVibe();
		int levelVal[] = path.getLevelForVibe();

		for (int i = 0; i < mSessionIndexSavedPrgLength; i++) {

			mSaveSessionLog[i * 3] = (byte) motorVal[i];
			mSaveSessionLog[i * 3 + 1] = (byte) motorVal[i];
			mSaveSessionLog[i * 3 + 2] = (byte) levelVal[i];
		}

	}

	/**
	 * Reads from mSessionLog, which is either the recording buffer or the blob handed to
	 * startSessionPlayback. Bytes come back signed, so a stored 254 reads as -2.
	 */
	public int getMotor1ForIndex(int index) {

		return mSessionLog[(index * 3)];
	}

	public int getMotor2ForIndex(int index) {

		return mSessionLog[(index * 3) + 1];
	}

	public int getLevelForIndex(int index) {

		return mSessionLog[(index * 3) + 2];
	}

	public void startSessionPlayback(Programs prg) {
		mSessionRecordingEnabled = false;
		mSessionIndex = 0;
		mSessionLog = prg.getBlob();
		mSessionPlaybackMaxIndex = prg.getLength();
	}

	/**
	 * Zeroes front and rear but not the level or mOldSpeeds, so the next getSpeedChange reports a
	 * change if the last packet was nonzero. The index is kept while recording is on.
	 */
	public void stopSessionPlayback() {

		if (!mSessionRecordingEnabled)
			mSessionIndex = 0;

		mSpeeds[0] = 0;
		mSpeeds[1] = 0;
	}

}
