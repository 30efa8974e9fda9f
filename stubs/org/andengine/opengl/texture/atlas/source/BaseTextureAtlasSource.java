/* Stand-in for the AndEngine GLES2 engine: the place and size of a source in an atlas. */
package org.andengine.opengl.texture.atlas.source;

public abstract class BaseTextureAtlasSource
{
	protected int mTextureX;
	protected int mTextureY;
	protected int mTextureWidth;
	protected int mTextureHeight;

	public BaseTextureAtlasSource(final int pTextureX, final int pTextureY, final int pTextureWidth, final int pTextureHeight)
	{
		this.mTextureX = pTextureX;
		this.mTextureY = pTextureY;
		this.mTextureWidth = pTextureWidth;
		this.mTextureHeight = pTextureHeight;
	}

	public int getTextureX()
	{
		return this.mTextureX;
	}

	public int getTextureY()
	{
		return this.mTextureY;
	}

	public void setTextureX(final int pTextureX)
	{
		this.mTextureX = pTextureX;
	}

	public void setTextureY(final int pTextureY)
	{
		this.mTextureY = pTextureY;
	}

	public int getTextureWidth()
	{
		return this.mTextureWidth;
	}

	public int getTextureHeight()
	{
		return this.mTextureHeight;
	}
}
