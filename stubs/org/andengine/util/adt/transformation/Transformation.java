/* Stand-in for the AndEngine GLES2 engine: a 2D affine transformation (x' = a*x + c*y + tx, y' = b*x + d*y + ty). */
package org.andengine.util.adt.transformation;

public class Transformation
{
	private float a = 1, b = 0, c = 0, d = 1, tx = 0, ty = 0;

	public Transformation postTranslate(final float pX, final float pY)
	{
		this.tx += pX;
		this.ty += pY;
		return this;
	}

	public Transformation postScale(final float pScaleX, final float pScaleY)
	{
		this.a *= pScaleX; this.c *= pScaleX; this.tx *= pScaleX;
		this.b *= pScaleY; this.d *= pScaleY; this.ty *= pScaleY;
		return this;
	}

	/** Rotates by degrees, clockwise on a y-down screen. */
	public Transformation postRotate(final float pAngle)
	{
		final double rad = Math.toRadians(pAngle);
		final float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
		final float a = this.a, b = this.b, c = this.c, d = this.d, tx = this.tx, ty = this.ty;
		this.a = a * cos - b * sin; this.b = a * sin + b * cos;
		this.c = c * cos - d * sin; this.d = c * sin + d * cos;
		this.tx = tx * cos - ty * sin; this.ty = tx * sin + ty * cos;
		return this;
	}

	/** Applies pOther after this one. */
	public Transformation postConcat(final Transformation pOther)
	{
		final float a = this.a, b = this.b, c = this.c, d = this.d, tx = this.tx, ty = this.ty;
		this.a = pOther.a * a + pOther.c * b; this.b = pOther.b * a + pOther.d * b;
		this.c = pOther.a * c + pOther.c * d; this.d = pOther.b * c + pOther.d * d;
		this.tx = pOther.a * tx + pOther.c * ty + pOther.tx; this.ty = pOther.b * tx + pOther.d * ty + pOther.ty;
		return this;
	}

	public Transformation invert()
	{
		final float det = this.a * this.d - this.b * this.c;
		final float a = this.d / det, b = -this.b / det, c = -this.c / det, d = this.a / det;
		final float tx = -(a * this.tx + c * this.ty), ty = -(b * this.tx + d * this.ty);
		this.a = a; this.b = b; this.c = c; this.d = d; this.tx = tx; this.ty = ty;
		return this;
	}

	/** Transforms the x,y pairs of the array in place. */
	public void transform(final float[] pVertices)
	{
		for (int i = 0; i + 1 < pVertices.length; i += 2)
		{
			final float x = pVertices[i], y = pVertices[i + 1];
			pVertices[i] = this.a * x + this.c * y + this.tx;
			pVertices[i + 1] = this.b * x + this.d * y + this.ty;
		}
	}
}
