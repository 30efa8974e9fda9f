/* Stand-in for the AndEngine GLES2 engine: makes sounds from assets under a base path. */
package org.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;

public class SoundFactory
{
	private static String sAssetBasePath = "";

	public static String getAssetBasePath()
	{
		return sAssetBasePath;
	}

	public static void setAssetBasePath(final String pAssetBasePath)
	{
		sAssetBasePath = pAssetBasePath;
	}

	/** @throws IOException when the asset (base path plus pAssetPath) does not exist. */
	public static Sound createSoundFromAsset(final Context pContext, final String pAssetPath) throws IOException
	{
		// Checks only that it opens; AndEngine loads it into a SoundPool.
		final String assetPath = sAssetBasePath + pAssetPath;
		pContext.getAssets().open(assetPath).close();
		return new Sound(assetPath);
	}
}
