/*
 * Stores user records with an id, name, password, e-mail and remote id in one SQLite table managed
 * through SQLiteOpenHelper, and takes the table name, column names and every SQL fragment from
 * Messages. The framework calls onCreate when the database is first opened and onUpgrade when the
 * stored version is lower than DATABASE_VERSION. onUpgrade runs its own statement on the table and
 * then rebuilds it through onCreate. Each data method opens its own handle with
 * getWritableDatabase or getReadableDatabase and closes it before it returns, so no connection is
 * kept between calls. Rows are turned into User objects by reading columns by position 0 to 4.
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

/*
 * Keeps the local user accounts in an SQLite database.
 * Creating and upgrading the table is done in the hook methods onCreate() and onUpgrade(),
 * insert, update, delete and query operations are handled by the methods below.
 */
public class UserDBHandler extends SQLiteOpenHelper {

    // Database Name
    private static final String DATABASE_NAME   = Messages.getString("UserDBHandler.0");
    /**
     * Raising this number makes the framework call onUpgrade on an existing database, which
     * re-runs onCreate after its own statement on the table.
     */
    private static final int   DATABASE_VERSION = 2; 	// Database Version
    private static final String TABLE_NAME       = Messages.getString("UserDBHandler.1");

    // Table Columns names    
    private static final String KEY_ID       = Messages.getString("UserDBHandler.2");
    private static final String KEY_NAME     = Messages.getString("UserDBHandler.3");
    private static final String KEY_PASSWD   = Messages.getString("UserDBHandler.4");
    private static final String KEY_EMAIL    = Messages.getString("UserDBHandler.5");
    private static final String KEY_REMOTEID = Messages.getString("UserDBHandler.6");
    
    public static boolean runFirstTime = false; 
    
    public UserDBHandler(Context context) {
        // The null CursorFactory selects the default cursor, and the database is not opened until
        // the first getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
    	Log.i(Messages.getString("UserDBHandler.7"), Messages.getString("UserDBHandler.8"));
    	
        // The statement joins message fragments with the column names in the order id, name,
        // password, email, remote id; getUser and getAllUsers read columns by index and depend on
        // that order.
        String CREATE_USERS_TABLE = Messages.getString("UserDBHandler.9") + TABLE_NAME + Messages.getString("UserDBHandler.10")
                + KEY_ID 	   + Messages.getString("UserDBHandler.11")
                + KEY_NAME     + Messages.getString("UserDBHandler.12")
                + KEY_PASSWD   + Messages.getString("UserDBHandler.13")
                + KEY_EMAIL    + Messages.getString("UserDBHandler.14")
                + KEY_REMOTEID + Messages.getString("UserDBHandler.15")
                +		        Messages.getString("UserDBHandler.16");
        
        db.execSQL(CREATE_USERS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	Log.i(Messages.getString("UserDBHandler.17"), Messages.getString("UserDBHandler.18"));
    	
        // The table is rebuilt by the onCreate call that follows, so the upgrade leaves the table
        // exactly as onCreate defines it.
        db.execSQL(Messages.getString("UserDBHandler.19") + TABLE_NAME);
        // Create tables again
        onCreate(db);
    }

    
    // Adding new user
    void addUser(User user) {
    	Log.i(Messages.getString("UserDBHandler.20"), Messages.getString("UserDBHandler.21"));
    	
        // The id column is never put into the values, so its value is left to the table
        // definition.
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, user.getName());
        Log.i(Messages.getString("UserDBHandler.22"), user.getName());
        
        values.put(KEY_PASSWD, user.getPasswd());
        
        values.put(KEY_EMAIL, user.getEmail());
        Log.i(Messages.getString("UserDBHandler.24"), user.getEmail());
       
        values.put(KEY_REMOTEID, user.getRemoteID());
        Log.i(Messages.getString("UserDBHandler.25"), Messages.getString("UserDBHandler.26") + user.getRemoteID());
        
        long newRowId;
        // insert returns the new row id, or -1 when the row could not be written; that case is
        // only logged, and the caller is not told.
        newRowId = db.insert(
        TABLE_NAME,
        null,
        values);
        
        if ( newRowId == -1 ) {
      	   Log.i(Messages.getString("UserDBHandler.27"), Messages.getString("UserDBHandler.28") );
        }
        
        db.close(); // Closing database connection
    }
 
    // Getting single user
    User getUser(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        // Selects only the row whose id equals the argument, with the id passed as a string in the
        // selectionArgs array.
        Cursor cursor = db.query(TABLE_NAME, 
        		                 new String[] { KEY_ID, KEY_NAME, KEY_PASSWD, KEY_EMAIL, KEY_REMOTEID }, 
        		                 KEY_ID     + Messages.getString("UserDBHandler.29"),
                                 new String[] { String.valueOf(id) }, 
                                 null, 
                                 null, 
                                 null, 
                                 null);
        if (cursor != null)
            cursor.moveToFirst();
 
        // Fields are read in the projection order above, so index 0 is the id and index 4 is the
        // remote id.
        User user = new User();
        user.setID(       cursor.getInt(0) );
        user.setName(     cursor.getString(1) );
        user.setPasswd(   cursor.getString(2));
        user.setEMail(    cursor.getString(3));
        user.setRemoteID( cursor.getInt(4) );

        cursor.close();
        db.close();
        
        return user;
    }
    
    /*
     * Update a user
     */
    public int updateUser (User user) {
    	// -2 is returned only when an exception is thrown before update finishes, which sets it
    	// apart from update's own result: the number of rows changed, or 0 when no row has the
    	// user's id.
    	int res = -2;
    	
    	try {
    		SQLiteDatabase dbhelper = this.getWritableDatabase();
 
    		ContentValues values = new ContentValues();
    		values.put(KEY_NAME, user.getName());
    		values.put(KEY_PASSWD, user.getPasswd());
    		values.put(KEY_EMAIL, user.getEmail());
    		values.put(KEY_REMOTEID, user.getRemoteID());
    		
    		res = dbhelper.update(TABLE_NAME, 
    				              values, 
            	                  KEY_ID + Messages.getString("UserDBHandler.30"), 
            	                  new String[]{String.valueOf(user.getID())});
    		dbhelper.close();
    	} catch (Exception e) {
    		Log.e(Messages.getString("UserDBHandler.31"), Messages.getString("UserDBHandler.32") + e.getMessage());
    	}
    	
    	return res;
    }
    
    // Deleting single user
    public void deleteUser(User user) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows are matched only by the user's id; the other fields of the User passed in are
        // ignored.
        db.delete(TABLE_NAME, KEY_ID + Messages.getString("UserDBHandler.33"),
                new String[] { String.valueOf(user.getID()) });
        db.close();
    }
    
    // Getting user count
    public int getUserCount() {
        String countQuery = Messages.getString("UserDBHandler.34") + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // The result is the number of rows in the returned cursor, so it comes from counting rows
        // on the client side.
        int number = cursor.getCount();
        cursor.close();
        
        db.close();
        return number;
    }
    
    // Getting All Users
    public List<User> getAllUsers() {
    	Log.i(Messages.getString("UserDBHandler.35"), Messages.getString("UserDBHandler.36"));

    	List<User> userList = new ArrayList<User>();
        
        String selectQuery = Messages.getString("UserDBHandler.37") + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        // Logs the number of rows found before they are read.
        Log.i(Messages.getString("UserDBHandler.38"), Messages.getString("UserDBHandler.39") + cursor.getCount());
        
        // On an empty table moveToFirst returns false, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                User user = new User();
                // The select query's columns are read by position, in the table's column order.
                user.setID(        cursor.getInt(0));
                user.setName(      cursor.getString(1));
                user.setPasswd(    cursor.getString(2) );
                user.setEMail(     cursor.getString(3) );
                user.setRemoteID(  cursor.getInt(4) );

                userList.add(user);

            } while (cursor.moveToNext());
        }
        
        cursor.close();
        
        db.close();
        return userList;
    }
}
