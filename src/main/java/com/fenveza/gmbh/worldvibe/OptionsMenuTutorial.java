/*
 * Displays either the tutorial or the datenschutz text, chosen by the EXTRA_MESSAGE integer from
 * OptionsMenu: 1 picks the tutorial, and any other value, including the default 0 when the extra
 * is absent, picks datenschutz.
 */
package com.fenveza.gmbh.worldvibe;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import java.util.Locale;

public class OptionsMenuTutorial extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.optionsmenu_tutorial);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		TextView tv = (TextView) findViewById(R.id.tv_optionsmenu);
		Typeface mFontmed = Typeface.createFromAsset(getAssets(), Messages.getString("SoloMode.12"));
		tv.setTypeface(mFontmed);
		tv.setTextSize(20);
		
	     Intent intent = getIntent();
	     int message = intent.getIntExtra(OptionsMenu.EXTRA_MESSAGE, 0);
		
	     if (message == 1) { // tutorial
			// The display language name is compared with "deutsch" ignoring case; on a match the
			// German string is parsed as HTML and its links are made clickable, otherwise the
			// English resource is shown as plain text.
			if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("deutsch")) {
				tv.setText(Html.fromHtml(getResources().getString(R.string.tutorial_de)));
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
			else {
				tv.setText(R.string.tutorial_en);
			}
	     } else { // datenschutz
			if (Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("deutsch")) {
				tv.setText(Html.fromHtml(getResources().getString(R.string.datenschutz_de)));
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
			else {
				tv.setText(R.string.datenschutz_en);
			}
	     }
	}
}
