/* Stand-in for the AndEngine GLES2 engine: a plain rectangle of a texture. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion
{
	protected final ITexture mTexture;
	protected float mTextureX;
	protected float mTextureY;
	protected float mTextureWidth;
	protected float mTextureHeight;
	protected final float mScale;
	protected final boolean mRotated;

	public TextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pTextureWidth, final float pTextureHeight)
	{
		this(pTexture, pTextureX, pTextureY, pTextureWidth, pTextureHeight, 1, false);
	}

	public TextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pTextureWidth, final float pTextureHeight, final float pScale, final boolean pRotated)
	{
		this.mTexture = pTexture;
		this.mTextureX = pTextureX;
		this.mTextureY = pTextureY;
		this.mTextureWidth = pTextureWidth;
		this.mTextureHeight = pTextureHeight;
		this.mScale = pScale;
		this.mRotated = pRotated;
	}

	@Override
	public ITexture getTexture()
	{
		return this.mTexture;
	}

	@Override
	public float getTextureX()
	{
		return this.mTextureX;
	}

	@Override
	public float getTextureY()
	{
		return this.mTextureY;
	}

	/** The size on screen: a rotated region's width is its height in the texture. */
	@Override
	public float getWidth()
	{
		return (this.mRotated ? this.mTextureHeight : this.mTextureWidth) * this.mScale;
	}

	@Override
	public float getHeight()
	{
		return (this.mRotated ? this.mTextureWidth : this.mTextureHeight) * this.mScale;
	}

	@Override
	public float getScale()
	{
		return this.mScale;
	}

	@Override
	public boolean isRotated()
	{
		return this.mRotated;
	}
}
