/* Stand-in for the AndEngine GLES2 engine: a sprite whose texture is shown without tinting (only alpha counts when drawn). */
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class UncoloredSprite extends Sprite
{
	public UncoloredSprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager)
	{
		// Built exactly as Sprite here; AndEngine's UncoloredSprite leaves colour out of its
		// vertices.
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
	}

	public UncoloredSprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
	}
}
