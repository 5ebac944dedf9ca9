/*
 * Both public request methods encode the parameter map as a form string and pass it to request,
 * POST as the body and GET as the query. request opens the connection, applies the timeouts and
 * headers, writes any body, and reads the whole response as UTF-8.
 */
package com.talmelor.antivirus.aisecurity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form requests over HttpURLConnection. Both return the response body, or null on any failure.
 */
public class NetUtils {

	private static final int TIMEOUT = 15000;

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a missing active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static String encodeParams(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			// Keys and values are URL-encoded as UTF-8, so {q: "a b"} becomes "q=a+b"; a null
			// value is sent as the text "null", and an empty map gives "".
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	private static String request(String url, String method, Map<String, String> headers, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			// The timeout is 15 seconds each for connecting and for reading.
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
			if (body != null) {
				conn.setDoOutput(true);
				// This is set after the caller's headers, so it replaces any Content-Type they
				// passed.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getInputStream throws for HTTP error statuses, which the catch turns into null like
			// any other failure.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.e("NetUtils", method + " " + url, e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	public static String httpPost(String url, Map<String, String> headers, Map<String, String> params) {
		try {
			return request(url, "POST", headers, encodeParams(params));
		} catch (Exception e) {
			return null;
		}
	}

	public static String httpGet(String url, Map<String, String> headers, Map<String, String> params) {
		try {
			String query = encodeParams(params);
			// The "?" is added only when there are parameters.
			return request(query.length() > 0 ? url + "?" + query : url, "GET", headers, null);
		} catch (Exception e) {
			return null;
		}
	}
}
