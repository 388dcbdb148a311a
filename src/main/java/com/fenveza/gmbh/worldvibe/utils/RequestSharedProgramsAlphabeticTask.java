/*
 * Loads the list of shared programs. The task logs in with urls[0] and urls[1], then posts a fixed
 * field and value taken from Messages to a second address on the same client. It splits the reply
 * into records, each opened by an ID line and followed by name, comment, length and rating lines,
 * and turns each record into a Programs object without payload. On the UI thread, onPostExecute
 * either reports a failure or replaces the shared list and redraws it.
 */
package com.fenveza.gmbh.worldvibe.utils;

import android.os.AsyncTask;

import com.fenveza.gmbh.worldvibe.SharedPrograms;
import com.fenveza.gmbh.worldvibe.db.Programs;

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

public class RequestSharedProgramsAlphabeticTask  extends AsyncTask<String, Void, List<Programs>>{
	
	private String TAG = Messages.getString("RequestSharedProgramsAlphabeticTask.0"); //$NON-NLS-1$
	/**
	 * Set by any exception in doInBackground, including a record with a malformed number, and read
	 * only in onPostExecute.
	 */
	private boolean mConnectionFailure = false;
	
	protected List<Programs> doInBackground(String... urls )
	{
		List<Programs> prgs	= new ArrayList<Programs>();
	
		HttpClient		 	httpclient 	= new DefaultHttpClient();
		HttpResponse	 	response	= null;
		HttpPost 		 	httplogin 	= new HttpPost(Messages.getString("RequestSharedProgramsAlphabeticTask.2")); //$NON-NLS-1$
		HttpPost 		 	httppost 	= new HttpPost(Messages.getString("RequestSharedProgramsAlphabeticTask.3")); //$NON-NLS-1$
		BufferedReader 	 	rd;
		

		
		try {
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		    nameValuePairs.add(new BasicNameValuePair(Messages.getString("RequestSharedProgramsAlphabeticTask.4"), urls[0])); //$NON-NLS-1$
		    nameValuePairs.add(new BasicNameValuePair(Messages.getString("RequestSharedProgramsAlphabeticTask.5"), urls[1])); //$NON-NLS-1$
		    
		    httplogin.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		    response = httpclient.execute(httplogin);
		    
		    rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		    String line = Messages.getString("RequestSharedProgramsAlphabeticTask.6"); //$NON-NLS-1$
		    // consume the login response
		    while ((line = rd.readLine()) != null) {
			}
		    
		    
		    List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(2);
		    // The request body is the same on every run; only the login uses the task's arguments,
		    // so two arguments are enough.
		    nameValuePairs1.add(new BasicNameValuePair(Messages.getString("RequestSharedProgramsAlphabeticTask.7"), Messages.getString("RequestSharedProgramsAlphabeticTask.8"))); //$NON-NLS-1$ //$NON-NLS-2$

		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs1));

		    // Execute HTTP Post Request
		    response = httpclient.execute(httppost);
		    // Stays false until the first ID line, which has no earlier record to close.
		    boolean first = false;
		    rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		    line = Messages.getString("RequestSharedProgramsAlphabeticTask.9"); //$NON-NLS-1$
		    String name 	= Messages.getString("RequestSharedProgramsAlphabeticTask.10"); //$NON-NLS-1$
		    String id 		= Messages.getString("RequestSharedProgramsAlphabeticTask.11"); //$NON-NLS-1$
		    String comment 	= Messages.getString("RequestSharedProgramsAlphabeticTask.12"); //$NON-NLS-1$
		    String len 		= Messages.getString("RequestSharedProgramsAlphabeticTask.13"); //$NON-NLS-1$
		    String rank 	= Messages.getString("RequestSharedProgramsAlphabeticTask.14"); //$NON-NLS-1$
		    
		    while ((line = rd.readLine()) != null) {
		    	if ( line.startsWith(Messages.getString("RequestSharedProgramsAlphabeticTask.15"))) { //$NON-NLS-1$
		    		
		    		// Each later ID line closes the record gathered since the previous one. For
		    		// the lines ID 1, name a, ID 2, name b, the second ID line stores record 1
		    		// with name a, and record 2 with name b is stored after the loop.
		    		if ( !first)
		    		{
		    			// substring(3) removes the ID prefix; the other cuts remove 5, 8, 7 and 8
		    			// characters for the name, comment, length and rating prefixes.
		    			id = line.substring(3);
		    			first = true;
		    		}
		    		else
		    		{
		    			// Name, comment, length and rating are not reset between records, so a
		    			// record missing one of those lines takes the previous record's value.
		    			Programs prg =  new Programs();
		    			// A non-numeric ID, length or rating throws here, which ends the parse and
		    			// marks the whole request as failed.
		    			prg.setInternetID(Integer.valueOf(id));
		    		    prg.setName(name);
		    		    prg.setComment(comment);
		    		    prg.setLength(Integer.valueOf(len));
		    		    prg.setRating(Float.valueOf(rank));

		    		    prgs.add(prg);
		    			
		    			id = line.substring(3);
		    		}
		    	}
		    	if ( line.startsWith(Messages.getString("RequestSharedProgramsAlphabeticTask.16"))) { //$NON-NLS-1$
		    		name = line.substring(5);
		    	}
		    	if ( line.startsWith(Messages.getString("RequestSharedProgramsAlphabeticTask.17"))) { //$NON-NLS-1$
		    		comment = line.substring(8);
		    	}
		    	if ( line.startsWith(Messages.getString("RequestSharedProgramsAlphabeticTask.18"))) { //$NON-NLS-1$
		    		len = line.substring(7);
		    	}
		    	if ( line.startsWith(Messages.getString("RequestSharedProgramsAlphabeticTask.19"))) { //$NON-NLS-1$
		    		rank = line.substring(8);
		    	}
			}
		    
		    // an answer without any ID line holds no programs
		    if ( first )
		    {
		    	// The final record has no following ID line to close it, so it is stored here.
		    	Programs prg =  new Programs();
		    	prg.setInternetID(Integer.valueOf(id));
		    	prg.setName(name);
		    	prg.setComment(comment);
		    	prg.setLength(Integer.valueOf(len));
		    	prg.setRating(Float.valueOf(rank));

		    	prgs.add(prg);
		    }

		} catch (Exception e) {
			mConnectionFailure = true;
		}
		httpclient.getConnectionManager().shutdown();
	
		// May be partial after a failure; onPostExecute does not use it in that case.
		return prgs;
	}
	
	protected void onPostExecute(List<Programs> result)
	{
		CustomDialogs.getInstance().progressDialogStop();
		
		// a failed request keeps the list that is shown
		if ( mConnectionFailure )
		{
			SharedPrograms.requestFailed();
			return;
		}
		
		// The shown list is cleared and refilled only on success, then redrawn from the new
		// contents.
		SharedPrograms.clearList();
		SharedPrograms.setListOfPrograms(result);
		SharedPrograms.updateVisualList();
	}
}
