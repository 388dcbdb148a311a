/*
 * Fetches a list of shared programs from a web server in the background and hands it to
 * SharedPrograms on the UI thread. doInBackground posts two form fields taken from its first two
 * arguments to one endpoint and reads that answer to its end. It then posts a second, fixed form
 * to another endpoint through the same client and parses the line-based reply into Programs
 * objects. A failure flag set in the background is read by onPostExecute, which then either
 * reports the failure or replaces the shown list with the parsed result.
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

public class RequestSharedProgramsPopularTask extends
		AsyncTask<String, Void, List<Programs>> {

	private String TAG = Messages.getString("RequestSharedProgramsPopularTask.0");
	/**
	 * Written only in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute after
	 * doInBackground returns, so the UI thread sees the final value.
	 */
	private boolean mConnectionFailure = false;

	@Override
	protected List<Programs> doInBackground(String... urls) {
		List<Programs> prgs = new ArrayList<Programs>();

		// Request SharedList from Webserver
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httplogin = new HttpPost(Messages.getString("RequestSharedProgramsPopularTask.2"));
		HttpPost httppost = new HttpPost(Messages.getString("RequestSharedProgramsPopularTask.3"));

		// Any failure, including a number that does not parse, ends up here and marks the request
		// as failed; the result is never null.
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			// At least two arguments are needed; with fewer, the index error is caught below and
			// the task reports a failure.
			nameValuePairs.add(new BasicNameValuePair(Messages.getString("RequestSharedProgramsPopularTask.4"),
					urls[0]));
			nameValuePairs.add(new BasicNameValuePair(Messages.getString("RequestSharedProgramsPopularTask.5"),
					urls[1]));
			httplogin.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httplogin);
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String line = Messages.getString("RequestSharedProgramsPopularTask.6");
			// Consume the login response
			while ((line = rd.readLine()) != null) {
			}

			// Add your data
			List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(
					2);
			// Unlike the first request, this form carries a fixed key and value from Messages
			// rather than anything the caller passed.
			nameValuePairs1.add(new BasicNameValuePair(Messages.getString("RequestSharedProgramsPopularTask.7"),
					Messages.getString("RequestSharedProgramsPopularTask.8")));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs1));

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);
			BufferedReader rd1 = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			line = Messages.getString("RequestSharedProgramsPopularTask.9");
			// Parameter of API
			String name = Messages.getString("RequestSharedProgramsPopularTask.10");
			// These variables and name above hold the fields of the record being assembled; they
			// are not reset between records, so a field missing from one record keeps the previous
			// record's value.
			String id = Messages.getString("RequestSharedProgramsPopularTask.11");
			String comment = Messages.getString("RequestSharedProgramsPopularTask.12");
			String len = Messages.getString("RequestSharedProgramsPopularTask.13");
			String rank = Messages.getString("RequestSharedProgramsPopularTask.14");
			// Stays false until the first ID line, which only stores its id because no record is
			// open yet.
			boolean firstID = false;
			while ((line = rd1.readLine()) != null) {
				// An ID line closes the open record: for ID A, name, ID B, name, the line for B
				// adds program A to the list, and B is added after the loop.
				if (line.startsWith(Messages.getString("RequestSharedProgramsPopularTask.15"))) {
					if (firstID == false) {
						// Keeps the text after the first three characters of the line.
						id = line.substring(3);
						firstID = true;
					} else {
						// Write old program to the list
						Programs prg = new Programs();

						// A value that does not parse sets the failure flag, so programs already
						// added to the list are not shown either.
						prg.setInternetID(Integer.valueOf(id));
						prg.setName(name);
						prg.setComment(comment);
						prg.setLength(Integer.valueOf(len));
						prg.setRating(Float.valueOf(rank));
						prgs.add(prg);

						// Start the next program
						id = line.substring(3);
					}
				}
				// Field lines are matched independently of the ID check and may come in any order
				// within a record; a repeated field keeps its last value.
				if (line.startsWith(Messages.getString("RequestSharedProgramsPopularTask.16"))) {
					name = line.substring(5);
				}
				if (line.startsWith(Messages.getString("RequestSharedProgramsPopularTask.17"))) {
					comment = line.substring(8);
				}
				if (line.startsWith(Messages.getString("RequestSharedProgramsPopularTask.18"))) {
					len = line.substring(7);
				}
				if (line.startsWith(Messages.getString("RequestSharedProgramsPopularTask.19"))) {
					rank = line.substring(8);
				}
			}
			// Last Programm wasn't written; an answer without any ID line holds no programs
			if (firstID) {
				Programs prg = new Programs();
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
		// Runs after both success and failure, releasing the client's connections.
		httpclient.getConnectionManager().shutdown();

		// When the failure flag is set, this list may hold some records, but onPostExecute does
		// not use it.
		return prgs;
	}

	@Override
	protected void onPostExecute(List<Programs> result) {
		// The progress dialog is stopped before either branch runs.
		CustomDialogs.getInstance().progressDialogStop();
		// a failed request keeps the list that is shown
		if (mConnectionFailure) {
			SharedPrograms.requestFailed();
			return;
		}
		// On success, clearList runs even for an empty result; then the new list is set and
		// updateVisualList is called.
		SharedPrograms.clearList();
		SharedPrograms.setListOfPrograms(result);
		SharedPrograms.updateVisualList();

	}

}
