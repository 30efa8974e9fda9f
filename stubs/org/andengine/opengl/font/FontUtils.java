/* Stand-in for the AndEngine GLES2 engine: text measuring from a font's letters. */
package org.andengine.opengl.font;

public class FontUtils
{
	/** The width of one line: the letters' advances plus the kerning between them. */
	public static float measureText(final IFont pFont, final CharSequence pText)
	{
		float width = 0;
		Letter previousLetter = null;
		for (int i = 0; i < pText.length(); i++)
		{
			final Letter letter = pFont.getLetter(pText.charAt(i));
			if (previousLetter != null)
			{
				width += previousLetter.getKerning(letter.mCharacter);
			}
			// Every letter adds its advance here, while AndEngine adds offset plus width for the
			// last letter.
			width += letter.mAdvance;
			previousLetter = letter;
		}
		return width;
	}
}
