/*
 * Keeps pooled, reusable visual effects: frame animations loaded from cached JSON sheets, tiled
 * explosion sprites, gun muzzle sprites and fading trail decals. All of them are attached once to
 * a single parent entity and afterwards only shown or hidden. Each obtain method takes an entity
 * from its libGDX Pool, resets visibility, modifiers and update state, and records it in the
 * matching live list. Most obtain methods also register a finish listener or fade modifier that
 * calls the matching free method. A free method hides and freezes the entity and returns it to its
 * pool only if it is still in the live list, which lets freeAll4 drain whatever is still running.
 * Callbacks reach the pool through the static instance, so install must run before any obtain, and
 * the instance should not change while effects are live.
 */
package com.zensarel.game.zombieage3.pool;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.sprite.FrameAnimationEntity.FrameListener;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.sprite.SpritePool;
import com.zensarel.game.fw.sprite.TiledAnimatedSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.fw.utils.TextureCache;
import config.DebugFlags;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadOut;

/**
 * Used as a single instance created by install and reached through getInstance. Every finish
 * listener below goes through that static accessor rather than a captured reference.
 */
public class ExplosionPool
{
	/**
	 * Null until install runs. getInstance returns it unchecked, so every listener that calls
	 * getInstance depends on install having been called first.
	 */
	private static ExplosionPool INSTANCE = null;

	public static ExplosionPool getInstance()
	{
		return INSTANCE;
	}

	/**
	 * These values act both as tags and as type selectors. obtainTrailSprite picks a texture for
	 * TYPE_NORMAL, for TYPE_GUN, and for anything else. obtainHealEffect tests for TYPE_HEAL.
	 * TYPE_POISON is the tag freeExplosion requires before pooling a sprite.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_GUN = 1;
	public static final int TYPE_ICE = 2;
	public static final int TYPE_HEAL = 3;
	public static final int TYPE_SMOKE = 4;
	public static final int TYPE_SPLASH = 6;
	public static final int TYPE_SKILL = 7;
	public static final int TYPE_POISON = 8;
	public static final int TYPE_TRAIL = 9;
	public static final int TYPE_ACTIVE = 10;
	public static final int TYPE_BLAST = 11;

	/**
	 * Each live list holds every entity handed out and not yet freed. The free methods use these
	 * lists to reject entities already back in a pool, and freeAll4 walks them to release
	 * everything.
	 */
	private Array<TiledAnimatedSprite> liveExplosions = new Array<>();
	private Array<FrameAnimationEntity> liveAnimations = new Array<>();
	private Array<AnimatedSprite> liveGunFires = new Array<>();

	/**
	 * Incremented in every pool's newObject and never decremented. It therefore counts entities
	 * ever created and attached to the parent, not those currently visible.
	 */
	private int spriteCount = 0;

	private Array<RegionSprite> liveTrails = new Array<>();

	/**
	 * Each pool creates entities lazily, only when obtain finds it empty. Freed entities stay
	 * attached to the parent and are merely hidden and set to ignore updates.
	 */
	private Pool<RegionSprite> trailPool;
	private Pool<AnimatedSprite> gunFirePool;
	private Pool<TiledAnimatedSprite> explosionPool;
	private Pool<FrameAnimationEntity> animationPool;

	/**
	 * Builds the four pools but creates no entity yet. Each new entity is attached to parent when
	 * it is created and is never detached by this class.
	 */
	private ExplosionPool(final IEntity parent, final SpritePool spritePool,
			final VertexBufferObjectManager mVertexBufferObjectManager)
	{

		trailPool = new Pool<RegionSprite>()
		{
			@Override
			protected RegionSprite newObject()
			{
				// Starts with the m_exp.png region, but obtainTrailSprite sets the region again on
				// every obtain, so this one only matters at creation.
				RegionSprite sprite = new RegionSprite(0, 0, TextureCache.getRegion("m_exp.png"), mVertexBufferObjectManager);
				sprite.setZIndex(0);
				parent.attachChild(sprite);
				spriteCount++;
				return sprite;
			}
		};

		// One three-frame tiled region acts as a template. Each gun-fire sprite gets a deepCopy so
		// it keeps its own current tile while animating.
		final ITiledTextureRegion region = TextureCache.createTiledRegion("exp_gun", new ITextureRegion[] { TextureCache.getRegion("exp_gun_0.png"),
				TextureCache.getRegion("exp_gun_1.png"), TextureCache.getRegion("exp_gun_2.png") });
		gunFirePool = new Pool<AnimatedSprite>()
		{
			@Override
			protected AnimatedSprite newObject()
			{
				AnimatedSprite sprite = new AnimatedSprite(0, 0, region.deepCopy(), mVertexBufferObjectManager);
				sprite.setTag(TYPE_NORMAL);
				parent.attachChild(sprite);
				spriteCount++;
				return sprite;
			}
		};

		// Template region for explosion sprites, copied per sprite for the same reason as the
		// gun-fire region.
		final ITiledTextureRegion explosionRegion = ZombiePool.createTiledRegion(0, 0);
		explosionPool = new Pool<TiledAnimatedSprite>()
		{
			@Override
			protected TiledAnimatedSprite newObject()
			{
				TiledAnimatedSprite tdsSprite = new TiledAnimatedSprite(0, 0, explosionRegion.deepCopy(), mVertexBufferObjectManager);
				// freeExplosion checks for this tag before returning a sprite to this pool.
				tdsSprite.setTag(TYPE_POISON);
				parent.attachChild(tdsSprite);
				spriteCount++;
				return tdsSprite;
			}
		};

		animationPool = new Pool<FrameAnimationEntity>()
		{
			@Override
			protected FrameAnimationEntity newObject()
			{
				FrameAnimationEntity animationSprite = new FrameAnimationEntity(spritePool)
				{
					@Override
					public void setPosition(float x, float y)
					{
						super.setPosition(x, y);
						// Depth follows the y coordinate plus 2; for example, y = 300.7 gives
						// z-index 302. Obtain methods that call setZIndex after setPosition
						// override this, so the order of those two calls decides which z-index is
						// kept.
						setZIndex((int) y + 2);
					}
				};
				parent.attachChild(animationSprite);
				spriteCount++;
				return animationSprite;
			}
		};
	}

	/**
	 * Call once per parent before any obtain. A later install makes getInstance return the new
	 * pool, whose live lists do not hold entities handed out by the earlier one.
	 */
	public static ExplosionPool install(IEntity parent, SpritePool spritePool,
			VertexBufferObjectManager mVertexBufferObjectManager)
	{
		INSTANCE = new ExplosionPool(parent, spritePool, mVertexBufferObjectManager);
		return INSTANCE;
	}

	/**
	 * Stops, hides and freezes the entity before checking ownership, so even a rejected entity
	 * stops drawing. Only an entity still in liveAnimations (matched with equals) goes back to the
	 * pool, so freeing the same entity twice cannot put it in the pool twice.
	 */
	public void freeAnimation(FrameAnimationEntity pSprite)
	{
		pSprite.stop();
		pSprite.setVisible(false);
		pSprite.setIgnoreUpdate(true);
		if (liveAnimations.removeValue(pSprite, false))
		{
			animationPool.free(pSprite);
		}
		else
		{
			Logger.error("ExplosionPool::free() - no such AnimationSprite in the mOnLiveAnimationExp");
		}
	}

	/**
	 * Spawns two stacked smoke layers at the same point: a larger one above and a smaller one at
	 * zIndexBonus, each freeing itself when its animation finishes. Only the larger layer is
	 * returned. A non-zero var switches the sheet, scale and alpha multiply the random ranges, and
	 * a positive disMovToLeft adds a half-second drift along x with a fade.
	 */
	public FrameAnimationEntity obtainSmokeWithScale(final float var, float scale, float alpha, float x, float y, final float disMovToLeft,
			int zIndexBonus, boolean flipH)
	{
		FrameAnimationEntity anim = null;
		final FrameAnimationEntity animLate;
		FrameAnimationEntity animNormal;

		String smokeName = "gfx/game/smoke2.json";
		// This is an exact float comparison, so any value other than 0 or -0, however small,
		// selects smoke3.json.
		if (var != 0)
		{
			smokeName = "gfx/game/smoke3.json";
		}
		// A reused entity may still carry the previous effect's sheet and modifiers, so load and
		// clearEntityModifiers run before anything else is set.
		anim = animationPool.obtain();
		anim.load(SpriteCache.getCached(smokeName), null);
		anim.setVisible(true);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);
		animNormal = anim;

		// scale 0.9 -> 1.1
		anim.setScale(MathUtils.random(0.9f, 1.1f) * scale);
		// The random base ranges are multiplied by the caller's factors; with scale 2, this
		// layer's scale ends up between 1.8 and 2.2.
		anim.setAlpha(MathUtils.random(0.7f, 0.8f) * alpha);
		anim.setPosition(x, y);
		// Set after setPosition so it replaces the y-based depth from the overridden setPosition.
		// The int cast truncates: SCALE_FACTOR 1.5 gives 7 plus the bonus.
		anim.setZIndex((int) (RGame.SCALE_FACTOR * 5) + zIndexBonus);
		anim.setFlippedHorizontal(flipH);
		anim.playTimesWithListener("explosion", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{

			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{

			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				// Releases through the static instance, which returns the layer to animationPool
				// once it is found in liveAnimations.
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{

			}
		});

		// Second, smaller layer whose z-index is only zIndexBonus, below the first whenever
		// SCALE_FACTOR * 5 is at least 1. The caller never receives this layer, so it relies on
		// its own finish listener to be freed.
		anim = animationPool.obtain();
		anim.load(SpriteCache.getCached(smokeName), null);
		anim.setVisible(true);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);
		animLate = anim;

		// scale 0.6 -> 0.8
		anim.setScale(MathUtils.random(0.6f, 0.8f) * scale);
		anim.setAlpha(MathUtils.random(0.7f, 0.8f) * alpha);
		anim.setPosition(x, y);
		anim.setZIndex(zIndexBonus);
		anim.setFlippedHorizontal(flipH);
		anim.playTimesWithListener("explosion", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{
			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{
			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{
			}
		});

		// A disMovToLeft of 0 or less leaves both layers static. Otherwise a quarter of it is
		// used, capped at 150 * SCALE_FACTOR. With SCALE_FACTOR 1, 400 gives 100, while 800 gives
		// 200 and is clamped to 150.
		if (disMovToLeft > 0)
		{
			float disEf = disMovToLeft / 4f;
			if (disEf > 150f * RGame.SCALE_FACTOR)
				disEf = 150f * RGame.SCALE_FACTOR;

			// Clearing again drops anything registered since the obtain, so each layer carries
			// only this move and fade. The two modifiers run in parallel over 0.5 s, taking x
			// forward by disEf and alpha from its current value down to half.
			animNormal.clearEntityModifiers();
			animNormal.registerEntityModifier(new MoveXModifier(0.5f, animNormal.getX(), animNormal.getX() + disEf));
			animNormal.registerEntityModifier(new AlphaModifier(0.5f, animNormal.getAlpha(), animNormal.getAlpha() / 2f));

			animLate.clearEntityModifiers();
			animLate.registerEntityModifier(new MoveXModifier(0.5f, animLate.getX(), animLate.getX() + disEf));
			animLate.registerEntityModifier(new AlphaModifier(0.5f, animLate.getAlpha(), animLate.getAlpha() / 2f));
		}

		return animNormal;
	}

	public FrameAnimationEntity obtainSmokeWithDefaultScale(final float var, float scale, float x, float y, final float disMovToLeft,
			int zIndexBonus, boolean flipH)
	{
		// Same effect with an alpha factor of 1, so the alpha stays in the plain 0.7 to 0.8 range.
		return obtainSmokeWithScale(var, scale, 1, x, y, disMovToLeft, zIndexBonus, flipH);
	}

	public FrameAnimationEntity obtainSmokeTrailStill(float x, float y, int zIndexBonus, boolean flipH)
	{
		// Passing a drift of 0 skips the drift branch, so the trail stays where it was placed.
		return obtainSmokeTrail(x, y, 0, zIndexBonus, flipH);
	}

	/**
	 * Like obtainSmokeWithScale, but it uses smoke2.json only, has no scale or alpha factors, and
	 * keeps a much lower alpha of 0.3 to 0.4 on both layers.
	 */
	public FrameAnimationEntity obtainSmokeTrail(final float x, final float y, final float disMovToLeft, final int zIndexBonus,
			boolean flipH)
	{
		FrameAnimationEntity anim = null;
		final FrameAnimationEntity animLate;
		FrameAnimationEntity animNormal;

		anim = animationPool.obtain();
		anim.load(SpriteCache.getCached("gfx/game/smoke2.json"), null);
		anim.setVisible(true);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);
		animNormal = anim;

		// scale 0.8 -> 1
		anim.setScale(MathUtils.random(0.8f, 1.f));
		anim.setAlpha(MathUtils.random(0.3f, 0.4f));
		anim.setPosition(x, y);
		// Top layer sits at (int)(SCALE_FACTOR * 5) plus the bonus, set after setPosition so it
		// wins over the y-based depth.
		anim.setZIndex((int) (RGame.SCALE_FACTOR * 5) + zIndexBonus);
		anim.setFlippedHorizontal(flipH);
		anim.playTimesWithListener("explosion", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{
			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{
			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{
			}
		});

		// Smaller under-layer, 0.5 to 0.75 scale at zIndexBonus. It is freed by its own listener
		// because only the first layer is returned.
		anim = animationPool.obtain();
		anim.load(SpriteCache.getCached("gfx/game/smoke2.json"), null);
		anim.setVisible(true);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);
		animLate = anim;

		// scale 0.5 -> 0.75
		anim.setScale(MathUtils.random(0.5f, 0.75f));
		anim.setAlpha(MathUtils.random(0.3f, 0.4f));
		anim.setPosition(x, y);
		anim.setZIndex(zIndexBonus);
		anim.setFlippedHorizontal(flipH);
		anim.playTimesWithListener("explosion", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{
			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{
			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{
			}
		});

		// Same drift as the explosion smoke: a quarter of disMovToLeft, capped at 150 *
		// SCALE_FACTOR, applied over 0.5 s while alpha halves.
		if (disMovToLeft > 0)
		{
			float disEf = disMovToLeft / 4f;
			if (disEf > 150f * RGame.SCALE_FACTOR)
				disEf = 150f * RGame.SCALE_FACTOR;

			animNormal.clearEntityModifiers();
			animNormal.registerEntityModifier(new MoveXModifier(0.5f, animNormal.getX(), animNormal.getX() + disEf));
			animNormal.registerEntityModifier(new AlphaModifier(0.5f, animNormal.getAlpha(), animNormal.getAlpha() / 2f));

			animLate.clearEntityModifiers();
			animLate.registerEntityModifier(new MoveXModifier(0.5f, animLate.getX(), animLate.getX() + disEf));
			animLate.registerEntityModifier(new AlphaModifier(0.5f, animLate.getAlpha(), animLate.getAlpha() / 2f));
		}

		return animNormal;
	}

	/**
	 * Plays two ice_break.json layers that slide away in the facing direction. When the first
	 * layer starts, it also drops an ice trail decal that lingers and then fades. Returns the
	 * larger top layer; the smaller one frees itself.
	 */
	public FrameAnimationEntity obtainIceBreakSplash(float x, float y, int zIndexBonus, final boolean flipH)
	{
		FrameAnimationEntity anim = null;
		FrameAnimationEntity animNormal;

		anim = animationPool.obtain();
		anim.load(SpriteCache.getCached("gfx/game/ice_break.json"), null);
		anim.setVisible(true);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);
		animNormal = anim;

		// scale 1.25 -> 1.5
		anim.setScale(MathUtils.random(1.25f, 1.5f));
		anim.setAlpha(MathUtils.random(0.8f, 0.9f));
		anim.setFlippedHorizontal(flipH);
		anim.setPosition(x, y);
		// Ice effects sit higher than smoke at (int)(SCALE_FACTOR * 10) plus the bonus; for
		// example, 15 for SCALE_FACTOR 1.5 and bonus 0.
		anim.setZIndex(((int) (RGame.SCALE_FACTOR * 10)) + zIndexBonus);
		// Copied into final locals for the start listener, which runs later and needs the spawn
		// point.
		final float xFin = x;
		final float yFin = y;
		anim.playTimesWithListener("explosion", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{
			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{
			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{
				// TYPE_ICE falls to the else branch in obtainTrailSprite and so gets
				// explosion_trail1.png.
				RegionSprite s = ExplosionPool.getInstance().obtainTrailSprite(ExplosionPool.TYPE_ICE);
				// When flipped, the decal's right edge sits at x so it extends in the facing
				// direction; otherwise its left edge sits at x. Either way it is centred
				// vertically on y.
				if (flipH)
				{
					s.setPosition(xFin - s.getWidth(), yFin - (s.getHeight() / 2));
				}
				else
				{
					s.setPosition(xFin, yFin - (s.getHeight() / 2));
				}
				s.setAlpha(1);
				s.setScale(1);
				s.setFlippedHorizontal(flipH);
				// Holds full alpha for 0.75 s, fades to 0 over 1.5 s, then frees itself back to
				// trailPool from the modifier listener.
				s.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.75f), new AlphaModifier(1.5f, 1, 0,
						new IEntityModifierListener()
						{

							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
							{
							}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
							{
								ExplosionPool.getInstance().freeTrail((RegionSprite) pItem);
							}
						})));

			}
		});

		// The first layer slides 80 * SCALE_FACTOR, left when flipped and right otherwise, over 1
		// s with ease-out. It is registered after the earlier clearEntityModifiers, so it
		// survives.
		if (flipH)
		{
			anim.registerEntityModifier(new MoveXModifier(1f, anim.getX(), anim.getX() - 80 * RGame.SCALE_FACTOR, EaseQuadOut
					.getInstance()));
		}
		else
		{
			anim.registerEntityModifier(new MoveXModifier(1f, anim.getX(), anim.getX() + 80 * RGame.SCALE_FACTOR, EaseQuadOut
					.getInstance()));
		}

		// The second layer reuses the same sheet at a smaller scale, with z-index zIndexBonus, and
		// slides a shorter 60 * SCALE_FACTOR.
		anim = animationPool.obtain();
		anim.load(SpriteCache.getCached("gfx/game/ice_break.json"), null);
		anim.setVisible(true);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);

		// scale 0.95 -> 1.15
		anim.setScale(MathUtils.random(0.95f, 1.15f));
		anim.setAlpha(MathUtils.random(0.8f, 0.9f));
		anim.setFlippedHorizontal(flipH);
		anim.setPosition(x, y);
		anim.setZIndex(zIndexBonus);
		anim.playTimesWithListener("explosion", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{
			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{
			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{
			}
		});
		if (flipH)
		{
			anim.registerEntityModifier(new MoveXModifier(1f, anim.getX(), anim.getX() - 60 * RGame.SCALE_FACTOR, EaseQuadOut
					.getInstance()));
		}
		else
		{
			anim.registerEntityModifier(new MoveXModifier(1f, anim.getX(), anim.getX() + 60 * RGame.SCALE_FACTOR, EaseQuadOut
					.getInstance()));
		}
		return animNormal;
	}

	public FrameAnimationEntity obtainIceBreak(float x, float y, int zIndexBonus, final boolean flipH)
	{
		// Full-size ice break, including its second layer.
		return obtainIceBreakWithScale(x, y, zIndexBonus, flipH, true, 1);
	}

	/**
	 * Produces one or two ice_break.json layers. The scale argument multiplies both random size
	 * ranges; for example, scale 2 makes the top layer 1.8 to 2.2.
	 */
	public FrameAnimationEntity obtainIceBreakWithScale(float x, float y, int zIndexBonus, final boolean flipH, boolean withSmoke,
			float scale)
	{
		FrameAnimationEntity anim = null;
		FrameAnimationEntity animNormal;

		anim = animationPool.obtain();
		anim.load(SpriteCache.getCached("gfx/game/ice_break.json"), null);
		anim.setVisible(true);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);
		animNormal = anim;

		// scale 0.9 -> 1.1
		anim.setScale(MathUtils.random(0.9f, 1.1f) * scale);
		anim.setAlpha(MathUtils.random(0.7f, 0.8f));
		anim.setFlippedHorizontal(flipH);
		anim.setPosition(x, y);
		anim.setZIndex(((int) (RGame.SCALE_FACTOR * 10)) + zIndexBonus);
		anim.playTimesWithListener("explosion", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{
			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{
			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{

			}
		});

		// This early return means the pool never hands out a second entity when withSmoke is
		// false.
		if (!withSmoke)
		{
			return animNormal;
		}
		
		// The under-layer is dimmer, at 0.6 to 0.7 alpha, and is drawn at zIndexBonus only.
		anim = animationPool.obtain();
		anim.load(SpriteCache.getCached("gfx/game/ice_break.json"), null);
		anim.setVisible(true);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);

		// scale 0.6 -> 0.8
		anim.setScale(MathUtils.random(0.6f, 0.8f) * scale);
		anim.setAlpha(MathUtils.random(0.6f, 0.7f));
		anim.setFlippedHorizontal(flipH);
		anim.setPosition(x, y);
		anim.setZIndex(zIndexBonus);
		anim.playTimesWithListener("explosion", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{
			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{
			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{

			}
		});
		
		return animNormal;
	}

	/**
	 * Plays two smoke1.json layers at 85% of the sheet's default frame rate, so they run longer
	 * than the sheet would at its own rate. Returns the top layer; the other frees itself.
	 */
	public FrameAnimationEntity obtainPoisonSmoke(float scale, float x, float y, int zIndexBonus, boolean flipH)
	{
		Logger.info("ExplosionPool::obtainPoisonSmokeEffect() - ");
		FrameAnimationEntity anim = null;
		FrameAnimationEntity animNormal;

		anim = animationPool.obtain();
		anim.load(SpriteCache.getCached("gfx/game/smoke1.json"), null);
		anim.setVisible(true);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);
		animNormal = anim;

		// scale 1 -> 1.25
		anim.setScale(MathUtils.random(1f, 1.25f) * scale);
		// With scale 2 the top layer's scale ends up between 2 and 2.5.
		anim.setAlpha(MathUtils.random(0.4f, 0.6f));
		anim.setFlippedHorizontal(flipH);
		anim.setPosition(x, y);
		anim.setZIndex((int) (RGame.SCALE_FACTOR * 10) + zIndexBonus);
		// Slows playback to 85% of the default rate; for example, 20 fps becomes 17. It is set
		// before playback starts, on every reuse.
		anim.setFrameRate(anim.getDefaultFrameRate() * 0.85f);
		anim.playTimesWithListener("explosion", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{

			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{

			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{

			}
		});

		// Smaller under-layer, 0.8 to 0.85 times scale with 0.3 to 0.5 alpha, at zIndexBonus. It
		// is freed by its own listener.
		anim = animationPool.obtain();
		anim.load(SpriteCache.getCached("gfx/game/smoke1.json"), null);
		anim.setVisible(true);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);

		// scale 0.8 -> 0.85
		anim.setScale(MathUtils.random(0.8f, 0.85f) * scale);
		anim.setAlpha(MathUtils.random(0.3f, 0.5f));
		anim.setFlippedHorizontal(flipH);
		anim.setPosition(x, y);
		anim.setZIndex(zIndexBonus);
		anim.setFrameRate(anim.getDefaultFrameRate() * 0.85f);
		anim.playTimesWithListener("explosion", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{
			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{
			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{
			}
		});
		return animNormal;
	}

	public FrameAnimationEntity obtainPoisonSmokeScaled(float x, float y, int zIndexBonus, boolean flipH)
	{
		// Poison smoke with a scale factor of 1.
		return obtainPoisonSmoke(1f, x, y, zIndexBonus, flipH);
	}

	/**
	 * Hands out an animation without starting it and without a finish listener, so the caller must
	 * play it and later call freeAnimation. Only TYPE_HEAL loads heal.json; any other point leaves
	 * whatever sheet the reused entity last had.
	 */
	public FrameAnimationEntity obtainHealEffect(int point)
	{
		FrameAnimationEntity anim = animationPool.obtain();
		if (point == TYPE_HEAL)
		{
			anim.load(SpriteCache.getCached("gfx/game/heal.json"), null);
		}

		anim.setVisible(true);
		// Resets the ignore-update flag that freeAnimation set, plus any alpha and scale left
		// behind by earlier users.
		anim.setIgnoreUpdate(false);
		anim.clearEntityModifiers();
		anim.setAlpha(1f);
		anim.setScale(1f);
		liveAnimations.add(anim);
		return anim;
	}

	/**
	 * Generic obtain that loads the named cached sheet and resets scale, visibility, modifiers and
	 * updates. It neither plays the animation nor attaches a finish listener, so the caller owns
	 * playback and must call freeAnimation.
	 */
	public FrameAnimationEntity obtainAnimation(String animName)
	{
		FrameAnimationEntity fw = animationPool.obtain();
		fw.load(SpriteCache.getCached(animName), null);
		fw.setScale(1);
		fw.setVisible(true);
		fw.clearEntityModifiers();
		fw.setIgnoreUpdate(false);
		liveAnimations.add(fw);
		return fw;
	}

	/**
	 * Plays the "active" sequence of skill_11.json with a self-freeing listener. After 0.1 s it
	 * lays an m_exp.png decal that stays for 3 s and then fades over 1.5 s.
	 */
	public FrameAnimationEntity obtainSkillEffect(float scale, float x, float y, int zIndexBonus, final boolean flipH)
	{
		final float delta = 0.1f;
		FrameAnimationEntity anim = animationPool.obtain();
		anim.load(SpriteCache.getCached("gfx/game/skill_11.json"), null);
		anim.setVisible(true);
		anim.setIgnoreUpdate(false);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);
		anim.setAlpha(0.75f);
		anim.setPosition(x, y);
		anim.setScale(scale);
		anim.setZIndex(zIndexBonus + (int) (RGame.SCALE_FACTOR * 5));
		anim.playTimesWithListener("active", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{

			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{

			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{

			}

		});

		anim.registerEntityModifier(new DelayModifier(delta, new IEntityModifierListener()
		{

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
			{
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
			{
				RegionSprite s = getInstance().obtainTrailSprite(TYPE_NORMAL);
				// The decal is centred on x,y, then shifted 15 * SCALE_FACTOR to the right when
				// not flipped and to the left when flipped.
				s.setPosition(x - (s.getWidth() * 0.5f) + RGame.SCALE_FACTOR * (!flipH ? 15 : -15), y - (s.getHeight() * 0.5f));
				s.setAlpha(1);
				// Small effects keep a unit-size decal. From scale 1 upward the decal is a random
				// 1 to 1.25, no matter how large scale is.
				if (scale < 1)
					s.setScale(1);
				else
					s.setScale(MathUtils.random(1.f, 1.25f));
				// 3 s at full alpha, then a 1.5 s fade, then freeTrail, so the sprite stays in
				// liveTrails for about 4.5 s.
				s.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(3), new AlphaModifier(1.5f, 1, 0,
						new IEntityModifierListener()
						{

							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
							{
							}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
							{
								ExplosionPool.getInstance().freeTrail((RegionSprite) pItem);
							}
						})));
			}
		}));

		return anim;
	}

	/**
	 * Releases every live entity from all four lists. Each loop runs from the last index down
	 * because every free call removes its entity from the list being walked. The size variable
	 * only accumulates the counts for the log line.
	 */
	public void freeAll4()
	{
		int size = 0;

		size = liveExplosions.size;
		for (int i = size - 1; i >= 0; --i)
		{
			freeExplosion(liveExplosions.get(i));
		}

		size += liveAnimations.size;
		for (int i = liveAnimations.size - 1; i >= 0; --i)
		{
			freeAnimation(liveAnimations.get(i));
		}
		
		size += liveTrails.size;
		for (int i = liveTrails.size - 1; i >= 0; --i)
		{
			freeTrail(liveTrails.get(i));
		}
		
		size += liveGunFires.size;
		for (int i = liveGunFires.size - 1; i >= 0; --i)
		{
			freeGunFire(liveGunFires.get(i));
		}
		Logger.info("ExplosionPool::freeAll() size2 = ", size);
	}

	/**
	 * Resets rotation to 0 around the sprite centre before pooling. Only a sprite still in
	 * liveGunFires goes back to gunFirePool.
	 */
	public void freeGunFire(AnimatedSprite pSprite)
	{
		pSprite.setIgnoreUpdate(true);
		pSprite.setVisible(false);
		pSprite.setRotationCenter(pSprite.getWidth() * 0.5f, pSprite.getHeight() * 0.5f);
		pSprite.setRotation(0);
		if (liveGunFires.removeValue(pSprite, false))
		{
			gunFirePool.free(pSprite);
		}
		else
		{
			Logger.error("ExplosionPool::free() - no such AnimatedSprite in the mOnLiveGunFire");
		}
	}

	/**
	 * The sprite is hidden and frozen in every case. It goes back to explosionPool only when it
	 * was live and still carries the TYPE_POISON tag that newObject gave it. A sprite whose tag
	 * was changed is dropped from the list without being pooled.
	 */
	public void freeExplosion(TiledAnimatedSprite pSprite)
	{
		pSprite.setIgnoreUpdate(true);
		pSprite.setVisible(false);
		if (liveExplosions.removeValue(pSprite, false))
		{
			if (pSprite.getTag() == TYPE_POISON)
			{
				explosionPool.free(pSprite);
			}
		}
		else
		{
			Logger.error("ExplosionPool::free() - no such ChangeableRegionAnimatedSprite in the mOnLiveExp");
		}
	}

	/**
	 * Hides and freezes the decal, and pools it only if it is still in liveTrails. Of the fade
	 * listener and freeAll4, only the first to run returns it; the later call is logged.
	 */
	public void freeTrail(RegionSprite pSprite)
	{
		pSprite.setVisible(false);
		pSprite.setIgnoreUpdate(true);
		if (liveTrails.removeValue(pSprite, false))
		{
			trailPool.free(pSprite);
		}
		else
		{
			Logger.error("ExplosionPool::free() - no such ChangeableRegionSprite in the mOnLiveTrailGrenade");
		}
	}

	public int getSpriteCount()
	{
		// Total entities created across all four pools, as counted by spriteCount.
		return spriteCount;
	}

	/**
	 * Both branches obtain from explosionPool. A null region keeps the sprite's current tiled
	 * region, from creation or from its previous use. For any tag other than TYPE_POISON, the
	 * sprite animates once at 50 ms per frame and frees itself on finish. For TYPE_POISON nothing
	 * is started, and the caller must animate it and call freeExplosion.
	 */
	public TiledAnimatedSprite obtainExplosionSprite(int tag, ITiledTextureRegion region)
	{
		TiledAnimatedSprite tdsSprite;
		if (tag != TYPE_POISON)
		{
			tdsSprite = explosionPool.obtain();
		}
		else
		{
			tdsSprite = explosionPool.obtain();
		}
		if (region != null)
			tdsSprite.setTiledRegion(region);
		tdsSprite.setIgnoreUpdate(false);
		tdsSprite.setVisible(true);
		tdsSprite.clearEntityModifiers();
		if (tag != TYPE_POISON)
		{
			tdsSprite.animate(50, false, new AnimatedSprite.IAnimationListener()
			{

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount)
				{

				}

				@Override
				public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount)
				{
				}

				@Override
				public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex)
				{

				}

				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite)
				{
					freeExplosion((TiledAnimatedSprite) pAnimatedSprite);
				}
			});
		}
		// Added only after setup, so every entity in liveExplosions has already been made visible
		// and updating.
		liveExplosions.add(tdsSprite);
		return tdsSprite;
	}

	/**
	 * TYPE_NORMAL and TYPE_GUN both get m_exp.png; any other type, such as TYPE_ICE, gets
	 * explosion_trail1.png. The caller sets position, alpha, scale and its own fade-and-free
	 * modifier.
	 */
	public RegionSprite obtainTrailSprite(int type)
	{
		RegionSprite sprite = trailPool.obtain();
		if (type == TYPE_NORMAL)
		{
			sprite.setTextureRegion(TextureCache.getRegion("m_exp.png"));
		}
		else if (type == TYPE_GUN)
		{
			sprite.setTextureRegion(TextureCache.getRegion("m_exp.png"));
		}
		else
		{
			sprite.setTextureRegion(TextureCache.getRegion("explosion_trail1.png"));
		}
		sprite.setVisible(true);
		sprite.clearEntityModifiers();
		sprite.setIgnoreUpdate(false);
		liveTrails.add(sprite);
		return sprite;
	}

	/**
	 * Muzzle flash pinned 25 * SCALE_FACTOR into the sprite, where the scale and rotation pivot
	 * sit. The position puts that pivot at x and centres the sprite on y, with a jitter of whole
	 * steps from -6 to 6 times SCALE_FACTOR on each axis. Three frames at 40 ms play once, then
	 * the sprite frees itself.
	 */
	public AnimatedSprite obtainGunFire(float x, float y, int zIndexBonus, final boolean flipH)
	{
		final AnimatedSprite gunFire = gunFirePool.obtain();
		gunFire.setIgnoreUpdate(false);
		gunFire.setVisible(true);
		gunFire.clearEntityModifiers();
		// Cleared each time because obtainScaledGunFire flips sprites drawn from the same pool.
		gunFire.setFlippedHorizontal(false);
		gunFire.setScaleCenterX(25 * RGame.SCALE_FACTOR);
		gunFire.setRotationCenterX(25 * RGame.SCALE_FACTOR);
		// Scale is a random 1.25 to 1.75 around the pivot set just above, so the flash grows away
		// from x rather than from its centre.
		gunFire.setScale(MathUtils.random(1.25f, 1.75f));
		gunFire.setPosition(x - 25 * RGame.SCALE_FACTOR + MathUtils.random(-6, 6) * RGame.SCALE_FACTOR,
				y - (gunFire.getHeight() * 0.5f) + MathUtils.random(-6, 6) * RGame.SCALE_FACTOR);
		gunFire.setZIndex((int) (zIndexBonus + 10 * RGame.SCALE_FACTOR));
		gunFire.animate(40, false, new AnimatedSprite.IAnimationListener()
		{

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount)
			{

			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount)
			{

			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex)
			{

			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite)
			{
				freeGunFire(gunFire);
			}
		});
		// Listed as live only after the listener is attached, so freeGunFire called on finish will
		// find it.
		liveGunFires.add(gunFire);

		return gunFire;
	}

	/**
	 * Muzzle flash for either facing, with random spread, a random vertical flip and a quick scale
	 * pulse. The spread uses integer division: power 45 gives 12 - 4 = 8, so with SCALE_FACTOR 1 x
	 * varies by up to 8 and y by up to 16. Power 120 gives no spread.
	 */
	public AnimatedSprite obtainScaledGunFire(float x, float y, int power, float scale, final boolean faceRight, int zIndexBonus)
	{
		// higher power gives a tighter random spread
		float spread = (12 - power / 10) * RGame.SCALE_FACTOR;
		final AnimatedSprite gunFire = gunFirePool.obtain();
		gunFire.setIgnoreUpdate(false);
		gunFire.setVisible(true);
		gunFire.clearEntityModifiers();
		float baseX;
		float offsetX;
		if (faceRight)
		{
			gunFire.setScaleCenterX(25 * RGame.SCALE_FACTOR);
			baseX = x - 25 * RGame.SCALE_FACTOR;
			offsetX = MathUtils.random(-spread, spread);
		}
		else
		{
			// Facing left, the pivot is mirrored to width - 25 * SCALE_FACTOR and baseX shifts so
			// that pivot still lands at x. For example, width 100 and SCALE_FACTOR 1 give baseX =
			// x - 75, with the pivot 75 in.
			gunFire.setScaleCenterX(gunFire.getWidth() - 25 * RGame.SCALE_FACTOR);
			baseX = x - gunFire.getWidth() + 25 * RGame.SCALE_FACTOR;
			offsetX = MathUtils.random(-spread, spread);
		}
		float posX = baseX + offsetX;
		// Vertical jitter uses twice the horizontal spread and centres the sprite on y before the
		// offset.
		float posY = y - (gunFire.getHeight() * 0.5f) + MathUtils.random(-spread * 2f, spread * 2f);
		gunFire.setFlippedHorizontal(!faceRight);
		gunFire.setFlippedVertical(MathUtils.randomBoolean());
		gunFire.setPosition(posX, posY);
		// Scale pulse: grows from startScale to about 1.3 times it (1.15 to 1.45) over 0.055 s,
		// then shrinks to about 0.8 times (0.7 to 0.9) over 0.065 s. The 0.12 s total matches
		// three 40 ms frames.
		float startScale = scale * MathUtils.random(0.9f, 1.1f);
		float peakScale = (MathUtils.random(-0.15f, 0.15f) + 1.3f) * startScale;
		float endScale = (MathUtils.random(-0.1f, 0.1f) + 0.8f) * startScale;
		gunFire.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.055f, startScale, peakScale),
				new ScaleModifier(0.065f, peakScale, endScale)));
		gunFire.setZIndex((int) (zIndexBonus + 10 * RGame.SCALE_FACTOR));
		gunFire.animate(40, false, new AnimatedSprite.IAnimationListener()
		{

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount)
			{

			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount)
			{

			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex)
			{

			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite)
			{
				freeGunFire(gunFire);
			}
		});
		liveGunFires.add(gunFire);

		return gunFire;
	}

	/**
	 * Same exp.json burst as obtainExplosionWithTrail, but the trail decal is laid 0.1 s after the
	 * call instead of at once.
	 */
	public FrameAnimationEntity obtainDelayedExplosion(boolean sound, float scale, final float x, final float y,
			final int zIndexBonus)
	{
		FrameAnimationEntity anim = animationPool.obtain();
		anim.load(SpriteCache.getCached("gfx/game/exp.json"), null);
		anim.setVisible(true);
		anim.setIgnoreUpdate(false);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);
		anim.setAlpha(1f);
		anim.setPosition(x, y);
		anim.setScale(scale);
		anim.setZIndex(zIndexBonus + (int) (RGame.SCALE_FACTOR * 5));
		anim.playTimesWithListener("explosion", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{

			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{

			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{

			}

		});

		anim.registerEntityModifier(new DelayModifier(0.1f, new IEntityModifierListener()
		{

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
			{
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
			{
				// The decal is centred on x,y and shifted 15 * SCALE_FACTOR to the left. For scale
				// 1 or more its size is random between 1 and scale, so scale 1 gives exactly 1 and
				// scale 1.5 gives 1 to 1.5.
				RegionSprite s = getInstance().obtainTrailSprite(ExplosionPool.TYPE_NORMAL);
				s.setPosition(x - (s.getWidth() * 0.5f) - RGame.SCALE_FACTOR * 15, y - (s.getHeight() * 0.5f));
				s.setAlpha(1);
				if (scale < 1)
					s.setScale(1);
				else
					s.setScale(MathUtils.random(1.f, scale));
				s.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(3), new AlphaModifier(1.5f, 1, 0,
						new IEntityModifierListener()
						{

							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
							{
							}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
							{
								ExplosionPool.getInstance().freeTrail((RegionSprite) pItem);
							}
						})));
			}
		}));

		return anim;
	}
	
	public FrameAnimationEntity obtainExplosionAt(float var, float finalScale, float x, float y, int zIndex, boolean flipH)
	{
		// Explosion smoke with no drift: passing 0 skips the drift branch.
		return obtainSmokeWithDefaultScale(var, finalScale, x, y, 0, zIndex, flipH);
	}

	public FrameAnimationEntity obtainExplosionAtDefaultScale(float var, float x, float y, int zIndex, boolean flipH)
	{
		// Explosion smoke at unit scale.
		return obtainExplosionAt(var, 1, x, y, zIndex, flipH);
	}

	/**
	 * Returns null when effects are disabled, so callers must handle null. Otherwise it plays
	 * exp.json with a self-freeing listener and lays the m_exp.png decal at once, 15 *
	 * SCALE_FACTOR left of centre, holding 3 s and fading over 1.5 s.
	 */
	public FrameAnimationEntity obtainExplosionWithTrail(float scale, final float x, final float y, int zIndexBonus)
	{
		if (!DebugFlags.isEffectsEnabled())
		{
			return null;
		}
		FrameAnimationEntity anim = animationPool.obtain();
		anim.load(SpriteCache.getCached("gfx/game/exp.json"), null);
		anim.setVisible(true);
		anim.setIgnoreUpdate(false);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);
		anim.setAlpha(1f);
		anim.setPosition(x, y);
		anim.setScale(scale);
		anim.setZIndex(zIndexBonus + (int) (RGame.SCALE_FACTOR * 5));
		anim.playTimesWithListener("explosion", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{

			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{

			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{

			}

		});

		RegionSprite s = getInstance().obtainTrailSprite(ExplosionPool.TYPE_NORMAL);
		s.setPosition(x - (s.getWidth() * 0.5f) - RGame.SCALE_FACTOR * 15, y - (s.getHeight() * 0.5f));
		s.setAlpha(1);
		if (scale < 1)
			s.setScale(1);
		else
			s.setScale(MathUtils.random(1.f, scale));
		s.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(3), new AlphaModifier(1.5f, 1, 0,
				new IEntityModifierListener()
				{

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
					{
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
					{
						ExplosionPool.getInstance().freeTrail((RegionSprite) pItem);
					}
				})));

		return anim;
	}

	/**
	 * Returns null when effects are disabled. Otherwise it plays the same exp.json burst and,
	 * instead of a trail decal, spawns a blood splat at the same point.
	 */
	public FrameAnimationEntity obtainExplosionWithDecal(float scale, float x, float y, int zIndexBonus)
	{
		if (!DebugFlags.isEffectsEnabled())
		{
			return null;
		}
		FrameAnimationEntity anim = animationPool.obtain();
		anim.load(SpriteCache.getCached("gfx/game/exp.json"), null);
		anim.setVisible(true);
		anim.setIgnoreUpdate(false);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);
		anim.setAlpha(1f);
		anim.setPosition(x, y);
		anim.setScale(scale);
		anim.setZIndex(zIndexBonus + (int) (RGame.SCALE_FACTOR * 5));
		anim.playTimesWithListener("explosion", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{

			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{

			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{

			}

		});

		// The splat comes from BloodEffectPool, so it is not tracked in this pool's live lists and
		// freeAll4 does not release it.
		BloodEffectPool.getInstance().spawnBloodSplat(x, y, MathUtils.random(0.7f, 0.8f), 2f);
		return anim;
	}

	/**
	 * Faint two-layer smoke2.json puff with no drift and no scale factor, using alpha 0.3 to 0.4
	 * on both layers. The larger layer is returned, and the smaller one is freed by its own
	 * listener.
	 */
	public FrameAnimationEntity obtainSmokeCloud(float x, float y, int zIndexBonus, boolean flipH)
	{
		FrameAnimationEntity anim;
		FrameAnimationEntity animNormal;

		anim = animationPool.obtain();
		anim.load(SpriteCache.getCached("gfx/game/smoke2.json"), null);
		anim.setVisible(true);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);
		animNormal = anim;

		// scale 0.9 -> 1.1
		anim.setScale(MathUtils.random(0.9f, 1.1f));
		anim.setAlpha(MathUtils.random(0.3f, 0.4f));
		anim.setPosition(x, y);
		anim.setZIndex((int) (RGame.SCALE_FACTOR * 5) + zIndexBonus);
		anim.setFlippedHorizontal(flipH);
		anim.playTimesWithListener("explosion", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{

			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{

			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{

			}
		});

		// The under-layer has 0.6 to 0.8 scale at zIndexBonus only, so it draws beneath the
		// returned layer whenever SCALE_FACTOR * 5 is at least 1.
		anim = animationPool.obtain();
		anim.load(SpriteCache.getCached("gfx/game/smoke2.json"), null);
		anim.setVisible(true);
		anim.clearEntityModifiers();
		liveAnimations.add(anim);

		// scale 0.6 -> 0.8
		anim.setScale(MathUtils.random(0.6f, 0.8f));
		anim.setAlpha(MathUtils.random(0.3f, 0.4f));
		anim.setPosition(x, y);
		anim.setZIndex(zIndexBonus);
		anim.setFlippedHorizontal(flipH);
		anim.playTimesWithListener("explosion", 0, new FrameListener()
		{

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimated, int pDuration)
			{
			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimated, int pFrameIndex)
			{
			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimated)
			{
				ExplosionPool.getInstance().freeAnimation(pAnimated);
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimated)
			{
			}
		});

		return animNormal;
	}
}
