/* Stand-in for the AndEngine GLES2 engine: a region made of tiles (animation frames). */
package org.andengine.opengl.texture.region;

public interface ITiledTextureRegion extends ITextureRegion
{
	public int getTileCount();

	public ITextureRegion getTextureRegion(int pTileIndex);

	public ITiledTextureRegion deepCopy();
}
