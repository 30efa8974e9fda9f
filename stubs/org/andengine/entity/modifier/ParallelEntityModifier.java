/* Stand-in for the AndEngine GLES2 engine: runs modifiers side by side; finished when the longest one is. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.BaseModifier;

public class ParallelEntityModifier extends BaseModifier<IEntity> implements IEntityModifier {
	private final IEntityModifier[] mModifiers;

	/**
	 * An empty array is accepted here and finishes on the first update. AndEngine's constructor
	 * throws IllegalArgumentException for an empty array instead.
	 */
	public ParallelEntityModifier(final IEntityModifier... pModifiers) {
		super(null);
		this.mModifiers = pModifiers;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		if (this.mFinished) {
			return 0;
		}
		this.onModifierStarted(pEntity);
		float used = 0;
		boolean allFinished = true;
		for (final IEntityModifier modifier : this.mModifiers) {
			if (!modifier.isFinished()) {
				used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pEntity));
			}
			allFinished &= modifier.isFinished();
		}
		if (!allFinished) {
			return pSecondsElapsed;
		}
		this.onModifierFinished(pEntity);
		return used;
	}

	@Override
	public void reset() {
		super.reset();
		for (final IEntityModifier modifier : this.mModifiers) {
			modifier.reset();
		}
	}
}
