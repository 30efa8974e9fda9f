/* Stand-in for the AndEngine GLES2 engine: horizontal alignment of text lines. */
package org.andengine.util;

public enum HorizontalAlign
{
	LEFT,
	CENTER,
	RIGHT;
}
