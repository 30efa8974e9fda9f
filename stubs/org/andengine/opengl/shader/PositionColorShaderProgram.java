/* Stand-in for the AndEngine GLES2 engine: the shader for untextured coloured shapes. */
package org.andengine.opengl.shader;

public class PositionColorShaderProgram extends ShaderProgram
{
	private static PositionColorShaderProgram INSTANCE;

	private PositionColorShaderProgram()
	{
		// The sources are empty here, while AndEngine passes real GLSL shaders.
		super("", "");
	}

	public static PositionColorShaderProgram getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new PositionColorShaderProgram();
		}
		return INSTANCE;
	}
}
