/* Stand-in for the AndEngine GLES2 engine: an image asset as an atlas source, sized from the image file's own header. */
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;

public class AssetBitmapTextureAtlasSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource
{
	private final AssetManager mAssetManager;
	private final String mAssetPath;

	AssetBitmapTextureAtlasSource(final AssetManager pAssetManager, final String pAssetPath, final int pTextureX, final int pTextureY, final int pTextureWidth, final int pTextureHeight)
	{
		super(pTextureX, pTextureY, pTextureWidth, pTextureHeight);
		this.mAssetManager = pAssetManager;
		this.mAssetPath = pAssetPath;
	}

	/** Reads only the image header, for its width and height. */
	public static AssetBitmapTextureAtlasSource create(final AssetManager pAssetManager, final String pAssetPath, final int pTextureX, final int pTextureY)
	{
		final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = true;
		try (InputStream in = pAssetManager.open(pAssetPath))
		{
			BitmapFactory.decodeStream(in, null, decodeOptions);
		}
		catch (final IOException e)
		{
			// This stub throws here, while AndEngine logs the failure and builds the source from
			// whatever bounds were decoded.
			throw new IllegalArgumentException("Cannot read asset: " + pAssetPath, e);
		}
		return new AssetBitmapTextureAtlasSource(pAssetManager, pAssetPath, pTextureX, pTextureY, decodeOptions.outWidth, decodeOptions.outHeight);
	}

	@Override
	public AssetBitmapTextureAtlasSource deepCopy()
	{
		return new AssetBitmapTextureAtlasSource(this.mAssetManager, this.mAssetPath, this.mTextureX, this.mTextureY, this.mTextureWidth, this.mTextureHeight);
	}

	@Override
	public Bitmap onLoadBitmap(final Bitmap.Config pBitmapConfig)
	{
		final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = pBitmapConfig;
		try (InputStream in = this.mAssetManager.open(this.mAssetPath))
		{
			return BitmapFactory.decodeStream(in, null, decodeOptions);
		}
		catch (final IOException e)
		{
			return null;
		}
	}
}
