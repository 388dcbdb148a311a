/*
 * Sets up a portrait list screen with a custom title bar and wires the title bar's Bluetooth state
 * icon and navigation icon. Tapping the state icon while no connection is flagged starts the
 * system Bluetooth-enable request. Its answer comes back through onActivityResult, which either
 * tries known devices and then an external scan, or falls back to demo mode. Long presses on
 * either icon show tutorial dialogs in German or English. The static fields are shared by every
 * instance, and mContext must be set in onCreate before any listener or result handler runs.
 */
package com.fenveza.gmbh.worldvibe;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenveza.gmbh.worldvibe.communication.BlueTooth;
import com.fenveza.gmbh.worldvibe.utils.CustomDialogs;

import java.util.Locale;

public class WorldVibeListActivity extends ListActivity {
	protected static boolean mBluetoothConnectionAlive = false;
	protected static Context mContext = null;
	public static ImageView mBtnNavigation = null;
	public static ImageView mIVState = null;
	protected static String TAG = "WorldVibeListActivity";
	// Layout Views
	protected static TextView mTitle = null;
	private Vibrator vib = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and the custom title layout is
		// applied only if the feature was granted.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.listview_mainactivity);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		// Because mContext is static, it points at the most recently created instance, and that
		// instance is what the listeners hand to the singletons.
		mContext = this;
		// vib has to be assigned before setupTaskBar, because the state icon's click handler uses
		// it.
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		setupTaskBar();
	}

	private void setupTaskBar() {
		mTitle = (TextView) findViewById(R.id.myTitle);
		// The font path is looked up through Messages; findViewById here depends on onCreate
		// having already applied the content view and title layout.
		Typeface fontmed = Typeface.createFromAsset(getAssets(), Messages.getString("MainActivity.8"));
		mTitle.setTypeface(fontmed);
		mTitle.setTextSize(17);

		mIVState = (ImageView) findViewById(R.id.IV_BluetoothState);
		mIVState.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing while mBluetoothConnectionAlive is true; this class only reads
				// the flag and never sets it.
				if (!mBluetoothConnectionAlive) {
					// if no bluetooth connection exists
					// -> show connection
					// dialog
					BlueTooth.getInstance().unsetDemoMode();
					// A 150 ms vibration gives tap feedback before the enable flow starts.
					vib.vibrate(150);
					setupBluetooth();
				}
			}

		});
		mIVState.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				CustomDialogs.getInstance().setContext(mContext);
				// The default locale's display-language name is compared case-insensitively, so
				// only a German locale gets the German text and every other language falls back to
				// English.
				if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("deutsch")) {
					CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.heart_de));
				}
				else {
					CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.heart_en));
				}
				// Returning true consumes the long press, so the click handler does not also fire.
				return true;
			}


		});
		mBtnNavigation = (ImageView)findViewById(R.id.IV_navigation);
		mBtnNavigation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// OptionsMenu is started by an explicit package and class name rather than through
				// a class reference.
				i.setClassName("com.fenveza.gmbh.worldvibe", "com.fenveza.gmbh.worldvibe.OptionsMenu");
				startActivity(i);            	
			}
		});
		mBtnNavigation.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				CustomDialogs.getInstance().setContext(mContext);
				if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("deutsch")) {
					CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.options_de));
				}
				else {
					CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.options_en));
				}
				return true;				

			}
		});
	}

	protected void setupBluetooth() {
		// if bluetooth is disabled - show enable dialog
		if (BlueTooth.getInstance().enableBlueToothAdapter()) {
			callExternalBluetoothEnable();
		}
		// if there is no bluetooth device
		else {
			BlueTooth.getInstance().setDemoMode();
			Toast.makeText(this, "Sorry there is no bluetooth device!", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * fire bluetooth enable dialog
	 */
	private void callExternalBluetoothEnable() {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// The request code must match the case handled in onActivityResult.
		startActivityForResult(enableBtIntent, BlueTooth.SYSTEM_BLUETOOTH_ENABLED);
	}

	/**
	 * Called when the bluetooth enable request returns; on success starts
	 * looking for a device, otherwise falls back to demo mode
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Bluetooth enable request is handled; other results are ignored.
		switch (requestCode) {
		case BlueTooth.SYSTEM_BLUETOOTH_ENABLED:
			// The context is set before branching, so it is available to both the scan path and
			// the reset path.
			BlueTooth.getInstance().setContext(mContext);
			if (resultCode == RESULT_OK) {
				CustomDialogs.getInstance().setContext(mContext);
				// The progress dialog is opened only on success; the failure branch calls
				// progressDialogStop even though that branch never started one.
				CustomDialogs.getInstance().progressDialogStart(Messages.getString("MainActivity.17"),
						Messages.getString("MainActivity.18"));
				// first try the already known devices; if none fits, a new scan
				// is triggered to search for available bluetooth devices
				if(!BlueTooth.getInstance().scanForBluetoothDevicesList()){					
					// The two log messages distinguish the external-scan path from the
					// direct-connect path.
					Log.i(TAG, "bluetooth scan 1");
					BlueTooth.getInstance().scanForBluetoothDevicesExternal();
				}
				else{
					Log.i(TAG, "bluetooth scan 2");
					BlueTooth.getInstance().setContext(mContext);
					BlueTooth.getInstance().connectToBluetoothDevice();
				}
			} else {
				// User did not enable Bluetooth or an error occured
				BlueTooth.getInstance().resetAdapter();
				CustomDialogs.getInstance().progressDialogStop();
				BlueTooth.getInstance().setDemoMode();
				Toast.makeText(this, Messages.getString("MainActivity.19"), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
