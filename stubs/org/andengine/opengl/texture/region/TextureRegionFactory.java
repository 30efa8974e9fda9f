/* Stand-in for the AndEngine GLES2 engine: makes regions of a texture. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegionFactory
{
	public static TextureRegion extractFromTexture(final ITexture pTexture, final int pTextureX, final int pTextureY, final int pWidth, final int pHeight)
	{
		return new TextureRegion(pTexture, pTextureX, pTextureY, pWidth, pHeight);
	}
}
