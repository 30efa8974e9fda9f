/* Stand-in for the AndEngine GLES2 engine: a list of floats. */
package org.andengine.util.adt.list;

public interface IFloatList
{
	public float get(int pIndex);

	public void add(float pItem);

	public int size();

	public void clear();
}
