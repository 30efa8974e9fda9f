/* Stand-in for the AndEngine GLES2 engine: a line from (x, y) to (x2, y2) in its parent's coordinates (nothing is drawn). */
package org.andengine.entity.primitive;

import org.andengine.entity.shape.IShape;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.shape.Shape;
import org.andengine.opengl.shader.PositionColorShaderProgram;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.algorithm.collision.RectangularShapeCollisionChecker;
import org.andengine.util.algorithm.collision.ShapeCollisionChecker;

public class Line extends Shape
{
	private float mX2;
	private float mY2;
	private float mLineWidth = 1;

	public Line(final float pX1, final float pY1, final float pX2, final float pY2, final VertexBufferObjectManager pVertexBufferObjectManager)
	{
		// The VertexBufferObjectManager argument is ignored here, while AndEngine's Line builds
		// its vertex buffer from it.
		super(pX1, pY1, PositionColorShaderProgram.getInstance());
		this.mX2 = pX2;
		this.mY2 = pY2;
	}

	public void setLineWidth(final float pLineWidth)
	{
		this.mLineWidth = pLineWidth;
	}

	/** The two end points in scene coordinates. */
	public float[] getSceneVertices()
	{
		return this.convertLocalToSceneCoordinates(new float[] { 0, 0, this.mX2 - this.mX, this.mY2 - this.mY });
	}

	/** Whether the scene point is within half the line width of the line. */
	@Override
	public boolean contains(final float pX, final float pY)
	{
		// AndEngine's Line does not support contains and throws; this stub instead measures the
		// point's distance to the segment.
		final float[] v = this.getSceneVertices();
		final float dX = v[2] - v[0], dY = v[3] - v[1];
		final float lengthSquared = dX * dX + dY * dY;
		final float t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((pX - v[0]) * dX + (pY - v[1]) * dY) / lengthSquared));
		final float nearX = v[0] + t * dX - pX, nearY = v[1] + t * dY - pY;
		return nearX * nearX + nearY * nearY <= this.mLineWidth * this.mLineWidth * 0.25f;
	}

	@Override
	public boolean collidesWith(final IShape pOtherShape)
	{
		if (pOtherShape instanceof Line)
		{
			final float[] a = this.getSceneVertices(), b = ((Line) pOtherShape).getSceneVertices();
			return ShapeCollisionChecker.checkLineCollision(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
		}
		if (pOtherShape instanceof RectangularShape)
		{
			final float[] vertices = new float[8];
			RectangularShapeCollisionChecker.fillVertices((RectangularShape) pOtherShape, vertices);
			return ShapeCollisionChecker.checkCollision(vertices, 4, this.getSceneVertices(), 2);
		}
		return false;
	}

	@Override
	public IVertexBufferObject getVertexBufferObject()
	{
		// Gives null here, where AndEngine returns the line's vertex buffer object.
		return null;
	}

	/**
	 * Does nothing here, while AndEngine writes the end points into the vertex buffer.
	 */
	@Override
	protected void onUpdateVertices()
	{
	}
}
