package com.fenveza.gmbh.worldvibe.db;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Singleton facade over the database handlers. setContext must be called before any setup method.
 * The handlers are static, so they are shared across the process.
 */
public class DatabaseHandler {

	private static DatabaseHandler instance = null;

	private String TAG = Messages.getString("DatabaseHandler.0"); //$NON-NLS-1$

	private Context mContext;
	private static UserDBHandler mUserDB; // user database
	private static ProgramsDBHandler mProgramsDB; // programs database
	private static ContactDBHandler mContactDB; // contacts database

	/**
	 * This is only set through setUserDBState and does not track whether mUserDB exists.
	 */
	private boolean mUserDBup = false;

	private DatabaseHandler() {
	}

	public static synchronized DatabaseHandler getInstance() {
		if (instance == null)
			instance = new DatabaseHandler();
		return instance;
	}

	public void setContext(Context con) {
		mContext = con;
	}

	public boolean setupUserDB() {

		mUserDB = new UserDBHandler(mContext);

		// A constructor never yields null, so this always returns true.
		return mUserDB == null ? false : true;
	}

	public boolean checkFirstRunUserDB() {

		// Throws if setupUserDB has not run. Returns true only when no user exists yet.
		if (mUserDB.getUserCount() == 0) {
			Intent i = new Intent();
			i.setClassName(Messages.getString("DatabaseHandler.1"), //$NON-NLS-1$
					Messages.getString("DatabaseHandler.2")); //$NON-NLS-1$
			return true;
		} else
			return false;

	}

	public void setUserDBState(boolean state) {
		mUserDBup = state;
	}

	public boolean getUserDBState() {
		return mUserDBup;
	}

	/*
	 * All CRUD (Create, Read, Update, Delete) Operations on UserDB
	 */

	// Adding new User
	public void addUser(User user) {
		mUserDB.addUser(user);
	}

	// Updating single user
	public int updateUser(User user) {
		return mUserDB.updateUser(user);
	}

	// Deleting single user
	public void deleteUser(User user) {
		mUserDB.deleteUser(user);
	}

	// Get number of users
	public int getUserCount() {
		return mUserDB.getUserCount();
	}

	// Reading all users
	public List<User> getAllUsers() {
		// This is the only user call that tolerates a missing setup. It returns null rather than
		// an empty list.
		if (mUserDB != null)
			return mUserDB.getAllUsers();
		else
			return null;
	}

	// Reading single user
	public User getUser(int id) {
		return mUserDB.getUser(id);
	}

	public boolean setupProgramsDB() {

		mProgramsDB = new ProgramsDBHandler(mContext);

		return mProgramsDB == null ? false : true;
	}
	
	/**
	 * After this, every program call fails until setupProgramsDB runs again.
	 */
	public void closeProgramsDB(){
		if(mProgramsDB != null)
			mProgramsDB.close();
		mProgramsDB = null;
	}

	/*
	 * All CRUD (Create, Read, Update, Delete) Operations on ProgrammsDB
	 */

	// Adding new Program
	public void addProgram(Programs prg) {
		mProgramsDB.addProgram(prg);
	}

	// Updating single Program
	public int updateProgram(Programs prg) {
		return mProgramsDB.updateProgram(prg);
	}

	// Deleting single Program
	public void deleteProgram(Programs prg) {
		mProgramsDB.deleteProgram(prg);
	}

	// Reading all Programms
	public List<Programs> getAllPrograms() {
		return mProgramsDB.getAllPrograms();
	}

	// Reading single Program
	public Programs getPrograms(int id) {
		return mProgramsDB.getProgram(id);
	}

}
