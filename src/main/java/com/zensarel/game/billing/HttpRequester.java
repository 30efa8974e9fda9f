/*
 * Runs each form POST on a new thread and reads the whole reply. It then posts one callback to the
 * main looper whether or not the request succeeded, so listeners may touch UI state.
 */
package com.zensarel.game.billing;

import android.os.Handler;
import android.os.Looper;

import com.zensarel.game.fw.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts form data to a URL on a background thread and hands the response body to the listener
 * on the main thread (null when the request fails).
 */
public class HttpRequester {

	public interface HttpResponseListener {
		void onResponse(String result);
	}

	public static void request(final String url, final String postData, final HttpResponseListener listener) {
		// The handler is bound to the main looper explicitly, so the callback runs on the UI
		// thread even when request is called from another thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8);
					out.write(postData);
					out.close();
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = in.readLine()) != null) {
						// Every line gets a trailing newline, so a reply of ok comes back as ok
						// plus one newline even if the server sent none.
						sb.append(line).append('\n');
					}
					in.close();
					conn.disconnect();
					body = sb.toString();
				} catch (Exception e) {
					// Any failure leaves body null, including an HTTP error status that
					// getInputStream raises.
					Logger.error("HttpRequester::request() - url = ", url, e);
				}
				final String result = body;
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onResponse(result);
					}
				});
			}
		}).start();
	}
}
