/*
 * Persists programs as rows of one SQLite table, with the database name, table name, column names
 * and SQL fragments all read from Messages. Callers can insert, read, update and delete a Programs
 * row by its id, or read all rows or a count. addProgram, getProgram, getAllPrograms,
 * updateProgram and deleteProgram each open the database through the helper, do one operation and
 * close it again. Rows become Programs by column position 0 to 7, in the order id, name, comment,
 * length, blob, rating, internet id, date.
 */
package com.fenveza.gmbh.worldvibe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQLiteOpenHelper lifecycle calls onCreate when the database file is first opened through
 * getReadableDatabase or getWritableDatabase. It calls onUpgrade when DATABASE_VERSION exceeds the
 * stored version, which here drops the table and its programs.
 */
public class ProgramsDBHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = Messages.getString("ProgramsDBHandler.0"); //$NON-NLS-1$

	// Table name
	private static final String TABLE_NAME = Messages.getString("ProgramsDBHandler.1"); //$NON-NLS-1$

	// Table Columns names
	private static final String KEY_ID = Messages.getString("ProgramsDBHandler.2"); //$NON-NLS-1$
	private static final String KEY_NAME = Messages.getString("ProgramsDBHandler.3"); //$NON-NLS-1$
	private static final String KEY_COMMENT = Messages.getString("ProgramsDBHandler.4"); //$NON-NLS-1$
	private static final String KEY_LENGTH = Messages.getString("ProgramsDBHandler.5"); //$NON-NLS-1$
	private static final String KEY_BLOB = Messages.getString("ProgramsDBHandler.6"); //$NON-NLS-1$
	private static final String KEY_RATING = Messages.getString("ProgramsDBHandler.7"); //$NON-NLS-1$
	private static final String KEY_INTERNETID = Messages.getString("ProgramsDBHandler.8"); //$NON-NLS-1$
	private static final String KEY_DATE = Messages.getString("ProgramsDBHandler.9"); //$NON-NLS-1$

	/**
	 * This flag is static and shared by all instances. It becomes true once onCreate has run in
	 * this process, and this class never resets it.
	 */
	public static boolean runFirstTime = false;

	/**
	 * Only records the name and version; no database is opened until a read or write method runs.
	 */
	public ProgramsDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The statement is concatenated from resource fragments placed around each column name. A
		// missing key comes back as the key wrapped in '!', and that text ends up in the SQL.
		String CREATE_PROGRAMS_TABLE = Messages.getString("ProgramsDBHandler.10") + TABLE_NAME + Messages.getString("ProgramsDBHandler.11") //$NON-NLS-1$ 
				+ KEY_ID + Messages.getString("ProgramsDBHandler.12") //$NON-NLS-1$
				+ KEY_NAME + Messages.getString("ProgramsDBHandler.13") //$NON-NLS-1$
				+ KEY_COMMENT + Messages.getString("ProgramsDBHandler.14") //$NON-NLS-1$
				+ KEY_LENGTH + Messages.getString("ProgramsDBHandler.15") //$NON-NLS-1$
				+ KEY_BLOB + Messages.getString("ProgramsDBHandler.16") //$NON-NLS-1$
				+ KEY_RATING + Messages.getString("ProgramsDBHandler.17") //$NON-NLS-1$
				+ KEY_INTERNETID + Messages.getString("ProgramsDBHandler.18") //$NON-NLS-1$
				+ KEY_DATE + Messages.getString("ProgramsDBHandler.19") //$NON-NLS-1$
				+ Messages.getString("ProgramsDBHandler.20"); //$NON-NLS-1$
		db.execSQL(CREATE_PROGRAMS_TABLE);
		Log.i(Messages.getString("ProgramsDBHandler.21"),Messages.getString("ProgramsDBHandler.22") + runFirstTime); //$NON-NLS-1$ //$NON-NLS-2$
		// The two log calls show the flag before and after it is set.
		runFirstTime = true;
		Log.i(Messages.getString("ProgramsDBHandler.23"),Messages.getString("ProgramsDBHandler.24") + runFirstTime); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL(Messages.getString("ProgramsDBHandler.25") + TABLE_NAME); //$NON-NLS-1$

		// Create tables again
		onCreate(db);
	}

	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */

	// Adding new Program
	void addProgram(Programs prg) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, prg.getName()); // Program Name
		values.put(KEY_COMMENT, prg.getComment()); // Program's comment
		values.put(KEY_LENGTH, prg.getLength()); // Program length
		values.put(KEY_BLOB, prg.getBlob()); // Program data
		values.put(KEY_RATING, prg.getRating()); // Rating
		values.put(KEY_INTERNETID, prg.getInternetID()); // ID from internet
		values.put(KEY_DATE, prg.getDate()); // date

		// Inserting Row
		db.insert(TABLE_NAME, null, values);
		// The row id returned by insert is discarded, so callers do not learn the new id from this
		// method.
		db.close(); // Closing database connection
	}

	// Getting single Program
	Programs getProgram(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME, new String[] { KEY_ID, KEY_NAME,
				KEY_COMMENT, KEY_LENGTH, KEY_BLOB, KEY_RATING, KEY_INTERNETID,
				KEY_DATE }, KEY_ID + Messages.getString("ProgramsDBHandler.26"), //$NON-NLS-1$
				new String[] { String.valueOf(id) }, null, null, null, null);
		// If no row has this id the cursor is empty, and the first getter below throws instead of
		// returning null.
		if (cursor != null)
			cursor.moveToFirst();

		Programs prg = new Programs();
		// Columns are read by position, matching the projection above. getAllPrograms uses the
		// same positions with a query from Messages, so that query must return its columns in this
		// order too.
		prg.setID(cursor.getInt(0));
		prg.setName(cursor.getString(1));
		prg.setComment(cursor.getString(2));
		prg.setLength(cursor.getInt(3));
		prg.setBlob(cursor.getBlob(4));
		prg.setRating(cursor.getFloat(5));
		prg.setInternetID(cursor.getInt(6));
		prg.setDate(cursor.getString(7));

		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}
		db.close();

		return prg;
	}

	// Getting All Programs
	public List<Programs> getAllPrograms() {
		List<Programs> programList = new ArrayList<Programs>();
		// Select All Query
		String selectQuery = Messages.getString("ProgramsDBHandler.27") + TABLE_NAME; //$NON-NLS-1$

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Programs prg = new Programs();
				prg.setID(cursor.getInt(0));
				prg.setName(cursor.getString(1));
				prg.setComment(cursor.getString(2));
				prg.setLength(cursor.getInt(3));
				prg.setBlob(cursor.getBlob(4));
				prg.setRating(cursor.getFloat(5));
				prg.setInternetID(cursor.getInt(6));
				prg.setDate(cursor.getString(7));
				// Adding program to list
				programList.add(prg);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		// return program list
		return programList;
	}

	// Updating single program
	public int updateProgram(Programs prg) {
		// -2 is returned only when an exception is caught; otherwise the result is update's
		// affected row count, which is 0 for an unknown id.
		int res = -2;
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(KEY_NAME, prg.getName());
			values.put(KEY_COMMENT, prg.getComment());
			values.put(KEY_LENGTH, prg.getLength());
			values.put(KEY_BLOB, prg.getBlob()); // Program data
			values.put(KEY_RATING, prg.getRating());
			values.put(KEY_INTERNETID, prg.getInternetID());
			values.put(KEY_DATE, prg.getDate());

			// updating row
			res = db.update(TABLE_NAME, values, KEY_ID
					+ Messages.getString("ProgramsDBHandler.28"), new String[] { String.valueOf(prg.getID()) }); //$NON-NLS-1$
			db.close();
		} catch (Exception e) {
			Log.e(Messages.getString("ProgramsDBHandler.29"),Messages.getString("ProgramsDBHandler.30") + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return res;
	}

	// Deleting single program
	public void deleteProgram(Programs prg) {
		// An id with no matching row deletes nothing and reports nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, KEY_ID + Messages.getString("ProgramsDBHandler.31"), //$NON-NLS-1$
				new String[] { String.valueOf(prg.getID()) });
		db.close();
	}

	// Getting programs Count
	public int getProgramCount() {
		String countQuery = Messages.getString("ProgramsDBHandler.32") + TABLE_NAME; //$NON-NLS-1$
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		// The count is the number of rows the query from Messages returns, so it matches the
		// program count only if that query yields one row per stored program.
		int count = cursor.getCount();
		cursor.close();

		// return count
		return count;
	}

}
