/* Stand-in for the AndEngine GLES2 engine: the shader for textured, coloured shapes. */
package org.andengine.opengl.shader;

public class PositionColorTextureCoordinatesShaderProgram extends ShaderProgram
{
	private static PositionColorTextureCoordinatesShaderProgram INSTANCE;

	private PositionColorTextureCoordinatesShaderProgram()
	{
		// The sources are empty here, while AndEngine passes real GLSL vertex and fragment
		// shaders.
		super("", "");
	}

	public static PositionColorTextureCoordinatesShaderProgram getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new PositionColorTextureCoordinatesShaderProgram();
		}
		return INSTANCE;
	}
}
