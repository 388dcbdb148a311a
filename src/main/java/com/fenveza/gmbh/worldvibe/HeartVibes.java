package com.fenveza.gmbh.worldvibe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.fenveza.gmbh.worldvibe.communication.BlueTooth;
import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll;
import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.Programs;
import com.fenveza.gmbh.worldvibe.livemode.LiveMode;
import com.fenveza.gmbh.worldvibe.utils.CustomDialogs;

import java.util.ArrayList;
import java.util.List;

public class HeartVibes extends WorldVibeListActivity
{
	public static final String EXTRA_MESSAGE = Messages.getString("HeartVibes.0");  //$NON-NLS-1$
	private static final String TAG = Messages.getString("HeartVibes.1");    //$NON-NLS-1$

	private Handler mMainLoopConnectionStateHandler = new Handler();
	private Runnable mMainLoopConnectionState;

	private static HeartVibeProgramsAdapter mProgramsAdapter; // view
	private static List<String> mlistOfPrograms; // list of programs being displayed in this view!

	/**
	 * These statics are shared by all HeartVibes instances. setPrg and the read handler write
	 * them, and SaveProgramToVibrator sends them as they are when the task runs.
	 */
	private static int mModus = 0;
	private static byte[] mProgram1 = new byte[2];
	private static byte[] mProgram2 = new byte[2];
	private static byte[] mProgram3 = new byte[2];
	private static byte[] mProgram4 = new byte[110];

	// overhanging with motorNo
	private static int mActiveMotorProgram4 = 0;

	private static boolean mSaveProgram = false; // flag we have to save
	private static boolean mPrg4Saved = false; // flag we have to save

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.listview_heartvibes);
		mTitle.setText(Messages.getString("HeartVibes.3")); //$NON-NLS-1$

		// Set DB context
		DatabaseHandler.getInstance().setContext(HeartVibes.this);

		// Set Dialog context
		CustomDialogs.getInstance().setContext(HeartVibes.this);

		// Set context
		mContext = HeartVibes.this;

		// all existing HeartVibes programs / currently 4
		mlistOfPrograms = new ArrayList<String>();
		mlistOfPrograms.add(Messages.getString("HeartVibes.5")); //$NON-NLS-1$
		mlistOfPrograms.add(Messages.getString("HeartVibes.6")); //$NON-NLS-1$
		mlistOfPrograms.add(Messages.getString("HeartVibes.7")); //$NON-NLS-1$
		mlistOfPrograms.add(Messages.getString("HeartVibes.8")); //$NON-NLS-1$

		mProgramsAdapter = new HeartVibeProgramsAdapter(HeartVibes.this, mlistOfPrograms);
		this.setListAdapter(mProgramsAdapter);

		// Demo mode skips the request. Otherwise the dialog stays open until the handler receives
		// MyWorldvibeMotorSetupRead or MyWorldvibeMotorSetupSend.
		if (!BlueTooth.getInstance().getDemoModeState())
		{
	    	// Set Dialog context
			CustomDialogs.getInstance().setContext(mContext);

			// Show dialog
			CustomDialogs.getInstance().heartVibesProgressDialogStart(Messages.getString("HeartVibes.11"),Messages.getString("HeartVibes.12")); //$NON-NLS-1$ //$NON-NLS-2$

			// Sending/asking all programs
			BlueTooth.getInstance().requestingPrograms();
		}

		//Worker thread for updating Bluetooth - icon
		mMainLoopConnectionState = new Runnable() {
			@Override
			public void run() {
				updateBluetoothState();
				//Loop every 100 ms
				mMainLoopConnectionStateHandler.postDelayed(this, 100);
			}
		}; 
		// The runnable re-posts itself, so the state is refreshed every 100 ms on this handler's
		// thread.
		mMainLoopConnectionStateHandler.postDelayed(mMainLoopConnectionState, 100);
	}

	/**
	 * Handler for reading the programs from the vibrator and for confirming a saved program
	 */
	public static Handler mMessageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// msg.what is used as an index into BlueTooth.IRB. Values at or past its length are
			// ignored, so the lookup cannot go out of bounds.
			if (msg.what < BlueTooth.IRB.length)
			{
				switch (BlueTooth.IRB[msg.what])
				{
				case MyWorldvibeMotorSetupSend:
					CustomDialogs.getInstance().heartVibesprogressDialogStop();
					break;

				case MyWorldvibeMotorSetupRead:
					// Here we write the received data back in our existing lists
					byte[] tempBuffer = BlueTooth.getInstance().getReceiveBuffer();

					for (int i = 1; i < 3; i++)
					{
						mProgram1[i - 1] = tempBuffer[i]; // tempBuffer[0] is complete message length
					}
					for (int i = 3; i < 5; i++)
					{
						mProgram2[i - 3] = tempBuffer[i];
					}
					for (int i = 5; i < 7; i++)
					{
						mProgram3[i - 5] = tempBuffer[i];
					}
					// Receive buffer layout: byte 0 is the length, bytes 1-2 go to program 1, 3-4
					// to program 2, 5-6 to program 3, and 7-115 to program 4. For program 4 that
					// is 109 bytes, filling indices 0..108. The buffer must hold at least 116
					// bytes.
					for (int i = 7; i < 116; i++)
					{
						mProgram4[i - 7] = tempBuffer[i];
					}
					// program 4 now holds the device's form, so it is no longer an edit to interleave
					mPrg4Saved = false;

					CustomDialogs.getInstance().heartVibesprogressDialogStop();
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * Both overloads use the adapter from the last onCreate. Before any onCreate it is null.
	 */
	public static void updateVisualList(Programs prg)
	{
		mlistOfPrograms.remove(prg);
		mProgramsAdapter.notifyDataSetChanged();
	}

	// update only - don't remove
	public static void updateVisualList()
	{
		mProgramsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// the state loop reposts itself, so only removing it ends it
		mMainLoopConnectionStateHandler.removeCallbacks(mMainLoopConnectionState);
	}

	@Override
	protected void onResume()  // will be called when returning from LiveMode
	{
		super.onResume();

		mContext = HeartVibes.this;

		// reset motors!
		VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_FRONT, 0);
		VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_REAR, 0);

		// savePrg only sets the flag. The send happens here, once this activity resumes (for
		// example when returning from LiveMode), so the progress dialog gets this activity as
		// context. The flag is cleared after the task starts, so each savePrg call gives at most
		// one send.
		if (mSaveProgram)
		{
			savePrgFinal(); // call only by setting Flag
			mSaveProgram = false;  // reset flag
		}
	}

	/**
	 * Sets a flag in order to start thread to save a program to the vibrator!
	 */
	public static void savePrg() // here we try to save Program to the vibrator!
	{
		mSaveProgram = true;
	}

	/**
	 * Sends the actual program to the vibrator!
	 */
	private void savePrgFinal()
	{
		// Set Dialog context
		CustomDialogs.getInstance().setContext(mContext);

		// Show dialog
		CustomDialogs.getInstance().heartVibesProgressDialogStart(Messages.getString("HeartVibes.19"),Messages.getString("HeartVibes.20")); //$NON-NLS-1$ //$NON-NLS-2$

		SaveProgramToVibrator task = new SaveProgramToVibrator();
		task.execute();
	}

	private class SaveProgramToVibrator extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... urls)
		{
			// Runs off the UI thread. The dialog opened in savePrgFinal is closed in onPostExecute
			// back on the UI thread.
			BlueTooth.getInstance().savePrgToVibrator(mModus, mProgram1, mProgram2, mProgram3, mProgram4, mActiveMotorProgram4, mPrg4Saved);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			CustomDialogs.getInstance().heartVibesprogressDialogStop();
		}
	}

	/**
	 * Polled every 100 ms. A lost connection switches demo mode on and a live one switches it off,
	 * which decides whether onCreate requests programs.
	 */
	public static void updateBluetoothState()
	{
		if (BlueTooth.getInstance().getConnectionState())
		{
			mIVState.setImageResource(R.drawable.bluetooth_on);
			mBluetoothConnectionAlive = true;
			BlueTooth.getInstance().unsetDemoMode();
		}
		else
		{
			mIVState.setImageResource(R.drawable.bluetooth_off);
			mBluetoothConnectionAlive = false;
			BlueTooth.getInstance().setDemoMode();
		}
	}

	/**
	 * Distributes programs according to their number
	 * @param prgno
	 * @param progress
	 * @param active_motor
	 */
	public static void setPrg(int prgno, byte[] progress, int active_motor)
	{
		mActiveMotorProgram4 = active_motor;

		mModus = prgno;

		// Cases 1-3 need progress.length >= 2; case 4 needs at least 54. Case 4 overwrites only
		// the first 54 of the 110 bytes, so the rest keep the values read from the device. Any
		// other prgno still updates mModus and mActiveMotorProgram4 but copies nothing.
		switch (prgno)
		{
		case 1:
			mProgram1[1] = progress[1]; // max intesity
			mProgram1[0] = progress[0]; // ramp time
			break;
		case 2:
			mProgram2[1] = progress[1]; // max intesity
			mProgram2[0] = progress[0]; // ramp time
			break;
		case 3:
			mProgram3[1] = progress[1]; // max intesity
			mProgram3[0] = progress[0]; // ramp time
			break;
		case 4:
			// Only case 4 sets this flag; reading the programs from the device clears it again.
			mPrg4Saved = true;
			for (int i = 0; i < 54; i++)
			{
				mProgram4[i] = progress[i];
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter as view for the programs!
	 */
	public class HeartVibeProgramsAdapter extends BaseAdapter
	{
		private Context context;
		private List<String> listPrograms;

		public HeartVibeProgramsAdapter(Context ctx, List<String> items)
		{
			this.context = ctx;
			this.listPrograms = items;
		}

		@Override
		public int getCount()
		{
			return listPrograms.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listPrograms.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View row = convertView;

			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.rowlayout_heartvibes, null);
			}

			Typeface mFontmed = Typeface.createFromAsset(getAssets(), Messages.getString("HeartVibes.13"));  //$NON-NLS-1$

			// Program button
			Button btnPrg = (Button) row.findViewById(R.id.iv_heartprg);
			btnPrg.setTypeface(mFontmed);
			btnPrg.setTextSize(20);

			// Positions 0-3 open LiveMode with program numbers 1-4 in EXTRA_MESSAGE and mode 2.
			// Any other position keeps whatever the recycled row already had.
			switch (position)
			{
			case 0:
				btnPrg.setText(Messages.getString("HeartVibes.15"));  //$NON-NLS-1$
				btnPrg.setBackgroundResource(R.drawable.button_my_worldvibe_1);
				btnPrg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						i.putExtra(EXTRA_MESSAGE, 1);
						i.putExtra(LiveMode.MODE_MESSAGE, 2);
						i.setClassName("com.fenveza.gmbh.worldvibe", "com.fenveza.gmbh.worldvibe.livemode.LiveMode");  //$NON-NLS-1$ //$NON-NLS-2$
						startActivity(i);
					}
				});
				break;
			case 1:
				btnPrg.setText(Messages.getString("HeartVibes.16"));  //$NON-NLS-1$
				btnPrg.setBackgroundResource(R.drawable.button_my_worldvibe_2);
				btnPrg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						i.putExtra(EXTRA_MESSAGE, 2);
						i.putExtra(LiveMode.MODE_MESSAGE, 2);
						i.setClassName("com.fenveza.gmbh.worldvibe", "com.fenveza.gmbh.worldvibe.livemode.LiveMode");  //$NON-NLS-1$ //$NON-NLS-2$
						startActivity(i);
					}
				});
				break;
			case 2:
				btnPrg.setText(Messages.getString("HeartVibes.17"));  //$NON-NLS-1$
				btnPrg.setBackgroundResource(R.drawable.button_my_worldvibe_3);
				btnPrg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						i.putExtra(EXTRA_MESSAGE, 3);
						i.putExtra(LiveMode.MODE_MESSAGE, 2);
						i.setClassName("com.fenveza.gmbh.worldvibe", "com.fenveza.gmbh.worldvibe.livemode.LiveMode");  //$NON-NLS-1$ //$NON-NLS-2$
						startActivity(i);
					}
				});
				break;
			case 3:
				btnPrg.setText(Messages.getString("HeartVibes.18"));  //$NON-NLS-1$
				btnPrg.setBackgroundResource(R.drawable.button_my_worldvibe_4);
				btnPrg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						i.putExtra(EXTRA_MESSAGE, 4);
						i.putExtra(LiveMode.MODE_MESSAGE, 2);
						i.setClassName("com.fenveza.gmbh.worldvibe", "com.fenveza.gmbh.worldvibe.livemode.LiveMode");  //$NON-NLS-1$ //$NON-NLS-2$
						startActivity(i);
					}
				});
				break;
			default:
				break;
			}

			return row;
		}
	}
}
