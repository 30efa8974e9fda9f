/* Stand-in for the AndEngine GLES2 engine: the layout options of a text (no wrapping and no leading until set). */
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

public class TextOptions
{
	AutoWrap mAutoWrap = AutoWrap.NONE;
	float mAutoWrapWidth;
	float mLeading;
	HorizontalAlign mHorizontalAlign;

	public TextOptions()
	{
		this(HorizontalAlign.LEFT);
	}

	public TextOptions(final HorizontalAlign pHorizontalAlign)
	{
		this.mHorizontalAlign = pHorizontalAlign;
	}
}
