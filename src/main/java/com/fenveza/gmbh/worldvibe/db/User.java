/*
 * Holds one user row as a plain bean without checks. mID is the local row ID and mRemoteID the ID
 * the cloud assigned, which CloudTest compares with the server account's ID.
 */
package com.fenveza.gmbh.worldvibe.db;

/**
 * One row of the user table: local ID, nickname, password, e-mail and the ID the cloud gave.
 */
public class User {

	private int mID;
	private String mName;
	private String mPasswd;
	private String mEmail;
	private int mRemoteID;

	public int getID() {
		return mID;
	}

	public void setID(int id) {
		mID = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getPasswd() {
		return mPasswd;
	}

	public void setPasswd(String passwd) {
		mPasswd = passwd;
	}

	public String getEmail() {
		return mEmail;
	}

	/**
	 * Spelled setEMail while the getter is getEmail; callers use this exact name.
	 */
	public void setEMail(String email) {
		mEmail = email;
	}

	public int getRemoteID() {
		return mRemoteID;
	}

	public void setRemoteID(int remoteID) {
		mRemoteID = remoteID;
	}
}
