/* Stand-in for the AndEngine GLES2 engine: one glyph of a font, with its place and metrics. */
package org.andengine.opengl.font;

import java.util.HashMap;

public class Letter
{
	public final char mCharacter;
	public final int mTextureX;
	public final int mTextureY;
	public final int mWidth;
	public final int mHeight;
	public final float mOffsetX;
	public final float mOffsetY;
	public final float mAdvance;
	public final float mU;
	public final float mV;
	public final float mU2;
	public final float mV2;
	private HashMap<Character, Integer> mKernings;

	public Letter(final char pCharacter, final int pTextureX, final int pTextureY, final int pWidth, final int pHeight,
			final float pOffsetX, final float pOffsetY, final float pAdvance, final float pU, final float pV, final float pU2, final float pV2)
	{
		this.mCharacter = pCharacter;
		this.mTextureX = pTextureX;
		this.mTextureY = pTextureY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mOffsetX = pOffsetX;
		this.mOffsetY = pOffsetY;
		this.mAdvance = pAdvance;
		this.mU = pU;
		this.mV = pV;
		this.mU2 = pU2;
		this.mV2 = pV2;
	}

	public boolean isWhitespace()
	{
		return this.mWidth == 0 || this.mHeight == 0 || Character.isWhitespace(this.mCharacter);
	}

	public void addKerning(final char pCharacter, final int pKerning)
	{
		if (this.mKernings == null)
		{
			this.mKernings = new HashMap<Character, Integer>();
		}
		this.mKernings.put(pCharacter, pKerning);
	}

	/** The extra x step from this letter toward the next one. */
	public float getKerning(final char pCharacter)
	{
		final Integer kerning = this.mKernings == null ? null : this.mKernings.get(pCharacter);
		return kerning == null ? 0 : kerning;
	}
}
