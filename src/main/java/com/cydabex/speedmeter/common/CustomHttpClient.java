/*
 * Sends form-encoded POSTs and plain GETs over HttpURLConnection and returns each response body
 * decoded as UTF-8. Each public method opens its own connection and hands it to readBody, which
 * reads the stream to its end and then disconnects, so no connection outlives a call.
 */
package com.cydabex.speedmeter.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class CustomHttpClient {

	/**
	 * Posts the values as a URL-encoded form and returns the response body.
	 * */
	public static String executePost(String url, ArrayList<NameValuePair> values) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : values) {
			// Puts '&' only between pairs, so an empty list sends an empty body.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Enabling output makes HttpURLConnection send a POST instead of its default GET.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return readBody(connection);
	}

	/**
	 * Returns the body of a GET request.
	 * */
	public static String executeGet(String url) throws IOException {
		return readBody((HttpURLConnection) new URL(url).openConnection());
	}

	private static String readBody(HttpURLConnection connection) throws IOException {
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs even when reading throws, so a failed request also releases its connection.
			connection.disconnect();
		}
	}
}
