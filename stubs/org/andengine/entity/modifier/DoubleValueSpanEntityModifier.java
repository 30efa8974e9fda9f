/* Stand-in for the AndEngine GLES2 engine: base of the modifiers that move two values from a start to an end. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class DoubleValueSpanEntityModifier extends DurationEntityModifier {
	private final float mFromA;
	private final float mToA;
	private final float mFromB;
	private final float mToB;

	protected DoubleValueSpanEntityModifier(final float pDuration, final float pFromA, final float pToA, final float pFromB, final float pToB, final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pEntityModifierListener, pEaseFunction);
		this.mFromA = pFromA;
		this.mToA = pToA;
		this.mFromB = pFromB;
		this.mToB = pToB;
	}

	protected abstract void onSetValues(final IEntity pEntity, final float pValueA, final float pValueB);

	@Override
	protected void onSetPercentage(final IEntity pEntity, final float pPercentage) {
		this.onSetValues(pEntity, this.mFromA + (this.mToA - this.mFromA) * pPercentage, this.mFromB + (this.mToB - this.mFromB) * pPercentage);
	}
}
