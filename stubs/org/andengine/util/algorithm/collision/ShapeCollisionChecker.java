/* Stand-in for the AndEngine GLES2 engine: overlap tests on polygons given as x,y pairs (scene coordinates). */
package org.andengine.util.algorithm.collision;

public class ShapeCollisionChecker
{
	/** Whether two polygons overlap: an edge of one crosses an edge of the other, or one lies inside the other. */
	public static boolean checkCollision(final float[] pVerticesA, final int pVertexCountA, final float[] pVerticesB, final int pVertexCountB)
	{
		for (int a = 0; a < pVertexCountA; a++)
		{
			final int a2 = (a + 1) % pVertexCountA;
			for (int b = 0; b < pVertexCountB; b++)
			{
				final int b2 = (b + 1) % pVertexCountB;
				if (checkLineCollision(pVerticesA[2 * a], pVerticesA[2 * a + 1], pVerticesA[2 * a2], pVerticesA[2 * a2 + 1],
						pVerticesB[2 * b], pVerticesB[2 * b + 1], pVerticesB[2 * b2], pVerticesB[2 * b2 + 1]))
				{
					return true;
				}
			}
		}
		return checkContains(pVerticesA, pVertexCountA, pVerticesB[0], pVerticesB[1])
				|| checkContains(pVerticesB, pVertexCountB, pVerticesA[0], pVerticesA[1]);
	}

	/** Whether the segments (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) touch or cross. */
	public static boolean checkLineCollision(final float pX1, final float pY1, final float pX2, final float pY2,
			final float pX3, final float pY3, final float pX4, final float pY4)
	{
		final int d1 = relativeCCW(pX3, pY3, pX4, pY4, pX1, pY1);
		final int d2 = relativeCCW(pX3, pY3, pX4, pY4, pX2, pY2);
		final int d3 = relativeCCW(pX1, pY1, pX2, pY2, pX3, pY3);
		final int d4 = relativeCCW(pX1, pY1, pX2, pY2, pX4, pY4);
		if (d1 * d2 < 0 && d3 * d4 < 0)
		{
			return true;
		}
		return (d1 == 0 && onSegment(pX3, pY3, pX4, pY4, pX1, pY1)) || (d2 == 0 && onSegment(pX3, pY3, pX4, pY4, pX2, pY2))
				|| (d3 == 0 && onSegment(pX1, pY1, pX2, pY2, pX3, pY3)) || (d4 == 0 && onSegment(pX1, pY1, pX2, pY2, pX4, pY4));
	}

	/** Whether the point lies inside the polygon (even-odd rule). */
	public static boolean checkContains(final float[] pVertices, final int pVertexCount, final float pX, final float pY)
	{
		boolean inside = false;
		for (int i = 0, j = pVertexCount - 1; i < pVertexCount; j = i++)
		{
			final float xi = pVertices[2 * i], yi = pVertices[2 * i + 1];
			final float xj = pVertices[2 * j], yj = pVertices[2 * j + 1];
			if ((yi > pY) != (yj > pY) && pX < (xj - xi) * (pY - yi) / (yj - yi) + xi)
			{
				inside = !inside;
			}
		}
		return inside;
	}

	/** The side of the line (x1,y1)-(x2,y2) the point is on: -1, 0 (on the line) or 1. */
	private static int relativeCCW(final float pX1, final float pY1, final float pX2, final float pY2, final float pX, final float pY)
	{
		final float cross = (pX2 - pX1) * (pY - pY1) - (pY2 - pY1) * (pX - pX1);
		return cross > 0 ? 1 : (cross < 0 ? -1 : 0);
	}

	private static boolean onSegment(final float pX1, final float pY1, final float pX2, final float pY2, final float pX, final float pY)
	{
		return Math.min(pX1, pX2) <= pX && pX <= Math.max(pX1, pX2) && Math.min(pY1, pY2) <= pY && pY <= Math.max(pY1, pY2);
	}
}
