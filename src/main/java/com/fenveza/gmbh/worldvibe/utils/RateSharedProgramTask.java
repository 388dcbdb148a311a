/*
 * Logs in with two form values and then posts three more values to a second address on the same
 * HttpClient, so the second request carries any cookies that the login reply set. Every address,
 * field name and line prefix comes from a Messages key. Both replies are echoed to standard
 * output, and a reply line with the ID prefix fills the first slot of the result. onPostExecute
 * ignores that result and only closes the progress dialog.
 */
package com.fenveza.gmbh.worldvibe.utils;

import android.os.AsyncTask;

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

public class RateSharedProgramTask extends AsyncTask<String, Void, String[]>{
	
	private String TAG = Messages.getString("RateSharedProgramTask.0"); //$NON-NLS-1$
	
	/**
	 * Needs at least five arguments: two login values at indices 0 and 1, then three values for
	 * the second request at indices 2 to 4.
	 */
	protected String[] doInBackground(String... urls )
	{
		// Keeps the bundle's default text when no reply line carries the ID prefix.
		String userID		= Messages.getString("RateSharedProgramTask.1"); //$NON-NLS-1$
		
		HttpClient		 	httpclient 	= new DefaultHttpClient();
		HttpResponse	 	response	= null;
		HttpPost 		 	httplogin 	= new HttpPost(Messages.getString("RateSharedProgramTask.2")); //$NON-NLS-1$
		HttpPost 		 	httppost 	= new HttpPost(Messages.getString("RateSharedProgramTask.3")); //$NON-NLS-1$
		BufferedReader 	 	rd;

		
		try {
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		    nameValuePairs.add(new BasicNameValuePair(Messages.getString("RateSharedProgramTask.4"), urls[0])); //$NON-NLS-1$
		    nameValuePairs.add(new BasicNameValuePair(Messages.getString("RateSharedProgramTask.5"), urls[1])); //$NON-NLS-1$
		    
		    httplogin.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		    response = httpclient.execute(httplogin);
		    
		    // The login body is read to its end before the second execute, which frees the
		    // client's connection for reuse.
		    rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		    String line = Messages.getString("RateSharedProgramTask.6"); //$NON-NLS-1$
		    while ((line = rd.readLine()) != null) {
		    	System.out.println(line);
			}
		    
		    
			System.out.println(Messages.getString("RateSharedProgramTask.7") + urls[0]); //$NON-NLS-1$
			// the login secret is not written to the log
			System.out.println(Messages.getString("RateSharedProgramTask.8") + "***"); //$NON-NLS-1$
		    
			// The second request is sent only after the login has completed on the same client.
			List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(2);
		    nameValuePairs1.add(new BasicNameValuePair(Messages.getString("RateSharedProgramTask.9"), urls[2])); //$NON-NLS-1$
		    nameValuePairs1.add(new BasicNameValuePair(Messages.getString("RateSharedProgramTask.10"), urls[3])); //$NON-NLS-1$
		    nameValuePairs1.add(new BasicNameValuePair(Messages.getString("RateSharedProgramTask.11"), urls[4])); //$NON-NLS-1$

		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs1));

		    // Execute HTTP Post Request
		    response = httpclient.execute(httppost);
		    
		  
			System.out.println(Messages.getString("RateSharedProgramTask.12") + urls[2]); //$NON-NLS-1$
			System.out.println(Messages.getString("RateSharedProgramTask.13") + urls[3]); //$NON-NLS-1$

			
		    rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		    line = Messages.getString("RateSharedProgramTask.14"); //$NON-NLS-1$
		    while ((line = rd.readLine()) != null) {
		    	System.out.println(line);
		    	if ( line.startsWith(Messages.getString("RateSharedProgramTask.15"))) { //$NON-NLS-1$
		    		// Drops the first three characters, so the prefix under key .15 must be
		    		// exactly three characters long.
		    		userID = line.substring(3);
		    	}
			}
		    
		   
		} catch (Exception e) {
		}
		// Reached after success and after any exception, which is dropped without logging; the
		// connections are shut down in both cases.
		httpclient.getConnectionManager().shutdown();
		

		
		// urls[3] and urls[4] are not carried into the result.
		return new String[]{ userID, urls[0], urls[1], urls[2] };
	}
	
	protected void onPostExecute(String result[])
	{

		CustomDialogs.getInstance().progressDialogStop();
	}
}
