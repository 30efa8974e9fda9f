/* Stand-in for the AndEngine GLES2 engine: a list of regions (tiles) of one texture; its size is the current tile's. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TiledTextureRegion implements ITiledTextureRegion
{
	protected final ITexture mTexture;
	protected final ITextureRegion[] mTextureRegions;
	protected int mCurrentTileIndex;

	public TiledTextureRegion(final ITexture pTexture, final ITextureRegion... pTextureRegions)
	{
		this.mTexture = pTexture;
		this.mTextureRegions = pTextureRegions;
	}

	@Override
	public int getTileCount()
	{
		return this.mTextureRegions.length;
	}

	@Override
	public ITextureRegion getTextureRegion(final int pTileIndex)
	{
		return this.mTextureRegions[pTileIndex];
	}

	public int getCurrentTileIndex()
	{
		return this.mCurrentTileIndex;
	}

	public void setCurrentTileIndex(final int pCurrentTileIndex)
	{
		this.mCurrentTileIndex = pCurrentTileIndex;
	}

	/** A copy with its own current tile; the tiles themselves are shared. */
	@Override
	public TiledTextureRegion deepCopy()
	{
		// Only the array is cloned and the tile objects are shared, while AndEngine's deepCopy
		// copies each tile region.
		return new TiledTextureRegion(this.mTexture, this.mTextureRegions.clone());
	}

	@Override
	public ITexture getTexture()
	{
		return this.mTexture;
	}

	@Override
	public float getTextureX()
	{
		return this.mTextureRegions[this.mCurrentTileIndex].getTextureX();
	}

	@Override
	public float getTextureY()
	{
		return this.mTextureRegions[this.mCurrentTileIndex].getTextureY();
	}

	@Override
	public float getWidth()
	{
		return this.mTextureRegions[this.mCurrentTileIndex].getWidth();
	}

	@Override
	public float getHeight()
	{
		return this.mTextureRegions[this.mCurrentTileIndex].getHeight();
	}

	@Override
	public float getScale()
	{
		return this.mTextureRegions[this.mCurrentTileIndex].getScale();
	}

	@Override
	public boolean isRotated()
	{
		return this.mTextureRegions[this.mCurrentTileIndex].isRotated();
	}
}
