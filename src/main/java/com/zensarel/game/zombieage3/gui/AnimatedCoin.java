/*
 * Displays a coin that cycles through six frames and hops into view when asked. The constructor
 * builds a tiled region from six cached coin images and attaches an AnimatedSprite child that
 * stays hidden. playAppear shows that sprite, restarts the frame animation, drops any tweens still
 * running and registers a two-stage hop. All motion and scaling is applied to the child sprite,
 * not to this entity, and getSprite and getHeight expose that sprite.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.TextureCache;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadIn;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class AnimatedCoin extends Entity {
	private AnimatedSprite coinSprite;
	protected PressableSprite.PressListener callback;

	public AnimatedCoin() {
		ITextureRegion[] regions = new ITextureRegion[] {
				TextureCache.getRegion("coin0.png"), TextureCache.getRegion("coin1.png"),
				TextureCache.getRegion("coin2.png"), TextureCache.getRegion("coin3.png"),
				TextureCache.getRegion("coin4.png"), TextureCache.getRegion("coin5.png") };
		// The six regions are packed into one tiled region so a single AnimatedSprite can step
		// through them as frames.
		final TiledTextureRegion tiledRegion = TextureCache.createTiledRegion("coin_tiled", regions);

		coinSprite = new AnimatedSprite(0, 0, tiledRegion, RGame.vbo) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		};
		attachChild(coinSprite);
		// AndEngine takes this as milliseconds per frame, so the six frames loop every 0.9
		// seconds.
		coinSprite.animate(150);

		// The coin stays hidden until playAppear.
		coinSprite.setVisible(false);
	}

	public Sprite getSprite() {
		return coinSprite;
	}

	public void setCallback(PressableSprite.PressListener pCallback) {
		callback = pCallback;
	}

	public void playAppear(int duration) {
		coinSprite.setVisible(true);

		// Both offsets scale with the screen. With SCALE_FACTOR 2 the coin moves from 0 to -80 and
		// then to 20, ending on the far side of where it started.
		float y = 10 * RGame.SCALE_FACTOR;
		float y2 = -40 * RGame.SCALE_FACTOR;
		coinSprite.animate(150);
		IEntityModifier[] subMods = new IEntityModifier[2];
		// Clearing first stops a repeated call from stacking a second hop on top of one still
		// running.
		coinSprite.clearEntityModifiers();
		// The squash and stretch pivot about the horizontal middle, three quarters of the way down
		// the sprite's height.
		coinSprite.setScaleCenter(coinSprite.getWidth() * 0.5f, coinSprite.getHeight()
				* 0.75f);
		IEntityModifierListener dummy = new IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

			}
		};

		// Stage one lasts 0.3 seconds. The move runs the whole time while, in the first 0.2
		// seconds, X scale narrows to 0.85 and Y scale stretches to 1.2.
		subMods[0] = new ParallelEntityModifier(new MoveYModifier(0.3f, 0, y2, dummy,
				EaseQuadOut.getInstance()), new ScaleModifier(0.2f, 1f, 0.85f, 1f, 1.2f,
				EaseQuadOut.getInstance()));

		// Stage two lasts 0.5 seconds, set by the longer scale chain: a 0.1 second wait, 0.25
		// seconds to X 1.2 and Y 0.8, then 0.15 seconds back to 1. The whole hop is therefore 0.8
		// seconds.
		subMods[1] = new ParallelEntityModifier(new MoveYModifier(0.3f, y2, y, EaseQuadIn
				.getInstance()), new SequenceEntityModifier(new DelayModifier(0.1f), new ScaleModifier(
				0.25f, 0.85f, 1.2f, 1.2f, 0.8f, EaseQuadIn.getInstance()), new ScaleModifier(0.15f,
				1.2f, 1f, 0.8f, 1f, EaseQuadOut.getInstance())));

		SequenceEntityModifier seqModi = new SequenceEntityModifier(new IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

			}
		}, subMods);

		// Registering on the child sprite leaves this entity's own position and scale untouched.
		coinSprite.registerEntityModifier(seqModi);
	}

	/**
	 * Reports the sprite's height, not the height of the bare Entity.
	 */
	public float getHeight() {
		return coinSprite.getHeight();
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
	}
}
