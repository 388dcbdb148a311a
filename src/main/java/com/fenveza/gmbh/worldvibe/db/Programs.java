/*
 * Holds one vibration program as a plain bean with getters and setters and no checks. Nothing here
 * ties mLength to the size of mBlob or checks the format of mDate; callers keep them consistent.
 * getBlob and setBlob hand over the array itself, so changes to the returned array show up in the
 * held program.
 */
package com.fenveza.gmbh.worldvibe.db;

/**
 * One vibration program: name, comment, length in steps, the recorded data (three bytes a step),
 * its rating, the cloud's ID (0 for an own program) and the date.
 */
public class Programs {

	private int mID;
	private String mName;
	private String mComment;
	private int mLength;
	private byte[] mBlob;
	private float mRating;
	/**
	 * Compared with 0 to tell an own program from one taken from the cloud.
	 */
	private int mInternetID;
	private String mDate;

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

	public String getComment() {
		return mComment;
	}

	public void setComment(String comment) {
		mComment = comment;
	}

	public int getLength() {
		return mLength;
	}

	public void setLength(int length) {
		mLength = length;
	}

	public byte[] getBlob() {
		return mBlob;
	}

	public void setBlob(byte[] blob) {
		mBlob = blob;
	}

	public float getRating() {
		return mRating;
	}

	public void setRating(float rating) {
		mRating = rating;
	}

	public int getInternetID() {
		return mInternetID;
	}

	public void setInternetID(int internetID) {
		mInternetID = internetID;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		mDate = date;
	}
}
