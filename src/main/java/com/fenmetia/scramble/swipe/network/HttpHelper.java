/*
 * Runs HTTP requests, GET by default or POST, and reports each outcome to an EventHub as a
 * Message. The requestInBackground overloads start a new thread per call, and that thread runs
 * sendRequest either directly or through sendSimpleRequest without headers. sendRequest opens the
 * connection, maps the status to arg1, optionally collects the body into obj, and sends what, arg1
 * and the caller's ex as arg2. buildUrl is a standalone static helper that appends encoded query
 * pairs.
 */
package com.fenmetia.scramble.swipe.network;

import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpHelper {

	/**
	 * May be null; requests then still run but report nothing.
	 */
	EventHub handler;

	public HttpHelper(EventHub handler) {
		this.handler = handler;
	}

	/**
	 * arg1 is 1 for HTTP 200 and the actual status for any other code (e.g. 404). It stays 0 when
	 * the URL is malformed or the connection throws before a status is read. obj is set only when
	 * isReadBody is true: the full text on 200, and empty on other statuses. Lines are joined
	 * without separators because readLine drops line breaks. If reading throws, the lines gathered
	 * so far are still sent.
	 */
	private void sendRequest(String url, Map<String, String> headers, boolean isReadBody, boolean isPost, final int message, int ex) {
		int responseCode = 0;
		StringBuilder builder = null;
		URL mUrl;
		try {
			mUrl = new URL(url);
		} catch (MalformedURLException e) {
			// an invalid URL is still reported to the handler, with responseCode 0
			mUrl = null;
		}

		if (mUrl != null) {
			try {
				HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
				conn.setConnectTimeout(10000);
				if (headers != null && headers.size() > 0) {
					for (Map.Entry<String, String> entry : headers.entrySet()) {
						conn.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}
				if (isReadBody) {
					conn.setDoInput(true);
					builder = new StringBuilder();
				}
				if (isPost) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
				}
				conn.setInstanceFollowRedirects(true);
				conn.setUseCaches(false);

				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					responseCode = 1;
				}
				else {
					responseCode = conn.getResponseCode();
				}

				if (isReadBody && responseCode == 1) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					reader.close();
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A message id of 0 means fire and forget: the request ran, but no message is sent.
		if (handler == null || message == 0) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = message;
		msg.arg1 = responseCode;
		msg.arg2 = ex;
		if (builder != null) {
			msg.obj = builder.toString();
		}
		handler.sendMessage(msg);
	}

	private void sendSimpleRequest(String url, boolean isReadBody, boolean isPost, int message, int ex) {
		sendRequest(url, null, isReadBody, isPost, message, ex);
	}

	public void requestInBackground(final String url, final boolean isReadBody, final boolean isPost, final int message, final int ex) {
		new Thread() {
			@Override
			public void run() {
				sendSimpleRequest(url, isReadBody, isPost, message, ex);
			}
		}.start();
	}

	public void requestInBackground(final String url, final Map<String, String> headers, final boolean isReadBody,
			final boolean isPost, final int message, final int ex) {
		new Thread() {
			@Override
			public void run() {
				sendRequest(url, headers, isReadBody, isPost, message, ex);
			}
		}.start();
	}

	public static String buildUrl(String url, String[] params) {
		if (params == null || params.length < 2) {
			return url;
		}
		StringBuilder builder = new StringBuilder(url);
		for (int i = 0; i + 1 < params.length; i+=2) {
			try {
				if (TextUtils.isEmpty(params[i]) || TextUtils.isEmpty(params[i + 1])) {
					continue;
				}
				String value = URLEncoder.encode(params[i + 1], "UTF-8");
				builder.append(builder.length() == url.length() ? "?" : "&");
				builder.append(params[i]).append("=").append(value);
			} catch (Exception e) {
				// An encoding failure stops the loop, and the pairs appended so far are returned.
				break;
			}
		}
		return builder.toString();
	}

}
