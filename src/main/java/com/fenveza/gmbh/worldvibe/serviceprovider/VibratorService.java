/*
 * Exposes the vibration device to bound clients through a binder whose calls are passed one for
 * one to the VibrationProtocoll and BlueTooth singletons. The service keeps no state of its own.
 * Motor speeds, enable flags, the recorded program and the connection state all live in those
 * singletons, so every client reads and changes the same values. Clients must bind to the service
 * to reach it, because onStart does nothing.
 */
package com.fenveza.gmbh.worldvibe.serviceprovider;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.fenveza.gmbh.worldvibe.communication.BlueTooth;
import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll;

public class VibratorService extends Service {

    /**
     * Both values come from the message bundle. A missing key yields the key wrapped in
     * exclamation marks instead of an exception.
     */
    final static String LOG_TAG = Messages.getString("VibratorService.0"); //$NON-NLS-1$
    final static String CATEGORY_ADD_IF = Messages.getString("VibratorService.1"); //$NON-NLS-1$

    /**
     * Calls from other processes arrive on binder threads, so these methods reach the singletons
     * off the main thread. Setters pass the value through unchanged, and any range handling is up
     * to VibrationProtocoll.
     */
    private final IVibratorService.Stub binder = new IVibratorService.Stub() {

        public void setMotorFront(int m1) throws RemoteException {
            VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_FRONT, m1);
        }

        public void setMotorRear(int m2) throws RemoteException {
            VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_REAR, m2);
        }

        public int getMotorFront() throws RemoteException {
            return VibrationProtocoll.getInstance().getSpeedMotorFront();
        }

        public int getMotorRear() throws RemoteException {
            return VibrationProtocoll.getInstance().getSpeedMotorRear();
        }

        public void enableMotorFront() throws RemoteException {
            VibrationProtocoll.getInstance().enableMotorFront();
        }

        public void enableMotorRear() throws RemoteException {
            VibrationProtocoll.getInstance().enableMotorRear();
        }

        public void disableMotorFront() throws RemoteException {
            VibrationProtocoll.getInstance().disableMotorFront();
        }

        public void disableMotorRear() throws RemoteException {
            VibrationProtocoll.getInstance().disableMotorRear();
        }

        public boolean getConnectionState() throws RemoteException {
            return BlueTooth.getInstance().getConnectionState();
        }

        // The level uses the same speed setter as the two motors and is told apart only by the
        // MOTOR_LEVEL selector.
        public void setLevel(int level) throws RemoteException {
            VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_LEVEL, level);
        }

        public int getProgramLength() throws RemoteException {
            return VibrationProtocoll.getInstance().getRecordedProgramLength();
        }

        // Together with getProgramLength, these three getters let a client read the recorded
        // program one step at a time by index.
        public int getMotor1ForIndex(int index) throws RemoteException {
            return VibrationProtocoll.getInstance().getMotor1ForIndex(index);
        }

        public int getMotor2ForIndex(int index) throws RemoteException {
            return VibrationProtocoll.getInstance().getMotor2ForIndex(index);
        }

        public int getLevelForIndex(int index) throws RemoteException {
            return VibrationProtocoll.getInstance().getLevelForIndex(index);
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder instance is returned for every intent, so all bound clients share one
        // interface object.
        return binder;
    }

    @Override
    public void onStart(Intent intent, int startid) {
    }
}
