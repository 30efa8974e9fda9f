/* Stand-in for the AndEngine GLES2 engine: texture filter options (no GL effect). */
package org.andengine.opengl.texture;

public class TextureOptions
{
	public static final TextureOptions DEFAULT = new TextureOptions(false);
	/**
	 * This is the same as DEFAULT here, while in AndEngine DEFAULT filters nearest and BILINEAR
	 * filters linear.
	 */
	public static final TextureOptions BILINEAR = new TextureOptions(false);
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(true);

	public final boolean mPreMultiplyAlpha;

	public TextureOptions(final boolean pPreMultiplyAlpha)
	{
		this.mPreMultiplyAlpha = pPreMultiplyAlpha;
	}
}
