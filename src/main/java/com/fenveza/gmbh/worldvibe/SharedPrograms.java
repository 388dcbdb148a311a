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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenveza.gmbh.worldvibe.communication.BlueTooth;
import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll;
import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.Programs;
import com.fenveza.gmbh.worldvibe.db.User;
import com.fenveza.gmbh.worldvibe.livemode.LiveMode;
import com.fenveza.gmbh.worldvibe.utils.CustomDialogs;
import com.fenveza.gmbh.worldvibe.utils.RequestSelectedProgramTask;
import com.fenveza.gmbh.worldvibe.utils.RequestSharedProgramsAlphabeticTask;
import com.fenveza.gmbh.worldvibe.utils.RequestSharedProgramsNewestTask;
import com.fenveza.gmbh.worldvibe.utils.RequestSharedProgramsPopularTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SharedPrograms extends WorldVibeListActivity {
	private String mPasswd = Messages.getString("SharedPrograms.0");
	private String mUser = Messages.getString("SharedPrograms.1");
	private ImageView mLocalIV = null;
	private Button mbtn_newest, mbtn_popular, mbtn_alphabetic;

	// Last expanded row and its arrow
	private static LinearLayout mLastLW = null;
	private static ImageView mLastIV = null;

	/**
	 * Static so the static update methods can reach the list and adapter without an instance. The
	 * adapter holds this same list object, so changes show after notifyDataSetChanged.
	 */
	private static List<Programs> mlistOfPrograms;
	private static ProgramsAdapter mProgramsAdapter;
	private static Programs mSelectedProgram;
	private static boolean mDownload = false;

	private Handler mMainLoopConnectionStateHandler = new Handler();
	private Runnable mMainLoopConnectionState;

	private Typeface mFontmed;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		// ------------------------------------------------------------------------------------------------------------
		setContentView(R.layout.listview_sharedprgs);

		mFontmed = Typeface.createFromAsset(getAssets(),
				Messages.getString("SharedPrograms.2")); //$NON-NLS-1$

		mTitle.setText(Messages.getString("SharedPrograms.3"));

		// ---------------------------------------------------------------------------------------
		mContext = this;
		TAG = "SharedPrograms";

		// Context must be set, when using that functions!!!
		DatabaseHandler.getInstance().setContext(mContext);
		CustomDialogs.getInstance().setContext(mContext);
		VibrationProtocoll.getInstance().setContext(mContext);

		mLocalIV = (ImageView) findViewById(R.id.IV_BluetoothState);

		// List of programs shown in the ListActivity
		mlistOfPrograms = new ArrayList<Programs>();

		CustomDialogs.getInstance().progressDialogStart(
				Messages.getString("SharedPrograms.5"),//$NON-NLS-1$
				Messages.getString("SharedPrograms.6")); //$NON-NLS-1$

		// If several users are stored, the last one's remote ID and password win; with no user,
		// the defaults from Messages stay.
		for (User ur : DatabaseHandler.getInstance()
				.getAllUsers()) {
			mUser = Integer.toString(ur.getRemoteID());
			mPasswd = ur.getPasswd();
		}

		// Initial State show the newest programs
		RequestSharedProgramsNewestTask task = new RequestSharedProgramsNewestTask();
		// The first request loads the newest programs, which is why setupButtons marks the newest
		// button as selected at the end.
		task.execute(mUser, mPasswd);

		// Now create a new list adapter bound to the list of programs
		mProgramsAdapter = new ProgramsAdapter(this, mlistOfPrograms);

		// show list on main activity
		setListAdapter(mProgramsAdapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Any running playback stops before a new program is requested.
				VibrationProtocoll.getInstance().stopSessionPlayback();

				CustomDialogs.getInstance().progressDialogStart(
						Messages.getString("SharedPrograms.7"),//$NON-NLS-1$
						Messages.getString("SharedPrograms.8")); //$NON-NLS-1$

				String name = Messages.getString("SharedPrograms.9");//$NON-NLS-1$
				String passwd = Messages.getString("SharedPrograms.10");//$NON-NLS-1$
				List<User> ur_list = DatabaseHandler.getInstance().getAllUsers();

				for (User ur : ur_list) {
					name = Integer.toString(ur.getRemoteID());
					passwd = ur.getPasswd();
				}

				// arg2 is the clicked position, and it indexes mlistOfPrograms directly because
				// the adapter is backed by that list. mDownload is not set here, so the fetched
				// program is played.
				Programs prg = mlistOfPrograms.get(arg2);
				RequestSelectedProgramTask task = new RequestSelectedProgramTask();
				task.execute(name, passwd,
						Integer.toString(prg.getInternetID()));
			}
		});

		setupButtons();
		// --------------------------------------------------------------------
		mMainLoopConnectionState = new Runnable() {
			@Override
			public void run() {
				updateBluetoothState();
				mMainLoopConnectionStateHandler.postDelayed(this, 100);
			}
		};
		mMainLoopConnectionStateHandler.postDelayed(mMainLoopConnectionState,
				100);
		// --------------------------------------------------------------------
	}

	/**
	 * Each handler highlights its own button, resets the other two and reloads the list in that
	 * order. The handlers use buttons assigned further down, which is fine because clicks come
	 * only after this method returns.
	 */
	private void setupButtons() {
		mbtn_newest = (Button) findViewById(R.id.btn_newest);

		mbtn_newest.setTypeface(mFontmed);

		mbtn_newest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mbtn_newest.setTextColor(Color
						.parseColor(Messages.getString("SharedPrograms.11"))); //$NON-NLS-1$
				mbtn_newest.setBackgroundColor(Color
						.parseColor(Messages.getString("SharedPrograms.12"))); //$NON-NLS-1$

				mbtn_popular.setTextColor(Color
						.parseColor(Messages.getString("SharedPrograms.13"))); //$NON-NLS-1$
				mbtn_popular.setBackgroundColor(Color
						.parseColor(Messages.getString("SharedPrograms.14"))); //$NON-NLS-1$

				mbtn_alphabetic.setTextColor(Color
						.parseColor(Messages.getString("SharedPrograms.15"))); //$NON-NLS-1$
				mbtn_alphabetic.setBackgroundColor(Color
						.parseColor(Messages.getString("SharedPrograms.16"))); //$NON-NLS-1$

				CustomDialogs.getInstance().progressDialogStart(
						Messages.getString("SharedPrograms.17"),//$NON-NLS-1$
						Messages.getString("SharedPrograms.18")); //$NON-NLS-1$

				RequestSharedProgramsNewestTask task = new RequestSharedProgramsNewestTask();
				task.execute(mUser, mPasswd);
			}
		});

		mbtn_popular = (Button) findViewById(R.id.btn_popular);

		mbtn_popular.setTypeface(mFontmed);

		mbtn_popular.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mbtn_newest.setTextColor(Color
						.parseColor(Messages.getString("SharedPrograms.19"))); //$NON-NLS-1$
				mbtn_newest.setBackgroundColor(Color
						.parseColor(Messages.getString("SharedPrograms.20"))); //$NON-NLS-1$

				mbtn_popular.setTextColor(Color
						.parseColor(Messages.getString("SharedPrograms.21"))); //$NON-NLS-1$
				mbtn_popular.setBackgroundColor(Color
						.parseColor(Messages.getString("SharedPrograms.22"))); //$NON-NLS-1$

				mbtn_alphabetic.setTextColor(Color
						.parseColor(Messages.getString("SharedPrograms.23"))); //$NON-NLS-1$
				mbtn_alphabetic.setBackgroundColor(Color
						.parseColor(Messages.getString("SharedPrograms.24"))); //$NON-NLS-1$

				CustomDialogs.getInstance().progressDialogStart(
						Messages.getString("SharedPrograms.25"),//$NON-NLS-1$
						Messages.getString("SharedPrograms.26")); //$NON-NLS-1$

				RequestSharedProgramsPopularTask task = new RequestSharedProgramsPopularTask();
				task.execute(mUser, mPasswd);
			}
		});

		mbtn_alphabetic = (Button) findViewById(R.id.btn_alphabetic);

		mbtn_alphabetic.setTypeface(mFontmed);

		mbtn_alphabetic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mbtn_newest.setTextColor(Color
						.parseColor(Messages.getString("SharedPrograms.27"))); //$NON-NLS-1$
				mbtn_newest.setBackgroundColor(Color
						.parseColor(Messages.getString("SharedPrograms.28"))); //$NON-NLS-1$

				mbtn_popular.setTextColor(Color
						.parseColor(Messages.getString("SharedPrograms.29"))); //$NON-NLS-1$
				mbtn_popular.setBackgroundColor(Color
						.parseColor(Messages.getString("SharedPrograms.30"))); //$NON-NLS-1$

				mbtn_alphabetic
						.setTextColor(Color
								.parseColor(Messages.getString("SharedPrograms.31"))); //$NON-NLS-1$
				mbtn_alphabetic.setBackgroundColor(Color
						.parseColor(Messages.getString("SharedPrograms.32"))); //$NON-NLS-1$

				CustomDialogs.getInstance().progressDialogStart(
						Messages.getString("SharedPrograms.33"),//$NON-NLS-1$
						Messages.getString("SharedPrograms.34")); //$NON-NLS-1$

				RequestSharedProgramsAlphabeticTask task = new RequestSharedProgramsAlphabeticTask();
				task.execute(mUser, mPasswd);
			}
		});

		mbtn_newest.setTextColor(Color
				.parseColor(Messages.getString("SharedPrograms.35"))); //$NON-NLS-1$
		mbtn_newest.setBackgroundColor(Color
				.parseColor(Messages.getString("SharedPrograms.36"))); //$NON-NLS-1$
	}

	public static void clearList() {
		mlistOfPrograms.clear();
		mProgramsAdapter.notifyDataSetChanged();
	}

	/**
	 * The program is removed by equals, and a program not in the list leaves it unchanged.
	 */
	public static void updateVisualList(final Programs prg) {
		mlistOfPrograms.remove(prg);
		mProgramsAdapter.notifyDataSetChanged();
	}

	public static void updateVisualList() {
		mProgramsAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends without clearing and without notifying the adapter. clearList empties the list
	 * beforehand, and updateVisualList must follow for new rows to show.
	 */
	public static void setListOfPrograms(final List<Programs> lp) {
		for (Programs prg : lp) {
			mlistOfPrograms.add(prg);
		}
	}

	/**
	 * A request to the cloud failed: the list stays as it is, the user is told, and the next
	 * fetched program is played again unless download is clicked.
	 */
	public static void requestFailed() {
		mDownload = false;
		Toast.makeText(mContext, "Sorry at the moment you do not have access to the internet, retry later.",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Swaps the program with the same Internet ID for the freshly fetched one. The new entry is
	 * appended, so it moves to the end of the list.
	 */
	public static void updateExistingList(final Programs prg) {
		// Iterate over the List and find existing program based on
		// Internet ID
		for (Programs pr : mlistOfPrograms) {
			if (pr.getInternetID() == prg.getInternetID()) {
				mSelectedProgram = pr;
				break;
			}
		}

		mlistOfPrograms.remove(mSelectedProgram);
		mlistOfPrograms.add(prg);
		mProgramsAdapter.notifyDataSetChanged();

		// mDownload picks what happens with the fetched program. The download button sets it, so
		// the program is saved. A plain row click leaves it false, so the program is played and
		// LiveMode opens.
		if (mDownload) {
			// If download was clicked then save to db
			// Context must be set, when using that functions!!!
			DatabaseHandler.getInstance().setContext(mContext);
			// Create tables if it does not exist
			if (!DatabaseHandler.getInstance().setupProgramsDB()) {
				// An Error occurred
				Toast.makeText(mContext,
						Messages.getString("MyPrograms.3"), Toast.LENGTH_LONG) //$NON-NLS-1$
						.show();
			} else {
				DatabaseHandler.getInstance().addProgram(prg);
			}

			// Reset so the next fetched program is played unless download is clicked again.
			mDownload = false;

			Toast toast = Toast.makeText(mContext,
					Messages.getString("SharedPrograms.37"), Toast.LENGTH_SHORT); //$NON-NLS-1$
			toast.show();

		} else { // then it was a start request so start the program
					// Context must be set, when using that functions!!!
			VibrationProtocoll.getInstance().setContext(mContext);

			VibrationProtocoll.getInstance().enableSmartPhoneVibrations();
			VibrationProtocoll.getInstance().startSessionPlayback(prg);

			Toast.makeText(
					mContext,
					Messages.getString("SharedPrograms.38") + prg.getName(),//$NON-NLS-1$
					Toast.LENGTH_LONG).show();

			// Change the current activity to the Livemode - beware to set also
			// the Manifest
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// The MODE_MESSAGE extra value 1 is passed to LiveMode. LiveMode must also be declared in
			// the manifest or startActivity fails.
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.putExtra(LiveMode.MODE_MESSAGE, 1);
			intent.setClassName("com.fenveza.gmbh.worldvibe", //$NON-NLS-1$
					"com.fenveza.gmbh.worldvibe.livemode.LiveMode"); //$NON-NLS-1$

			mContext.startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Leaving the screen stops phone vibrations and any running session.
		VibrationProtocoll.getInstance().disableSmartPhoneVibrations();
		VibrationProtocoll.getInstance().stopSessionPlayback();
		mMainLoopConnectionStateHandler.removeCallbacks(mMainLoopConnectionState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// --------- store context of the current active activity --------------
		mContext = this;
		CustomDialogs.getInstance().setContext(mContext);
		// Both motors start at speed 0 whenever this screen comes to the front.
		VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_FRONT, 0);
		VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_REAR, 0);
	}

	/**
	 * The row layout must keep the arrow as child 0 and the detail layout as child 1, or these
	 * casts fail.
	 */
	public void myClickHandler(View v) {
		// Find parent row - need that to change arrow direction on the row to
		// the left and find the long tv to show it also on the row
		LinearLayout vwParentRow = (LinearLayout) v.getParent();

		ImageView iv = (ImageView) vwParentRow.getChildAt(0);
		LinearLayout lw = (LinearLayout) vwParentRow.getChildAt(1);
		// Only one detail area stays open. Opening a row closes the one recorded in mLastLW.
		// Closing a row by tapping it again leaves mLastLW pointing at it, which is harmless
		// because it is already gone.
		if (lw.getVisibility() == View.GONE) {
			lw.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.arrow_right);
			if (mLastLW != null) {
				// Are these the same as these we already hold - if no then
				// close the last row
				if (mLastLW != lw) {
					mLastLW.setVisibility(View.GONE);
					mLastIV.setImageResource(R.drawable.arrow_left);

					// Copy values so we can use them on the next click to
					// compare
					mLastLW = lw;
					mLastIV = iv;
				}
			} else {
				// Copy values so we can use them on the next click to compare
				mLastLW = lw;
				mLastIV = iv;
			}
		} else {
			iv.setImageResource(R.drawable.arrow_left);
			lw.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// replaces the loop that is already running
		mMainLoopConnectionStateHandler.removeCallbacks(mMainLoopConnectionState);
		mMainLoopConnectionState = new Runnable() {
			@Override
			public void run() {
				updateBluetoothState();
				mMainLoopConnectionStateHandler.postDelayed(this, 100);
			}
		};
		mMainLoopConnectionStateHandler.postDelayed(mMainLoopConnectionState,
				100);
	}

	/**
	 * A lost connection switches BlueTooth into demo mode, and a live one switches it back out.
	 */
	public void updateBluetoothState() {
		if (BlueTooth.getInstance().getConnectionState()) {
			mLocalIV.setImageResource(R.drawable.bluetooth_on);
			mBluetoothConnectionAlive = true;
			BlueTooth.getInstance().unsetDemoMode();
		} else {
			mLocalIV.setImageResource(R.drawable.bluetooth_off);
			mBluetoothConnectionAlive = false;
			BlueTooth.getInstance().setDemoMode();
		}
	}

	public class ProgramsAdapter extends BaseAdapter {
		private Context context;
		private List<Programs> listPrograms;

		public ProgramsAdapter(Context context, List<Programs> listPrograms) {
			this.context = context;
			this.listPrograms = listPrograms;
		}

		public int getCount() {
			return listPrograms.size();
		}

		public Object getItem(int position) {
			return listPrograms.get(position);
		}

		/**
		 * The position doubles as the ID, so IDs are not stable when the list is reordered.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are recycled through convertView, so every text, rating and listener is set again
		 * on each call. Otherwise a reused row would show another program's data.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final Programs entry = listPrograms.get(position);

			View siv = convertView;

			// First let's verify the convertView is not null
			if (convertView == null) {
				// This a new view we inflate the new layout
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				siv = inflater.inflate(R.layout.rowlayout_sharedprgs, null);
			}

			Typeface mFontmed = Typeface.createFromAsset(getAssets(),
					Messages.getString("SharedPrograms.41")); //$NON-NLS-1$
			Typeface mFontbold = Typeface.createFromAsset(getAssets(),
					Messages.getString("SharedPrograms.42")); //$NON-NLS-1$

			// ---------------------------------------------------------------------------------------
			// 0 - Program Name
			TextView tvPrgName = (TextView) siv
					.findViewById(R.id.tv_programname);
			tvPrgName.setText(entry.getName());
			tvPrgName.setTypeface(mFontbold);
			tvPrgName.setTextColor(Color
					.parseColor(Messages.getString("SharedPrograms.43"))); //$NON-NLS-1$

			// ---------------------------------------------------------------------------------------
			// 1 - Program Length
			TextView tvPrgTime = (TextView) siv
					.findViewById(R.id.tv_programtime);

			// Example: a length of 9000 tenths is 900 s, which is 15 minutes before formatting
			// with this pattern.
			final DecimalFormat twoDForm = new DecimalFormat(
					Messages.getString("SharedPrograms.44")); //$NON-NLS-1$

			// The length is stored in tenths of a second, display it in
			// minutes
			tvPrgTime.setText(twoDForm.format((entry.getLength() / 10.0) / 60)
					+ Messages.getString("SharedPrograms.45")); //$NON-NLS-1$
			tvPrgTime.setTypeface(mFontmed);
			tvPrgTime.setTextColor(Color
					.parseColor(Messages.getString("SharedPrograms.46"))); //$NON-NLS-1$

			// ---------------------------------------------------------------------------------------
			// 2 - Program Description
			TextView tvPrgDesc = (TextView) siv
					.findViewById(R.id.tv_programdescription);
			tvPrgDesc.setText(entry.getComment());
			tvPrgDesc.setTypeface(mFontmed);
			tvPrgDesc
					.setTextColor(Color
							.parseColor(Messages.getString("SharedPrograms.47"))); //$NON-NLS-1$

			// ---------------------------------------------------------------------------------------
			// 3 - Program Date
			TextView tvDate = (TextView) siv.findViewById(R.id.tv_programDate);
			tvDate.setText(entry.getDate());
			tvDate.setTypeface(mFontmed);
			tvDate.setTextColor(Color
					.parseColor(Messages.getString("SharedPrograms.48"))); //$NON-NLS-1$

			// ---------------------------------------------------------------------------------------
			// 4 - Rating Bar
			RatingBar rb = (RatingBar) siv.findViewById(R.id.rB_program);
			// The bar only displays the stored rating. Ratings are entered through the rate
			// button's dialog.
			rb.setIsIndicator(true);
			rb.setRating(entry.getRating());

			// ---------------------------------------------------------------------------------------
			// 5 - Rate Button
			Button btnRate = (Button) siv.findViewById(R.id.btn_sharedprg_rate);
			btnRate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CustomDialogs.getInstance().ratePrgDialog(entry, mUser,
							mPasswd);
				}
			});

			// ---------------------------------------------------------------------------------------
			// 6 - Download Button
			Button btnDownload = (Button) siv
					.findViewById(R.id.btn_sharedprg_download);
			btnDownload.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// then it was a download request so download program

					CustomDialogs
							.getInstance()
							.progressDialogStart(
									Messages.getString("SharedPrograms.49"),//$NON-NLS-1$
									Messages.getString("SharedPrograms.50")); //$NON-NLS-1$

					// This is the same request as a row click. Only the mDownload flag makes
					// updateExistingList save the program instead of playing it.
					RequestSelectedProgramTask task = new RequestSelectedProgramTask();
					task.execute(mUser, mPasswd,
							Integer.toString(entry.getInternetID()));

					mDownload = true;
				}
			});
			return siv;
		}
	}
}
