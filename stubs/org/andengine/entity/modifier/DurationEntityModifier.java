/* Stand-in for the AndEngine GLES2 engine: base of the entity modifiers that run for a fixed time. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseModifier;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class DurationEntityModifier extends BaseModifier<IEntity> implements IEntityModifier {
	protected final float mDuration;
	private final IEaseFunction mEaseFunction;
	protected float mSecondsElapsed;

	protected DurationEntityModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener, final IEaseFunction pEaseFunction) {
		super(pEntityModifierListener);
		this.mDuration = pDuration;
		this.mEaseFunction = (pEaseFunction == null) ? IEaseFunction.DEFAULT : pEaseFunction;
	}

	/** Applies the eased share (0 at the start, 1 at the end) of the modifier's span to the entity. */
	protected abstract void onSetPercentage(final IEntity pEntity, final float pPercentage);

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		if (this.mFinished) {
			return 0;
		}
		this.onModifierStarted(pEntity);
		final float used = Math.min(pSecondsElapsed, this.mDuration - this.mSecondsElapsed);
		this.mSecondsElapsed += used;
		final boolean done = this.mSecondsElapsed >= this.mDuration;
		this.onSetPercentage(pEntity, done ? 1 : this.mEaseFunction.getPercentage(this.mSecondsElapsed, this.mDuration));
		if (done) {
			this.onModifierFinished(pEntity);
		}
		return used;
	}

	@Override
	public void reset() {
		super.reset();
		this.mSecondsElapsed = 0;
	}
}
