/*
 * Shows the stored user profile and saves an edited name and email when the user leaves. onCreate
 * opens the user database and copies nickname, remote ID and email into fields and edit boxes; if
 * the database can't be set up, it shows a toast and finishes. Pressing back compares the edit
 * boxes with the loaded values and either closes at once or asks through quitDialog whether to
 * save. Saving finds the stored user by the loaded nickname and rewrites its record.
 */
package com.fenveza.gmbh.worldvibe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.User;
import com.fenveza.gmbh.worldvibe.utils.CustomDialogs;

import java.util.List;

public class ProfileData extends Activity {
	
	private static Context mContext;
	private EditText mEtReqUsername;
	private EditText mEtReqEmail;
	private EditText mEtReqPassword;
	
	/**
	 * Values as loaded in onCreate; back-key handling compares the edit boxes against them, and
	 * the save finds the user by mNickname.
	 */
	private String mNickname = "";
	private String mID = "";
	private String mEmail = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.profile_data);
		
		mContext = this;
		
		CustomDialogs.getInstance().setContext(mContext);
		
		Typeface mFontEdit = Typeface.createFromAsset(mContext.getAssets(), "fonts/OpenSans-Regular.ttf");
		Typeface mFontmed = Typeface.createFromAsset(
				getAssets(), Messages.getString("RequestAccountScreen.2"));
		
		mEtReqUsername = (EditText)findViewById(R.id.et_pd_username);
		mEtReqEmail = (EditText)findViewById(R.id.et_pd_mail);
		mEtReqPassword = (EditText)findViewById(R.id.et_pd_password);
		
		TextView tvNickname = (TextView)findViewById(R.id.tv_pd_nickname);
		TextView tvEmail = (TextView)findViewById(R.id.tv_pd_email);
		TextView tvID = (TextView)findViewById(R.id.tv_pd_id);
		
		tvNickname.setTypeface(mFontmed);
		tvEmail.setTypeface(mFontmed);
		tvID.setTypeface(mFontmed);
		
		mEtReqEmail.setTypeface(mFontEdit);
		mEtReqPassword.setTypeface(mFontEdit);
		// The disabled password box holds the remote ID, not a password.
		mEtReqPassword.setEnabled(false);
		mEtReqUsername.setTypeface(mFontEdit);
		
		mEtReqEmail.setTextColor(Color.parseColor(Messages.getString("RequestAccountScreen.4")));
		mEtReqPassword.setTextColor(Color.parseColor(Messages.getString("RequestAccountScreen.5")));
		mEtReqUsername.setTextColor(Color.parseColor(Messages.getString("RequestAccountScreen.6")));
		
		tvNickname.setTextColor(Color.parseColor("#e73058"));
		tvEmail.setTextColor(Color.parseColor("#e73058"));
		tvID.setTextColor(Color.parseColor("#e73058"));
		
		if (DatabaseHandler.getInstance().setupUserDB()) {
			List<User> listUsers = DatabaseHandler.getInstance().getAllUsers();
			
			// With several users the last one's values win; with none, all three stay empty
			// strings.
			for (User ur : listUsers) {
				mNickname = ur.getName();
				mID = Integer.toString(ur.getRemoteID());
				mEmail = ur.getEmail();
			}
		
			mEtReqEmail.setText(mEmail);
			mEtReqPassword.setText(mID);
			mEtReqUsername.setText(mNickname);

		} else {
			Toast.makeText(this, Messages.getString("MainActivity.13"), Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
	 
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		 
			// Trimmed box contents are compared, so added spaces alone don't count as a change;
			// the disabled password box isn't compared.
			if (mNickname.equals(mEtReqUsername.getText().toString().trim()) && mEmail.equals(mEtReqEmail.getText().toString().trim())) {
				
				finish();
			}
			else {
				quitDialog();
			}
			// Back is always reported as handled; any other key returns false without calling the
			// superclass.
			handled = true;
		}
	 
		return handled;
	}
	
	 /**
	  * The dialog can't be cancelled, so the user must pick Yes or No, and both choices end by
	  * finishing the activity.
	  */
	 private void quitDialog() {
		    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		    alertDialogBuilder.setTitle("Save");
		    alertDialogBuilder
		        .setMessage("Save changes?")
		        .setCancelable(false)
		        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,int id) {
		            	
		        		if (!DatabaseHandler.getInstance().setupUserDB()) {
		        			Toast.makeText(mContext, Messages.getString("MainActivity.13"), Toast.LENGTH_LONG).show();
		        			finish();
		        		} else {
		        			List<User> listUsers = DatabaseHandler.getInstance().getAllUsers();

		        			for (User ur : listUsers) {
		        				// Matched by the name loaded in onCreate, since the username box
		        				// may already hold the new name. Database ID, password and remote
		        				// ID come from the stored record; only email and name come from
		        				// the boxes.
		        				if (mNickname.equals(ur.getName())) {    		    
		        		    		
		        		    		User newUser = new User();
		        		    		newUser.setEMail(mEtReqEmail.getText().toString().trim());
		        		    		newUser.setID(ur.getID());
		        		    		newUser.setName(mEtReqUsername.getText().toString().trim());
		        		    		newUser.setPasswd(ur.getPasswd());
		        		    		newUser.setRemoteID(ur.getRemoteID());
		        		    		
		        		    		DatabaseHandler.getInstance().updateUser(newUser);
		        				}	            				
		        			}
		        		}
		            	
		            	finish();
		            }
		          })
		        .setNegativeButton("No",new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,int id) {
		    			finish();
		            }
		          });
		 
		          AlertDialog alertDialog = alertDialogBuilder.create();
		          
		          alertDialog.show();
	 }
}
