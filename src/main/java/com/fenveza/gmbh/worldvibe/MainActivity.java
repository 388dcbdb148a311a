/*
 * Shows two program buttons in a list, prepares the user database and Bluetooth, and runs two
 * self-reposting 100 ms loops on the handlers created with the activity. The first loop pushes six
 * vibration bytes over Bluetooth whenever the vibration engine reports a speed change, and the
 * second mirrors the link state into an icon and the demo-mode flag. The static mMessageHandler
 * reacts to Bluetooth events, chosen by message index into BlueTooth.IRB: it closes or restarts
 * the progress dialog, enters demo mode, scans the next device, or copies a 13-byte configuration
 * and uploads it Base64-encoded with the stored user's credentials and a date. Shake callbacks
 * briefly drive both motors to full speed and then put back the earlier speeds. The loops and the
 * handler share the static mDemoMode flag.
 */
package com.fenveza.gmbh.worldvibe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenveza.gmbh.worldvibe.accelerometer.AccelListener;
import com.fenveza.gmbh.worldvibe.accelerometer.AccelerometerManager;
import com.fenveza.gmbh.worldvibe.communication.BlueTooth;
import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll;
import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.User;
import com.fenveza.gmbh.worldvibe.utils.CustomDialogs;
import com.fenveza.gmbh.worldvibe.utils.UPTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implementing AccelListener lets AccelerometerManager deliver shakes to onShake once
 * startListening has been called in onCreate.
 */
public class MainActivity extends WorldVibeListActivity implements AccelListener {

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_mainactivity);
		TAG = "MainActivity";

		CustomDialogs.getInstance().setContext(mContext);
		// This dialog is closed in mMessageHandler by the QuitCustomDialog, ProgressSearching and
		// DeactiveBluetooth cases.
		CustomDialogs.getInstance().progressDialogStart(Messages.getString("MainActivity.9"), Messages.getString("MainActivity.10"));

		DatabaseHandler.getInstance().setContext(mContext);

		/*
		 * get LocalImageView for Bluetooth Status
		 */
		mLocalIV = (ImageView) findViewById(R.id.IV_BluetoothState);

		// The two entries match the two cases in getView's switch. A third entry would match no
		// case, so its button would keep the text and listeners of the inflated or recycled row.
		mlistOfPrograms = new ArrayList<String>();
		mlistOfPrograms.add(Messages.getString("MainActivity.11"));
		mlistOfPrograms.add(Messages.getString("MainActivity.12"));

		mProgramsAdapter = new HeartVibeProgramsAdapter(MainActivity.this, mlistOfPrograms);

		setListAdapter(mProgramsAdapter);

		if (DatabaseHandler.getInstance().setupUserDB()) {
			String userName = Messages.getString("MainActivity.14");
			// Only the last user returned is kept. With no users, the default message text stays
			// as the name.
			for (final User ur : DatabaseHandler.getInstance().getAllUsers()) {
				userName = ur.getName();
			}

			// Bluetooth is set up here only when the user database is not on its first run.
			if (!DatabaseHandler.getInstance().checkFirstRunUserDB()) {
				if (mTitle != null)
					mTitle.setText(Messages.getString("MainActivity.15") + userName);
				setupBluetooth();
			}
		} else {
			// If the user database cannot be set up, a toast is shown and the activity is
			// finished.
			Toast.makeText(MainActivity.this, Messages.getString("MainActivity.13"), Toast.LENGTH_LONG).show();

			MainActivity.this.finish();
		}

		VibrationProtocoll.getInstance().initialize();
		BlueTooth.getInstance().setContext(mContext);

		// Each run reposts itself, so the loop continues every 100 ms until onDestroy removes
		// mMainLoop.
		mMainLoop = new Runnable() {
			@Override
			public void run() {
				mainLoopUpdater();
				/*
				 * Process the main loop every 0.1 sec
				 */
				mMainLoopHandler.postDelayed(this, 100);
			}
		};
		mMainLoopHandler.postDelayed(mMainLoop, 100);

		if (AccelerometerManager.isSupported(mContext)) {
			AccelerometerManager.startListening(MainActivity.this, 10, 1000, mContext);
		}

		mMainLoopConnectionState = new Runnable() {
			@Override
			public void run() {
				updateBluetoothState();
				mMainLoopConnectionStateHandler.postDelayed(this, 100);
			}
		};
		mMainLoopConnectionStateHandler.postDelayed(mMainLoopConnectionState, 100);
	}

	@Override
	protected void onStart() {
		super.onStart();

		/*
		 * Replace a connection state loop that is already running
		 */
		mMainLoopConnectionStateHandler.removeCallbacks(mMainLoopConnectionState);
		// onStart runs after onCreate, so the loop posted there is removed and replaced by this
		// one. Only one connection-state chain stays queued.
		mMainLoopConnectionState = new Runnable() {
			@Override
			public void run() {
				updateBluetoothState();
				mMainLoopConnectionStateHandler.postDelayed(this, 100);
			}
		};
		mMainLoopConnectionStateHandler.postDelayed(mMainLoopConnectionState, 100);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The adapter is torn down only when it exists and is enabled.
		if (BlueTooth.getInstance().getAdapter() != null) {
			if (BlueTooth.getInstance().isEnabled()) {
				BlueTooth.getInstance().destroyAdapter();
				BlueTooth.getInstance().resetAdapter();
			}
		}

		if (AccelerometerManager.isListening()) {
			AccelerometerManager.stopListening();
		}
		// Removing both runnables stops their reposting. Without this, the handlers would keep
		// ticking after the activity is gone.
		mMainLoopHandler.removeCallbacks(mMainLoop);
		mMainLoopConnectionStateHandler.removeCallbacks(mMainLoopConnectionState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mContext is refreshed here so later dialogs and toasts use the resumed activity.
		mContext = this;
	}

	private void mainLoopUpdater() {

		/*
		 * check if bluetooth is connected
		 */
		if (BlueTooth.getInstance().getConnectionState()) {
			// Only the first tick after a connection appears requests the configuration, 2 s later.
			// Losing the link clears the flag, so a reconnect requests it again.
			if (!mBluetoothActive) {
				/*
				 * Activate the bluetooth call back mechanism
				 */
				mBluetoothActive = true;

				/*
				 * wait 2 sec. for stabilizing the BT connection, without holding up the UI thread
				 */
				mMainLoopHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						BlueTooth.getInstance().requestingConfiguration();
					}
				}, 2000);
			}

			/*
			 * check if vibration engine has new values
			 */
			if (VibrationProtocoll.getInstance().getSpeedChange()) {
				/*
				 * get the BLE vibe data and loop to send it
				 */
				byte[] mData = VibrationProtocoll.getInstance().getVibrations();
				// The first six bytes of getVibrations are sent one per call, so the array must
				// hold at least six.
				for (int i = 0; i < 6; i++) {
					BlueTooth.getInstance().send(mData[i]);
				}
			}

		} else {
			// Clearing the flag makes the next connection request the configuration again.
			mBluetoothActive = false;

			if (mDemoMode) {
				/*
				 * Reset the speed change flag
				 */
				VibrationProtocoll.getInstance().getSpeedChange();
			}
		}
	}

	/**
	 * wa caches values() so an int can be mapped to a constant by index.
	 */
	public enum WhatAbout {
		BTADAPTER, REQBTADAPTER
	}

	/**
	 * The connection-state loop runs this every 100 ms. It sets the icon and calls setDemoMode or
	 * unsetDemoMode on every tick, not only when the state changes.
	 */
	public void updateBluetoothState() {

		if (BlueTooth.getInstance().getConnectionState()) {
			mLocalIV.setImageResource(R.drawable.bluetooth_on);
			mBluetoothConnectionAlive = true;
			/*
			 * Unset Demo-Mode
			 */
			mDemoMode = false;
			BlueTooth.getInstance().unsetDemoMode();
		} else {
			mLocalIV.setImageResource(R.drawable.bluetooth_off);
			mBluetoothConnectionAlive = false;
			/*
			 * Set Demo-Mode
			 */
			mDemoMode = true;
			BlueTooth.getInstance().setDemoMode();
		}
	}

	@Override
	public void onShake(float f) {

		if (VibrationProtocoll.getInstance().getPluginStarted()) {
			// The cast binds to f before the multiplication. For example, f = 27.9 gives 27 * 10 =
			// 270, which is above 250, while 25.9 gives 250, which is not.
			int mShakeForce = (int) f * 10;
			// The getters give the sent 0..254 values; setSpeedMotor takes 0..100, so they are
			// scaled back before they are set again.
			int mOldSpeedMotorFront = Math.round(VibrationProtocoll.getInstance().getSpeedMotorFront() / 2.54f);
			// For example, a stored rear value of 127 becomes round(50.0) = 50.
			int mOldSpeedMotorRear = Math.round(VibrationProtocoll.getInstance().getSpeedMotorRear() / 2.54f);

			/*
			 * Stop already running Timer for Motor Speed sequenzer
			 */
			VibrationProtocoll.getInstance().setNoBTUpdate();

			// Only a force above 250 sends the full-speed frame at once. Weaker shakes still sleep
			// and then reset the same speeds.
			if (mShakeForce > 250) {
				VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_FRONT, 100);
				VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_REAR, 100);
				/*
				 * get the BLE vibe data and loop to send it
				 */
				byte[] mData = VibrationProtocoll.getInstance().getVibrations();
				for (int i = 0; i < 6; i++) {
					BlueTooth.getInstance().send(mData[i]);
				}
			}

			try {
				// This pauses the calling thread for 100 ms before the old speeds are restored.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			/*
			 * Set the old motor speed values from Front and Rear
			 */
			VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_FRONT, mOldSpeedMotorFront);
			VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_REAR, mOldSpeedMotorRear);

			/*
			 * Activate the Speed sequenzer again
			 */
			VibrationProtocoll.getInstance().unsetNoBTUpdate();
		}
	}

	/**
	 * Binds each program name to a single button row. The row's behaviour comes from its position,
	 * not from the list text.
	 */
	public class HeartVibeProgramsAdapter extends BaseAdapter {
		private Context context;
		private List<String> listPrograms;

		public HeartVibeProgramsAdapter(Context listViewContext, List<String> listPrograms) {
			this.context = listViewContext;
			this.listPrograms = listPrograms;
		}

		@Override
		public int getCount() {
			return listPrograms.size();
		}

		@Override
		public Object getItem(final int position) {
			return listPrograms.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			// reuse views
			if (convertView == null) {
				// A row layout is inflated only when there is no recycled view to reuse.
				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.rowlayout_solomode, null);
			}
			// The typeface is loaded from the asset again on every getView call.
			Typeface mFontmed = Typeface.createFromAsset(getAssets(), Messages.getString("MainActivity.20"));

			/*
			 * Define button
			 */
			final Button btnPrg = (Button) convertView.findViewById(R.id.iv_heartprg);
			btnPrg.setTypeface(mFontmed);

			btnPrg.setTextSize(20);

			// Text, background and both listeners are set again on every bind, so a recycled row
			// never keeps the other position's handlers.
			switch (position) {
			case 0:
				btnPrg.setText(Messages.getString("MainActivity.21"));
				btnPrg.setBackgroundResource(R.drawable.button_play_solo);
				btnPrg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						// The target activity is resolved by package and class name strings taken
						// from the message bundle.
						i.setClassName(Messages.getString("MainActivity.22"), Messages.getString("MainActivity.23"));
						startActivity(i);
					}
				});

				btnPrg.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {

						CustomDialogs.getInstance().setContext(mContext);
						Locale mLang = Locale.getDefault();
						// getDisplayLanguage returns the language name in the default locale, so
						// German gives "Deutsch", matched here regardless of case. Every other
						// language shows the English tutorial.
						if (mLang.getDisplayLanguage().equalsIgnoreCase("deutsch")) {
							CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.play_solo_de));
						} else {
							CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.play_solo_en));
						}

						return true;
					}
				});
				break;

			case 1:
				btnPrg.setText(Messages.getString("MainActivity.24"));
				btnPrg.setBackgroundResource(R.drawable.button_play_together);
				btnPrg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(MainActivity.mContext, Messages.getString("MainActivity.25"), Toast.LENGTH_LONG).show();
					}
				});

				btnPrg.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {

						CustomDialogs.getInstance().setContext(mContext);
						Locale mLang = Locale.getDefault();
						if (mLang.getDisplayLanguage().equalsIgnoreCase("deutsch")) {
							CustomDialogs.getInstance().dialogTutorial("Play Together", getString(R.string.play_together_de));
						} else {
							CustomDialogs.getInstance().dialogTutorial("Play Together", getString(R.string.play_together_en));
						}

						return true;
					}
				});

				break;
			}
			return convertView;
		}
	}

	private static HeartVibeProgramsAdapter mProgramsAdapter;

	private static List<String> mlistOfPrograms;
	private static boolean mDemoMode = false;

	public static WhatAbout wa[] = WhatAbout.values();

	/**
	 * Holds the latest 13-byte configuration copied in the MainActivity case before it is
	 * uploaded.
	 */
	private static byte[] mVibratorConfiguration = new byte[13];

	private Runnable mMainLoop;
	private Runnable mMainLoopConnectionState;
	/**
	 * A Handler built with no Looper binds to the thread that creates it. Here that is the thread
	 * constructing the activity.
	 */
	private Handler mMainLoopHandler = new Handler();
	/**
	 * Set on the first connected tick so the configuration request is scheduled only once per
	 * connection.
	 */
	private boolean mBluetoothActive = false;
	public boolean mcheckFirstRunUserDB = false;
	private ImageView mLocalIV = null;
	private Handler mMainLoopConnectionStateHandler = new Handler();

	public static Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes outside the bounds of BlueTooth.IRB are ignored.
			if (msg.what < BlueTooth.IRB.length) {
				switch (BlueTooth.IRB[msg.what]) {
				case QuitCustomDialog:
					mIVState.setImageResource(R.drawable.bluetooth_on);
					CustomDialogs.getInstance().progressDialogStop();
					mDemoMode = false;
					break;
				case ProgressSearching:
					CustomDialogs.getInstance().progressDialogStop();
					CustomDialogs.getInstance().setContext(mContext);
					CustomDialogs.getInstance().progressDialogStart(Messages.getString("MainActivity.6"), Messages.getString("MainActivity.7"));
					break;
				case MainActivity:
					// copy the received vibrator configuration
					byte[] buffer = BlueTooth.getInstance().getReceiveBuffer();
					// Copies the first 13 bytes, so the receive buffer must hold at least that
					// many.
					for (int i = 0; i < 13; i++) {
						mVibratorConfiguration[i] = buffer[i];
					}

					DatabaseHandler.getInstance().setContext(mContext);

					/* send configuration to server */
					String sUserID = Messages.getString("MainActivity.0");
					String sUserPasswd = Messages.getString("MainActivity.1");

					// The last user's remote id and password win. With no users, the two default
					// message strings are sent.
					for (final User ur : DatabaseHandler.getInstance().getAllUsers()) {
						int userID = ur.getRemoteID();
						sUserID = Integer.toString(userID);
						sUserPasswd = ur.getPasswd();
					}

					UPTask task = new UPTask();
					// Thirteen bytes encode to 20 Base64 characters, and the DEFAULT flag adds a
					// trailing newline.
					String base64 = Base64.encodeToString(mVibratorConfiguration, Base64.DEFAULT);

					/*
					 * Date code
					 */
					Calendar c = Calendar.getInstance();
					// The date pattern comes from the message bundle.
					SimpleDateFormat df = new SimpleDateFormat(Messages.getString("MainActivity.2"));
					String formattedDate = df.format(c.getTime());

					// UPTask receives these seven strings in a fixed order: user id, password,
					// configuration, two message values, date and a final message value.
					task.execute(new String[] { sUserID, sUserPasswd, base64, Messages.getString("MainActivity.3"),
							Messages.getString("MainActivity.4"), formattedDate, Messages.getString("MainActivity.5") });

					mDemoMode = false;

					break;
				case DeactiveBluetooth:
					// A failed search switches both the BlueTooth singleton and the local flag
					// into demo mode, and it closes the search dialog.
					final Toast customToast = Toast
							.makeText(MainActivity.mContext, "No Device found. App is running in Demo mode. Press the Heart to retry Bluetooth.",
									Toast.LENGTH_LONG);

					customToast.show();
					CustomDialogs.getInstance().progressDialogStop();
					BlueTooth.getInstance().setDemoMode();
					mDemoMode = true;
					break;
				case NextBluetoothDevice:
					// Starts a scan for another device when the current one is rejected.
					BlueTooth.getInstance().scanForBluetoothDevicesExternal();

					break;
				}
			}
		}
	};
}
