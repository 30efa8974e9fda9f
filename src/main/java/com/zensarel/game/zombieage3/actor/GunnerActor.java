package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.sprite.SpriteGroup;
import com.zensarel.game.fw.sprite.SpritePool;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.HeroData;
import com.zensarel.game.zombieage3.data.Inventory;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.pool.EffectPool;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.ShakeSprite;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import com.zensarel.game.zombieage3.sprite.StatusBar;
import com.zensarel.game.zombieage3.sprite.StatusSprite;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.adt.list.SmartList;

public class GunnerActor extends CharacterActor implements Inventory.GunChangeListener
{
	public interface HeroListener
	{
		void onItemUsed(ItemData item, boolean visible);
		
		void onAimChanged(boolean pIsAiming);
		
		float getAmmoRatio();
		
		void setProgress(float ratio);
		
		void setLocked(boolean isLocked);
		
		float scaleDamage(float dmg);
		
		void onAttackEnd();
		
		void onGunChanged(Gun gun);
		
		boolean isReady();
		
		void onStatsChanged(int hpCurrent, int hpMax, boolean isShield, boolean isFreeze, boolean isBurn);
		
		void setPaused(boolean isPaused);
		
		void onDeath();
		
		void addExp(int exp);
		
		void addGold(int gold);
	}

	protected final static String ANIM_WALK_END = "walk_end";
	protected final static String ANIM_FIRE_END = "fire_end";
	protected final static String ANIM_IDLE = "idle";
	protected final static String ANIM_DEAD1 = "dead1";
	protected final static String ANIM_DEAD2 = "dead2";
	protected final static String ANIM_WALK2 = "walk2";
	protected final static String ANIM_WALK_START2 = "walk_start2";
	protected final static String ANIM_WALK_END2 = "walk_end2";
	protected final static String ANIM_IDLE2 = "idle2";
	protected final static String ANIM_GET_HIT1 = "get_hit1";
	protected final static String ANIM_GET_HIT2 = "get_hit2";
	protected final static String ANIM_GET_HIT3 = "get_hit3";
	protected final static String ANIM_FIRE_GUN = "fire_gun";
	protected final static String ANIM_FIRE_MELEE = "fire_melee";
	protected final static String ANIM_WALK3 = "walk3";
	protected final static String ANIM_WALK_START3 = "walk_start3";
	protected final static String ANIM_WALK_END3 = "walk_end3";
	protected final static String ANIM_IDLE3 = "idle3";
	protected final static String ANIM_GET_HIT4 = "get_hit4";
	protected static float[] BOUNCE_X_OFFSETS;
	protected static float[] BOUNCE_Y_OFFSETS;
	protected static final float ATTACK_SCALE = 1.25f;
	public static int totalShots;
	public static int totalHits;
	private static float flameOffsetX;
	private static float flameOffsetY;
	private static float gunFlashOffsetX;
	private static float gunFlashOffsetY;
	private static float glowOffsetX;
	private static float glowOffsetY;
	private static final int STEP_IDLE = 0;
	private static final int STEP_START = 1;
	private static final int STEP_LOOP = 2;
	private static final int STEP_END = 3;
	private static float muzzleOffsetX;
	private static float muzzleOffsetY;
	protected static final int AIM_UP_FAR = 0;
	protected static final int AIM_UP = 1;
	protected static final int AIM_STRAIGHT = 2;
	protected static final int AIM_DOWN = 3;
	protected static final int AIM_DOWN_FAR = 4;
	protected final static String ANIM_WALK = "walk";
	protected final static String ANIM_WALK_START = "walk_start";

	protected static final float[] FIRE_ANGLE_OFFSETS =
		{ -12, -6, 0, 6, 12};

	protected static final float[] spreadScales = {0.65F, 0.4F, 0.8F, 0.4F,0.65F};
	protected static final float[] FIRE_SHAKE_STRENGTHS =
		{ 0.55f, 0.3f, 0.725f, 0.3f, 0.55f};
	static boolean staticsInitialized = false;

	protected float attackTimer;
	private int itemIndex;
	private float itemTimer;
	protected boolean isShielded;
	protected float dispenserTimer;
	protected int bonusDamage;
	protected float dispenserStartHp;
	protected int attackerId;
	protected int shieldHits;
	protected float hitTimer;
	protected HeroData heroData;
	protected int killStreak;
	protected StatusSprite statusSprite;
	private HeroListener heroListener;
	private boolean blocked;
	private StatusBar.Handle statusHandle;
	protected Gun gun;
	private float knockX;
	protected Gun secondaryGun;
	private int repairChargeCount;
	private boolean hpLocked;
	private int fireCount;
	private int reloadCount;
	protected float attackTimer2;
	private float knockVX;
	protected float attackTimer2b;
	protected float anchorY;
	private float jumpHeight;
	protected float adrenalineValue;
	protected float boundRight;
	protected float boostRate;
	protected int hitCount;
	private boolean hasStarted;
	protected boolean autoAim;
	protected float attackRange3;
	private float aimAngle;
	protected float bonusDamage2;
	private float targetAngle;
	protected int burstCount;
	private float repairTimer;
	private boolean wasMoving;
	private float recoilX;
	private float recoilY;
	private boolean reloading;
	private boolean firing;
	private float reloadTimer;
	protected float bonusRange;
	private float reloadDuration;
	private boolean stunned;
	protected float damageScale;
	protected int ammo;
	protected float stunTimer;
	protected float critChance;
	protected int maxAmmo;
	protected float freezeTimer;
	protected int hp;
	protected boolean burning;
	protected boolean dying2;
	protected float burnTimer;
	private float moveSpeed;
	protected SpriteGroup overlay;
	protected float burnDamage;
	private float velocityX;
	private float itemDuration;
	protected boolean frozen;
	private float velocityY;
	private float itemElapsed;
	protected EffectPool.Entry poolEntry;
	protected boolean attacking;
	private boolean itemActive;
	private BikeRider stateMachine;
	protected boolean isMoving;
	protected boolean isFixing;
	private boolean riding;
	private float hitFlashTimer;
	protected int attackType;
	private IEntity bikeVisual;
	protected boolean burstMode;
	protected float bonusSpeed;
	private float rideTimer;
	protected boolean holdAim;
	private float rideX;
	private int gunIndex;
	private float rideY;
	private int secondaryGunIndex;
	private float rideSpeed;
	protected String currentAttackAnimation;
	protected boolean invincible;
	private float flashTimer;
	protected String currentMoveAnimation;
	protected boolean dead;
	private float deathTimer;
	protected Boolean facingRight;
	protected boolean paused;
	private float shakeTimer;
	protected LayeredAnimatedSprite.SpriteAnimation bodyAnim;
	protected boolean locked;
	private float shakeAmount;
	protected LayeredAnimatedSprite.SpriteAnimation legAnim;
	protected boolean onGround;
	protected LayeredAnimatedSprite.SpriteAnimation armAnim;
	protected float deathSoundIndex;
	protected LayeredAnimatedSprite.SpriteAnimation gunAnim;
	protected int level;
	protected boolean playDeadSound;
	protected boolean attackBiker;
	protected boolean attackBiker2;
	protected int exp;
	protected float[] bounds = new float[2];
	protected float[] muzzlePosition = new float[2];
	protected float[] aimOffset = new float[2];
	protected float healAmount = 0;
	protected float attackScale = 1.0f;
	private boolean canFire = true;
	protected boolean boosted = false;
	private boolean comboQueued = false;
	private boolean comboStarted = false;
	protected boolean controlLocked = false;
	private float[] aimBox = new float[4];
	protected float attackScale3 = 1.0f;
	protected float speedScale = 1.0f;
	protected float damageTakenScale = 1.0f;
	protected IEntityModifier currentModifier = null;
	private boolean reviving = false;
	private float reviveTimer = 0;
	private boolean revived = false;
	private XorInt killCounter = new XorInt();
	private XorInt shotCounter = new XorInt();
	private int attackCount = 0;
	private int[] skillArray = new int[5];
	private int[] skillLevels = new int[5];
	private XorInt goldCounter = new XorInt();
	private XorInt expCounter = new XorInt();
	private Array<ItemData> usedItems = new Array<ItemData>();
	private boolean isLoaded;
	protected Array<FrameAnimationEntity> childSprites;
	private Rectangle aimLine;
	protected AnimatedSprite bodySprite;
	protected ShakeSprite flashSprite;
	protected AnimatedSprite flashSprite2;
	protected Sprite shadowSprite;
	protected Camera camera;
	protected float damageScale2;
	private SmartList<DepthSortable> attachedEffects;

	public GunnerActor(final SortingSprite pLayer, IEntity root)
	{
		super(pLayer);

		targetIndex = -1;
		isLoaded = false;
		setState(1);
		childSprites = new Array<FrameAnimationEntity>();
		aimLine = new Rectangle(0, 0, RGame.CAMERA_WIDTH, 3 * RGame.SCALE_FACTOR,
			RGame.vbo)
		{
			private float timer = 0;
			private boolean flipColor = true;
			@Override
			protected void onManagedUpdate(float fTimeSpent)
			{
				super.onManagedUpdate(fTimeSpent);
				// The aim line updates the health bar and blinks only while attacking and visible.
				// A hidden line keeps its last colour until it is shown again.
				if (GunnerActor.this.attacking && aimLine.isVisible())
				{
					GunnerActor.this.updateHealthBar();
					timer += fTimeSpent;
					if (GunnerActor.this.hasStarted)
					{
						// blink between red and green while the aim is active
						if (timer >= .15f)
						{
							flipColor = !flipColor;
							if (flipColor)
								aimLine.setColor(1, 0, 0);
							else
								aimLine.setColor(0, 1, 0);
							timer = 0;
						}
					}
					else
					{
						aimLine.setColor(1, 0, 0);
					}
				}
			};
		};
		aimLine.setColor(1, 0, 0);
		aimLine.setVisible(false);
		// Scaling from the top-left corner lets the line's length be changed by scaling without
		// moving its start point.
		aimLine.setScaleCenter(0, 0);
		root.attachChild(aimLine);
		
		TiledTextureRegion flameRegion = TextureCache.createTiledRegion("flame1", new ITextureRegion[]
		{ TextureCache.getRegion("f6.png"), TextureCache.getRegion("f7.png"), TextureCache.getRegion("f8.png") });
		bodySprite = new AnimatedSprite(0, 0, flameRegion, RGame.vbo)
		{
			@Override
			protected void onManagedUpdate(float pSecondsElapsed)
			{
				super.onManagedUpdate(pSecondsElapsed);
				if (bodySprite.isVisible())
				{
					boolean old = GunnerActor.this.isFlippedHorizontal();
					bodySprite.setFlippedHorizontal(!old);
					// The flame mirrors the hero's flip. When the hero is not flipped, the
					// sprite's scaled width is also subtracted, so its far edge, not its left
					// corner, stays at the same distance from the hero.
					if (old)
						bodySprite.setPosition(GunnerActor.this.getX() + flameOffsetX, GunnerActor.this.getY() - flameOffsetY);
					else
						bodySprite.setPosition(GunnerActor.this.getX() - flameOffsetX - bodySprite.getWidthScaled(),
							GunnerActor.this.getY() - flameOffsetY);
				}
			};
		};
		bodySprite.setScale(1.5f);
		bodySprite.animate(100);
		// Scaling about the left edge at mid-height keeps the flame anchored at the muzzle side
		// while it is drawn at 1.5x scale.
		bodySprite.setScaleCenter(0, bodySprite.getHeightScaled() / 2);
		bodySprite.setVisible(false);
		pLayer.getEffectLayer().attachChild(bodySprite);

		ShakeSprite shake = new ShakeSprite(TextureCache.getRegion("l1.png"), RGame.vbo)
		{
			@Override
			protected void onManagedUpdate(float pSecondsElapsed)
			{
				super.onManagedUpdate(pSecondsElapsed);
				
				if (flashSprite.isVisible())
				{
					boolean old = GunnerActor.this.isFlippedHorizontal();
					flashSprite.setFlippedHorizontal(!old);
					if (old)
						flashSprite.setShakePosition(GunnerActor.this.getX() + gunFlashOffsetX, GunnerActor.this.getY() - gunFlashOffsetY);
					else
						flashSprite.setShakePosition(GunnerActor.this.getX() - gunFlashOffsetX - flashSprite.getWidthScaled(),
							GunnerActor.this.getY() - gunFlashOffsetY);
				}

			};
		};
		flashSprite = shake;
		shake.setScaleCenter(0, shake.getHeightScaled() / 2);
		flashSprite.setVisible(false);
		pLayer.getEffectLayer().attachChild(flashSprite);

		TiledTextureRegion region2=TextureCache.createTiledRegion("xoay", 
				new ITextureRegion[] {
						TextureCache.getRegion("w15_1.png"), 
						TextureCache.getRegion("w15_2.png"),
						TextureCache.getRegion("w15_3.png")});
		flashSprite2 = new AnimatedSprite(0, 0,region2,RGame.vbo);
		flashSprite2.animate(85);
		flashSprite2.setVisible(false);
		flashSprite2.setRotationCenter(flashSprite2.getWidth()*0.5f, flashSprite2.getHeight()*0.5f);
		pLayer.getEffectLayer().attachChild(flashSprite2);
		
		shadowSprite = new Sprite(0, 0, TextureCache.getRegion("l5.png"), RGame.vbo)
		{
			@Override
			protected void onManagedUpdate(float pSecondsElapsed)
			{
				super.onManagedUpdate(pSecondsElapsed);
				if (shadowSprite.isVisible())
				{
					// The glow is raised by half its unscaled height so it stays vertically
					// centred on the offset point. Only the X side depends on the flip.
					if (GunnerActor.this.isFlippedHorizontal())
						shadowSprite.setPosition(GunnerActor.this.getX() + glowOffsetX, GunnerActor.this.getY() - glowOffsetY - shadowSprite.getHeight() * .5f);
					else
						shadowSprite.setPosition(GunnerActor.this.getX() - glowOffsetX - shadowSprite.getWidthScaled(), GunnerActor.this.getY() - glowOffsetY
							- shadowSprite.getHeight() * .5f);
				}
			}
		};
		shadowSprite.setVisible(false);
		shadowSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		shadowSprite.setAlpha(0.5f);
		// With the X scale centre at 0, a change in scale grows the glow away from the hero's
		// side.
		shadowSprite.setScaleCenterX(0);
		pLayer.getEffectLayer().attachChild(shadowSprite);
		camera = RGame.getContext().getCamera();

		controlLocked = false;
		// This value scales with screen density, so it covers the same visible distance on every
		// resolution.
		damageScale2 = 50 * RGame.SCALE_FACTOR;
		attachedEffects = new SmartList<DepthSortable>();
		// This runs last in the constructor because it builds the bike entity and its rider. The
		// sprite pool takes the first region of the first texture pack, so textures must already
		// be loaded.
		initHitBody();
	}

	// Returns 1 when the zombie stands in front of the hero, within reach and inside the hero's vertical band.
	private int checkZombieHit(Zombie zombie, float reach)
	{
		// A flipped hero counts as facing the opposite way from an unflipped one, and every
		// positional effect in this class uses this same flip flag to decide which side it sits
		// on.
		int dir = isFlippedHorizontal() ? -1 : +1;
		float heroX = mX;
		// Multiplying by the facing sign makes dx positive only when the zombie lies on the side
		// the hero faces. For example, a hero at x=100 facing right (dir=+1) with a zombie at x=60
		// gives dx=40, and the same zombie gives -40 when the hero is flipped.
		float dx = (heroX - zombie.getX()) * dir;
		// The reach limit adds the hero data's own attack reach to the caller's extra reach, so a
		// negative reach shortens the zone. A zombie at the hero's exact X (dx=0) still counts as
		// a hit.
		if (dx < 0 || dx > heroData.getAttackReach() + reach)
			return 0;
		float heroTop = mY + heroData.getAttackHalfHeight();
		float heroBottom = mY - heroData.getAttackHalfHeight();
		// Both zombie edges are taken from the same Y, so the zombie counts as a point and the
		// test only checks that its Y lies within the hero's vertical band.
		float zombieTop = zombie.getY();
		float zombieBottom = zombie.getY();
		if (heroBottom > zombieTop || heroTop < zombieBottom)
			return 0;
		return 1;
	}

	private void initHitBody()
	{
		Entity entity = new Entity();
		bikeVisual = entity;
		SpritePool sPool = new SpritePool(entity, TextureCache.getFirstPack().get(0), RGame.vbo);
		stateMachine = new BikeRider(sPool, bikeVisual);
		stateMachine.setEnabled(true);
		// The bike visual starts hidden, although its rider is enabled from the start.
		bikeVisual.setVisible(false);
	}
	
	private void onAttackFinished()
	{
		Logger.info("SHero::onAttackFinish()");
		// A removable actor skips the whole sequence, so its flags and animations are left as they
		// were.
		if (isRemovable())
		{
			return;
		}
		// These flags are cleared before the follow-through plays and are only partly restored in
		// onFinished. Input stays suppressed until the listener fires.
		holdFire = false;
		sustained = false;
		visible = false;

		// Only onFinished does any work. It restores visibility, allows firing again, and returns
		// all four layers to the looping idle animation.
		LayeredAnimatedSprite.AnimationListener attackListener = new LayeredAnimatedSprite.AnimationListener()
		{
			@Override
			public void onStart(LayeredAnimatedSprite.SpriteAnimation animation)
			{
			}
			@Override
			public void onFrame(LayeredAnimatedSprite.SpriteAnimation animation, int frameIndex)
			{
			}
			@Override
			public void onRepeat(LayeredAnimatedSprite.SpriteAnimation pAnimatedSpriteEntity, int pOldLoopCount)
			{
			}
			@Override
			public void onFinished(LayeredAnimatedSprite.SpriteAnimation pAnimatedSpriteEntity)
			{

				Logger.error("SHero::onAttackFinish() onAnimationFinished ");
		
				visible = true;
				canFire = true;
				legAnim.playLoopingRange(ANIM_IDLE, true, 0, -1);
				gunAnim.playLoopingRange(ANIM_IDLE, true, 0, -1);
				armAnim.playLoopingRange(ANIM_IDLE, true, 0, -1);
				bodyAnim.playLoopingRange(ANIM_IDLE, true, 0, -1);
			}
			
		};
		
		// The follow-through name is built from the combo step, for example fire_melee_2_over for
		// attackCount 2. An animation with that name must exist for every combo step that can be
		// reached.
		String overAnimation=ANIM_FIRE_MELEE + "_" + attackCount + "_over";
		// Only the gun layer carries the listener, so the gun animation's end decides when all
		// four layers go back to idle.
		gunAnim.playLoopingWith(overAnimation, true, 0, attackListener);
		armAnim.playLoopingRepeat(overAnimation, true, 0);
		bodyAnim.playLoopingRepeat(overAnimation, true, 0);
		legAnim.playLoopingRepeat(overAnimation, true, 0);
		
		// The combo counter is reset only after it has been used to build the animation name.
		// Resetting it earlier would always select step 0.
		attackCount = 0;
	}
}
