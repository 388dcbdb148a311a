/*
 * Builds and shows the app's modal dialogs from one shared instance, and runs each chosen action
 * in a button's click listener after the showing method has returned. setContext must be called
 * before any dialog method, because every dialog, font and progress dialog is created from
 * mContext. The listeners act on shared state: mSelectedPrg holds the program of the latest save,
 * share, delete or modify dialog, mActualRating holds the pending rating, and the progress dialog
 * fields and their timers track the current busy indicator. Saving runs from saveSessionDialog to
 * programSaveDialog to the database, while rating and sharing show a busy indicator and then start
 * a background task.
 */
package com.fenveza.gmbh.worldvibe.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenveza.gmbh.worldvibe.MainActivity;
import com.fenveza.gmbh.worldvibe.MyPrograms;
import com.fenveza.gmbh.worldvibe.R;
import com.fenveza.gmbh.worldvibe.communication.BlueTooth;
import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.Programs;
import com.fenveza.gmbh.worldvibe.db.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CustomDialogs {

	/**
	 * Created lazily by getInstance. The getter is synchronized, so two threads calling it first
	 * at the same moment still get one instance.
	 */
	private static CustomDialogs instance = null;
	/**
	 * Each setContext call replaces this value. Dialogs opened afterwards attach to the new
	 * context, while dialogs already showing keep the one they were built with.
	 */
	private Context mContext = null;
	private ProgressDialog mPDialogReqAccount;
	private ProgressDialog mHeartVibesPDialogReqAccount;
	
	private Programs mSelectedPrg = null;
	/**
	 * Only a starting value. ratePrgDialog resets it from the bundle on each call before the user
	 * picks a rating.
	 */
	private String mActualRating = Messages.getString("CustomDialogs.0"); //$NON-NLS-1$

	private CustomDialogs() {
	}

	public static synchronized CustomDialogs getInstance() {
		if (instance == null) {
			instance = new CustomDialogs();
		}
		return instance;
	}

	public void setContext(Context con) {
		mContext = con;
	}

	/**
	 * Shows a yes/no dialog that only reports the choice. What each answer does is decided by
	 * MainActivity's message handler.
	 */
	public void enableDemoDialog() {
		final String title = Messages.getString("CustomDialogs.1");//$NON-NLS-1$
		final String posname = Messages.getString("CustomDialogs.2");//$NON-NLS-1$
		final String negname = Messages.getString("CustomDialogs.3");//$NON-NLS-1$		
		final String dialogtext = Messages.getString("CustomDialogs.4");//$NON-NLS-1$		
		
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.std_dialog);
		dialog.setTitle(title);

		Button yesButton = (Button) dialog
				.findViewById(R.id.btn_dialog_positive);
		yesButton.setText(posname);

		Button noButton = (Button) dialog
				.findViewById(R.id.btn_dialog_negative);
		noButton.setText(negname);		
		
		TextView dialogText = (TextView) dialog.findViewById(R.id.tv_dialogText);
		dialogText.setText(dialogtext); 
		
		// The font path comes from the bundle. createFromAsset runs on every call, so each dialog
		// loads its own Typeface.
		Typeface mFontmed = Typeface.createFromAsset(mContext.getAssets(), Messages.getString("CustomDialogs.5")); //$NON-NLS-1$
		
		yesButton.setTypeface(mFontmed);
		noButton.setTypeface(mFontmed);
		dialogText.setTypeface(mFontmed);
		

		yesButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message's what field is the ordinal of a BlueTooth.InformAboutReceivedBytes
				// constant: DeactiveBluetooth here and ProgressSearching for the negative button.
				// Reordering that enum therefore changes the values the handler receives.
				MainActivity.mMessageHandler.sendMessage(MainActivity.mMessageHandler.obtainMessage(BlueTooth.InformAboutReceivedBytes.DeactiveBluetooth.ordinal()));
				
				dialog.dismiss();
			}
		});

		noButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MainActivity.mMessageHandler.sendMessage(MainActivity.mMessageHandler.obtainMessage(BlueTooth.InformAboutReceivedBytes.ProgressSearching.ordinal()));
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Offers to keep a recorded session. Yes opens programSaveDialog for the same program, which
	 * writes to the database only when confirmed there. No dismisses without saving anything.
	 */
	public void saveSessionDialog(final Programs prg2save) {
		final String title = Messages.getString("CustomDialogs.9");//$NON-NLS-1$
		final String posname = Messages.getString("CustomDialogs.10");//$NON-NLS-1$
		final String negname = Messages.getString("CustomDialogs.11");//$NON-NLS-1$		
		final String dialogtext = Messages.getString("CustomDialogs.12");//$NON-NLS-1$		
		
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.std_dialog);
		dialog.setTitle(title);

		Button yesButton = (Button) dialog
				.findViewById(R.id.btn_dialog_positive);
		yesButton.setText(posname);

		Button noButton = (Button) dialog
				.findViewById(R.id.btn_dialog_negative);
		noButton.setText(negname);		
		
		TextView dialogText = (TextView) dialog.findViewById(R.id.tv_dialogText);
		dialogText.setText(dialogtext);
		dialogText.setTextColor(Color.parseColor("#000000")); //$NON-NLS-1$

		yesButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialogs.getInstance().programSaveDialog(prg2save);
				dialog.dismiss();
			}
		});

		noButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	public void resetBluetoothDialog() {
		// These texts are literals, not bundle lookups, so they stay in English in every locale.
		final String title = "Reset Bluetooth";
		final String posname = "Reset";
		final String negname = "Cancel";		
		final String dialogtext = "Are you sure you want to reset all WorldVibe related Bluetooth settings?";		
		
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.std_dialog_resetbt);
		dialog.setTitle(title);

		Button yesButton = (Button) dialog
				.findViewById(R.id.btn_dialog_positive);
		yesButton.setText(posname);

		Button noButton = (Button) dialog
				.findViewById(R.id.btn_dialog_negative);
		noButton.setText(negname);		
		
		TextView dialogText = (TextView) dialog.findViewById(R.id.tv_dialogText);
		dialogText.setText(dialogtext);
		dialogText.setTextColor(Color.parseColor("#000000"));

		yesButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Bluetooth singleton gets this dialog's context right before the reset, so
				// the reset runs with the context the dialog was shown in.
				BlueTooth.getInstance().setContext(mContext);
				BlueTooth.getInstance().resetBluetooth();
				
				dialog.dismiss();
			}
		});

		noButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * mUser and mPasswd are passed unchanged as the first two task arguments, followed by the
	 * program's internet id, the rating and the current date.
	 */
	public void ratePrgDialog(final Programs prg, final String mUser, final String mPasswd) {
		
		// Reset so that a rating left from an earlier dialog is not sent. If the user never moves
		// the bar, this bundle value is what the task receives.
		mActualRating = Messages.getString("CustomDialogs.17"); //$NON-NLS-1$
		final String title = Messages.getString("CustomDialogs.18");//$NON-NLS-1$
		final String posname = Messages.getString("CustomDialogs.19");//$NON-NLS-1$
		final String negname = Messages.getString("CustomDialogs.20");//$NON-NLS-1$		
		
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.rateing_dialog);
		dialog.setTitle(title);

		Button yesButton = (Button) dialog
				.findViewById(R.id.btn_rating_dialog_positive);
		yesButton.setText(posname);

		Button noButton = (Button) dialog
				.findViewById(R.id.btn_rating_dialog_negative);
		noButton.setText(negname);		
		
		TextView dialogText = (TextView) dialog.findViewById(R.id.tv_rating_dialogText);
		dialogText.setTextColor(Color.parseColor("#000000")); //$NON-NLS-1$
		
		RatingBar rb_rating = (RatingBar) dialog.findViewById(R.id.rb_ranking);
		rb_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// For example, 3.5 stars is stored as "3.5". fromUser is ignored, so changes made
				// from code are stored too.
				mActualRating = Double.toString(rating);
				
			}
		});
		

		yesButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// The pattern comes from the bundle, and Calendar and SimpleDateFormat both use
				// the device's default time zone and locale here.
				SimpleDateFormat df = new SimpleDateFormat(Messages.getString("CustomDialogs.25")); //$NON-NLS-1$
				String formattedDate = df.format(c.getTime());
				
				
                // The busy dialog is shown before the task starts. It closes through
                // progressDialogStop or after the 15 second timeout.
                CustomDialogs.getInstance().progressDialogStart(Messages.getString("CustomDialogs.26"),Messages.getString("CustomDialogs.27")); //$NON-NLS-1$ //$NON-NLS-2$
				
				RateSharedProgramTask rateSharedPrgTask = new RateSharedProgramTask();
				rateSharedPrgTask.execute(mUser, 
										  mPasswd, 
										  Integer.toString(prg.getInternetID()), 
										  mActualRating, 
										  formattedDate);
				dialog.dismiss();
			}
		});

		noButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Created together with the singleton, so it posts to the Looper of the thread that first
	 * called getInstance.
	 */
	private Handler mtimerDelayHandler = new Handler();
	/**
	 * Holds only the most recent progress timeout, which is the one progressDialogStop can cancel.
	 */
	private Runnable mtimerDelay = null;

	/**
	 * Inserts the program through addProgram once it is confirmed, whereas programModifyDialog
	 * updates an existing row. The listeners read mSelectedPrg when clicked, so another dialog
	 * that sets it before then changes which program is saved.
	 */
	public void programSaveDialog(final Programs prg) {
		mSelectedPrg = prg;
		
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.programs_modify);
		dialog.setTitle(Messages.getString("CustomDialogs.28"));//$NON-NLS-1$
		
		Typeface mFontmed = Typeface.createFromAsset(mContext.getAssets(), Messages.getString("CustomDialogs.29")); //$NON-NLS-1$
		
		Typeface mFontEdit = Typeface.createFromAsset(mContext.getAssets(), "fonts/OpenSans-Regular.ttf");
		
		final EditText mEtProgramTitel = (EditText) dialog.findViewById(R.id.et_ProgramTitle);
		mEtProgramTitel.setTypeface(mFontEdit);
		final EditText mEtProgramComment = (EditText) dialog.findViewById(R.id.et_ProgramComment);
		mEtProgramComment.setTypeface(mFontEdit);
		
		TextView tv1 = (TextView) dialog.findViewById(R.id.tv_mod_title);
		TextView tv2 = (TextView) dialog.findViewById(R.id.tv_mod_comment);
		
		tv1.setTypeface(mFontmed);
		tv1.setTextColor(Color.parseColor("#000000"));
		tv2.setTypeface(mFontmed);
		tv2.setTextColor(Color.parseColor("#000000"));
		

		Button cancelButton = (Button) dialog.findViewById(R.id.btn_programCancel);
		final Button renameButton = (Button) dialog.findViewById(R.id.btn_programRename);
		renameButton.setText(Messages.getString("CustomDialogs.32")); //$NON-NLS-1$
		
		// A name or comment equal to the placeholder, compared ignoring case, is shown as an empty
		// field. For example, "recorded session" also leaves the title blank.
		if (!mSelectedPrg.getName().equalsIgnoreCase("Recorded Session")) //$NON-NLS-1$
			mEtProgramTitel.setText(mSelectedPrg.getName());
		
		if (!mSelectedPrg.getComment().equalsIgnoreCase("Automatically saved session")) //$NON-NLS-1$
			mEtProgramComment.setText(mSelectedPrg.getComment());
		
		cancelButton.setTypeface(mFontmed);
		renameButton.setTypeface(mFontmed);

		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		renameButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// An empty field restores the placeholder, so saving without typing keeps
				// "Recorded Session" and "Automatically saved session".
				if (mEtProgramTitel.getText().toString().isEmpty())
					mSelectedPrg.setName("Recorded Session");
				else
					mSelectedPrg.setName(mEtProgramTitel.getText().toString());
				
				if (mEtProgramComment.getText().toString().isEmpty())
					mSelectedPrg.setComment("Automatically saved session");
				else
					mSelectedPrg.setComment(mEtProgramComment.getText().toString());
				
				DatabaseHandler.getInstance().addProgram(mSelectedPrg);
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Asks to upload the selected program. On yes it packs the program bytes, shows the busy
	 * dialog and starts ShareProgramTask with the stored account.
	 */
	public void askToShare(final Programs prg) {
		mSelectedPrg = prg;
		final String title = Messages.getString("CustomDialogs.35");//$NON-NLS-1$
		final String posname = Messages.getString("CustomDialogs.36");//$NON-NLS-1$
		final String negname = Messages.getString("CustomDialogs.37");//$NON-NLS-1$		
		final String dialogtext = Messages.getString("CustomDialogs.38");//$NON-NLS-1$		
		
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.std_dialog);
		dialog.setTitle(title);

		Button yesButton = (Button) dialog
				.findViewById(R.id.btn_dialog_positive);
		yesButton.setText(posname);

		Button noButton = (Button) dialog
				.findViewById(R.id.btn_dialog_negative);
		noButton.setText(negname);		
		
		TextView dialogText = (TextView) dialog.findViewById(R.id.tv_dialogText);
		dialogText.setText(dialogtext); 
		
		Typeface mFontmed = Typeface.createFromAsset(mContext.getAssets(), Messages.getString("CustomDialogs.39")); //$NON-NLS-1$
		
		yesButton.setTypeface(mFontmed);
		noButton.setTypeface(mFontmed);
		dialogText.setTypeface(mFontmed);
		dialogText.setTextColor(Color.parseColor("#000000"));

		yesButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				DatabaseHandler.getInstance().setContext(mContext);
				
				// The bundle values remain when no user is stored. With several users, the loop
				// keeps the remote id and password of the last one returned.
				String usr = Messages.getString("CustomDialogs.43"); //$NON-NLS-1$
				String pw = Messages.getString("CustomDialogs.44"); //$NON-NLS-1$
				for (User ur : DatabaseHandler.getInstance().getAllUsers()) {
					usr = Integer.toString(ur.getRemoteID());
					pw = ur.getPasswd();
		        }
				
				int i;
				// Three bytes per program step plus two more. For example, a length of 4 gives 14
				// bytes: indices 0 to 11 are copied from the blob and 12 and 13 stay zero. The
				// blob must hold at least length times three bytes, or the copy throws
				// ArrayIndexOutOfBoundsException.
				byte[] data = new byte[(mSelectedPrg.getLength()*3)+2];
				
				for (i = 0; i < mSelectedPrg.getLength(); i++) {
					data[i*3] = mSelectedPrg.getBlob()[i*3];
					data[(i*3)+1] = mSelectedPrg.getBlob()[(i*3)+1];
					data[(i*3)+2] = mSelectedPrg.getBlob()[(i*3)+2];
				}
				
				ShareProgramTask shareTask = new ShareProgramTask();
                CustomDialogs.getInstance().progressDialogStart(Messages.getString("CustomDialogs.45"),Messages.getString("CustomDialogs.46"));						 //$NON-NLS-1$ //$NON-NLS-2$

				// Base64.DEFAULT breaks the output into lines, so the encoded text can contain
				// newlines.
				String prgdata = Base64.encodeToString(data, Base64.DEFAULT);
				// The argument order is user, password, name, comment, length, date, a fixed
				// bundle string, then the encoded data.
				shareTask.execute(usr, 
								  pw, 
								  mSelectedPrg.getName(), 
								  mSelectedPrg.getComment(), 
								  Integer.toString(mSelectedPrg.getLength()),
								  mSelectedPrg.getDate(),
								  Messages.getString("CustomDialogs.47"), //$NON-NLS-1$
								  prgdata);
				
				dialog.dismiss();
			}
		});

		noButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	
	/**
	 * Deletes the selected program once confirmed. The shared mSelectedPrg is read at click time,
	 * like in the other program dialogs.
	 */
	public void askToDelete(final Programs prg) {
		mSelectedPrg = prg;
		final String title = Messages.getString("CustomDialogs.48");//$NON-NLS-1$
		final String posname = Messages.getString("CustomDialogs.49");//$NON-NLS-1$
		final String negname = Messages.getString("CustomDialogs.50");//$NON-NLS-1$		
		final String dialogtext = Messages.getString("CustomDialogs.51");//$NON-NLS-1$		
		
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.std_dialog);
		dialog.setTitle(title);

		Button yesButton = (Button) dialog
				.findViewById(R.id.btn_dialog_positive);
		yesButton.setText(posname);

		Button noButton = (Button) dialog
				.findViewById(R.id.btn_dialog_negative);
		noButton.setText(negname);		
		
		TextView dialogText = (TextView) dialog.findViewById(R.id.tv_dialogText);
		dialogText.setText(dialogtext); 
		
		Typeface mFontmed = Typeface.createFromAsset(mContext.getAssets(), Messages.getString("CustomDialogs.52")); //$NON-NLS-1$
		
		yesButton.setTypeface(mFontmed);
		noButton.setTypeface(mFontmed);
		dialogText.setTypeface(mFontmed);
		dialogText.setTextColor(Color.parseColor("#000000"));

		yesButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatabaseHandler.getInstance().setContext(mContext);
				DatabaseHandler.getInstance().deleteProgram(mSelectedPrg);
				// The same object that was just deleted is handed to the list so its row can be
				// removed from view.
				MyPrograms.updateVisualList(mSelectedPrg);
				dialog.dismiss();
			}
		});

		noButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.show();
	}
	

	/**
	 * Prefills both fields with the current name and comment. On confirm it updates the stored
	 * program in place and refreshes the whole list.
	 */
	public void programModifyDialog(final Programs prg) {
		mSelectedPrg = prg;
		
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.programs_modify);
		dialog.setTitle(Messages.getString("CustomDialogs.56"));//$NON-NLS-1$
		
		Typeface mFontmed = Typeface.createFromAsset(mContext.getAssets(), Messages.getString("CustomDialogs.57")); //$NON-NLS-1$
		
		final EditText mEtProgramTitel = (EditText) dialog.findViewById(R.id.et_ProgramTitle);
		mEtProgramTitel.setTypeface(mFontmed);
		final EditText mEtProgramComment = (EditText) dialog.findViewById(R.id.et_ProgramComment);
		mEtProgramComment.setTypeface(mFontmed);
		
		TextView tv1 = (TextView) dialog.findViewById(R.id.tv_mod_title);
		TextView tv2 = (TextView) dialog.findViewById(R.id.tv_mod_comment);
		
		tv1.setTypeface(mFontmed);
		tv2.setTypeface(mFontmed);
		

		Button cancelButton = (Button) dialog.findViewById(R.id.btn_programCancel);
		final Button renameButton = (Button) dialog.findViewById(R.id.btn_programRename);
		renameButton.setText(Messages.getString("CustomDialogs.60")); //$NON-NLS-1$
		
		mEtProgramTitel.setText(mSelectedPrg.getName());
		mEtProgramComment.setText(mSelectedPrg.getComment());
		
		cancelButton.setTypeface(mFontmed);
		renameButton.setTypeface(mFontmed);

		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		renameButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Unlike programSaveDialog, empty text is stored as is, with no placeholder.
				mSelectedPrg.setName(mEtProgramTitel.getText().toString());
				mSelectedPrg.setComment(mEtProgramComment.getText().toString());
				
				DatabaseHandler.getInstance().updateProgram(mSelectedPrg);
				MyPrograms.updateVisualList();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	
	/**
	 * Replaces any busy dialog still showing with a new indeterminate one and arms a 15000 ms
	 * timeout that dismisses it.
	 */
	public void progressDialogStart(String header, String comment) {
		// start progress dialog
		if (mPDialogReqAccount != null)
			mPDialogReqAccount.dismiss();
		
		mPDialogReqAccount = null;
		mPDialogReqAccount = ProgressDialog.show(mContext, header, comment, true);
		
		timerDelayRemoveDialog(15000);
	}
	
	public void progressDialogStop(){
		// Removing the pending timeout keeps it from firing later against this dialog.
		mPDialogReqAccount.dismiss();
		if (mtimerDelay != null) 
			mtimerDelayHandler.removeCallbacks(mtimerDelay);
	}
	
	/**
	 * Captures the dialog current at scheduling time and stores the runnable in mtimerDelay,
	 * overwriting the previous one. removeCallbacks can only cancel the runnable stored there.
	 */
	private void timerDelayRemoveDialog(long time){  
		
		final ProgressDialog dialog = mPDialogReqAccount;
		mtimerDelay = new Runnable() {
			
			@Override
			public void run() {
				// Only the dialog this timer was started with is dismissed, not a newer one.
				dialog.dismiss();
				
			}
		};  
		mtimerDelayHandler.postDelayed(mtimerDelay, time);
	}
	
	
	/**
	 * Shows msg in a window without a title bar, in white text, using the same bundle font key as
	 * enableDemoDialog.
	 */
	public void dialogTutorial(final String tit, final String msg) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tutorialbox);
		
		Button closeButton = (Button) dialog.findViewById(R.id.btn_dialog_close);
		
		TextView dialogText = (TextView) dialog.findViewById(R.id.tv_tutorialText);
		dialogText.setText(msg); 
		
		Typeface mFontmed = Typeface.createFromAsset(mContext.getAssets(), Messages.getString("CustomDialogs.5")); //$NON-NLS-1$
		
		dialogText.setTypeface(mFontmed);
		dialogText.setTextColor(Color.parseColor("#FFFFFF"));

		closeButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Uses a slot separate from mPDialogReqAccount, so this busy dialog and the general one can be
	 * shown together and stopping one leaves the other. The timeout here is 20000 ms.
	 */
	public void heartVibesProgressDialogStart(String header, String comment) {

		if (mHeartVibesPDialogReqAccount != null)
			mHeartVibesPDialogReqAccount.dismiss();

		mHeartVibesPDialogReqAccount = null;
		mHeartVibesPDialogReqAccount = ProgressDialog.show(mContext, header,
				comment, true);

		heartVibestimerDelayRemoveDialog(20000);
	}

	/**
	 * Dismisses the dialog immediately but leaves the pending 20 second timer in place.
	 */
	public void heartVibesprogressDialogStop() {
		mHeartVibesPDialogReqAccount.dismiss();

	}

	private void heartVibestimerDelayRemoveDialog(long time) {

		// A new Handler is created per call on the calling thread's Looper. The runnable is not
		// kept, so heartVibesprogressDialogStop cannot cancel it. It fires after 20 s regardless
		// and dismisses the heart vibes dialog it was started with, not a newer one.
		final ProgressDialog dialog = mHeartVibesPDialogReqAccount;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();

			}
		}, time);
	}

}
