package com.fenveza.gmbh.worldvibe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

public class AddPlugin extends Activity
{
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before any content is set, so it stays right after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Always in portrait mode!

		String pkg = Messages.getString("AddPlugin.0"); //$NON-NLS-1$

		// open with the first target, fall back to the second one if no activity can handle it
		try
		{
			// startActivity throws ActivityNotFoundException when nothing on the device handles
			// the view intent. Only then is the second URI prefix tried, with the same pkg suffix.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Messages.getString("AddPlugin.1") + pkg))); //$NON-NLS-1$
		}
		catch (ActivityNotFoundException anfe)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Messages.getString("AddPlugin.2") + pkg))); //$NON-NLS-1$
		}
		// this screen has no content of its own, so Back leads past it
		finish();
	}
}
