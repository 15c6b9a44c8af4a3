/*
 * Fetches a URL with a GET, copies the whole response body into memory and decodes it as UTF-8;
 * the connection is disconnected whether reading succeeds or throws.
 */
package com.ralvonix.communication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomHttpClient {

	/**
	 * In milliseconds, so 30 seconds, applied both to connecting and to each read.
	 */
	public static final int HTTP_TIMEOUT = 30 * 1000;

	/**
	 * Sends a GET to url and returns the body. A connection failure or an HTTP error status throws.
	 */
	public static String executeHttpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(HTTP_TIMEOUT);
		conn.setReadTimeout(HTTP_TIMEOUT);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
