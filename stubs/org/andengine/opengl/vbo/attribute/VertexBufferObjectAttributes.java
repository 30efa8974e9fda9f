/* Stand-in for the AndEngine GLES2 engine: the vertex layout (attribute names and sizes) of a buffer. */
package org.andengine.opengl.vbo.attribute;

public class VertexBufferObjectAttributes
{
	final String[] mNames;
	final int[] mSizes;

	VertexBufferObjectAttributes(final String[] pNames, final int[] pSizes)
	{
		this.mNames = pNames;
		this.mSizes = pSizes;
	}
}
