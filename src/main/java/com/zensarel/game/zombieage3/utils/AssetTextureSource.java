/*
 * Supplies an AndEngine texture atlas with a bitmap decoded from an image stream opened by a
 * StreamOpener. fromAssetAt opens the image once and decodes only its header to learn the width
 * and height that the atlas region needs. onLoadBitmap later reopens the same path and decodes the
 * full bitmap each time the atlas asks for pixels. Both reads close their stream in a finally
 * block. deepCopy builds a copy that shares the same opener and path.
 */
package com.zensarel.game.zombieage3.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import app.math.StreamOpener;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;
import org.andengine.util.StreamUtils;

public class AssetTextureSource extends BaseTextureAtlasSource implements
		IBitmapTextureAtlasSource {

	/**
	 * Path handed to source.open on every read, so it must stay valid for as long as the atlas may
	 * reload the texture.
	 */
	private final String assetPath;
	
	private final StreamOpener source;

	/**
	 * Package-private; outside code goes through fromAsset or fromAssetAt, which measure the image
	 * so the stored width and height match what onLoadBitmap will decode.
	 */
	AssetTextureSource(StreamOpener pSource, String pAssetPath, int pTextureX,
			int pTextureY, int pTextureWidth, int pTextureHeight) {
		super(pTextureX, pTextureY, pTextureWidth, pTextureHeight);

		source = pSource;
		this.assetPath = pAssetPath;
	}

	public static AssetTextureSource fromAsset(StreamOpener source, String pAssetPath) {
		// Places the image at atlas position (0, 0).
		return fromAssetAt(source, pAssetPath, 0, 0);
	}

	public static AssetTextureSource fromAssetAt(StreamOpener source, String pAssetPath,
			int pTextureX, int pTextureY) {

		// Starts as null so the finally block has a value to pass even when open throws before
		// assigning.
		InputStream in = null;
		final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeStream returns no bitmap and allocates no pixels; it
		// only fills outWidth and outHeight, which become the texture size below.
		decodeOptions.inJustDecodeBounds = true;

		try {
			in = source.open(pAssetPath);

			BitmapFactory.decodeStream(in, null, decodeOptions);
		} finally {
			StreamUtils.close(in);
		}
		return new AssetTextureSource(source, pAssetPath, pTextureX, pTextureY,
				decodeOptions.outWidth, decodeOptions.outHeight);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public AssetTextureSource deepCopy() {
		// The copy shares the same StreamOpener and keeps the same atlas position and size.
		return new AssetTextureSource(
				source, this.assetPath, this.mTextureX, this.mTextureY, this.mTextureWidth,
				this.mTextureHeight);
	}

	@Override
	public Bitmap onLoadBitmap(final Bitmap.Config pBitmapConfig) {
		InputStream in = null;
		try {
			// A new Options object per call, so the bounds-only flag from fromAssetAt never
			// applies here.
			final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			// BitmapFactory treats inPreferredConfig as a preference and may decode to another
			// config.
			decodeOptions.inPreferredConfig = pBitmapConfig;
			in = source.open(this.assetPath);
			// A fresh stream is opened on each load; decodeStream returns null if the data cannot
			// be decoded.
			return BitmapFactory.decodeStream(in, null, decodeOptions);
		} finally {
			StreamUtils.close(in);
		}
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "(" + this.assetPath + ")";
	}
}
