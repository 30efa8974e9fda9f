/* Stand-in for the AndEngine GLES2 engine: a shader program; it is never compiled, linked or bound on GL. */
package org.andengine.opengl.shader;

import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

public class ShaderProgram
{
	protected final String mVertexShaderSource;
	protected final String mFragmentShaderSource;
	protected int mProgramID = -1;

	public ShaderProgram(final String pVertexShaderSource, final String pFragmentShaderSource)
	{
		this.mVertexShaderSource = pVertexShaderSource;
		this.mFragmentShaderSource = pFragmentShaderSource;
	}

	protected void link(final GLState pGLState) throws ShaderProgramLinkException
	{
	}

	/**
	 * This does nothing here, while AndEngine links the program if needed and makes it current
	 * with glUseProgram.
	 */
	public void bind(final GLState pGLState, final VertexBufferObjectAttributes pVertexBufferObjectAttributes)
	{
	}

	public void unbind(final GLState pGLState)
	{
	}

	public int getUniformLocation(final String pUniformName)
	{
		return -1;
	}
}
