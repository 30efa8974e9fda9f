/*
 * Ends a poison emitter's life. When the fade started by PoisonFadeListener finishes, it clears
 * the emitter's update handlers and passes the emitter to releasePoison on the same pool, which
 * hides it and returns it.
 */
package com.zensarel.game.zombieage3.pool;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.util.modifier.IModifier;

class FadeOutListener implements IEntityModifierListener {

	final PoisonFadeListener poisonListener;

	FadeOutListener(PoisonFadeListener listener) {
		poisonListener = listener;
	}

	@Override
	public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

	}

	@Override
	public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
		poisonListener.sprite.clearUpdateHandlers();
		poisonListener.pool.releasePoison(poisonListener.sprite);
	}

}
