/*
 * Recycles the sprites used for blood, poison, puddle and ash effects. Each kind has its own
 * libGDX Pool, whose newObject builds a sprite and attaches it to the scene once, and an active
 * list that records the sprites handed out. The obtain and spawn methods take a sprite from a
 * pool, make it visible and updating, and add it to its list; the spawn methods also register
 * modifiers that animate the sprite and release it when they finish. Release methods hide the
 * sprite, stop its updates and return it to the pool only if it was removed from its list, so
 * releasing it a second time frees nothing. The code here never detaches a sprite, and the single
 * instance is set by create and read through getInstance.
 */
package com.zensarel.game.zombieage3.pool;

import javax.microedition.khronos.opengles.GL10;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.sprite.TiledAnimatedSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.sprite.DustEmitter;
import com.zensarel.game.zombieage3.sprite.ProjectileSprite;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadIn;
import org.andengine.util.modifier.ease.EaseQuadOut;
import org.andengine.util.modifier.ease.EaseQuartIn;
import org.andengine.util.modifier.ease.EaseQuartOut;

import config.DebugFlags;

/**
 * Ground effects and poison emitters are attached under effectParent; uncoloured, projectile,
 * puddle and ash sprites are attached under parent.
 */
public class BloodEffectPool {
	/**
	 * Replaced on every call to create; getInstance returns null until the first call.
	 */
	private static BloodEffectPool instance;
	private Pool<UncoloredSprite> uncoloredPool;
	private Pool<ProjectileSprite> bloodSpritePool;
	private Pool<TiledAnimatedSprite> puddlePool;
	private Pool<RegionSprite> effectPool;
	private Pool<DustEmitter> poisonPool;
	private Pool<Sprite> ashPool;
	/**
	 * Each active list holds the sprites currently handed out from one pool, and the release
	 * methods free a sprite only when removing it from its list succeeds.
	 */
	private Array<UncoloredSprite> uncoloredSprites = new Array<UncoloredSprite>();
	/**
	 * Front and back sprites both come from bloodSpritePool; shiftSprites, adjustSprites and
	 * setSpritesZIndex act on one of these two lists, chosen by their boolean.
	 */
	private Array<ProjectileSprite> frontSprites = new Array<ProjectileSprite>();
	private Array<ProjectileSprite> backSprites = new Array<ProjectileSprite>();
	/**
	 * Also filled from bloodSpritePool, but capped at 30 by obtainLimitedSprite and not touched by
	 * the shift, adjust or z-index methods.
	 */
	private Array<ProjectileSprite> limitedSprites = new Array<ProjectileSprite>();
	private Array<TiledAnimatedSprite> puddleSprites = new Array<TiledAnimatedSprite>();
	private Array<RegionSprite> activeEffects = new Array<RegionSprite>();
	private Array<Sprite> ashSprites = new Array<Sprite>();
	private Array<DustEmitter> poisonSprites = new Array<DustEmitter>();
	/**
	 * Ground effects and poison emitters in spawn order; an entry's position here becomes its
	 * z-index, so later spawns draw on top.
	 */
	private Array<RegionSprite> allEffects = new Array<RegionSprite>();
	/**
	 * Counts objects built by newObject in any pool, so it only grows; reusing a pooled sprite
	 * leaves it unchanged.
	 */
	private int createdCount = 0;
	/**
	 * Red and green puddles share puddlePool, so the obtain methods set one of these two regions
	 * on every reuse.
	 */
	private ITiledTextureRegion bloodRegion;
	private ITiledTextureRegion greenBloodRegion;

	private BloodEffectPool(final IEntity parent, final IEntity effectParent,
			final ITextureRegion uncoloredRegion,
			final ITiledTextureRegion spriteRegion) {

		bloodRegion = TextureCache.createTiledRegion("exp_blood",
				new ITextureRegion[] {
						TextureCache.getRegion("exp_blood_0.png"),
						TextureCache.getRegion("exp_blood_1.png") });
		greenBloodRegion = TextureCache.createTiledRegion("exp_green_blood",
				new ITextureRegion[] {
						TextureCache.getRegion("exp_green_blood_0.png"),
						TextureCache.getRegion("exp_green_blood_1.png") });

		// Each newObject runs only when its pool has no free object, so a sprite is attached to
		// its parent once and counted once.
		uncoloredPool = new Pool<UncoloredSprite>() {
			@Override
			protected UncoloredSprite newObject() {
				final UncoloredSprite sprite = new UncoloredSprite(0f, 0f,
						uncoloredRegion, RGame.vbo);
				parent.attachChild(sprite);
				createdCount++;
				return sprite;
			}
		};

		bloodSpritePool = new Pool<ProjectileSprite>() {
			@Override
			protected ProjectileSprite newObject() {
				final ProjectileSprite sprite = new ProjectileSprite(
						spriteRegion, RGame.vbo);
				parent.attachChild(sprite);
				createdCount++;
				return sprite;
			}
		};

		puddlePool = new Pool<TiledAnimatedSprite>() {
			@Override
			protected TiledAnimatedSprite newObject() {
				final TiledAnimatedSprite puddle = new TiledAnimatedSprite(0f,
						0f, bloodRegion, RGame.vbo);
				parent.attachChild(puddle);
				createdCount++;
				return puddle;
			}
		};

		effectPool = new Pool<RegionSprite>() {
			@Override
			protected RegionSprite newObject() {
				// The starting texture is replaced by obtainEffect on every use.
				RegionSprite effect = new RegionSprite(0f, 0f,
						TextureCache.getRegion("blood6.png"), RGame.vbo);
				effectParent.attachChild(effect);
				effect.setBlendFunction(GL10.GL_SRC_ALPHA,
						GL10.GL_ONE_MINUS_SRC_ALPHA);
				createdCount++;
				return effect;
			}
		};
		poisonPool = new Pool<DustEmitter>() {
			@Override
			protected DustEmitter newObject() {
				// The starting texture is replaced by spawnPoison on every use.
				DustEmitter poison = new DustEmitter(
						TextureCache.getRegion("blood6.png"), RGame.vbo);
				effectParent.attachChild(poison);
				poison.setBlendFunction(GL10.GL_SRC_ALPHA,
						GL10.GL_ONE_MINUS_SRC_ALPHA);
				createdCount++;
				return poison;
			}
		};

		ashPool = new Pool<Sprite>() {
			@Override
			protected Sprite newObject() {
				Sprite sprite = new Sprite(0f, 0f,
						TextureCache.getRegion("big_ash.png"), RGame.vbo);
				parent.attachChild(sprite);
				sprite.setBlendFunction(GL10.GL_SRC_ALPHA,
						GL10.GL_ONE_MINUS_SRC_ALPHA);
				// A temporary value; spawnAsh overwrites it with the spawn y.
				sprite.setZIndex(0);
				createdCount++;
				return sprite;
			}
		};
	}

	/**
	 * Hides the effect and stops its updates, and returns it to effectPool only if it was in
	 * activeEffects. It always drops the effect from allEffects so the effect no longer takes part
	 * in the z-index numbering.
	 */
	private void releaseEffect(RegionSprite effect) {
		effect.setVisible(false);
		effect.setIgnoreUpdate(true);
		if (activeEffects.removeValue(effect, false)) {
			effectPool.free(effect);
		}
		allEffects.removeValue(effect, false);
	}

	public static BloodEffectPool getInstance() {
		return instance;
	}

	public static BloodEffectPool create(final IEntity parent,
			final IEntity effectParent, final ITextureRegion uncoloredRegion,
			final ITiledTextureRegion spriteRegion) {
		instance = new BloodEffectPool(parent, effectParent, uncoloredRegion,
				spriteRegion);
		return instance;
	}

	/**
	 * Prepares a pooled ground effect with the given region, clears modifiers left from its
	 * previous use and records it in both activeEffects and allEffects.
	 */
	private RegionSprite obtainEffect(final ITextureRegion region) {
		RegionSprite effect = effectPool.obtain();
		effect.setTextureRegion(region);
		effect.clearEntityModifiers();
		effect.setVisible(true);
		effect.setIgnoreUpdate(false);
		activeEffects.add(effect);
		allEffects.add(effect);

		// newer ground effects are drawn above older ones
		int size = allEffects.size;
		// Renumbers every entry 1..n in list order. For example, with three effects alive, the new
		// one is fourth and gets z-index 4, while the oldest gets 1.
		int val = 0;
		for (int i = 0; i < size; i++) {
			allEffects.get(i).setZIndex(++val);
		}

		// AndEngine applies z-index changes only when the children are sorted, so without this
		// call the new effect could draw under older ones.
		effect.getParent().sortChildren();

		return effect;
	}

	/**
	 * Neither the position nor the modifiers are reset here; a released sprite is parked at (-500,
	 * -500), so the caller must place it.
	 */
	public UncoloredSprite obtainUncoloredSprite() {
		final UncoloredSprite obj = uncoloredPool.obtain();
		obj.setVisible(true);
		obj.setIgnoreUpdate(false);
		uncoloredSprites.add(obj);
		return obj;
	}

	/**
	 * At most 30 limited sprites are out at once. With 30 active, this returns null until
	 * releaseLimitedSprite frees one, so callers must check for null.
	 */
	public ProjectileSprite obtainLimitedSprite() {
		if (limitedSprites.size >= 30) {
			return null;
		}
		final ProjectileSprite sprite = bloodSpritePool.obtain();
		sprite.setVisible(true);
		sprite.setIgnoreUpdate(false);
		sprite.clearEntityModifiers();
		limitedSprites.add(sprite);
		return sprite;
	}

	/**
	 * Centres a pooled emitter on (x, y) and plays a three-stage life. It grows from 0.25 to scale
	 * over 0.25*scale seconds, waits duration seconds, then fades over 2 seconds through
	 * PoisonFadeListener and FadeOutListener. For example, scale 2 and duration 3 give a 0.5 s
	 * grow, a 3 s hold and a 2 s fade.
	 */
	public DustEmitter spawnPoison(float x, float y, float scale, float duration) {

		DustEmitter poison = poisonPool.obtain();

		poison.setTextureRegion(TextureCache.getRegion("blood_green_3.png"));

		// Joins allEffects for layering but not activeEffects; poisonSprites tracks it instead, so
		// it must be released through releasePoison.
		allEffects.add(poison);

		int size = allEffects.size;
		int val = 0;
		for (int i = 0; i < size; i++) {
			allEffects.get(i).setZIndex(++val);
		}

		poison.getParent().sortChildren();

		poison.reset();

		poison.setVisible(true);
		poison.setIgnoreUpdate(false);
		poisonSprites.add(poison);

		// Modifiers left from an earlier use are cleared, so only the chain registered below runs.
		poison.clearEntityModifiers();

		// Centring uses the unscaled size, so the emitter's middle lands on (x, y) and the scale
		// centre set below keeps it there while it grows.
		poison.setPosition(x - poison.getWidth() * .5f, y - poison.getHeight()
				* .5f);
		poison.setRotation(0f);
		poison.setAlpha(1f);
		poison.setScale(.25f);
		poison.setScaleCenter(poison.getWidth() * .5f, poison.getHeight() * .5f);
		poison.setFlippedHorizontal(MathUtils.randomBoolean());
		poison.setFlippedVertical(false);

		// PoisonFadeListener is attached to the delay, not to the sequence, so the fade starts
		// exactly when the hold ends.
		poison.registerEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(.25f * scale, .25f, scale, EaseQuartOut
						.getInstance()), new DelayModifier(duration,
						new PoisonFadeListener(this, poison))));

		return poison;
	}

	/**
	 * The region is set on every call because this pool also serves green puddles.
	 */
	public TiledAnimatedSprite obtainBloodPuddle() {
		final TiledAnimatedSprite obj = puddlePool.obtain();
		obj.setTiledRegion(bloodRegion);
		obj.clearEntityModifiers();
		obj.setVisible(true);
		obj.setIgnoreUpdate(false);
		puddleSprites.add(obj);
		return obj;
	}

	/**
	 * Applies the same extra velocity to every sprite in the front list, or in the back list when
	 * front is false.
	 */
	public void shiftSprites(float dx, float dy, boolean front) {
		if (front) {
			for (int i = frontSprites.size - 1; i >= 0; i--) {
				frontSprites.get(i).setExtraVelocity(dx, dy);
			}
		} else {
			for (int i = backSprites.size - 1; i >= 0; i--) {
				backSprites.get(i).setExtraVelocity(dx, dy);
			}
		}
	}

	/**
	 * Sets the same range on every sprite of the chosen list.
	 */
	public void adjustSprites(float minRange, float maxRange, boolean front) {
		if (front) {
			for (int i = frontSprites.size - 1; i >= 0; i--) {
				frontSprites.get(i).setRange(minRange, maxRange);
			}
		} else {
			for (int i = backSprites.size - 1; i >= 0; i--) {
				backSprites.get(i).setRange(minRange, maxRange);
			}
		}
	}

	/**
	 * Gives every sprite of the chosen list the same z-index.
	 */
	public void setSpritesZIndex(int zIdx, boolean front) {
		if (front) {
			for (int i = frontSprites.size - 1; i >= 0; i--) {
				frontSprites.get(i).setZIndex(zIdx);
			}
		} else {
			for (int i = backSprites.size - 1; i >= 0; i--) {
				backSprites.get(i).setZIndex(zIdx);
			}
		}
	}

	/**
	 * Releases ground effects and poison emitters whose right edge, x plus unscaled width, lies
	 * left of x. For example, with x = 100, an effect at 40 that is 50 wide ends at 90 and is
	 * released.
	 */
	public void recycleOutside(float x) {
		// Iterating from the end keeps the remaining indices valid while the release methods
		// remove entries from the list being walked.
		for (int i = activeEffects.size - 1; i >= 0; i--) {
			RegionSprite sprite = activeEffects.get(i);
			if (sprite.getX() + sprite.getWidth() < x) {
				releaseEffect(sprite);
				Logger.info("EffectPool::checkBloodOnGroundOutside() - BLOOD FREE!!!!!!!!");
			}
		}

		for (int i = poisonSprites.size - 1; i >= 0; i--) {
			DustEmitter sprite = poisonSprites.get(i);
			if (sprite.getX() + sprite.getWidth() < x) {
				releasePoison(sprite);
				Logger.info("EffectPool::checkBloodOnGroundOutside() - POISON FREE!!!!!!!!");
			}
		}
	}

	/**
	 * Empties every active list through its release method, so each sprite is hidden, parked where
	 * its release does so, and returned to its pool.
	 */
	public void recycleAll() {
		for (int i = uncoloredSprites.size - 1; i >= 0; i--) {
			releaseUncoloredSprite(uncoloredSprites.get(i));
		}
		// Front and back lists are released with the matching flag; otherwise releaseSprite would
		// look in the wrong list and free nothing.
		for (int i = frontSprites.size - 1; i >= 0; i--) {
			releaseSprite(frontSprites.get(i), true);
		}
		for (int i = backSprites.size - 1; i >= 0; i--) {
			releaseSprite(backSprites.get(i), false);
		}
		for (int i = limitedSprites.size - 1; i >= 0; i--) {
			releaseLimitedSprite(limitedSprites.get(i));
		}
		for (int i = puddleSprites.size - 1; i >= 0; i--) {
			releasePuddle(puddleSprites.get(i));
		}
		for (int i = activeEffects.size - 1; i >= 0; i--) {
			releaseEffect(activeEffects.get(i));
		}
		for (int i = poisonSprites.size - 1; i >= 0; i--) {
			releasePoison(poisonSprites.get(i));
		}
		for (int i = ashSprites.size - 1; i >= 0; i--) {
			releaseAsh(ashSprites.get(i));
		}
	}

	public void recyclePoisonAll() {
		for (int i = poisonSprites.size - 1; i >= 0; i--) {
			releasePoison(poisonSprites.get(i));
		}
	}

	/**
	 * Called by spawnAsh's listener or directly; a second call hides the sprite again but does not
	 * free it twice.
	 */
	public void releaseAsh(Sprite sprite) {
		sprite.setVisible(false);
		sprite.setIgnoreUpdate(true);
		if (ashSprites.removeValue(sprite, false)) {
			ashPool.free(sprite);
		}
	}

	/**
	 * Resets alpha and rotation so the next obtain starts opaque and unrotated; modifiers are
	 * cleared at obtain time instead.
	 */
	public void releasePuddle(TiledAnimatedSprite puddle) {
		puddle.setVisible(false);
		puddle.setAlpha(1f);
		puddle.setRotation(0f);
		puddle.setIgnoreUpdate(true);
		if (puddleSprites.removeValue(puddle, false)) {
			puddlePool.free(puddle);
		}
	}

	/**
	 * front must match the flag given to obtainSprite. Otherwise the sprite is hidden and parked
	 * but stays in its list and is not returned to the pool.
	 */
	public void releaseSprite(ProjectileSprite sprite, boolean front) {
		sprite.setStopped(true);
		sprite.setVisible(false);
		sprite.setIgnoreUpdate(true);
		sprite.setPosition(-500f, -500f);
		if (front) {
			if (frontSprites.removeValue(sprite, false)) {
				bloodSpritePool.free(sprite);
			}
		} else {
			if (backSprites.removeValue(sprite, false)) {
				bloodSpritePool.free(sprite);
			}
		}
	}

	public void releaseUncoloredSprite(UncoloredSprite sprite) {
		sprite.setVisible(false);
		sprite.setIgnoreUpdate(true);
		sprite.setPosition(-500f, -500f);
		if (uncoloredSprites.removeValue(sprite, false)) {
			uncoloredPool.free(sprite);
		}
	}

	/**
	 * Returns a sprite from obtainLimitedSprite to the shared bloodSpritePool and frees a slot
	 * under the cap of 30.
	 */
	public void releaseLimitedSprite(ProjectileSprite sprite) {
		sprite.setStopped(true);
		sprite.setVisible(false);
		sprite.setIgnoreUpdate(true);
		sprite.setPosition(-500f, -500f);
		if (limitedSprites.removeValue(sprite, false)) {
			bloodSpritePool.free(sprite);
		}
	}

	/**
	 * Also drops the emitter from allEffects, because spawnPoison added it there for layering.
	 */
	public void releasePoison(DustEmitter poisonEmitter) {
		poisonEmitter.setVisible(false);
		poisonEmitter.setIgnoreUpdate(true);
		if (poisonSprites.removeValue(poisonEmitter, false)) {
			poisonPool.free(poisonEmitter);
		}
		allEffects.removeValue(poisonEmitter, false);
	}

	public int getCreatedCount() {
		return createdCount;
	}

	/**
	 * Places an ash sprite with its bottom centre at (x, y) and plays a hop, a fall with squash
	 * and a 3 s rest, after which the listener releases it without any fade.
	 */
	public Sprite spawnAsh(float x, float y, float scale) {
		final Sprite ash = ashPool.obtain();
		ash.setVisible(true);
		ash.setIgnoreUpdate(false);
		ashSprites.add(ash);

		ash.clearEntityModifiers();

		ash.setPosition(x - ash.getWidth() * .5f, y - ash.getHeight());
		ash.setAlpha(1f);
		// The pivot sits 95% of the way down, so the stretch and squash keep the base near the
		// ground.
		ash.setScaleCenter(ash.getWidth() * .5f, ash.getHeight() * .95f);
		// Using y as the z-index draws ash lower on the screen over ash higher up.
		ash.setZIndex((int) (y));

		final IEntityModifierListener listener = new IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				releaseAsh(ash);
			}
		};

		// The listener is passed to the whole sequence, so release happens only after all three
		// steps.
		IEntityModifier[] mds = new IEntityModifier[3];

		final float delayBeforeFall = .2f;
		float distance = RGame.SCALE_FACTOR * 10f;
		// From here y is the sprite's top edge, matching the position set above, so the moves
		// start where the sprite already stands.
		y -= ash.getHeight();
		// Hop: over 0.2 s the top rises by distance while x scale goes from scale to 0.8*scale and
		// y scale goes to 1.4*scale. With SCALE_FACTOR 1 and a top at 200, it rises to 190.
		mds[0] = new ParallelEntityModifier(new MoveYModifier(delayBeforeFall,
				y, y - distance, EaseQuadOut.getInstance()), new ScaleModifier(
				delayBeforeFall, scale, scale * .8f, scale, scale * 1.4f,
				EaseQuadOut.getInstance()));

		final float durationFall = .2f;
		// resume keeps the ground position, and y now holds the raised position, so mds[1] falls
		// from the peak back to where the hop began.
		float resume = y;
		y -= distance;
		float durationHitGround = .15f;
		// Fall: over 0.2 s the sprite drops back, while the scale goes to (1.2, 0.9) times scale
		// in 0.25 s and then settles back to scale in 0.15 s.
		mds[1] = new ParallelEntityModifier(new MoveYModifier(durationFall, y,
				resume, EaseQuadIn.getInstance()),
				new SequenceEntityModifier(new ScaleModifier(0.25f,
						scale * .8f, scale * 1.2f, scale * 1.4f, scale * .9f,
						EaseQuadIn.getInstance()), new ScaleModifier(
						durationHitGround, scale * 1.2f, scale, scale * .9f,
						scale, EaseQuadOut.getInstance())));

		mds[2] = new DelayModifier(3f);

		ash.registerEntityModifier(new SequenceEntityModifier(listener, mds));
		return ash;
	}

	/**
	 * sx is an x offset inside the texture that lands on (x, y), with the texture centred
	 * vertically. When isRight flips the texture, the anchor is mirrored to width - sx. For
	 * example, with width 100, sx 9 and x 200, the left-facing sprite sits at 191; the flipped one
	 * sits at 109, and 109 + 91 = 200.
	 */
	public RegionSprite spawnBlood(final ITextureRegion region, float sx,
			float x, float y, float sclX, float sclY, float duration,
			boolean isRight, float rotation) {
		final RegionSprite effect = obtainEffect(region);
		effect.setFlippedVertical(MathUtils.randomBoolean());
		effect.setFlippedHorizontal(isRight);

		if (!isRight) {
			effect.setScaleCenter(sx, effect.getHeight() * .5f);
			effect.setRotationCenter(sx, effect.getHeight() * .5f);
			effect.setPosition(x - sx, y - effect.getHeight() * .5f);
		} else {
			effect.setScaleCenter(effect.getWidth() - sx,
					effect.getHeight() * .5f);
			effect.setRotationCenter(effect.getWidth() - sx,
					effect.getHeight() * .5f);
			effect.setPosition(x - effect.getWidth() + sx, y - effect.getHeight()
					* .5f);
		}

		effect.clearEntityModifiers();
		effect.setRotation(rotation);
		effect.setAlpha(1f);
		effect.setScale(.25f);

		final IEntityModifierListener listener = new IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				releaseEffect(effect);
			}
		};

		// Grows each axis from a quarter to full over 0.25*min(sclX, sclY) seconds, holds for
		// duration, then fades over 2 s. The listener on the fade releases the effect. With sclX
		// 2, sclY 1 and duration 3, the grow takes 0.25 s and the full life is 5.25 s.
		effect.registerEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(.25f * Math.min(sclX, sclY), .25f * sclX,
						sclX, .25f * sclY, sclY, EaseQuartOut.getInstance()),
				new DelayModifier(duration), new AlphaModifier(2f, 1f, 0f,
						listener, EaseQuartIn.getInstance())));
		return effect;
	}

	/**
	 * Returns null when blood is disabled, so callers must check. Otherwise a centred splat grows
	 * from 0.25 to scale over 0.25*scale seconds, holds, then fades and is released.
	 */
	public RegionSprite spawnBloodSplat(float x, float y, float scale,
			float duration) {
		if (!DebugFlags.isBloodEnabled()) {
			return null;
		}

		final RegionSprite splat = obtainEffect(TextureCache.getRegion("blood3.png"));
		splat.setPosition(x - splat.getWidth() * .5f, y - splat.getHeight()
				* .5f);
		splat.setRotation(0f);
		splat.setAlpha(1f);
		splat.setScale(.25f);
		splat.setScaleCenter(splat.getWidth() * .5f, splat.getHeight() * .5f);
		splat.setFlippedHorizontal(MathUtils.randomBoolean());
		splat.setFlippedVertical(false);

		final IEntityModifierListener listener = new IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				releaseEffect(splat);
			}
		};

		splat.registerEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(.25f * scale, .25f, scale, EaseQuartOut
						.getInstance()), new DelayModifier(duration),
				new AlphaModifier(2f, 1f, 0f, listener, EaseQuartIn
						.getInstance())));

		return splat;
	}

	/**
	 * The flag picks the list that shift, adjust and z-index calls affect; the same flag must
	 * later be passed to releaseSprite.
	 */
	public ProjectileSprite obtainSprite(boolean front) {
		final ProjectileSprite obj = bloodSpritePool.obtain();
		obj.setVisible(true);
		obj.setIgnoreUpdate(false);
		obj.clearEntityModifiers();
		if (front) {
			frontSprites.add(obj);
		} else {
			backSprites.add(obj);
		}
		return obj;
	}

	public TiledAnimatedSprite obtainGreenBloodPuddle() {
		final TiledAnimatedSprite obj = puddlePool.obtain();
		obj.setTiledRegion(greenBloodRegion);
		obj.clearEntityModifiers();
		obj.setVisible(true);
		obj.setIgnoreUpdate(false);
		puddleSprites.add(obj);
		return obj;
	}

	/**
	 * Returns null when blood is disabled. Unlike the splat, the grow takes 0.5*scale seconds, for
	 * example 1 s at scale 2, and both axes may be flipped at random.
	 */
	public RegionSprite spawnBloodDrop(float x, float y, float scale,
			float duration) {
		if (!DebugFlags.isBloodEnabled()) {
			return null;
		}
		final RegionSprite splat = obtainEffect(TextureCache.getRegion("blood8.png"));
		splat.setPosition(x - splat.getWidth() * .5f, y - splat.getHeight()
				* .5f);
		splat.setAlpha(1f);
		splat.setScale(.5f);
		splat.setScaleCenter(splat.getWidth() * .5f, splat.getHeight() * .5f);
		splat.setRotationCenter(splat.getWidth() * .5f, splat.getHeight() * .5f);
		splat.setRotation(0f);

		splat.setFlippedHorizontal(MathUtils.randomBoolean());
		splat.setFlippedVertical(MathUtils.randomBoolean());

		final IEntityModifierListener listener = new IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				releaseEffect(splat);
			}
		};

		splat.registerEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(.5f * scale, .25f, scale, EaseQuartOut
						.getInstance()), new DelayModifier(duration),
				new AlphaModifier(2f, 1f, 0f, listener, EaseQuartIn
						.getInstance())));
		return splat;
	}

	/**
	 * The same anchoring as spawnBlood, on a fixed texture: i equal to 2 puts the anchor
	 * 30*SCALE_FACTOR into the texture, and any other i puts it 9*SCALE_FACTOR in. This method has
	 * no blood-enabled check, so it always returns a sprite.
	 */
	public RegionSprite spawnBloodSpray(int i, float x, float y, float sclX,
			float sclY, float duration, boolean isRight, float rotation) {
		float sx = 9f * RGame.SCALE_FACTOR;
		if (i == 2) {
			sx = 30f * RGame.SCALE_FACTOR;
		}

		final RegionSprite spray = obtainEffect(TextureCache.getRegion("blood6.png"));

		spray.setFlippedVertical(MathUtils.randomBoolean());
		spray.setFlippedHorizontal(isRight);

		if (!isRight) {
			spray.setScaleCenter(sx, spray.getHeight() * .5f);
			spray.setRotationCenter(sx, spray.getHeight() * .5f);
			spray.setPosition(x - sx, y - spray.getHeight() * .5f);
		} else {
			spray.setScaleCenter(spray.getWidth() - sx, spray.getHeight() * .5f);
			spray.setRotationCenter(spray.getWidth() - sx,
					spray.getHeight() * .5f);
			spray.setPosition(x - spray.getWidth() + sx, y - spray.getHeight()
					* .5f);
		}

		spray.clearEntityModifiers();
		spray.setRotation(rotation);
		spray.setAlpha(1f);
		spray.setScale(.25f);

		final IEntityModifierListener listener = new IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				releaseEffect(spray);
			}
		};

		spray.registerEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(.25f * Math.min(sclX, sclY), .25f * sclX,
						sclX, .25f * sclY, sclY, EaseQuartOut.getInstance()),
				new DelayModifier(duration), new AlphaModifier(2f, 1f, 0f,
						listener, EaseQuartIn.getInstance())));
		return spray;
	}

	/**
	 * Returns null when blood is disabled; otherwise it uses the same grow, hold, fade and release
	 * timeline as spawnBloodSplat with a larger texture.
	 */
	public RegionSprite spawnBigBlood(float x, float y, float scale,
			float duration) {
		if (!DebugFlags.isBloodEnabled()) {
			return null;
		}

		final RegionSprite s = obtainEffect(TextureCache.getRegion("blood1_big.png"));
		s.setPosition(x - s.getWidth() * .5f, y - s.getHeight() * .5f);
		s.setScaleCenter(s.getWidth() * .5f, s.getHeight() * .5f);
		s.setRotationCenter(s.getWidth() * .5f, s.getHeight() * .5f);
		s.setAlpha(1f);
		s.setScale(.25f);
		s.setFlippedHorizontal(MathUtils.randomBoolean());
		s.setFlippedVertical(false);
		s.setRotation(0f);
		s.setScaleCenter(s.getWidth() * .5f, s.getHeight() * .5f);

		final IEntityModifierListener listener = new IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				releaseEffect(s);
			}
		};

		s.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(
				.25f * scale, .25f, scale, EaseQuartOut.getInstance()),
				new DelayModifier(duration), new AlphaModifier(2f, 1f, 0f,
						listener, EaseQuartIn.getInstance())));

		return s;
	}

	/**
	 * Returns null when blood is disabled; otherwise it matches spawnBloodDrop on a green texture,
	 * with a 0.5*scale second grow and random flips on both axes.
	 */
	public RegionSprite spawnGreenBlood(float x, float y, float scale,
			float duration) {
		if (!DebugFlags.isBloodEnabled()) {
			return null;
		}
		final RegionSprite splat = obtainEffect(TextureCache
				.getRegion("blood_green_3.png"));
		splat.setPosition(x - splat.getWidth() * .5f, y - splat.getHeight()
				* .5f);
		splat.setAlpha(1f);
		splat.setScale(.5f);
		splat.setScaleCenter(splat.getWidth() * .5f, splat.getHeight() * .5f);
		splat.setRotationCenter(splat.getWidth() * .5f, splat.getHeight() * .5f);
		splat.setRotation(0f);

		splat.setFlippedHorizontal(MathUtils.randomBoolean());
		splat.setFlippedVertical(MathUtils.randomBoolean());

		final IEntityModifierListener listener = new IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				releaseEffect(splat);
			}
		};

		splat.registerEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(.5f * scale, .25f, scale, EaseQuartOut
						.getInstance()), new DelayModifier(duration),
				new AlphaModifier(2f, 1f, 0f, listener, EaseQuartIn
						.getInstance())));
		return splat;
	}
}
