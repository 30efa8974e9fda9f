/* Stand-in for the AndEngine GLES2 engine: a shader program failed to link. */
package org.andengine.opengl.shader.exception;

public class ShaderProgramLinkException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ShaderProgramLinkException(final String pMessage)
	{
		super(pMessage);
	}
}
