package com.fenveza.gmbh.worldvibe.serviceprovider;

// The binder VibratorService hands to plugins: motors, level, link state and the recorded program.
interface IVibratorService {
	void setMotorFront(int m1);
	void setMotorRear(int m2);
	int getMotorFront();
	int getMotorRear();
	void enableMotorFront();
	void enableMotorRear();
	void disableMotorFront();
	void disableMotorRear();
	boolean getConnectionState();
	void setLevel(int level);
	int getProgramLength();
	int getMotor1ForIndex(int index);
	int getMotor2ForIndex(int index);
	int getLevelForIndex(int index);
}
