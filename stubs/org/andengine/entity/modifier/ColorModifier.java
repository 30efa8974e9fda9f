/* Stand-in for the AndEngine GLES2 engine: tints an entity from one colour to another. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ColorModifier extends DurationEntityModifier {
	private final float mFromRed;
	private final float mToRed;
	private final float mFromGreen;
	private final float mToGreen;
	private final float mFromBlue;
	private final float mToBlue;

	public ColorModifier(final float pDuration, final float pFromRed, final float pToRed, final float pFromGreen, final float pToGreen, final float pFromBlue, final float pToBlue) {
		super(pDuration, null, null);
		this.mFromRed = pFromRed;
		this.mToRed = pToRed;
		this.mFromGreen = pFromGreen;
		this.mToGreen = pToGreen;
		this.mFromBlue = pFromBlue;
		this.mToBlue = pToBlue;
	}

	@Override
	protected void onSetPercentage(final IEntity pEntity, final float pPercentage) {
		pEntity.setColor(this.mFromRed + (this.mToRed - this.mFromRed) * pPercentage,
				this.mFromGreen + (this.mToGreen - this.mFromGreen) * pPercentage,
				this.mFromBlue + (this.mToBlue - this.mFromBlue) * pPercentage);
	}
}
