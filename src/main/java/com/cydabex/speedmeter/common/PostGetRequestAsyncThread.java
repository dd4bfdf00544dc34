/*
 * Runs one HTTP request off the UI thread and passes the response body to an OnThreadCompleted
 * listener. doInBackground sends a POST when a values list was given and a GET otherwise.
 * onPostExecute then delivers the result back on the UI thread.
 */
package com.cydabex.speedmeter.common;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class PostGetRequestAsyncThread extends AsyncTask<Void, Void, String> {

	private OnThreadCompleted activityListener;
	private ArrayList<NameValuePair> valuesToPost;
	private String url;

	public PostGetRequestAsyncThread(OnThreadCompleted classLisneter,
			ArrayList<NameValuePair> valuesList, String urlToSend) {
		this.activityListener = classLisneter;
		valuesToPost = valuesList;
		url = urlToSend;
	}

	@Override
	protected String doInBackground(Void... params) {

		// Stays null if CustomHttpClient throws, so listeners must handle a null result.
		String result = null;
		try {

			if (valuesToPost != null) {
				result = CustomHttpClient.executePost(url, valuesToPost);
			} else {
				result = CustomHttpClient.executeGet(url);
			}

		} catch (Exception e) {

		}

		return result;
	}

	@Override
	protected void onPostExecute(final String result) {

		// call back to activity
		try {
			// With a null listener the result is simply dropped.
			if (activityListener != null) {
				activityListener.onThreadCompleted(result);
			}

		} catch (Exception e) {

		}
		super.onPostExecute(result);
	}
}
