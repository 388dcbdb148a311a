/*
 * Checks the splash screen the launcher starts. The splash greets either the stored user or a
 * default name, then hands on to the account request or to the main screen. launch resolves the
 * activity from the package's launcher intent, so the test follows the manifest instead of naming
 * the class. startAfterSplash waits in real time for the next started activity.
 */
package com.fenveza.gmbh.worldvibe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelloScreenTest {

	/** Starts the activity the launcher starts for the app, HelloScreen. */
	private HelloScreen launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenveza.gmbh.worldvibe");
		// The cast fails if the launcher entry is not HelloScreen.
		return (HelloScreen) Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
	}

	/** Waits for the splash to hand on. */
	private Intent startAfterSplash(HelloScreen screen) throws InterruptedException {
		Intent next = null;
		// Polls up to 80 times 100 ms, about 8 s.
		for (int i = 0; i < 80 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(screen).getNextStartedActivity();
		}
		assertNotNull("no screen follows the splash", next);
		return next;
	}

	@Test
	public void withoutAccountGreetsDefaultNameAndRequestsAccount() throws Exception {
		HelloScreen screen = launch();

		String greeting = ((TextView) screen.findViewById(R.id.TVHello)).getText().toString();
		// With no stored user, the greeting holds the default name from HelloScreen.0.
		assertTrue(greeting, greeting.contains(Messages.getString("HelloScreen.0")));
		assertEquals(RequestAccountScreen.class.getName(), startAfterSplash(screen).getComponent().getClassName());
	}

	@Test
	public void withStoredUserGreetsItAndOpensMainScreen() throws Exception {
		// The context and the user table must be set up before addUser can store the row that the
		// splash reads.
		DatabaseHandler.getInstance().setContext(RuntimeEnvironment.getApplication());
		DatabaseHandler.getInstance().setupUserDB();
		User user = new User();
		user.setName("Anna");
		user.setPasswd("secret123");
		user.setEMail("anna@example.org");
		user.setRemoteID(7);
		DatabaseHandler.getInstance().addUser(user);

		HelloScreen screen = launch();

		String greeting = ((TextView) screen.findViewById(R.id.TVHello)).getText().toString();
		assertTrue(greeting, greeting.contains("Anna"));
		assertEquals(MainActivity.class.getName(), startAfterSplash(screen).getComponent().getClassName());
	}
}
