/* Stand-in for the AndEngine GLES2 engine: how text is broken into lines that fit the wrap width. */
package org.andengine.entity.text;

/**
 * AndEngine also defines CJK; this stub doesn't.
 */
public enum AutoWrap
{
	/** Only at line breaks in the text. */
	NONE,
	/** Between words (a word wider than the width keeps a line to itself). */
	WORDS,
	/** Between any two letters. */
	LETTERS;
}
