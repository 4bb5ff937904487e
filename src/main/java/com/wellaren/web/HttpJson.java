/*
 * Performs one blocking form POST per call and parses the whole response body as a JSON object. On
 * Android, callers have to run it off the main thread.
 */
package com.wellaren.web;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts form fields to the server and reads its JSON answer.
 */
public final class HttpJson {

	/** @param fields names and values in turn; a null value is left out */
	public static JSONObject post(String url, String... fields) throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		// Names and values are read two at a time, and a trailing name without a value is ignored.
		// Example: ("a","1","b",null,"c","x y") gives a=1&c=x+y. Only the values are URL-encoded.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			if (fields[i + 1] == null) continue;
			if (body.length() > 0) body.append('&');
			body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(15000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection.getInputStream throws IOException for an error status, so an error
		// body is never parsed as JSON.
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			connection.disconnect();
		}
	}
}
