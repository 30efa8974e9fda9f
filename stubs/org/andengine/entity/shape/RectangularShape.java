/* Stand-in for the AndEngine GLES2 engine: a shape with a width and height; it scales and rotates about its middle
 * unless told otherwise. */
package org.andengine.entity.shape;

import org.andengine.entity.primitive.Line;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.util.algorithm.collision.RectangularShapeCollisionChecker;
import org.andengine.util.algorithm.collision.ShapeCollisionChecker;

public abstract class RectangularShape extends Shape
{
	protected float mWidth;
	protected float mHeight;

	public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight, final ShaderProgram pShaderProgram)
	{
		super(pX, pY, pShaderProgram);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mRotationCenterX = this.mScaleCenterX = pWidth * 0.5f;
		this.mRotationCenterY = this.mScaleCenterY = pHeight * 0.5f;
	}

	public float getWidth()
	{
		return this.mWidth;
	}

	public float getHeight()
	{
		return this.mHeight;
	}

	public float getWidthScaled()
	{
		return this.getWidth() * this.mScaleX;
	}

	public float getHeightScaled()
	{
		return this.getHeight() * this.mScaleY;
	}

	public void setWidth(final float pWidth)
	{
		this.mWidth = pWidth;
		this.onUpdateVertices();
	}

	public void setHeight(final float pHeight)
	{
		this.mHeight = pHeight;
		this.onUpdateVertices();
	}

	public void setSize(final float pWidth, final float pHeight)
	{
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.onUpdateVertices();
	}

	/** Whether the scene point lies on the (transformed) rectangle. */
	@Override
	public boolean contains(final float pX, final float pY)
	{
		return RectangularShapeCollisionChecker.checkContains(this, pX, pY);
	}

	@Override
	public float[] getSceneCenterCoordinates()
	{
		return this.convertLocalToSceneCoordinates(this.mWidth * 0.5f, this.mHeight * 0.5f);
	}

	@Override
	public boolean collidesWith(final IShape pOtherShape)
	{
		if (pOtherShape instanceof RectangularShape)
		{
			return RectangularShapeCollisionChecker.checkCollision(this, (RectangularShape) pOtherShape);
		}
		if (pOtherShape instanceof Line)
		{
			final float[] vertices = new float[8];
			RectangularShapeCollisionChecker.fillVertices(this, vertices);
			final float[] line = ((Line) pOtherShape).getSceneVertices();
			return ShapeCollisionChecker.checkCollision(vertices, 4, line, 2);
		}
		return false;
	}
}
