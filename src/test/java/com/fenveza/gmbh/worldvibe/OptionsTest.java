/*
 * Checks the options menu and the two screens it leads to, all built with Robolectric. Each of the
 * four list rows opens a profile screen, a tutorial text, a privacy text or a reset question. Text
 * screens are checked by building OptionsMenuTutorial from the intent the menu started and reading
 * its one text view. The profile tests seed a user through TestUsers.store and press the back key.
 * The screen asks before saving if a field was edited, and closes at once if none was.
 */
package com.fenveza.gmbh.worldvibe;

import static com.fenveza.gmbh.worldvibe.MainScreenTest.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	/**
	 * Each row is a Button with id iv_heartprg inside the adapter's row view; clicks go to that
	 * button, not to the list item.
	 */
	private Button row(OptionsMenu menu, int position) {
		return (Button) menu.getListAdapter().getView(position, null, menu.getListView()).findViewById(R.id.iv_heartprg);
	}

	private String shownText(Intent intent) {
		// Starting the tutorial screen with the intent the menu fired shows which text resource
		// that intent chose.
		OptionsMenuTutorial screen = Robolectric.buildActivity(OptionsMenuTutorial.class, intent).setup().get();
		return ((TextView) screen.findViewById(R.id.tv_optionsmenu)).getText().toString();
	}

	@Test
	public void rowsOpenProfileTutorialPrivacyAndResetDialog() {
		OptionsMenu menu = Robolectric.buildActivity(OptionsMenu.class).setup().get();
		assertEquals(4, menu.getListAdapter().getCount());

		drain(menu);
		row(menu, 0).performClick();
		assertEquals(ProfileData.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		row(menu, 1).performClick();
		assertEquals(menu.getString(R.string.tutorial_en), shownText(shadowOf(menu).getNextStartedActivity()));
		row(menu, 2).performClick();
		assertEquals(menu.getString(R.string.datenschutz_en), shownText(shadowOf(menu).getNextStartedActivity()));

		row(menu, 3).performClick();
		// Row 3 does not start a screen; it opens a dialog whose question mentions reset.
		TextView question = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogText);
		assertTrue(question.getText().toString().contains("reset"));
	}

	@Test
	public void profileDataShowsUserAndSavesEditsOnBack() {
		TestUsers.store("Carla", 31);
		ProfileData profile = Robolectric.buildActivity(ProfileData.class).setup().get();
		EditText name = (EditText) profile.findViewById(R.id.et_pd_username);
		EditText mail = (EditText) profile.findViewById(R.id.et_pd_mail);
		assertEquals("Carla", name.getText().toString());
		assertEquals("carla@example.org", mail.getText().toString());
		// The password field shows 31, the remote ID given to store, not the stored password.
		assertEquals("31", ((EditText) profile.findViewById(R.id.et_pd_password)).getText().toString());

		name.setText("Carlotta");
		mail.setText("c@example.org");
		// Back with edited fields opens a confirmation dialog instead of finishing.
		profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(profile.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the positive button posted; the user row is read
		// only after that.
		shadowOf(Looper.getMainLooper()).idle();

		User user = DatabaseHandler.getInstance().getAllUsers().get(0);
		assertEquals("Carlotta", user.getName());
		assertEquals("c@example.org", user.getEmail());
		// Saving keeps the remote ID and changes only name and e-mail.
		assertEquals(31, user.getRemoteID());
		assertTrue(profile.isFinishing());
	}

	@Test
	public void profileDataClosesOnBackWithoutChange() {
		TestUsers.store("Dora", 2);
		ProfileData profile = Robolectric.buildActivity(ProfileData.class).setup().get();
		profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(profile.isFinishing());
	}
}
