/* Stand-in for the AndEngine GLES2 engine: a scene's plain background colour (drawing does nothing). */
package org.andengine.entity.scene.background;

import org.andengine.util.color.Color;

public class Background
{
	/**
	 * Only keeps the colour; AndEngine's Background also clears the screen to it when drawn.
	 */
	private final Color mColor;

	public Background(final float pRed, final float pGreen, final float pBlue)
	{
		this.mColor = new Color(pRed, pGreen, pBlue);
	}

	public Color getColor()
	{
		return this.mColor;
	}

}
