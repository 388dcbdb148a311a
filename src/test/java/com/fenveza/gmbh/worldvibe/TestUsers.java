/*
 * Test helpers shared by the screen and protocol tests: reset undoes state the app's singletons
 * keep between tests, and store writes one user row. reset nulls each singleton's private static
 * instance field by reflection, dismisses dialogs still shown, and reopens both databases on the
 * current test application. store opens only the user database and builds the e-mail from the
 * lowercased name, so tests can predict it.
 */
package com.fenveza.gmbh.worldvibe;

import android.app.Dialog;

import com.fenveza.gmbh.worldvibe.communication.BlueTooth;
import com.fenveza.gmbh.worldvibe.communication.VibrationProtocoll;
import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.User;
import com.fenveza.gmbh.worldvibe.utils.CustomDialogs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Stores a user as a finished account request leaves it; cleans up what the singletons keep. */
public class TestUsers {
	/**
	 * The app's singletons outlive a test: dialogs are closed while their looper still runs, the
	 * singletons start anew as in a new process, and the databases are opened for this test's
	 * application.
	 */
	public static void reset() throws Exception {
		for (Class<?> single : new Class<?>[] { BlueTooth.class, VibrationProtocoll.class, CustomDialogs.class }) {
			// Each of these classes must keep its singleton in a static field named instance; if
			// it does not, getDeclaredField throws NoSuchFieldException.
			Field instance = single.getDeclaredField("instance");
			instance.setAccessible(true);
			// Passing null as the target sets the static field; the next getInstance builds a
			// fresh object.
			instance.set(null, null);
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			dialog.dismiss();
		// The database singleton is not reset; it is pointed at this test's application, and its
		// tables are set up again.
		DatabaseHandler.getInstance().setContext(RuntimeEnvironment.getApplication());
		DatabaseHandler.getInstance().setupUserDB();
		DatabaseHandler.getInstance().setupProgramsDB();
	}

	public static User store(String name, int remoteID) {
		DatabaseHandler.getInstance().setContext(RuntimeEnvironment.getApplication());
		DatabaseHandler.getInstance().setupUserDB();
		User user = new User();
		user.setName(name);
		user.setPasswd("secret123");
		// Name Carla gives the address carla plus the fixed domain, which the profile test checks.
		user.setEMail(name.toLowerCase() + "@example.org");
		user.setRemoteID(remoteID);
		DatabaseHandler.getInstance().addUser(user);
		return user;
	}
}
