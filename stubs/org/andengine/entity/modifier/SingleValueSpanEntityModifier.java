/* Stand-in for the AndEngine GLES2 engine: base of the modifiers that move one value from a start to an end. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class SingleValueSpanEntityModifier extends DurationEntityModifier {
	private final float mFrom;
	private final float mTo;

	protected SingleValueSpanEntityModifier(final float pDuration, final float pFrom, final float pTo, final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		super(pDuration, pEntityModifierListener, pEaseFunction);
		this.mFrom = pFrom;
		this.mTo = pTo;
	}

	protected abstract void onSetValue(final IEntity pEntity, final float pValue);

	@Override
	protected void onSetPercentage(final IEntity pEntity, final float pPercentage) {
		this.onSetValue(pEntity, this.mFrom + (this.mTo - this.mFrom) * pPercentage);
	}
}
