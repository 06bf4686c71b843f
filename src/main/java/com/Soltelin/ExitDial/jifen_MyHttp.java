package com.Soltelin.ExitDial;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs to a URL as given and returns the answer as text, or null when the request fails.
 */
public class jifen_MyHttp {
	private String url;

	public jifen_MyHttp(String url) {
		this.url = url;
	}

	/**
	 * Sends a POST with no body. Any status but 200, and any exception, gives null.
	 */
	public String httpPost() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops line ends, so a multi-line answer comes back as one line.
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
