/* Stand-in for the AndEngine GLES2 engine: a filled, coloured rectangle (it has no vertex buffer; nothing is drawn). */
package org.andengine.entity.primitive;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.shader.PositionColorShaderProgram;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Rectangle extends RectangularShape
{
	private final VertexBufferObjectManager mVertexBufferObjectManager;

	public Rectangle(final float pX, final float pY, final float pWidth, final float pHeight, final VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pWidth, pHeight, PositionColorShaderProgram.getInstance());
		this.mVertexBufferObjectManager = pVertexBufferObjectManager;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager()
	{
		return this.mVertexBufferObjectManager;
	}

	/**
	 * Returns null and no buffer is built, unlike AndEngine, whose Rectangle creates its vertex
	 * buffer from the manager.
	 */
	@Override
	public IVertexBufferObject getVertexBufferObject()
	{
		return null;
	}

	@Override
	protected void onUpdateVertices()
	{
	}
}
