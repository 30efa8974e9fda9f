/* Stand-in for the AndEngine GLES2 engine: a vertex buffer backed by a float array; binding and drawing do nothing. */
package org.andengine.opengl.vbo;

import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

public abstract class HighPerformanceVertexBufferObject implements IVertexBufferObject
{
	protected final VertexBufferObjectManager mVertexBufferObjectManager;
	protected final int mCapacity;
	protected final DrawType mDrawType;
	protected final boolean mAutoDispose;
	protected final VertexBufferObjectAttributes mVertexBufferObjectAttributes;
	protected final float[] mBufferData;
	protected boolean mDirtyOnHardware = true;
	protected boolean mDisposed;

	public HighPerformanceVertexBufferObject(final VertexBufferObjectManager pVertexBufferObjectManager, final int pCapacity, final DrawType pDrawType, final boolean pAutoDispose, final VertexBufferObjectAttributes pVertexBufferObjectAttributes)
	{
		this.mVertexBufferObjectManager = pVertexBufferObjectManager;
		this.mCapacity = pCapacity;
		this.mDrawType = pDrawType;
		this.mAutoDispose = pAutoDispose;
		this.mVertexBufferObjectAttributes = pVertexBufferObjectAttributes;
		this.mBufferData = new float[pCapacity];
	}

	@Override
	public VertexBufferObjectManager getVertexBufferObjectManager()
	{
		return this.mVertexBufferObjectManager;
	}

	@Override
	public int getCapacity()
	{
		return this.mCapacity;
	}

	@Override
	public boolean isDirtyOnHardware()
	{
		return this.mDirtyOnHardware;
	}

	@Override
	public void setDirtyOnHardware()
	{
		this.mDirtyOnHardware = true;
	}

	@Override
	public void bind(final GLState pGLState, final ShaderProgram pShaderProgram)
	{
		// Only clears the dirty flag here; AndEngine's bind also binds the GL buffer, uploads the
		// data when dirty and sets the vertex attributes.
		this.mDirtyOnHardware = false;
	}

	@Override
	public void unbind(final GLState pGLState, final ShaderProgram pShaderProgram)
	{
	}

	/**
	 * Draws nothing in this stub; AndEngine calls glDrawArrays.
	 */
	@Override
	public void draw(final int pPrimitiveType, final int pCount)
	{
	}

	@Override
	public boolean isAutoDispose()
	{
		return this.mAutoDispose;
	}

	@Override
	public boolean isDisposed()
	{
		return this.mDisposed;
	}

	@Override
	public void dispose()
	{
		this.mDisposed = true;
	}
}
