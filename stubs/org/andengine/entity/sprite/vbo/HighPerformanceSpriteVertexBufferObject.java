/* Stand-in for the AndEngine GLES2 engine: a sprite's vertex buffer; nothing reaches GL, so the updates do nothing. */
package org.andengine.entity.sprite.vbo;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.HighPerformanceVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

public class HighPerformanceSpriteVertexBufferObject extends HighPerformanceVertexBufferObject implements ITiledSpriteVertexBufferObject
{
	public HighPerformanceSpriteVertexBufferObject(final VertexBufferObjectManager pVertexBufferObjectManager, final int pCapacity, final DrawType pDrawType,
			final boolean pAutoDispose, final VertexBufferObjectAttributes pVertexBufferObjectAttributes)
	{
		super(pVertexBufferObjectManager, pCapacity, pDrawType, pAutoDispose, pVertexBufferObjectAttributes);
	}

	@Override
	public void onUpdateColor(final Sprite pSprite)
	{
	}

	/**
	 * Empty, like its neighbours; AndEngine's version writes the quad's corner positions into the
	 * buffer.
	 */
	@Override
	public void onUpdateVertices(final Sprite pSprite)
	{
	}

	@Override
	public void onUpdateTextureCoordinates(final Sprite pSprite)
	{
	}
}
