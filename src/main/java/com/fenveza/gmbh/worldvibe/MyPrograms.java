/*
 * Shows the stored vibration programs as a list, starts playback of a tapped program and then
 * opens the live-mode screen. onCreate opens the programs database and copies every program into
 * the static list that the adapter also reads; if the database can't be set up, it shows a toast
 * and finishes. The static updateVisualList methods let other code remove an entry or redraw the
 * rows, so they depend on onCreate having built the adapter. A handler loop polls the Bluetooth
 * link every 100 ms and switches the status icon and demo mode; onStart restarts that loop and
 * onDestroy stops it.
 */
package com.fenveza.gmbh.worldvibe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenveza.gmbh.worldvibe.communication.BlueTooth;
import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll;
import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.Programs;
import com.fenveza.gmbh.worldvibe.livemode.LiveMode;
import com.fenveza.gmbh.worldvibe.utils.CustomDialogs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyPrograms extends WorldVibeListActivity {

	/**
	 * Static so the static updateVisualList methods can reach the adapter and its list; both are
	 * set in onCreate.
	 */
	private static ProgramsAdapter mProgramsAdapter;
	private static List<Programs> mlistOfPrograms;
	/**
	 * Arrow and detail panel of the row last expanded by myClickHandler, kept so that row can be
	 * collapsed when another one opens.
	 */
	private static ImageView mLastIV;
	private static LinearLayout mLastLW;

	private Runnable mMainLoopConnectionState;
	private Handler mMainLoopConnectionStateHandler = new Handler();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.listview);
		mTitle.setText(Messages.getString("MyPrograms.1"));

		TAG = "MyPrograms";

		DatabaseHandler.getInstance().setContext(this);
		CustomDialogs.getInstance().setContext(this);

		mContext = this;

		// The adapter keeps this same list object, so removing from it in updateVisualList changes
		// what the rows show.
		mlistOfPrograms = new ArrayList<Programs>();
		if (DatabaseHandler.getInstance().setupProgramsDB()) {
			List<Programs> prgs = DatabaseHandler.getInstance()
					.getAllPrograms();

			for (Programs prg : prgs) {
				mlistOfPrograms.add(prg);
			}

			mProgramsAdapter = new ProgramsAdapter(this, mlistOfPrograms);
			setListAdapter(mProgramsAdapter);

			getListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// Context and smartphone vibrations are set up before playback of the
							// chosen program starts, and only then is LiveMode opened with mode 1.
							VibrationProtocoll.getInstance().setContext(
									mContext);
							VibrationProtocoll.getInstance()
									.enableSmartPhoneVibrations();
							VibrationProtocoll
									.getInstance()
									.startSessionPlayback(
											mlistOfPrograms.get(position));
							Toast.makeText(
									mContext,
									Messages.getString("MyPrograms.9")
											+ mlistOfPrograms.get(position)
													.getName(),
									Toast.LENGTH_LONG).show();

							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.putExtra(LiveMode.MODE_MESSAGE, 1);

							intent.setClassName("com.fenveza.gmbh.worldvibe",
									"com.fenveza.gmbh.worldvibe.livemode.LiveMode");
							startActivity(intent);
						}
					});

			// Self-reposting polling task; onStart runs after onCreate and removes it before
			// posting its own, so at most one loop stays queued.
			mMainLoopConnectionState = new Runnable() {
				public void run() {
					updateBluetoothState();
					mMainLoopConnectionStateHandler.postDelayed(this, 100); // 100msec
				}
			};

			mMainLoopConnectionStateHandler.postDelayed(
					mMainLoopConnectionState, 100);
		} else {
			Toast.makeText(this, Messages.getString("MyPrograms.3"),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Removes the first entry equal to prg, if there is one, and redraws; an absent program leaves
	 * the list unchanged but still triggers a redraw.
	 */
	public static void updateVisualList(Programs prg) {
		mlistOfPrograms.remove(prg);
		mProgramsAdapter.notifyDataSetChanged();
	}

	public static void updateVisualList() {
		mProgramsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate and stops the polling loop so it doesn't keep
		// posting after the screen is gone.
		DatabaseHandler.getInstance().closeProgramsDB();
		mMainLoopConnectionStateHandler.removeCallbacks(mMainLoopConnectionState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// keep the bluetooth state alive, replacing the loop that is already running!
		mMainLoopConnectionStateHandler.removeCallbacks(mMainLoopConnectionState);
		mMainLoopConnectionState = new Runnable() {
			public void run() {
				updateBluetoothState();
				mMainLoopConnectionStateHandler.postDelayed(this, 100); // 100msec
			}
		};

		mMainLoopConnectionStateHandler.postDelayed(mMainLoopConnectionState,
				100);
	}

	@Override
	protected void onResume() {
		super.onResume();

		mContext = this;
		CustomDialogs.getInstance().setContext(mContext);

		// Each return to the foreground sets both the front and the rear motor to speed 0.
		VibrationProtocoll.getInstance().setSpeedMotor(
				VibrationProtocoll.Motor.MOTOR_FRONT, 0); // stop vibration
															// motor
		VibrationProtocoll.getInstance().setSpeedMotor(
				VibrationProtocoll.Motor.MOTOR_REAR, 0); // stop vibration motor
	}

	/**
	 * Runs on every polling tick and re-applies the state even when it hasn't changed: a live link
	 * shows the on icon, sets the inherited alive flag and leaves demo mode, while no link shows
	 * the off icon and enters demo mode.
	 */
	public static void updateBluetoothState() {
		if (BlueTooth.getInstance().getConnectionState()) {
			mIVState.setImageResource(R.drawable.bluetooth_on);
			mBluetoothConnectionAlive = true;

			BlueTooth.getInstance().unsetDemoMode();
		} else {
			mIVState.setImageResource(R.drawable.bluetooth_off);
			mBluetoothConnectionAlive = false;

			BlueTooth.getInstance().setDemoMode();
		}
	}

	/**
	 * Expects the clicked view's parent to be a LinearLayout holding the arrow ImageView at child
	 * 0 and the panel LinearLayout at child 1. Opening a panel collapses the one opened before:
	 * with row A open, tapping row B hides A's panel, resets A's arrow and records B.
	 */
	public void myClickHandler(View v) {

		LinearLayout vwParentRow = (LinearLayout) v.getParent();
		ImageView iv = (ImageView) vwParentRow.getChildAt(0);
		LinearLayout lw = (LinearLayout) vwParentRow.getChildAt(1);

		if (lw.getVisibility() == View.GONE) {
			lw.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.arrow_right);

			if (mLastLW != null) {
				if (mLastLW != lw) {
					mLastLW.setVisibility(View.GONE);
					mLastIV.setImageResource(R.drawable.arrow_left);

					mLastLW = lw;
					mLastIV = iv;
				}
			} else {
				mLastLW = lw;
				mLastIV = iv;
			}
		} else {
			// mLastLW still points at this panel after collapsing, so a later open elsewhere hides
			// it again, with no visible effect.
			iv.setImageResource(R.drawable.arrow_left);
			lw.setVisibility(View.GONE);
		}
	}

	public class ProgramsAdapter extends BaseAdapter {

		private Context context;
		private List<Programs> listPrograms;

		public ProgramsAdapter(Context context, List<Programs> listPrograms) {
			this.context = context;
			this.listPrograms = listPrograms;
		}

		@Override
		public int getCount() {
			return listPrograms.size();
		}

		@Override
		public Object getItem(int position) {
			return listPrograms.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position itself, so it shifts when an earlier program is removed.
			return position;
		}

		/**
		 * Every field is set again on each call because a recycled convertView still holds the
		 * previous program's text, listeners and visibility.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Programs entry = listPrograms.get(position);

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.programrowlayout, null);
			}

			Typeface mFontmed = Typeface.createFromAsset(getAssets(),
					Messages.getString("MyPrograms.12"));
			Typeface mFontbold = Typeface.createFromAsset(getAssets(),
					Messages.getString("MyPrograms.13"));

			TextView tvPrgName = (TextView) convertView
					.findViewById(R.id.tv_programname);
			tvPrgName.setText(entry.getName());
			tvPrgName.setTypeface(mFontbold);
			tvPrgName.setTextColor(Color.parseColor(Messages
					.getString("MyPrograms.14")));

			TextView tvPrgTime = (TextView) convertView
					.findViewById(R.id.tv_programtime);
			DecimalFormat twoDForm = new DecimalFormat(
					Messages.getString("MyPrograms.15"));
			// The cast to double comes first so the divisions keep their fraction: a length of
			// 1805 gives 1805 / 10 / 60 = 3.0083, formatted with the pattern from Messages,
			// instead of 3.
			tvPrgTime.setText(twoDForm.format((double) entry.getLength() / 10 / 60) + Messages.getString("MyPrograms.16"));
			tvPrgTime.setTypeface(mFontmed);
			tvPrgTime.setTextColor(Color.parseColor(Messages
					.getString("MyPrograms.17")));

			TextView tvPrgDesc = (TextView) convertView
					.findViewById(R.id.tv_programdescription);
			tvPrgDesc.setText(entry.getComment());
			tvPrgDesc.setTypeface(mFontmed);
			tvPrgDesc.setTextColor(Color.parseColor(Messages
					.getString("MyPrograms.18")));

			TextView tvDate = (TextView) convertView.findViewById(R.id.tv_programDate);
			tvDate.setText(entry.getDate());
			tvDate.setTypeface(mFontmed);
			tvDate.setTextColor(Color.parseColor(Messages
					.getString("MyPrograms.19")));
			// The date is filled in but the view is always hidden.
			tvDate.setVisibility(View.GONE);

			TextView tvShare = (TextView) convertView
					.findViewById(R.id.textView1);
			TextView tvMyOrShared = (TextView) convertView
					.findViewById(R.id.tv_myorsharedprg);
			// An internet ID of 0 marks an own program and any other value a shared one; the same
			// test sets the share button's visibility and the icon below.
			if (entry.getInternetID() == 0) {
				tvMyOrShared.setText(Messages.getString("MyPrograms.20"));
			} else {
				tvMyOrShared.setText(Messages.getString("MyPrograms.21"));
			}
			tvMyOrShared.setTypeface(mFontmed);
			tvMyOrShared.setTextColor(Color.parseColor(Messages
					.getString("MyPrograms.22")));

			ImageView ivMyOrShared = (ImageView) convertView
					.findViewById(R.id.iv_myorsharedprg);

			Button btnEdit = (Button) convertView.findViewById(R.id.btn_editprg);
			// Each listener captures the final entry of this call and replaces the previous
			// listener on recycle, so a button acts on the program its row currently shows.
			btnEdit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CustomDialogs.getInstance().programModifyDialog(entry);
				}
			});

			Button btnShare = (Button) convertView
					.findViewById(R.id.btn_shareprg);
			btnShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CustomDialogs.getInstance().askToShare(entry);
				}
			});

			Button btnDelete = (Button) convertView
					.findViewById(R.id.btn_deleteprg);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CustomDialogs.getInstance().askToDelete(entry);
				}
			});

			// Programs with a non-zero internet ID hide the share button and its label; own
			// programs show them again, since a recycled row may have hidden them.
			if (entry.getInternetID() == 0) {
				btnShare.setVisibility(View.VISIBLE);
				tvShare.setVisibility(View.VISIBLE);
				ivMyOrShared.setImageResource(R.drawable.icon_myfavorites);
			} else {
				btnShare.setVisibility(View.GONE);
				tvShare.setVisibility(View.GONE);
				ivMyOrShared.setImageResource(R.drawable.icon_worldvibe_cloud);
			}

			return convertView;
		}
	}
}
