/* Stand-in for the AndEngine GLES2 engine: moves an entity by an offset from wherever it is. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveByModifier extends DurationEntityModifier {
	private final float mX;
	private final float mY;
	private float mLastPercentage;

	public MoveByModifier(final float pDuration, final float pX, final float pY) {
		super(pDuration, null, null);
		this.mX = pX;
		this.mY = pY;
	}

	@Override
	protected void onSetPercentage(final IEntity pEntity, final float pPercentage) {
		final float step = pPercentage - this.mLastPercentage;
		this.mLastPercentage = pPercentage;
		pEntity.setPosition(pEntity.getX() + this.mX * step, pEntity.getY() + this.mY * step);
	}

	@Override
	public void reset() {
		super.reset();
		this.mLastPercentage = 0;
	}
}
