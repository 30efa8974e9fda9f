/* Stand-in for the AndEngine GLES2 engine: GL state and matrix stacks; every call does nothing. */
package org.andengine.opengl.util;

public class GLState
{
	private final float[] mModelViewProjectionGLMatrix = new float[16];

	public void enableBlend()
	{
	}

	public void disableBlend()
	{
	}

	public void blendFunction(final int pSourceBlendMode, final int pDestinationBlendMode)
	{
	}

	/**
	 * This is always false with no GL call, while AndEngine keeps a flag, calls glEnable and
	 * reports the earlier state.
	 */
	public boolean enableDither()
	{
		return false;
	}

	public boolean enableScissorTest()
	{
		return false;
	}

	public boolean disableScissorTest()
	{
		return false;
	}

	public boolean setScissorTestEnabled(final boolean pEnabled)
	{
		return false;
	}

	public float[] getModelViewProjectionGLMatrix()
	{
		return this.mModelViewProjectionGLMatrix;
	}

	public void loadModelViewGLMatrixIdentity()
	{
	}

	public void pushModelViewGLMatrix()
	{
	}

	public void popModelViewGLMatrix()
	{
	}

	public void pushProjectionGLMatrix()
	{
	}

	public void popProjectionGLMatrix()
	{
	}

	public void translateModelViewGLMatrixf(final float pX, final float pY, final float pZ)
	{
	}
}
