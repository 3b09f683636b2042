/*
 * Sends one form post and returns the reply body, with no retries.
 */
package com.brivavex.stat.sanguo.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP helpers.
 */
public class HttpURLUtils {

	/**
	 * Posts the parameters form-encoded in UTF-8 and returns the reply body; throws if the post
	 * fails or the reply status is not 200.
	 */
	public static String doPost(String url, Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// '&' goes only between pairs, so an empty map sends an empty body.
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Keys and values are encoded separately, so '=' or '&' inside a value cannot split a
			// pair; a null key or value makes URLEncoder.encode throw.
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		byte[] body = sb.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// 10 s to connect and 30 s per read; running past either throws
			// SocketTimeoutException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Sends the request and reads the status; any status but 200, even another 2xx, is
			// thrown as an error.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("POST " + url + " answered " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// Copies until read returns -1 at the end of the body.
			for (int n; (n = in.read(b)) > 0;) {
				reply.write(b, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// In finally, so the connection is released on the error paths too.
			conn.disconnect();
		}
	}
}
