package com.fenveza.gmbh.worldvibe.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.fenveza.gmbh.worldvibe.HeartVibes;
import com.fenveza.gmbh.worldvibe.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

/*
 *
 * Ansteuerung Bluetooth Modul
 */
public class BlueTooth
{
    // Standard UUID for SPP (Serial Port Profile)
    private static final UUID MY_UUID = UUID.fromString( "00001101-0000-1000-8000-00805F9B34FB" );
    
    // member fields for this class
    private BluetoothAdapter mBluetoothAdapter = null;
    private String mBluetoothDeviceMac = "MAC";
    private int mBluetoothDevicesIndex = 0;
    private ArrayList<HashMap<String, String>> mBluetoothDevices;
    private ConnectedThread connectedthd = null;
    
    // state flag to describe the activation of bluetooth
    private boolean mSetupComplete = false;
    private boolean mStateConnected = false;
    private static BlueTooth instance = null;
    private Context mContext = null;
    
    // request codes
    public static final int SYSTEM_BLUETOOTH_ENABLED  = 1;
    public static final int REQUEST_DEVICE            = 2;
    
    // logging
    private static final String TAG = com.fenveza.gmbh.worldvibe.Messages.getString( "BlueTooth.0" );
    
    // receive buffer and more
    private int mReceiveBufferIndex = 0;
    /**
     * This caps one reply at 300 bytes, and the buffer is sized from it, so changing it resizes
     * the buffer too.
     */
    private int mReceiveBufferIndexMax = 300;
    private byte[] mReceiveBuffer = new byte[mReceiveBufferIndexMax];
    private boolean mRequestedProgram = false;
    /**
     * This starts true, so the first reply after connecting that ends with two CR bytes is
     * reported to MainActivity as a configuration reply.
     */
    private boolean mRequestedConfig = true;
    private boolean mDemoMode = false;
    
    // message types sent to the activity handlers
    public static enum InformAboutReceivedBytes {
        MainActivity,
        MyWorldvibeMotorSetupRead,
        MyWorldvibeMotorSetupSend,
        MyWorldvibeMotorSetupSendPrepare,
        DeactiveBluetooth,
        ProgressSearching,
        QuitCustomDialog,
        NextBluetoothDevice
    };
    /**
     * The cached values() array lets a receiver turn a message's what code back into its constant
     * with IRB[what].
     */
    public static InformAboutReceivedBytes[] IRB = InformAboutReceivedBytes.values();
    
    public static boolean mFirstStart = true;
    
    // Create a BroadcastReceiver for ACTION_FOUND
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        // The receiver is registered for both ACTION_FOUND and ACTION_DISCOVERY_FINISHED. A found
        // match or the end of discovery cancels discovery and unregisters, so only the first
        // unbonded match is taken; other devices found on the way are passed over.
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // When discovery finds a device
            if(BluetoothDevice.ACTION_FOUND.equals(action))
            {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are skipped here; scanForBluetoothDevicesList covers those.
                if(device.getBondState() != BluetoothDevice.BOND_BONDED && foundDevice(device) )
                {
                    Log.i(TAG, "BroadcastReceiver - found dev " + device.getAddress() + " " + device.getName());
                    cleanupBluetoothDiscovery();
                }
            }
            // When discovery is finished, release resources
            else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
                Log.i(TAG, "BroadcastReceiver - NOT found dev");
                cleanupBluetoothDiscovery();
            }
            Log.i(TAG, "BroadcastReceiver - fininshed recv ");
        }
    };
    
    // private constructor to ensure singleton pattern
    private BlueTooth()
    {
        // nothing to do here
    }
    
    /**
     * The instance is created lazily, and the method is synchronized so concurrent first calls
     * share one instance.
     */
    public static synchronized BlueTooth getInstance()
    {
        if ( instance == null )
        {
            instance = new BlueTooth();
        }
        return instance;
    }
    
    /*
     * set demo mode to be active
     */
    public void setDemoMode()
    {
        mDemoMode = true;
    }
    
    /*
     * unset demo mode to be re-activated
     */
    public void unsetDemoMode()
    {
        mDemoMode = false;
    }
    
    /*
     * Reset Bluetoth
     */
    public void resetBluetooth()
    {
        // removeBond is not public API, so it is looked up by reflection. If the lookup fails,
        // removeBondMethod stays null and no bond is removed.
        Method removeBondMethod = null;
        
        try
        {
            Class<?> btDeviceInstance =Class.forName(BluetoothDevice.class.getCanonicalName());
            removeBondMethod = btDeviceInstance.getMethod("removeBond");
        }
        catch (SecurityException e1)
        {
            e1.printStackTrace();
        }
        catch (NoSuchMethodException e1)
        {
            e1.printStackTrace();
        }
        catch ( ClassNotFoundException e )
        {
            e.printStackTrace();
        }

        if ( mBluetoothAdapter != null )
        {
            Log.i("Bluetooth", "not null");
            if ( mBluetoothAdapter.isEnabled() )
            {
                Log.i("Bluetooth", "is enabled");
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                
                if( pairedDevices.size() > 0 )
                {
                    for( BluetoothDevice device : pairedDevices )
                    {
                        // foundDevice also appends each matching device to mBluetoothDevices, so
                        // that list must already exist, and it grows with every reset.
                        if ( foundDevice(device) == true )
                        {
                            if ( removeBondMethod != null )
                            {
                                try
                                {
                                    removeBondMethod.invoke(device);
                                }
                                catch( IllegalArgumentException e )
                                {
                                    e.printStackTrace();
                                }
                                catch( IllegalAccessException e )
                                {
                                    e.printStackTrace();
                                }
                                catch( InvocationTargetException e )
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                Toast.makeText( mContext, "Sorry this works only, if you have enabled Bluetooth.", Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /*
     * check for demo mode
     */
    public boolean getDemoModeState()
    {
        return mDemoMode;
    }
    
    /*
     * Return state of bluetooth adapter
     */
    public boolean isEnabled()
    {
        if ( mBluetoothAdapter == null )
        {
            return false;
        }
        else
        {
            return mBluetoothAdapter.isEnabled();
        }
    }
    
    /*
     * Set the Context
     */
    public void setContext( Context con )
    {
        mContext = con;
    }

    /*
     * Returns the connection state
     */
    public boolean getConnectionState()
    {
        return mStateConnected;
    }
    
    /*
     * Basic Bluetooth Send Method
     */
    public void send(byte msg)
    {
        // This does nothing until ConnectedThread has started, and nothing while demo mode is on.
        // A closed connection clears mSetupComplete again.
        if ( mSetupComplete == true && mDemoMode == false )
        {
            ConnectedThread connection;
            // connectedthd is assigned from ConnectThread, so the reference is read under the
            // instance lock.
            synchronized (this)
            {
                connection = connectedthd;
            }
            connection.write(msg);
        }
    }
    
    public BluetoothAdapter getAdapter()
    {
        return mBluetoothAdapter;
    }
    
    public void resetAdapter()
    {
        mBluetoothAdapter = null;
    }
    
    /**
     * Clearing mSetupComplete turns later send calls into no-ops. A live link is ended as
     * cancelConnection does, so a new start connects again from the first device.
     */
    public void destroyAdapter()
    {
        if ( mBluetoothAdapter != null )
        {
            Log.e(TAG, "destroying bt adapter");
            mBluetoothAdapter = null;
            mSetupComplete = false;
            if ( connectedthd != null )
            {
                connectedthd.cancel();
            }
        }
        Log.e(TAG, "--- ON DESTROY ---");
    }
    
    /**
     * This requires a connection to have been made, because connectedthd stays null until then.
     */
    public void cancelConnection()
    {
        connectedthd.cancel();
    }
    
    public void requestingPrograms()
    {
        Log.i(TAG, "Requesting Programs");
        byte[] packet = new byte[4];
        
        packet[0] = 0x45;
        packet[1] = 2;
        packet[2] = 6;
        
        // The checksum is the XOR of bytes 1 and 2: 2 ^ 6 = 4, so the packet is 0x45, 2, 6, 4.
        packet[3] = (byte) (packet[1] ^ packet[2]);
        for ( int i = 0; i < 4; i++ )
        {
            getInstance().send(packet[i]);
        }
        // The index is cleared after sending so the reply is stored from the start. In demo mode
        // mRequestedProgram is not set.
        mReceiveBufferIndex = 0;
        if ( mDemoMode == false )
        {
            mRequestedProgram = true;
        }
    }
    
    public void requestingConfiguration()
    {
        Log.i(TAG, "Requesting Configuration");
        byte[] packet = new byte[4];
        
        packet[0] = 0x45;
        packet[1] = 2;
        packet[2] = 7;
        
        // Same checksum rule: 2 ^ 7 = 5.
        packet[3] = (byte) (packet[1] ^ packet[2]);
        for ( int i = 0; i < 4; i++ )
        {
            getInstance().send(packet[i]);
        }
        mReceiveBufferIndex = 0;
        if ( mDemoMode == false )
        {
            mRequestedConfig = true;
        }
    }

    public byte[] getReceiveBuffer()
    {
        Log.i(TAG, "length: " + mReceiveBufferIndex);
        mReceiveBufferIndex = 0;

        return mReceiveBuffer;
    }
    
    /*
     * Save Programs to MyWorldVibe via BT
     */
    public void savePrgToVibrator(
                                int prgnumber, byte [] prg1, byte [] prg2, byte [] prg3, byte [] prg4,
                                int active_motor, boolean prg4saved )
    {
        // This blocks the caller for about 0.55 s plus 119 × 50 ms, roughly 6.5 s in total, so it
        // should run off the UI thread.
        if ( mDemoMode == false )
        {
            // This is paired with unsetNoBTUpdate after the packet has been sent.
            VibrationProtocoll.getInstance().setNoBTUpdate();
            
            // Six bytes are sent to stop the motors, followed by a 550 ms pause before the program
            // upload.
            byte[] mData = VibrationProtocoll.getInstance().getZeroVibrations();
            int i;
            
            // set MyWorld motor to zero
            for ( i = 0; i < 6; i++ )
            {
                // use bt
                getInstance().send(mData[i]);
            }
            
            try
            {
                Thread.sleep(550);
            }
            catch (InterruptedException e)
            {
                Log.i(TAG, "thread problem");
                e.printStackTrace();
            }
            
            // The layout is 3 header bytes, prg1 to prg3 at two bytes each in 3..8, 108 bytes in
            // 9..116, the value 6 at 117 and the checksum at 118.
            byte[] packet = new byte[119];
            packet[0] = 0x45;
            packet[1] = 0x75;
            packet[2] = 8;
            
            
            // prg1, prg2 and prg3 must each hold at least two bytes.
            packet[3] = prg1[0];
            packet[4] = prg1[1];
            packet[5] = prg2[0];
            packet[6] = prg2[1];
            packet[7] = prg3[0];
            packet[8] = prg3[1];
            
            // With prg4saved, the 54 values of prg4 are interleaved into pairs. active_motor 1
            // fills the first byte of each pair and any other value fills the second, with the
            // partner byte set to zero. For example, i = 0 writes packet[9] and packet[10].
            if ( prg4saved == true )
            {
                for ( i = 0; i < 54; i++ )
                {
                    if ( active_motor == 1 )
                    {
                        packet[2*i + 9] = prg4[i];
                        packet[2*i + 1 + 9] = 0;
                    }
                    else
                    {
                        packet[2*i + 9] = 0;
                        packet[2*i + 1 + 9] = prg4[i];
                    }
                }
            }
            else
            {
                // Otherwise prg4 is copied unchanged and must hold at least 108 bytes.
                for ( i = 0; i < 108; i++ )
                {
                    packet[i + 9] = prg4[i];
                }
            }

            packet[117] = 6;
            // The checksum here is 0x75 ^ 8 = 0x7D.
            packet[118] = (byte) (packet[1] ^ packet[2]);
            
            for ( i = 0; i < 119; i++ )
            {
                
                try
                {
                    // Every byte of the packet is preceded by a 50 ms pause.
                    Thread.sleep(50);
                }
                catch ( InterruptedException e )
                {
                    Log.i(TAG, "thread problem");
                    e.printStackTrace();
                }
                getInstance().send(packet[i]);
            }
                
            HeartVibes.mMessageHandler.sendMessage(
                    HeartVibes.mMessageHandler.obtainMessage(BlueTooth.InformAboutReceivedBytes.MyWorldvibeMotorSetupSend.ordinal()));
            
            VibrationProtocoll.getInstance().unsetNoBTUpdate();
            VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_FRONT, 0);
            VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_REAR, 0);
        }
    }
    
    /*
     * enable the systems bluetooth adapter and return the state
     * @return the sate of the system's bluetooth adapter
     */
    public boolean enableBlueToothAdapter()
    {
        // null means the device has no Bluetooth adapter. The scan and connect methods dereference
        // mBluetoothAdapter, so callers must check this result first.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return (mBluetoothAdapter == null ? false : true );
    }
    
    /*
     * find all worldvibe paired devices and add them to the list
     */
    public boolean scanForBluetoothDevicesList()
    {
        boolean result = false;
        // The list is replaced on every call, but mBluetoothDevicesIndex is not reset here.
        mBluetoothDevices = new ArrayList<HashMap<String,String>>();

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        
        if( pairedDevices.size() > 0 )
        {
            for( BluetoothDevice device : pairedDevices )
            {
               if ( foundDevice(device) == true )
               {
                   result = true;
               }
            }
        }
        
        // result is true only when at least one bonded device matched by name.
        if ( mBluetoothDevices.isEmpty() == true )
        {
            result = false;
        }

        Log.i(TAG, "local worldvibe list result: " + result + " listsize: " + pairedDevices.size());
        return result;
    }
    
    /*
     * if no worldvibe devices are paired, we will scan for new devices via bluetooth
     */
    public void scanForBluetoothDevicesExternal()
    {
        // ------------- search external worldvibe ----------------------------
        Log.i(TAG, "searching external bt devices");
        
        // start discovery
        mBluetoothAdapter.startDiscovery();
        
        // Register the BroadcastReceiver, this will launch when we found
        // a new worldvibe device to add to the list.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered twice with separate filters, and the single
        // unregisterReceiver call in cleanupBluetoothDiscovery removes both.
        mContext.registerReceiver(mReceiver, filter);
        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(mReceiver, filter);
    }
    
    /*
     * Add a found device and add it to the list to connect
     */
    private boolean foundDevice(BluetoothDevice device)
    {
        boolean result = false;
        // Matching is by advertised name only, so a device whose name is null never matches. The
        // address is stored under the key "MAC", which readers of getAvailableBluetoothDevices
        // must use.
        if ( "Serial Adaptor".equals(device.getName()) || "WorldVibe".equals(device.getName()) )
        {
            HashMap<String, String> item = new HashMap<String,String>();
            Log.i(TAG, "Found Device: " + device.getAddress() + " " + device.getName());
            item.put(mBluetoothDeviceMac, device.getAddress());
            mBluetoothDevices.add(item);
            result = true;
        }
        return result;
    }
    
    /*
     * Kill this bluetooth discovery working thread
     */
    private void cleanupBluetoothDiscovery()
    {
        if ( mBluetoothAdapter != null )
        {
            mBluetoothAdapter.cancelDiscovery();
        }
        // mContext must be the same context that registered the receiver.
        mContext.unregisterReceiver(mReceiver);
       
        if( mBluetoothDevices.isEmpty() == false )
        {
            connectToBluetoothDevice();
        }
        else
        {
            Toast.makeText(mContext, "No Device found. App is running in Demo mode. Press the Heart to retry Bluetooth.", Toast.LENGTH_LONG).show();
            //run the demo scenarios
            MainActivity.mMessageHandler.sendMessage(
                    MainActivity.mMessageHandler.obtainMessage(
                            BlueTooth.InformAboutReceivedBytes.DeactiveBluetooth.ordinal()));
        }
    }
    
    /*
     * Loop over all remote devices and connect to one
     */
    public void connectToBluetoothDevice()
    {
        // Each call tries the next device in order, and a failed connect posts NextBluetoothDevice
        // instead of retrying here. With two devices, successive calls try index 0, then 1, and a
        // third call resets to 0 and reports demo mode.
        HashMap<String, String> item = new HashMap<String, String>();
        Log.i(TAG, "connectToBluetoothDevice: mBluetoothDevicesIndex: " + mBluetoothDevicesIndex);
        
        if( mBluetoothDevices.isEmpty() == false )
        {
            if ( mBluetoothDevicesIndex < mBluetoothDevices.size() )
            {
                // take the next item from the list
                item = mBluetoothDevices.get(mBluetoothDevicesIndex);
                mBluetoothDevicesIndex++;
                
                Log.i(TAG, "connectToBluetoothDevice - item: " + item.get(mBluetoothDeviceMac));
                // try to connect to it
                ConnectThread cthd = new ConnectThread(mBluetoothAdapter.getRemoteDevice(item.get(mBluetoothDeviceMac)));
                cthd.start();
            }
            else
            {
                mBluetoothDevicesIndex = 0;
                Toast.makeText(mContext, "No Device found. App is running in Demo mode. Press the Heart to retry Bluetooth.", Toast.LENGTH_LONG).show();
                MainActivity.mMessageHandler.sendMessage(
                        MainActivity.mMessageHandler.obtainMessage(
                                BlueTooth.InformAboutReceivedBytes.DeactiveBluetooth.ordinal()));
            }
        }
        else
        {
            Toast.makeText(mContext, "No Device found. App is running in Demo mode. Press the Heart to retry Bluetooth.", Toast.LENGTH_LONG).show();
            MainActivity.mMessageHandler.sendMessage(
                    MainActivity.mMessageHandler.obtainMessage(
                            BlueTooth.InformAboutReceivedBytes.DeactiveBluetooth.ordinal()));
        }
    }
    
    /*
     * get the collection of all available bluetooth devices
     */
    public ArrayList<HashMap<String, String>> getAvailableBluetoothDevices()
    {
        return mBluetoothDevices;
    }
    
    /**
     * This thread manages the connection to one bluetooth device in the list
     */
    private class ConnectThread extends Thread
    {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        public ConnectThread( BluetoothDevice device )
        {
            BluetoothSocket tmp = null;
            mmDevice = device;
            
            // Get a BluetoothSocket for a connection with the given BluetoothDevice
            try
            {
                tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
            }
            catch ( IOException e )
            {
                          
            }
            
            mmSocket = tmp;
        }

        public void run()
        {
            // Cancel discovery because it will slow down the connection
            // if not needed
            mBluetoothAdapter.cancelDiscovery();
            try
            {
                // Connect the device through the socket. This will block
                // until it succeeds or throws an exception
                mmSocket.connect();
            }
            catch ( IOException connectException )
            {
                // The failure is reported as NextBluetoothDevice; this thread does not advance
                // mBluetoothDevicesIndex itself.
                MainActivity.mMessageHandler.sendMessage(
                        MainActivity.mMessageHandler.obtainMessage(
                                BlueTooth.InformAboutReceivedBytes.NextBluetoothDevice.ordinal()));
                // Unable to connect; close the socket and get out
                try
                {
                   mmSocket.close();
                }
                catch ( IOException closeException )
                {
                    
                }
                return;
            }

            // Do work to manage the connection (in a separate thread)
            manageConnectedSocket(mmSocket);
        }

        /** Will cancel an in-progress connection, and close the socket */
        public void cancel()
        {
            try
            {
                mmSocket.close();
            }
            catch (IOException e)
            {
                
            }
        }
    }
    
    /**
     * This thread manages the connection data after the connection has been successfull set up
     */
    private class ConnectedThread extends Thread
    {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private boolean mStateRun = false;
        
        public ConnectedThread( BluetoothSocket socket )
        {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams, using temp objects because
            // member streams are final
            try
            {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            }
            catch (IOException e)
            {
                
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run()
        {
            byte[] buffer = new byte[1024];  // buffer store for the stream
            int bytes; // bytes returned from read()

            // These flags are set only once the socket is connected, and send starts writing from
            // this point. A live link ends demo mode, so the configuration request goes out.
            mStateRun = true;
            mSetupComplete = true;
            mStateConnected = true;
            mDemoMode = false;
            
            MainActivity.mMessageHandler.sendMessage(
                    MainActivity.mMessageHandler.obtainMessage(
                            BlueTooth.InformAboutReceivedBytes.QuitCustomDialog.ordinal()));
            
            // Keep listening to the InputStream until an exception occurs
            while (mStateRun == true)
            {
                boolean sendMsg = false;
                
                try
                {
                    // The loop polls every 500 ms, and read then blocks until data arrives. A
                    // closed socket ends the loop through IOException.
                    Thread.sleep(500);
                    
                    // Read from the InputStream
                    bytes = mmInStream.read(buffer);
                    
                    // check if we got something that we want to store or display
                    if ( mRequestedProgram == true || mRequestedConfig == true )
                    {
                        for ( int i = 0; i < bytes; i++ )
                        {
                            // The check uses the whole chunk length, so a chunk that would pass
                            // 300 bytes discards the reply and drops both request flags. For
                            // example, index 290 plus a 20-byte chunk triggers this.
                            if ( mReceiveBufferIndex + bytes <= mReceiveBufferIndexMax )
                            {
                                if ( mReceiveBufferIndex > 0 )
                                {
                                    mReceiveBuffer[mReceiveBufferIndex+i] = buffer[i];
                                    // two consecutive CR bytes end the message
                                    if ( mReceiveBuffer[mReceiveBufferIndex + i - 1] == 13 && mReceiveBuffer[mReceiveBufferIndex + i] == 13 )
                                    {
                                        sendMsg = true;
                                        i = bytes;
                                    }
                                }
                            }
                            else
                            {
                                Log.i(TAG, "index overrun?");
                                Log.i(TAG, "index receiveindex " + mReceiveBufferIndex);
                                Log.i(TAG, "index bufferlength " + bytes);
                                mReceiveBufferIndex = 0;
                                mRequestedProgram = false;
                                mRequestedConfig = false;
                                break;
                            }
                        }
                        mReceiveBufferIndex += bytes;
                    }
                    
                    if ( sendMsg == true )
                    {
                        Log.i(TAG, "Got msg lenght: " + mReceiveBufferIndex);
                        mReceiveBufferIndex = 0;
                        
                        // Program replies go to HeartVibes and configuration replies to
                        // MainActivity, and both flags are cleared after a single message.
                        if ( mRequestedProgram == true )
                        {
                            HeartVibes.mMessageHandler.sendMessage(
                                    HeartVibes.mMessageHandler.obtainMessage(
                                            BlueTooth.InformAboutReceivedBytes.MyWorldvibeMotorSetupRead.ordinal()));
                        }
                        
                        if ( mRequestedConfig == true)
                        {
                            MainActivity.mMessageHandler.sendMessage(
                                    MainActivity.mMessageHandler.obtainMessage(
                                            BlueTooth.InformAboutReceivedBytes.MainActivity.ordinal()));
                        }
                        mRequestedProgram = false;
                        mRequestedConfig = false;
                    }
                    
                    Log.d(TAG, "received Heartbeat #bytes: " + bytes);
                    
                    // Debugging output: show the byte content of the received string
                    for ( int j = 0; j < bytes; j++)
                    {
                        Log.d(TAG, "     received: "+buffer[j]);
                    }
                }
                catch ( IOException e )
                {
                    Log.e(TAG, "disconnected", e);
                    cancel();
                    break;
                }
                catch ( InterruptedException re)
                {
                    Log.e(TAG, "sleep problem", re);
                    cancel();
                    re.printStackTrace();
                    break;
                }
            }
            cancel();
        }

        /** Call this from the main activity to send data to the remote device */
        public void write( byte bytes )
        {
            try
            {
                // Write errors are swallowed; a dead link is only noticed through the reader's
                // IOException.
                mmOutStream.write(bytes);
            }
            catch (IOException e)
            {
                
            }
            
        }

        /** Call this from the main activity to shutdown the connection */
        public void cancel()
        {
            try
            {
                // The state flags are cleared only if close succeeds.
                mmSocket.close();
                mStateRun = false;
                mStateConnected = false;
                mSetupComplete = false;
                
                // Resetting the index makes the next connectToBluetoothDevice start again at the
                // first device.
                mBluetoothDevicesIndex = 0;
            }
            catch (IOException e)
            {
                
            }
        }
    }
    
    /**
     * A new Connection has been made
     * Manage and Start the work for getting and putting data with the remote bluetooth device
     */
    private void manageConnectedSocket( BluetoothSocket mmSocket )
    {
        connectedthd = new ConnectedThread(mmSocket);
        connectedthd.start();
    }
}
