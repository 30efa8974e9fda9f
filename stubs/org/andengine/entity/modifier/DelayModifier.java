/* Stand-in for the AndEngine GLES2 engine: waits its time and changes nothing. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class DelayModifier extends DurationEntityModifier {
	public DelayModifier(final float pDuration) {
		super(pDuration, null, null);
	}

	public DelayModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pEntityModifierListener, null);
	}

	@Override
	protected void onSetPercentage(final IEntity pEntity, final float pPercentage) {
	}
}
