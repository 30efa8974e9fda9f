/* Stand-in for the AndEngine GLES2 engine: the vertex buffer of a text, told when the text changes. */
package org.andengine.entity.text.vbo;

import org.andengine.entity.text.Text;
import org.andengine.opengl.vbo.IVertexBufferObject;

public interface ITextVertexBufferObject extends IVertexBufferObject
{
	public void onUpdateColor(Text pText);

	public void onUpdateVertices(Text pText);
}
