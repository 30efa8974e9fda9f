/* Stand-in for the AndEngine GLES2 engine: builds a vertex layout attribute by attribute. */
package org.andengine.opengl.vbo.attribute;

public class VertexBufferObjectAttributesBuilder
{
	private final String[] mNames;
	private final int[] mSizes;
	private int mIndex;

	public VertexBufferObjectAttributesBuilder(final int pCount)
	{
		this.mNames = new String[pCount];
		this.mSizes = new int[pCount];
	}

	/**
	 * Drops pLocation, pType and pNormalized, which AndEngine's builder keeps for each attribute.
	 */
	public VertexBufferObjectAttributesBuilder add(final int pLocation, final String pName, final int pSize, final int pType, final boolean pNormalized)
	{
		this.mNames[this.mIndex] = pName;
		this.mSizes[this.mIndex] = pSize;
		this.mIndex++;
		return this;
	}

	public VertexBufferObjectAttributes build()
	{
		return new VertexBufferObjectAttributes(this.mNames, this.mSizes);
	}
}
