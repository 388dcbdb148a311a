/*
 * Fetches one shared program in three steps: log in, post a selector taken from urls[2] to a
 * second address on the same client, then read the reply's prefixed lines into a Programs object.
 * That object includes a Base64 payload that may span many lines. Any exception along the way,
 * whether from the network, a number parse or the decode, sets mConnectionFailure. onPostExecute
 * closes the progress dialog and then either reports the failure to SharedPrograms or hands it the
 * program.
 */
package com.fenveza.gmbh.worldvibe.utils;

import android.os.AsyncTask;
import android.util.Base64;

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

public class RequestSelectedProgramTask  extends AsyncTask<String, Void, Programs>{
	
	private String TAG = Messages.getString("RequestSelectedProgramTask.0"); //$NON-NLS-1$
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs only after
	 * doInBackground has returned.
	 */
	private boolean mConnectionFailure = false;
	
	protected Programs doInBackground(String... urls )
	{
		// Returned even after a failure, when it may be only partly filled; onPostExecute drops it
		// in that case.
		Programs prg = new Programs();
	
		HttpClient		 	httpclient 	= new DefaultHttpClient();
		HttpResponse	 	response	= null;
		HttpPost 		 	httplogin 	= new HttpPost(Messages.getString("RequestSelectedProgramTask.2")); //$NON-NLS-1$
		HttpPost 		 	httppost 	= new HttpPost(Messages.getString("RequestSelectedProgramTask.3")); //$NON-NLS-1$
		BufferedReader 	 	rd;
		

		
		try {
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		    nameValuePairs.add(new BasicNameValuePair(Messages.getString("RequestSelectedProgramTask.4"), urls[0])); //$NON-NLS-1$
		    nameValuePairs.add(new BasicNameValuePair(Messages.getString("RequestSelectedProgramTask.5"), urls[1])); //$NON-NLS-1$
		    
		    httplogin.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		    response = httpclient.execute(httplogin);
		    
		    // The login body is read to its end so the client's connection is free for the second
		    // post.
		    rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		    String line = Messages.getString("RequestSelectedProgramTask.6"); //$NON-NLS-1$
		    // consume the login response
		    while ((line = rd.readLine()) != null) {
			}
		    
		    
		    List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(2);
		    nameValuePairs1.add(new BasicNameValuePair(Messages.getString("RequestSelectedProgramTask.7"), urls[2])); //$NON-NLS-1$

		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs1));

		    // Execute HTTP Post Request
		    response = httpclient.execute(httppost);
		    
		    rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		    line = Messages.getString("RequestSelectedProgramTask.8"); //$NON-NLS-1$
		    // Once the blob start line has been seen, every later line of the reply is appended to
		    // the payload.
		    boolean inBlobBlock = false;
		    String name 	= Messages.getString("RequestSelectedProgramTask.9"); //$NON-NLS-1$
		    String id 		= Messages.getString("RequestSelectedProgramTask.10"); //$NON-NLS-1$
		    String comment 	= Messages.getString("RequestSelectedProgramTask.11"); //$NON-NLS-1$
		    String len 		= Messages.getString("RequestSelectedProgramTask.12"); //$NON-NLS-1$
		    String rank 	= Messages.getString("RequestSelectedProgramTask.13"); //$NON-NLS-1$
		    String blobstr 	= Messages.getString("RequestSelectedProgramTask.14"); //$NON-NLS-1$
		    
		    while ((line = rd.readLine()) != null) {
		    	if ( line.startsWith(Messages.getString("RequestSelectedProgramTask.15"))) { //$NON-NLS-1$
		    		// Each cut must match its prefix length: 3 characters for key .15, 5 for .16,
		    		// 8 for .17, 7 for .18, 8 for .19 and 5 for .20.
		    		id = line.substring(3);
		    	}
		    	if ( line.startsWith(Messages.getString("RequestSelectedProgramTask.16"))) { //$NON-NLS-1$
		    		name = line.substring(5);
		    	}
		    	if ( line.startsWith(Messages.getString("RequestSelectedProgramTask.17"))) { //$NON-NLS-1$
		    		comment = line.substring(8);
		    	}
		    	if ( line.startsWith(Messages.getString("RequestSelectedProgramTask.18"))) { //$NON-NLS-1$
		    		len = line.substring(7);
		    	}
		    	if ( line.startsWith(Messages.getString("RequestSelectedProgramTask.19"))) { //$NON-NLS-1$
		    		rank = line.substring(8);
		    	}
		    	
		    	// This check comes before the start check so the start line is not appended twice.
		    	// Later lines that also match a field prefix both update that field and join the
		    	// payload.
		    	if ( inBlobBlock)
		    	{
		    		blobstr += line;
		    	}
		    	if ( line.startsWith(Messages.getString("RequestSelectedProgramTask.20"))) { //$NON-NLS-1$
		    		// A start line with payload A followed by lines B and C gives A, B and C
		    		// joined without separators, which is the text the decoder receives.
		    		blobstr = line.substring(5);
		    		inBlobBlock = true;
		    	}
			}
		    
		    // If no ID, length or rating line arrived, the bundle defaults are parsed instead;
		    // non-numeric text throws and marks the request as failed.
		    prg.setInternetID(Integer.valueOf(id));
		    prg.setName(name);
		    prg.setComment(comment);
		    prg.setLength(Integer.valueOf(len));
		    prg.setRating(Float.valueOf(rank));
		    
		    // Malformed Base64 throws IllegalArgumentException, which the catch below treats as a
		    // failure.
		    byte[] blob = Base64.decode(blobstr, Base64.DEFAULT); 
		    prg.setBlob(blob);
		    
		    
		    
		} catch (Exception e) {
			mConnectionFailure = true;
		}
		// The connection manager is shut down on both paths, after the reply has been read or
		// abandoned.
		httpclient.getConnectionManager().shutdown();
	
		return prg;
	}
	
	protected void onPostExecute(Programs result)
	{
		CustomDialogs.getInstance().progressDialogStop();
		// a failed request neither lists nor plays nor saves the half-read program
		if ( mConnectionFailure )
		{
			SharedPrograms.requestFailed();
			return;
		}
		SharedPrograms.updateExistingList(result);
	}
}
