/* Stand-in for the AndEngine GLES2 engine: a vertex buffer; nothing reaches GL. */
package org.andengine.opengl.vbo;

import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.util.GLState;

public interface IVertexBufferObject
{
	public VertexBufferObjectManager getVertexBufferObjectManager();

	public int getCapacity();

	public boolean isDirtyOnHardware();

	public void setDirtyOnHardware();

	public void bind(GLState pGLState, ShaderProgram pShaderProgram);

	public void unbind(GLState pGLState, ShaderProgram pShaderProgram);

	public void draw(int pPrimitiveType, int pCount);

	public boolean isAutoDispose();

	public boolean isDisposed();

	public void dispose();
}
