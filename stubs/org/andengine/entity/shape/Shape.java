/* Stand-in for the AndEngine GLES2 engine: an entity with a shader, a vertex buffer and a blend function (none of
 * which reach GL). */
package org.andengine.entity.shape;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.entity.Entity;

import android.opengl.GLES20;

public abstract class Shape extends Entity implements IShape
{
	public static final int BLENDFUNCTION_SOURCE_DEFAULT = GLES20.GL_SRC_ALPHA;
	public static final int BLENDFUNCTION_DESTINATION_DEFAULT = GLES20.GL_ONE_MINUS_SRC_ALPHA;
	public static final int BLENDFUNCTION_SOURCE_PREMULTIPLYALPHA_DEFAULT = GLES20.GL_ONE;

	protected int mBlendFunctionSource = BLENDFUNCTION_SOURCE_DEFAULT;
	protected int mBlendFunctionDestination = BLENDFUNCTION_DESTINATION_DEFAULT;
	protected boolean mBlendingEnabled;
	protected ShaderProgram mShaderProgram;

	public Shape(final float pX, final float pY, final ShaderProgram pShaderProgram)
	{
		super(pX, pY);
		this.mShaderProgram = pShaderProgram;
	}

	@Override
	public void setBlendingEnabled(final boolean pBlendingEnabled)
	{
		this.mBlendingEnabled = pBlendingEnabled;
	}

	@Override
	public int getBlendFunctionSource()
	{
		return this.mBlendFunctionSource;
	}

	@Override
	public int getBlendFunctionDestination()
	{
		return this.mBlendFunctionDestination;
	}

	@Override
	public void setBlendFunction(final int pBlendFunctionSource, final int pBlendFunctionDestination)
	{
		this.mBlendFunctionSource = pBlendFunctionSource;
		this.mBlendFunctionDestination = pBlendFunctionDestination;
	}

	@Override
	public void setShaderProgram(final ShaderProgram pShaderProgram)
	{
		this.mShaderProgram = pShaderProgram;
	}

	/** Not handled unless a subclass says otherwise. */
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
	{
		return false;
	}

	/** Called after the size or outline changed. */
	protected abstract void onUpdateVertices();
}
