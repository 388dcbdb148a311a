/*
 * Shares a program with the web server in the background. doInBackground posts urls[0] and urls[1]
 * to a first endpoint and prints that response. Then, on the same client, it posts six fields
 * taken from urls[2] to urls[7] and reads a shared id from the reply lines. It returns the id
 * followed by the first three arguments, while onPostExecute only stops the progress dialog.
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

/**
 * Callers pass eight strings: two for the first request and six form values for the second.
 */
public class ShareProgramTask extends AsyncTask<String, Void, String[]> {

	private String TAG = Messages.getString("ShareProgramTask.0");

	@Override
	protected String[] doInBackground(String... urls) {
		// Returned unchanged if no reply line carries the id prefix, or if any step in the try
		// throws, because the exception is discarded.
		String sharedID = Messages.getString("ShareProgramTask.1");

		// Log in to the web server, then send the program
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httplogin = new HttpPost(Messages.getString("ShareProgramTask.2"));
		HttpPost httppost = new HttpPost(Messages.getString("ShareProgramTask.3"));
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair(Messages.getString("ShareProgramTask.4"), urls[0]));
			nameValuePairs.add(new BasicNameValuePair(Messages.getString("ShareProgramTask.5"), urls[1]));
			httplogin.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httplogin);
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = Messages.getString("ShareProgramTask.6");
			while ((line = rd.readLine()) != null) {
				System.out.println(line);
			}
			// start POST
			System.out.println(Messages.getString("ShareProgramTask.7") + urls[0]);
			// Add your data
			List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(2);
			// Form values come from urls[2] through urls[7] in order; with fewer than eight
			// arguments, the index error is swallowed by the catch below.
			nameValuePairs1.add(new BasicNameValuePair(Messages.getString("ShareProgramTask.9"), urls[2]));
			nameValuePairs1.add(new BasicNameValuePair(Messages.getString("ShareProgramTask.10"), urls[3]));
			nameValuePairs1.add(new BasicNameValuePair(Messages.getString("ShareProgramTask.11"), urls[4]));
			nameValuePairs1.add(new BasicNameValuePair(Messages.getString("ShareProgramTask.12"), urls[5]));
			nameValuePairs1.add(new BasicNameValuePair(Messages.getString("ShareProgramTask.13"), urls[6]));
			nameValuePairs1.add(new BasicNameValuePair(Messages.getString("ShareProgramTask.14"), urls[7]));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs1));

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);
			System.out.println(Messages.getString("ShareProgramTask.15") + urls[2]);
			System.out.println(Messages.getString("ShareProgramTask.16") + urls[3]);
			BufferedReader rd1 = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			line = Messages.getString("ShareProgramTask.17");
			while ((line = rd1.readLine()) != null) {
				System.out.println(line);
				// If several lines carry the prefix, the last one wins; the first three characters
				// of the line are dropped.
				if (line.startsWith(Messages.getString("ShareProgramTask.18"))) {
					sharedID = line.substring(3);
				}
			}

		} catch (Exception e) {

		}
		// Shuts the client down on both success and failure.
		httpclient.getConnectionManager().shutdown();

		// urls[0] to urls[2] are read here, outside the try, so the array is built even after a
		// failed request.
		return new String[] { sharedID, urls[0], urls[1], urls[2] };
	}

	@Override
	protected void onPostExecute(String[] result) {
		// Runs whatever the result holds; the returned id is not passed on here.
		CustomDialogs.getInstance().progressDialogStop();
	}

}
