/* Stand-in for the AndEngine GLES2 engine: an entity with an outline that can be touched and collide. */
package org.andengine.entity.shape;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.vbo.IVertexBufferObject;

public interface IShape extends IEntity, ITouchArea
{
	public boolean collidesWith(IShape pOtherShape);

	public void setBlendingEnabled(boolean pBlendingEnabled);

	public int getBlendFunctionSource();

	public int getBlendFunctionDestination();

	public void setBlendFunction(int pBlendFunctionSource, int pBlendFunctionDestination);

	public void setShaderProgram(ShaderProgram pShaderProgram);

	public IVertexBufferObject getVertexBufferObject();
}
