/* Stand-in for the AndEngine GLES2 engine: overlap tests on rectangular shapes, on their corners in scene coordinates. */
package org.andengine.util.algorithm.collision;

import org.andengine.entity.shape.RectangularShape;

public class RectangularShapeCollisionChecker
{
	/** Fills pVertices (8 floats) with the shape's corners in scene coordinates: top left, top right, bottom right, bottom left. */
	public static void fillVertices(final RectangularShape pShape, final float[] pVertices)
	{
		final float width = pShape.getWidth();
		final float height = pShape.getHeight();
		pVertices[0] = 0;
		pVertices[1] = 0;
		pVertices[2] = width;
		pVertices[3] = 0;
		pVertices[4] = width;
		pVertices[5] = height;
		pVertices[6] = 0;
		pVertices[7] = height;
		pShape.getLocalToSceneTransformation().transform(pVertices);
	}

	public static boolean checkContains(final RectangularShape pShape, final float pX, final float pY)
	{
		final float[] vertices = new float[8];
		fillVertices(pShape, vertices);
		return ShapeCollisionChecker.checkContains(vertices, 4, pX, pY);
	}

	public static boolean checkCollision(final RectangularShape pShapeA, final RectangularShape pShapeB)
	{
		final float[] verticesA = new float[8];
		final float[] verticesB = new float[8];
		fillVertices(pShapeA, verticesA);
		fillVertices(pShapeB, verticesB);
		return ShapeCollisionChecker.checkCollision(verticesA, 4, verticesB, 4);
	}
}
