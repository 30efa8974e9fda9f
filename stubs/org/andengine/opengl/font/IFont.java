/* Stand-in for the AndEngine GLES2 engine: a font that hands out its letters. */
package org.andengine.opengl.font;

public interface IFont
{
	/** @throws IllegalArgumentException when the font has no such letter (and no '?' fallback). */
	public Letter getLetter(char pChar);

	public float getLineHeight();
}
