/*
 * Shows a portrait playback screen with two buttons that both call stopSessionPlayback on the
 * shared VibrationProtocoll instance; the leave button then also closes the screen, while the stop
 * button keeps it open.
 */
package com.fenveza.gmbh.worldvibe;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll;

public class SessionPlayback extends Activity {

	private Button mBtnStop;
	private Button mBtnLeave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.session_playback);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mBtnStop = (Button) findViewById(R.id.btn_playbackstop);
		mBtnLeave = (Button) findViewById(R.id.btn_playbackleave);
		
		mBtnStop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VibrationProtocoll.getInstance().stopSessionPlayback();
			}
		});
		
		mBtnLeave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VibrationProtocoll.getInstance().stopSessionPlayback();
				// Playback is stopped first, so leaving never closes the screen while playback
				// keeps running.
				finish();
			}
		});

	}

}
