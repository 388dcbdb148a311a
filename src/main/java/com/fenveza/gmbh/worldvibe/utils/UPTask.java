/*
 * Sends one request to the web server in the background, in the same two-step pattern as the other
 * tasks. It first posts urls[0] and urls[1] to one endpoint and prints the answer. It then posts
 * five fields from urls[2] to urls[6] on the same client and takes likecount from the reply line
 * with a given prefix. onPostExecute is empty, so the returned array reaches no UI here.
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

public class UPTask extends AsyncTask<String, Void, String[]> {

	private String TAG = Messages.getString("UPTask.0");

	@Override
	protected String[] doInBackground(String... urls) {
		// Returned as is when no reply line matches the prefix or when any step in the try throws.
		String likecount = Messages.getString("UPTask.1");

		// Log in to the web server, then send the request
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httplogin = new HttpPost(Messages.getString("UPTask.2"));
		HttpPost httppost = new HttpPost(Messages.getString("UPTask.3"));
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			// These two values go only to the first request; its response is printed and not
			// otherwise checked.
			nameValuePairs.add(new BasicNameValuePair(Messages.getString("UPTask.4"),
					urls[0]));
			nameValuePairs.add(new BasicNameValuePair(Messages.getString("UPTask.5"),
					urls[1]));
			httplogin.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httplogin);
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String line = Messages.getString("UPTask.6");
			while ((line = rd.readLine()) != null) {
				System.out.println(line);
			}
			// start POST

			// Add your data
			List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(
					2);
			// The five form values come from urls[2] through urls[6], so seven arguments are
			// expected.
			nameValuePairs1.add(new BasicNameValuePair(Messages.getString("UPTask.7"),
					urls[2]));
			nameValuePairs1.add(new BasicNameValuePair(Messages.getString("UPTask.8"),
					urls[3]));
			nameValuePairs1.add(new BasicNameValuePair(Messages.getString("UPTask.9"),
					urls[4]));
			nameValuePairs1.add(new BasicNameValuePair(Messages.getString("UPTask.10"),
					urls[5]));
			nameValuePairs1.add(new BasicNameValuePair(Messages.getString("UPTask.11"),
					urls[6]));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs1));

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);
			BufferedReader rd1 = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			line = Messages.getString("UPTask.12");
			while ((line = rd1.readLine()) != null) {
				System.out.println(line);
				// The last matching line wins, with its first three characters dropped.
				if (line.startsWith(Messages.getString("UPTask.13"))) {
					likecount = line.substring(3);
				}
			}

		} catch (Exception e) {

		}
		// Reached after both success and failure, so the connections are always released.
		httpclient.getConnectionManager().shutdown();

		// The array is built outside the try from likecount and urls[0] to urls[2].
		return new String[] { likecount, urls[0], urls[1], urls[2] };
	}

	/**
	 * Does nothing with the result and leaves any progress dialog as it is.
	 */
	@Override
	protected void onPostExecute(String[] result) {
	}

}
