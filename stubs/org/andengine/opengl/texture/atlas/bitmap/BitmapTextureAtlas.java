/* Stand-in for the AndEngine GLES2 engine: a texture that holds placed bitmap sources; nothing is drawn or uploaded. */
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;

public class BitmapTextureAtlas implements ITexture
{
	private final TextureManager mTextureManager;
	private final int mWidth;
	private final int mHeight;
	private final TextureOptions mTextureOptions;
	private final ArrayList<IBitmapTextureAtlasSource> mTextureAtlasSources = new ArrayList<IBitmapTextureAtlasSource>();

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight)
	{
		this(pTextureManager, pWidth, pHeight, BitmapTextureFormat.RGBA_8888, TextureOptions.DEFAULT);
	}

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final TextureOptions pTextureOptions)
	{
		this(pTextureManager, pWidth, pHeight, BitmapTextureFormat.RGBA_8888, pTextureOptions);
	}

	/**
	 * pBitmapTextureFormat is dropped here, while AndEngine uses it as the pixel format for the
	 * upload.
	 */
	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final BitmapTextureFormat pBitmapTextureFormat, final TextureOptions pTextureOptions)
	{
		this.mTextureManager = pTextureManager;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mTextureOptions = pTextureOptions;
	}

	@Override
	public int getWidth()
	{
		return this.mWidth;
	}

	@Override
	public int getHeight()
	{
		return this.mHeight;
	}

	@Override
	public TextureOptions getTextureOptions()
	{
		return this.mTextureOptions;
	}

	/**
	 * There is no bounds check here, while AndEngine throws when the source does not fit inside
	 * the atlas.
	 */
	public void addTextureAtlasSource(final IBitmapTextureAtlasSource pTextureAtlasSource, final int pTextureX, final int pTextureY)
	{
		pTextureAtlasSource.setTextureX(pTextureX);
		pTextureAtlasSource.setTextureY(pTextureY);
		this.mTextureAtlasSources.add(pTextureAtlasSource);
	}

	public void clearTextureAtlasSources()
	{
		this.mTextureAtlasSources.clear();
	}

	@Override
	public void load()
	{
		this.mTextureManager.loadTexture(this);
	}

	@Override
	public void unload()
	{
		this.mTextureManager.unloadTexture(this);
	}

	@Override
	public boolean isLoaded()
	{
		return this.mTextureManager.hasLoadedTexture(this);
	}
}
