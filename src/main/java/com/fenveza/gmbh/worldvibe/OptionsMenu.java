/*
 * Shows the options screen as a list of four buttons: profile data, tutorial, datenschutz text and
 * a Bluetooth reset. onCreate points the database and dialog singletons at this activity, opens
 * the programs database, and fills a list with four placeholder strings whose only role is to give
 * the adapter four positions. getView chooses each button's label, background and click action
 * from its position alone. The tutorial and datenschutz buttons both open OptionsMenuTutorial and
 * differ only in the EXTRA_MESSAGE value they pass.
 */
package com.fenveza.gmbh.worldvibe;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.utils.CustomDialogs;

import java.util.ArrayList;
import java.util.List;

public class OptionsMenu extends ListActivity {
	
	private static HeartVibeProgramsAdapter mProgramsAdapter;
	private static List<String> mlistOfPrograms;

	private Vibrator vib = null;
	/**
	 * Intent extra key read by OptionsMenuTutorial; 1 selects the tutorial and 2 the datenschutz
	 * text.
	 */
	public final static String EXTRA_MESSAGE = "TUTORIAL";
	
    /**
     * Static fields reachable from the adapter's listeners; mContext is set in onCreate and used
     * by the Bluetooth-reset listener.
     */
    protected static Context mContext = null;
    protected static String TAG = "OptionsMenu";
    protected static boolean mBluetoothConnectionAlive = false;
    protected static TextView mTitle;
    public static ImageView mIVState;
    public static ImageView mBtnNavigation;
    
	@Override 
	public void onCreate(Bundle icicle) 
	{ 
		super.onCreate(icicle); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.listview_optionsmenu); 

		
		DatabaseHandler.getInstance().setContext(this);
		CustomDialogs.getInstance().setContext(this);

		mContext = this;
		
		// finish() doesn't return, so the list below is built in both branches.
		if (!DatabaseHandler.getInstance().setupProgramsDB()) {
			Toast.makeText(this, Messages.getString("SoloMode.5"), Toast.LENGTH_LONG).show();
			finish();
		} else {
			DatabaseHandler.getInstance().getAllPrograms();
		}
		
		// The strings are never shown; the four entries only make getCount return 4, matching
		// cases 0 to 3 in getView.
		mlistOfPrograms = new ArrayList<String>();
		mlistOfPrograms.add("1");
		mlistOfPrograms.add("2");
		mlistOfPrograms.add("3");
		mlistOfPrograms.add("4");

		mProgramsAdapter = new HeartVibeProgramsAdapter(this, mlistOfPrograms);
		setListAdapter(mProgramsAdapter);
		setupTaskBar();
	} 

    /**
     * Styles the title and makes the back arrow close this screen.
     */
    private void setupTaskBar() {
    	mTitle = (TextView) findViewById(R.id.myTitleOptions);
    	Typeface fontmed = Typeface.createFromAsset(getAssets(), "fonts/Structr Medium.ttf");
    	mTitle.setTypeface(fontmed);
    	mTitle.setTextSize(17);

    	mBtnNavigation = (ImageView) findViewById(R.id.IV_back);
    	mBtnNavigation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public class HeartVibeProgramsAdapter extends BaseAdapter {

		private Context context;
		private List<String> listPrograms;
 
		public HeartVibeProgramsAdapter(Context context, List<String> listPrograms) {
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
			return position;
		}

		/**
		 * Position 0 opens ProfileData, positions 1 and 2 open OptionsMenuTutorial with extra 1 or
		 * 2, and position 3 opens the reset dialog. Text, background and listener are set on every
		 * call, so a recycled row never keeps another position's action.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.rowlayout_optionsmenu, null);
			}

			Typeface mFontmed = Typeface.createFromAsset(getAssets(), Messages.getString("SoloMode.12"));

			Button btnPrg = (Button) convertView.findViewById(R.id.iv_heartprg);
			btnPrg.setTypeface(mFontmed);
			btnPrg.setTextSize(20);
			switch (position) {
			case 0:
				btnPrg.setText("Profildaten");
				btnPrg.setBackgroundResource(R.drawable.button_options_profile);
				btnPrg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClassName("com.fenveza.gmbh.worldvibe", "com.fenveza.gmbh.worldvibe.ProfileData");
						startActivity(i);
					}
				});
				break;
			case 1:
				btnPrg.setText("Tutorial");
				btnPrg.setBackgroundResource(R.drawable.button_options_tutorial);
				btnPrg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClassName("com.fenveza.gmbh.worldvibe", "com.fenveza.gmbh.worldvibe.OptionsMenuTutorial");
						i.putExtra(EXTRA_MESSAGE, 1);
						startActivity(i);
					}
				});
				break;
			case 2:
				btnPrg.setText("Datenschutz");
				btnPrg.setBackgroundResource(R.drawable.button_options_datenschutz);
				btnPrg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClassName("com.fenveza.gmbh.worldvibe", "com.fenveza.gmbh.worldvibe.OptionsMenuTutorial");
						i.putExtra(EXTRA_MESSAGE, 2);
						startActivity(i);
					}
				});
				break;
			case 3:
				btnPrg.setText("Reset Bluetooth");
				btnPrg.setBackgroundResource(R.drawable.button_reset_bluetooth);
				btnPrg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// MyPrograms and ProfileData also set the dialog singleton's context, so
						// it is pointed back at this activity before the dialog is built.
						CustomDialogs.getInstance().setContext(mContext);
						CustomDialogs.getInstance().resetBluetoothDialog();
					}
				});
				break;
			// Not reached while the list holds four entries.
			default:
				break;
			}

			return convertView;
		}
	}
}
