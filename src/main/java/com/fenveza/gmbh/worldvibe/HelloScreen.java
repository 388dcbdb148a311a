package com.fenveza.gmbh.worldvibe;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.User;

import java.util.List;

public class HelloScreen extends Activity
{
	private String name = Messages.getString("HelloScreen.0"); //$NON-NLS-1$

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // No title!
		setContentView(R.layout.helloscreen);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Always in portrait mode!

		TextView TVHello = (TextView) findViewById(R.id.TVHello);

		// fonts - initialize for all here!
		Typeface font1, font2;

		// Set DB context
		DatabaseHandler.getInstance().setContext(HelloScreen.this);

		// Send hello message, if any user is set in
		// set up user database first
		if (!DatabaseHandler.getInstance().setupUserDB())
		{
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(HelloScreen.this, Messages.getString("HelloScreen.1"), duration); //$NON-NLS-1$
			toast.show();
			// finish() only schedules closing, so return here keeps the splash thread from
			// opening the next screen.
			finish();
			return;
		}
		else
		{
			List<User> listOfUsers = DatabaseHandler.getInstance().getAllUsers();

			// name ends up as the last user in the list. An empty list keeps the default from
			// HelloScreen.0.
			for (User ur : listOfUsers)
			{
				name = ur.getName();
			}
		}

		font1 = Typeface.createFromAsset(getAssets(), Messages.getString("HelloScreen.2"));  //$NON-NLS-1$
		font2 = Typeface.createFromAsset(getAssets(), Messages.getString("HelloScreen.3"));  //$NON-NLS-1$
		TVHello.setTypeface(font1);
		TVHello.setTextSize(40);
		TVHello.setTextColor(Color.parseColor(Messages.getString("HelloScreen.4"))); //$NON-NLS-1$

		TVHello.setText(Messages.getString("HelloScreen.5")+name+Messages.getString("HelloScreen.6")); //$NON-NLS-1$ //$NON-NLS-2$

		// start fading in
		Animation in = new AlphaAnimation(0.0f, 1.0f);
		in.setDuration(3000);
		TVHello.startAnimation(in);

		// splash delay, then continue to the next screen
		Thread splashThread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					int waited = 0;

					// Fifty 100 ms sleeps make up the 5000 ms wait. An interrupt skips the rest
					// and goes straight to finally.
					while (waited < 5000)
					{
						sleep(100);
						waited += 100;
					}
				}
				catch (InterruptedException e)
				{
					// continue to the next screen right away
				}
				finally
				{
					// finally runs whether or not the wait was interrupted. The next screen
					// depends only on whether name equals HelloScreen.7, ignoring case.
					finish();
					Intent i = new Intent();
					if (name.equalsIgnoreCase(Messages.getString("HelloScreen.7"))) //$NON-NLS-1$
					{
						i.setClassName(Messages.getString("HelloScreen.8"), Messages.getString("HelloScreen.9"));  //$NON-NLS-1$ //$NON-NLS-2$
					}
					else
					{
						i.setClassName(Messages.getString("HelloScreen.10"), Messages.getString("HelloScreen.11"));  //$NON-NLS-1$ //$NON-NLS-2$
					}
					startActivity(i);
				}
			}
		};

		splashThread.start();
	}
}
