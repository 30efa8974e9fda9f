/* Stand-in for the AndEngine GLES2 engine: a texture; nothing is uploaded to GL. */
package org.andengine.opengl.texture;

public interface ITexture
{
	public int getWidth();

	public int getHeight();

	public TextureOptions getTextureOptions();

	public void load();

	public void unload();

	public boolean isLoaded();
}
