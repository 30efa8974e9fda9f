/*
 * Formats with Locale.US, so decimal separators and digits do not change with the device language.
 * Writes into Text entities only as many characters as their buffer holds.
 */
package com.zensarel.game.fw.utils;

import org.andengine.entity.text.Text;

import java.util.Locale;

/**
 * String formatting, and writing strings into Text entities cut to fit their character buffer.
 */
public class TextUtils {

	public static String format(String fmt, Object... args) {
		return String.format(Locale.US, fmt, args);
	}

	public static String formatNumber(int value) {
		return String.valueOf(value);
	}

	/** Sets the text, cut to the entity's maximum number of characters. */
	public static void setTextTruncated(Text text, CharSequence value) {
		int max = text.getCharactersMaximum();
		// Example: with a maximum of 5, "Score: 120" is cut to "Score". A value at or under the
		// maximum is passed through unchanged.
		text.setText(value.length() > max ? value.subSequence(0, max) : value);
	}

	public static void setTextFormatted(Text text, String fmt, Object... args) {
		setTextTruncated(text, format(fmt, args));
	}
}
