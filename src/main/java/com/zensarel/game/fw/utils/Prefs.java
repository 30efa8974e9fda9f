/*
 * Wraps one named SharedPreferences file with typed getters and setters. Every setter builds its
 * own editor and hands it to save, which writes to disk at once or applies in the background,
 * depending on commitNow. Reads go straight to the underlying store, so they see a write as soon
 * as the setter returns.
 */
package com.zensarel.game.fw.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A named SharedPreferences store. A write is seen by reads at once; commitNow also writes it to
 * disk before returning.
 */
public class Prefs {
	private final SharedPreferences prefs;

	public Prefs(Context context, String name) {
		// MODE_PRIVATE keeps the file readable only by this app. Android hands back the same store
		// for the same name, so two Prefs built with one name share their data.
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public void putString(String key, String value, boolean commitNow) {
		save(prefs.edit().putString(key, value), commitNow);
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public void putInt(String key, int value, boolean commitNow) {
		save(prefs.edit().putInt(key, value), commitNow);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value, boolean commitNow) {
		save(prefs.edit().putBoolean(key, value), commitNow);
	}

	public void remove(String key, boolean commitNow) {
		save(prefs.edit().remove(key), commitNow);
	}

	public void clear() {
		// clear always goes through apply, never commit, so the removals reach disk in the
		// background.
		save(prefs.edit().clear(), false);
	}

	/**
	 * Writes the store to disk.
	 */
	public void commit() {
		prefs.edit().commit();
	}

	public Map<String, ?> getAll() {
		return prefs.getAll();
	}

	private static void save(SharedPreferences.Editor editor, boolean commitNow) {
		if (commitNow) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
}
