/*
 * Wraps a Prefs store named GAME_OPTIONS with typed getters and setters. Every getter reads the
 * store on each call, and every setter passes true as the third argument. The first-launch flag is
 * the one exception: it is fixed when the object is built, from whether isVibration was still
 * false then. The quality flags default to off, while ads, cloud save, sound and music default to
 * on. Name and stamp default to null.
 */
package com.zensarel.game.fw.utils;

import android.content.Context;

import com.zensarel.game.zombieage3.utils.MultiLanguageManager;

import java.util.Locale;

/**
 * The app settings, kept in their own Prefs store: the quality flags chosen at first launch,
 * language, player name, ads and the sound and music switches.
 */
public class GameOptions {
	private static final String KEY_AUTO_SAVE = "autoSave";
	private static final String KEY_HINTS = "hints";
	private static final String KEY_VIBRATION = "vibration";
	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_PLAYER_NAME = "playerName";
	private static final String KEY_ADS = "ads";
	private static final String KEY_CLOUD_SAVE = "cloudSave";
	private static final String KEY_SOUND = "sound";
	private static final String KEY_MUSIC = "music";
	private static final String KEY_STAMP = "stamp";

	private final Prefs prefs;
	private final boolean firstLaunch;

	private GameOptions(Context context) {
		prefs = new Prefs(context, "GAME_OPTIONS");
		// Read only once, so isTutorial stays true for this object's whole life, even after
		// setVibration(true).
		firstLaunch = !isVibration();
	}

	public static GameOptions create(Context context) {
		return new GameOptions(context);
	}

	public Prefs getPreferences() {
		return prefs;
	}

	/** The HD graphics flag: 2x assets and the full-size camera. */
	public boolean isAutoSave() {
		return prefs.getBoolean(KEY_AUTO_SAVE, false);
	}

	public void setAutoSave(boolean value) {
		prefs.putBoolean(KEY_AUTO_SAVE, value, true);
	}

	/** The high-quality flag, set for larger screens: more pooled effects. */
	public boolean isHints() {
		return prefs.getBoolean(KEY_HINTS, false);
	}

	public void setHints(boolean value) {
		prefs.putBoolean(KEY_HINTS, value, true);
	}

	/** False until the first launch has chosen the device defaults. */
	public boolean isVibration() {
		return prefs.getBoolean(KEY_VIBRATION, false);
	}

	public void setVibration(boolean value) {
		prefs.putBoolean(KEY_VIBRATION, value, true);
	}

	/** True on the first launch, which starts the tutorial. */
	public boolean isTutorial() {
		return firstLaunch;
	}

	/**
	 * The chosen language; before one is chosen, the one matching the system language, else EN.
	 */
	public MultiLanguageManager.Language getLanguage() {
		// When nothing is stored the value reads as -1; when fromIndex gives null, the system
		// language decides.
		MultiLanguageManager.Language language = MultiLanguageManager.Language.fromIndex(prefs.getInt(KEY_LANGUAGE, -1));
		if (language != null) {
			return language;
		}
		String system = Locale.getDefault().getLanguage();
		for (MultiLanguageManager.Language l : MultiLanguageManager.Language.values()) {
			// Matches on the language code alone, so a system locale in pt matches a Language
			// whose code is pt, whatever the region. With no match the result is EN.
			if (l.getLangCode().equals(system)) {
				return l;
			}
		}
		return MultiLanguageManager.Language.EN;
	}

	public void setLanguage(MultiLanguageManager.Language language) {
		prefs.putInt(KEY_LANGUAGE, language.getIndex(), true);
	}

	public String getPlayerName() {
		// Null until a name is set.
		return prefs.getString(KEY_PLAYER_NAME, null);
	}

	public void setPlayerName(String name) {
		prefs.putString(KEY_PLAYER_NAME, name, true);
	}

	public boolean hasAds() {
		// Ads default to on when nothing is stored.
		return prefs.getBoolean(KEY_ADS, true);
	}

	/** False turns the ads off for good. */
	public void setBannerVisible(boolean visible) {
		// Writes the same key that hasAds reads, so hasAds returns false afterwards.
		prefs.putBoolean(KEY_ADS, visible, true);
	}

	public boolean isCloudSaveEnabled() {
		return prefs.getBoolean(KEY_CLOUD_SAVE, true);
	}

	public boolean isSoundEnabled() {
		return prefs.getBoolean(KEY_SOUND, true);
	}

	public void setSoundEnabled(boolean on) {
		prefs.putBoolean(KEY_SOUND, on, true);
	}

	public boolean isMusicEnabled() {
		return prefs.getBoolean(KEY_MUSIC, true);
	}

	public void setMusicEnabled(boolean on) {
		prefs.putBoolean(KEY_MUSIC, on, true);
	}

	/** The stamp shown on the loading screen; null when none is stored. */
	public String getStamp() {
		return prefs.getString(KEY_STAMP, null);
	}

	/**
	 * Called before popups build their widgets. The settings are read from the store on every
	 * call, so there is nothing left to load.
	 */
	public void ensureLoaded() {
	}
}
