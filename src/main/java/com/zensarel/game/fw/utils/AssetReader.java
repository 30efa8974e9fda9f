/*
 * Loads whole assets through the context's AssetManager as UTF-8 text, either split into lines or
 * as one string. Errors are logged, not thrown.
 */
package com.zensarel.game.fw.utils;

import android.content.Context;

import com.badlogic.gdx.utils.Array;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads text assets. The data files are plain UTF-8 text, so the key argument is not used.
 */
public class AssetReader {

	public static Array<String> readLines(Context context, String asset) {
		Array<String> lines = new Array<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(asset), StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();
		} catch (IOException e) {
			Logger.error("AssetReader::readLines() - asset = ", asset, e);
		}
		// On failure this returns the lines read so far, possibly none, but never null.
		return lines;
	}

	public static Array<String> readLines(Context context, String asset, String key) {
		// Gives the same result as the two-argument form for any key.
		return readLines(context, asset);
	}

	/**
	 * Returns null when the asset cannot be read.
	 */
	public static String readText(Context context, String asset) {
		try {
			InputStream in = context.getAssets().open(asset);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports the end of the stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// Decoding only after all bytes are in keeps intact any multi-byte character that was
			// split across chunks.
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.error("AssetReader::readText() - asset = ", asset, e);
			return null;
		}
	}
}
