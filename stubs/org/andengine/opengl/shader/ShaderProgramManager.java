/* Stand-in for the AndEngine GLES2 engine: keeps the shader programs to load; nothing is compiled. */
package org.andengine.opengl.shader;

import java.util.ArrayList;

public class ShaderProgramManager
{
	private final ArrayList<ShaderProgram> mShaderProgramsManaged = new ArrayList<ShaderProgram>();

	public void loadShaderProgram(final ShaderProgram pShaderProgram)
	{
		if (!this.mShaderProgramsManaged.contains(pShaderProgram))
		{
			this.mShaderProgramsManaged.add(pShaderProgram);
		}
	}
}
