package com.fenveza.gmbh.worldvibe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenveza.gmbh.worldvibe.utils.CustomDialogs;
import com.fenveza.gmbh.worldvibe.utils.QueryNewAccount;

import java.util.regex.Pattern;

/**
 * This class requests a new worldvibe cloud account when 
 * <ul>
 * <li> created 
 * <li> e-Mail, password and username are accepted
 * <li> TOS are accepted. Accessible fro within the class as static class variable newAccountSuccess
 * </ul>
 */

public class RequestAccountScreen extends Activity {
	public final static String EXTRA_MESSAGE = "TUTORIAL";

	private Handler mMainLoopHandler = new Handler(); 
	private Runnable mMainLoop;

	private static TextView mTitle ;
	private static Context mContext;
	private Button reqButton;

	private static boolean newAccountSuccess = false;
	private static boolean mInLoop= false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Request the custom title bar
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);

		// Lock rotation in portrait mode
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Setup the new title layout
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}

		// Save Context handle for inner classes
		mContext = this;

		// a new screen waits for its own request
		newAccountSuccess = false;
		mInLoop = false;

		// Set Context for CustomDialogs class
		CustomDialogs.getInstance().setContext(mContext);		

		// Find the title view
		mTitle = (TextView) findViewById(R.id.myTitle);

		// Load fonts
		Typeface fontmed = Typeface.createFromAsset(getAssets(), Messages.getString("RequestAccountScreen.0"));
		Typeface mFontEdit = Typeface.createFromAsset(mContext.getAssets(), "fonts/OpenSans-Regular.ttf");
		mTitle.setTypeface(fontmed);

		mTitle.setText(Messages.getString("RequestAccountScreen.1"));

		// setup main layout for this activity

		setContentView(R.layout.request_new_account);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Typeface mFontmed = Typeface.createFromAsset(getAssets(), Messages.getString("RequestAccountScreen.2"));

		// Go to tutorial
		TextView tv_AGB = (TextView) findViewById(R.id.tv_AGB);
		tv_AGB.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent();
				i.setClassName("com.fenveza.gmbh.worldvibe", "com.fenveza.gmbh.worldvibe.OptionsMenuTutorial");
				// Opens AGB tutorial
				i.putExtra(EXTRA_MESSAGE, 2);
				startActivity(i);
			}
		});

		// Set up the elements
		final EditText mEtReqUsername = (EditText) findViewById(R.id.et_req_username);
		final EditText mEtReqEmail = (EditText) findViewById(R.id.et_req_mail);
		final EditText mEtReqPassword = (EditText) findViewById(R.id.et_req_password);
		final CheckBox cbAGB = (CheckBox) findViewById(R.id.checkBoxAGB);
		reqButton = (Button) findViewById(R.id.btn_req_account);

		reqButton.setTypeface(mFontmed);
		mEtReqEmail.setTypeface(mFontEdit);
		mEtReqPassword.setTypeface(mFontEdit);
		mEtReqUsername.setTypeface(mFontEdit);
		cbAGB.setTypeface(mFontmed);

		mEtReqEmail.setTextColor(Color.parseColor(Messages.getString("RequestAccountScreen.4")));
		mEtReqPassword.setTextColor(Color.parseColor(Messages.getString("RequestAccountScreen.5")));
		mEtReqUsername.setTextColor(Color.parseColor(Messages.getString("RequestAccountScreen.6")));
		cbAGB.setTextColor(Color.parseColor(Messages.getString("RequestAccountScreen.7")));

		// If button is cklicked, first check if all parameter are fulfilled
		reqButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// The checks run in order: trimmed length of at least 8, then only ASCII letters
				// and digits, then the terms box. Only the first failing check shows its toast,
				// and nothing is sent.
				if(mEtReqPassword.getText().toString().trim().length() < 8){
					Toast.makeText(mContext, Messages.getString("RequestAccountScreen.8"), Toast.LENGTH_LONG).show();
				}
				else if(passwdCheck(mEtReqPassword.getText().toString().trim())){
					Toast.makeText(mContext, "Please use only alpahnumerical characters.", Toast.LENGTH_LONG).show();
				}
				else if(!cbAGB.isChecked()){
					Toast.makeText(mContext, Messages.getString("RequestAccountScreen.9"), Toast.LENGTH_LONG).show();
				}
				else{
					// The progress dialog opens before the request starts. The request runs in the
					// background, so its result is not known here.
					CustomDialogs.getInstance().progressDialogStart(Messages.getString("RequestAccountScreen.10"), Messages.getString("RequestAccountScreen.11"));
					QueryNewAccount task = new QueryNewAccount();
					task.setContext(mContext);
					// The argument order is username, email, password, and all three are trimmed.
					// Username and email are not checked here and may be empty.
					task.execute(mEtReqUsername.getText().toString().trim(), mEtReqEmail.getText().toString().trim(), mEtReqPassword.getText().toString().trim());
				}

			}
		});

		// Runs the main handler loop
		mMainLoop = new Runnable() {
			public void run() {
				mainLoopUpdater();
				// Re-posting every 100 ms polls the success flag about ten times per second until
				// onStop removes the callback.
				mMainLoopHandler.postDelayed(this, 100); // Run loop 100ms
			}
		};
		mMainLoopHandler.postDelayed(mMainLoop, 100); // Start loop after 100ms

	}

	/**
	 * This method checks if the password contains only alphanumerical characters
	 * 
	 * @param passwd
	 * @return false if password is ok (only alphanumerical)
	 * 		   true if password contain special characters
	 */
	private boolean passwdCheck(String passwd){
		// Any character outside ASCII letters and digits matches. Spaces, umlauts and punctuation
		// are all rejected.
		Pattern p = Pattern.compile("[^a-zA-Z0-9]");
		boolean hasSpecialChar = p.matcher(passwd).find();
		return hasSpecialChar;
	}


	/*
	 * Handler loop is run every 100 ms if its enabled, update events for the http request
	 */
	private void mainLoopUpdater() {		
		// Now just wait until the http request was finished
		if(newAccountSuccess && !mInLoop){
			// Disabling the button prevents a second request while the next screen is starting.
			reqButton.setClickable(false);
			mInLoop=true; // prevents the next activity from being started more than once
			Intent i = new Intent();
			i.setClassName(Messages.getString("RequestAccountScreen.12"), Messages.getString("RequestAccountScreen.13"));
			startActivity(i);
			// finish removes this screen, so Back does not return to the request form.
			finish();
		}
	}

	/**
	 * Start the mainLoop
	 * This is done in the onStart() activity phase
	 */
	protected void onStart() {
		super.onStart();

		// replaces the loop that is already running, so onStop ends the only one
		mMainLoopHandler.removeCallbacks(mMainLoop);
		mMainLoop = new Runnable() {
			public void run() {
				mainLoopUpdater();
				mMainLoopHandler.postDelayed(this, 100); // Run loop 100ms
			}
		};
		mMainLoopHandler.postDelayed(mMainLoop, 100); // Start loop after 100ms		
	}

	/**
	 * Stop the mainLoop
	 */
	protected void onStop() {	
		// Polling stops while the screen is hidden, and onStart posts the loop again.
		mMainLoopHandler.removeCallbacks(mMainLoop);		
		super.onStop();
	}
	/**
	 * this method sets the class variable to true
	 * this is a marker to continue
	 */
	public static void finishedWithSuccess(){
		newAccountSuccess=true;
	}
	/**
	 * Returns the Context of this activity
	 * @return activity context
	 */
	public static Context getContext(){
		return mContext;
	}

}
