/*
 * Registers a new account by posting a form to an address stored under a Messages key, then saves
 * the returned remote ID together with the entered data as the local user. doInBackground runs the
 * request off the UI thread and records any exception in mConnectionFailure, which onPostExecute
 * reads on the UI thread. setContext must be called before execute, because the database setup and
 * its error toast use mContext.
 */
package com.fenveza.gmbh.worldvibe.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.fenveza.gmbh.worldvibe.RequestAccountScreen;
import com.fenveza.gmbh.worldvibe.db.DatabaseHandler;
import com.fenveza.gmbh.worldvibe.db.User;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class QueryNewAccount extends AsyncTask<String, Void, String[]>{
	
	private 		Context 			mContext 			= null;
	private 		String 				TAG 				= "QueryNewAccount";
	/**
	 * Set by any exception in doInBackground, whether from the connection or from reading the
	 * reply, and never reset.
	 */
	private 		boolean 			mConnectionFailure 	= false;
	
	public QueryNewAccount()
	{
	}
	
	public void setContext(Context con)
	{
		mContext = con;
	}
	
	/**
	 * Expects at least three arguments, the name, username and password, because index 2 is read
	 * both inside and after the try.
	 */
	protected String[] doInBackground(String... urls )
	{
		String userID		= "";
		
		HttpClient		 httpclient = new DefaultHttpClient();
		HttpResponse	 response	= null;
		HttpPost 		 httppost 	= new HttpPost(Messages.getString("QueryNewAccount.0")); //$NON-NLS-1$
		BufferedReader 	 rd;
		
		try {
		    // Add your data
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		    nameValuePairs.add(new BasicNameValuePair("desired_username", urls[1]));
		    nameValuePairs.add(new BasicNameValuePair("desired_password", urls[2]));
		    // The password is sent twice, once under each of the form's two password fields.
		    nameValuePairs.add(new BasicNameValuePair("desired_password1", urls[2]));
		    nameValuePairs.add(new BasicNameValuePair("desired_name", urls[0]));
		    
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		    // Execute HTTP Post Request
		    response = httpclient.execute(httppost);
		    
		    rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		    String line = "";
		    String ID = "ID=";
		    while ((line = rd.readLine()) != null) {
		    	
		    	if ( line.startsWith(ID)) {
		    		// A reply line "ID=42" sets userID to "42". If several lines match, the last
		    		// one wins, and if none match userID stays empty.
		    		userID = line.substring(ID.length());
		    	}
			}
		
		} catch (Exception e) {
			Log.e(TAG, "Error http: " + e);
			mConnectionFailure = true;
		}
		// Runs on both success and failure, so the client's connections are always released.
		httpclient.getConnectionManager().shutdown();
		

		
		// The ID comes first, followed by the name, username and password; onPostExecute maps
		// these onto the User by position.
		return new String[]{ userID, urls[0], urls[1], urls[2] };
	}
	
	protected void onPostExecute(String result[])
	{
		CustomDialogs.getInstance().progressDialogStop();
	
		// A reply without an ID line, e.g. a username already taken, is a failed request too.
		if(!mConnectionFailure && result[0].length() > 0)
		{
			User user = new User();
			
			user.setRemoteID(Integer.parseInt(result[0]));
			user.setName(result[1]);
			// result[2], the username, is stored as the e-mail address.
			user.setEMail(result[2]);
			user.setPasswd(result[3]);
			
			DatabaseHandler.getInstance().setContext(mContext);
			// If the user database can't be set up, a toast is shown and the method returns before
			// any user is added or success is reported.
			if(!DatabaseHandler.getInstance().setupUserDB())
			{
				Toast.makeText(mContext, com.fenveza.gmbh.worldvibe.Messages.getString("HelloScreen.1"), Toast.LENGTH_LONG).show(); //$NON-NLS-1$
				return;
			}
			
			DatabaseHandler.getInstance().setUserDBState(true);
			DatabaseHandler.getInstance().addUser(user);
			
			RequestAccountScreen.finishedWithSuccess();
		}
		else
		{
			// Shown both after a connection failure and after an empty ID, using the screen's
			// context rather than mContext.
			Toast.makeText(RequestAccountScreen.getContext(), "Sorry at the moment you do not have access to the internet, retry later.", Toast.LENGTH_LONG).show();
		}
	}
}
