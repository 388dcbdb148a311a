/*
 * Checks the main screen's buttons and title bar and holds helpers that the other screen tests
 * share. drain and started read the queue of activities a screen has started. visitOptions makes
 * the round trip through Options. assertNoLoopLeft checks through reflection that a screen's
 * handlers hold no message 0 once it has stopped. The default locale is saved and restored because
 * one test switches to German to get the German tutorial text.
 */
package com.fenveza.gmbh.worldvibe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	static String tutorialText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.tv_tutorialText)).getText().toString();
	}

	/** Forgets what the activity started so far, such as the Bluetooth enable request. */
	static void drain(Activity activity) {
		// Empties the queue so that started afterwards sees the activity the next click started.
		while (shadowOf(activity).getNextStartedActivity() != null)
			;
	}

	static String started(Activity activity) {
		// Throws if nothing was started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Opens Options from the screen's title bar and comes back with Back. */
	static void visitOptions(ActivityController<? extends Activity> screen) {
		// Builds Options from the intent the title icon started, so this fails if the click
		// started nothing.
		screen.get().findViewById(R.id.IV_navigation).performClick();
		// The screen is paused and stopped before Options opens, and restarted when Back returns
		// to it, as Android does.
		screen.pause().stop();
		ActivityController<OptionsMenu> options = Robolectric.buildActivity(OptionsMenu.class, shadowOf(screen.get()).getNextStartedActivity()).setup();
		options.get().onBackPressed();
		options.pause().stop().destroy();
		screen.restart().start().resume();
	}

	/** Fails while a handler of the screen still holds a posted loop. */
	static void assertNoLoopLeft(Activity activity) throws Exception {
		// Only fields declared on the activity's own class are checked, not those of its
		// superclasses.
		for (Field field : activity.getClass().getDeclaredFields())
			if (field.getType() == Handler.class) {
				field.setAccessible(true);
				// hasMessages(0) looks only at messages with what 0.
				assertFalse(field.getName() + " still loops", ((Handler) field.get(activity)).hasMessages(0));
			}
	}

	/** The activity a dialog was built on. */
	static Context ownerOf(Dialog dialog) {
		// The dialog's context wraps the activity, so its base context is the owner.
		return ((ContextWrapper) dialog.getContext()).getBaseContext();
	}

	private Button row(MainActivity main, int position) {
		View row = main.getListAdapter().getView(position, null, main.getListView());
		return (Button) row.findViewById(R.id.iv_heartprg);
	}

	@Test
	public void mainScreenButtonsOpenSoloModeToastAndTutorials() {
		TestUsers.store("Anna", 5);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The title greets the name stored through TestUsers.
		assertEquals("Hello Anna", ((TextView) main.findViewById(R.id.myTitle)).getText().toString());

		Button solo = row(main, 0);
		Button together = row(main, 1);
		assertEquals("Play Solo", solo.getText().toString());
		assertEquals("Play Together", together.getText().toString());

		drain(main);
		solo.performClick();
		assertEquals(SoloMode.class.getName(), started(main));

		together.performClick();
		// Play Together only shows a toast instead of opening a screen.
		assertEquals(Messages.getString("MainActivity.25"), ShadowToast.getTextOfLatestToast());

		solo.performLongClick();
		assertEquals(main.getString(R.string.play_solo_en), tutorialText());
		// The tutorial language follows the default locale, so the second long press shows the
		// German text.
		Locale.setDefault(Locale.GERMANY);
		together.performLongClick();
		assertEquals(main.getString(R.string.play_together_de), tutorialText());
	}

	@Test
	public void titleBarOpensOptionsAndShowsTutorials() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		drain(main);
		main.findViewById(R.id.IV_navigation).performClick();
		assertEquals(OptionsMenu.class.getName(), started(main));

		main.findViewById(R.id.IV_navigation).performLongClick();
		assertEquals(main.getString(R.string.options_en), tutorialText());
		// A long press on the heart shows its tutorial instead of retrying Bluetooth.
		main.findViewById(R.id.IV_BluetoothState).performLongClick();
		assertEquals(main.getString(R.string.heart_en), tutorialText());
	}
}
