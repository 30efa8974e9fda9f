/*
 * A pooled pickup sprite (coin, red token or blue mission item) that carries its own shadow
 * sprite, set up per use by setData10 and spawned with popUp or popOut. During the spawn bounce
 * the collected flag holds it still; after that, onManagedUpdate picks a nearby actor, accelerates
 * toward it, and on contact applies the reward and returns the sprite to SpawnPool. In co-op mode
 * an idle timer fades out items nobody takes, and when MultiplayerConstants.sendTarget is 1 each
 * target choice, pickup and expiry is sent as a type-17 IndexedIntMessage keyed by sourceId. The
 * shadow follows the sprite through the setPosition and setX overrides, using offsets that
 * setData10 computes.
 */
package com.zensarel.game.zombieage3.sprite;

import com.zensarel.game.fw.sprite.TiledAnimatedSprite;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.IndexedIntMessage;
import com.zensarel.game.zombieage3.pool.SpawnPool;
import com.zensarel.game.zombieage3.utils.QuestTracker;

import org.andengine.engine.handler.physics.PhysicsHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadIn;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class CollectibleSprite extends TiledAnimatedSprite
{
	/**
	 * Kinds are passed to setData10 as bonusId; any value other than 1 or 2 follows the coin
	 * branches in setData10 and collect.
	 */
	public static final int KIND_COIN = 0;
	public static final int KIND_RED_TOKEN = 1;
	public static final int KIND_BLUE_TOKEN = 2;

	/**
	 * Compared against the stage sub-type that setData10 stores in targetType for blue tokens;
	 * every other kind leaves targetType at -1.
	 */
	public static final int TYPE_TOKEN_0 = 0;
	public static final int TYPE_TOKEN_1 = 1;
	public static final int TYPE_BURGER = 2;
	public static final int TYPE_MEDICINE = 3;
	public static final int TYPE_TOKEN_4 = 4;
	public static final int TYPE_TOKEN_5 = 5;
	public static final int TYPE_BRAIN = 6;
	
	/**
	 * Sent as the first value of every multiplayer message this sprite sends.
	 */
	private int sourceId;
	private int targetType;

	private int kind;
	private int value;
	/**
	 * When true and targetActor is set, onManagedUpdate steers the velocity toward the target
	 * every frame.
	 */
	private boolean chasing;
	/**
	 * Dereferenced without a null check in the co-op selection code of onManagedUpdate, so
	 * setTargets must run before the sprite becomes active there.
	 */
	private GunnerActor playerActor;
	private GunnerActor partnerActor;
	/**
	 * The actor that gets the reward on contact; null means nothing is being chased or checked for
	 * contact.
	 */
	private GunnerActor targetActor;
	/**
	 * Grows only while timerRunning is true; in co-op mode, passing 15 seconds starts the
	 * fade-out.
	 */
	private float idleTime;
	private float chaseTime;
	private float chaseSpeed;

	private boolean timerRunning;
	/**
	 * One array is reused and overwritten by each getCornerPoints call, so callers that keep the
	 * values must copy them.
	 */
	private float[] cornerPoints = new float[4];

	private PhysicsHandler physics;
	/**
	 * True while a spawn animation runs; onManagedUpdate then only zeroes the velocity and skips
	 * all other logic.
	 */
	private boolean collected;
	private RegionSprite shadow;

	/**
	 * Added to the sprite position to place the shadow. setData10 derives them as a scaled anchor
	 * point minus half the shadow size, which centres the shadow on that anchor: with SCALE_FACTOR
	 * 1, anchor x 24 and a 40-wide shadow, shadowOffsetX = 24 - 20 = 4.
	 */
	float shadowOffsetX;
	float shadowOffsetY;

	public CollectibleSprite(ITiledTextureRegion iTextureRegion,
			VertexBufferObjectManager vertexBufferObjectManager)
	{
		super(0, 0, iTextureRegion, vertexBufferObjectManager);

		// Registered as an update handler so the velocity set during a chase moves the sprite each
		// frame.
		physics = new PhysicsHandler(this);

		registerUpdateHandler(physics);

		// Default shadow texture; setData10 swaps it and may resize it for each kind.
		shadow = new RegionSprite(0, 0,
				TextureCache.getRegion("shadow1.png"),
				vertexBufferObjectManager);

		collected = false;
	}

	/**
	 * The shadow is attached before the sprite, so it comes first in child order; its z-index of
	 * 10 only matters when the parent sorts its children.
	 */
	public void attachWithShadow(org.andengine.entity.IEntity parent)
	{
		parent.attachChild(shadow);
		shadow.setZIndex(10);

		parent.attachChild(this);
	}

	/**
	 * Clears the target and collected flag, then hands the sprite to SpawnPool; onManagedUpdate
	 * returns straight after calling this so the pooled sprite is not touched again that frame.
	 */
	public void release()
	{
		targetActor = null;
		collected = false;
		timerRunning = true;
		SpawnPool.getInstance().recycleSprite(this);
	}

	/**
	 * Applies the same kind-based reward as the contact branch of onManagedUpdate, then performs
	 * the same cleanup as release. For blue tokens and coins targetActor must be non-null, since
	 * it is dereferenced.
	 */
	public void collect(int id)
	{
		if (getKind() == KIND_RED_TOKEN)
		{
			QuestTracker.onDistanceTravelled(1);
			SoundManager.playSound(22);
		}
		else if (getKind() == KIND_BLUE_TOKEN)
		{
			// onStageTick is only called for these two hero ids; the sound plays either way.
			if (targetActor.getHeroId() == 6 || 
					targetActor.getHeroId() == 101)
			{
				MissionManager.getInstance().getCurrentHandler().onStageTick(this.targetType, 1);
			}
			
			SoundManager.playSound(22);
		}
		else
		{
			// Coins, and any kind not handled above, pass their value to the target's
			// onStateEvent.
			targetActor.onStateEvent(2, 0, getValue());
		}

		targetActor = null;
		collected = false;
		timerRunning = true;
		SpawnPool.getInstance().recycleSprite(this);
	}

	/**
	 * Returns {left x, right x, bottomY - w/4, bottomY + w/4}, a horizontal band around the
	 * sprite's bottom edge. Example: x 100, y 200, height 60, width 40 gives c = 10 and bottom
	 * 260, so {100, 140, 250, 270}.
	 */
	public float[] getCornerPoints()
	{
		float x = getX();
		float y = getY() + getHeight();
		float w = getWidth();
		float c = w / 4f;

		cornerPoints[0] = x;
		cornerPoints[1] = x + w;
		cornerPoints[2] = y - c;
		cornerPoints[3] = y + c;

		return cornerPoints;
	}

	public int getSourceId()
	{
		return sourceId;
	}

	public int getValue()
	{
		return value;
	}
	
	public int getKind() 
	{
		return kind;
	}

	public boolean isCollected()
	{
		return collected;
	}

	/**
	 * Configures the sprite for one use. Red and blue tokens force value to 1, while coins and
	 * other kinds keep level as their value. Each branch picks the animation frames, the shadow
	 * texture and the shadow offsets, so this must run before popUp or popOut position the sprite.
	 */
	public void setData10(int bonusId, int level)
	{
		targetType = -1;
		this.kind = bonusId;
		this.value = level;

		if (bonusId == KIND_RED_TOKEN)
		{
			value = 1;
			// Six single regions are combined into one tiled region under a cache key, giving
			// animate() six frames.
			ITextureRegion[] tokenRegions = new ITextureRegion[6];
			tokenRegions[0] = TextureCache.getRegion("red_token1.png");
			tokenRegions[1] = TextureCache.getRegion("red_token2.png");
			tokenRegions[2] = TextureCache.getRegion("red_token3.png");
			tokenRegions[3] = TextureCache.getRegion("red_token4.png");
			tokenRegions[4] = TextureCache.getRegion("red_token5.png");
			tokenRegions[5] = TextureCache.getRegion("red_token6.png");

			ITiledTextureRegion tiledRegion = TextureCache.createTiledRegion(
					"red_token", tokenRegions);

			this.setTiledRegion(tiledRegion);
			this.shadow
					.setTextureRegion(TextureCache.getRegion("shadow2.png"));

			// Shadow centred on design point (30, 59) scaled by SCALE_FACTOR; uses the shadow2
			// size just set.
			shadowOffsetX = 30 * RGame.SCALE_FACTOR - this.shadow.getWidth()
					* 0.5f;
			shadowOffsetY = 59 * RGame.SCALE_FACTOR - this.shadow.getHeight()
					* 0.5f;
		}
		else if (bonusId == KIND_BLUE_TOKEN)
		{
			value = 1;
			
			// Reads the current mission stage's sub-type, so a current handler with a stage must
			// exist whenever a blue token is set up.
			this.targetType = MissionManager.getInstance().getCurrentHandler().getStage().getSubType();
			
			Logger.info("SCoin::setData() - mIdTarget = ", this.targetType);
			
			// Sub-types 0, 1, 4 and 5 get six-frame animated tokens and 2, 3 and 6 get
			// single-frame items. Any other sub-type sets no region or shadow, so the sprite keeps
			// whatever it had from its last use from the pool.
			if (this.targetType == TYPE_TOKEN_0 || this.targetType == TYPE_TOKEN_1
					|| this.targetType == TYPE_TOKEN_4 || this.targetType == TYPE_TOKEN_5)
			{
				if (this.targetType == TYPE_TOKEN_4)
				{
					// Chooses one of two six-frame sets at random (frames 7–12 or 1–6); each set
					// is built under its own cache key.
					if (MathUtils.randomBoolean())
					{
						ITextureRegion[] tokenRegions = new ITextureRegion[6];
						tokenRegions[0] = TextureCache.getRegion("token_"+this.targetType+"_7.png");
						tokenRegions[1] = TextureCache.getRegion("token_"+this.targetType+"_8.png");
						tokenRegions[2] = TextureCache.getRegion("token_"+this.targetType+"_9.png");
						tokenRegions[3] = TextureCache.getRegion("token_"+this.targetType+"_10.png");
						tokenRegions[4] = TextureCache.getRegion("token_"+this.targetType+"_11.png");
						tokenRegions[5] = TextureCache.getRegion("token_"+this.targetType+"_12.png");
						
						ITiledTextureRegion tiledRegion = TextureCache.createTiledRegion("token_"+this.targetType+"_1", tokenRegions);

						this.setTiledRegion(tiledRegion);
					}
					else
					{
						ITextureRegion[] tokenRegions = new ITextureRegion[6];
						tokenRegions[0] = TextureCache.getRegion("token_"+this.targetType+"_1.png");
						tokenRegions[1] = TextureCache.getRegion("token_"+this.targetType+"_2.png");
						tokenRegions[2] = TextureCache.getRegion("token_"+this.targetType+"_3.png");
						tokenRegions[3] = TextureCache.getRegion("token_"+this.targetType+"_4.png");
						tokenRegions[4] = TextureCache.getRegion("token_"+this.targetType+"_5.png");
						tokenRegions[5] = TextureCache.getRegion("token_"+this.targetType+"_6.png");
								
						ITiledTextureRegion tiledRegion = TextureCache.createTiledRegion("token_"+this.targetType+"_2", tokenRegions);

						this.setTiledRegion(tiledRegion);
					}
					
					this.shadow
					.setTextureRegion(TextureCache.getRegion("shadow2.png"));
		
					shadowOffsetX = 30 * RGame.SCALE_FACTOR - this.shadow.getWidth()
							* 0.5f;
					shadowOffsetY = 59 * RGame.SCALE_FACTOR - this.shadow.getHeight()
							* 0.5f;
					
				}
				else if (this.targetType == TYPE_TOKEN_5)
				{
					// The random variant here uses the token_6 frames but stores them under the
					// key token_5_1.
					if (MathUtils.randomBoolean())
					{
						ITextureRegion[] tokenRegions = new ITextureRegion[6];
						tokenRegions[0] = TextureCache.getRegion("token_6_1.png");
						tokenRegions[1] = TextureCache.getRegion("token_6_2.png");
						tokenRegions[2] = TextureCache.getRegion("token_6_3.png");
						tokenRegions[3] = TextureCache.getRegion("token_6_4.png");
						tokenRegions[4] = TextureCache.getRegion("token_6_5.png");
						tokenRegions[5] = TextureCache.getRegion("token_6_6.png");
						
						ITiledTextureRegion tiledRegion = TextureCache.createTiledRegion("token_5_1", tokenRegions);

						this.setTiledRegion(tiledRegion);
					}
					else
					{
						ITextureRegion[] tokenRegions = new ITextureRegion[6];
						tokenRegions[0] = TextureCache.getRegion("token_"+this.targetType+"_1.png");
						tokenRegions[1] = TextureCache.getRegion("token_"+this.targetType+"_2.png");
						tokenRegions[2] = TextureCache.getRegion("token_"+this.targetType+"_3.png");
						tokenRegions[3] = TextureCache.getRegion("token_"+this.targetType+"_4.png");
						tokenRegions[4] = TextureCache.getRegion("token_"+this.targetType+"_5.png");
						tokenRegions[5] = TextureCache.getRegion("token_"+this.targetType+"_6.png");
								
						ITiledTextureRegion tiledRegion = TextureCache.createTiledRegion("token_"+this.targetType+"_2", tokenRegions);

						this.setTiledRegion(tiledRegion);
					}
					
					// This sub-type uses the smaller shadow1 and a lower anchor (24, 78) than the
					// other tokens.
					this.shadow.setTextureRegion(TextureCache.getRegion("shadow1.png"));
		
					shadowOffsetX = 24 * RGame.SCALE_FACTOR - this.shadow.getWidth()
							* 0.5f;
					shadowOffsetY = 78 * RGame.SCALE_FACTOR - this.shadow.getHeight()
							* 0.5f;
				}
				else
				{
					ITextureRegion[] tokenRegions = new ITextureRegion[6];
					tokenRegions[0] = TextureCache.getRegion("token_"+this.targetType+"_1.png");
					tokenRegions[1] = TextureCache.getRegion("token_"+this.targetType+"_2.png");
					tokenRegions[2] = TextureCache.getRegion("token_"+this.targetType+"_3.png");
					tokenRegions[3] = TextureCache.getRegion("token_"+this.targetType+"_4.png");
					tokenRegions[4] = TextureCache.getRegion("token_"+this.targetType+"_5.png");
					tokenRegions[5] = TextureCache.getRegion("token_"+this.targetType+"_6.png");
							
					// Sub-types 0 and 1 use their own number both in the frame file names and as
					// the cache key.
					ITiledTextureRegion tiledRegion = TextureCache.createTiledRegion("token_"+this.targetType, tokenRegions);

					this.setTiledRegion(tiledRegion);
					
					this.shadow
					.setTextureRegion(TextureCache.getRegion("shadow2.png"));
		
					shadowOffsetX = 30 * RGame.SCALE_FACTOR - this.shadow.getWidth()
							* 0.5f;
					shadowOffsetY = 59 * RGame.SCALE_FACTOR - this.shadow.getHeight()
							* 0.5f;
				}
			}
			else if (this.targetType == TYPE_BURGER)
			{
				// A single-frame region, so getTileCount() is 1: popUp and popOut skip animate()
				// and instead loop an idle hop when the bounce ends.
				ITextureRegion[] tokenRegions = new ITextureRegion[1];
				tokenRegions[0] = TextureCache.getRegion("hamberger.png");
						
				ITiledTextureRegion tiledRegion = TextureCache.createTiledRegion("buger_eff", tokenRegions);

				this.setTiledRegion(tiledRegion);
				
				this.shadow.setTextureRegion(TextureCache.getRegion("shadow2.png"));
				// The shadow is enlarged before the offsets are computed, so the centring uses the
				// enlarged size.
				this.shadow.setSize(shadow.getWidth() * 1.2f, shadow.getHeight() * 1.2f);
				
				shadowOffsetX = 37.5f * RGame.SCALE_FACTOR - this.shadow.getWidth() * 0.5f;
				shadowOffsetY = 50f * RGame.SCALE_FACTOR - this.shadow.getHeight() * 0.5f;
			}
			else if (this.targetType == TYPE_MEDICINE)
			{
				ITextureRegion[] tokenRegions = new ITextureRegion[1];
				tokenRegions[0] = TextureCache.getRegion("medicin.png");
						
				ITiledTextureRegion tiledRegion = TextureCache.createTiledRegion("medicin_eff", tokenRegions);

				this.setTiledRegion(tiledRegion);
				
				this.shadow.setTextureRegion(TextureCache.getRegion("shadow1.png"));
				
				shadowOffsetX = 24f * RGame.SCALE_FACTOR - this.shadow.getWidth() * 0.5f;
				shadowOffsetY = 64f * RGame.SCALE_FACTOR - this.shadow.getHeight() * 0.5f;
			}
			else if (this.targetType == TYPE_BRAIN)
			{
				// Same layout as the burger branch: a single frame, a 1.2x shadow2 and anchor
				// (37.5, 50).
				ITextureRegion[] tokenRegions = new ITextureRegion[1];
				tokenRegions[0] = TextureCache.getRegion("brain.png");
						
				ITiledTextureRegion tiledRegion = TextureCache.createTiledRegion("brain_eff", tokenRegions);

				this.setTiledRegion(tiledRegion);
				
				this.shadow.setTextureRegion(TextureCache.getRegion("shadow2.png"));
				this.shadow.setSize(shadow.getWidth() * 1.2f, shadow.getHeight() * 1.2f);
				
				shadowOffsetX = 37.5f * RGame.SCALE_FACTOR - this.shadow.getWidth() * 0.5f;
				shadowOffsetY = 50f * RGame.SCALE_FACTOR - this.shadow.getHeight() * 0.5f;
			}
		}
		else
		{
			// Coin branch, also taken for any kind other than the two token kinds.
			ITextureRegion[] coinRegions = new ITextureRegion[6];
			coinRegions[0] = TextureCache.getRegion("coin0.png");
			coinRegions[1] = TextureCache.getRegion("coin1.png");
			coinRegions[2] = TextureCache.getRegion("coin2.png");
			coinRegions[3] = TextureCache.getRegion("coin3.png");
			coinRegions[4] = TextureCache.getRegion("coin4.png");
			coinRegions[5] = TextureCache.getRegion("coin5.png");

			ITiledTextureRegion tiledRegion = TextureCache.createTiledRegion(
					"coin", coinRegions);

			setTiledRegion(tiledRegion);
			this.shadow.setTextureRegion(TextureCache.getRegion("shadow1.png"));

			shadowOffsetX = 24 * RGame.SCALE_FACTOR - this.shadow.getWidth()
					* 0.5f;
			shadowOffsetY = 47 * RGame.SCALE_FACTOR - this.shadow.getHeight()
					* 0.5f;

		}
	}

	public void setSourceId(int srcId)
	{
		this.sourceId = srcId;
	}

	/**
	 * With sendTarget 0 the player is fixed as the target at once and the partner is dropped;
	 * otherwise no target is set until selectTarget or the range check in onManagedUpdate picks
	 * one. timerRunning false stops the idle countdown in either case.
	 */
	public void setTargets(GunnerActor player, GunnerActor partner)
	{
		playerActor = player;

		if (MultiplayerConstants.sendTarget == 0)
		{
			partnerActor = null;
			targetActor = player;
		}
		else
		{
			partnerActor = partner;
			targetActor = null;
		}
		
		timerRunning = false;
	}

	/**
	 * Selector 2 targets the partner and any other value targets the player; chasing starts at
	 * once, bypassing the range test in onManagedUpdate.
	 */
	public void selectTarget(int selectId)
	{
		if (selectId == 2)
		{
			targetActor = partnerActor;
		}
		else
		{
			targetActor = playerActor;
		}
		
		timerRunning = false;
		chasing = true;
	}

	/**
	 * Places the item at (sx, sy) and plays a bounce in place. A negative delay is replaced by a
	 * random 0–0.15 s, which staggers several items spawned together.
	 */
	public void popUp(float sx, float sy, float delay)
	{
		collected = true;
		timerRunning = true;
		idleTime = 0;
		chaseTime = 0;
		chasing = false;
	
		setPosition(sx, sy);
		setVisible(true);
		setAlpha(0f);

		float sepX = -10f * RGame.SCALE_FACTOR;
		
		// deltaY is a random integer from 30 to 50, giving both the hop height and its duration:
		// time = 0.2 + (deltaY - 30) * 0.005 runs from 0.2 to 0.3 s, e.g. deltaY 40 gives 0.25 s.
		float deltaY = MathUtils.random(30, 50);
		float sepY = -deltaY * RGame.SCALE_FACTOR;
		
		final float time = 0.2f + (deltaY - 30) * 0.005f;

		// Read after setPosition, so pivy equals sy and the hop lands back at the spawn height.
		final float pivy = getY();

		clearEntityModifiers();
		shadow.setAlpha(0f);
		// Scaling around a point three-quarters down the sprite keeps the squash and stretch
		// anchored near its base.
		setScaleCenter(getWidth() * 0.5f, getHeight() * 0.75f);
		
		if (delay < 0)
		{
			delay = MathUtils.random(0f, 0.15f);
		}

		IEntityModifier[] bounceUpModifiers = new IEntityModifier[3];
		// After the delay the item becomes visible. Multi-frame items start animating with a
		// random 125–150 ms frame time so neighbours do not stay in step. The shadow shrinks and
		// fades over time, then grows back over time, matching the rise and fall.
		bounceUpModifiers[0] = new DelayModifier(delay,
				new IEntityModifierListener()
				{
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem)
					{

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
						setAlpha(1f);
						if (getTileCount() > 1)
						{
							animate(MathUtils.random(125, 150));
						}
						
						shadow.setScale(0.75f);
						shadow.setAlpha(0.75f);

						IEntityModifier[] bounceDownModifiers = new IEntityModifier[2];
						bounceDownModifiers[0] = new ParallelEntityModifier(
								new ScaleModifier(time, 0.75f, 0.5f,
										EaseQuadOut.getInstance()),
								new AlphaModifier(time, 0.75f, 0.5f,
										EaseQuadOut.getInstance()));
						bounceDownModifiers[1] = new ParallelEntityModifier(
								new ScaleModifier(time, 0.5f, 1f,
										EaseQuadIn.getInstance()),
								new AlphaModifier(time, 0.5f, 1f,
										EaseQuadIn.getInstance()));

						shadow.clearEntityModifiers();
						SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier(
								bounceDownModifiers);
						shadow.registerEntityModifier(sequenceEntityModifier);

					}
				});

		// Rise phase: moves up to pivy + sepY while stretching (x 1→0.85, y 1→1.2); the
		// kind-specific sound plays when the rise ends.
		bounceUpModifiers[1] = new ParallelEntityModifier(
				new MoveYModifier(time, pivy + sepX, pivy + sepY,
						new IEntityModifierListener()
						{

							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier,
									IEntity pItem)
							{
								
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem)
							{
							
								if (kind == KIND_COIN)
								{
									SoundManager.playSound(29);
								}
								else
								{
									SoundManager.playSound(14);
								}
							
							}
						}, EaseQuadOut.getInstance()),
				new ScaleModifier(time, 1f, 0.85f, 1f, 1.2f,
						EaseQuadOut.getInstance()));

		// Fall phase: returns to pivy while squashing past normal (y down to 0.8) over time + 0.05
		// s, then settles to scale 1 in 0.15 s.
		bounceUpModifiers[2] = new ParallelEntityModifier(
				new MoveYModifier(time, pivy + sepY, pivy,
						EaseQuadIn.getInstance()),
				new SequenceEntityModifier(new ScaleModifier(time + 0.05f,
						0.85f, 1.2f, 1.2f, 0.8f, EaseQuadIn.getInstance()),
						new ScaleModifier(0.15f, 1.2f, 1f, 0.8f, 1f,
								EaseQuadOut.getInstance())));

		SequenceEntityModifier bounceModifier = new SequenceEntityModifier(
				new IEntityModifierListener()
				{
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem)
					{

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
						// Ends the spawn lock so onManagedUpdate's timer, chase and pickup logic
						// take over.
						collected = false;
						
						// Single-frame items have no frame animation, so they get an endless idle
						// loop instead: wait 2 s, hop 10 scaled px up in 0.25 s with a stretch,
						// then drop back with a squash and settle.
						if (getTileCount() <= 1)
						{
							float restY = getY();
							float descend = restY - 10 * RGame.SCALE_FACTOR;
							IEntityModifier[] modifiers = new IEntityModifier[3];
							modifiers[0] = new DelayModifier(2f);
							modifiers[1] = new ParallelEntityModifier(
									new MoveYModifier(0.25f, restY, descend,
											EaseQuadOut.getInstance()),
									new ScaleModifier(0.25f, 1f, 0.85f, 1f,
											1.2f, EaseQuadOut.getInstance()));
							modifiers[2] = new ParallelEntityModifier(
									new MoveYModifier(0.25f, descend, restY,
											EaseQuadIn.getInstance()),
									new SequenceEntityModifier(
											new ScaleModifier(0.3f, 0.85f,
													1.2f, 1.2f, 0.9f,
													EaseQuadIn.getInstance()),
											new ScaleModifier(0.15f, 1.2f, 1f,
													0.9f, 1f,
													EaseQuadOut.getInstance())));
							SequenceEntityModifier k = new SequenceEntityModifier(
									modifiers);

							LoopEntityModifier loop = new LoopEntityModifier(k);
							
							registerEntityModifier(loop);
						}
					}
				}, bounceUpModifiers);
		registerEntityModifier(bounceModifier);

		physics.setVelocity(0, 0);
	}
	
	/**
	 * Throws the item from (srcX, srcY) toward an offset (sepX, sepY). The sprite starts 25% of
	 * the way there; a bounce covers sepY vertically, while a separate 0.6 s move covers the
	 * remaining 75% of sepX after the same random delay.
	 */
	public void popOut(float srcX, float srcY, float sepX, float sepY)
	{
		clearEntityModifiers();
		
		collected = true;
		timerRunning = true;
		idleTime = 0;
		chaseTime = 0;
		chasing = false;
		
		setPosition(srcX + sepX * 0.25f, srcY + sepY * 0.25f);
		setVisible(true);
		setAlpha(0f);
		
		if (getTileCount() > 1)
		{
			animate(150);
		}

		// All three of these are y coordinates. The rise runs from xDest to sepZ and the fall from
		// sepZ to yDest. Example with SCALE_FACTOR 1, start y 100 and sepY 20: xDest 110, sepZ 70,
		// yDest 120.
		float xDest = getY() - 10f * RGame.SCALE_FACTOR + sepY;
		float yDest = getY() + sepY;
		
		float deltaY = 50;
		float sepZ = getY() - deltaY * RGame.SCALE_FACTOR + sepY;
		
		// The z-index comes from the landing bottom edge, so items that land lower on screen sort
		// in front.
		setZIndex((int) (getHeight() + yDest));

		setScaleCenter(getWidth() * 0.5f, getHeight() * 0.75f);

		shadow.setAlpha(0f);
		
		float delay = MathUtils.random(0f, 0.25f);

		IEntityModifier[] bounceUpModifiers = new IEntityModifier[3];
		bounceUpModifiers[0] = new DelayModifier(delay,
				new IEntityModifierListener()
				{
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem)
					{

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
						setAlpha(1f);

						IEntityModifier[] bounceDownModifiers = new IEntityModifier[2];
						
						// Same shadow shrink-and-grow as popUp, with a fixed 0.3 s per half.
						shadow.setScale(0.75f);
						shadow.setAlpha(0.75f);

						float t = 0.3f;

						bounceDownModifiers[0] = new ParallelEntityModifier(
								new ScaleModifier(t, 0.75f, 0.5f,
										EaseQuadOut.getInstance()),
								new AlphaModifier(t, 0.75f, 0.5f,
										EaseQuadOut.getInstance()));
						bounceDownModifiers[1] = new ParallelEntityModifier(
								new ScaleModifier(t, 0.5f, 1f,
										EaseQuadIn.getInstance()),
								new AlphaModifier(t, 0.5f, 1f,
										EaseQuadIn.getInstance()));

						shadow.clearEntityModifiers();

						SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier(
								bounceDownModifiers);
						shadow.registerEntityModifier(sequenceEntityModifier);

						// MoveYModifier changes y through setY, which this class does not
						// override, so the shadow is moved down by sepY here on its own to follow
						// the landing.
						MoveYModifier moveYModifier = new MoveYModifier(0.6f,
								shadow.getY(), shadow.getY() + sepY);
						shadow.registerEntityModifier(moveYModifier);
					}
				});

		// Rise and fall each take dar seconds; the squash on the fall starts 0.1 s late.
		float dar = 0.3f;

		bounceUpModifiers[1] = new ParallelEntityModifier(
				new MoveYModifier(dar, xDest, sepZ, new IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
					{
						
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
					{
						if (kind == KIND_COIN)
						{
							SoundManager.playSound(29);
						}
						else
						{
							SoundManager.playSound(14);
						}
					}
				}, EaseQuadOut.getInstance()),
				new ScaleModifier(0.2f, 1f, 0.85f, 1f, 1.2f,
						EaseQuadOut.getInstance()));
		
		bounceUpModifiers[2] = new ParallelEntityModifier(
				new MoveYModifier(dar, sepZ, yDest, EaseQuadIn.getInstance()),
				new SequenceEntityModifier(new DelayModifier(0.1f), new ScaleModifier(0.25f,
						0.85f, 1.2f, 1.2f, 0.8f, EaseQuadIn.getInstance()),
						new ScaleModifier(0.15f, 1.2f, 1f, 0.8f, 1f,
								EaseQuadOut.getInstance())));

		SequenceEntityModifier bounceModifier = new SequenceEntityModifier(
				new IEntityModifierListener()
				{
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
					
					}
					
					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem)
					{
						// As in popUp: unlocks the update logic and gives single-frame items the
						// looping idle hop.
						collected = false;
						
						if (getTileCount() <= 1)
						{
							float restY = getY();
							float descend = restY - 10 * RGame.SCALE_FACTOR;
							IEntityModifier[] modifiers = new IEntityModifier[3];
							modifiers[0] = new DelayModifier(2f);
							modifiers[1] = new ParallelEntityModifier(
									new MoveYModifier(0.25f, restY, descend,
											EaseQuadOut.getInstance()),
									new ScaleModifier(0.25f, 1f, 0.85f, 1f,
											1.2f, EaseQuadOut.getInstance()));
							modifiers[2] = new ParallelEntityModifier(
									new MoveYModifier(0.25f, descend, restY,
											EaseQuadIn.getInstance()),
									new SequenceEntityModifier(
											new ScaleModifier(0.3f, 0.85f,
													1.2f, 1.2f, 0.9f,
													EaseQuadIn.getInstance()),
											new ScaleModifier(0.15f, 1.2f, 1f,
													0.9f, 1f,
													EaseQuadOut.getInstance())));
							SequenceEntityModifier k = new SequenceEntityModifier(
									modifiers);

							LoopEntityModifier loop = new LoopEntityModifier(k);
							registerEntityModifier(loop);
						}
					}
				}, bounceUpModifiers);
		registerEntityModifier(bounceModifier);

		// Uses the same delay as the bounce so the horizontal slide starts when the item appears;
		// MoveXModifier goes through the overridden setX, so the shadow slides with it.
		SequenceEntityModifier m = new SequenceEntityModifier(
				new DelayModifier(delay),
				new MoveXModifier(0.6f, getX(), getX() + sepX * 0.75f));
		registerEntityModifier(m);
		physics.setVelocity(0, 0);
	}

	/**
	 * Each frame, in this order: stay still during the spawn lock, run the co-op idle timeout,
	 * check contact with the current target, steer a running chase, and otherwise (co-op only)
	 * look for an actor in range.
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);

		if (collected)
		{
			physics.setVelocity(0, 0);
			return;
		}
		
		// Co-op here means any sendTarget except -1; with -1 there is no idle expiry and no
		// automatic target selection.
		boolean coop = MultiplayerConstants.sendTarget != -1;

		if (timerRunning)
		{
			idleTime += pSecondsElapsed;
			
			// After more than 15 s idle the item fades over 0.2 s and is recycled when the fade
			// ends. Stopping the timer and clearing idleTime make sure only one fade is
			// registered.
			if (coop && idleTime > 15)
			{
				AlphaModifier disappear = new AlphaModifier(0.2f, 1f, 0f, new IEntityModifierListener()
				{
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
					{
						
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
					{
						SpawnPool.getInstance().recycleSprite((CollectibleSprite) pItem);
						
						if (MultiplayerConstants.sendTarget == 1)
						{
							IndexedIntMessage indexedIntMessage = (IndexedIntMessage) MessageDispatcher.getInstance().createMessage((byte) 17);
					        indexedIntMessage.setValues(getSourceId(), 2, 0);
					        MessageDispatcher.getInstance().sendMessage(indexedIntMessage);
					      
						}
					}
				});
				
				registerEntityModifier(disappear);
				idleTime = 0f;
				timerRunning = false;
			}
		}

		// Contact is measured from the sprite's bottom centre (mX + mWidth/2, mY + mHeight) to the
		// actor's position. A removable or hidden target is dropped and the chase stops.
		if (targetActor != null)
		{
			if(!targetActor.isRemovable() && targetActor.isVisible())
			{
				float dx = targetActor.getX()
						- (mX + mWidth * 0.5f);
				float dy = targetActor.getY()
						- (mY + mHeight);
				
				// The contact box is 80 x 40 scaled px in each direction. Example at SCALE_FACTOR
				// 1: dx 60 and dy 30 count as contact, while dx 60 and dy 45 do not.
				if (Math.abs(dx) < 80 * RGame.SCALE_FACTOR && Math.abs(dy) < 40 * RGame.SCALE_FACTOR)
				{
					// The reward is applied only when the target reports isBlocked(); release()
					// runs on contact in either case.
					if (targetActor.isBlocked())
					{
						if (MultiplayerConstants.sendTarget == 1)
						{
							IndexedIntMessage indexedIntMessage = (IndexedIntMessage) MessageDispatcher.getInstance().createMessage((byte) 17);
					        indexedIntMessage.setValues(getSourceId(), 1, 2);
					        MessageDispatcher.getInstance().sendMessage(indexedIntMessage);
					        
						}
						
						if (getKind() == KIND_RED_TOKEN)
						{
							QuestTracker.onDistanceTravelled(1);
							SoundManager.playSound(22);
						}
						else if (getKind() == KIND_BLUE_TOKEN)
						{
							Logger.info("SCoin::onManagedUpdate() -- collect a blue token == mHeroTarget.getTypeMission() = ", targetActor.getHeroId());
							if (targetActor.getHeroId() == 6 || 
									targetActor.getHeroId() == 101)
							{
								MissionManager.getInstance().getCurrentHandler().onStageTick(this.targetType, 1);
							}
							SoundManager.playSound(22);
						}
						else
						{
							targetActor.onStateEvent(2, 0, getValue());
						}
					}
					
					release();
					
					return;
				}
			}
			else
			{
				targetActor = null;
				chasing = false;
				
				physics.setVelocity(0, 0);
			}
			
		}

		// Speed grows linearly from 500 to a cap of 1500 scaled px/s, reached after 1 s (500 +
		// 1000 * 1). Example: chaseTime 0.5 gives 1000.
		if (chasing && targetActor != null)
		{
			chaseTime += pSecondsElapsed;
			chaseSpeed = 500 * RGame.SCALE_FACTOR + 1000
					* RGame.SCALE_FACTOR * chaseTime;
			
			if (chaseSpeed > 1500 * RGame.SCALE_FACTOR)
			{
				chaseSpeed = 1500 * RGame.SCALE_FACTOR;
				
			}

			float dx = targetActor.getX()
					- (mX + mWidth * 0.5f);
			float dy = targetActor.getY()
					- (mY + mHeight);
			// The heading is computed with vertical distance doubled and the vertical velocity is
			// then halved, matching the flattened ellipse used for range. Example: dx 100, dy 50
			// gives an angle of 45°, so vx ≈ 0.707 * speed and vy ≈ 0.354 * speed.
			dy *= 2;
			
			float angleRad = MathUtils.atan2(dy, dx);
			physics.setVelocity(chaseSpeed * MathUtils.cos(angleRad),
					chaseSpeed * MathUtils.sin(angleRad) / 2f);

			return;
		}

		if (!coop)
		{
			return;
		}

		// Offsets from each actor to the sprite's bottom centre. The partner values stay at 10000
		// when there is no partner; they are only read when a partner exists.
		float sx = mX + mWidth * 0.5f
				- playerActor.getX();
		float sy = mY + mHeight 
				- playerActor.getY();

		float psx = 10000;
		float psy = 10000;

		if (partnerActor != null)
		{
			psx = mX + mWidth * 0.5f
					- partnerActor.getX();
			psy = mY + mHeight - partnerActor.getY();
		}
		
		float r = 0;

		// A knocked-back player leaves knockSel true and counts as in range at any distance.
		// Otherwise the radius is 150 scaled px, 200 if the gun's talent 11 sum is positive, and
		// 250 while firing, which overrides the talent bonus.
		boolean knockSel = playerActor.isKnockedBack();
		if (!knockSel)
		{
			r = RGame.SCALE_FACTOR * 150;
			Gun gun = (Gun) playerActor.getData();
			if(gun.getTalentSum(11) > 0)
			{
				r = RGame.SCALE_FACTOR * 200;
			}
			
			if(playerActor.isFiring())
			{
				r = RGame.SCALE_FACTOR * 250;
			}
			// An ellipse test with half-width r and half-height r/2. Example: r 150, sx 100, sy 40
			// gives 0.444 + 0.284 = 0.728 < 1, so the player is in range.
			knockSel = sx * sx / (r * r) + 4f * sy * sy / (r * r) < 1f;
		}

		// The partner gets the same test with its own knock-back flag, gun talent and firing
		// radius; r is overwritten here.
		boolean knock = false;
		if (partnerActor != null)
		{
			knock = partnerActor.isKnockedBack();
			if (!knock)
			{
				r = RGame.SCALE_FACTOR * 150;
				Gun gun = (Gun) partnerActor.getData();
				if(gun.getTalentSum(11) > 0)
				{
					r = RGame.SCALE_FACTOR * 200;
				}
				
				if(partnerActor.isFiring())
				{
					r = RGame.SCALE_FACTOR * 250;
				}
				knock = psx * psx / (r * r) + 4f * psy * psy / (r * r) < 1f;
			}
		}

		if (knockSel || knock)
		{
			if (knock)
			{
				if (knockSel)
				{
					// When both are in range, the smaller weighted distance sx² + 4sy² wins, and a
					// tie goes to the player. The message's third value is 1 when the partner is
					// chosen and 2 when the player is chosen.
					if (sx * sx + 4 * sy * sy > psx * psx + 4 * psy * psy)
					{
						targetActor = partnerActor;
						if (MultiplayerConstants.sendTarget == 1)
						{
							IndexedIntMessage indexedIntMessage = (IndexedIntMessage) MessageDispatcher
									.getInstance().createMessage(
											(byte) 17);
							indexedIntMessage.setValues(getSourceId(),
									0,
									1);
							MessageDispatcher.getInstance().sendMessage(
									indexedIntMessage);
						}
					}
					else
					{
						targetActor = playerActor;
						if (MultiplayerConstants.sendTarget == 1)
						{
							IndexedIntMessage indexedIntMessage = (IndexedIntMessage) MessageDispatcher
									.getInstance().createMessage(
											(byte) 17);
							indexedIntMessage.setValues(getSourceId(),
									0,
									2);
							MessageDispatcher.getInstance().sendMessage(
									indexedIntMessage);
						}
					}
				}
				else
				{
					targetActor = partnerActor;

					if (MultiplayerConstants.sendTarget == 1)
					{
						IndexedIntMessage indexedIntMessage = (IndexedIntMessage) MessageDispatcher
								.getInstance().createMessage(
										(byte) 17);
						indexedIntMessage.setValues(getSourceId(),
								0,
								1);
						MessageDispatcher.getInstance().sendMessage(
								indexedIntMessage);
					}
				}
			}
			else
			{

				targetActor = playerActor;

				if (MultiplayerConstants.sendTarget == 1)
				{
					IndexedIntMessage indexedIntMessage = (IndexedIntMessage) MessageDispatcher
							.getInstance().createMessage(
									(byte) 17);
					indexedIntMessage.setValues(getSourceId(),
							0,
							2);
					MessageDispatcher.getInstance().sendMessage(
							indexedIntMessage);
				}
			}

			// A new chase restarts acceleration from the base speed.
			chasing = true;
			chaseTime = 0f;
			chaseSpeed = 500 * RGame.SCALE_FACTOR;
		}
	}

	@Override
	public void reset()
	{
		// Clears motion and flags for a pooled sprite; value stays -1 until setData10 sets it
		// again.
		physics.setVelocity(0, 0);
		physics.setAcceleration(0);
		collected = false;
		timerRunning = false;
		idleTime = 0;
		value = -1;
	}

	@Override
	public void setPosition(float pX, float pY)
	{
		super.setPosition(pX, pY);
		// The shadow offsets come from setData10, so positioning before setData10 places the
		// shadow with the previous use's offsets.
		shadow.setPosition(pX + shadowOffsetX, pY + shadowOffsetY);
	}
	
	@Override
	public void setVisible(boolean pVisible)
	{
		super.setVisible(pVisible);
		// A hidden sprite also skips updates, so its onManagedUpdate and modifiers do not run
		// while it is invisible.
		setIgnoreUpdate(!pVisible);
	}

	@Override
	public void setX(float pX)
	{
		super.setX(pX);
		// Keeps the shadow in step horizontally, which includes moves made by MoveXModifier.
		shadow.setX(pX + shadowOffsetX);
	}
}
