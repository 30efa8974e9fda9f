/* Stand-in for the AndEngine GLES2 engine: a bitmap placed at a spot of an atlas. */
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;

public interface IBitmapTextureAtlasSource
{
	public int getTextureX();

	public int getTextureY();

	public void setTextureX(int pTextureX);

	public void setTextureY(int pTextureY);

	public int getTextureWidth();

	public int getTextureHeight();

	public IBitmapTextureAtlasSource deepCopy();

	public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig);
}
