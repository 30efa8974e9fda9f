/*
 * Joins the parts with single spaces and writes them to logcat under one tag. error also logs each
 * Throwable part with its stack trace.
 */
package com.zensarel.game.fw.utils;

import android.util.Log;

/**
 * Debug log: the parts of a call are joined, space-separated, into one logcat line.
 */
public class Logger {
	private static final String TAG = "Game";

	public static void info(Object... parts) {
		Log.i(TAG, join(parts));
	}

	public static void debug(Object... parts) {
		Log.d(TAG, join(parts));
	}

	public static void error(Object... parts) {
		Log.e(TAG, join(parts));
		for (Object part : parts) {
			if (part instanceof Throwable) {
				Log.e(TAG, "", (Throwable) part);
			}
		}
	}

	private static String join(Object[] parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			// No space is added after a part that already ends in one, so ("url = ", x) gives url
			// = x, not two spaces.
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
				sb.append(' ');
			}
			sb.append(part);
		}
		return sb.toString();
	}
}
