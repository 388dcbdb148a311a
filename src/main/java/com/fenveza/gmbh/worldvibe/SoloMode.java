/*
 * Builds a launcher list whose first five rows are fixed menu entries and whose remaining rows are
 * plugin services found by a PackageManager intent query. onCreate fills the fixed rows, prepares
 * a package receiver and starts a 100 ms loop that mirrors the Bluetooth connection into an icon
 * and toggles demo mode. onStart and onStop register and unregister that receiver and restart or
 * halt the loop. fillPluginList gathers plugin data, and setupPluginList rewrites the rows after
 * index 4 of the static list the adapter shows. Tapping row 0 starts recording and opens LiveMode,
 * and on return onResume stops both motors and may offer to save the recording as a Programs
 * record.
 */
package com.fenveza.gmbh.worldvibe;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenveza.gmbh.worldvibe.communication.BlueTooth;
import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll;
import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.Programs;
import com.fenveza.gmbh.worldvibe.livemode.LiveMode;
import com.fenveza.gmbh.worldvibe.serviceprovider.VibratorService;
import com.fenveza.gmbh.worldvibe.utils.CustomDialogs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * mTitle, TAG, mContext and mBluetoothConnectionAlive are not declared here, so they come from
 * WorldVibeListActivity; this class only assigns them.
 */
public class SoloMode extends WorldVibeListActivity {

	public final static String ACTION_PICK_PLUGIN = Messages.getString("SoloMode.1");//$NON-NLS-1$

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Inflate our UI from its XML layout description.
		setContentView(R.layout.listview_solomode);

		// The inherited title view can be null, and then no title is set.
		if(mTitle != null)
		{
			mTitle.setText(Messages.getString("SoloMode.3"));//$NON-NLS-1$
		}
		
		TAG = Messages.getString("SoloMode.0");//$NON-NLS-1$

		// Set up the database
		DatabaseHandler.getInstance().setContext(this);

		// Initialize Context
		CustomDialogs.getInstance().setContext(this);
		mContext = this;

		// updateBluetoothState reads this view on every tick, so it must be assigned before the
		// loop is first posted at the end of onCreate.
		mLocalIV = (ImageView) findViewById(R.id.IV_BluetoothState);
		
		/*** Database ****/

		// Setup and Test

		if(!DatabaseHandler.getInstance().setupProgramsDB()){
			
			// If the programs database cannot be set up, the user sees a long toast and the
			// activity is finished.
			Toast.makeText(this, Messages.getString("SoloMode.5"), Toast.LENGTH_LONG).show();//$NON-NLS-1$
			this.finish();
			
		}else{
			
			// Reading all prgs
			DatabaseHandler.getInstance().getAllPrograms();
	
		}
		
		// Init list
		mlistOfPrograms = new ArrayList<String>();
		
		// These five rows must stay at indices 0 to 4, because getView switches on positions 0 to
		// 4 for them and setupPluginList keeps exactly the first five.
		mlistOfPrograms.add(Messages.getString("SoloMode.6"));//$NON-NLS-1$
		mlistOfPrograms.add(Messages.getString("SoloMode.7"));//$NON-NLS-1$
		mlistOfPrograms.add(Messages.getString("SoloMode.8"));//$NON-NLS-1$
		mlistOfPrograms.add(Messages.getString("SoloMode.9"));//$NON-NLS-1$
		mlistOfPrograms.add(Messages.getString("SoloMode.10"));//$NON-NLS-1$
		

		// The adapter keeps the same list object, so rows added or removed in setupPluginList
		// appear once notifyDataSetChanged runs.
		mProgramsAdapter = new HeartVibeProgramsAdapter(SoloMode.this, mlistOfPrograms);
		setListAdapter(mProgramsAdapter);
		
		// The receiver is only created here; it is registered in onStart and unregistered in
		// onStop.
		packageBroadcastReceiver = new PackageBroadcastReceiver();
		packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// Package broadcasts carry a data URI, so the filter needs a data scheme or it would match
		// none of them.
		packageFilter.addDataScheme(Messages.getString("SoloMode.11"));//$NON-NLS-1$

				
		// This must run after the five fixed rows are added, since setupPluginList clears the list
		// from index 5 and subList(5, size) throws when fewer than five rows exist.
		fillPluginList();
		
		startService(new Intent(mContext, VibratorService.class));
		
        /**
         * Updates the ui
         */
		mMainLoopConnectionState = new Runnable() {
            public void run() {
            	updateBluetoothState();
            	mMainLoopConnectionStateHandler.postDelayed(this, 100);
            }
        };       
        // The first tick runs 100 ms from now, and each tick posts itself again for another 100
        // ms.
        mMainLoopConnectionStateHandler.postDelayed(mMainLoopConnectionState, 100);
	}

	
	
	/**
	 * Both are static so the static updateVisualList methods can reach them without an instance;
	 * each onCreate replaces them with new objects.
	 */
	private static List<String> mlistOfPrograms;
	private static HeartVibeProgramsAdapter mProgramsAdapter; 

	private ImageView mLocalIV = null;
	
	/**
	 * Created while the activity is constructed on the main thread, so the posted status loop runs
	 * on the UI thread and may touch views.
	 */
	private Handler mMainLoopConnectionStateHandler = new Handler();
	private Runnable mMainLoopConnectionState;
	
    /**
     * Updating Connection State and Info
     */
	public void updateBluetoothState()
	{
		// When connected the icon turns on and demo mode is left; in every other case the icon
		// turns off and demo mode is set, once per 100 ms tick.
		if(BlueTooth.getInstance().getConnectionState()) {
			mLocalIV.setImageResource(R.drawable.bluetooth_on);
			mBluetoothConnectionAlive = true;
			BlueTooth.getInstance().unsetDemoMode();
		}else{
			mLocalIV.setImageResource(R.drawable.bluetooth_off);
			mBluetoothConnectionAlive = false;
			BlueTooth.getInstance().setDemoMode();
		}
		
	}
	
	public static void updateVisualList(Programs prg)
	{
		
		mlistOfPrograms.remove(prg);
		mProgramsAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * mProgramsAdapter is null until some SoloMode has run onCreate, so calling this earlier
	 * throws a NullPointerException.
	 */
	public static void updateVisualList()
	{
		mProgramsAdapter.notifyDataSetChanged();
	}
	

    /**Fired if a package is added or removed
     */
	private PackageBroadcastReceiver packageBroadcastReceiver;
	private IntentFilter packageFilter;
    /**
     * As a non-static inner class it calls the activity's fillPluginList on the main thread for
     * every added, replaced or removed package.
     */
    class PackageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	fillPluginList();
        }
    }
    
    /**
     * Filling the list with the current installed plugins
     */
	private ArrayList<HashMap<String, String>> services;
	/**
	 * services and pluginEntries are parallel: each service with a non-null serviceInfo adds one
	 * map to both at the same index. Only pluginEntries is read when building rows.
	 */
	private ArrayList<HashMap<String, String>> pluginEntries;
	/**
	 * Receives two strings per service: first the package name, then its first filter category or
	 * the default.
	 */
	private ArrayList<String> categories;
	
	/**
	 * Rebuilds services, pluginEntries and categories from scratch, then appends any new plugin rows.
	 * It runs from onCreate, onResume and every package broadcast.
	 */
	private void fillPluginList(){
		
		services = new ArrayList<HashMap<String, String>>();
		pluginEntries = new ArrayList<HashMap<String, String>>();
		categories= new ArrayList<String>();
		
		
        PackageManager pm = getPackageManager();

        // Any installed service whose intent filter declares this action is treated as a plugin.
        Intent baseIntent = new Intent(Messages.getString("SoloMode.32")); //$NON-NLS-1$
        // This flag makes the system log how the intent was resolved; it does not change which
        // services are returned.
        baseIntent.setFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
        
		// GET_RESOLVED_FILTER is needed for rii.filter to be filled in, and it may still be null.
		List<ResolveInfo> list = pm.queryIntentServices(baseIntent,
                PackageManager.GET_RESOLVED_FILTER);
        
		// Loop through the list of activities we found that have our
        // requested action.  For each, we now need to retrieve its
        // service information to display in the list.

		for (int i=0; i<list.size(); i++) {
            ResolveInfo rii = list.get(i);
            
			ServiceInfo info = rii.serviceInfo;

            IntentFilter filter = rii.filter;
            

            // Entries without service information are skipped and get no row.
            if (info != null) {
            	
            	HashMap<String, String> activityIntent = new HashMap<String, String>();
            	HashMap<String, String> pluginEntry = new HashMap<String, String>();
                activityIntent.put(Messages.getString("SoloMode.33"), info.packageName); //$NON-NLS-1$
                activityIntent.put(Messages.getString("SoloMode.34"), info.name);//$NON-NLS-1$
                pluginEntry.put(Messages.getString("SoloMode.35"), info.packageName); //$NON-NLS-1$
                
                categories.add(info.packageName);
                
                String firstcategory = null;
                if (filter != null) {
                    StringBuilder actions = new StringBuilder();
                    Iterator<String> itActions = filter.actionsIterator();
                    while (itActions.hasNext()) {
                        String action = itActions.next();
                        // The separator is added only between items, so actions A and B give "A",
                        // separator, "B", with none at either end.
                        if (actions.length() > 0) actions.append(Messages.getString("SoloMode.36"));//$NON-NLS-1$
                        actions.append(action);
                    }
                    
                    // This local builder shadows the categories field inside this block only; the
                    // add after the if/else block goes to the field list.
                    StringBuilder categories = new StringBuilder();
                    Iterator<String> itCategories = filter.categoriesIterator();
                    while (itCategories.hasNext()) {
                        String category = itCategories.next();

                        // Only the first category is kept for the plugin entry; the others are
                        // just joined into the string.
                        if(firstcategory == null){
                        	firstcategory = category;
                        }
                            
                        
                        if (categories.length() > 0) categories.append(Messages.getString("SoloMode.37"));//$NON-NLS-1$
                        categories.append(category);
                    }
                    
                    activityIntent.put(Messages.getString("SoloMode.38"), new String(actions)); //$NON-NLS-1$
                    activityIntent.put(Messages.getString("SoloMode.39"), new String(categories)); //$NON-NLS-1$
                    
                } else {
                    // Without a resolved filter, both the actions and categories keys get fixed
                    // placeholder strings.
                    activityIntent.put(Messages.getString("SoloMode.40"), Messages.getString("SoloMode.41")); //$NON-NLS-1$ //$NON-NLS-2$
                    activityIntent.put(Messages.getString("SoloMode.42"), Messages.getString("SoloMode.43"));//$NON-NLS-1$ //$NON-NLS-2$
                }

                if(firstcategory == null){
                	// Reached when there is no filter or the filter has no categories, so every
                	// plugin entry gets some second value.
                	firstcategory = Messages.getString("SoloMode.44");//$NON-NLS-1$
                }
            
                categories.add(firstcategory);
                pluginEntry.put(Messages.getString("SoloMode.45"),firstcategory); //$NON-NLS-1$
                
                services.add(activityIntent);
                pluginEntries.add(pluginEntry);
            }
		}
		
		
		setupPluginList();
		

	}
	
	private void setupPluginList(){
		
		
		// The plugin rows are laid anew after the five fixed ones, so a removed plugin loses its row.
		mlistOfPrograms.subList(5, mlistOfPrograms.size()).clear();

		
		// Rows are appended in the order queryIntentServices returned the services, starting at
		// position 5.
		for(int count=0; count<pluginEntries.size(); count++){
			
			HashMap<String, String> temp = pluginEntries.get(count);

            // Joins the two values of a plugin entry with a separator. getView's default branch
            // splits this back into exactly two parts and uses them as package and class name.
            // Neither value may contain the separator.
            String result = temp.get(Messages.getString("SoloMode.46")) + Messages.getString("SoloMode.47") + temp.get(Messages.getString("SoloMode.48"));//$NON-NLS-1$ //$NON-NLS-2$

			// The contains check keeps a plugin from getting a second row.
			if(!mlistOfPrograms.contains(result)){
				mlistOfPrograms.add(result);
			}

		}
		
		// Makes the ListView ask the adapter again, so removed plugins vanish and new ones show.
		updateVisualList();

	}
	
    @Override
	protected void onStart() {
		super.onStart();
		
		// Any session playback left running is stopped whenever the list comes back into view.
		VibrationProtocoll.getInstance().stopSessionPlayback();
		
		// Paired with unregisterReceiver in onStop; registering twice without an unregister in
		// between, or unregistering without a prior register, would break this pairing.
		registerReceiver(packageBroadcastReceiver, packageFilter);
		
		
        /**
         * Updates the ui, replacing the loop that is already running
         */
        mMainLoopConnectionStateHandler.removeCallbacks(mMainLoopConnectionState);
		mMainLoopConnectionState = new Runnable() {
            public void run() {
            	updateBluetoothState();
            	mMainLoopConnectionStateHandler.postDelayed(this, 100);
            }
        };       
        mMainLoopConnectionStateHandler.postDelayed(mMainLoopConnectionState, 100);
		
	}
    
	@Override
	protected void onStop() {
		super.onStop();
		
		// Unregister the receiver for installing plugins
		unregisterReceiver(packageBroadcastReceiver);
		
		// Playback is stopped on leaving as well as on returning.
		VibrationProtocoll.getInstance().stopSessionPlayback();
		
		// onStart posts the loop again
		mMainLoopConnectionStateHandler.removeCallbacks(mMainLoopConnectionState);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Here comes the part where the recording takes place
		mContext = SoloMode.this;

		// The receiver is not registered between onStop and onStart, so packages changed during
		// that time are picked up by this rescan.
		fillPluginList();
		
		// Both motors are set to speed 0 on every resume, whatever the last session left running.
		VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_REAR, 0);
		VibrationProtocoll.getInstance().setSpeedMotor(VibrationProtocoll.Motor.MOTOR_FRONT, 0);
		

		// Saves only when the session was started from row 0 (which sets the plugin flag) and the
		// first-non-zero flag was set during it. Recording is stopped only in this branch; the
		// plugin flag is cleared on every return, so it never outlives its session.
		if(VibrationProtocoll.getInstance().getPluginStarted()&&
				VibrationProtocoll.getInstance().getFirstNonZero()){
			// stop recording in recLoop
			VibrationProtocoll.getInstance().stopProgramRecording();

			// The database is set up again before saving; if that fails, the user sees a toast and
			// the activity is finished with nothing saved.
			if(!DatabaseHandler.getInstance().setupProgramsDB()){
				Toast.makeText(this, Messages.getString("SoloMode.50"), Toast.LENGTH_LONG).show();//$NON-NLS-1$
				SoloMode.this.finish();
			}else{	
				
				//creating Date
				Calendar c = Calendar.getInstance(); 
				// The date pattern comes from Messages and is formatted in the default locale from
				// the current time.
				SimpleDateFormat df = new SimpleDateFormat(Messages.getString("SoloMode.51"));//$NON-NLS-1$
				String formattedDate = df.format(c.getTime());
				
				Programs prg = new Programs();
				// Blob and length are read right after stopProgramRecording, so they describe the
				// session that just ended.
				prg.setBlob(VibrationProtocoll.getInstance().getRecordedProgram());
				prg.setLength(VibrationProtocoll.getInstance().getProgramLength());
				prg.setComment(Messages.getString("SoloMode.52"));//$NON-NLS-1$
				prg.setDate(formattedDate);
				// A fresh recording starts with internet ID 0 and rating 0; name and comment are
				// fixed strings.
				prg.setInternetID(0);
				prg.setName(Messages.getString("SoloMode.53"));//$NON-NLS-1$
				prg.setRating(0);

				mContext = SoloMode.this;
				// The dialog singleton is pointed at this activity again before the save dialog is
				// shown.
				CustomDialogs.getInstance().setContext(mContext);
				CustomDialogs.getInstance().saveSessionDialog(prg);
				
			}

		}
		
		// reset first non zero and the plugin flag
		
		VibrationProtocoll.getInstance().unsetFirstNonZero();
		VibrationProtocoll.getInstance().unsetPluginStarted();
		
	}
	
	/**
	 * Non-static so getView can call the activity's getAssets, getString and startActivity.
	 */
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
			// Row IDs are just positions; they change whenever plugin rows are rebuilt.
			return position;
		}
	 
		// The first five rows are fixed menu entries, the rest are installed plugins
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final String entry = listPrograms.get(position);
			
			final String[] keyvalue;
 
			// A new row is inflated only when the ListView offers no recycled view.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.rowlayout_solomode, null);
			}

			
			// The typeface is loaded from assets again on every getView call.
			Typeface mFontmed =  Typeface.createFromAsset(getAssets(), Messages.getString("SoloMode.12"));//$NON-NLS-1$
			
			Button btnPrg = (Button) convertView.findViewById(R.id.iv_heartprg);

			btnPrg.setTypeface(mFontmed);
			btnPrg.setTextSize(20);
			
			switch(position){
			case 0:
				btnPrg.setText(Messages.getString("SoloMode.13"));//$NON-NLS-1$
				btnPrg.setBackgroundResource(R.drawable.button_live_mode);
				btnPrg.setOnClickListener(new View.OnClickListener(){
		            public void onClick(View arg0) {

		            	final Intent intent = new Intent(Intent.ACTION_MAIN);
		 	            intent.addCategory(Intent.CATEGORY_LAUNCHER);

		            	// Order matters: recording starts, the plugin flag is set and the
		            	// first-non-zero flag is cleared before LiveMode opens, so the check in
		            	// onResume on return sees only this session's flags.
		            	VibrationProtocoll.getInstance().startProgramRecording();
		            	
		            	VibrationProtocoll.getInstance().setPluginStarted();
		            	
		            	VibrationProtocoll.getInstance().unsetFirstNonZero();
		            	
		            	// LiveMode is opened by explicit class name with mode 0 in its extra.
		            	intent.putExtra(LiveMode.MODE_MESSAGE, 0);
		            	intent.setClassName("com.fenveza.gmbh.worldvibe", "com.fenveza.gmbh.worldvibe.livemode.LiveMode");
		            	startActivity(intent);

		            }});
				
				btnPrg.setOnLongClickListener(new View.OnLongClickListener(){
                    public boolean onLongClick(View arg0) {
	
						CustomDialogs.getInstance().setContext(mContext);	
						
						// getDisplayLanguage names the language in the default locale, so a German
						// locale yields "Deutsch", which matches ignoring case; every other
						// language gets the English text.
						if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("deutsch"))
						{
							CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.live_mode_de));
						}else{
							CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.live_mode_en));
						}


						// Returning true consumes the long press, so the click listener does not
						// also fire.
						return true;
					}
				});
				break;
			case 1:
				btnPrg.setText(Messages.getString("SoloMode.16"));//$NON-NLS-1$
				btnPrg.setBackgroundResource(R.drawable.button_myprograms);
				btnPrg.setOnClickListener(new View.OnClickListener(){
		            public void onClick(View arg0) {

		            	Intent i = new Intent();
		                // Opens an activity by explicit package and class names taken from
		                // Messages.
		                i.setClassName(Messages.getString("SoloMode.17"), Messages.getString("SoloMode.18"));//$NON-NLS-1$ //$NON-NLS-2$
		                startActivity(i);

		            }});
				
				btnPrg.setOnLongClickListener(new View.OnLongClickListener(){
                    public boolean onLongClick(View arg0) {

						CustomDialogs.getInstance().setContext(mContext);	

						
						if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("deutsch"))
						{
							CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.my_favorites_de));
						}else{
							CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.my_favorites_en));
						}

						return true;
					}

				});

				break;
			case 2:
				btnPrg.setText(Messages.getString("SoloMode.19"));//$NON-NLS-1$
				btnPrg.setBackgroundResource(R.drawable.button_shared_programs);
				btnPrg.setOnClickListener(new View.OnClickListener(){
		            public void onClick(View arg0) {

		            	Intent i = new Intent();
		                i.setClassName(Messages.getString("SoloMode.20"), Messages.getString("SoloMode.21"));//$NON-NLS-1$ //$NON-NLS-2$
		                startActivity(i);

		            }});
				
				btnPrg.setOnLongClickListener(new View.OnLongClickListener(){
                    public boolean onLongClick(View arg0) {
	
						CustomDialogs.getInstance().setContext(mContext);	

						
						if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("deutsch"))
						{
							CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.worldvibe_cloud_de));
						}else{
							CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.worldvibe_cloud_en));
						}

						return true;
					}

				});

				break;
			case 3:
				btnPrg.setText(Messages.getString("SoloMode.22"));//$NON-NLS-1$
				btnPrg.setBackgroundResource(R.drawable.button_my_worldvibe);
				btnPrg.setOnClickListener(new View.OnClickListener(){
		            public void onClick(View arg0) {

		            	Intent i = new Intent();
		                i.setClassName(Messages.getString("SoloMode.23"), Messages.getString("SoloMode.24"));//$NON-NLS-1$ //$NON-NLS-2$
		                startActivity(i);

		            }});
				
				btnPrg.setOnLongClickListener(new View.OnLongClickListener(){
                    public boolean onLongClick(View arg0) {

						CustomDialogs.getInstance().setContext(mContext);	

						
						if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("deutsch"))
						{
							CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.heart_button_de));
						}else{
							CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.heart_button_en));
						}

						return true;
					}

				});

				break;
			case 4:
				btnPrg.setText(Messages.getString("SoloMode.25"));//$NON-NLS-1$
				btnPrg.setBackgroundResource(R.drawable.button_add_tutorial);
			    btnPrg.setOnClickListener(new View.OnClickListener(){
		            public void onClick(View arg0) {
		            	
		            	String appName = Messages.getString("SoloMode.26");//$NON-NLS-1$
		            	 
		        		try {
		            		// The first URI is tried first; if no activity can handle it, the
		            		// ActivityNotFoundException leads to a second URI built with the same
		            		// app name, and that second call is not caught.
		            		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Messages.getString("SoloMode.27") + appName))); //$NON-NLS-1$
		            	} catch (ActivityNotFoundException anfe) {
		            		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Messages.getString("SoloMode.28") + appName))); //$NON-NLS-1$
		            	}
		            }});
			    btnPrg.setOnLongClickListener(new View.OnLongClickListener(){
                    public boolean onLongClick(View arg0) {

						CustomDialogs.getInstance().setContext(mContext);	

						
						if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("deutsch"))
						{
							CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.plugins_de));
						}else{
							CustomDialogs.getInstance().dialogTutorial("Play Solo", getString(R.string.plugins_en));
						}

						return true;
					}

				});
				break;
			default:
				// String.split takes a regular expression, so the separator from Messages is read
				// as a pattern.
				keyvalue = entry.split(Messages.getString("SoloMode.29"));//$NON-NLS-1$
				
				// Entries that do not split into exactly two parts return the row without setting
				// text or listeners here.
				if(keyvalue.length!=2){
					
					break;
				}
				
				// Only the last piece is shown: if the second part splits into "a", "b" and "c",
				// the button reads the prefix followed by "c".
				String[] name = keyvalue[1].split(Messages.getString("SoloMode.30"));//$NON-NLS-1$
				String s1 = Messages.getString("SoloMode.31");//$NON-NLS-1$
	            btnPrg.setText(s1 + name[name.length-1]);
	            btnPrg.setBackgroundResource(R.drawable.button_installed_plugin);
	            btnPrg.setOnClickListener(new View.OnClickListener(){
	                public void onClick(View arg0) {

						final Intent intent = new Intent(
								Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);

		            	// keyvalue is final so this listener can capture it; the first part is
		            	// used as package and the second as class name.
		            	intent.setClassName(keyvalue[0], keyvalue[1]);
		
		            	try {
		            		startActivity(intent);
		            	} catch (ActivityNotFoundException anfe) {
		            		// the plugin is gone, so its row goes too
		            		fillPluginList();
		            	}

	                }});
			
	            	break;
			}
			
			return convertView;
		}
	}	
}
