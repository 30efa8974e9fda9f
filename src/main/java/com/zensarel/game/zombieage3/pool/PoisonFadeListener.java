/*
 * Second stage of the poison timeline built in spawnPoison. When the delay after the grow ends, it
 * registers a 2-second eased fade from the emitter's current alpha to zero, and that fade's
 * FadeOutListener releases the emitter. It keeps the pool and the emitter for that listener.
 */
package com.zensarel.game.zombieage3.pool;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuartIn;

import com.zensarel.game.zombieage3.sprite.DustEmitter;

class PoisonFadeListener implements IEntityModifierListener {

	final BloodEffectPool pool;
	final DustEmitter sprite;

	PoisonFadeListener(BloodEffectPool pPool, DustEmitter spr) {
		pool = pPool;
		sprite = spr;
	}

	@Override
	public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

	}

	@Override
	public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
		sprite.registerEntityModifier(new AlphaModifier(2f, sprite.getAlpha(),
				0f, new FadeOutListener(this), EaseQuartIn.getInstance()));
	}
}
