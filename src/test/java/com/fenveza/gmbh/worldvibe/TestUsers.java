package com.fenveza.gmbh.worldvibe;

import android.app.Dialog;

import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Stores a user as a finished account request leaves it; cleans up what the singletons keep. */
public class TestUsers {
	/**
	 * The app's singletons outlive a test: dialogs are closed while their looper still runs, and
	 * the databases are opened for the next test's application.
	 */
	public static void reset() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			dialog.dismiss();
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
		user.setEMail(name.toLowerCase() + "@example.org");
		user.setRemoteID(remoteID);
		DatabaseHandler.getInstance().addUser(user);
		return user;
	}
}
