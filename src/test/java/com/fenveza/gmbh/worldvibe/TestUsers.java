package com.fenveza.gmbh.worldvibe;

import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.User;

import org.robolectric.RuntimeEnvironment;

/** Stores a user as a finished account request leaves it. */
public class TestUsers {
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
