/*
 * Runs the player's armed character on top of CharacterActor. It draws a body in four animation
 * layers (BODY, FOOT, HAND_LEFT, HAND_RIGHT) plus overlay sprites, and handles guns, melee combos,
 * items, damage over time, death and revival, a boosted form loaded from war_machine.json, and a
 * bike mode. Input arrives through requestMove, tickFire, updateAttack and attack. Most shots are
 * dealt from animation callbacks that setupAnimations attaches, and hits are found through the
 * shared attachedEffects list that the collect methods fill. Each frame, updateAction runs timers,
 * auto fire, regeneration and the camera, while setPosition resolves collisions and clamps the
 * position. initState must run before any input, because nearly every path reads heroData and gun.
 */
package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.sprite.SpritePool;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.ShakeSprite;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import android.util.SparseArray;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.GunStats;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.datasaver.BikeTutGroup;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.handler.mission.MissionBikeRacing;
import com.zensarel.game.zombieage3.handler.mission.MissionDefense;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.FloatQuadFlagMessage;
import com.zensarel.game.zombieage3.multiplayer.message.IntFlagMessage;
import com.zensarel.game.zombieage3.multiplayer.message.IntFloatMessage;
import com.zensarel.game.zombieage3.multiplayer.message.IntPairMessage;
import com.zensarel.game.zombieage3.multiplayer.message.PlayerStateMessage;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.BloodEffectPool;
import com.zensarel.game.zombieage3.pool.ExplosionPool2;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.ExplosivePool;
import com.zensarel.game.zombieage3.pool.HelicopterPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.ShellPool;
import com.zensarel.game.zombieage3.pool.SurvivorPool;
import com.zensarel.game.zombieage3.pool.TextAlertPool;
import com.zensarel.game.zombieage3.pool.TutorialPointer;
import com.zensarel.game.zombieage3.pool.ZombiePiecePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.sprite.BouncingSprite2;
import com.zensarel.game.zombieage3.sprite.DebrisSprite;
import com.zensarel.game.zombieage3.sprite.Helicopter;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.AnimationListener;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;
import com.zensarel.game.zombieage3.sprite.MineSprite;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.sprite.RocketSprite;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import com.zensarel.game.zombieage3.sprite.TweenSprite;
import com.zensarel.game.zombieage3.utils.EffectManager;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import com.zensarel.game.zombieage3.utils.RES;

import balance.RewardCalc;
import config.DebugFlags;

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
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.opengl.util.GLState;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseExponentialOut;
import org.andengine.util.modifier.ease.EaseQuartOut;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;

import static com.zensarel.game.fw.activity.RGame.CAMERA_WIDTH;
import static com.zensarel.game.fw.activity.RGame.SCALE_FACTOR;

/**
 * Gun changes from the WeaponBag arrive through onGunChanged, which ignores them on the bike or in
 * the boosted form. Many plain flags (attacking, isAiming, firing, busy, canFire, boosted,
 * burstMode) are read across methods. A change to one path therefore usually means checking the
 * reset lists in onGunChanged, resetActions, die(), destroyWarMachine and equipItem as well.
 */
public class GunnerActor extends CharacterActor implements WeaponBag.GunChangeListener
{
	/**
	 * Callbacks to whoever owns the hero, installed with setListener. Most calls check for null.
	 * applyItem and the boosted branch of getHit call onItemUsed without a check, and setPosition
	 * calls scaleDamage without one while isLoaded is set, so a listener must be installed before
	 * those paths run.
	 */
	public interface HeroListener
	{
		void onItemUsed(ItemData item, boolean visible);
		
		void onAimChanged(boolean pIsAiming);
		
		/**
		 * getCameraMinX returns this value as the lowest left edge the camera may show. Without a
		 * listener that edge is 0, so the camera can go to the start of the level.
		 */
		float getAmmoRatio();
		
		/**
		 * Receives camera.getCenterX() after every camera step, from both updateCamera and the
		 * camera block in updateAction.
		 */
		void setProgress(float ratio);
		
		void setLocked(boolean isLocked);
		
		/**
		 * setPosition passes the requested x here while isLoaded is set and treats the result as
		 * the left limit for that x. When attackIndex is 1 it keeps 30% of the hero's width as a
		 * margin from it.
		 */
		float scaleDamage(float dmg);
		
		void onAttackEnd();
		
		void onGunChanged(Gun gun);
		
		/**
		 * When this returns false, requestMove sets the speed ratio to zero for that call, so the
		 * hero moves and animates at plain input speed.
		 */
		boolean isReady();
		
		/**
		 * The first two values are a current and a maximum health: frontPart and backPart for the
		 * hero, displayHp and armorPool in the boosted form, and the bike's health after
		 * setBikeData.
		 */
		void onStatsChanged(int hpCurrent, int hpMax, boolean isShield, boolean isFreeze, boolean isBurn);
		
		void setPaused(boolean isPaused);
		
		void onDeath();
		
		/**
		 * The hero passes the boosted form's remaining shot count here from equipItem, fire and
		 * applyItem, and -1 when die() ends the form.
		 */
		void addExp(int exp);
		
		void onAmmoChanged();
		
		void onStatusChanged(int status);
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
	/**
	 * Vertical pellet offsets that spreadFire and fireShots use when the tight pattern is rolled:
	 * -40, -20, 0, 20 and 40 times SCALE_FACTOR. The field is null until initScaleConstants runs.
	 */
	protected static float[] BOUNCE_X_OFFSETS;
	/**
	 * Vertical pellet offsets for the wide pattern, twice the tight ones: ±60 and ±30 times
	 * SCALE_FACTOR around 0. Filled by initScaleConstants.
	 */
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

	/**
	 * Pellet angles in degrees for the five-pellet bursts, each jittered by up to 1.5 degrees.
	 * When facing left, spreadFire and fireShots mirror each angle to 180 minus it, so -12 becomes
	 * 192 and the pellets fan out to the left.
	 */
	protected static final float[] FIRE_ANGLE_OFFSETS =
		{ -12, -6, 0, 6, 12};

	/**
	 * Trace scale for each pellet in fireShots, jittered by ±0.1. The centre pellet gets the
	 * largest trace and the two inner pellets the smallest.
	 */
	protected static final float[] spreadScales = {0.65F, 0.4F, 0.8F, 0.4F,0.65F};
	/**
	 * Trace scale for each pellet in spreadFire, jittered by ±0.1. It plays the role that
	 * spreadScales plays in fireShots, with slightly smaller values.
	 */
	protected static final float[] FIRE_SHAKE_STRENGTHS =
		{ 0.55f, 0.3f, 0.725f, 0.3f, 0.55f};
	static boolean staticsInitialized = false;

	protected float attackTimer;
	private int itemIndex;
	private float itemTimer;
	/**
	 * Set through setWalkFlag. While it is set, the hero is alive and on the bike, clampMinFlipX
	 * and clampMinFlipY raise a value's magnitude to at least nearRange or midRange.
	 */
	protected boolean isShielded;
	protected float dispenserTimer;
	/**
	 * Damage taken on each one-second tick while attackLocked lasts; it is also the number shown
	 * above the hero on that tick. getHit and getAnimationFrame set it after the talent-10
	 * reduction.
	 */
	protected int bonusDamage;
	protected float dispenserStartHp;
	/**
	 * Attacker id that takeDamage receives for delayed damage, both from applyPendingFire and from
	 * the damage-over-time ticks in updateAction. getHit stores it with every hit.
	 */
	protected int attackerId;
	protected int shieldHits;
	protected float hitTimer;
	/**
	 * The initState data, cast to the data Gun type. It supplies talents, unarmed stats, model and
	 * part names, and part index lists, and almost every method reads it.
	 */
	protected com.zensarel.game.zombieage3.data.Gun heroData;
	protected int killStreak;
	private HeroListener listener;
	/**
	 * The gun that fire, setupAnimations and the hit methods read. onGunChanged replaces it. A
	 * type 11 or 13 gun is swapped back to secondaryGun once it has been thrown.
	 */
	protected Gun gun;
	/**
	 * Seconds left on the item-4 speed bonus. When updateAction counts it down to zero, healAmount
	 * is cleared and the bonus ends.
	 */
	protected float knockX;
	/**
	 * The last ordinary gun. It is restored after a type 11 or 13 gun, when a bonus gun ends, and
	 * after the boosted form. onGunChanged only stores guns of other types here; holdGun sets it
	 * directly.
	 */
	protected Gun secondaryGun;
	private int repairChargeCount;
	private boolean hpLocked;
	private int fireCount;
	private int reloadCount;
	protected float attackTimer2;
	private float knockVX;
	protected float attackTimer2b;
	/**
	 * Target y for ghost mode, set together with jumpHeight by setTargetInfo.
	 */
	protected float anchorY;
	/**
	 * Target x for ghost mode. updateMovement compares the foot x with it and snaps the hero there
	 * on arrival.
	 */
	protected float jumpHeight;
	/**
	 * Seconds left on the item-5 damage scale. When it runs out, updateAction resets damageScale
	 * to 1 and recomputes damage for the current mode.
	 */
	protected float adrenalineValue;
	protected float boundRight;
	/**
	 * Bike acceleration from setBikeData. updateAction adds it per second to knockbackAngle while
	 * the rider is raised or boosting. tickFire adds it once per tap while the speed bonus is not
	 * positive.
	 */
	protected float boostRate;
	protected int hitCount;
	private boolean hasStarted;
	/**
	 * Read from GameData in initState. For attackIndex 1, the automatic turning toward threats in
	 * requestMove, playShootAnim and updateAction only happens while it is set.
	 */
	protected boolean autoAim;
	protected float attackRange3;
	/**
	 * Counted down in updateAction. While it is positive, flashSprite2 follows the w12 part's
	 * position and rotation; reaching zero hides it.
	 */
	protected float aimAngle;
	/**
	 * Item-13 duration, copied into stunTimer when the item is used and cleared by setBikeData.
	 */
	protected float bonusDamage2;
	private float targetAngle;
	protected int burstCount;
	private float repairTimer;
	private boolean wasMoving;
	private float recoilX;
	private float recoilY;
	protected boolean reloading;
	protected boolean firing;
	private float reloadTimer;
	/**
	 * Value from items 12 and 13. Item 13 adds GameData.getExtraRange() to it to set
	 * cooldownTimer.
	 */
	protected float bonusRange;
	private float reloadDuration;
	protected boolean stunned;
	/**
	 * Multiplier on gun and hero damage. Item 5 raises it for adrenalineValue seconds, and
	 * isScaledUp reports when it is above 1.
	 */
	protected float damageScale = 1;
	protected int ammo;
	/**
	 * Seconds left of the item-13 effect on the bike. While it is positive, takeDamage ignores
	 * hits, the speed bonus climbs toward maxRange, and collisions cost no speed.
	 */
	protected float stunTimer;
	/**
	 * Percent chance, compared with MathUtils.random(0, 99), that a hit from attackNearbyTargets
	 * or spreadFire is marked critical. At 0 no hit is ever critical.
	 */
	protected float critChance;
	/**
	 * Passed unchanged to the zombie hit calls. startFiring takes it from gun.getRarity(),
	 * resetActorState from heroData.getLevelCap(), and equipItem fixes it at 30.
	 */
	protected int maxAmmo;
	/**
	 * Throttles the hurt sound in getHit. A sound only plays when the timer is at or below zero;
	 * the timer is then set to 1.5–2.5 s, or 2–3 s on the remote path.
	 */
	protected float freezeTimer;
	protected int hp;
	protected boolean burning;
	protected boolean dying2;
	protected float burnTimer;
	protected float moveSpeed;
	protected float burnDamage;
	private float itemDuration;
	protected boolean frozen;
	private float itemElapsed;
	/**
	 * Aim mode for gun types 4, 15 and 16, entered when playShootAnim's animation ends. While it
	 * is set, updateAttack fires on release and movement uses the idle2/walk2 or idle3/walk3
	 * animation sets.
	 */
	protected boolean attacking;
	private boolean itemActive;
	/**
	 * Bike rider animation controller that initHitBody builds over bikeVisual. It is only driven
	 * while burstMode is set.
	 */
	private BikeRider stateMachine;
	protected boolean isMoving;
	protected boolean isFixing;
	private boolean riding;
	/**
	 * getHit sets this to 0.25–0.3 s on damage. While it is positive and the hero is not boosted,
	 * requestMove quarters the velocity; when it expires, updateAction re-applies the stored
	 * input.
	 */
	protected float hitFlashTimer;
	protected int attackType;
	/**
	 * Hidden entity holding the bike sprites. setBikeData shows it, and onManagedDraw draws it in
	 * the hero's translated space while on the bike.
	 */
	private IEntity bikeVisual;
	/**
	 * Bike mode, set by setBikeData when a Bike is given. It swaps collision, speed and death
	 * handling, and blocks attack and gun changes.
	 */
	protected boolean burstMode;
	protected float bonusSpeed;
	private float rideTimer;
	protected boolean holdAim;
	private float rideX;
	private int gunIndex;
	private float rideY;
	private int secondaryGunIndex;
	private float rideSpeed;
	/**
	 * Name of the part whose scene transform locates the muzzle for the shots that setupAnimations
	 * starts. applyGunStats takes it from gun.getSound().
	 */
	protected String currentAttackAnimation;
	protected boolean invincible;
	private float flashTimer;
	protected String currentMoveAnimation;
	/**
	 * For types 11 and 13, the gun listener clears this when the throw animation starts and sets
	 * it after launching. attack and tickFire only switch back to secondaryGun once it is true.
	 */
	protected boolean dead;
	private float deathTimer;
	/**
	 * Boxed, so it is null until applyGunStats or setFlippedHorizontal assigns it from
	 * isFlippedHorizontal(). The shot, melee and camera code all unbox it.
	 */
	protected Boolean facingRight;
	protected boolean paused;
	private float shakeTimer;
	/**
	 * Body layer, bound to BODY in initFromData. All four layer fields are rebound every time a
	 * model is loaded.
	 */
	protected LayeredAnimatedSprite.SpriteAnimation bodyAnim;
	protected boolean locked;
	private float shakeAmount;
	protected LayeredAnimatedSprite.SpriteAnimation legAnim;
	protected boolean onGround;
	protected LayeredAnimatedSprite.SpriteAnimation armAnim;
	protected int deathSoundIndex;
	protected LayeredAnimatedSprite.SpriteAnimation gunAnim;
	protected int level;
	protected boolean playDeadSound;
	protected boolean attackBiker;
	protected boolean attackBiker2;
	protected int exp;
	/**
	 * Scratch point for getBoneCenterY. It holds the gun's muzzle offset in the part's space and
	 * is turned into scene coordinates in place.
	 */
	protected float[] bounds = new float[2];
	/**
	 * Shared scratch point for muzzle positions. Every shot method overwrites it, so it must be
	 * read right after its own transform.
	 */
	protected float[] muzzlePosition = new float[2];
	protected float[] aimOffset = new float[2];
	/**
	 * Speed bonus from item 4, subtracted from the speed ratio in requestMove and playMeleeStrike.
	 * A larger value means faster movement and animation; hasStamina reports whether it is set.
	 */
	protected float healAmount = 0;
	/**
	 * Scale on the vertical input in requestMove. Off the bike, setPosition resets it to 1 each
	 * frame and sets it to 3 on a horizontal contact or at a side limit.
	 */
	protected float attackScale = 1.0f;
	/**
	 * Movement gate: requestMove and stopMoving do nothing while it is false. Melee strikes,
	 * knockback pushes and form changes clear it until they end.
	 */
	private boolean canFire = true;
	/**
	 * Boosted form, loaded from war_machine.json by equipItem and ended by die() or
	 * destroyWarMachine. While it is set, shots use attackPowerAX and attackPowerB and draw on the
	 * aimPoint count.
	 */
	protected boolean boosted = false;
	private boolean comboQueued = false;
	private boolean comboStarted = false;
	/**
	 * When set, the velocity setters stop recording input, isRunning reports true, fire stops
	 * movement, and requestMove may force a slide direction from ammoCount.
	 */
	protected boolean controlLocked = false;
	private float[] aimBox = new float[4];
	protected float attackScale3 = 1.0f;
	protected float speedScale = 1.0f;
	protected float damageTakenScale = 1.0f;
	/**
	 * The tint loop registered while attackLocked lasts. It is kept so the end of the effect, a
	 * heal or equipItem can unregister it.
	 */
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
	/**
	 * Set by setPaused. While it is true, setPosition asks listener.scaleDamage for the left
	 * limit.
	 */
	private boolean isLoaded;
	/**
	 * Effects that follow the hero: setPosition moves each one to the new position, and the heal
	 * effect removes itself when its animation ends.
	 */
	protected Array<FrameAnimationEntity> childSprites;
	/**
	 * Aim line for type-4 aiming. It is attached to the root and placed from the hero's hand each
	 * frame by updateHealthBar.
	 */
	private Rectangle aimLine;
	/**
	 * Flame overlay for type 7 (fireVolley). It is attached to the root and placed beside the hero
	 * each frame while visible.
	 */
	protected AnimatedSprite bodySprite;
	/**
	 * Flash overlay for type 10 (meleeAttack). Later hits in a sequence shake it.
	 */
	protected ShakeSprite flashSprite;
	/**
	 * Spinning overlay shown for type 6 and placed on the w12 part.
	 */
	protected AnimatedSprite flashSprite2;
	/**
	 * Glow drawn at half alpha behind the type-10 flash.
	 */
	protected Sprite shadowSprite;
	protected Camera camera;
	protected float damageScale2;
	/**
	 * Shared result list of the collect methods. Each call clears it, so a caller must finish with
	 * one result before asking for another.
	 */
	private SmartList<DepthSortable> attachedEffects;

    /**
     * Half width of the hero's collision box and the gap kept from a blocking obstacle. It is 45 ×
     * SCALE_FACTOR truncated to an int, so 67 at a scale of 1.5.
     */
    public static int OBSTACLE_GAP;

    private static final int STATE_IDLE2 = 0;
    private static final int MODE_ALT2 = 1;
    private static final int MAX_SHOTS_PER_FRAME = 2;

    /**
     * Static bike speed bonus that requestMove adds to the horizontal velocity; every instance
     * shares it. Bumps lower it, but not below -120 × SCALE_FACTOR. Boosting and acceleration
     * raise it.
     */
    private static float knockbackAngle;
    private int bulletOriginX;
    private float bulletOriginY;
    protected float baseRange;
    protected int currentState;
    private float accel;
    protected int attackIndex;
    private float inputVelocityY;
    /**
     * Stage value from setStage; initState sets -1. Stages 3 and 103 change boosted ammo and the
     * end of the boosted form. Mission.isBikeRacing on this value picks the canFire threshold and
     * the damage path in applyDamage.
     */
    protected int bulletCount;
    /**
     * True from tickFire until updateAttack. Code that finishes later (a draw, a transform, a
     * revive) calls tickFire again while it holds. On the bike it also keeps the rider raised and
     * stops collisions from costing speed.
     */
    private boolean dying;
    protected TextureSprite bodySprite3;
    /**
     * Seconds of invulnerability: takeDamage and getHit ignore hits while it is positive. startRun
     * and item 13 set it, and updateAction counts it down.
     */
    protected float cooldownTimer;
    /**
     * Callback run once, when ghost mode reaches its target.
     */
    protected TutorialPointer.Callback2 bulletPool;
    /**
     * Set by startShoot for type 5. updateAttack plays the animation backwards and clears it.
     */
    protected boolean attacking2;
    private float stateTimer;
    /**
     * Contact side remembered while controlLocked. 1 or 2 forces horizontal motion in requestMove,
     * 3 or 4 vertical motion. It is kept for 0.05 s (damageMultiplier) after the contact ends.
     */
    protected int ammoCount;
    protected boolean isAiming;
    private int hitTargetCount;
    private float burstTimer;
    /**
     * Shot animation name: gun.getShootSound() with a gun, heroData.getTitle() when unarmed.
     */
    protected String animName;
    protected boolean hasPendingGun;
    protected boolean hasWaitingShot;
    protected boolean isStunned;
    protected int spriteMode;
    /**
     * Set by setNetworkSynced. Only the local main player sends move, shot and health messages.
     */
    protected boolean isMainPlayer;
    protected boolean autoFire;
    private boolean isDisabled = false;
    /**
     * Seconds before a pending turn is dropped. updateAction counts it down only while pendingFlip
     * is set.
     */
    private float burstCooldown = 0;
    /**
     * Item-8 uses queued while a bonus gun is waiting. The type 11/13 finish handler and equipItem
     * take them from here.
     */
    private Array<ItemData> pendingItems = new Array<ItemData>();
    /**
     * Seconds left in the damage-over-time effect while attackLocked lasts.
     */
    protected float animSpeed;
	public static int SAFE_MARGIN;

	private static final int DEFAULT_INDEX = 0;

	/**
	 * Obstacle the hero is pressed against this frame, or null. setPosition recomputes it off the
	 * bike.
	 */
	protected Obstacle bodySprite2;

	/**
	 * Damage-over-time state set by getHit. updateAction deals bonusDamage once a second until
	 * animSpeed runs out, and the state also slows requestMove and playMeleeStrike.
	 */
	protected boolean attackLocked;

	protected float bonusTickTimer;

	protected int burstIndex;

	/**
	 * Raw horizontal input, kept even when a move is refused. Its sign picks the facing after
	 * attacks and decides which obstacle edges count as blocking.
	 */
	private float inputVelocityX;

	/** Smallest x the hero may move to. */
	protected float aimX;

	/**
	 * Seconds since the last resetCooldown; initState starts it at GameData.getInitialAge().
	 * canFire() compares it with a threshold.
	 */
	private float ageTimer;

	/**
	 * Tolerance passed to every hitsRect and intersectsLine test. applyGunStats sets it from
	 * accuracy and gun type, equipItem sets it to 10 × SCALE_FACTOR, and initState sets it to 0.
	 */
	private float blinkTimer;

	/** Camera lead ahead of the hero when facing right. */
	protected float armorValue;

	/** Camera lead ahead of the hero when facing left. */
	protected float elapsedTime;

	protected float baseDamage;

	protected boolean ghostMode;

	/**
	 * Seconds left on item 9. While it is positive, updateAction throws objects at random places;
	 * at zero it calls enableSpawnAfter(3).
	 */
	private float baseX;

	protected boolean isHidden;

	private float idleTimer;
	/**
	 * The boosted form's maximum shot count, used to cap ammo refills in applyItem.
	 */
	private XorInt hitListBack = new XorInt();
	/**
	 * Input lock during form changes. requestMove, attack and tickFire refuse input while it is
	 * set, and getHit ignores damage while it is set together with boosted.
	 */
	private boolean aimLocked=false;
    private static final int STATE_IDLE = 0;
    /** Gun (0) or melee (1) mode; apart from the actor state that CharacterActor updates by. */
    private int weaponMode;
    protected int shotCount;
    protected boolean canTurn;
    /**
     * Seconds since the last shot. It is compared with attackCooldown, or with attackPowerB and
     * attackPowerA in the boosted form.
     */
    protected float fireTimer;
    /**
     * Seconds between shots, taken from the gun or hero data and reduced by talent 8's percentage.
     */
    protected float attackCooldown;
    /**
     * Damage multiplier from heroData.getBonus() read as a percent, so 25 gives 1.25.
     */
    protected float bonusMult = 1f;
    protected boolean isReloading;
    /**
     * Hits in the current type-10 sequence. At 0, meleeAttack starts the flash; updateAttack and
     * onGunChanged reset it.
     */
    protected int ammoInClip;
    protected boolean gunEquipped;
    protected float speedBonus;
    private boolean holdFire;
    private int ammoCount2;
    /**
     * A turn held back while threats stand behind the hero. While it is set, the hero keeps its
     * facing and the feet may run backwards.
     */
    private boolean pendingFlip;
    protected boolean isReloading2;

	public static int activeIndex;

	private static float tmpX1;

	private static float tmpY1;

	private static float tmpX2;

	private static float tmpY2;

	private static final int STATE_NONE = 0;

	protected Obstacle targetObstacle;

	private float lastX;

	/**
	 * Returned by isAlive. A bike crash sets it false until the sixth landing; startRun and
	 * initState set it true.
	 */
	private boolean finished;

	private int meleeDamage;

	protected float attackDelay;

	protected float maxX;

	private boolean pendingTurn;

	protected int comboCount;

	private float shotTimer;

	private float turnTimer;

	protected boolean isPicked;

	private boolean turning;

	private boolean fireBlocked;

	/**
	 * Throw charge for type 16; fire caps it at 1 when computing the throw speed.
	 */
	private float chargeLevel;

	protected String muzzleBone;

	protected boolean stopOnFire;

	/**
	 * Dodge percentage from heroData.getUpgradeCost(). getHit returns the damage untouched when
	 * MathUtils.random(0, 99) is below it.
	 */
	protected int attackState;

	protected float[] handPosition = new float[2];

	private boolean hasFired = true;

	private boolean switchingGun = false;

	protected float damageBonus = 1;

	/**
	 * Set by attack. While it is set, the end of a melee strike starts the next one, up to the
	 * third.
	 */
	private boolean attackQueued = false;

	private int[] burstDamageHigh = new int[5];

	private int[] burstDamageLow = new int[5];

	/**
	 * Delay before updateAttack and onGunChanged fade the type-10 flash. meleeAttack sets it to
	 * 0.1 s on each first hit.
	 */
	protected float delayDuration;

	/**
	 * Receives explosion requests from the type 8 and type 9 shots and from the end of the boosted
	 * form.
	 */
	private com.zensarel.game.zombieage3.sprite.RocketSprite.RocketListener animListener;
	protected com.zensarel.game.zombieage3.sprite.Obstacle obstacle;
	/**
	 * Seconds toward the next health regeneration tick of frameCount.
	 */
	private float autoFireTimer;
	/**
	 * Set through setInputLocked. When a boosted form ends while it is set, the inventory's
	 * special slot is taken instead of reapplying stats.
	 */
	private boolean hasPendingRevive;
	protected int modeIndex;
	private int itemFireRate;
	private int itemBackOff;
	/**
	 * Base damage of a boosted shot, from the item's damage ratio reduced by talent 8.
	 */
	private float attackPowerAX;
	/**
	 * Seconds between boosted shots, from the item's speed penalty reduced by talent 8.
	 */
	private float attackPowerB;
	private float stunTimer2;
	/**
	 * Boosted base damage, 50 × SCALE_FACTOR from equipItem. fireShots passes a quarter of it to
	 * each hit.
	 */
	private int ammoCapacity;
	protected boolean shouldDelay;
	private XorInt aimPoint = new XorInt();
	private boolean deactivated;
	private SmartList<DepthSortable> targetBuffer;

    private float bonusGunTime;
    private float ammoFlashTimer;
    private float bonusGunElapsed;
	private int attackIndex2;
	private int secondaryIndex;
	/**
	 * Short timer that keeps the last contact side. When it runs out, updateAction clears
	 * ammoCount.
	 */
	protected float damageMultiplier;
	/**
	 * Last vertical input. getSpeedY reports it and applyPush re-uses it; startFiring and
	 * resetActorState also overwrite it.
	 */
	protected float aimSpeed;
	/**
	 * Base shot damage before rollDamage adds its ±10% spread.
	 */
	private float damage;
	/**
	 * Bike speed cap for knockbackAngle: the bike's converted speed minus bodyRange.
	 */
	private float attackRange2;
	protected float knockY;
	/**
	 * Health regenerated each second, from talent 3. It is paused in the boosted form.
	 */
	protected int frameCount;
    /**
     * Half width of the box that getCameraPos returns.
     */
    public static int boundsHalfWidth;
    public static int boundsHalfHeight;
    /**
     * Last horizontal input. applyPush re-uses it and getSpeedX reports it.
     */
    protected float moveX;
    private float attackPowerA;
    private boolean ignoreHits;
    /**
     * Shared by getCameraPos and getBounds; each call overwrites the previous box.
     */
    private float[] boundsBuffer = new float[4];
    private XorInt xorCounterA = new XorInt();
    private XorInt xorCounterB = new XorInt();
    private float lastY2;
    private float lastX2;
    protected boolean grounded;
    protected float recoilOffset;
    protected boolean jumping;
    protected boolean shielded;
    private boolean hitPending = false;
	/**
	 * Scale on the horizontal input in requestMove. setPosition sets it to 3 on a vertical contact
	 * or a lane limit.
	 */
	protected float attackRateScale = 1.0F;
	private boolean hidden;
	private static float knockbackSpeedX;
	private static float knockbackSpeedY;
	private static float knockbackDecay;
	/**
	 * Seconds between smoke puffs while the bike is damaged.
	 */
	private float dashSpeed;
	private static final int STATE_DEAD2 = 3;
	private static float velocityY2 = 0f;

	protected static final int LANE_0 = 0;
	static boolean sharedFlag = false;
	protected float shootCooldown;

	private boolean isInvincible;
	/**
	 * Makes the death animation drop blood only once; initState clears it.
	 */
	private boolean comboFlag;

	private boolean isInvincible2;
protected static final int LANE_1 = 1;
protected static final int LANE_2 = 2;
protected static final float[] SPREAD_OFFSETS = {-12.0F, -6.0F, 0.0F, 6.0F, 12.0F};
protected static final float[] SPREAD_SCALES = {0.65F, 0.4F, 0.8F, 0.4F, 0.65F};
protected float targetAimAngle;
protected boolean shooting;
protected int weaponIndex;
static boolean boostActive = false;
	protected static final int LANE_3 = 3;
	protected static final int LANE_4 = 4;
	protected static final String WALK_ANIM = "walk";
	protected static final String WALK_START_ANIM = "walk_start";

	private int tickCount;
	protected int slotIndex;
	private float hurtTimer;
	protected boolean hasReloaded;
	protected boolean hadHeavyAmmo;
	protected boolean pendingShots;
	private float idleTime;
	protected float[] offset = new float[2];

	// Declared in no slice; the slices read and write them.
	protected int mode;
	private boolean sustained;
	private int targetIndex;
	private float cameraShift;
	/**
	 * Set while a draw or strike animation plays. attack refuses a new strike until the animation
	 * listener clears it.
	 */
	protected boolean busy;
	private boolean enabled;
	private boolean needsUpdate;
	private boolean triggerHeld;
	private boolean attackInProgress;
	/**
	 * Makes a melee strike deal its hit once per clip; the clip's onStart clears it.
	 */
	private boolean hitFlag;
	private int explosionType;
	private boolean movingRight;
	private boolean stopped;
	private boolean actionLocked;
	private boolean inAttack;
	private boolean hitAnimEnabled;
	private int currentHitTargetCount;
	private int rate;
	private boolean removable;
	private boolean facesRight;
	/**
	 * Damage taken on the bike from a bump with a crawler or a non-repairable obstacle.
	 */
	private XorInt bumpDamage = new XorInt();
	// The war machine's own health and its maximum, apart from the hero's (frontPart, backPart).
	private XorInt displayHp = new XorInt();
	/**
	 * The boosted form's maximum health, from the item's damage type value.
	 */
	private XorInt armorPool = new XorInt();
	private boolean inputBlocked;
	private boolean inputOverride;
	private boolean isBusy;
	private float moveDirX;
	private float moveDirY;
	private int pendingSkill;

	class SlotState {
		public String label;
		public boolean active;
		public int[] values;

		public SlotState(String label, int valueCount, boolean active) {
			this.label = label;
			this.active = active;
			this.values = new int[valueCount];
		}
	}

	/**
	 * Creates the overlay sprites on root rather than on the hero, so each one positions itself
	 * from the hero every frame; their offsets come from initScaleConstants. The bike rider is
	 * built last, through initHitBody.
	 */
	public GunnerActor(final SortingSprite pLayer, IEntity root)
	{
		super(pLayer);

		targetIndex = -1;
		isLoaded = false;
		setState(1);
		childSprites = new Array<FrameAnimationEntity>();
		// The line spans the full camera width and is 3 × SCALE_FACTOR tall. updateHealthBar
		// anchors its left end at the hand and sets its x scale to ±1 to point it.
		aimLine = new Rectangle(0, 0, RGame.CAMERA_WIDTH, 3 * RGame.SCALE_FACTOR,
			RGame.vbo)
		{
			private float timer = 0;
			private boolean flipColor = true;
			@Override
			protected void onManagedUpdate(float fTimeSpent)
			{
				super.onManagedUpdate(fTimeSpent);
				// While aim mode is on and the line is visible, it is repositioned every frame.
				// hasStarted, set by updateAction while a zombie crosses the line, makes it blink
				// every 0.15 s; otherwise it stays red.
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
		aimLine.setScaleCenter(0, 0);
		root.attachChild(aimLine);
		
		// Three-frame flame played at 100 ms per frame at 1.5× scale.
		TiledTextureRegion flameRegion = TextureCache.createTiledRegion("flame1", new ITextureRegion[]
		{ TextureCache.getRegion("f6.png"), TextureCache.getRegion("f7.png"), TextureCache.getRegion("f8.png") });
		bodySprite = new AnimatedSprite(0, 0, flameRegion, RGame.vbo)
		{
			@Override
			protected void onManagedUpdate(float pSecondsElapsed)
			{
				super.onManagedUpdate(pSecondsElapsed);
				// Flipped means facing right here: the flame sits flameOffsetX ahead of the hero
				// and is drawn mirrored. Facing left, it is shifted back by its own scaled width
				// so it still starts at the gun.
				if (bodySprite.isVisible())
				{
					boolean old = GunnerActor.this.isFlippedHorizontal();
					bodySprite.setFlippedHorizontal(!old);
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
		// Scaling pivots on the left middle, so the flame grows away from the gun.
		bodySprite.setScaleCenter(0, bodySprite.getHeightScaled() / 2);
		bodySprite.setVisible(false);
		root.attachChild(bodySprite);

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
		root.attachChild(flashSprite);

		// Three frames at 85 ms, rotating about the centre so it can copy the w12 part's rotation.
		TiledTextureRegion region2=TextureCache.createTiledRegion("xoay", 
				new ITextureRegion[] {
						TextureCache.getRegion("w15_1.png"), 
						TextureCache.getRegion("w15_2.png"),
						TextureCache.getRegion("w15_3.png")});
		flashSprite2 = new AnimatedSprite(0, 0,region2,RGame.vbo);
		flashSprite2.animate(85);
		flashSprite2.setVisible(false);
		flashSprite2.setRotationCenter(flashSprite2.getWidth()*0.5f, flashSprite2.getHeight()*0.5f);
		root.attachChild(flashSprite2);
		
		// Placed each frame glowOffsetY above the hero and centred vertically on that point, on
		// the facing side.
		shadowSprite = new Sprite(0, 0, TextureCache.getRegion("l5.png"), RGame.vbo)
		{
			@Override
			protected void onManagedUpdate(float pSecondsElapsed)
			{
				super.onManagedUpdate(pSecondsElapsed);
				if (shadowSprite.isVisible())
				{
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
		shadowSprite.setScaleCenterX(0);
		root.attachChild(shadowSprite);
		camera = RGame.getContext().getCamera();

		controlLocked = false;
		// Reach that startFiring passes to hasTargetInRange to decide whether the draw animation
		// can be skipped.
		damageScale2 = 50 * RGame.SCALE_FACTOR;
		attachedEffects = new SmartList<DepthSortable>();
		initHitBody();
	}

	// Returns 1 when the zombie stands in front of the hero, within reach and inside the hero's vertical band.
	private int checkZombieHit(Zombie zombie, float reach)
	{
		// dir makes dx positive for a zombie in front. With the hero flipped (facing right) at x
		// 500 and a zombie at 560, dx is 60, which passes when getRecoilSpeed() plus reach is at
		// least 60.
		int dir = isFlippedHorizontal() ? -1 : +1;
		float heroX = mX;
		float dx = (heroX - zombie.getX()) * dir;
		if (dx < 0 || dx > heroData.getRecoilSpeed() + reach)
			return 0;
		// The zombie is treated as a point: its y must lie within getAimSpeed() above or below the
		// hero's y, edges included.
		float heroTop = mY + heroData.getAimSpeed();
		float heroBottom = mY - heroData.getAimSpeed();
		float zombieTop = zombie.getY();
		float zombieBottom = zombie.getY();
		if (heroBottom > zombieTop || heroTop < zombieBottom)
			return 0;
		return 1;
	}

	/**
	 * Builds the bike rider over a SpritePool on its own hidden entity. setBikeData shows it and
	 * onManagedDraw draws it.
	 */
	private void initHitBody()
	{
		Entity entity = new Entity();
		bikeVisual = entity;
		SpritePool sPool = new SpritePool(entity, TextureCache.getFirstPack().get(0), RGame.vbo);
		stateMachine = new BikeRider(sPool, bikeVisual);
		stateMachine.setIgnoreUpdate(false);
		bikeVisual.setVisible(false);
	}
	
	/**
	 * Plays the closing clip of the current strike on all four layers; the gun layer's listener
	 * brings every layer back to idle and frees busy. attackCount is cleared right after the clip
	 * name is built, so a third strike plays fire_melee_3_over and the next combo starts from 1.
	 */
	private void onAttackFinished()
	{
		Logger.info("SHero::onAttackFinish()");
		// A dead hero keeps its death animation instead.
		if (isRemovable())
		{
			return;
		}
		holdFire = false;
		sustained = false;
		visible = false;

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
				// attack() waits on busy, which playMeleeStrike set for the combo.
				busy = false;
				legAnim.playLoopingRange(ANIM_IDLE, true, 0, -1);
				gunAnim.playLoopingRange(ANIM_IDLE, true, 0, -1);
				armAnim.playLoopingRange(ANIM_IDLE, true, 0, -1);
				bodyAnim.playLoopingRange(ANIM_IDLE, true, 0, -1);
			}
			
		};
		
		String overAnimation=ANIM_FIRE_MELEE + "_" + attackCount + "_over";
		gunAnim.playLoopingWith(overAnimation, true, 0, attackListener);
		armAnim.playLoopingRepeat(overAnimation, true, 0);
		bodyAnim.playLoopingRepeat(overAnimation, true, 0);
		legAnim.playLoopingRepeat(overAnimation, true, 0);
		
		attackCount = 0;
	}

    /**
     * Starts the shot animation on the gun and arm layers and hangs the shot on the animation's
     * start. Facing right, the arm listener deals it; facing left, the gun listener does, and that
     * listener also handles thrown types 11 and 13. The legs only join when they are not already
     * idling or walking.
     */
    private void setupAnimations() {
        armAnim.setFps(armAnim.getFrameRate());
        gunAnim.setFps(gunAnim.getFrameRate());
        bodyAnim.setFps(bodyAnim.getFrameRate());
        // Gun ids 25 and 32 hide the w22_1 part during the shot. The arm listener shows it again
        // at the end if ammo is left.
        if (gun.getId() == 25 || gun.getId() == 32) {
            sprites.get(indexOfSprite("w22_1")).active = false;
        }

        LayeredAnimatedSprite.AnimationListener gunListener = null;
        LayeredAnimatedSprite.AnimationListener armListener;
        if (facingRight) {
            armListener = new LayeredAnimatedSprite.AnimationListener() {
                @Override
                public void onFinished(LayeredAnimatedSprite.SpriteAnimation arg0) {
                    canTurn = false;
                    isMoving = false;
                    if ((gun.getId() == 25
                            || gun.getId() == 32)
                            && gun.getAmmo() > 0) {
                        ((TextureSprite) sprites.get(indexOfSprite("w22_1"))).active = true;
                    }
                    updateAnimation();
                }

                @Override
                public void onRepeat(LayeredAnimatedSprite.SpriteAnimation arg0, int arg1) {
                }

                @Override
                public void onFrame(LayeredAnimatedSprite.SpriteAnimation arg0, int arg1) {
                }

                @Override
                public void onStart(LayeredAnimatedSprite.SpriteAnimation arg0) {
                    // Dispatch by gun type. getBoneCenterY also spawns the muzzle fire, so types
                    // 8, 9 and 12 call it for the flash even when its value is unused. Type 0 uses
                    // spreadFire for id 14, shootSpread with three targets for ids 34 and 35, and
                    // shootSingle otherwise.
                    float dy;
                    switch (gun.getTypeId()) {
                        default:
                            break;
                        case 0:
                            dy = getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 0);
                            if (gun.getId() == 14) {
                                spreadFire(rollDamage(), currentAttackAnimation);
                            } else if (gun.getId() != 34 && gun.getId() != 35) {
                                shootSingle(rollDamage(),
                                        currentAttackAnimation, dy);
                            } else {
                                shootSpread(rollDamage(), 3,
                                        currentAttackAnimation);
                            }
                            break;
                        case 1:
                            dy = getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 1);
                            shootSingle(rollDamage(),
                                    currentAttackAnimation, dy);
                            break;
                        case 2:
                            getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 2);
                            fireShots(rollDamage(), currentAttackAnimation);
                            break;
                        case 3:
                        case 6:
                            dy = getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 3);
                            shootSingle(rollDamage(),
                                    currentAttackAnimation, dy);
                            break;
                        case 12:
                            getBoneCenterY(currentAttackAnimation);
                            break;
                        case 8:
                            getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 6);
                            break;
                        case 9:
                            getBoneCenterY(currentAttackAnimation);
                            strikeTarget(rollDamage(), currentAttackAnimation);
                            break;
                    }

                }
            };

        } else {
            // Types 11 and 13 are thrown once and then handed back to the previous gun.
            final boolean mirrored = gun.getTypeId() == 11
                    || gun.getTypeId() == 13;
            gunListener = new LayeredAnimatedSprite.AnimationListener() {
                @Override
                public void onFinished(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {
                    if (!mirrored) {
                        canTurn = false;
                        isMoving = false;
                        updateAnimation();
                    } else {
                        // With no queued bonus items, the pending flags saved by startFiring are
                        // restored and the previous gun comes back: directly when attackIndex is
                        // 1, otherwise through onGunChanged. With a queued item, one is removed
                        // and the bonus gun (id 10) is equipped with 100 rounds.
                        if (pendingItems.isEmpty()) {
                            if (!hasPendingGun) {
                                hasPendingGun = hasWaitingShot;
                                dying2 = isStunned;
                            }
                            if (attackIndex == 1) {
                                gun = secondaryGun;
                                canTurn = true;
                                isMoving = false;
                                resetActorState(true);
                            } else {
                                onGunChanged(secondaryGun);
                            }
                        } else {
                            pendingItems.get(0);
                            pendingItems.removeIndex(0);
                            Gun g = GameData.getInstance().getInventory()
                                    .getGunById(10);
                            g.setAmmo(100);
                            onGunChanged(g);
                        }
                    }
                }

                @Override
                public void onRepeat(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {
                }

                @Override
                public void onFrame(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {
                    // Only for types 11 and 13, from frame 1 on, and only while dead is still
                    // false; setting dead afterwards blocks further launches until onStart clears
                    // it.
                    if (!mirrored || dead || i < 1) {
                        return;
                    }
                    // ejects the spent shell from the attack bone once per cycle
                    float localPoint[] = new float[]{
                            8 * RGame.SCALE_FACTOR,
                            -6 * RGame.SCALE_FACTOR,};
                    // Turns a point 8 forward and 6 up, scaled, in the attack part's space into
                    // scene coordinates, and launches from there.
                    findSprite(currentAttackAnimation)
                            .getLocalToSceneTransformation()
                            .transform(localPoint);
                    MineSprite b = ExplosivePool.getInstance()
                            .obtainProjectile();
                    b.setTextureRegion(TextureCache.getRegion(gun.getIconPath()));
                    b.setSource(bulletOriginX, 0, bulletOriginY, spriteMode);
                    // Horizontal speed is 240 × SCALE_FACTOR in handler 3 and 210 otherwise,
                    // mirrored by facing; vertical speed is 350–450 scaled. The last launch
                    // argument is the drop from the launch point to the hero's feet.
                    float vx = (MissionManager.getInstance().getCurrentHandler().getID()
                            == 3 ? 240 : 210) * RGame.SCALE_FACTOR;
                    float vy = MathUtils.random(350, 450) * RGame.SCALE_FACTOR;

                    b.launch(localPoint[0], 0, localPoint[1], 0,
                            flippedHorizontal ? vx
                                    : -vx, vy, 0, mY - localPoint[1]);
                    b.setZIndex(mZIndex - 1);
                    dead = true;
                }

                @Override
                public void onStart(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {
                    if (mirrored) {
                        dead = false;
                    }
                    float dy;
                    switch (gun.getTypeId()) {
                        default:
                            break;
                        case 0:
                            dy = getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 0);
                            if (gun.getId() == 14) {
                                spreadFire(rollDamage(), currentAttackAnimation);
                            } else if (gun.getId() != 34 && gun.getId() != 35) {
                                shootSingle(rollDamage(),
                                        currentAttackAnimation, dy);
                            } else {
                                shootSpread(rollDamage(), 3,
                                        currentAttackAnimation);
                            }
                            break;
                        case 1:
                            dy = getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 1);
                            shootSingle(rollDamage(),
                                    currentAttackAnimation, dy);
                            break;
                        case 2:
                            getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 2);
                            fireShots(rollDamage(), currentAttackAnimation);
                            break;
                        case 3:
                        case 6:
                            dy = getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 3);
                            shootSingle(rollDamage(),
                                    currentAttackAnimation, dy);
                            break;
                        case 12:
                            getBoneCenterY(currentAttackAnimation);
                            break;
                        case 8:
                            getBoneCenterY(currentAttackAnimation);
                            spawnEffect(currentAttackAnimation, 6);
                            break;
                        case 9:
                            getBoneCenterY(currentAttackAnimation);
                            strikeTarget(rollDamage(), currentAttackAnimation);
                            break;
                    }
                }
            };
            armListener = null;
        }

        gunAnim.playLoopingWith(animName, true, 0, gunListener);
        armAnim.playLoopingWith(animName, true, 0, armListener);
        // Legs that are idling or walking keep their loop so the gait is not broken. Otherwise
        // they play the shot animation too.
        if (!legAnim.isPlaying("idle") && !legAnim.isPlaying("idle2")
                && !legAnim.isPlaying("walk") && !legAnim.isPlaying("walk2")
                && !legAnim.isPlaying("idle3") && !legAnim.isPlaying("walk3")) {
            legAnim.playLoopingRepeat(animName, true, 0);
        }
    }

    /**
     * Plays the gun's sort-order sound, or the given id when no gun is passed; the boosted shot
     * passes null and 6.
     */
    private void playFireSound(Gun gun, final int type) {
        if (gun != null) {
            SoundManager.playSound(gun.getSortOrder());
        } else {
            SoundManager
                    .playSound(type);
        }
    }

    /**
     * Chooses textures for the equipped gun's skin. The base name is the icon path minus its last
     * four characters, so w5.png becomes w5. Dual-wield guns put the region on both hand parts;
     * ids 22, 37, 25 and 32 also retexture a second part.
     */
    private void applyGunTextures(GunnerActor gunner, Gun gun, int variantTag) {
        ITextureRegion gunFrames = loadGunTexture(
                gun.getIconPath().substring(0, gun.getIconPath().length() - 4),
                variantTag);
        if (gunFrames != null) {
            if (gun.isDualWield()) {
                gunner.findSprite(gun.getIcon()).setTextureRegion(gunFrames);
                gunner.findSprite(gun.getIconLarge()).setTextureRegion(gunFrames);
            } else {
                gunner.findSprite(gun.getSound()).setTextureRegion(gunFrames);
            }
        }

        if (gun.getId() == 22) {
            gunner.findSprite("w20_1").setTextureRegion(
                    loadGunTexture("w20_1", variantTag));
        } else if (gun.getId() == 37) {
            gunner.findSprite("w20_1").setTextureRegion(
                    loadGunTexture("w31_1", variantTag));
        }

        if (gun.getId() == 25) {
            gunner.findSprite("w22_1").setTextureRegion(
                    loadGunTexture("w22_1", variantTag));
        } else if (gun.getId() == 32) {
            gunner.findSprite("w22_1").setTextureRegion(
                    loadGunTexture("w29_1", variantTag));
        }
    }

    /**
     * Throws away a queued bonus item as a falling projectile. It starts 8 × SCALE_FACTOR behind
     * the hero and two thirds of the hero's height up.
     */
    private void spawnBulletEffect(Gun gun) {
        float muzzle[] = new float[]{getX() - 8
                * RGame.SCALE_FACTOR
                * (flippedHorizontal ? -1
                : 1), getY() - getHeight() * 2 / 3};

        MineSprite b = ExplosivePool.getInstance().obtainProjectile();
        b.setTextureRegion(TextureCache.getRegion(gun.getIconPath()));
        b.setSource(bulletOriginX, 0, bulletOriginY, spriteMode);
        // When the hero is not removable and not disabled: 240 × SCALE_FACTOR on stage 3 and 210
        // otherwise, with 300–450 upward. Otherwise the throw is weaker: 180, with 240–360 upward.
        float vx = !isRemovable() && !isDisabled
                ? (bulletCount == 3 ? 240 : 210)
                * RGame.SCALE_FACTOR
                : 180
                * RGame.SCALE_FACTOR;
        float vy = (!isRemovable() && !isDisabled)
                ? MathUtils.random(300, 450) * RGame.SCALE_FACTOR
                : MathUtils.random(240, 360) * RGame.SCALE_FACTOR;
        b.launch(muzzle[0], 0, muzzle[1], 0,
                flippedHorizontal ? vx : -vx, vy, 0, mY - muzzle[1]);
        b.setZIndex(mZIndex - 1);
    }

    /**
     * Sends message 5 with the given value and the ammo left (0 without a gun), but only while a
     * connection is open and this is the local main player.
     */
    private void sendShotMessage(int targetIndex) {
        if (MultiplayerConstants.connectionMode == 0) {
            return;
        }
        if (isMainPlayer && !isRemote()) {
            IntPairMessage msg = (IntPairMessage) MessageDispatcher
                    .getInstance().createMessage((byte) 5);
            msg.setValues(targetIndex,
                    (gun != null) ? gun.getAmmo() : 0);
            MessageDispatcher.getInstance().sendMessage(msg);
        }
    }

    private void playItemSound(ItemData id) {
        SoundManager.playSound(id.getUpgradeLevel());
    }

    /**
     * Moves the arm and gun layers into walking when movement starts. In aim mode the arm switches
     * to walk2, or walk3 for type 16, only from idle2 or idle3. Otherwise the arm starts walk from
     * idle or joins walk at the legs' frame, and the gun layer joins at the body's frame.
     */
    private void updateWalkAnim() {
        armAnim.setFps(armAnim.getFrameRate());
        gunAnim.setFps(gunAnim.getFrameRate());

        if (attacking || attacking2) {
            boolean isSuppressed = gun != null && gun.hasType(16);
            String walkAnim = isSuppressed ? "walk3" : "walk2";
            String startAnim = isSuppressed ? ANIM_WALK_START3
                    : "walk_start2";
            if ((armAnim.isPlaying("idle2")
                    || armAnim.isPlaying(ANIM_IDLE3))
                    && !armAnim.isQueued()) {
                armAnim.transitionSequence(walkAnim, startAnim);
            }
        } else if (isAiming) {
            if (armAnim.getCurrentName().equals("idle")
                    && !armAnim.isQueued()) {
                armAnim.transitionSequence("walk", "walk_start");
            }
        } else {
            if (armAnim.getCurrentName().equals("idle")
                    && !armAnim.isQueued()) {
                armAnim.transitionSequence("walk", "walk_start");
            } else {
                armAnim.playLoopingRange("walk", true,
                        legAnim.getFrameIndex(), -1);
            }
        }
        if (gunAnim.getCurrentName().equals("idle") && !gunAnim.isQueued()) {
            gunAnim.transitionSequence("walk", "walk_start");
        } else {
            gunAnim.playLoopingRange("walk", true, bodyAnim.getFrameIndex(),
                    -1);
        }

    }

    /**
     * Looks for the skin variant first: base w20_1 with tag 2 tries w20_1_s2. It falls back to
     * w20_1 when that region is missing or when the tag is 0 or less.
     */
    private ITextureRegion loadGunTexture(String baseName, int variantTag) {
        ITextureRegion resolved = null;
        if (variantTag > 0) {
            resolved = EntityHelper.loadRegion(TextUtils.format("%s_s%s",
                    baseName, variantTag));
        }
        if (variantTag <= 0 || resolved == null) {
            resolved = EntityHelper.loadRegion(baseName);
        }
        return resolved;
    }

    /**
     * Bike racing uses the average of nearRange and the speed bonus, clamped into
     * midRange/2..midRange. With nearRange 200, a bonus of 100 and midRange 120, the average of
     * 150 is cut to 120. Other missions use midRange.
     */
    public static float getViewRange() {
        float range;
        if (Mission.isBikeRacing(MissionManager.getInstance().getCurrentHandler().getSpawnType())) {
            float knockbackRange = nearRange / 2f + knockbackAngle / 2f;
            if (knockbackRange > midRange) {
                range = midRange;
            } else if (knockbackRange < midRange / 2f) {
                range = midRange / 2f;
            } else {
                range = knockbackRange;
            }
        } else {
            range = midRange;
        }
        return range;
    }

    /**
     * Message 20 carries current health after damage, with the same gating as sendShotMessage.
     */
    private void sendReadyMessage() {
        if (MultiplayerConstants.connectionMode == 0) {
            return;
        }
        if (isMainPlayer && !isRemote()) {
            IntFlagMessage msg = (IntFlagMessage) MessageDispatcher
                    .getInstance().createMessage((byte) 20);
            msg.setValues(frontPart.getValue(), true);
            MessageDispatcher.getInstance().sendMessage(msg);
        }
    }

    /**
     * Message 4 predicts the position 0.2 s ahead: at vx 300, the x sent is 60 past mX. stopMoving
     * calls it with zeros.
     */
    private void sendMoveMessage(float currentX, float currentY) {
        if (MultiplayerConstants.connectionMode == 0) {
            return;
        }
        if (isMainPlayer && !isRemote()) {
            FloatQuadFlagMessage moveMessage = (FloatQuadFlagMessage)
                    MessageDispatcher
                            .getInstance().createMessage((byte) 4);
            moveMessage.setValues(mX + 0.2f * currentX,
                    mY + 0.2f * currentY,
                    currentX, currentY, flippedHorizontal);
            MessageDispatcher.getInstance().sendMessage(moveMessage);
        }
    }

    /**
     * Message 22 describes an item-9 throw. Unlike the other senders, it only checks the
     * connection mode.
     */
    private void sendBulletMessage(int targetIndex, int shotCount, float x,
                                   float y,
                                   float velX, float velY, float aimX, float aimY,
                                   int stunFlag) {
        if (MultiplayerConstants.connectionMode == 0) {
            return;
        }
        PlayerStateMessage msg = (PlayerStateMessage)
                MessageDispatcher.getInstance()
                        .createMessage((byte) 22);
        msg.setValues(targetIndex, shotCount, x, y, velX,
                velY, aimX, aimY, stunFlag);
        MessageDispatcher.getInstance().sendMessage(msg);
    }

    /**
     * Returns the nearest zombie or obstacle between the hero and attackRange ahead at the hero's
     * own y, or null. collectTargetsAll sorts by distance, so index 0 is the nearest.
     */
    private DepthSortable findTargetInRange() {
        float cx = getX();
        float cy = getY();
        float dir = flippedHorizontal ? attackRange + cx : cx - attackRange;
        SmartList<DepthSortable> targets = collectTargetsAll(cx, cy, dir, cy);
        if (targets.size() > 0) {
            return targets.get(0);
        }
        return null;
    }
	/**
	 * Scales the collision and overlay offsets to the screen. It must run once SCALE_FACTOR is
	 * known and before any hero uses them, since these statics start at zero or null.
	 */
	public static void initScaleConstants()
	{
		float scale = RGame.SCALE_FACTOR;
		BOUNCE_X_OFFSETS = new float[]
				{ -(40 * scale), -(20 * scale), 0, (20 * scale), (40 * scale) };

		BOUNCE_Y_OFFSETS = new float[]
				{ -(60 * scale), -(30 * scale), 0, (30 * scale), (60 * scale) };

		OBSTACLE_GAP = (int) (45 * scale);
		SAFE_MARGIN = (int) (15 * scale);

		flameOffsetX = 80 * scale;
		flameOffsetY = 123 * scale;

		gunFlashOffsetX = 65 * scale;
		gunFlashOffsetY = 95 * scale;

		glowOffsetX = 0;
		glowOffsetY = 60 * scale;
	}

	// =========================================================================
	// collision
	// =========================================================================

	/**
	 * Returns the position the hero can reach toward {@code targetX}, stopping
	 * beside the first obstacle or helicopter in the way.
	 */
	private float[] findClearX(float targetX, float targetY)
	{
		Array<Obstacle> obstacles = ObstaclePool.getInstance().getAllSprites();
		int count = obstacles.size;
		// The hero's box is placed at targetX but at the current y, so vertical moves are not
		// checked here.
		float[] heroHitBox = getCameraPos(targetX, mY);
		// At or below the left limit, the result is the limit with the current y.
		if (targetX <= aimX)
		{
			return new float[]
					{ aimX, getY() };
		}
		Obstacle obstacle;
		float[] box;
		float heroLeft, heroRight, heroBottom, heroTop;
		for (int i = count - 1; i >= 0; i--)
		{
			obstacle = obstacles.get(i);

			if (obstacle.isDestroyed())
			{
				continue;
			}

			box = obstacle.getHitBox();

			// Positive values are gaps on that side; any gap means the boxes do not overlap.
			heroLeft = heroHitBox[0] - box[1];
			heroRight = box[0] - heroHitBox[1];
			heroBottom = heroHitBox[2] - box[3];
			heroTop = box[2] - heroHitBox[3];

			if (heroLeft >= 0 || heroRight >= 0 || heroBottom >= 0 || heroTop >= 0)
			{
				continue;
			}

			// Facing left, the hero stops OBSTACLE_GAP to the right of the obstacle; facing right,
			// OBSTACLE_GAP to its left. With an obstacle from 300 to 400 and the hero facing
			// right, targetX becomes 300 − OBSTACLE_GAP.
			if (!facingRight && heroLeft <= 0)
			{
				targetX = box[1] + OBSTACLE_GAP;
				break;
			}

			if (facingRight && heroRight <= 0)
			{
				targetX = box[0] - OBSTACLE_GAP;
				break;
			}
		}

		Array<Helicopter> helicopters = HelicopterPool.getInstance().getActive();
		count = helicopters.size;
		Helicopter helicopter;
		for (int j = count - 1; j >= 0; j--)
		{
			helicopter = helicopters.get(j);
			if (helicopter.isBusy())
			{
				continue;
			}

			box = helicopter.getHitBounds();

			heroLeft = heroHitBox[0] - box[1];
			heroRight = box[0] - heroHitBox[1];
			heroBottom = heroHitBox[2] - box[3];
			heroTop = box[2] - heroHitBox[3];

			if (heroLeft >= 0 || heroRight >= 0 || heroBottom > 0 || heroTop > 0)
			{
				continue;
			}

			// Touching a helicopter's top or bottom edge keeps targetX but drops the vertical
			// move.
			if (heroBottom == 0 || heroTop == 0)
			{
				return new float[]
						{ targetX, getY() };
			}

			if (!facingRight && heroLeft <= 0)
			{
				targetX = box[1] + OBSTACLE_GAP;
				break;
			}

			if (facingRight && heroRight <= 0)
			{
				targetX = box[0] - OBSTACLE_GAP;
				break;
			}
		}

		return new float[]
				{ targetX, targetY };
	}

	// =========================================================================
	// camera
	// =========================================================================

	/**
	 * Moves the camera toward the hero, keeping it inside the level bounds and
	 * limiting its horizontal speed.
	 */
	private void updateCamera(float dt)
	{
		float centerX = getX();
		float centerY = getY();

		// The target is ahead of the hero by armorValue when facing right, or behind by
		// elapsedTime when facing left. On the bike, beyond 420 × SCALE_FACTOR of cameraShift,
		// half the excess is added, up to 90 × SCALE_FACTOR more.
		float targetCenterX = centerX;
		if (facingRight)
		{
			if (burstMode)
			{
				if (cameraShift > 420 * RGame.SCALE_FACTOR)
				{
					float tmp = (cameraShift - (420 * RGame.SCALE_FACTOR)) / 2;
					if (tmp > 90 * RGame.SCALE_FACTOR)
					{
						tmp = 90 * RGame.SCALE_FACTOR;
					}
					targetCenterX += armorValue + tmp;
				}
				else
				{
					targetCenterX += armorValue;
				}
			}
			else
			{
				targetCenterX += armorValue;
			}
		}
		else
		{
			targetCenterX -= elapsedTime;
		}

		// Shifts the target so the view stays between getCameraMinX and getCameraMaxX.
		if (targetCenterX - RGame.CAMERA_HALF_WIDTH < getCameraMinX())
		{
			targetCenterX += getCameraMinX() - (targetCenterX - RGame.CAMERA_HALF_WIDTH);
		}
		else if (targetCenterX + RGame.CAMERA_HALF_WIDTH > getCameraMaxX())
		{
			targetCenterX += getCameraMaxX() - (targetCenterX + RGame.CAMERA_HALF_WIDTH);
		}
		// The vertical target is 80 × SCALE_FACTOR above the hero, held between CAMERA_HALF_HEIGHT
		// − 100 × SCALE_FACTOR and CAMERA_HALF_HEIGHT. With a half height of 240 and scale 1, a
		// hero at y 250 gives 170 and one at y 400 gives 240.
		float targetCenterY = Math
				.max(Math.min(centerY - (80 * RGame.SCALE_FACTOR), RGame.CAMERA_HALF_HEIGHT), RGame.CAMERA_HALF_HEIGHT - (100 * RGame.SCALE_FACTOR));

		float cameraCenterX = camera.getCenterX();
		float cameraCenterY = camera.getCenterY();

		float dx = targetCenterX - cameraCenterX;
		float dy = targetCenterY - cameraCenterY;

		// Horizontal steps are capped at (240 × SCALE_FACTOR + |cameraShift|) per second; at scale
		// 1, a shift of 0 and 60 fps, that is 4 px a frame. The vertical step is not capped.
		float max1 = (240 * RGame.SCALE_FACTOR + Math.abs(cameraShift)) * dt;
		float min1 = -max1;
		if (burstMode)
		{
			min1 = (-240 * RGame.SCALE_FACTOR + cameraShift) * dt;
			max1 = (240 * RGame.SCALE_FACTOR + cameraShift) * dt;
		}

		if (dx > max1)
		{
			dx = max1;
		}
		else if (dx < min1)
		{
			dx = min1;
		}
		cameraCenterX += dx;
		cameraCenterY += dy;

		camera.setCenter(cameraCenterX, cameraCenterY);

		if (listener != null)
		{
			listener.setProgress(camera.getCenterX());
		}
	}

	// =========================================================================
	// state listener (sprite)
	// =========================================================================

	@Override
	public void setState(int state)
	{
		// States 3 and 4 hide the spinning overlay before the base class handles them.
		if (state == 3 || state == 4)
		{
			flashSprite2.setVisible(false);
		}

		super.setState(state);
	}

	public boolean isShielded()
	{
		return isShielded;
	}

	public void setTargetPosition(float targetJump, float targetAnchor, boolean targetHidden)
	{
		setTargetInfo(targetJump, targetAnchor, targetHidden, null);
	}

	public void onStateEvent(int type, int key, int value)
	{
		// Type 1 sets the inventory upgrade level and adds value ammo to each living backup. Type
		// 2 adds value coins, doubled while baseDamage (item 2) runs, and reports the result to
		// QuestTracker.
		if (type == 1)
		{
			GameData.getInstance().getInventory().setUpgradeLevel(value);
			if (listener != null)
			{
				listener.onGunChanged(gun);
			}
			Array<BackupHero> backups = BackupPool.getInstance().getActive();
			int backupCount = backups.size;
			BackupHero backup;
			for (int i = 0; i < backupCount; i++)
			{
				backup = backups.get(i);
				if (backup.isRemovable())
				{
					continue;
				}
				backup.addAmmo(value);
			}
			SoundManager.playSound(15);
		}
		else if (type == 2)
		{
			QuestTracker.onShotsFired(GameData.getInstance().addBonusCoins(value, baseDamage > 0 ? 2f : 0f));

			SoundManager.playSound(22);
		}
	}

	/**
	 * On bike racing stages, ageTimer must pass the age threshold; elsewhere it must pass twice
	 * the threshold. With a threshold of 5, that is 5 s or 10 s.
	 */
	public boolean canFire()
	{
		return Mission.isBikeRacing(bulletCount) ? ageTimer > GameData
				.getAgeThreshold() : ageTimer > GameData.getAgeThreshold() * 2;
	}

	/**
	 * Starts ghost mode toward (targetJump, targetAnchor). targetHidden becomes the facing on
	 * arrival, and pool is called then.
	 */
	public void setTargetInfo(float targetJump, float targetAnchor, boolean targetHidden, TutorialPointer.Callback2 pool)
	{
		this.ghostMode = true;
		this.jumpHeight = targetJump;
		this.anchorY = targetAnchor;
		this.isHidden = targetHidden;
		this.bulletPool = pool;
	}

	public boolean isDead2()
	{
		return isStunned;
	}

	/**
	 * Places the aim line from the attack part. It starts at a point 100 × SCALE_FACTOR ahead and
	 * 8 (gun 12) or 9 scaled units down in that part's space, and is centred vertically on that
	 * point.
	 */
	void updateHealthBar()
	{
		aimLine.setZIndex(getZIndex()-2);
		boolean flip=isFlippedHorizontal();
		if(aimLine!=null&&aimLine.isVisible()){
			aimLine.setScaleX(flip?1:-1);
		}
		aimOffset[0]=100*RGame.SCALE_FACTOR;
		if (gun.getId() == 12)
		{
			aimOffset[1]=8*RGame.SCALE_FACTOR;
		}
		else
		{
			aimOffset[1]=9*RGame.SCALE_FACTOR;
		}
		findSprite(currentAttackAnimation).getLocalToSceneTransformation().transform(aimOffset);
		aimLine.setPosition(aimOffset[0], aimOffset[1]-aimLine.getHeight()/2);
	}

	public float getCameraMinX()
	{
		return listener != null ? listener.getAmmoRatio() : 0;
	}

	/**
	 * Rebinds the four layers after each model load and starts them idling. die,
	 * destroyWarMachine, equipItem and initState all call it.
	 */
	@Override
	public void initFromData(SimpleSprite data, TexturePackTextureRegionLibrary texLib)
	{
		super.initFromData(data, texLib);
		bodyAnim=getAnimation("BODY");
		legAnim=getAnimation("FOOT");
		armAnim=getAnimation("HAND_LEFT");
		gunAnim=getAnimation("HAND_RIGHT");
		
		bodyAnim.playLooping(ANIM_IDLE, true);
		legAnim.playLooping(ANIM_IDLE, true);
		armAnim.playLooping(ANIM_IDLE, true);
		gunAnim.playLooping(ANIM_IDLE, true);
	}

	/**
	 * Uses the first two gun cost values as the muzzle offset in the part's space, spawns the
	 * muzzle fire there, and returns the fire's vertical centre as the shot's hit height.
	 */
	protected float getBoneCenterY(String bone)
	{
		int[] firePoint = gun.getCostsByLevel();
		bounds[0]=firePoint[0];
		bounds[1]=firePoint[1];
		findSprite(bone).getLocalToSceneTransformation().transform(bounds);

		ExplosionPool pool = ExplosionPool.getInstance();
		AnimatedSprite fire = pool.obtainScaledGunFire(bounds[0], bounds[1], gun.getShots(), gun.getCritChance(), facingRight, mZIndex);

		return fire.getY() + fire.getHeight() * 0.5f;
	}


	/**
	 * True during the boosted form's transform, when aimLocked and boosted are both set. getHit
	 * ignores damage then.
	 */
	public boolean isWalking()
	{
		return aimLocked&&boosted;
	}

	public void setPositionRaw(float x, float y)
	{
		super.setPosition(x, y);
	}

	/**
	 * Records the velocity as input unless controlLocked, so forced slides do not overwrite the
	 * player's direction.
	 */
	@Override
	public void setVelocity(float vx, float vy)
	{
		super.setVelocity(vx, vy);
		if(!controlLocked){
			inputVelocityX=vx;
			inputVelocityY=vy;
		}
	}
	
	protected SmartList<DepthSortable> collectTargetsForward(float x, float y, float radius, float dir)
	{
		return collectTargets(x, y, radius, dir, true);
	}
	
	

	/**
	 * True while item 4's speed bonus lasts.
	 */
	public boolean hasStamina()
	{
		return healAmount>0;
	}
	
	public void setWalkFlag(boolean isWalking)
	{
		isShielded=isWalking;
	}

	/** Collects the obstacles hit by the given area, sorted by distance to the hero. */
	protected SmartList<DepthSortable> collectTargets(float x, float y, float radius, float dir, boolean facing)
	{
		// Only intact, repairable obstacles count, and each box is widened by the obstacle's
		// radiusX in the facing direction.
		attachedEffects.clear();

		Obstacle obstacle;
		float dx;
		float dy;
		Array<Obstacle> obstacles = ObstaclePool.getInstance().getAllSprites();
		int count = obstacles.size;
		for (int i = 0; i < count; i++)
		{
			obstacle = obstacles.get(i);
			if (obstacle.isDestroyed() || !obstacle.isRepairable())
			{
				continue;
			}

			if (!obstacle.hitsRect(x, y, radius + (facingRight ? obstacle.getRadiusX() : -obstacle.getRadiusX()), dir, blinkTimer))
			{
				continue;
			}

			dx = obstacle.getCenterX() - getX();
			dy = obstacle.getCenterY() - getY();
			// The sort key weights vertical distance by half: dx 30 and dy 40 give 900 + 400 =
			// 1300.
			obstacle.update(dx * dx + dy * dy * 0.5f * 0.5f);
			attachedEffects.add(obstacle);
		}
		if (attachedEffects.size() > 1)
		{
			DepthSorter.getInstance().sort(attachedEffects);
		}

		return attachedEffects;
	}

	public boolean isFiring()
	{
		return boosted;
	}
	
	public void setFireFlag(boolean isFiring)
	{
		isStunned=isFiring;
	}

	/**
	 * Looks for living zombies near the hero's row: returns 0 for none, 1 if
	 * one is only to the right, 2 if only to the left, 3 if on both sides.
	 */
	protected int getThreatDirection()
	{
		SparseArray<Zombie> activeZombies = ZombiePool.getInstance().getZombies();
		int zombieCount = activeZombies.size();

		boolean hasForward = false;
		boolean hasRear = false;

		Zombie zombie;
		boolean inRange;
		boolean inVertical;
		float distance;
		float zombieX, zombieY;
		// The window lies strictly between mY − getAimSpeed() and mY + getAimSpeed(): with an aim
		// speed of 30 at y 300, a zombie must be between 270 and 330. The range is 240 ×
		// SCALE_FACTOR, and each loop stops at its first match.
		float minVertical = mY + heroData.getAimSpeed();
		float maxVertical = mY - heroData.getAimSpeed();
		float range = 240 * RGame.SCALE_FACTOR;
		for (int i = 0; i < zombieCount; i++)
		{
			zombie = activeZombies.valueAt(i);
			if (!zombie.isAlive())
			{
				continue;
			}

			zombieX = zombie.getX();
			distance = zombieX - mX;

			inRange = distance >= 0 && distance <= range;
			if (!inRange)
			{
				continue;
			}

			zombieY = zombie.getY();
			inVertical = maxVertical < zombieY && minVertical > zombieY;
			if (!inVertical)
			{
				continue;
			}

			hasForward = true;
			break;
		}

		for (int i = 0; i < zombieCount; i++)
		{
			zombie = activeZombies.valueAt(i);
			if (!zombie.isAlive())
			{
				continue;
			}

			zombieX = zombie.getX();
			distance = mX - zombieX;

			inRange = distance >= 0 && distance <= range;
			if (!inRange)
			{
				continue;
			}

			zombieY = zombie.getY();
			inVertical = maxVertical < zombieY && minVertical > zombieY;
			if (!inVertical)
			{
				continue;
			}

			hasRear = true;
			break;
		}

		if (!hasRear)
		{
			return hasForward ? 1 : 0;
		}

		return hasForward ? 3 : 2;
	}
	public boolean isMoving2(){
		return boosted;
	}
	
	/**
	 * Stores the value in baseDamage, which updateAction counts down and which onStateEvent and
	 * isKnockedBack read.
	 */
	public void setSpeedScale(float speedScale)
	{
		baseDamage=speedScale;
	}

	@Override
	public void setAlpha2(float alpha)
	{
		
	}

	/** Same as {@link #getThreatDirection()}, using the attack range and hit height. */
	protected int getThreatDirectionWide()
	{
		SparseArray<Zombie> activeZombies = ZombiePool.getInstance().getZombies();
		int zombieCount = activeZombies.size();

		boolean hasForward = false;
		boolean hasRear = false;

		Zombie zombie;
		boolean inRange;
		boolean inVertical;
		float distance;
		float zombieX, zombieY;
		// The vertical window uses hitHeight, which resetActorState sets to the same aim speed.
		// When boosted, the reach grows to two thirds of the camera width.
		float minVertical = mY + hitHeight;
		float maxVertical = mY - hitHeight;
		float range = attackRange;
		if(boosted){
			range=RGame.CAMERA_WIDTH*2.0f/3.0f;
		}
		for (int i = 0; i < zombieCount; i++)
		{
			zombie = activeZombies.valueAt(i);
			if (!zombie.isAlive())
			{
				continue;
			}

			zombieX = zombie.getX();
			distance = zombieX - mX;

			inRange = distance >= 0 && distance <= range;
			if (!inRange)
			{
				continue;
			}

			zombieY = zombie.getY();
			inVertical = maxVertical < zombieY && minVertical > zombieY;
			if (!inVertical)
			{
				continue;
			}

			hasForward = true;
			break;
		}

		for (int i = 0; i < zombieCount; i++)
		{
			zombie = activeZombies.valueAt(i);
			if (!zombie.isAlive())
			{
				continue;
			}

			zombieX = zombie.getX();
			distance = mX - zombieX;

			inRange = distance >= 0 && distance <= range;
			if (!inRange)
			{
				continue;
			}

			zombieY = zombie.getY();
			inVertical = maxVertical < zombieY && minVertical > zombieY;
			if (!inVertical)
			{
				continue;
			}

			hasRear = true;
			break;
		}

		if (!hasRear)
		{
			return hasForward ? 1 : 0;
		}

		return hasForward ? 3 : 2;
	}

	

	

	// =========================================================================
	// utility
	// =========================================================================

	public float clampMinFlipX(float x)
	{
		// Only when shielded, alive and on the bike: the magnitude is raised to nearRange and the
		// result is never negative, so -50 with nearRange 200 gives 200.
		return isShielded && !isRemovable() && burstMode ? Math.max(CharacterActor.nearRange, Math.abs(x)) : x;
	}

	/**
	 * Stage 3 limits x to 0..defenseZoneWidth − 105 × SCALE_FACTOR. A bike racing stage starts
	 * ageTimer at half the threshold, so canFire() turns true sooner.
	 */
	public void setStage(int level)
	{
		bulletCount=level;		
		if(bulletCount==3){
			moveTo(0, (MissionDefense.defenseZoneWidth-105*RGame.SCALE_FACTOR));
		}else if(Mission.isBikeRacing(level)){
			ageTimer=GameData.getAgeThreshold()*0.5f;
		}
	}
	
	protected SmartList<DepthSortable> collectTargetsAll(float x, float y, float radius, float dir)
	{
		return collectHitTargets(x, y, radius, dir, true);
	}
	
	public float clampMinFlipY(float y)
	{
		return isShielded && !isRemovable() && burstMode ? Math.max(CharacterActor.midRange, Math.abs(y)) : y;
	}

    /**
     * Applies the current gun's stats and plays its draw animation. It returns true only when the
     * draw is skipped; onGunChanged passes skipCharge true, so a gun change always draws.
     */
    public boolean startFiring(final boolean skipCharge) {
        if (gun == null || isRemovable())
            return false;

        enabled = true;
        weaponMode = STATE_IDLE;
        attacking = false;
        firing = false;
        busy = true;
        gunEquipped = true;
        isMoving = false;
        flashSprite2.setVisible(false);
        canFire = true;
        if (gun.getId() == 22) {
            TextureSprite t1 = findSprite("w20_1");
            t1.setTextureRegion(TextureCache.getRegion("w20_1.png"));
        } else if (gun.getId() == 37) {
            TextureSprite t1 = findSprite("w20_1");
            t1.setTextureRegion(TextureCache.getRegion("w31_1.png"));
        }
        // Fire interval: the gun's multiplier while controlLocked, its fire delay otherwise,
        // reduced by talent 8's percentage. A 0.5 s delay with talent 20 becomes 0.4 s.
        if (controlLocked) {
            attackCooldown = gun.getMultiplier() * (1 - 1f * heroData.getTalentSum(8) / 100);
        } else {
            attackCooldown = gun.getFireDelays() * (1 - 1f * heroData.getTalentSum(8) / 100);
        }
        ammoCount2 = gun.getBackOff();
        maxAmmo = gun.getRarity();
        // Whole-number base damage: the gun's damage for its talents, times damageScale and
        // bonusMult.
        damage = (int) (gun.getDamage(heroData.getTalentTotalFor(gun
                .getAttachmentCount())) * damageScale * bonusMult);

        // cooldown is the critical-hit percentage that the hit methods roll against: the gun's
        // reload value plus talent 6.
        cooldown = gun.getCurrentReload() + heroData.getTalentSum(6);
        // Starting the timer at the full interval lets the first shot go at once.
        fireTimer = attackCooldown;

        attackRange = gun.getSpread();
        aimSpeed = gun.getSpeed();
        if (listener != null) {
            listener.onGunChanged(gun);
        }
        applyGunStats(true);
        if (gun.getId() == 25 || gun.getId() == 32) {
            sprites.get(indexOfSprite("w22_1")).active = false;
        }

        // Types 11 and 13 are thrown immediately. The pending flags are saved first so the gun
        // listener can restore them afterwards.
        boolean single = (gun.getTypeId() == 11 || gun.getTypeId() == 13);
        if (single) {
            busy = false;
            updateMoveAnimation();
            canTurn = hasPendingGun;
            hasWaitingShot = dying2;
            fire();
            hasPendingGun = false;
            dying2 = true;
        } else {
            // With a zombie within 50 × SCALE_FACTOR, ammo left and no forced draw, the gun is
            // ready at once.
            if (hasTargetInRange(damageScale2) && gun.getAmmo() > 0
                    && !skipCharge) {
                busy = false;
                if (gun.getId() == 25) {
                    TextureSprite t1 = sprites.get(indexOfSprite("w22_1"));
                    t1.setTextureRegion(TextureCache.getRegion("w22_1.png"));
                    t1.active = true;
                } else if (gun.getId() == 32) {
                    TextureSprite t1 = sprites.get(indexOfSprite("w22_1"));
                    t1.setTextureRegion(TextureCache.getRegion("w29_1.png"));
                    t1.active = true;
                }
                return true;
            }

            // The draw plays the animation named by getReloadSound(). At its end, busy clears and,
            // unless controlLocked, a held trigger fires.
            gunAnim.playLoopingWith(
                    gun.getReloadSound(),
                    true,
                    0,
                    new LayeredAnimatedSprite.AnimationListener() {
                        @Override
                        public void onFrame(
                                LayeredAnimatedSprite.SpriteAnimation seg,
                                int frameIndex) {
                        }

                        @Override
                        public void onFinished(
                                LayeredAnimatedSprite.SpriteAnimation anim) {
                            busy = false;
                            if (gun.getId() == 25) {
                                TextureSprite t1 = sprites.get(indexOfSprite("w22_1"));
                                t1.setTextureRegion(TextureCache
                                        .getRegion("w22_1.png"));
                                t1.active = true;
                            } else if (gun.getId() == 32) {
                                TextureSprite t1 = sprites.get(indexOfSprite("w22_1"));
                                t1.setTextureRegion(TextureCache
                                        .getRegion("w29_1.png"));
                                t1.active = true;
                            }
                            updateMoveAnimation();
                            if (controlLocked) {
                                return;
                            }
                            if (hasPendingGun && !dying2) {
                                tickFire();
                            }
                        }

                        @Override
                        public void onStart(
                                LayeredAnimatedSprite.SpriteAnimation anim) {
                        }

                        @Override
                        public void onRepeat(
                                LayeredAnimatedSprite.SpriteAnimation anim,
                                int frameIndex) {
                        }
                    });                                
            armAnim.playLoopingRepeat(
                    gun.getReloadSound(),
                    true,
                    0);
            bodyAnim.playLoopingRepeat(
                    gun.getReloadSound(),
                    true,
                    0);
            if(!legAnim.isPlaying("idle") && !legAnim.isPlaying("idle2") && !legAnim.isPlaying("walk") && !legAnim.isPlaying("walk2") && !legAnim.isPlaying("idle3") && !legAnim.isPlaying("walk3")) {
                legAnim.playLoopingRepeat(gun.getReloadSound(),
                        true,
                        0);    
            }
        }

        return false;
    }
    // =======================================================================
    //  Target collection (scanbox)
    // =======================================================================

    /**
     * Collects the live zombies and intact obstacles inside the given box.
     * When {@code includeSorting} is {@code true}, each match gets its
     * distance to this actor and the result is sorted.
     */
    protected SmartList<DepthSortable> collectHitTargets(
            float x1,
            float y1,
            float x2,
            float y2,
            boolean includeSorting) {
        // Zombies must be alive and hittable; obstacles must be intact and repairable.
        attachedEffects.clear();
        // --- Zombies ---
        SparseArray<Zombie> zombies = ZombiePool.getInstance().getZombies();
        int size = zombies.size();
        for (int i = 0; i < size; i++) {
            Zombie z = zombies.valueAt(i);
            if (!z.isAlive() || !z.isHittable())
                continue;
            if (!z.hitsRect(x1, y1, x2, y2, blinkTimer)) {
                continue;
            }

            if (includeSorting) {
                float dx = z.getX() - this.getX();
                float dy = z.getY() - this.getY();
                // Uses the same half-weighted distance key as collectTargets.
                float distForDepth = (dx * dx) + dy * dy * 0.5f * 0.5f;
                z.update(distForDepth);
            }

            attachedEffects.add(z);
        }

        // --- Obstacles (scanbox check) ---
        Array<Obstacle> obstacles = (Array<Obstacle>) ObstaclePool.getInstance()
                .getAllSprites();
        for (int i = 0, n = obstacles.size; i < n; i++) {
            Obstacle o = obstacles.get(i);
            if (o.isDestroyed() || !o.isRepairable()) {
                continue;
            }

            if (!o.hitsRect(x1, y1, x2, y2, blinkTimer)) {
                continue;
            }

            if (includeSorting) {
                float dx = o.getCenterX() - this.getX();
                float dy = o.getCenterY() - this.getY();
                float distForDepth = (dx * dx) + dy * dy * 0.5f * 0.5f;
                o.update(distForDepth);
            }

            attachedEffects.add(o);
        }

        if (includeSorting && attachedEffects.size() > 1) {
            DepthSorter.getInstance().sort(attachedEffects);
        }
        return attachedEffects;
    }

    // =======================================================================
    //  Part visibility
    // =======================================================================
    public void updateSpriteVisibility() {
        // Resolves heroData's part names to indices, then hides the parts listed by getAmmoCounts
        // and shows those listed by getTalentValues. -1 marks a name that has no part in the
        // loaded model.
        if (heroData == null) {
            return;
        }

        String[] items = heroData.getSounds();

        for (int i = 0; i < items.length; i++) {
            heroData.setAmmoCount(
                    items[i], indexOfSprite(items[i]), i);
        }

        // Hide listed parts
        int[] list = heroData.getAmmoCounts();
        for (int i = 0; i < list.length; i++) {
            if (list[i] == -1)
                continue;
            sprites.get(list[i]).active = (false);
        }

        list = heroData.getTalentValues();

        // Show used
        for (int i = 0; i < list.length; i++) {
            if (list[i] == -1)
                continue;
            sprites.get(list[i]).active = (true);
        }
    }

    /**
     * Switches to unarmed stats and clears the attack state. With playIntro, heroData's
     * description animation plays and busy stays set until it ends.
     */
    protected void resetActorState(boolean playIntro) {
        enabled = true;
        state = 1;
        blocked = false;
        isAiming = false;
        attacking = false;
        isReloading = false;
        attackCount = 0;
        isMoving = false;
        // A held-back turn is applied now from the input's sign; zero input keeps the current
        // facing.
        if (pendingFlip) {
            if (inputVelocityX > 0) {
                setFlippedHorizontal(true);
            } else if (inputVelocityX < 0) {
                setFlippedHorizontal(false);
            }
        }
        pendingFlip = false;
        shotCount = 0;
        ammoInClip = 0;

        bodySprite.setVisible(false);

        flashSprite.setVisible(false);
        shadowSprite.setVisible(false);
        flashSprite2.setVisible(false);
        // The unarmed interval comes from heroData.getScale(), reduced by talent 8 as in
        // startFiring, and fireTimer starts full.
        fireTimer = attackCooldown = (heroData.getScale()
                * (1 - 1f * heroData.getTalentSum(8) / 100));
        attackRange = heroData.getRecoilSpeed();
        aimSpeed = heroData.getAimSpeed();
        // The vertical half-window of canHitZombie and getThreatDirectionWide, as getThreatDirection's.
        hitHeight = heroData.getAimSpeed();
        damage = (int) (heroData.getRate() * damageScale);

        cooldown = heroData.getZero()
                + heroData.getTalentSum(6);
        ammoCount2 = heroData.getBarrelHeight();
        maxAmmo = heroData.getLevelCap();
        applyGunStats(false);
        if (playIntro) {
            gunAnim.playRepeatWith(heroData.getDescription(),
                    0,
                    new LayeredAnimatedSprite.AnimationListener() {
                        @Override
                        public void onFrame(
                                LayeredAnimatedSprite.SpriteAnimation seg,
                                int frameIndex) {
                        }

                        @Override
                        public void onFinished(
                                LayeredAnimatedSprite.SpriteAnimation anim) {
                            busy = false;
                            updateMoveAnimation();
                        }

                        @Override
                        public void onStart(
                                LayeredAnimatedSprite.SpriteAnimation anim) {
                        }

                        @Override
                        public void onRepeat(
                                LayeredAnimatedSprite.SpriteAnimation anim,
                                int frameIndex) {
                        }
                    });        
            armAnim.playRepeat(
                    heroData.getDescription(),
                    0);
            bodyAnim.playRepeat(
                    heroData.getDescription(),
                    0);
        } else {
            busy = false;
            canFire = true;
        }

    }
    // =======================================================================
    //  Target collection (box widened on the facing side)
    // =======================================================================

    /**
     * Same as {@link #collectHitTargets} but widens the box on the side the
     * actor faces by three quarters of each target's horizontal radius.
     */
    protected SmartList<DepthSortable> collectHitTargetsFlipped(
            float x1,
            float y1,
            float x2,
            float y2,
            boolean sortByDepth) {

        attachedEffects.clear();
        // --- Zombies ---
        SparseArray<Zombie> zombies = ZombiePool.getInstance().getZombies();
        int size = zombies.size();
        for (int i = 0; i < size; i++) {
            Zombie z = zombies.valueAt(i);
            if (!z.isAlive() || !z.isHittable()) {
                continue;
            }
            float dx1 = x1;
            float dx2 = x2;

            // Facing right widens the far side, facing left the near side, by three quarters of
            // the target's radiusX: a radius of 40 adds 30.
            if (this.isFlippedHorizontal()) {
                dx2 += z.getRadiusX() * 0.75f;
            } else {
                dx1 -= z.getRadiusX() * 0.75f;
            }

            if (!z.hitsRect(dx1, y1, dx2, y2, blinkTimer)) {
                continue;
            }
            if (sortByDepth) {
                float dx = z.getX() - this.getX();
                float dy = z.getY() - this.getY();
                float distForDepth = (dx * dx) + dy * dy * 0.5f * 0.5f;
                z.update(distForDepth);
            }
            attachedEffects.add(z);
        }

        Array<Obstacle> obstacles = (Array<Obstacle>) ObstaclePool.getInstance()
                .getAllSprites();
        for (int i = 0, n = obstacles.size; i < n; i++) {
            Obstacle o = obstacles.get(i);
            if (o.isDestroyed() || !o.isRepairable()) {
                continue;
            }

            float dx1 = x1;
            float dx2 = x2;
            if (this.isFlippedHorizontal()) {
                dx2 += o.getRadiusX() * 0.75f;
            } else {
                dx1 -= o.getRadiusX() * 0.75f;
            }
            if (!o.hitsRect(dx1, y1, dx2, y2, blinkTimer)) {
                continue;
            }
            if (sortByDepth) {
                float dx = o.getCenterX() - this.getX();
                float dy = o.getCenterY() - this.getY();
                float distForDepth = (dx * dx) + dy * dy * 0.5f * 0.5f;
                o.update(distForDepth);
            }
            attachedEffects.add(o);
        }

        if (sortByDepth && attachedEffects.size() > 1) {
            DepthSorter.getInstance().sort(attachedEffects);
        }
        return attachedEffects;
    }

    // =======================================================================
    //  Gun slot registration
    // =======================================================================

    /**
     * Stores, for every gun in the bag, the part index of each of its
     * level names.
     */
    protected void bindGunAnimations(WeaponBag spriteBag) {
        // Must run after initFromData, since part indices belong to the loaded model.
        Array<Gun> guns = spriteBag.getAllGuns();

        for (int gi = 0; gi < guns.size; gi++) {
            Gun gun = guns.get(gi);
            String[] lvlNames = gun.getLevelNames();

            for (int i = 0; i < lvlNames.length; i++) {
                gun.setStat(indexOfSprite(lvlNames[i]), i);
            }
        }
    }
    // =======================================================================
    //  Gun stats
    // =======================================================================

    /**
     * Hides the parts of all bag guns, then shows the parts and loads the
     * animation names of the equipped gun (or of the hero when unarmed).
     *
     * @param isGun true when a gun was equipped, false when unequipping
     */
    public void applyGunStats(boolean isGun) {
        // Hides every bag gun's parts before showing the chosen set, so parts from a previous gun
        // never stay visible.
        attackCount = 0;

        Array<Gun> guns = GameData.getInstance().getInventory()
                .getAllGuns();
        for (int i = 0; i < guns.size; i++) {
            Gun g = guns.get(i);
            int[] attachments = g.getStatValues();
            for (int j = 0; j < attachments.length; j++) {
                if (attachments[j] == -1) {
                    continue;
                }

                if (sprites.get(attachments[j]) != null) {
                    sprites.get(attachments[j]).active = false;
                }
            }
        }
        // --- Gun stats ---
        if (isGun) {
            int[] attachments = heroData.getConfigValues();
            for (int j = 0; j < attachments.length; j++) {
                if (attachments[j] == -1) {
                    continue;
                }

                if (sprites.get(attachments[j]) != null) {
                    sprites.get(attachments[j]).active = false;
                }
            }
            attachments = gun.getStatBonuses();
            for (int j = 0; j < attachments.length; j++) {
                if (attachments[j] == -1) {
                    continue;
                }

                if (sprites.get(attachments[j]) != null) {
                    sprites.get(attachments[j]).active = (true);
                }
            }
            animName = gun.getShootSound();
            currentAttackAnimation = gun.getSound();
            facingRight = isFlippedHorizontal(); // the shots aim by it: a gun change keeps the hero's facing

            // The inventory count picks the skin variant passed to loadGunTexture.
            applyGunTextures(this, gun, gun.getInventoryCount());

            // Tolerance from accuracy: 8 up to 50, then 2 more per 10 points up to 18 at 100.
            // Above 100 it adds a quarter of the excess with integer division, so 120 gives 23; 65
            // gives 12. Type 10 adds 8; types 4, 5, 7, 15 or 16 add 16; types 8, 12, 9 or gun 31
            // add 24. The total is then scaled.
            int prcntCrit = heroData.getTalentSum(0) + gun.getShots();

            if (prcntCrit <= 50) {
                blinkTimer = 8f;
            } else if (prcntCrit <= 60) {
                blinkTimer = 10f;
            } else if (prcntCrit <= 70) {
                blinkTimer = 12f;
            } else if (prcntCrit <= 80) {
                blinkTimer = 14f;
            } else if (prcntCrit <= 90) {
                blinkTimer = 16f;
            } else if (prcntCrit <= 100) {
                blinkTimer = 18f;
            } else {
                blinkTimer = 18f + (prcntCrit - 100) / 4;
            }

            // extra margin by weapon type
            if (gun.getTypeId() == 10) {
                blinkTimer += 8f;
            } else if (gun.getTypeId() == 4
                    || gun.getTypeId() == 5
                    || gun.getTypeId() == 7
                    || gun.hasType(15)
                    || gun.hasType(16)) {
                blinkTimer += 16f;
            } else if (gun.getTypeId() == 8
                    || gun.getTypeId() == 12
                    || gun.getId() == 31
                    || gun.getTypeId() == 9) {
                blinkTimer += 24f;
            }

            blinkTimer *= RGame.SCALE_FACTOR;
        } // hero stats
        else {
            int[] attachments = heroData.getConfigValues();
            for (int j = 0; j < attachments.length; j++) {
                if (attachments[j] == -1) {
                    continue;
                }

                if (sprites.get(attachments[j]) != null) {
                    sprites.get(attachments[j]).active = (true);
                }
            }

            animName = heroData.getTitle();
            facingRight = isFlippedHorizontal();
        }

        // Refresh all layers to pick up visibility changes
        armAnim.refresh();
        gunAnim.refresh();
        bodyAnim.refresh();
        legAnim.refresh();

        // A moving hero re-runs requestMove so the new gun's speed ratio takes effect.
        if (getVelocityX() != 0 || getVelocityY2() != 0) {
            applyPush();
        }

    }

	public void fire() {
		Logger.info("SHero::fire() - mAttacking = ", attacking);
		// A shot needs no aim hold, reload, gun switch, hurt reaction or fire block.
		if (!attacking && !reloading && !switchingGun && !isHurt() && !fireBlocked) {
			firing = true;
			// Types 4, 5, 15 and 16 keep moving. Other types stop while transforming with
			// stopOnFire, or while controlLocked.
			if (!gun.hasType(5) && !gun.hasType(4) && !gun.hasType(15) && !gun.hasType(16) && (isWalking() && this.stopOnFire || isRunning())) {
				stopMoving();
			}
			// Boosted shot: muzzle fire and a shell come from the hand1_wm part, damage comes from
			// attackPowerAX, and the hit lands when the arm's fire_gun clip starts. The listener
			// closes the strike through onAttackFinished.
			if (boosted) {
				hasFired = true;
				final int meleeHitDamage = (int) (attackPowerAX * this.damageScale * damageBonus);
				handPosition[0] = -3.0f * RGame.SCALE_FACTOR;
				handPosition[1] = RGame.SCALE_FACTOR * 32.0f;
				findSprite("hand1_wm").getLocalToSceneTransformation().transform(handPosition);
				ExplosionPool effects = ExplosionPool.getInstance();
				AnimatedSprite flash = effects.obtainScaledGunFire(handPosition[0], handPosition[1], 70, 0.9f, this.flippedHorizontal,
						mZIndex + (int) (RGame.SCALE_FACTOR * 10.0f));
				final float hitY = flash.getY() + flash.getHeight() * 0.5f;
				muzzlePosition[0] = 75.0f * RGame.SCALE_FACTOR;
				muzzlePosition[1] = RGame.SCALE_FACTOR * 15.0f;
				BouncingSprite2 shell = ShellPool.getInstance().obtainShell(0);
				findSprite("hand1_wm").getLocalToSceneTransformation().transform(muzzlePosition);
				shell.setZIndex(getZIndex() * 10);
				shell.launch(muzzlePosition[0], muzzlePosition[1], !this.flippedHorizontal,
						mY + (facingRight.booleanValue() ? 20 : -20) * RGame.SCALE_FACTOR - muzzlePosition[1]);

				LayeredAnimatedSprite.AnimationListener fireListener = new LayeredAnimatedSprite.AnimationListener() {
					@Override
					public void onFinished(LayeredAnimatedSprite.SpriteAnimation animation) {
						GunnerActor actor = GunnerActor.this;
						actor.attacking = false;
						actor.firing = false;
						actor.onAttackFinished();
					}

					@Override
					public void onFrame(LayeredAnimatedSprite.SpriteAnimation animation, int frame) {
					}

					@Override
					public void onRepeat(LayeredAnimatedSprite.SpriteAnimation animation, int loop) {
					}

					@Override
					public void onStart(LayeredAnimatedSprite.SpriteAnimation animation) {
						// the melee hit lands on the animation's trigger frame
						GunnerActor.this.shootSingle(meleeHitDamage, "hand1_wm", hitY);
					}
				};

				gunAnim.playLoopingWith(ANIM_FIRE_GUN, true, 0, null);
				armAnim.playLoopingWith(ANIM_FIRE_GUN, true, 0, fireListener);
				bodyAnim.playLoopingRepeat(ANIM_FIRE_GUN, true, 0);
				if (!legAnim.isPlaying("idle") && !legAnim.isPlaying("idle2") && !legAnim.isPlaying("walk") && !legAnim.isPlaying("walk2")
						&& !legAnim.isPlaying(ANIM_IDLE3) && !legAnim.isPlaying("walk3")) {
					legAnim.playLoopingRepeat(animName, true, 0);
				}
				// Uses one boosted shot and reports the count left.
				int roundsLeft = pickIndex();
				HeroListener listener = this.listener;
				if (listener != null) {
					listener.addExp(roundsLeft);
				}
				playFireSound(null, 6);
				return;
			}

			int direction = this.flippedHorizontal ? 1 : -1;
			animName = gun.getShootSound();
			muzzleBone = gun.getSound();
			// Uses one round; getAttackRange2 returns the count.
			getAttackRange2();
			HeroListener listener = this.listener;
			if (listener != null) {
				listener.onGunChanged(gun);
			}
			playFireSound(gun, -1);

			// Most types only prepare overlays here. The hit for types 0, 1, 2, 3, 6 and 9 happens
			// in setupAnimations' listener when the shot clip starts. Types 4, 5, 7, 8, 10, 12, 15
			// and 16 deal or launch now.
			switch (gun.getTypeId()) {
			case 0:
			case 1:
			case 3:
			case 6:
				if (gun.getTypeId() == 6) {
					flashSprite2.setVisible(true);
					if (this.bodySprite3.isVisible()) {
						flashSprite2.setPosition(this.bodySprite3.getX(), this.bodySprite3.getY());
						flashSprite2.setFlippedHorizontal(this.flippedHorizontal);
						flashSprite2.setRotation(this.bodySprite3.getRotation());
					}
					attackDelay = 0.75f;
				}
				bodySprite.setVisible(false);
				flashSprite.setVisible(false);
				shadowSprite.setVisible(false);
				break;
			case 2:
			case 9:
				bodySprite.setVisible(false);
				flashSprite.setVisible(false);
				shadowSprite.setVisible(false);
				break;
			case 4:
				shootSpread(rollDamage(), 4, muzzleBone);
				getBoneCenterY(muzzleBone);
				spawnEffect(muzzleBone, 4);
				bodySprite.setVisible(false);
				flashSprite.setVisible(false);
				shadowSprite.setVisible(false);
				break;
			case 5:
				attackAhead(rollDamage(), muzzleBone);
				break;
			case 7:
				fireVolley(5);
				break;
			case 8: {
				// the hit lands just in front of the nearest target, or at full reach
				DepthSortable target = findTargetInRange();
				float hitX;
				if (target instanceof Zombie) {
					hitX = ((Zombie) target).getX() - direction * 10 * RGame.SCALE_FACTOR;
				} else if (target instanceof Obstacle) {
					hitX = ((Obstacle) target).getCenterX() - direction * 10 * RGame.SCALE_FACTOR;
				} else {
					hitX = this.mX + attackRange * direction;
				}
				// The explosion effect plays at the hit point after 1 s, and animListener deals
				// damage in a 420 × SCALE_FACTOR radius with the gun's attachment count.
				ExplosionPool.getInstance().obtainDelayedExplosion(true, 1.0f, hitX, mY, mZIndex + 1);
				RocketSprite.RocketListener hitListener = animListener;
				if (hitListener != null) {
					hitListener.onExplode(rollDamage(), (int) critChance, hitX, mY, RGame.SCALE_FACTOR * 420.0f, 0.0f, 0.0f, false, attackIndex,
							gun.getAttachmentCount());
				}
				break;
			}
			case 10:
				meleeAttack(muzzleBone);
				break;
			case 12: {
				// The launch point is 9 scaled units below the part's origin. The throwable flies
				// horizontally at 1200 × SCALE_FACTOR toward full reach.
				float[] launchPos = { 0.0f, RGame.SCALE_FACTOR * 9.0f };
				findSprite(muzzleBone).getLocalToSceneTransformation().transform(launchPos);
				RocketSprite projectile = ExplosivePool.getInstance().obtainThrowable();
				projectile.setPosition(launchPos[0] - (this.flippedHorizontal ? projectile.getWidth() : 0f), launchPos[1]);
				projectile.setup(rollDamage(), (int) critChance, attackIndex);
				projectile.launchHorizontal(this.mX + (this.flippedHorizontal ? 1 : -1) * attackRange, mY, direction * 1200 * RGame.SCALE_FACTOR);
				projectile.setZIndex(mZIndex);
				if (gun.getId() == 25) {
					projectile.setTextureRegion(TextureCache.getRegion("w22_1.png"));
				} else if (gun.getId() == 32) {
					projectile.setTextureRegion(TextureCache.getRegion("w29_1.png"));
				}
				projectile.setFlippedHorizontal(false);
				projectile.setFlippedVertical(false);
				// A rotated region needs a vertical flip to mirror; other regions need a
				// horizontal one.
				if (this.flippedHorizontal) {
					if (projectile.getTextureRegion().isRotated()) {
						projectile.setFlippedVertical(true);
						break;
					}
					projectile.setFlippedHorizontal(true);
				}
				break;
			}
			case 15:
				shootSpread(rollDamage(), 4, muzzleBone);
				bodySprite.setVisible(false);
				flashSprite.setVisible(false);
				shadowSprite.setVisible(false);
				break;
			case 16: {
				RocketSprite thrown = ExplosivePool.getInstance().obtainThrowable();
				// At a charge of 0.5 the speed is 900 × SCALE_FACTOR; any charge of 1 or more
				// gives 1200.
				float charge = this.chargeLevel;
				// throw speed grows with the charge, capped at full charge
				float speed = ((charge > 1.0f ? 1.0f : charge) * 600.0f + 600.0f) * RGame.SCALE_FACTOR;
				float offsetY = RGame.SCALE_FACTOR * -70.0f;
				thrown.setPosition(getX() + (!this.flippedHorizontal ? -thrown.getWidth() : 0f), getY() + offsetY);
				thrown.setup(rollDamage(), (int) critChance, attackIndex);
				thrown.launchHorizontal(this.mX + direction * attackRange, mY, !this.flippedHorizontal ? -speed : speed);
				bodySprite.setVisible(false);
				flashSprite.setVisible(false);
				shadowSprite.setVisible(false);
				break;
			}
			default:
				break;
			}

			// Type 5 animates through startShoot instead.
			if (gun.getTypeId() != 5) {
				setupAnimations();
				// A hurt reaction keeps the body playing it, and walking legs keep walking.
				if (!isHurt() && !bodyAnim.getCurrentName().equals("get_hit1") && !bodyAnim.getCurrentName().equals(ANIM_GET_HIT3)) {
					bodyAnim.playLoopingRepeat(animName, true, 0);
					if (!legAnim.isPlaying("walk") && !legAnim.isPlaying("walk2") && !legAnim.isPlaying("walk3")) {
						legAnim.playLoopingRepeat(animName, true, 0);
					}
				}
			}
		}
	}

	/**
	 * One melee strike. It lunges the hero forward, then hits every zombie that canHitZombie
	 * accepts and every repairable obstacle that canHitActor accepts; the third strike deals
	 * double damage.
	 */
	public void attackNearbyTargets(int baseDamage) {
		ZombiePool zp = ZombiePool.getInstance();
		SparseArray<Zombie> zombies = zp.getZombies();
		float radius = 12f;

		// Lunge length is 12, 16 or 20 × SCALE_FACTOR for strikes 1, 2, and 3 or more.
		if (attackCount == 1) {
			radius = 12f;
		} else if (attackCount == 2) {
			radius = 16f;
		} else {
			radius = 20f;
		}

		radius *= RGame.SCALE_FACTOR;

		if (inputVelocityX != 0) {
			// Widens the radius in proportion to inputVelocityX over nearRange; for example a
			// ratio of 0.5 makes a 12 radius into 18.
			radius += Math.abs(inputVelocityX / CharacterActor.nearRange) * radius;
		}

		// Vertical input shifts the lunge by input × radius / (2 × midRange), so full input moves
		// it by half the radius.
		float aimDistance = 0f;
		if (inputVelocityY != 0) {
			aimDistance = inputVelocityY * radius / (CharacterActor.midRange * 2);
		}

		if (boosted) {
			// boosted attacks cover half the range
			aimDistance *= 0.5f;
			radius *= 0.5f;
		}

		// Facing right, the hero lunges right. findClearX stops it short of obstacles and y stays
		// within middleY..topY; the move takes 0.1 s with ease-out.
		if (flippedHorizontal) {
			float[] p = findClearX(Math.max(Math.min(getX() + radius, this.maxX), aimX), Math.max(Math.min(getY() + aimDistance, CharacterActor.topY),
					CharacterActor.middleY));

			registerEntityModifier(new MoveModifier(0.1f, getX(), p[0], getY(), p[1], new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				}
			}, EaseQuartOut.getInstance()));
		} else {
			float[] p = findClearX(Math.max(Math.min(getX() - radius, this.maxX), aimX), Math.max(Math.min(getY() + aimDistance, CharacterActor.topY),
					CharacterActor.middleY));

			registerEntityModifier(new MoveModifier(0.1f, getX(), p[0], getY(), p[1], new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				}
			}, EaseQuartOut.getInstance()));
		}

		final int zombieNum = zombies.size();

		Array<DepthSortable> allTargets = new Array<DepthSortable>();

		for (int i = 0; i < zombieNum; i++) {
			Zombie zom = zombies.valueAt(i);
			if (zom.isAlive() && canHitZombie(zom) != 0) {
				allTargets.add(zom);
			}
		}

		Array obstacles = ObstaclePool.getInstance().getAllSprites();
		Obstacle obstacle;
		for (int i = obstacles.size - 1; i >= 0; i--) {
			obstacle = (Obstacle) obstacles.get(i);
			if (obstacle.isRepairable() && 1 == canHitActor(obstacle)) {
				allTargets.add(obstacle);
			}
		}

		final int hitedCount = allTargets.size;

		if (attackCount == 3) {
			baseDamage *= 2f;
		}

		int activedCount = 0;
		DepthSortable hitable;
		boolean isCombo;

		for (int i = 0; i < hitedCount; i++) {
			hitable = allTargets.get(i);
			isCombo = critChance > 0 && MathUtils.random(0, 99) < critChance;

			if (hitable instanceof Zombie) {
				Zombie zombie = (Zombie) hitable;

				float distance = Math.abs(zombie.getX() - getX());

				// Knock distance is half the body width plus the barrel height minus the distance,
				// times 0.8–1, clamped to 0..120 × SCALE_FACTOR. A width of 60, barrel 50 and
				// distance 40 give 40, then about 36.
				float blastRange = heroData.getBarrelHeight();

				float damage = zombie.getBodyWidth() * 0.5f + blastRange - distance;

				int chance = heroData.getLevelCap();
				damage *= MathUtils.random(0.8f, 1f);

				// targets close to the centre always get the full chance
				if (distance < blastRange * 0.5f) {
					chance = 100;
				}

				if (damage < 0) {
					damage = 0;
				} else if (damage > 120 * RGame.SCALE_FACTOR) {
					damage = 120 * RGame.SCALE_FACTOR;
				}

				int direction = zombie.getX() - getX() > 0 ? 1 : -1;

				boolean killedTarget;

				// The hit style argument is 6 when boosted and by default, 4 for gun type 1 and 5
				// for gun type 2.
				if (boosted) {
					killedTarget = zombie.applyExplosion(baseDamage, attackCount, damage, 6, direction, chance, 0, attackIndex, isCombo, 4);
				} else if (heroData.getGunType() == 1) {
					killedTarget = zombie.applyExplosion(baseDamage, attackCount, damage, 4, direction, chance, 0, attackIndex, isCombo, 4);
				} else if (heroData.getGunType() == 2) {
					killedTarget = zombie.applyExplosion(baseDamage, attackCount, damage, 5, direction, chance, 0, attackIndex, isCombo, 4);
				} else {
					killedTarget = zombie.applyExplosion(baseDamage, attackCount, damage, 6, direction, chance, 0, attackIndex, isCombo, 4);
				}

				if (killedTarget) {
					activedCount++;
				}

			} else {
				Obstacle obstacle2 = (Obstacle) hitable;
				obstacle2.applyHit(baseDamage, isCombo, obstacle2.getCenterX() - getX() > 0 ? 1 : -1, false, attackIndex);
			}
		}

		// Two or more kills in one strike count as a multi-kill.
		if (activedCount > 1) {
			QuestTracker.onItemBought(activedCount);
		}

		// Sound 28 plays on a miss; on a hit, 58 or 55 plays depending on the gun type.
		if (hitedCount == 0) {
			SoundManager.playSound(28);
		} else {
			if (heroData.getGunType() != 1 && heroData.getGunType() != 2) {
				SoundManager.playSound(58);
			} else {
				SoundManager.playSound(55);
			}
		}
	}

	/**
	 * Applies the damage that getHit collected in comboCount since the last frame, then clears it.
	 * updateAction calls this every frame.
	 */
	protected void applyPendingFire() {
		takeDamage(comboCount, attackerId, deathSoundIndex, true, true);
		comboCount = 0;
	}

	/**
	 * Five-pellet burst from the attack part. Each pellet has its own angle and end height, hits
	 * up to three targets in depth order, and loses a third of its damage per target.
	 */
	public void spreadFire(int bounceDamage, String boneName) {
		// For bounceDamage 80, the tight pattern gives 8, 16, 40, 16, 8 and the wide pattern 10,
		// 20, 30, 20, 10.
		burstDamageHigh[0] = bounceDamage / 10;
		burstDamageHigh[1] = bounceDamage / 5;
		burstDamageHigh[2] = bounceDamage / 2;
		burstDamageHigh[3] = bounceDamage / 5;
		burstDamageHigh[4] = bounceDamage / 10;

		burstDamageLow[0] = bounceDamage / 8;
		burstDamageLow[1] = bounceDamage / 4;
		burstDamageLow[2] = bounceDamage * 3 / 8;
		burstDamageLow[3] = bounceDamage / 4;
		burstDamageLow[4] = bounceDamage / 8;

		float centerX = getX();
		float centerY = getY();
		// Pellets reach two thirds of the camera width ahead.
		final float attackRange = flippedHorizontal ? RGame.CAMERA_WIDTH * 2f / 3f + centerX : centerX - RGame.CAMERA_WIDTH * 2f / 3f;
		final int[] config = gun.getCostsByLevel();

		// muzzle position in scene coordinates
		muzzlePosition[0] = config[0];
		muzzlePosition[1] = config[1];
		findSprite(boneName).getLocalToSceneTransformation().transform(muzzlePosition);
		float localMuzzleX = muzzlePosition[0];
		float localMuzzleY = muzzlePosition[1];

		int endPointBound = heroData.getTalentSum(0) + gun.getShots();
		// Accuracy (talent 0 plus gun shots) is the percent chance of the tight pattern, rolled
		// once for the whole burst.
		boolean clusterHit = MathUtils.random(0, 99) < endPointBound;

		Array hitPoints = new Array();

		for (int i = 0; i < 5; i++) {
			float angle = FIRE_ANGLE_OFFSETS[i] + MathUtils.random(-1.5f, 1.5f);
			float coord;
			int rawDamage;

			if (!flippedHorizontal) {
				angle = 180f - angle;
			}

			// Tight pattern: offsets of ±20 and ±40, ±3 px jitter and the high table. Wide
			// pattern: ±30 and ±60, ±5 px jitter and the low table.
			if (clusterHit) {
				coord = BOUNCE_X_OFFSETS[i] + centerY + MathUtils.random(-3, 3);
				rawDamage = burstDamageHigh[i];
			} else {
				coord = BOUNCE_Y_OFFSETS[i] + centerY + MathUtils.random(-5, 5);
				rawDamage = burstDamageLow[i];
			}

			float bulletWindow = ammoCount2 / 4;

			float slope;

			SmartList<DepthSortable> hitCandidates = collectTargetsAll(centerX, centerY, attackRange, coord);
			int hitCount = hitCandidates.size();

			// hit 3 targets at most
			if (hitCount > 3) {
				hitCount = 3;
			}

			int targetIndex = 0;

			for (int j = 0; j < hitCount; j++) {
				DepthSortable actor3 = hitCandidates.get(j);

				// The falloff is 1, 0.67 and 0.34, so 40 damage gives 40, 26 and 13.
				int damage3 = (int) (rawDamage * (1 - 0.33f * (targetIndex)));

				if (damage3 < 0) {
					break;
				}

				targetIndex++;

				boolean isCombo = critChance > 0 && MathUtils.random(0, 99) < critChance;

				if (actor3 instanceof Zombie) {
					Zombie zombie2 = (Zombie) actor3;

					// The hit height follows the pellet's slope from the muzzle, except within 75
					// × SCALE_FACTOR of it, where the muzzle height is used.
					if (MathUtils.cosDeg(angle) != 0) {
						if (Math.abs(zombie2.getX() - localMuzzleX) < 75f * RGame.SCALE_FACTOR) {
							slope = localMuzzleY;
						} else {
							slope = Math.abs(zombie2.getX() - localMuzzleX) * MathUtils.sinDeg(angle) / MathUtils.cosDeg(angle) + localMuzzleY;
						}
					} else {
						slope = localMuzzleY;
					}

					int direction = zombie2.getX() - getX() > 0 ? 1 : -1;

					boolean hit = zombie2.applyBulletHit(damage3, bulletWindow, 1, direction, maxAmmo, slope, attackIndex, isCombo,
							gun.getAttachmentCount());

					if (hit) {
						// Zombies are counted once each by combo key; two or more make a combo.
						if (!hitPoints.contains(zombie2.getComboKey(), false)) {
							hitPoints.add(zombie2.getComboKey());
						}
					}
				} else if (actor3 instanceof Obstacle) {
					Obstacle obstacle = (Obstacle) actor3;
					obstacle.applyHit(damage3, isCombo, (obstacle.getCenterX() - centerX > 0) ? 1 : -1, false, attackIndex);
				}
			}

			spawnSlash(0, angle, localMuzzleX, localMuzzleY, FIRE_SHAKE_STRENGTHS[i] + MathUtils.random(-0.1f, 0.1f));
		}

		if (hitPoints.size > 1) {
			showComboBonus(hitPoints.size);
		}
	}

	public void updateMovement(float elapsed) {
		if (ghostMode) {
			// The hero has arrived when the feet pass the target x, or when both remaining
			// distances are under one frame's movement. It then snaps to the target, stops, faces
			// as told and runs the callback.
			final float distX = jumpHeight - getFootX();
			final float distY = anchorY - getFootY();

			final float vx = Math.abs(getVelocityX());
			final float vy = Math.abs(getVelocityY2());

			if (getFootX() > jumpHeight || Math.abs(distX) < vx * elapsed && Math.abs(distY) < vy * elapsed) {
				ghostMode = false;
				setPosition(jumpHeight, anchorY);
				stopMoving();

				setFlippedHorizontal(isHidden);

				if (bulletPool != null) {
					bulletPool.onFinished();
				}

			} else {
				// Heads along the angle to the target at the speed that
				// GameData.computeEllipsePoint gives for nearRange and midRange.
				float angle = MathUtils.atan2(distY, distX);
				float[] p = GameData.computeEllipsePoint(angle, CharacterActor.nearRange, CharacterActor.midRange);

				requestMove(p[0], p[1]);
			}
		}
	}

	protected void takeDamage(float damage, int modifier, int audioSource, boolean playHurt, boolean shake) {
		// Hits are ignored during invulnerability, during a bike boost, and when the damage is
		// zero, negative or NaN.
		if (cooldownTimer > 0f) {
			return;
		}
		if (burstMode && stunTimer > 0f) {
			return;
		}
		if (!(damage > 0f)) return;
		frontPart.add((int) -damage);
		// An invincible mission gives the damage straight back.
		if (com.zensarel.game.zombieage3.handler.MissionManager.getInstance().getCurrentHandler().isInvincible()) {
			frontPart.add((int) damage);
		}
		// keep the hero alive at 1 HP while death is prevented
		if (frontPart.get() <= 0) {
			// Death is prevented by the immortal debug flag, by a mission that prevents death, or
			// outside endless survival (handler 10) once the player is level 7 or higher.
			if (DebugFlags.isGodMode() || com.zensarel.game.zombieage3.handler.MissionManager.getInstance().getCurrentHandler().preventsDeath()
				|| (com.zensarel.game.zombieage3.handler.MissionManager.getInstance().getCurrentHandler().getID() != 10
					&& com.zensarel.game.zombieage3.data.GameData.getInstance().getLevel() >= 7)) {
				frontPart.set(1);
			}
		}
		// Health is sent after every change, including death.
		sendReadyMessage();
		if (frontPart.get() <= 0) {
			frontPart.set(0);
			if (playHurt) {
				float scale = 65f * RGame.SCALE_FACTOR;
				com.zensarel.game.zombieage3.utils.EffectManager.spawnPuffsFourth(mX, mY - scale, scale, mZIndex + 5, audioSource);
			}
			die(modifier);
		} else {
			if (playHurt) {
				float scale = MathUtils.random(65, 80) * RGame.SCALE_FACTOR;
				com.zensarel.game.zombieage3.utils.EffectManager.spawnBurst(mX, mY - scale, scale, mZIndex + 5, audioSource);
			}
			// Surviving on the bike plays the rider's hit reaction, the stronger one when
			// audioSource is positive.
			if (burstMode) {
				stateMachine.playHit(audioSource > 0);
			}
		}

		if (listener != null) {
			listener.onStatsChanged(frontPart.get(), backPart.get(), true, shake, attackLocked);
		}
	}

	/**
	 * Type-5 sweep: every target in the box up to attackRange ahead, widened by each target's
	 * radius, takes a knockback hit with multi as its damage. There is no cap on the number of
	 * targets.
	 */
	public void attackAhead(int multi, String sound) {
		float originX = getX();
		float originY = getY();
		float directionX = facingRight ? attackRange + originX : originX - attackRange;
		float directionY = originY;

		MathUtils.atan2(directionY - originY, RGame.CAMERA_WIDTH);

		SmartList<DepthSortable> targets = collectHitTargetsFlipped(originX, originY, directionX, directionY, false);

		int totalTargets = targets.size();
		int hitCount = 0;
		for (int i = 0; i < totalTargets; i++) {
			DepthSortable target = targets.get(i);
			// Each target rolls its own critical flag against cooldown.
			boolean critical = (cooldown > 0) && (MathUtils.random(0, 99) < cooldown);

			if (target instanceof Zombie) {
				Zombie zombie = (Zombie) target;
				int burnType = zombie.getX() - getX() > 0 ? 1 : -1;
				boolean hit = zombie.applyKnockbackHit(multi, 3, ammoCount2, 7, burnType, maxAmmo, 0f, attackIndex, critical,
					gun.getAttachmentCount());
				if (hit) {
					hitCount++;
				}
			} else if (target instanceof com.zensarel.game.zombieage3.sprite.Obstacle) {
				com.zensarel.game.zombieage3.sprite.Obstacle obstacle = (com.zensarel.game.zombieage3.sprite.Obstacle) target;
				obstacle.applyHit(multi, critical, obstacle.getCenterX() - originX > 0 ? 1 : -1, false, attackIndex);
			}
		}
		if (hitCount > 1) {
			showComboBonus(hitCount);
		}
	}

	/**
	 * Reports two or more targets hit by one shot to QuestTracker.
	 */
	public void showComboBonus(int totalTargets) {
		if (totalTargets > 1) {
			QuestTracker.onItemBought(totalTargets);
		}
	}

	/**
	 * Sets health to amount instead of adding it. Zero or below kills the hero with death type 0.
	 */
	public void applyHealth(int amount) {
		frontPart.set(amount);
		comboCount = 0;

		if (frontPart.get() <= 0) {
			frontPart.set(0);

			float dsize = 65f * RGame.SCALE_FACTOR;
			com.zensarel.game.zombieage3.utils.EffectManager.spawnPuffsFourth(mX, mY - dsize, dsize, mZIndex + 5, deathSoundIndex);
			die(0);
		} else {
			float dsize = MathUtils.random(65, 80) * RGame.SCALE_FACTOR;
			com.zensarel.game.zombieage3.utils.EffectManager.spawnBurst(mX, mY - dsize, dsize, mZIndex + 5, deathSoundIndex);
		}

		if (listener != null) {
			listener.onStatsChanged(frontPart.get(), backPart.get(), true, true, attackLocked);
		}
	}

	/**
	 * Type-7 burst: obstacles in gun range take damage at once, and seven projectiles follow
	 * 0.05–0.06 s apart. The flame overlay appears from the second consecutive call and pulses
	 * until stopped.
	 */
	public void fireVolley(int multi) {
		float originX = getX();
		float originY = getY();
		float directionX = facingRight ? gun.getRange() + originX : originX - gun.getRange();
		float directionY = originY;
		SmartList<DepthSortable> targets = collectTargetsForward(originX, originY, directionX, directionY);
		int size = targets.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				DepthSortable depthSortable = targets.get(i);

				if (depthSortable instanceof com.zensarel.game.zombieage3.sprite.Obstacle) {
					boolean isCriticalHit = (cooldown > 0) && (MathUtils.random(0, 99) < cooldown);
					com.zensarel.game.zombieage3.sprite.Obstacle obstacle = (com.zensarel.game.zombieage3.sprite.Obstacle) depthSortable;
					obstacle.applyHit(rollDamage(), isCriticalHit, obstacle.getCenterX() - originX > 0 ? 1 : -1, false,
						attackIndex);
				}
			}
		}

		// shotCount counts calls since the stream started. The first call only resets the flame,
		// the second shows it, and later calls leave it running.
		if (shotCount > 0) {
			if (shotCount == 1) {
				bodySprite.setVisible(true);
				bodySprite.setScale(0.4f, 0.7f);

				if (bodySprite != null && bodySprite.isVisible()) {
					boolean newFlipState = !isFlippedHorizontal();
					bodySprite.setFlippedHorizontal(newFlipState);

					if (!newFlipState) {
						bodySprite.setPosition(getX() + flameOffsetX,
							getY() - flameOffsetY);
					} else {
						bodySprite.setPosition(getX() - flameOffsetX
							- bodySprite.getWidthScaled(), getY() - flameOffsetY);
					}
				}

				bodySprite.clearEntityModifiers();
				// The flame grows from 0.4×0.7 to 0.8×0.8 over 0.2 s, then loops between 0.7 and
				// 0.85 wide and 0.7 and 0.8 tall.
				bodySprite.registerEntityModifier(new ScaleModifier(0.2f, 0.4f,
					0.8f, 0.7f, 0.8f,
					new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
							// do nothing
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							bodySprite.registerEntityModifier(new LoopEntityModifier(
								new SequenceEntityModifier(
									new ScaleModifier(0.1f, 0.7f,
										0.85f, 0.7f,
										0.8f), new ScaleModifier(0.2f,
										0.85f, 0.7f,
										0.8f, 0.7f))));
						}
					}));
			}
		} else {
			bodySprite.setVisible(false);
			bodySprite.clearEntityModifiers();
		}
		shotCount++;

		for (int i = 0; i < 7; i++) {
			final com.zensarel.game.zombieage3.data.gun.Gun gun = this.gun;
			final int type = rollDamage();
			final float damage = gun.getBackOff();
			final int cooldown = gun.getRange();
			final int index = i;
			// Each delay is i × 0.05–0.06 s, so the seventh projectile leaves after about 0.3 s.
			registerEntityModifier(new DelayModifier(i * MathUtils.random(0.05f, 0.060f),
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						com.zensarel.game.zombieage3.sprite.ProjectileSprite meat = com.zensarel.game.zombieage3.pool.BloodEffectPool.getInstance().obtainSprite(isMoving());
						meat.setScale(0.25f);

						float x;
						float y;
						float lifeTime;
						float velocity;

						if (facingRight) {
							// Earlier projectiles fly faster: index 0 at 500 and index 6 at 350 ×
							// SCALE_FACTOR. The rotation is a slight 1–2 degree tilt, mirrored
							// when facing left.
							velocity = (350 + (6 - index) * 25) * RGame.SCALE_FACTOR;
							x = getX() + MathUtils.random(45, 70) * RGame.SCALE_FACTOR;
							y = getY() - 123f * RGame.SCALE_FACTOR;

							lifeTime = MathUtils.random(1f, 2f);
						} else {
							velocity = (-350 - (6 - index) * 25) * RGame.SCALE_FACTOR;
							x = getX() - MathUtils.random(45, 70) * RGame.SCALE_FACTOR - meat.getWidth();
							y = getY() - 123f * RGame.SCALE_FACTOR;

							lifeTime = MathUtils.random(-2f, -1f);
						}
						meat.setFlippedHorizontal(!facingRight);

						meat.reset(type, damage, cooldown, attackIndex, GunnerActor.this.cooldown);
						meat.setAlpha(1.0f);
						meat.setRotationCenter(meat.getWidth() * 0.5f,
							meat.getHeight() * 0.5f);

						meat.setPosition(x, y);
						meat.setRotation(lifeTime);
						meat.setRange(GunnerActor.this.getX(), GunnerActor.this.getY());
						meat.setZIndex(GunnerActor.this.getZIndex());
						final float vx = GunnerActor.this.getVelocityX();
						final float vy = GunnerActor.this.getVelocityY2();
						meat.setExtraVelocity(vx, vy);
						meat.setBaseVelocity(MathUtils.cosDeg(lifeTime) * velocity,
							velocity * MathUtils.sinDeg(lifeTime));

						final float accel = MathUtils.random(-700, -500) * RGame.SCALE_FACTOR;
						meat.setAcceleration(0f, accel);
						// Size shrinks with the index, and life lasts 0.7–0.9 s plus 0.025 s for
						// each step from the end.
						final float scale = 0.1f + (6 - index) * 0.01f + MathUtils.random(0.35f, 0.4f);
						lifeTime = (6 - index) * 0.025f + MathUtils.random(0.7f, 0.9f);
						meat.setScaleLife(scale, MathUtils.random(0.3f, 0.4f), lifeTime, isBlocked() ? 1 : 2);
					}

				}));
		}
	}

	/**
	 * Ends the boosted form at once, and does nothing outside it. It notifies the other players,
	 * damages everything within 540 × SCALE_FACTOR, delays the mission by 3 s, throws 6–9 pieces
	 * alternating left and right, reloads the normal model and restores gun or hero stats. A held
	 * trigger fires again at the end.
	 */
	public void die() {
		if (!boosted) return;
		if (com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants.sendTarget != 0) {
			com.zensarel.game.zombieage3.multiplayer.message.IntFloatMessage imsg = (com.zensarel.game.zombieage3.multiplayer.message.IntFloatMessage) com.zensarel.game.zombieage3.multiplayer.MessageDispatcher.getInstance().createMessage(
				(byte) 21);
			imsg.setValues(10, 1f);
			com.zensarel.game.zombieage3.multiplayer.MessageDispatcher.getInstance().sendMessage(imsg);
		}
		visible = true;
		attacking = false;
		attacking2 = false;
		isAiming = false;
		firing = false;
		if (pendingFlip) {
			if (inputVelocityX > 0f) {
				setFlippedHorizontal(true);
			} else if (inputVelocityX < 0f) {
				setFlippedHorizontal(false);
			}
		}
		pendingFlip = false;
		aimLocked = true;

		if (listener != null) {
			listener.addExp(-1);
			listener.setPaused(false);
		}

		if (animListener != null) {
			int multi = balance.ItemLogic.calcBadBoyMinDamage(0);
			animListener.onExplode(multi, 0, mX, mY, RGame.SCALE_FACTOR * 540f, 0, 0, false, attackIndex, 3);
		}
		com.zensarel.game.zombieage3.handler.MissionManager.getInstance().getCurrentHandler().addDelay(3f);
		int time = MathUtils.random(6, 9);
		String[] names = new String[] { "piece_71.png", "piece_72.png", "piece_73.png", "piece_24.png",
			"piece_21.png", "piece_44.png", "piece_43.png", "g_2.png", };
		int direction = 1;
		for (int i = 1; i <= time; i++) {
			com.zensarel.game.zombieage3.sprite.DebrisSprite piece = com.zensarel.game.zombieage3.pool.ZombiePiecePool.getInstance().obtainPiece(
				0);
			if (piece != null) {
				piece.setTextureRegion(com.zensarel.game.fw.utils.TextureCache.getRegion(names[MathUtils.random(0,
					names.length - 1)]));
				piece.setZIndex(mZIndex);

				float height = 60f * RGame.SCALE_FACTOR;
				piece.launch(getX(), 12f * RGame.SCALE_FACTOR, getY() - height, 12f * RGame.SCALE_FACTOR, MathUtils.random(0,
					300)
					* direction * RGame.SCALE_FACTOR, MathUtils.random(400, 800) * RGame.SCALE_FACTOR, 0, height);
				direction *= -1;
			}
		}
		boosted = false;

		com.zensarel.game.zombieage3.pool.ExplosionPool.getInstance().obtainDelayedExplosion(
			false,
			MathUtils.random(1.25f, 1.5f),
			mX,
			mY,
			mZIndex + 1).playTimesWithListener("explosion", 0,
				new com.zensarel.game.fw.sprite.FrameAnimationEntity.FrameListener() {

					@Override
					public void onRepeatFinished(com.zensarel.game.fw.sprite.FrameAnimationEntity pSprite, int pCycleIndex) {
						// nothing
					}

					@Override
					public void onAnimationFinished(com.zensarel.game.fw.sprite.FrameAnimationEntity pSprite) {
						com.zensarel.game.zombieage3.pool.ExplosionPool.getInstance().freeAnimation(pSprite);
					}

					@Override
					public void onAnimationStarted(com.zensarel.game.fw.sprite.FrameAnimationEntity pSprite) {
						// nothing
					}

					@Override
					public void onFrameChanged(com.zensarel.game.fw.sprite.FrameAnimationEntity pSprite, int pNewIndex) {
						// nothing
					}
				});

		setVelocity(0, 0);
		reset();
		canFire = false;
		com.zensarel.game.zombieage3.sprite.SimpleSprite data = (com.zensarel.game.zombieage3.sprite.SimpleSprite) com.zensarel.game.fw.utils.SpriteCache.getCached("gfx/game/mc.json");
		initFromData(data, textureLibrary);
		setZIndex(mZIndex);
		updateSpriteVisibility();

		// Mode 1 returns to unarmed stats and other modes to gun stats; a pending special slot
		// takes precedence over either.
		if (mode == 1) {
			attackRange = heroData.getRecoilSpeed();
			if (!hasPendingRevive) {
				applyGunStats(false);
			} else {
				com.zensarel.game.zombieage3.data.GameData.getInstance().getInventory().switchToSpecialSlot();
			}
		} else {
			if (!hasPendingRevive) {
				applyGunStats(true);
			} else {
				com.zensarel.game.zombieage3.data.GameData.getInstance().getInventory().switchToSpecialSlot();
			}
			attackRange = gun.getRange();
		}
		hasPendingRevive = false;
		onGunChanged(gun);
		if (listener != null) {
			listener.setPaused(true);
			listener.onStatsChanged(frontPart.get(), backPart.get(), false, false, attackLocked);
		}
		aimLocked = false;
		loadAnimations();
		if (dying) {
			tickFire();
		}
	}

	/**
	 * Type-10 sweep to gun range: every target takes a hit, and all share one critical roll. The
	 * first hit of a sequence starts the flash and glow loops; later hits only shake the flash.
	 */
	public void meleeAttack(String direction) {
		float originX = getX();
		float originY = getY();
		float directionX = facingRight ? gun.getRange() + originX : originX - gun.getRange();
		float directionY = originY;
		SmartList<DepthSortable> targets = collectHitTargets(originX, originY, directionX, directionY, false);

		int size = targets.size();
		int hitCount = 0;

		if (size > 0) {
			boolean isCriticalHit = (cooldown > 0) && (MathUtils.random(0, 99) < cooldown);
			for (int i = size - 1; i >= 0; i--) {
				DepthSortable sprite = targets.get(i);
				if (sprite instanceof com.zensarel.game.zombieage3.sprite.Obstacle) {
					com.zensarel.game.zombieage3.sprite.Obstacle obstacle = (com.zensarel.game.zombieage3.sprite.Obstacle) sprite;
					obstacle.applyHit(rollDamage(), isCriticalHit, obstacle.getCenterX() - originX > 0
						? 1
						: -1, false, attackIndex);
				} else if (sprite instanceof Zombie) {
					Zombie zombie = (Zombie) sprite;
					boolean hit = zombie.applyHit(rollDamage(), zombie.getX() - originX > 0
						? 1
						: -1, attackIndex, isCriticalHit);
					if (hit) {
						hitCount++;
					}
				}
			}
		}

		if (hitCount > 1) {
			showComboBonus(hitCount);
		}

		if (ammoInClip == 0) {
			flashSprite.setVisible(true);
			if (flashSprite != null && flashSprite.isVisible()) {
				boolean newFlipState = !isFlippedHorizontal();
				flashSprite.setFlippedHorizontal(newFlipState);

				if (!newFlipState) {
					flashSprite.setShakePosition(getX() + gunFlashOffsetX, getY()
						- gunFlashOffsetY);
				} else {
					flashSprite.setShakePosition(getX() - gunFlashOffsetX - flashSprite.getWidthScaled(), getY()
						- gunFlashOffsetY);
				}
			}

			flashSprite.clearEntityModifiers();
			flashSprite.registerEntityModifier(new ScaleModifier(0.1f, 1.2f, 1.2f, 2, 0.75f,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						// do nothing
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						flashSprite.registerEntityModifier(new LoopEntityModifier(
							new SequenceEntityModifier(
								new ScaleModifier(0.1f, 1.2f, 1.75f, 0.75f, 1.5f), new ScaleModifier(
									0.1f, 1.75f, 1.2f, 1.5f, 0.75f))));
					}
				}));

			if (!shadowSprite.isVisible()) {
				shadowSprite.setVisible(true);
				shadowSprite.clearEntityModifiers();
				shadowSprite.registerEntityModifier(new AlphaModifier(0.1f, 0.75f, 0.5f));

				shadowSprite.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.1f,
					3f, 5f, 3f, 1.0f), new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
					0.05f, 5f, 5.5f, 0.8f, 1.1f), new ScaleModifier(0.1f,
					5.5f, 5.0f, 1.1f, 0.80f)))));
			} else {
				shadowSprite.setAlpha(0.5f);
				shadowSprite.clearEntityModifiers();
				shadowSprite.registerEntityModifier(new AlphaModifier(0.1f, shadowSprite.getAlpha(),
					0.5f));

				shadowSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
					new ScaleModifier(0.05f, 5f, 5.5f, 0.8f, 1.1f), new ScaleModifier(
						0.1f, 5.5f, 5.0f, 1.1f, 0.8f))));
			}

			if (facingRight) {
				shadowSprite.setPosition(mX + glowOffsetX, mY - glowOffsetY - shadowSprite.getHeight()
					* 0.5f);
			} else {
				shadowSprite.setPosition(mX - glowOffsetX - shadowSprite.getWidthScaled(), mY - glowOffsetY
					- shadowSprite.getHeight() * 0.5f);

			}
			// reset delay
			delayDuration = 0.1f;
		} else {
			flashSprite.startShake(0.2f);
		}

		ammoInClip += 1;
	}

	// Ends the war machine mode: scatters debris, plays the explosion and
	// restores the regular character once it has finished.
	public void destroyWarMachine() {
		if (!boosted) {
			return;
		}
		needsUpdate = true;
		this.attacking = false;
		this.attacking2 = false;
		this.isAiming = false;
		this.firing = false;
		// Input stays locked until the explosion finishes. The listener gets setLocked(false) and
		// setPaused(false) now and the reverse when the explosion ends.
		aimLocked = true;

		if (listener != null) {
			listener.setLocked(false);
			listener.setPaused(false);
		}

		if (animListener != null) {
			animListener.onExplode(balance.ItemLogic.calcBadBoyMinDamage(0), 0, mX, mY,
					RGame.SCALE_FACTOR * 540.0F, 0.0F, 0.0F, false, attackIndex, 3);
		}

		int pieceCount = MathUtils.random(6, 9);
		String[] pieceNames = { "piece_71.png", "piece_72.png", "piece_73.png", "piece_24.png", "piece_21.png",
				"piece_44.png", "piece_43.png", "g_2.png" };
		int direction = 1;
		for (int i = 1; i <= pieceCount; i++) {
			DebrisSprite piece = ZombiePiecePool.getInstance().obtainPiece(0);
			if (piece != null) {
				piece.setTextureRegion(TextureCache.getRegion(pieceNames[MathUtils.random(0, 7)]));
				piece.setZIndex(mZIndex);
				float height = RGame.SCALE_FACTOR * 60.0F;
				float startX = getX();
				float spreadX = RGame.SCALE_FACTOR * 12.0F;
				float startY = getY() - height;
				float spreadY = RGame.SCALE_FACTOR * 12.0F;
				float offsetX = MathUtils.random(0, 300) * direction;
				float velocityY = MathUtils.random(400, 800);
				piece.launch(startX, spreadX, startY, spreadY, RGame.SCALE_FACTOR * offsetX,
						RGame.SCALE_FACTOR * velocityY, 0.0F, height);
				direction *= -1;
			}
		}

		FrameAnimationEntity explosion = ExplosionPool.getInstance().obtainDelayedExplosion(false, 1.0F, mX, mY,
				mZIndex + 1);
		explosion.setScale(1.2f);
		explosion.playTimesWithListener("explosion", 0, new FrameAnimationEntity.FrameListener() {

			@Override
			public void onFrameChanged(FrameAnimationEntity entity, int frame) {
			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity entity) {
				ExplosionPool.getInstance().freeAnimation(entity);
				boosted = false;
				onAttackFinished();
				if (listener != null) {
					listener.setLocked(true);
					listener.setPaused(true);
				}
				aimLocked = false;
				loadAnimations();
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity entity) {
			}

			@Override
			public void onRepeatFinished(FrameAnimationEntity entity, int repeatCount) {
			}
		});

		canFire = false;
		this.setVelocity(0, 0);
		// The model is swapped now, before the explosion ends, so the normal body shows behind it.
		dispose();
		initFromData(
				(SimpleSprite) SpriteCache
						.getCached("gfx/game/mc.json"), textureLibrary);
		setZIndex(mZIndex);
		this.updateSpriteVisibility();

		if (mode == 1) {
			attackRange = heroData.getRecoilSpeed();
			if (!hasPendingRevive) {
				applyGunStats(false);
			} else {
				GameData.getInstance().getInventory().switchToSpecialSlot();
			}
		} else {
			if (!hasPendingRevive) {
				applyGunStats(true);
			} else {
				GameData.getInstance().getInventory().switchToSpecialSlot();
			}
			attackRange = gun.getRange();
		}
		hasPendingRevive = false;

		if (listener != null) {
			listener.onStatsChanged(frontPart.decode(), backPart.decode(), false, false, attackLocked);
		}
		onGunChanged(gun);
	}

	/**
	 * The same five-pellet burst as spreadFire, dealing damage through receiveHit and counting
	 * unique sortables toward the combo.
	 */
	public void fireShots(int baseDamage, String corpseKey) {
		burstDamageHigh[0] = baseDamage / 10;
		burstDamageHigh[1] = baseDamage / 5;
		burstDamageHigh[2] = baseDamage / 2;
		burstDamageHigh[3] = baseDamage / 5;
		burstDamageHigh[4] = baseDamage / 10;

		burstDamageLow[0] = baseDamage / 8;
		burstDamageLow[1] = baseDamage / 4;
		burstDamageLow[2] = baseDamage * 3 / 8;
		burstDamageLow[3] = baseDamage / 4;
		burstDamageLow[4] = baseDamage / 8;

		final float x = this.getX();
		final float y = this.getY();

		float stopX = flippedHorizontal ? x + RGame.CAMERA_WIDTH * 2f / 3f : x
				- RGame.CAMERA_WIDTH * 2f / 3f;
		int[] muzzleOffset = gun.getCostsByLevel();
		muzzlePosition[0] = muzzleOffset[0];
		muzzlePosition[1] = muzzleOffset[1];

		findSprite(corpseKey).getLocalToSceneTransformation().transform(
				muzzlePosition);

		float muzzleX = muzzlePosition[0];
		float muzzleY = muzzlePosition[1];

		float angle;
		float stopY;

		SmartList<DepthSortable> targets;
		DepthSortable targetEntity;
		float hitMuzzleX;
		float hitMuzzleY;

		Zombie zombieHit;
		Obstacle obstacleHit;
		int shotDamage;
		int attackerPosSign;
		boolean critical;
		int targetsCount;
		Array uniqueHits = new Array();

		int critChance = heroData.getTalentSum(0) + gun.getShots();
		int spreadPattern = MathUtils.random(0, 99) < critChance ? 1 : 0;
		// ammoCapacity / 4 is integer division, so 50 gives 12.
		float costP = ammoCapacity / 4;
		for (int i = 0; i < 5; i++) {
			angle = FIRE_ANGLE_OFFSETS[i] + MathUtils.random(-1.5f, 1.5f);

			if (!flippedHorizontal) {
				angle = 180 - angle;
			}

			if (spreadPattern != 0) {
				stopY = y + BOUNCE_X_OFFSETS[i] + MathUtils.random(-3, 3);
				shotDamage = burstDamageHigh[i];
			} else {
				stopY = y + BOUNCE_Y_OFFSETS[i] + MathUtils.random(-5, 5);
				shotDamage = burstDamageLow[i];
			}

			targets = collectTargetsAll(x, y, stopX, stopY);

			targetsCount = targets.size();
			if (targetsCount > 3) {
				targetsCount = 3;
			}

			// each further target hit by the same shot takes a third less damage
			int hitIndex = 0;
			for (int e = 0; e < targetsCount; e++) {
				targetEntity = targets.get(e);

				int hitDamage = (int) (shotDamage * (1 - hitIndex * 0.33f));
				if (hitDamage < 0) {
					break;
				}
				hitIndex++;

				critical = cooldown > 0
						&& MathUtils.random(0, 99) < cooldown;

				if (targetEntity instanceof Zombie) {
					zombieHit = (Zombie) targetEntity;
					hitMuzzleX = zombieHit.getX();
					if (MathUtils.cosDeg(angle) != 0) {
						if (Math.abs(hitMuzzleX - muzzleX) < 75 * RGame.SCALE_FACTOR) {
							// close targets are hit at muzzle height
							hitMuzzleY = muzzleY;
						} else {
							hitMuzzleY = muzzleY
									+ Math.abs(hitMuzzleX - muzzleX)
									* MathUtils.sinDeg(angle)
									/ MathUtils.cosDeg(angle);
						}
					} else {
						// vertical
						hitMuzzleY = muzzleY;
					}
					attackerPosSign = zombieHit.getX() - this.getX() > 0 ? 1
							: -1;
					if (zombieHit.receiveHit(hitDamage, costP, 1,
							attackerPosSign, maxAmmo, hitMuzzleY, attackIndex,
							critical, gun.getAttachmentCount())) {
						if (!uniqueHits
								.contains(zombieHit.getSortable(), false)) {
							uniqueHits.add(zombieHit.getSortable());
						}
					}
				} else if (targetEntity instanceof Obstacle) {
					obstacleHit = (Obstacle) targetEntity;
					obstacleHit.applyHit(
							hitDamage,
							critical,
							obstacleHit.getCenterX() - x > 0 ? 1 : -1, false,
							attackIndex);
				}
			}

			spawnSlash(0, angle, muzzleX, muzzleY,
					spreadScales[i] + MathUtils.random(-0.1f, 0.1f));
		}

		final int uniqueLen = uniqueHits.size;
		if (uniqueLen > 1) {
			showComboBonus(uniqueLen);
		}
	}

	/**
	 * Brings all layers back after a shot. An empty picked-up gun leaves the special slot instead.
	 * Standing still, boosted heroes and grenade or bazooka bodies go straight to idle, others
	 * pass through fire_end. A moving hero picks up walk at the legs' frame.
	 */
	protected void updateAnimation() {
		armAnim.setDirection(1);

		if (gun != null && gun.isEquipped() && gun.getAmmo() <= 0) {
			GameData.getInstance().getInventory().clearSpecialSlot();
			return;
		}
		if (this.getVelocityX() == 0 && this.getVelocityY2() == 0) {
			if (boosted || bodyAnim.getCurrentName().equals("fire_grenade") || bodyAnim.getCurrentName().equals("fire_bazooka")) {
				gunAnim.playLoopingRepeat("idle", true, -1);
				armAnim.playLoopingRepeat("idle", true, -1);
				bodyAnim.playLoopingRepeat("idle", true, -1);
			} else {
				gunAnim.transitionDelayed("idle", "fire_end", 0);
				armAnim.transitionDelayed("idle", "fire_end", 0);
				bodyAnim.transitionDelayed("idle", "fire_end", 0);
				bodyAnim.setCurrentName("idle");
			}
		} else {
			if ((legAnim.isPlaying("walk") || legAnim.isPlaying("walk2") || legAnim.isPlaying("walk3")) && !legAnim.isQueued()) {
				bodyAnim.playLoopingRange("walk", true, legAnim.getFrameIndex(), -1);
				gunAnim.playLoopingRange("walk", true, legAnim.getFrameIndex(), -1);
				armAnim.playLoopingRange("walk", true, legAnim.getFrameIndex(), -1);
			} else {
				// The phase is clamped to 0..the legs' frame count.
				final int initialIndex = Math.min(
						Math.max(legAnim.getFrameIndex(), 0), legAnim.getCurrentFrameCount());
				bodyAnim.transitionDelayed("walk", "walk_start", initialIndex);
				armAnim.transitionDelayed("walk", "walk_start", initialIndex);
				gunAnim.transitionDelayed("walk", "walk_start", initialIndex);
				bodyAnim.setCurrentName("walk");
			}

			applyPush();
		}
	}

	/**
	 * Turns the hero into the boosted form described by the item. It loads war_machine.json, locks
	 * input during a transform played at 1.5× speed, and sets shot, health and range values from
	 * the item.
	 */
	public void equipItem(ItemData itemData) {
		if (boosted) {
			return;
		}

		// Stages 3 and 103 get 1.5× the shots, so 40 becomes 60.
		int v = (int) (bulletCount == 3 || bulletCount == 103
				? itemData.getShellPoint() * 1.5f
				: itemData.getShellPoint());
		hitListBack.setValue(v);
		aimPoint.setValue(v);

		if (listener != null) {
			listener.addExp(aimPoint.decode());
		}

		// A disabled hero (see setSucked) is released, and every live Dracula boss resumes its
		// default attack.
		if (isDisabled) {
			isDisabled = false;
			this.setAlpha(1);
			Array zombies = ZombiePool.getInstance().getLiveActors();

			int len = zombies.size;
			ZombieBoss zombie;
			for (int i = 0; i < len; i++) {
				zombie = (ZombieBoss) zombies.get(i);
				if (zombie instanceof DraculaBoss) {
					((DraculaBoss) zombie).startDefaultAttack();
				}
			}

		}

		// A thrown gun is swapped back, and queued bonus items are thrown away as effects.
		if (gun.getTypeId() == 11 || gun.getTypeId() == 13) {
			gun = secondaryGun;

			if (!pendingItems.isEmpty()) {
				for (int i = 0; i < pendingItems.size; i++) {
					pendingItems.get(i);
					Gun pendingGun = GameData.getInstance()
							.getInventory().getGunById(10);
					pendingGun.setAmmo(100);
					spawnBulletEffect(pendingGun);
				}

				pendingItems.clear();
			}
		}

		if (listener != null) {
			listener.onAttackEnd();
		}

		if (attackLocked) {
			attackLocked = false;

			animSpeed = 0;
			bonusTickTimer = 0;

			if (currentModifier != null) {
				this.unregisterEntityModifier(currentModifier);
				currentModifier = null;
			}

			this.setFrameIndex(-1);
		}

		initFromData(
				(SimpleSprite) SpriteCache
						.getCached("gfx/game/war_machine.json"), textureLibrary);
		setZIndex(mZIndex);
		this.updateSpriteVisibility();

		hasPendingRevive = false;

		this.boosted = true;
		aimLocked = true;
		canFire = false;
		this.setVelocity(0, 0);

		dispose();
		this.attacking = false;
		this.attacking2 = false;
		this.isAiming = false;
		this.firing = false;
		needsUpdate = true;

		// The sign of inputVelocityX picks the facing; zero keeps the current facing. The flag is
		// always cleared afterwards.
		if (pendingFlip) {
			if (inputVelocityX > 0) {
				setFlippedHorizontal(true);
			} else if (inputVelocityX < 0) {
				setFlippedHorizontal(false);
			}
		}
		pendingFlip = false;

		shotCount = 0;
		ammoInClip = 0;

		bodySprite.setVisible(false);
		flashSprite.setVisible(false);

		shadowSprite.setVisible(false);
		flashSprite2.setVisible(false);

		float scale = RGame.SCALE_FACTOR;
		ammoCapacity = (int) (50 * scale);
		maxAmmo = 30;
		cooldown = 10;

		blinkTimer = scale * 10;

		bodyAnim.setFps(bodyAnim.getFrameRate() * 1.5f);
		legAnim.setFps(legAnim.getFrameRate() * 1.5f);
		armAnim.setFps(armAnim.getFrameRate() * 1.5f);
		gunAnim.setFps(gunAnim.getFrameRate() * 1.5f);

		bodyAnim.playRepeatWith("transform", 0, new AnimationListener() {

			@Override
			public void onFinished(SpriteAnimation animation) {
				bodyAnim.setFps(bodyAnim.getFrameRate());
				legAnim.setFps(legAnim.getFrameRate());
				armAnim.setFps(armAnim.getFrameRate());
				gunAnim.setFps(gunAnim.getFrameRate());
				aimLocked = false;
				onAttackFinished();

				if (dying) {
					tickFire();
				}

				if (listener != null) {
					listener.onDeath();
				}
			}

			@Override
			public void onRepeat(SpriteAnimation animation, int repeatCount) {

			}

			@Override
			public void onFrame(SpriteAnimation animation, int frame) {
				// Sound 35 plays on the listed frames of the transform.
				if (frame == 10 || frame == 16 || frame == 23 || frame == 31
						|| frame == 33 || frame == 41) {
					SoundManager.playSound(35);
				}
			}

			@Override
			public void onStart(SpriteAnimation animation) {

			}
		});
		legAnim.playRepeat("transform", 0);
		armAnim.playRepeat("transform", 0);
		gunAnim.playRepeat("transform", 0);

		// Both boosted values are reduced by talent 8's percentage: 0.5 with talent 10 gives 0.45.
		attackPowerB = itemData.getSpeedPenalty()
				* (1 - heroData.getTalentSum(8) * 1.0f / 100);
		attackPowerAX = itemData.getDamageRatio()
				* (1 - heroData.getTalentSum(8) * 1.0f / 100);
		attackRange = heroData.getRecoilSpeed() + 25 * RGame.SCALE_FACTOR;

		armorPool.setValue(itemData.getDamageType());
		displayHp.setValue(armorPool.decode());

		if (listener != null) {
			listener.onStatsChanged(
					displayHp.decode(),
					armorPool.decode(), false, false, attackLocked);
		}
		itemFireRate = itemData.getAiFireRate();
		itemBackOff = itemData.getBackOff();

		// With a send target set and attackIndex 2, the item's fire rate and back-off are zeroed.
		if (MultiplayerConstants.sendTarget != 0 && isMoving()) {
			itemFireRate = 0;
			itemBackOff = 0;
		}
	}

	/**
	 * Trigger release. It clears the held flag first, recovers the rider on the bike, and sends
	 * message 5 with 2. It then closes the current gun type's action and clears all attack flags.
	 */
	public void updateAttack() {
		dying = false;
		if (!isVisible() || isRemovable()) {
			return;
		}

		if (burstMode) {
			if (stunTimer <= 0 && !isRemovable()) {
				stateMachine.recoverToRider();
			}

			return;
		}
		hasPendingGun = false;
		dying2 = true;
		isMoving = true;
		canTurn = false;
		sendShotMessage(2);

		if (boosted) {
			firing = false;
			return;
		}

		final int typeId = gun.getTypeId();
		switch (typeId) {
		// Type 5 plays its raise animation backwards to lower the gun.
		case 5:
			if (attacking2) {
				AnimationListener listener1 = new AnimationListener() {

					@Override
					public void onFinished(SpriteAnimation animation) {
						attackInProgress = false;
						triggerHeld = false;
						attacking2 = false;
						updateAnimation();
					}

					@Override
					public void onRepeat(SpriteAnimation animation,
							int repeatCount) {

					}

					@Override
					public void onFrame(SpriteAnimation animation, int frame) {

					}

					@Override
					public void onStart(SpriteAnimation animation) {

					}
				};
				armAnim.playInternal(gun.getGunInfo().getSound(), true, 1, 0,
						listener1);
				armAnim.setDirection(-1);
			}

			break;
		case 7:
			bodySprite.setVisible(false);
			bodySprite.clearEntityModifiers();
			shotCount = 0;

			break;
		// Type 10: if no new hit arrives within delayDuration, the flash shrinks and the glow
		// fades over 0.2 s.
		case 10:
			ammoInClip = 0;
			if (triggerHeld) {
				registerEntityModifier(new DelayModifier(delayDuration,
						new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity) {
								if (ammoInClip == 0) {
									flashSprite.clearEntityModifiers();
									flashSprite.registerEntityModifier(new ScaleModifier(0.2f, 1.2f, 1.2f, 1.0f,
											0.0f, new IEntityModifier.IEntityModifierListener() {

												@Override
												public void onModifierFinished(IModifier<IEntity> modifier,
														IEntity entity) {
													flashSprite.setVisible(false);
													shadowSprite.setVisible(false);
												}

												@Override
												public void onModifierStarted(IModifier<IEntity> modifier,
														IEntity entity) {
													shadowSprite.clearEntityModifiers();
													shadowSprite.registerEntityModifier(
															new AlphaModifier(0.2f, 0.5f, 0.0f));
												}
											}));
								}
							}

							@Override
							public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity) {
							}
						}));
			}

			break;
		case 4:
		case 15:
		case 16:
			// Types 4 and 15 released mid-aim play the aim animation backwards; released in aim
			// mode, they fire. Type 16 fires on release even mid-aim.
			if (!attacking && (typeId != 16 || !isAiming)) {
				if (isAiming) {
					fireTimer = attackCooldown;
					AnimationListener listener1 = new AnimationListener() {

						@Override
						public void onFinished(SpriteAnimation animation) {
							armAnim.setFps(armAnim.getFrameRate());
							bodyAnim.setFps(bodyAnim.getFrameRate());
							attackInProgress = false;
							triggerHeld = false;
							isAiming = false;
							updateAnimation();
						}

						@Override
						public void onRepeat(SpriteAnimation animation,
								int repeatCount) {

						}

						@Override
						public void onFrame(SpriteAnimation animation, int frame) {

						}

						@Override
						public void onStart(SpriteAnimation animation) {
							aimLine.setVisible(false);
						}
					};

					armAnim.playInternal(gun.getGunInfo().getSound(), true, 2, 0,
							listener1);
					armAnim.setDirection(-1);
				}
			} else {
				attacking = false; // the aim is done; fire() does nothing while attacking
				fire();
			}

			break;
		default:
			break;
		}

		attacking = false;
		attacking2 = false;
		isAiming = false;
		firing = false;
		aimLine.setVisible(false);
	}

    /**
     * Spread shot — hits up to pelletCount targets in line; each further target takes linearly less damage.
     */
    public void shootSpread(int damage, int pelletCount, String gunBone) {
        final float tx = getX();
        final float ty = getY();
        final float tx2 = facingRight ? tx + attackRange : tx - attackRange;

        int totalBonus = heroData.getTalentSum(0) + gun.getShots();
        // The spread shrinks as accuracy rises: a bonus of 40 leaves 60, so the end height varies
        // by ±45 × SCALE_FACTOR. Type 4 fires level.
        int angleSpreadDeg = 100 - (totalBonus > 100 ? 100 : totalBonus);

        int spreadExtend = 15;
        int angleOffset = angleSpreadDeg / 2 + spreadExtend;
        float randomY = gun.getTypeId() != 4
                ? ty + MathUtils.random(-angleOffset, angleOffset) * RGame.SCALE_FACTOR
                : ty;
        // Converted to degrees over a run of one camera width; facing left mirrors it.
        float spreadTanAngle = MathUtils.atan2(randomY - ty, RGame.CAMERA_WIDTH) * 57.295776f;
        if (!facingRight) spreadTanAngle = 180 - spreadTanAngle;

        int[] slashOffsets = gun.getCostsByLevel();
        muzzlePosition[0] = slashOffsets[0];
        muzzlePosition[1] = slashOffsets[1];
        findSprite(gunBone).getLocalToSceneTransformation().transform(muzzlePosition);
        float slashX = muzzlePosition[0];
        float slashY = muzzlePosition[1];

        // Collect all targets the shot could hit.
        SmartList<DepthSortable> all = collectTargetsAll(tx, ty, tx2, randomY);
        int maxHits = all.size();
        int successfulHits = 0;

        if (maxHits > pelletCount) {
            maxHits = pelletCount;
        }

        // damage falls off linearly with each target hit
        float falloffStep = 1f / pelletCount;

        int hitCount = 0;
        for (int i = 0; i < maxHits; ++i) {
            final DepthSortable sortable = all.get(i);
            // With 4 pellets and 100 damage, the targets take 100, 75, 50 and 25.
            int pelletDmg = (int) (damage * (1f - hitCount * falloffStep));
            if (pelletDmg < 0) break;

            ++hitCount;

            boolean sortableCrit = cooldown > 0 && MathUtils.random(0, 99) < cooldown;
            if (sortable instanceof Zombie) {
                final Zombie zombie = (Zombie) sortable;
                float knockDir = zombie.getX() - getX();
                int knockbackDir = knockDir > 0 ? 1 : -1;
                if (zombie.takeHit(pelletDmg, ammoCount2, 1, knockbackDir, maxAmmo, slashY, attackIndex, sortableCrit, gun.getAttachmentCount())) {
                    ++successfulHits;
                }
            } else if (sortable instanceof Obstacle) {
                final Obstacle obstacle = (Obstacle) sortable;
                float knockDir = obstacle.getCenterX() - tx;
                int knockbackDir = knockDir > 0 ? 1 : -1;
                obstacle.applyHit(pelletDmg, sortableCrit, knockbackDir, false, attackIndex);
            }
        }
        if (successfulHits > 1) {
            showComboBonus(successfulHits);
        }
        // One trace from the muzzle along the shot angle.
        spawnSlash(0, spreadTanAngle, slashX, slashY, 1);
    }

    /**
     * Single shot — hits the first target in line; the gun type decides how often a zombie takes hit type 1.
     */
    public void shootSingle(int damage, String gunBone, float muzzleY) {
        final float tx = getX();
        final float ty = getY();
        final float tx2 = facingRight ? tx + RGame.CAMERA_WIDTH : tx - RGame.CAMERA_WIDTH;

        int totalBonus = heroData.getTalentSum(0) + gun.getShots();
        int capped = totalBonus > 100 ? 100 : totalBonus;

        int spreadExtend = 15;
        // The spread is 100 minus accuracy capped at 100 (70 is used when boosted), plus 15.
        // Accuracy 80 gives ±35 × SCALE_FACTOR.
        int spreadAngleDeg = (100 - (this.boosted ? 70 : capped)) + spreadExtend;
        int yOffset = MathUtils.random(-spreadAngleDeg, spreadAngleDeg);
        float randomY = ty + yOffset * RGame.SCALE_FACTOR;
        float tangentAngle = MathUtils.atan2(randomY - ty, RGame.CAMERA_WIDTH) * 57.295776f;
        if (!facingRight) tangentAngle = 180 - tangentAngle;

        // Boosted shots come from the hand1_wm point at -3, 32 in part units.
        if (this.boosted) {
            muzzlePosition[0] = -3;
            muzzlePosition[1] = 32;
        } else {
            int[] muzzleOffsets = gun.getCostsByLevel();
            muzzlePosition[0] = muzzleOffsets[0];
            muzzlePosition[1] = muzzleOffsets[1];
        }
        findSprite(gunBone).getLocalToSceneTransformation().transform(muzzlePosition);
        float muzzleX = muzzlePosition[0];
        // A non-zero muzzleY from the muzzle fire overrides the transformed height.
        float muzzleY2 = muzzleY != 0 ? muzzleY : muzzlePosition[1];

        SmartList<DepthSortable> sortables = collectTargetsAll(tx, ty, tx2, randomY);
        float slashDist = 0;
        int slashZ = -1;

        if (sortables.size() > 0) {
            boolean bulletCrit = cooldown > -1 && MathUtils.random(0, 99) < cooldown;
            DepthSortable sortable = sortables.get(0);
            if (sortable instanceof Zombie) {
                Zombie zombie = (Zombie) sortable;
                float knockDir = zombie.getX() - getX();
                int knockbackDir = knockDir > 0 ? 1 : -1;

                int weaponId = gun.getId();
                // Chance of a type-1 hit by gun: 3 in 4 for ids 24, 17, 16 and when boosted; 2 in
                // 4 for 21, 27, 23, 28 and 29; 1 in 4 for 9, 15 and 11; never for other guns.
                if (weaponId == 24 || weaponId == 17 || weaponId == 16 || this.boosted) {
                    int stunChance = 3;
                    boolean stunned = stunChance > MathUtils.random(0, 3);
                    zombie.takeHit(damage, ammoCount2, stunned ? 1 : 0, knockbackDir, maxAmmo, muzzleY2, this.attackIndex, bulletCrit, gun.getAttachmentCount());
                } else if (weaponId == 21 || weaponId == 27 || weaponId == 23 || weaponId == 28 || weaponId == 29) {
                    int stunChance = 2;
                    boolean stunned = stunChance > MathUtils.random(0, 3);
                    zombie.takeHit(damage, ammoCount2, stunned ? 1 : 0, knockbackDir, maxAmmo, muzzleY2, this.attackIndex, bulletCrit, gun.getAttachmentCount());
                } else if (weaponId == 9 || weaponId == 15 || weaponId == 11) {
                    int stunChance = 1;
                    boolean stunned = stunChance > MathUtils.random(0, 3);
                    zombie.takeHit(damage, ammoCount2, stunned ? 1 : 0, knockbackDir, maxAmmo, muzzleY2, this.attackIndex, bulletCrit, gun.getAttachmentCount());
                } else {
                    zombie.takeHit(damage, ammoCount2, 0, knockbackDir, maxAmmo, muzzleY2, this.attackIndex, bulletCrit, gun.getAttachmentCount());
                }

                // The trace runs to the zombie from a point 20 × SCALE_FACTOR ahead of the hero,
                // and its z places it just above the target.
                float selfOffset = 20 * RGame.SCALE_FACTOR;
                slashDist = facingRight ? Math.abs(zombie.getX() - (getX() + selfOffset)) : Math.abs(zombie.getX() - (getX() - selfOffset));
                slashZ = zombie.getZIndex() + 1;
            } else if (sortable instanceof Obstacle) {
                Obstacle obstacle = (Obstacle) sortable;
                slashDist = facingRight ? Math.abs(obstacle.getX() - getX()) : Math.abs(obstacle.getX() + obstacle.getWidth() - getX());
                int knockbackDir = obstacle.getCenterX() - tx > 0 ? 1 : -1;
                obstacle.applyHit(damage, bulletCrit, knockbackDir, false, this.attackIndex);
                slashZ = obstacle.getZIndex() + 1;
            }
        }

        spawnHitEffect(Math.abs(slashDist), tangentAngle, muzzleX, muzzleY2, 1, slashZ);
    }

    /**
     * Returns to idle when movement stops. In aim mode the arm uses idle2, or idle3 for type 16;
     * otherwise it uses idle unless a type-5 raise or an aim is running. The gun layer always
     * returns to idle.
     */
    protected void updateAnimations() {
        this.armAnim.setFps(this.armAnim.getFrameRate());
        this.gunAnim.setFps(this.gunAnim.getFrameRate());
        if (this.attacking) {
            boolean isMG = this.gun != null && this.gun.hasType(16);

            String attackAnimName = isMG ? "idle3" : "idle2";
            String idleAnimName = isMG ? "walk_end3" : "walk_end2";

            this.armAnim.transitionSequence(attackAnimName, idleAnimName);
            this.armAnim.setCurrentName(attackAnimName);
        } else if (!this.attacking2 && !this.isAiming) {
            this.armAnim.transitionSequence("idle", "walk_end");
            this.armAnim.setCurrentName("idle");
        }
        this.gunAnim.transitionSequence("idle", "walk_end");
        this.gunAnim.setCurrentName("idle");
    }

    /**
     * Applies a used item. fromNetwork marks an item used by another player and skips quest
     * progress. The listener must be set, since onItemUsed is called without a check.
     */
    public void applyItem(final ItemData item, final boolean fromNetwork) {
        if (isRemovable()) return;

        if (!fromNetwork) {

            QuestTracker.onCountProgress(item.getItemId());
        }
        listener.onItemUsed(item, fromNetwork);

        playItemSound(item);

        switch (item.getItemId()) {
            case 0:
            // Items 0 and 1 refill ammo. When boosted, the amount is a percentage of the maximum
            // shots, capped at that maximum: max 60, 10 left and 50% gives 40.
            case 1: {
                int amountUnlock = item.getUnlockCost();
                GameData.getInstance().getInventory().setUpgradeLevel(amountUnlock);
                Gun gunUsing = GameData.getInstance().getInventory().getCurrentGun();
                if (boosted) {
                    int exp = (aimPoint.decode() + (hitListBack.decode() * amountUnlock / 100));
                    exp = exp > hitListBack.decode() ? hitListBack.decode() : exp;
                    aimPoint.setValue(exp);
                    if (listener != null) {
                        listener.addExp(aimPoint.decode());
                    }
                } else {
                    if (listener != null) {
                        listener.onGunChanged(gunUsing);
                    }
                }

                Array<BackupHero> heroes_ = BackupPool.getInstance().getActive();
                final int amountUnlock_ = amountUnlock;
                for (int i = 0, size = heroes_.size; i < size; i++) {
                    BackupHero backupHero = heroes_.get(i);
                    if (!backupHero.isRemovable()) backupHero.addAmmo(amountUnlock_);
                }
                // Shows w22_1 again for ids 25 and 32 once the refill makes them usable.
                if (!locked && !boosted) {
                    if (this.gun.getId() == 25
                            || this.gun.getId() == 32) {
                        this.sprites.get(indexOfSprite("w22_1")).active = true;
                    }
                }
                break;
            }

            case 2: {
                // Item 2 duration; a use from the network takes twice the default.
                this.baseDamage = fromNetwork ? GameData.getDefaultBoost() * 2f : item.getDamageScale();

                if (MultiplayerConstants.sendTarget != 0) {
                    IntFloatMessage message = (IntFloatMessage) MessageDispatcher.getInstance().createMessage(
                            (byte) 21);
                    message.setValues(2, baseDamage);
                    MessageDispatcher.getInstance().sendMessage(message);
                }
                break;
            }

            case 3:
            // Items 3 and 11 heal to full and end damage over time. In single player, backups
            // reload and survivors heal by half the item's crit value.
            case 11: {
                int amountAmmo = backPart.decode();
                frontPart.setValue(amountAmmo);

                if (attackLocked) {
                    this.attackLocked = false;

                    this.animSpeed = 0f;
                    this.bonusTickTimer = 0f;
                    if (currentModifier != null) {
                        unregisterEntityModifier(currentModifier);
                        currentModifier = null;
                    }
                    setFrameIndex(-1);
                }
                if (listener != null && !boosted) listener.onStatsChanged(frontPart.decode(), amountAmmo, false, false, attackLocked);

                final FrameAnimationEntity sprite = ExplosionPool.getInstance().obtainHealEffect(3);
                childSprites.add(sprite);
                sprite.setPosition(mX, mY);
                sprite.playTimesWithListener("active",
                        0, new FrameAnimationEntity.FrameListener() {
                            @Override
                            public void onFrameChanged(FrameAnimationEntity entity, int frameIndex) {

                            }

                            @Override
                            public void onAnimationFinished(FrameAnimationEntity entity) {
                                ExplosionPool.getInstance().freeAnimation(sprite);
                                childSprites.removeValue(sprite, false);
                            }

                            @Override
                            public void onAnimationStarted(FrameAnimationEntity entity) {
                            }

                            @Override
                            public void onRepeatFinished(FrameAnimationEntity entity, int repeat) {
                            }
                        });

                if (MultiplayerConstants.sendTarget != 0) {
                    IntFloatMessage message = (IntFloatMessage) MessageDispatcher.getInstance().createMessage(
                            (byte) 21);
                    message.setValues(3,
                            frontPart.decode());
                    MessageDispatcher.getInstance().sendMessage(message);
                } else {
                    Array<BackupHero> heroes_ = BackupPool.getInstance().getActive();
                    for (int i = 0, size = heroes_.size; i < size; i++) {
                        BackupHero backupHero = heroes_.get(i);
                        if (!backupHero.isRemovable()) {
                            backupHero.reloadOverTime(item.getCritChance() * 0.5f);
                        }
                    }
                    Array<Survivor> getActiveActors = SurvivorPool.getInstance().getActiveActors();
                    Survivor getChild;
                    for (int i = 0, size = getActiveActors.size; i < size; i++) {
                        getChild = getActiveActors.get(i);
                        if (!getChild.isRemovable()) {
                            getChild.heal(item.getCritChance() * 0.5f);
                        }
                    }
                }
                break;
            }

            case 4: {
                // Item 4 gives a speed bonus of healAmount for knockX seconds; a moving hero gets
                // it applied at once.
                this.healAmount = item.getFireRate();
                this.knockX = fromNetwork ? GameData.getDefaultBoost() : item.getDamageScale();
                if (velocityX != 0 || velocityY != 0) applyPush();

                if (MultiplayerConstants.sendTarget != 0) {
                    IntFloatMessage message = (IntFloatMessage) MessageDispatcher.getInstance().createMessage(
                            (byte) 21);
                    message.setValues(4, healAmount);
                    MessageDispatcher.getInstance().sendMessage(message);
                }
                break;
            }

            case 5: {
                // Item 5 scales damage for adrenalineValue seconds and recomputes damage now.
                this.damageScale = item.getFireScale();

                if (mode == 1) {
                    damage = (int) (heroData.getRate() * damageScale);
                } else {
                    Gun currentGun = this.gun;
                    damage = (int) (
                            currentGun.getDamageWithBonus(heroData.getTalentTotalFor(currentGun.getAttachmentCount())
                            ) * damageScale * bonusMult
                    );
                }
                this.adrenalineValue = fromNetwork ? GameData.getDefaultBoost() : item.getDamageScale();
                break;
            }

            case 8: {
                // Item 8 equips the bonus gun (id 10) with 100 rounds for getDamageScale()
                // seconds, or queues the item when others are already waiting. When boosted,
                // disabled or on the bike, the gun is only kept as the return gun.
                if (!boosted && !isDisabled && !burstMode) {
                    // Equip the bonus gun now, or queue the item while one is already pending
                    if (pendingItems.isEmpty()) {
                        Gun bonusGun = GameData.getInstance().getInventory().getGunById(10);
                        bonusGun.setAmmo(100);
                        bonusGunTime = item.getDamageScale();
                        bonusGunElapsed = 0;
                        onGunChanged(bonusGun);
                        break;
                    }
                    pendingItems.add(item);
                    break;
                }
                Gun bonusGun = GameData.getInstance().getInventory().getGunById(10);
                bonusGunTime = item.getDamageScale();
                bonusGunElapsed = 0;
                holdGun(bonusGun);
                return;
            }
            // Item 9 starts a throw rain for baseX seconds, with the first throw after 0.3–0.5 s.
            case 9: {
                this.baseX = item.getDamageScale();
                hitTimer = MathUtils.random(0.3f, 0.5f);
                ammoFlashTimer = 0;
                break;
            }

            case 10: {
                this.equipItem(item);

                if (listener != null) {
                    listener.setPaused(false);
                }
                if (MultiplayerConstants.sendTarget != 0) {
                    IntFloatMessage message = (IntFloatMessage) MessageDispatcher.getInstance().createMessage(
                            (byte) 21);
                    message.setValues(10,
                            0);
                    MessageDispatcher.getInstance().sendMessage(message);
                }
                break;
            }
            case 12: {
                this.bonusRange = item.getDamageScale();
                break;
            }

            // Item 13 is a bike boost: it adds nearRange to the speed bonus, capped at maxRange,
            // and starts the invulnerability and boost timers.
            case 13: {
                this.bonusDamage2 = item.getDamageScale();
                this.bonusRange = item.getDamageScale();

                ZombieSpawnHandler spawnHandler = MissionManager.getInstance().getCurrentHandler();
                if (spawnHandler instanceof MissionBikeRacing) {
                    ((MissionBikeRacing) spawnHandler).setNitroBoosted(true);
                }

                knockbackAngle += CharacterActor.nearRange;
                if (knockbackAngle >= CharacterActor.maxRange) {
                    knockbackAngle = CharacterActor.maxRange;
                }
                this.cooldownTimer = bonusRange + GameData.getExtraRange();

                this.stunTimer = bonusDamage2;
                applyPush();
                break;
            }

        }

    }

	/**
	 * Per-frame update: timers, delayed damage, the aim line test, damage over time, item effects,
	 * regeneration, auto fire, the camera and bike speed. A removable hero stops right after the
	 * delayed damage is applied.
	 */
	@Override
	public void updateAction(final float deltaTime)
	{
		if (cooldownTimer > 0)
		{
			cooldownTimer -= deltaTime;
		}
		ageTimer += deltaTime;
		updateMovement(deltaTime);
		applyPendingFire();
		
		if (this.isRemovable()) {
			return;
		}
		
		// isBlocked and isMoving here test attackIndex 1 and 2.
		if((this.isBlocked() && autoAim) || this.isMoving()){
			if(burstCooldown>0 && pendingFlip){
				burstCooldown-=deltaTime;
				if(burstCooldown<=0){
					pendingFlip=false;
				}
			}
		}

		// When the contact memory ends, the forced slide ends with it.
		if (damageMultiplier > 0 && (damageMultiplier -= deltaTime) <= 0)
		{
			ammoCount = 0;
		}
		
		if (freezeTimer > 0)
		{
			freezeTimer -= deltaTime;
		}
		fireTimer += deltaTime;

		if (aimAngle > 0)
		{
			aimAngle -= deltaTime;
			if (aimAngle <= 0)
			{
				flashSprite2.setVisible(false);
			}
			else if (bodySprite3.isVisible())
			{
				flashSprite2.setPosition(bodySprite3.getX(), bodySprite3.getY());
				flashSprite2.setFlippedHorizontal(facingRight);;
				flashSprite2.setRotation(bodySprite3.getRotation());
			}
		}

		if (delayDuration > 0)
		{
			delayDuration -= deltaTime;
		}

		if (hitFlashTimer > 0)
		{
			if ((hitFlashTimer -= deltaTime) < 0 && (velocityX != 0 || velocityY != 0)) {
				applyPush(); // force update
			}
		}

		// hasStarted is recomputed each frame. It is true while a live, attackable zombie crosses
		// the aim line from the hero to attackRange ahead.
		hasStarted = false;

		if (attacking)
		{
			{
				final float x = getX();
				final float y = getY();
				final float ex = facingRight ? x + attackRange : x - attackRange;
				final float ey = y;

				final SparseArray<Zombie> active = ZombiePool.getInstance().getZombies();
				final int N = active.size();
				Zombie zombie = null;

				for (int i = 0; i < N; i++)
				{
					zombie = active.valueAt(i);
					if (zombie.isAlive() && zombie.isAttackable()
							&& zombie.intersectsLine(x, y, ex, ey, blinkTimer))
					{
						hasStarted = true;
						break;
					}
				}
			}
		}
		else
		{
			aimLine.setVisible(false);
			hasStarted = false;
		}
		if (attackLocked)
		{
			animSpeed -= deltaTime;
			bonusTickTimer += deltaTime;

			// Once per second, the tick's damage is shown above the hero (raised 15 × SCALE_FACTOR
			// except in Vietnamese) and then taken.
			if (bonusTickTimer >= 1)
			{
				bonusTickTimer = 0;

				final Language language = RGame.getContext().getGameRef()
						.getLanguage();
				final int langId = language.getIndex();

				if (langId == Language.TH.getIndex())
				{
					TextAlertPool.getInstance()
							.obtainText(2, "" + bonusDamage, getX(),
									getY() - getHeight() + 15
											* RGame.SCALE_FACTOR)
							.setColor(16 / 255f, 192 / 255f, 0f);
				}
				else if (langId == Language.VI.getIndex())
				{
					TextAlertPool.getInstance()
							.obtainText(2, "" + bonusDamage, getX(),
									getY() - getHeight())
							.setColor(16 / 255f, 192 / 255f, 0f);
				}
				else if (langId == Language.RU.getIndex())
				{
					TextAlertPool.getInstance()
							.obtainText(2, "" + bonusDamage, getX(),
									getY() - getHeight() + 15
											* RGame.SCALE_FACTOR)
							.setColor(16 / 255f, 192 / 255f, 0f);
				}
				else
				{
					TextAlertPool.getInstance()
							.obtainText(2, "" + bonusDamage, getX(),
									getY() - getHeight() + 15
											* RGame.SCALE_FACTOR)
							.setColor(16 / 255f, 192 / 255f, 0f);
				}

				takeDamage(bonusDamage, attackerId, 0, false, false);

			}

			// When the effect ends, the tint stops, the HUD refreshes and the hero idles,
			// re-applying any movement.
			if (animSpeed <= 0)
			{
				animSpeed = 0;
				attackLocked = false;

				if (currentModifier != null)
				{
					unregisterEntityModifier(currentModifier);
					currentModifier = null;
				}

				final int maxAmmo = backPart.getLimit();

				if (listener != null)
				{
					listener.onStatsChanged(frontPart.getValue(), maxAmmo,
							false, false, attackLocked);
				}

				playIdle();

				if (velocityX != 0 || velocityY != 0) {
					applyPush(); // force update
				}
			}
		}

		if (adrenalineValue > 0 && (adrenalineValue -= deltaTime) <= 0)
		{
			damageScale = 1;
			if (mode == 1)
			{
				damage = heroData.getRate();
			}
			else if (mode == 0)
			{
				damage = (int) ((gun
						.getDamageWithBonus(heroData
								.getTalentTotalFor(gun.getAttachmentCount())) * bonusMult));
			}
		}

		if (baseX > 0)
		{
			if ((baseX -= deltaTime) <= 0)
			{
				MissionManager.getInstance().getCurrentHandler()
						.enableSpawnAfter(3);
			}

			// One throw every 0.2–0.6 s.
			ammoFlashTimer += deltaTime;
			if (ammoFlashTimer > hitTimer)
			{
				hitTimer = MathUtils.random(0.2f, 0.6f);
				ammoFlashTimer = 0;

				final RocketSprite entity = ExplosivePool.getInstance()
						.obtainThrowable();
				entity.setFlippedHorizontal(true);

				final Camera camera = RGame.getContext().getCamera();
				final float centerX = camera.getCenterX();
				final float currentY = CharacterActor.middleY + 25 * RGame.SCALE_FACTOR;
				final float topY = CharacterActor.topY - 25 * RGame.SCALE_FACTOR;
				float newX = centerX - RGame.CAMERA_HALF_WIDTH;
				float maxX = centerX + RGame.CAMERA_HALF_WIDTH;

				if(MissionManager.getInstance().getCurrentHandler().getID() == 3){
					maxX = 1.5f * RGame.CAMERA_WIDTH;
					newX = RGame.CAMERA_HALF_WIDTH + 150 * RGame.SCALE_FACTOR;
				}

				final float propNear = MissionManager.getInstance()
						.getCurrentHandler().getFixedCameraX() > 0 ? 50 : 60;

				float x;
				float y;
				// Target choice: posType 0–1 is near a random zombie (within ±150), or a random
				// camera half when there are none; 2–3 is a camera half; 4 is near the hero, or a
				// camera half in handler 3. The right half is chosen for rolls at or below
				// propNear, 61 in 100 when propNear is 60.
				int posType = MathUtils.random(0, 4);

				if (posType < 2)
				{
					final SparseArray<Zombie> active = ZombiePool.getInstance()
							.getZombies();
					final int N = active.size();

					if (N > 0)
					{
						final int index = MathUtils.random(0, N - 1);
						final Zombie z = active.valueAt(index);
						x = z.getX()
								+ MathUtils.random(-150, 150)
								* RGame.SCALE_FACTOR;
						y = z.getY()
								+ MathUtils.random(-150, 150) * RGame.SCALE_FACTOR;
					}
					else
					{
						if (propNear < MathUtils.random(0, 99))
						{
							x = MathUtils.random(newX, centerX);
						}
						else
						{
							x = MathUtils.random(centerX, maxX);
						}
						y = MathUtils.random(currentY, topY);
					}
				}
				else if (posType < 4)
				{
					// random position from camera
					if (propNear < MathUtils.random(0, 99))
					{
						x = MathUtils.random(newX, centerX);
					}
					else
					{
						x = MathUtils.random(centerX, maxX);
					}
					y = MathUtils.random(currentY, topY);
				}
				else
				{
					if(MissionManager.getInstance().getCurrentHandler().getID() == 3){
						if (propNear < MathUtils.random(0, 99))
						{
							x = MathUtils.random(newX, centerX);
						}
						else
						{
							x = MathUtils.random(centerX, maxX);
						}
						y = MathUtils.random(currentY, topY);
					}
					else{
						if (propNear < MathUtils.random(0, 99))
						{
							x = mX + MathUtils.random(-100, 0) * RGame.SCALE_FACTOR;
						}
						else
						{
							x = mX + MathUtils.random(0, 200) * RGame.SCALE_FACTOR;
						}
						y = mY + MathUtils.random(-100, 100) * RGame.SCALE_FACTOR;
					}
				}

				// The point is clamped into the camera (or the handler-3 band) and kept 25 ×
				// SCALE_FACTOR inside the lanes. The throw spawns topY × 2 to the left and topY
				// above it, so it flies into the point.
				x = (x < newX) ? newX : ((x > maxX) ? maxX : x);
				y = (y < currentY) ? currentY : ((y > topY) ? topY : y);
				
				entity.setPosition(x - CharacterActor.topY * 2, y - CharacterActor.topY);

				final int skillId = GameData.getInstance().getItemBag().getItem(9).getCategory();
				
				entity.setup(skillId, 480 * RGame.SCALE_FACTOR,
						5, attackIndex);
				float velX = 1200 * RGame.SCALE_FACTOR;
				float velY = 600 * RGame.SCALE_FACTOR;

				entity.launch(x, y, velX, velY);

				entity.setZIndex((int) y);
				
				sendBulletMessage(skillId, 0, x - CharacterActor.topY * 2, y -  CharacterActor.topY, x, y, velX, velY, 2);
			}
		}
		
		if (knockX > 0 && (knockX -= deltaTime) <= 0)
		{
			healAmount = 0;
		}
		
		// Regenerates frameCount health each full second, up to the maximum; not while boosted.
		if (frameCount > 0 && !boosted)
		{
			autoFireTimer += deltaTime;

			if (autoFireTimer >= 1)
			{
				frontPart.add(frameCount);
				int maxAmmo = backPart.getLimit();
				if (frontPart.getValue() > maxAmmo) {
					frontPart.setValue(maxAmmo);
				}

				if (listener != null)
				{
					listener.onStatsChanged(frontPart.getValue(), maxAmmo, false, true, attackLocked);
				}

				autoFireTimer = 0;
			}
		}
		if (baseDamage > 0)
		{
			baseDamage -= deltaTime;
		}

		// Auto fire for attackIndex 1 while the trigger holds.
		if (isBlocked()) {
			if (firing) {
				if (boosted)
				{
					if (fireTimer >= attackPowerB)
					{
						if (aimPoint.decode() > 0)
						{
							fire();
							float min = 0.5f;
							float max = 0.5f;
							// Carry-over: a leftover of half the interval or more is cut to half,
							// then ±20% jitter is added. With an interval of 0.4 and a timer of
							// 0.7, 0.3 is left, cut to 0.2, then jittered to 0.12–0.28.
							fireTimer -= attackPowerB;

							if (fireTimer >= min * attackPowerB)
							{
								fireTimer = max * attackPowerB;
							}
							
							fireTimer += MathUtils.random(-0.20f * attackPowerB, 0.20f * attackPowerB);
						}
						else
						{
							final Language language = RGame.getContext()
									.getGameRef().getLanguage();
							final int langId = language.getIndex();

							if (langId == Language.TH.getIndex())
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight()
														+ 25
														* RGame.SCALE_FACTOR)
										.setColor(1, 1, 1);
							}
							else if (langId == Language.VI.getIndex())
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight())
										.setColor(1, 1, 1);
							}
							else if (langId == Language.RU.getIndex())
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight()
														+ 25
														* RGame.SCALE_FACTOR)
										.setColor(1, 1, 1);
							}
							else
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight()
														+ 25
														* RGame.SCALE_FACTOR)
										.setColor(1, 1, 1);
							}

							baseRange = 0f;

							if (gun.getId() == 18)
							{
								SoundManager.playSound(60);
							}
							else
							{
								SoundManager.playSound(17); // normal out of
															// ammo sound
							}

							firing = false;
							fireTimer = 0;

							// Running out of boosted shots on stages 3 and 103 ends the form.
							if (bulletCount == 3
									|| bulletCount == 103)
							{
								die();
							}
						}
					}
				}
				else
				{
					if (fireTimer >= attackCooldown)
					{
						if (gun.getAmmo() > 0)
						{
							fire();
							float min = 0.5f;
							float max = 0.5f;
							fireTimer -= attackCooldown;

							if (fireTimer >= min * attackCooldown)
							{
								fireTimer = max * attackCooldown;
							}
							
							fireTimer += MathUtils.random(-0.20f * attackCooldown, 0.20f * attackCooldown);
						}
						else
						{
							final Language language = RGame.getContext()
									.getGameRef().getLanguage();
							final int langId = language.getIndex();

							if (langId == Language.TH.getIndex())
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight()
														+ 25
														* RGame.SCALE_FACTOR)
										.setColor(1, 1, 1);
							}
							else if (langId == Language.VI.getIndex())
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight())
										.setColor(1, 1, 1);
							}
							else if (langId == Language.RU.getIndex())
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight()
														+ 25
														* RGame.SCALE_FACTOR)
										.setColor(1, 1, 1);
							}
							else
							{
								TextAlertPool
										.getInstance()
										.obtainText(
												2,
												RES.ingame_msg_out_of_ammo,
												mX,
												mY
														- getHeight()
														+ 25
														* RGame.SCALE_FACTOR)
										.setColor(1, 1, 1);
							}

							baseRange = 0f;

							if (gun.getId() == 18)
							{
								SoundManager.playSound(60);
							}
							else
							{
								SoundManager.playSound(17); // normal out of
															// ammo sound
							}

							firing = false;
							shotCount = 0;
							bodySprite.setVisible(false);

							flashSprite.clearEntityModifiers();
							flashSprite
									.registerEntityModifier(new ScaleModifier(
											0.2f, 1.2f, 1.2f, 1f, 0f,
											new IEntityModifier.IEntityModifierListener()
											{
												@Override
												public void onModifierStarted(
														IModifier<IEntity> modifier,
														IEntity entity)
												{
													shadowSprite.clearEntityModifiers();
													shadowSprite
															.registerEntityModifier(new AlphaModifier(
																	0.2f, 0.5f,
																	0));
												}

												@Override
												public void onModifierFinished(
														IModifier<IEntity> modifier,
														IEntity entity)
												{
													flashSprite
															.setVisible(false);
													shadowSprite
															.setVisible(false);
												}

											}));

							fireTimer = 0;
							// Tự động bỏ combat-gun khi hết đạn
							if (GameData.getInstance().getInventory()
									.getCurrentGun() == null
									&& gun.getId() == 18)
							{
								onGunChanged(secondaryGun);
							}
						}
					}
				}
			}
		}

		// Camera follow for attackIndex 1, as in updateCamera but led by velocityX.
		if(isBlocked())
		{
			float expX = getX();
			float expY = getY();
			float cameraX = 0;

			if (facingRight)
			{
				if (burstMode && velocityX > 540 * RGame.SCALE_FACTOR)
				{
					// Camera look-ahead: the offset is armorValue when facing right, plus up to 60
					// * SCALE_FACTOR extra once velocityX exceeds 540 * SCALE_FACTOR while
					// on the bike; facing left it is elapsedTime behind.
					cameraX = expX	+ (armorValue
							+ Math.min(60 * RGame.SCALE_FACTOR, (velocityX - 540
									* RGame.SCALE_FACTOR) / 2));
				}
				else
				{
					cameraX = expX	+ armorValue;
				}
			}
			else
			{
				cameraX = expX - elapsedTime;
			}

			if (cameraX - RGame.CAMERA_HALF_WIDTH < getCameraMinX())
			{
				cameraX += getCameraMinX() - (cameraX - RGame.CAMERA_HALF_WIDTH);
			}
			else if (cameraX + RGame.CAMERA_HALF_WIDTH > getCameraMaxX())
			{
				cameraX += getCameraMaxX() - (RGame.CAMERA_HALF_WIDTH + cameraX);
			}

			float expY2 = Math.max(Math.min(expY - 80 * RGame.SCALE_FACTOR,
					RGame.CAMERA_HALF_HEIGHT), RGame.CAMERA_HALF_HEIGHT
					- 100 * RGame.SCALE_FACTOR);

			float currentX = camera.getCenterX();
			float currentY = camera.getCenterY();

			float dx = cameraX - currentX;
			float dy = expY2 - currentY;

			// horizontal camera movement per frame is limited
			float maxDX = (240 * RGame.SCALE_FACTOR + Math.abs(velocityX))
					* deltaTime;
			float minDX = -maxDX;

			// On the bike, the per-frame step window is shifted by velocityX instead of being
			// symmetric, so a fast-moving actor is followed without lag but the camera cannot pull
			// back faster than 240 * SCALE_FACTOR relative to it.
			if (burstMode)
			{
				maxDX = (240 * RGame.SCALE_FACTOR + velocityX) * deltaTime;
				minDX = (-240 * RGame.SCALE_FACTOR + velocityX) * deltaTime;
			}

			if (dx > maxDX)
			{
				dx = maxDX;
			}
			else if (dx < minDX)
			{
				dx = minDX;
			}

			cameraX = currentX + dx;
			float cameraY = currentY + dy;
			camera.setCenter(cameraX, cameraY);

			if (listener != null)
			{
				listener.setProgress(camera.getCenterX());
			}
		}
		
		
		if (isAiming || attacking)
		{
			accel += deltaTime;
		}
		boolean armor = false;
		float prevAngle;
		// Bike speed bonus: when the boost ends, the bonus is scaled by 0.75 (unless the trigger
		// is held) and the nitro flag is cleared.
		if (burstMode)
		{
			if(stunTimer > 0){
				if((stunTimer -= deltaTime) <= 0){
					if(!dying){
						knockbackAngle *= 0.75f;
						stateMachine.recoverToRider();
					}
						
					ZombieSpawnHandler s = MissionManager.getInstance().getCurrentHandler();
					if(s instanceof MissionBikeRacing){
						MissionBikeRacing m = ((MissionBikeRacing)s);
						m.setNitroBoosted(false);
					}
					
					if (listener != null) {
						listener.onAimChanged(true);
					}
				}
			}
			
			prevAngle = knockbackAngle;
			
			boolean stunned = stunTimer > 0;

			if (stateMachine.isRaised() || stunTimer > 0)
			{
				armor = true;
			}

			if (!stunned)
			{

				// Above the cap, the bonus falls by maxRange/2 per second. Otherwise it grows by
				// boostRate per second while raised or boosting, or falls at half that rate and
				// stops at 0. A negative bonus only recovers while raised. For example, boostRate
				// 200 at 50 fps adds 4 per frame.
				if (knockbackAngle > attackRange2)
				{
					knockbackAngle -= maxRange * deltaTime / 2;
				}
				else
				{
					float dir = (armor ? 1 : (knockbackAngle >= 0 ? -0.5f : 0));
					float newAngle = knockbackAngle + dir * deltaTime * boostRate;
					knockbackAngle = newAngle;

					if (knockbackAngle > attackRange2)
					{
						knockbackAngle = attackRange2;
					}
					else if (knockbackAngle < 0)
					{
						if(dir < 0)
							knockbackAngle = 0;
					}

				}
				if (prevAngle != knockbackAngle)
				{
					applyPush(); // force update
				}
			}
			else
			{
				
				// While boosting, the bonus climbs by maxRange per second up to maxRange.
				if (knockbackAngle <= maxRange)
				{
					knockbackAngle += deltaTime * maxRange;

					if (knockbackAngle >= maxRange)
					{
						knockbackAngle = maxRange;
					}

					if (prevAngle != knockbackAngle)
					{
						applyPush(); // force update
					}
				}
			}
			
			// The rider ticks with the vertical input, or stays raised while boosting or while the
			// trigger is held.
			if(!dying && !(stunTimer > 0) ){
				stateMachine.onTick(aimSpeed);
			}
			else{
				stateMachine.raiseUp();
			}

			stateMachine.updateAnimationSpeed(getVelocityX(), nearRange);
		}
	}

    /**
     * Type 9 sets off an explosion 20 × SCALE_FACTOR short of the nearest target in line, with a
     * 360 × SCALE_FACTOR damage radius through animListener, and draws a trace to it.
     */
    public void strikeTarget(int attackId, String gunName) {
        float charX = getX();
        float charY = getY();
        movingRight = facingRight;

        float targetX = movingRight
                ? charX + CAMERA_WIDTH
                : charX - CAMERA_WIDTH;

        // Accuracy-based Y spread
        int accuracyStat = heroData.getTalentSum(0)
                + gun.getShots();
        if (accuracyStat > 100) {
            accuracyStat = 100;
        }
        // The spread is 15 + (100 − accuracy)/2, so accuracy 60 gives ±35 × SCALE_FACTOR.
        int spreadRange = 15 + (100 - accuracyStat) / 2;

        int randomOffset = MathUtils.random(-spreadRange, spreadRange);
        float targetY = charY + randomOffset * SCALE_FACTOR;

        // Calculate angle to target
        float angle = MathUtils.atan2(targetY - charY, CAMERA_WIDTH);
        angle = 57.295776f * angle;
        if (!movingRight) {
            angle = 180f - angle;
        }

        // Convert muzzle local coords to scene coords
        if (boosted) {
            muzzlePosition[0] = -3.0f;
            muzzlePosition[1] = 32.0f;
        } else {
            int[] gunCosts = gun.getCostsByLevel();
            muzzlePosition[0] = gunCosts[0];
            muzzlePosition[1] = gunCosts[1];
        }
        findSprite(gunName).getLocalToSceneTransformation().transform(muzzlePosition);
        float muzzleX = muzzlePosition[0];
        float muzzleY = muzzlePosition[1];

        // Detect nearest target
        int collisionZ = -1;
        float collisionDist = 0.0f;
        float explosionX = 0.0f;

        final float explosionOffsetX = 20.0f * SCALE_FACTOR;
        SmartList<DepthSortable> nearby = collectTargetsAll(charX, charY, targetX, targetY);

        if (nearby.size() > 0) {
            DepthSortable nearest = nearby.get(0);
            if (nearest instanceof Zombie) {
                Zombie zombie = (Zombie) nearest;
                if (movingRight) {
                    collisionDist = Math.abs(zombie.getX() - (getX() + explosionOffsetX));
                    explosionX = zombie.getX() - explosionOffsetX;
                } else {
                    collisionDist = Math.abs(zombie.getX() - (getX() - explosionOffsetX));
                    explosionX = zombie.getX() + explosionOffsetX;
                }
                collisionZ = zombie.getZIndex() + 1;
            } else if (nearest instanceof Obstacle) {
                Obstacle obstacle = (Obstacle) nearest;
                if (movingRight) {
                    collisionDist = Math.abs(obstacle.getX() - getX());
                    explosionX = obstacle.getCenterX() - explosionOffsetX;
                } else {
                    collisionDist = Math.abs(obstacle.getX() + obstacle.getWidth() - getX());
                    explosionX = obstacle.getCenterX() + explosionOffsetX;
                }
                collisionZ = obstacle.getZIndex() + 1;
            }
        }

        // Trigger explosion
        if (explosionX > 0.0f) {
            // Runs only when something was in line; otherwise explosionX is still 0.
            ExplosionPool.getInstance().obtainExplosionAtDefaultScale(0, explosionX, mY, mZIndex, !movingRight);
            if (animListener != null) {
                animListener.onExplode(
                        getState(),
                        explosionType,
                        explosionX,
                        mY,
                        360.0f * SCALE_FACTOR,
                        gun.getGlobalBonus(),
                        0.0f,
                        false,
                        attackIndex,
                        gun.getAttachmentCount());
            }
        }

        spawnHitEffect(Math.abs(collisionDist), angle, muzzleX, muzzleY, 1.0f, collisionZ);
    }

    public void resetCooldown() {
        ageTimer = 0.0f;
    }

    public int getState3() {
        return weaponMode;
    }

    /**
     * Starts the next combo clip, fire_melee_N, adjusts the animation speed and hangs the hit on
     * the clip's frames. When the clip ends, another strike follows while attackQueued is set and
     * fewer than three strikes have played.
     */
    protected void playMeleeStrike() {
        float scaledRange;
        float speedScale;

        if (!controlLocked) {
            if (inputVelocityX > 0.0f) {
                setFlippedHorizontal(true);
            } else if (inputVelocityX < 0.0f) {
                setFlippedHorizontal(false);
            }
        }

        // Speed factor from heroData.getScaledRange(): nearRange 250, range 40 and scale 1 give
        // 0.8. Damage over time adds up to 0.2 and healAmount subtracts; the result is clamped to
        // −0.4..0.5, and fps is multiplied by 1 − factor.
        scaledRange = (nearRange - heroData.getScaledRange() * 1.25f * SCALE_FACTOR) / nearRange;
        if (attackLocked) {
            speedScale = scaledRange + 0.2f * (1.0f - heroData.getTalentSum(10) * 1.0f / 100.0f);
        } else {
            speedScale = scaledRange;
        }

        float speedFactor = speedScale - healAmount;
        if (speedFactor < -0.4f) {
            speedFactor = -0.4f;
        } else if (speedFactor > 0.5f) {
            speedFactor = 0.5f;
        }

        float lastFrameRate = bodyAnim.getFrameRate();
        float fps;
        if (!boosted) {
            fps = lastFrameRate * (1.0f - speedFactor);
        } else {
            float penalty = -healAmount;
            fps = bodyAnim.getFrameRate() * (1.0f - penalty);
            Logger.info("SHero::attack() - speedPenalty = ", penalty, " - fps = ", fps);
        }

        bodyAnim.setFps(fps);
        legAnim.setFps(fps);
        gunAnim.setFps(fps);
        armAnim.setFps(fps);

        canFire = false;
        attackCount++;

        AnimationListener combatListener = new AnimationListener() {
            @Override
            public void onFinished(SpriteAnimation animation) {
                if (attackQueued && attackCount != 3) {
                    playMeleeStrike();
                    return;
                }
                onAttackFinished();
            }

            @Override
            public void onRepeat(SpriteAnimation animation, int repeatCount) {
            }

            @Override
            public void onFrame(SpriteAnimation animation, int currentFrame) {
                // Strikes 1 and 2 hit at frame 6 and may turn before frame 4. The third strike
                // hits at frame 8 and may turn before frame 6.
                if (attackCount < 3) {
                    if (currentFrame >= 6 && !hitFlag) {
                        hitFlag = true;
                        attackNearbyTargets(rollDamage());
                        return;
                    }
                    if (currentFrame < 4 && !controlLocked) {
                        if (inputVelocityX > 0.0f) {
                            setFlippedHorizontal(true);
                        } else if (inputVelocityX < 0.0f) {
                            setFlippedHorizontal(false);
                        }
                    }
                } else {
                    if (currentFrame >= 8 && !hitFlag) {
                        hitFlag = true;
                        attackNearbyTargets(rollDamage());
                        return;
                    }
                    if (currentFrame < 6 && !controlLocked) {
                        if (inputVelocityX > 0.0f) {
                            setFlippedHorizontal(true);
                        } else if (inputVelocityX < 0.0f) {
                            setFlippedHorizontal(false);
                        }
                    }
                }
            }

            @Override
            public void onStart(SpriteAnimation animation) {
                hitFlag = false;
            }
        };

        String clipName = "fire_melee_" + attackCount;

        gunAnim.playLoopingWith(clipName, true, 0, combatListener);
        armAnim.playLoopingRepeat(clipName, true, 0);
        bodyAnim.playLoopingRepeat(clipName, true, 0);
        legAnim.playLoopingRepeat(clipName, true, 0);

        // Cleared after the clip starts, so only a new attack() during the clip chains another
        // strike.
        attackQueued = false;
    }

    // Fills the shared buffer with {minX, maxX, minY, maxY} around the given point
    public float[] getCameraPos(float x, float y) {
        // Shares boundsBuffer with getBounds, so a later call overwrites this result.
        float[] out = boundsBuffer;
        out[0] = x - boundsHalfWidth;
        out[1] = x + boundsHalfWidth;
        out[2] = y - boundsHalfHeight;
        out[3] = y + boundsHalfHeight;
        return out;
    }

    /**
     * Pauses the rider, but only on the bike.
     */
    public void setTrapBlocked(boolean isBlocked) {
        BikeRider machine = stateMachine;
        if (machine != null && burstMode) {
            machine.setPaused(isBlocked);
        }
    }

    public float getSpeedX() {
        return moveX;
    }

    public float getSpeedY() {
        return aimSpeed;
    }

    protected void updateMoveAnimation() {
        if (getVelocityX() == 0.0f && getVelocityY2() == 0.0f) {
            gunAnim.playLoopingRepeat("idle", true, -1);
            armAnim.playLoopingRepeat("idle", true, -1);
            bodyAnim.playLoopingRepeat("idle", true, -1);
            return;
        }

        boolean legWalking = legAnim.isPlaying(ANIM_WALK)
                || legAnim.isPlaying("walk2")
                || legAnim.isPlaying("walk3");
        boolean legBusy = legAnim.isQueued();

        if (legWalking && !legBusy) {
            // Legs are already walking: continue the walk loop from the legs' current frame
            int m = legAnim.getFrameIndex();
            gunAnim.playLoopingRange(ANIM_WALK, true, m, -1);
            armAnim.playLoopingRange(ANIM_WALK, true, m, -1);
            bodyAnim.playLoopingRange(ANIM_WALK, true, m, -1);
        } else {
            // Transition through walk_start, keeping parts in lockstep at the same phase
            int phase = Math.max(legAnim.getFrameIndex(), 0);
            phase = Math.min(phase, legAnim.getCurrentFrameCount());
            gunAnim.transitionDelayed(ANIM_WALK, "walk_start", phase);
            armAnim.transitionDelayed(ANIM_WALK, "walk_start", phase);
            bodyAnim.transitionDelayed(ANIM_WALK, "walk_start", phase);
            bodyAnim.setCurrentName(ANIM_WALK);
        }
        applyPush();
    }

    public float getMoveDirX() {
        return inputVelocityX;
    }

    public float getMoveDirY() {
        return inputVelocityY;
    }

    public Gun getGun() {
        return gun;
    }

    protected void spawnSlash(float length, float rotation, float spawnX, float spawnY, float scale) {
        spawnHitEffect(length, rotation, spawnX, spawnY, scale, -10);
    }

    public void attack() {
        if (isRemovable() || aimLocked || isDisabled || burstMode) {
            return;
        }
        attackQueued = true;
        int t = gun.getTypeId();
        boolean skipGate = t == 11 || t == 13;
        if (skipGate) {
            if (!dead) {
                hitTargetCount = 1;
                return;
            }
            gun = secondaryGun;
        }
        sendShotMessage(3);
        if (boosted) {
            if (fireTimer < attackPowerA) {
                return;
            }
            if (busy) {
                return;
            }
            fireTimer = 0.0f;
            canFire = false;
            busy = true;
            setVelocity(0.0f, 0.0f);
            stopMoving();
            playMeleeStrike();
            return;
        }
        if (weaponMode != 1) {
            weaponMode = 1;
            if (hasTargetInRange(0.0f)) {
                resetActorState(false);
                fireTimer = 0.0f;
                busy = true;
                setVelocity(0.0f, 0.0f);
                stopMoving();
                canFire = false;
                playMeleeStrike();
                return;
            }
            busy = true;
            stopped = false;
            if (heroData.getGunType() == 1 || heroData.getGunType() == 2) {
                SoundManager.playSound(28);
            } else {
                SoundManager.playSound(31);
            }
            resetActorState(true);
            return;
        }
        if (fireTimer < attackCooldown) {
            return;
        }
        if (busy) {
            return;
        }
        fireTimer = 0.0f;
        canFire = false;
        busy = true;
        setVelocity(0.0f, 0.0f);
        stopMoving();
        playMeleeStrike();
    }

    public float getCameraMaxX() {
        return burning ? lastX2 : lastY2;
    }

    protected void spawnHitEffect(float length, float rotation, float spawnX, float spawnY, float scale, int zIndex) {
        final UncoloredSprite shatterBlood = BloodEffectPool.getInstance().obtainUncoloredSprite();

        if (zIndex < 0) {
            if (boosted) {
                int boostOffset = (int) (getZIndex() + SCALE_FACTOR * 10.0f);
                shatterBlood.setZIndex(boostOffset);
            } else {
                int q = (int) (getZIndex() + (facingRight.booleanValue() ? 10 : -10) * SCALE_FACTOR);
                shatterBlood.setZIndex(q);
            }
        } else {
            int baseZ;
            if (boosted) {
                baseZ = (int) (getZIndex() + SCALE_FACTOR * 10.0f);
            } else {
                baseZ = (int) (getZIndex() + (facingRight.booleanValue() ? 10 : -10) * SCALE_FACTOR);
            }
            int maxZ = Math.max(baseZ, zIndex);
            shatterBlood.setZIndex(maxZ);
        }

        if (length == 0.0f) {
            shatterBlood.setWidth(shatterBlood.getTextureRegion().getWidth() * scale);
            if (scale < 1.0f) {
                shatterBlood.setHeight(shatterBlood.getTextureRegion().getHeight() * MathUtils.random(scale, 1.0f));
            } else {
                shatterBlood.setHeight(shatterBlood.getTextureRegion().getHeight());
            }

            // Pivot the shatter so it fans outward from its local anchor
            shatterBlood.setRotationCenter(0.0f, shatterBlood.getHeight() * 0.5f);
            shatterBlood.setRotation(rotation);
            shatterBlood.setPosition(spawnX, spawnY - shatterBlood.getHeight() * 0.5f);

            IEntityModifier.IEntityModifierListener moveFinished = new IEntityModifier.IEntityModifierListener() {
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                }

                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    BloodEffectPool.getInstance().releaseUncoloredSprite(shatterBlood);
                }
            };

            shatterBlood.registerEntityModifier(new SequenceEntityModifier(
                    new IEntityModifier[]{
                            new DelayModifier(0.01f),
                            new ParallelEntityModifier(
                                    new IEntityModifier[]{
                                            new MoveModifier(0.06f,
                                                    shatterBlood.getX(), shatterBlood.getX()
                                                            + scale * 450.0f * SCALE_FACTOR * MathUtils.cosDeg(shatterBlood.getRotation()),
                                                    shatterBlood.getY(), shatterBlood.getY()
                                                            + scale * SCALE_FACTOR * 450.0f * MathUtils.sinDeg(shatterBlood.getRotation()),
                                                    moveFinished)
                                    }),
                            new ScaleModifier(0.6f, 1.0f, 1.0f, 1.0f, 0.6f)
                    }));
            return;
        }

        length -= SCALE_FACTOR * 70.0f;
        if (Math.abs(length) > SCALE_FACTOR * 150.0f) {
            if (length > shatterBlood.getTextureRegion().getWidth()) {
                length = shatterBlood.getTextureRegion().getWidth();
            }

            shatterBlood.setWidth(Math.abs(length));
            shatterBlood.setHeight(Math.abs(length) * shatterBlood.getTextureRegion().getHeight() / shatterBlood.getTextureRegion().getWidth());

            // Pivot so the shatter spans its full length from the start anchor
            shatterBlood.setRotationCenter(0.0f, shatterBlood.getHeight() * 0.5f);
            shatterBlood.setRotation(rotation);
            shatterBlood.setPosition(spawnX, spawnY - shatterBlood.getHeight() * 0.5f);

            IEntityModifier.IEntityModifierListener fadeDelay = new IEntityModifier.IEntityModifierListener() {
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                }

                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    BloodEffectPool.getInstance().releaseUncoloredSprite(shatterBlood);
                }
            };

            shatterBlood.registerEntityModifier(new DelayModifier(0.05f, fadeDelay));
            return;
        }

        BloodEffectPool.getInstance().releaseUncoloredSprite(shatterBlood);
    }

	@Override
	public boolean requestMove(float vx, float vy)
	{
		if (!controlLocked)
		{
			// The raw input is stored before any early return, so even a rejected move updates
			// these values. The foot-direction test further down reads inputVelocityX as the
			// unscaled horizontal input.
			this.inputVelocityX = vx;
			this.inputVelocityY = vy;
		}
		if (!canFire || isRemovable() || aimLocked || isDisabled)
		{
			return false;
		}

		sendMoveMessage(vx, vy);

		moveX = vx;
		aimSpeed = vy;

		if (vx > 0)
		{
			vx = Math.min(vx * attackRateScale, nearRange);
		}
		else if (vx < 0)
		{
			vx = Math.max(vx * attackRateScale, -nearRange);
		}

		if (vy > 0)
		{
			vy = Math.min(vy * attackScale, midRange);
		}
		else if (vy < 0)
		{
			vy = Math.max(vy * attackScale, -midRange);
		}

		if (controlLocked && ammoCount > 0 && bulletCount != 3 && bulletCount != 103)
		{
			if (ammoCount == 3)
			{
				vy = -midRange;
			}
			else if (ammoCount == 4)
			{
				vy = midRange;
			}
			else if (ammoCount == 2)
			{
				vx = nearRange;
			}
			else if (ammoCount == 1)
			{
				vx = -nearRange;
			}
		}

		boolean horizontalDir = vx >= 0;
		int footAnimDir = 1;
		if ((isBlocked() && autoAim) || isMoving())
		{
			if (pendingFlip)
			{
				int wideThreatDir = this.getThreatDirectionWide();
				if ((vx > 0 && !isFlippedHorizontal() && wideThreatDir == 1) || ((vx < 0 && flippedHorizontal && wideThreatDir == 2)))
				{
					pendingFlip = false;
				}
				else
				{
					int threatDir = this.getThreatDirection();
					if ((vx > 0 && !isFlippedHorizontal() && (threatDir == 1 || threatDir == 3))
							|| ((vx < 0 && flippedHorizontal && (threatDir == 2 || threatDir == 3))))
					{
						pendingFlip = false;
					}
				}

				if (pendingFlip)
				{
					int threatDir = this.getThreatDirection();
					if ((!isFlippedHorizontal() && threatDir == 2) || (isFlippedHorizontal() && threatDir == 1))
					{
						burstCooldown = .5f;
					}
					else if (((!isFlippedHorizontal() && (wideThreatDir == 0 || wideThreatDir == 1))
							|| (isFlippedHorizontal() && (wideThreatDir == 0 || wideThreatDir == 2))) && burstCooldown > .25f)
					{
						burstCooldown = .25f;
					}
				}
			}
			else if (mode == 0)
			{
				int threatDir = this.getThreatDirection();
				if ((!isFlippedHorizontal() && threatDir == 2) || (isFlippedHorizontal() && threatDir == 1))
				{
					pendingFlip = true;
					burstCooldown = .5f;
				}
			}

			if (pendingFlip)
			{
				// keep facing the current way; the feet play backwards when moving against it
				horizontalDir = isFlippedHorizontal();
				if ((this.inputVelocityX > 0 && !flippedHorizontal) || (this.inputVelocityX < 0 && flippedHorizontal))
				{
					footAnimDir = -1;
				}
			}
		}

		if (horizontalDir != flippedHorizontal)
		{

			if ((isBlocked() && autoAim) || isMoving())
			{
				if (attacking || isAiming)
				{
					updateFlip();
				}
				if (!pendingFlip)
				{
					setFlippedHorizontal(horizontalDir);
					shotCount = 0;
					bodySprite.setVisible(false);
				}
			}
			else
			{
				setFlippedHorizontal(horizontalDir);
				shotCount = 0;
				bodySprite.setVisible(false);
			}
		}
		legAnim.setDirection(footAnimDir);

		float animationSpeed = 1;
		if (velocityX == 0 && velocityY == 0)
		{
			Logger.error("SHero::walk() -- Start walking --- mFoot.getCurrentAnimName() = ", legAnim.getCurrentName());
			if (legAnim.getCurrentName().equals("idle") && !legAnim.isQueued())
			{
				if (footAnimDir < 0)
				{
					legAnim.transitionSequence("walk", "walk_end");
				}
				else
				{
					legAnim.transitionSequence("walk", "walk_start");
				}
			}
			else
			{
				legAnim.playLooping("walk", true);
			}
			Logger.error("SHero::walk() -- Start walking --- mFoot.getCurrentAnimName() = ", legAnim.getCurrentName());
			legAnim.setCurrentName("walk");

			if (!attacking && !isAiming)
			{
				if (!attacking2 && !bodyAnim.getCurrentName().equals("get_hit1") && !bodyAnim.getCurrentName().equals(animName))
				{
					if (bodyAnim.getCurrentName().equals("idle") && !bodyAnim.isQueued())
					{
						bodyAnim.transitionSequence("walk", "walk_start");
					}
					else
					{
						bodyAnim.playLoopingRange("walk", true, legAnim.getFrameIndex(), -1);
					}
					bodyAnim.setCurrentName("walk");
				}
			}
			else
			{
				boolean walkAlt2 = gun != null && gun.hasType(16);
				String walk2 = walkAlt2 ? "walk3" : "walk2";
				String walkStart2 = walkAlt2 ? "walk_start3" : "walk_start2";

				boolean isIdle = bodyAnim.isPlaying("idle2") || bodyAnim.isPlaying("idle3");
				boolean isHit = bodyAnim.isPlaying("get_hit2") || bodyAnim.isPlaying(ANIM_GET_HIT4);
				if (!isHit && !bodyAnim.getCurrentName().equals(animName))
				{
					if (isIdle && !bodyAnim.isQueued())
					{
						bodyAnim.transitionSequence(walk2, walkStart2);
					}
					else
					{
						bodyAnim.playLoopingRange(walk2, true, legAnim.getFrameIndex(), -1);
					}
					bodyAnim.setCurrentName(walk2);
				}
				legAnim.setCurrentName(walk2);
			}

			if (!dead && !frozen)
			{
				if (!bodyAnim.getCurrentName().equals("get_hit1") && !bodyAnim.getCurrentName().equals("get_hit2"))
				{
					updateWalkAnim();
				}
			}
		}
		float overheatRatio = 0;
		if (!boosted && hitFlashTimer <= 0)
		{
			float range = nearRange;
			float baseRatio = (range - heroData.getScaledRange() * 1.25f * RGame.SCALE_FACTOR) / range;
			if (mode != 1)
			{
				baseRatio += gun.getReloadMultiplier();
				if (firing)
				{
					baseRatio += .25f;
				}
				if (attacking && (gun.getTypeId() == 4 || gun.getTypeId() == 15))
				{
					baseRatio += .5f;
				}
			}
			if (attackLocked)
			{
				baseRatio += (1 - heroData.getTalentSum(10) * 1f / 100) * .2f;
			}
			overheatRatio = baseRatio;
			overheatRatio -= healAmount;

			if (!burstMode)
			{
				if (overheatRatio < -0.4f)
				{
					overheatRatio = -0.4f;
				}
				else if (overheatRatio > .5f)
				{
					overheatRatio = .5f;
				}
			}
			if (listener != null && !listener.isReady())
			{
				overheatRatio = 0;
			}

			animationSpeed = 1 - overheatRatio * 0.67f;

			float animRate = bodyAnim.getFrameRate() * animationSpeed;
			if (bodyAnim.getCurrentName().equals("walk") || bodyAnim.getCurrentName().equals("walk2"))
			{
				bodyAnim.setFps(animRate);
				armAnim.setFps(animRate);
				gunAnim.setFps(animRate);
			}
			legAnim.setFps(animRate);
		}

		if (hitFlashTimer > 0 && !boosted)
		{
			this.setVelocity(vx / 4, vy / 4);
		}
		else if (boosted)
		{
			float extra = -healAmount;
			animationSpeed = 1 - extra * 0.67f;
			float animRate = bodyAnim.getFrameRate() * animationSpeed;

			if (bodyAnim.getCurrentName().equals("walk") || bodyAnim.getCurrentName().equals("walk2"))
			{
				bodyAnim.setFps(animRate);
				armAnim.setFps(animRate);
				gunAnim.setFps(animRate);
			}
			legAnim.setFps(animRate);
			this.setVelocity(vx * .75f * (1f - extra), vy * .75f * (1f - extra));
		}
		else if (!burstMode)
		{
			this.setVelocity(vx * (1 - overheatRatio), vy * (1 - overheatRatio));
		}
		else
		{
			if (stunTimer > 0)
			{
				this.setVelocity(nearRange + knockbackAngle, vy);
			}
			else
			{
				this.setVelocity(vx + knockbackAngle, vy);
			}
		}
		return true;
	}

	protected int getAttackRange2()
	{
		int id = gun.getTypeId();
		if (id != 5 && id != 7 && id != 10)
		{
			QuestTracker.onCollectItem(1);
		}

		if (!GameData.getInstance().isTutorialDone())
		{
			return gun.getAmmo();
		}

		return gun.useAmmo();
	}

	@Override
	public void stopMoving()
	{
		Logger.error("SHero::idle() ", legAnim.getDirection(), canFire);
		if (!canFire)
			return;

		sendMoveMessage(0, 0);

		setVelocity(0, 0);
		bodyAnim.setFps(bodyAnim.getFrameRate());
		legAnim.setFps(legAnim.getFrameRate());
		if (attacking)
		{
			boolean walkAlt2 = gun != null && gun.hasType(16);
			String idle2 = walkAlt2 ? "idle3" : "idle2";
			String walkStart2 = walkAlt2 ? "walk_start3" : "walk_start2";
			String walkStop2 = walkAlt2 ? "walk_end3" : "walk_end2";
			if (legAnim.getDirection() > 0)
			{
				legAnim.transitionSequence(idle2, walkStop2);
			}
			else
			{
				legAnim.transitionSequence(idle2, walkStart2);
			}
			legAnim.setCurrentName(idle2);

			if (!bodyAnim.getCurrentName().equals(animName))
			{
				bodyAnim.transitionSequence(idle2, walkStop2);
				bodyAnim.setCurrentName(idle2);
			}
		}
		else if (attacking2)
		{
			if (legAnim.getDirection() > 0)
			{
				legAnim.transitionSequence("idle", "walk_end");
			}
			else
			{
				legAnim.transitionSequence("idle", "walk_start");
			}
		}
		else
		{
			if (legAnim.getDirection() > 0)
			{
				legAnim.transitionSequence("idle", "walk_end");
			}
			else
			{
				legAnim.transitionSequence("idle", "walk_start");
			}
			legAnim.setCurrentName("idle");

			if (!isAiming && !bodyAnim.getCurrentName().equals(animName))
			{
				bodyAnim.transitionSequence("idle", "walk_end");
				bodyAnim.setCurrentName("idle");
			}
		}

		if (!dead && !frozen)
		{
			updateAnimations();
		}
	}

	public int getResourceId()
	{
		return frontPart.getValue();
	}

	protected void spawnEffect(final String attachmentName, int id)
	{
		int[] muzzelCoord = gun.getCosts();
		muzzlePosition[0] = muzzelCoord[0];
		muzzlePosition[1] = muzzelCoord[1];
		final BouncingSprite2 ejectSprite = ShellPool.getInstance().obtainShell(id);
		if (ejectSprite != null)
		{
			findSprite(attachmentName).getLocalToSceneTransformation().transform(muzzlePosition);
			float offsetZ = 30;
			if (gun.isDualWield())
			{
				offsetZ = gun.isAltMode() ? -30 : 30;
				offsetZ *= RGame.SCALE_FACTOR;
			}
			else
			{
				offsetZ = this.facingRight ? 30 : -30;
				offsetZ *= RGame.SCALE_FACTOR;
			}
			ejectSprite.setZIndex(this.getZIndex() + (int) offsetZ);
			ejectSprite.setFlippedHorizontal(flippedHorizontal);
			ejectSprite.launch(muzzlePosition[0] + (flippedHorizontal ? -ejectSprite.getWidth() : 0), muzzlePosition[1], !flippedHorizontal, mY
					+ ((int) offsetZ > 0 ? MathUtils.random(0, (int) offsetZ / 2) : MathUtils.random((int) offsetZ / 2, 0))
					- muzzlePosition[1]);
		}
	}

	protected int pickIndex() {
		QuestTracker.onCollectItem(1);
		return aimPoint.addAndStore(-1);
	}

	public int getHit(int damage, int damageData, int attackerId, float pushX, int direction, boolean sendResult) {
		if (!this.isVisible() || cooldownTimer > 0)
			return 0;
		
		Logger.info("SHero::getHit() - = ", damage, damageData);
		
		float reduction = 1 - (heroData.getTalentSum(10) * 1f / 100);
		int damageScaled = (int) (damageData * reduction);
		String hurtAnim = "get_hit3";

		if (!sendResult && MultiplayerConstants.sendTarget != 0) {
			if (isRemovable()) {
				float vfxHeight = RGame.SCALE_FACTOR * 65;
				EffectManager.spawnPuffsFourth(mX + MathUtils.random(-10, 10) * RGame.SCALE_FACTOR, mY - vfxHeight,
						vfxHeight, mZIndex + 5, facingRight ? 1 : -1);
			} else {
				if (freezeTimer <= 0) {
					if (heroData.isFusionReady()) {
						SoundManager.playSound(43);
					} else {
						SoundManager.playSound(44);
					}
					freezeTimer = MathUtils.random(2f, 3f);
				}
				float vfxHeight = MathUtils.random(65, 80) * RGame.SCALE_FACTOR;
				EffectManager.spawnBurst(mX, mY - vfxHeight, vfxHeight, mZIndex + 5, direction);

				if (!inAttack && !actionLocked && hitAnimEnabled) {
					if (!this.attacking && !isAiming) {
						if (!attacking2) {
							if ((bodyAnim.getCurrentName().equals("get_hit1") || bodyAnim.getCurrentName().equals("get_hit3")) && bodyAnim.getFrameIndex() < 5) {
								return 0;
							}
							if (damage > 0) {
								hitFlashTimer = 0.25f;
							}

							if (getVelocityX() == 0 && getVelocityY2() == 0) {
								hurtAnim = "get_hit1";
							}

							bodyAnim.playLoopingWith(hurtAnim, true, 0, new LayeredAnimatedSprite.AnimationListener() {
								@Override
								public void onStart(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
								}

								@Override
								public void onFinished(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
									if (!inAttack && !actionLocked) {
										if (getVelocityX() == 0 && getVelocityY2() == 0) {
											bodyAnim.playRepeat("idle", -1);
											armAnim.playRepeat("idle", -1);
											gunAnim.playRepeat("idle", -1);
										} else {
											bodyAnim.playFrom("walk", legAnim.getFrameIndex(), -1);
											armAnim.playFrom("walk", legAnim.getFrameIndex(), -1);
											gunAnim.playFrom("walk", legAnim.getFrameIndex(), -1);
										}
									} else {
										bodyAnim.playRepeat("idle", -1);
									}
								}

								@Override
								public void onRepeat(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
								}

								@Override
								public void onFrame(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
								}
							});
							gunAnim.playLoopingRepeat(hurtAnim, true, 0);
							armAnim.playLoopingRepeat(hurtAnim, true, 0);
						}
					} else {
						Gun gun = this.gun;
						boolean useAltAnim = gun != null && gun.hasType(16);
						String animIdle = useAltAnim ? "idle3" : "idle2";
						String animWalk = useAltAnim ? "walk3" : "walk2";
						String animHurt = useAltAnim ? "get_hit4" : "get_hit2";

						boolean ignoreHit = bodyAnim.isPlaying("get_hit2") || bodyAnim.isPlaying("get_hit4");
						if (ignoreHit && bodyAnim.getFrameIndex() < 5) {
							return 0;
						}
						if (damage > 0) {
							hitFlashTimer = 0.25f;
						}
						bodyAnim.setFps(bodyAnim.getFrameRate());
						armAnim.setFps(armAnim.getFrameRate());
						bodyAnim.playLoopingWith(animHurt, true, 0, new LayeredAnimatedSprite.AnimationListener() {
							@Override
							public void onStart(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
							}

							@Override
							public void onFinished(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
								if (!inAttack && !actionLocked) {
									if (getVelocityX() == 0 && getVelocityY2() == 0) {
										bodyAnim.playFrom(animIdle, legAnim.getFrameIndex(), -1);
										if (attacking) {
											armAnim.playFrom(animIdle, legAnim.getFrameIndex(), -1);
										}
									} else {
										bodyAnim.playFrom(animWalk, legAnim.getFrameIndex(), -1);
										if (attacking) {
											armAnim.playFrom(animWalk, legAnim.getFrameIndex(), -1);
										}
									}
								}
							}

							@Override
							public void onRepeat(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
							}

							@Override
							public void onFrame(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
							}
						});
						if (this.attacking) {
							armAnim.playLoopingRepeat(animHurt, true, 0);
						}
					}
				}
			}
			return 0;
		}

		Logger.info("SHero::getHit() -1111 = ", getState2());
		if (isRemovable()) {
			if (MathUtils.randomBoolean()) {
				float vfxHeight = getHeight() * MathUtils.random(1f, 1.25f) / 4;
				if (facingRight) {
					EffectManager.spawnBurst(mX + MathUtils.random(30, 60) * RGame.SCALE_FACTOR, mY
							- vfxHeight, vfxHeight, mZIndex + 5, direction);
				} else {
					EffectManager.spawnBurst(mX - MathUtils.random(30, 60) * RGame.SCALE_FACTOR, mY
							- vfxHeight, vfxHeight, mZIndex + 5, direction);
				}
			}
		} else {
			if (isWalking()) {
				return 0;
			}
		
			if (boosted) { 
				displayHp.addAndStore(-damage);

				if (listener != null) {
					listener.onStatsChanged(displayHp.decode(), armorPool.decode(), false, false, attackLocked);
				}

				if (!inAttack && !actionLocked && getVelocityX() == 0 && getVelocityY2() == 0
						&& (!bodyAnim.getCurrentName().equals("get_hit1") || bodyAnim.getFrameIndex() < 4)) {
					bodyAnim.playLoopingWith("get_hit1", true, 0, new LayeredAnimatedSprite.AnimationListener() {
						@Override
						public void onStart(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
						}

						@Override
						public void onFinished(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
							if (!inAttack && !actionLocked) {
								if (getVelocityX() == 0 && getVelocityY2() == 0) {
									bodyAnim.playRepeat("idle", -1);
									armAnim.playRepeat("idle", -1);
									gunAnim.playRepeat("idle", -1);
								} else {
									bodyAnim.playFrom("walk", legAnim.getFrameIndex(), -1);
									armAnim.playFrom("walk", legAnim.getFrameIndex(), -1);
									gunAnim.playFrom("walk", legAnim.getFrameIndex(), -1);
								}
							} else {
								bodyAnim.playRepeat("idle", -1);
							}
						}

						@Override
						public void onRepeat(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
						}

						@Override
						public void onFrame(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
						}
					});
					gunAnim.playLoopingRepeat("get_hit1", true, 0);
					armAnim.playLoopingRepeat("get_hit1", true, 0);
				}

				if (displayHp.decode() <= 0) {
					listener.onItemUsed(null, false);
					die();
				}

				return 0;
			}
		
			// dodge chance
			if (MathUtils.random(0, 99) < attackState) {
				if (isBlocked()) {
					QuestTracker.onHeadshot();
				}
				return damage;
			}

			if (freezeTimer <= 0) {
				if (heroData.isFusionReady()) {
					SoundManager.playSound(43);
				} else {
					SoundManager.playSound(44);
				}
				freezeTimer = MathUtils.random(1.5f, 2.5f);
			}

			if (getState2() == 4) {
				if (damage > 0) {
					float vfxHeight = getHeight() * MathUtils.random(1.3f, 1.5f) / 3;

					EffectManager.spawnBurst(mX + MathUtils.random(-10, 10) * RGame.SCALE_FACTOR,
							mY - vfxHeight, vfxHeight, mZIndex + 5, direction);
				}
				return 0;
			}

			QuestTracker.onSpecialAchievement();

			if (damage > 0) {
				hitFlashTimer = 0.3f;
			}

			comboCount += damage;
			this.attackerId = attackerId;

			if (damageScaled > 0) {
				this.attackLocked = true;
				this.bonusTickTimer = 0f;
				this.animSpeed = GameData.getPoisonDuration() * reduction;
				this.bonusDamage = damageScaled;
				if (currentModifier == null) { 
					// endless tint pulse while the damage over time lasts
					currentModifier = new LoopEntityModifier(new SequenceEntityModifier(new ColorModifier(
							0.7f, 1f, 0.0627451f, 1f, 0.7529412f, 1f, 0.0f), new ColorModifier(1f,
							0.0627451f, 1f, 0.7529412f, 1f, 0.0f, 1f)), -1);
					registerEntityModifier(currentModifier);
				}
			}

			if (damage > 0) {
				this.deathSoundIndex = direction;
			}

			if (frontPart.decode() <= comboCount && !DebugFlags.isDebug()) {
				if (damage > 0) {
					float vfxHeight = getHeight() * MathUtils.random(1.3f, 1.5f) / 3;

					EffectManager.spawnBurst(mX + MathUtils.random(-10, 10) * RGame.SCALE_FACTOR,
							mY - vfxHeight, vfxHeight, mZIndex + 5, direction);
				}
			}

			if (ignoreHits) {
				return 0;
			}

			if (pushX > 0) {
				setVelocity(0, 0);
				canFire = false;
				float currentX = getX();

				float duration = Math.abs(pushX) / 960f * RGame.SCALE_FACTOR + 0.13f;

				registerEntityModifier(new MoveXModifier(duration, currentX, currentX + direction * pushX, new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier <IEntity > modifier, IEntity iEntity) {
							}

							@Override
							public void onModifierFinished(IModifier <IEntity > modifier, IEntity iEntity) {
								if ( !inAttack) {
									canFire = true;
								}
								Logger.info("SHero::getHit() - mAttacking = ", inAttack);
							}
						}, EaseExponentialOut.getInstance()));
			}

			if ( !inAttack && !actionLocked && damage > 0 && hitAnimEnabled) {
				if (!this.attacking && !isAiming) {
					if (!attacking2) {
						if ((bodyAnim.getCurrentName().equals("get_hit1") || bodyAnim.getCurrentName().equals("get_hit3")) && bodyAnim.getFrameIndex() < 5) {
							return 0;
						}
						hitFlashTimer = 0.25f;

						if (getVelocityX() == 0 && getVelocityY2() == 0) {
							hurtAnim = "get_hit1";
						}

						gunAnim.playLoopingRepeat(hurtAnim, true, 0);

						bodyAnim.playLoopingWith(hurtAnim, true, 0, new LayeredAnimatedSprite.AnimationListener() {
							@Override
							public void onStart(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
							}

							@Override
							public void onFinished(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
								if ( !inAttack && !actionLocked) {
									if (getVelocityX() == 0 && getVelocityY2() == 0) {
										bodyAnim.playRepeat("idle", -1);
										armAnim.playRepeat("idle", -1);
										gunAnim.playRepeat("idle", -1);
										legAnim.playRepeat("idle", -1);
									} else {
										bodyAnim.playLoopingRange("walk", true, legAnim.getFrameIndex(), -1);
										armAnim.playLoopingRange("walk", true, legAnim.getFrameIndex(), -1);
										gunAnim.playLoopingRange("walk", true, legAnim.getFrameIndex(), -1);
										applyPush();
									}
								} else {
									bodyAnim.playRepeat("idle", -1);
								}
							}

							@Override
							public void onRepeat(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
							}

							@Override
							public void onFrame(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
							}
						});

						armAnim.playLoopingRepeat(hurtAnim, true, 0);

					}
				} else {
					Gun gun = this.gun;
					boolean useAltAnim = gun != null && gun.hasType(16);
					String animIdle = useAltAnim ? "idle3" : "idle2";
					String animWalk = useAltAnim ? "walk3" : "walk2";
					String animHurt = useAltAnim ? "get_hit4" : "get_hit2";

					boolean ignoreHit = bodyAnim.isPlaying("get_hit2") || bodyAnim.isPlaying("get_hit4");
					if (!ignoreHit || bodyAnim.getFrameIndex() >= 4) {
						hitFlashTimer = 0.25f;
						bodyAnim.setFps(bodyAnim.getFrameRate());
						armAnim.setFps(armAnim.getFrameRate());
						bodyAnim.playLoopingWith(animHurt, true, 0, new LayeredAnimatedSprite.AnimationListener() {
							@Override
							public void onStart(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
							}

							@Override
							public void onFinished(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation) {
								if ( !inAttack && !actionLocked) {
									if (getVelocityX() == 0 && getVelocityY2() == 0) {
										bodyAnim.playFrom(animIdle, legAnim.getFrameIndex(), -1);
										if (attacking) {
											armAnim.playFrom(animIdle, legAnim.getFrameIndex(), -1);
										}
									} else {
										bodyAnim.playFrom(animWalk, legAnim.getFrameIndex(), -1);
										if (attacking) {
											armAnim.playFrom(animWalk, legAnim.getFrameIndex(), -1);
										}
									}
								}
							}

							@Override
							public void onRepeat(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
							}

							@Override
							public void onFrame(LayeredAnimatedSprite.SpriteAnimation layeredSpriteAnimation, int i) {
							}
						});
						if (this.attacking) {
							armAnim.playLoopingRepeat(animHurt, true, 0);
						}
					}
				}
			}
		}

		return 0;
	}

	@Override
	public void onGunChanged(Gun gun0) {
		if (gun0 == null || burstMode || boosted) {
			return;
		}

		canFire = true;
		if (gun != null) {
			switch (gun.getTypeId()) {
				case 7:
					bodySprite.setVisible(false);
					shotCount = 0;
					break;
				case 10:
					ammoInClip = 0;
					registerEntityModifier(new DelayModifier(delayDuration, new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(IModifier <IEntity > modifier, IEntity iEntity) {
								}

								@Override
								public void onModifierFinished(IModifier <IEntity > modifier, IEntity iEntity) {
									if (ammoInClip == 0) {
										flashSprite.clearEntityModifiers();

										flashSprite.registerEntityModifier(new ScaleModifier(0.2f, 1.2f, 1.2f, 1, 0, new IEntityModifier.IEntityModifierListener() {
													@Override
													public void onModifierStarted(
														IModifier <IEntity > iModifier,
														IEntity iEntity) {
														shadowSprite.clearEntityModifiers();
														shadowSprite.registerEntityModifier(new AlphaModifier(0.2f, 0.5f, 0f));
													}

													@Override
													public void onModifierFinished(
														IModifier <IEntity > iModifier,
														IEntity iEntity) {
														flashSprite.setVisible(false);
														shadowSprite.setVisible(false);
													}
												}));
									}
								}
							}));
					break;
			}
		}

		attacking = false;
		attacking2 = false;
		isAiming = false;
		firing = false;
		actionLocked = false;
		// the previous gun is only remembered for ordinary weapons
		if (gun == null || gun.getTypeId() != 11 && (gun == null || gun.getTypeId() != 13)) {
			secondaryGun = gun;
			hitTargetCount = currentHitTargetCount;
		}

		gun = gun0;
		currentHitTargetCount = 0;
		startFiring(true);
	}

	protected void die(int pDeathType) {
		if (listener != null) {
			listener.onStatusChanged(1);
		}

		if (heroData.isHeavyType()) {
			SoundManager.playSound(41);
		} else {
			SoundManager.playSound(62);
		}

		float curVelX = getVelocityX();
		setState(STATE_DEAD2);
		bodySprite.setVisible(false);
		flashSprite.setVisible(false);
		shadowSprite.setVisible(false);
		flashSprite2.setVisible(false);

		bodyAnim.setFps(bodyAnim.getFrameRate());
		legAnim.setFps(legAnim.getFrameRate());
		armAnim.setFps(armAnim.getFrameRate());
		gunAnim.setFps(gunAnim.getFrameRate());

		sprites.get(indexOfSprite("hand12")).active = false;
		aimLine.setVisible(false);

		if (burstMode) {
			ObstaclePool.getInstance().freeUnattackableAhead();
			finished = false;
			knockbackAngle = curVelX;

			float max = 750f * RGame.SCALE_FACTOR;

			if (knockbackAngle < max) {
				knockbackAngle = max;
			}
			SoundManager.playSound(7);

			velocityY2 = velocityY / 3f;
			setVelocity(knockbackAngle, velocityY2);
			stateMachine.playDeath(new Callback<Integer>() {

				@Override
				public void onCallback(Integer pLandingCount) {
					if (pLandingCount == 1) {
						knockbackAngle = knockbackAngle * 2 / 3;
						velocityY2 = velocityY2 / 3;
						BloodEffectPool.getInstance().spawnBloodDrop(getX(), getY(), 1f, 4f);
					} else if (pLandingCount == 2) {
						knockbackAngle = knockbackAngle * 2 / 3;
						velocityY2 = velocityY2 / 3;
					} else if (pLandingCount == 3) {
						knockbackAngle = knockbackAngle * 2 / 3;
						velocityY2 = velocityY2 / 3;
					} else if (pLandingCount == 4) {
						knockbackAngle = knockbackAngle * 2 / 3;
						velocityY2 = velocityY2 / 3;
					} else if (pLandingCount == 5) {
						knockbackAngle = 0;
						velocityY2 = 0;
						BloodEffectPool.getInstance().spawnBloodDrop(getX(), getY(), 1f, 4f);
					} else if (pLandingCount == 6) {
						knockbackAngle = 0;
						velocityY2 = 0;
						finished = true;
					}

					setVelocity(knockbackAngle, velocityY2);
					Logger.info("SHero::getKilled() - getVelocityY() = ", getVelocityY2(), " - pLandingCount = ", pLandingCount);
				}
			});

			int numberDebris = MathUtils.random(6, 9);
			int type = stateMachine.getRiderConfig().getId();
			int bridType = 7;
			if (type != 0) {
				bridType = 8;
			}
			int flip = 1;
			float gap = 60 * RGame.SCALE_FACTOR;
			for (int i = 1; i <= numberDebris; i++) {
				final DebrisSprite piece = ZombiePiecePool.getInstance().obtainPiece(0);
				if (piece != null) {
					piece.setTextureRegion(TextureCache.getRegion(TextUtils.format("bike_piece_%d%d.png", type, MathUtils.random(1, bridType))));
					piece.setZIndex(mZIndex);
					float velX = (MathUtils.random(0, 300) * flip) * RGame.SCALE_FACTOR;
					float velY = (MathUtils.random(400, 800)) * RGame.SCALE_FACTOR;
					piece.launch(getCenterX(), 12 * RGame.SCALE_FACTOR, getY() - gap, 12 * RGame.SCALE_FACTOR, velX, velY, 0, gap);
					flip *= -1;
				}
			}
			ExplosionPool.getInstance().obtainDelayedExplosion(false, MathUtils.random(1.25f, 1.5f), mX, mY, mZIndex + 1);
		} else {
			setVelocity(0, 0);
			String deadName;
			int deadSide = 0;
			if (pDeathType != 0) {
				// dead pose 2
				deadName = "dead2";
				deadSide = ObstaclePool.getInstance().getCollisionSide(getX(), getY(), OBSTACLE_GAP, OBSTACLE_GAP * 3);
			} else {
				// dead pose 1
				deadName = "dead1";
				deadSide = ObstaclePool.getInstance().getCollisionSide(getX(), getY(), OBSTACLE_GAP, OBSTACLE_GAP);
			}

			if (deadSide == 1f) {
				setFlippedHorizontal(false);
			} else if (deadSide == -1f) {
				setFlippedHorizontal(true);
			}

			bodyAnim.playLoopingWith(deadName, true, 0, new LayeredAnimatedSprite.AnimationListener() {
				@Override
				public void onStart(LayeredAnimatedSprite.SpriteAnimation aSpriteAnimation) {

				}

				@Override
				public void onFinished(LayeredAnimatedSprite.SpriteAnimation aSpriteAnimation) {

				}

				@Override
				public void onRepeat(LayeredAnimatedSprite.SpriteAnimation aSpriteAnimation, int aLoopNumber) {

				}

				@Override
				public void onFrame(LayeredAnimatedSprite.SpriteAnimation aSpriteAnimation, int aFrameIndex) {
					if (!comboFlag && aFrameIndex > 15) {
						comboFlag = true;
						if (facingRight) {
							BloodEffectPool.getInstance().spawnBloodDrop(getX() + 75f * RGame.SCALE_FACTOR, getY(), 1f, 4f);
						} else {
							BloodEffectPool.getInstance().spawnBloodDrop(getX() - 75f * RGame.SCALE_FACTOR, getY(), 1f, 4f);
						}
					}
				}
			});
			legAnim.playLoopingRepeat(deadName, true, 0);
			armAnim.playLoopingRepeat(deadName, true, 0);
			gunAnim.playLoopingRepeat(deadName, true, 0);
		}
	}

	public void applyPush() {
		requestMove(moveX, aimSpeed);
	}

	public int getMaxEnergy() {
		return backPart.getValue();
	}

	public void startRun(Array<Quest3> pQuests) {
		cooldownTimer = GameData.getReviveCooldown();

		finished = true;
		if (!isRemovable()) {
			return;
		}
		dead = false;
		dying = false;
		hasPendingGun = false;
		dying2 = true;
		frontPart.setValue(1);
		setState(1);

		canFire = true;
		playIdle2();

		knockbackAngle = 0;

		if (burstMode) {
			hasPendingGun = false;
			dying = false;
			canFire = false;
			aimSpeed = 0;
			if (listener != null) {
				listener.onAttackEnd();
				listener.setLocked(false);
				listener.onAimChanged(false);
			}

			stateMachine.playRevive(new Callback<Void>() {
				@Override
				public void onCallback(Void aData) {
					canFire = true;

					QuickSlots m = GameData.getInstance().getItemBag();

					applyItem(m.getItem(13), true);
					if (listener != null) {
						listener.onDeath();
						listener.setLocked(true);
						listener.onAimChanged(true);
					}
				}
			});
		}
	}

	@Override
	public GunStats getData() {
		return heroData;
	}

	@Override
	public float getX() {
		return mX;
	}

	public void startShoot() {
		attacking2 = true;
		armAnim.playLoopingWith(gun.getGunInfo().getSound(), true, 0, new LayeredAnimatedSprite.AnimationListener() {
			@Override
			public void onStart(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {

			}

			@Override
			public void onFinished(LayeredAnimatedSprite.SpriteAnimation spriteAnimation) {
				firing = true;
				if (velocityX != 0f || velocityY != 0f) {
					applyPush();
				}
				armAnim.play(gun.getShootSound());
				gunAnim.play(gun.getShootSound());
				bodyAnim.play(gun.getShootSound());
			}

			@Override
			public void onRepeat(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {

			}

			@Override
			public void onFrame(LayeredAnimatedSprite.SpriteAnimation spriteAnimation, int i) {

			}
		});
		bodyAnim.playRepeat(gun.getGunInfo().getSound(), 0);
	}

	@Override
	public void setScale2(float scale) {

	}

	@Override
	public void setVelocityX(float pVelocityX) {
		super.setVelocityX(pVelocityX);
		if (controlLocked) {
			return;
		}
		inputVelocityX = pVelocityX;
	}

	@Override
	public void setVelocityY(float pVelocityY) {
		super.setVelocityY(pVelocityY);
		if (controlLocked) {
			return;
		}
		inputVelocityY = pVelocityY;
	}

	public int rollDamage() {
		int damage;
		if (boosted) {
			damage = (int) (ammoCapacity * damageScale * bonusMult);
		} else {
			damage = (int) this.damage;
		}
		int random = damage / 10;
		return damage + MathUtils.random(-random, random);
	}

	@Override
	public boolean isAlive() {

		return finished;
	}

	public float getShootCooldown() {
		return shootCooldown;
	}

	public float getMoveDistance() {
		return aimX;
	}

	public String getAnimName() {
		return animName;
	}

	public void setControlLocked(boolean b) {
		controlLocked = b;
	}

	@Override
	public int applyDamage(final int killedStrategy, int bounty, int hitSound, float fallDelay, int rushTimes) {
		if (Mission.isBikeRacing(bulletCount)) {
			if (!isVisible() || cooldownTimer > 0) {
				return 0;
			}

			if (isRemovable()) {
				if (MathUtils.randomBoolean()) {
					float th = getHeight() * MathUtils.random(1f, 1.25f) / 4f;
					if (facingRight) {
						EffectManager.spawnBurst(mX + MathUtils.random(30, 60) * RGame.SCALE_FACTOR, mY - th, th, mZIndex + 5, rushTimes);
					} else {
						EffectManager.spawnBurst(mX - MathUtils.random(30, 60) * RGame.SCALE_FACTOR, mY - th, th, mZIndex + 5, rushTimes);
					}
				}
			} else {
				takeDamage(killedStrategy, hitSound, rushTimes, false, false);

				float th = MathUtils.random(65, 80) * RGame.SCALE_FACTOR;
				EffectManager.spawnAnimatedHit(mX, mY - th, th, velocityX, mZIndex + 5, rushTimes);

				if (!dying) {
					if (stunTimer <= 0) {
						knockbackAngle -= 240f * RGame.SCALE_FACTOR;

						if (knockbackAngle < -120f * RGame.SCALE_FACTOR) {
							knockbackAngle = -120f * RGame.SCALE_FACTOR;
						}
						applyPush();
					}
				}
			}

			return 0;
		} else {
			return getHit(killedStrategy, bounty, hitSound, fallDelay, rushTimes, true);
		}
	}

	public int getHeroType() {
		return attackIndex;
	}

	public void setBikeData(Bike pBike) {
		burstMode = pBike != null;

		bikeVisual.setVisible(burstMode);
		setLayersEnabled(!burstMode);

		stunTimer = 0;

		bonusDamage2 = 0;
		bonusRange = 0;

		if (burstMode) {
			attackRange2 = RewardCalc.convertRate(pBike.getCurrentSpeed()) - bodyRange;
			boostRate = pBike.getCurrentAccel();
			attackTimer2 = pBike.getCurrentCtrl();
			backPart.setValue(pBike.getCurrentHp());
			frontPart.setValue(pBike.getCurrentHp());
			if (listener != null) {
				listener.onStatsChanged(frontPart.getValue(), backPart.getValue(), false, false, false);
			}

			nearRange = bodyRange;
			midRange = attackTimer2;

			if (stateMachine != null) {
				stateMachine.init(heroData.copy(), pBike);
			}
		} else {
			nearRange = 250f * RGame.SCALE_FACTOR;
			midRange = 125f * RGame.SCALE_FACTOR;
		}
	}

	public void setSucked(boolean pBeingSuck) {
		isDisabled = pBeingSuck;
		Logger.info("SHero::getSucked() - mBeingSuck = ", pBeingSuck);
		if (isDisabled) {
			setAlpha(0f);
			setVelocity2(0.0f, 0.0f);
			setVelocity(0.0f, 0.0f);
			setPush(0f, 0f);
			resetActions();
			onAttackFinished();
			dispose();
		} else {
			setAlpha(1f);
		}
	}

	public void setGearLevel(int pBurstIndex) {
		burstIndex = pBurstIndex;
	}

	@Override
	public boolean isMoving() {
		return attackIndex == 2;
	}

	@Override
	public boolean isRemovable() {
		if (DebugFlags.isGodMode()) {
			return false;
		}
		if (state == 3) {
			return true;
		}
		return frontPart.getValue() - comboCount <= 0;
	}

	public void setPush(float pBeingPush, float pBack) {
		moveX = pBeingPush;
		aimSpeed = pBack;
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		super.onManagedDraw(pGLState, pCamera);
		pGLState.pushModelViewGLMatrix();
		{
			applyTranslation(pGLState);

			if (burstMode && bikeVisual != null) {
				bikeVisual.onDraw(pGLState, pCamera);
			}
		}
		pGLState.popModelViewGLMatrix();
	}

	@Override
	protected void onManagedUpdate(float dt) {
		super.onManagedUpdate(dt);

		if (burstMode) {
			if (frontPart.getFloatValue() < backPart.getValue() * 0.45f) {
				if (!isRemovable()) {
					idleTimer += dt;
					if (idleTimer > dashSpeed) {
						idleTimer = 0;
						dashSpeed = (90f * RGame.SCALE_FACTOR) / velocityX;
						if (frontPart.getFloatValue() < backPart.getValue() * 0.15f) {
							dashSpeed = (30f * RGame.SCALE_FACTOR) / velocityX;
						} else if (frontPart.getFloatValue() < backPart.getValue() * 0.3f) {
							dashSpeed = (60f * RGame.SCALE_FACTOR) / velocityX;
						}
						if (dashSpeed > 0.15f) {
							dashSpeed = 0.15f;
						}

						final TweenSprite exp = ExplosionPool2.getInstance().spawnExplosion(2);
						if (exp == null) {
							return;
						}
						float scale = MathUtils.random(0.75f, 1f);
						exp.setScale(scale);
						exp.setAccelerating(false);
						// smoke at get damage effects
						float velY = -MathUtils.random(0, 120) * RGame.SCALE_FACTOR * ((knockbackAngle / (300f * RGame.SCALE_FACTOR)) + 1f);
						exp.setVelocity(0f, velY);
						float xDriff = -MathUtils.random(0, 600) * RGame.SCALE_FACTOR * ((knockbackAngle / (300f * RGame.SCALE_FACTOR)) + 1f);
						exp.setAcceleration(0f, xDriff);
						exp.setPosition(mX - exp.getWidthScaled() - MathUtils.random(0, 30) * RGame.SCALE_FACTOR, mY - exp.getWidthScaled() - MathUtils.random(-12, 12) * RGame.SCALE_FACTOR);
						exp.setAlpha(MathUtils.random(0.5f, 0.6f));
						exp.setZIndex(getZIndex() + (int) (MathUtils.random(-5, 5) * RGame.SCALE_FACTOR));
						float maxScale = MathUtils.random(90, 180);
						exp.scaleUniformOver(0.6f, exp.getScaleX(), exp.getScaleX() * 2f, false);
						exp.rotateOver(0.6f, 0f, maxScale, false);
						exp.fadeAlpha(0.75f, exp.getAlpha(), 0f, true);
					}
				}
			}

			if (bikeVisual != null) {
				bikeVisual.onUpdate(dt);
			}
			if (isRemovable() && isBlocked()) {
				updateCamera(dt);
			}
		}
	}

	public float getJumpHeight() {
		return jumpHeight;
	}

	public void setPaused(boolean pIsLoaded) {
		isLoaded = pIsLoaded;
	}

	@Override
	public boolean isBlocked() {
		return attackIndex == 1;
	}

	public int getHeroId() {
		return bulletCount;
	}

	public void setWaiting(boolean pInvincible) {
		isInvincible = pInvincible;
	}

	public void setVelocity2(float pVelocityX, float pVelocityY) {
		inputVelocityX = pVelocityX;
		inputVelocityY = pVelocityY;
	}

	public void playIdle() {
		if (attacking) {
			boolean isMini = gun != null && gun.hasType(16);
			String ideAnimName = isMini ? "idle3" : "idle2";
			legAnim.play(ideAnimName);
			bodyAnim.playLooping(ideAnimName, true);
			armAnim.playLooping(ideAnimName, true);
			gunAnim.playLooping(ideAnimName, true);
		} else {
			legAnim.play("idle");
			bodyAnim.playLooping("idle", true);
			armAnim.playLooping("idle", true);
			gunAnim.playLooping("idle", true);
		}
	}

    /** 초기화 */
    public void initState(GunStats data, WeaponBag weaponBag) {

	super.setData(data);

	cooldownTimer = 0;
	pendingItems.clear();
	autoAim = GameData.getInstance().isSupported();
	isStunned = false;
	setPositionRaw(-500, -500);
	setVelocity(0, 0);
	hasPendingRevive = false;
	blinkTimer = 0;

	heroData = (com.zensarel.game.zombieage3.data.Gun) data;
	attackState = heroData.getUpgradeCost();
	bonusMult = 1 + heroData.getBonus() / 100f;
	frameCount = heroData.getTalentSum(3);
	rate = heroData.getRate();
	cooldown = heroData.getTalentSum(6);

	gun = weaponBag.getCurrentGun();

	if (gun == null) {
	    gun = weaponBag.getFirstAvailableGun();
	}

	boosted = false;
	aimLocked = false;
	ignoreHits = false;

	SimpleSprite actorSprite = (SimpleSprite) SpriteCache.getCached("gfx/game/mc.json");
	initFromData(actorSprite, textureLibrary);
	bindGunAnimations(weaponBag);
	updateSpriteVisibility();

	bodySprite3 = findSprite("w12");

	String[] talents = heroData.getTalentNameList();
	for (int i = 0; i < talents.length; i++) {
	    heroData.setTalentLevel(indexOfSprite(talents[i]), i);
	}

	loadAnimations();
	setState(1);

	shotCount = 0;
	onGunChanged(gun);
	aimX = 0;
	maxX = Float.MAX_VALUE;
	bulletCount = -1;
	canFire = true;
	isAiming = false;
	dead = false;
	removable = false;
	paused = false;
	attackRateScale = 1;
	attackScale = 1;
	moveX = 0;
	aimSpeed = 0;
	baseRange = 0;

	ageTimer = GameData.getInitialAge();
	bonusTickTimer = 0;

	attackLocked = false;

	setColor(1, 1, 1);

	currentModifier = null;

	flashSprite2.setVisible(false);

	backPart.setValue(heroData.getDamage());
	frontPart.setValue(backPart.getValue());

	if (listener != null) {
	    if (!boosted) {
		listener.onStatsChanged(frontPart.getValue(), frontPart.getValue(), false, true, attackLocked);
	    }
	}

	isInvincible = false;
	baseX = 0;
	ammoFlashTimer = 0;
	baseDamage = 0;
	autoFireTimer = 0;
	knockX = 0;
	adrenalineValue = 0;
	damageScale = 1;
	healAmount = 0;
	comboCount = 0;
	blocked = false;
	ammoCount = 0;
	damageMultiplier = 0;
	isReloading = false;
	hasPendingGun = false;
	dying2 = true;
	firing = false;
	attackIndex = 1;
	isShielded = false;
	hitFlashTimer = 0;
	pendingFlip = false;
	burstIndex = 0;
	comboFlag = false;

	clearEntityModifiers();

	aimLine.setVisible(false);

	knockbackAngle = 90 * RGame.SCALE_FACTOR;

	setBikeData(null);
	finished = true;
	isDisabled = false;
    }

    @Override
    public void setFlippedHorizontal(boolean flipped) {
	super.setFlippedHorizontal(flipped);

	final boolean facingRight = isFlippedHorizontal();
	// The shots, melee and camera lead aim by the facingRight field, so it follows the flip.
	this.facingRight = facingRight;

	if (aimLine != null) {
	    aimLine.setScaleX(facingRight ? 1 : -1);
	}
	if (bodySprite != null && bodySprite.isVisible()) {
	    bodySprite.setFlippedHorizontal(!facingRight);
	    if (facingRight) {
		bodySprite.setPosition(getX() + flameOffsetX, getY() - flameOffsetY);
	    } else {
		bodySprite.setPosition(getX() - flameOffsetX - bodySprite.getWidthScaled(), getY() - flameOffsetY);
	    }
	}

	if (flashSprite != null && flashSprite.isVisible()) {
	    flashSprite.setFlippedHorizontal(!facingRight);
	    if (facingRight) {
		flashSprite.setShakePosition(getX() + gunFlashOffsetX, getY() - gunFlashOffsetY);
	    } else {
		flashSprite.setShakePosition(getX() - gunFlashOffsetX - flashSprite.getWidthScaled(), getY() - gunFlashOffsetY);
	    }

	}

	if (shadowSprite != null && shadowSprite.isVisible()) {
	    if (facesRight) {
		shadowSprite.setPosition(mX + glowOffsetX, mY - glowOffsetY - shadowSprite.getHeight() * 0.5f);
	    } else {
		shadowSprite.setPosition(mX - glowOffsetX - shadowSprite.getWidthScaled(), mY - glowOffsetY - shadowSprite.getHeight() * 0.5f);
	    }

	}
    }

@Override
public void setPosition(float pX, float pY) {
    if (!isVisible()) {
        super.setPosition(pX, pY);
        return;
    }

    float oldAttackRateScale = this.attackRateScale;
    float oldAttackScale = this.attackScale;

    if (burstMode && velocityX > 0) {
        final float[] bounds = getBounds();
        bounds[LANE_0] = mX;
        bounds[LANE_1] = mX + 90 * RGame.SCALE_FACTOR;
        if (stunTimer > 0) {
            bounds[2] -= 9 * RGame.SCALE_FACTOR;
            bounds[3] += 9 * RGame.SCALE_FACTOR;
        }

        // ===========Zombies===================//
        Array<Zombie> zombies = ZombiePool.getInstance().getLiveZombies();
        for (int i = 0, size = zombies.size; i < size; i++) {
            Zombie zom = zombies.get(i);
            if (zom.isDying() || !zom.isAlive() || zom.isUntouchable()) {
                continue;
            }
            if (isRemovable()) {
                bounds[LANE_0] = mX - GunnerActor.OBSTACLE_GAP;
                bounds[LANE_1] = mX + GunnerActor.OBSTACLE_GAP;
            }

            float[] targetBounds = zom.getBounds();
            if (zom.isCrawler() && stunTimer <= 0) {
                targetBounds[LANE_0] += 6 * RGame.SCALE_FACTOR;
                targetBounds[LANE_1] -= 12 * RGame.SCALE_FACTOR;
                targetBounds[2] += 3 * RGame.SCALE_FACTOR;
                targetBounds[3] -= 3 * RGame.SCALE_FACTOR;
            }

            final float space1 = targetBounds[LANE_0] - bounds[LANE_1];
            final float space2 = bounds[LANE_0] - targetBounds[LANE_1];
            final float space3 = targetBounds[2] - bounds[3];
            final float space4 = bounds[2] - targetBounds[3];

            final boolean disjointX = space1 > 0 || space2 > 0;
            final boolean disjointY = space3 > 0 || space4 > 0;
            if (disjointX || disjointY) {
                continue;
            }

            zom.onBump(getVelocityX(), false, attackIndex);

            int rand = MathUtils.random(0, 11);
            if (rand < 6) {
                SoundManager.playSound(55);
            } else if (rand < 7) {
                SoundManager.playSound(19);
            } else if (rand < 8) {
                SoundManager.playSound(40);
            } else {
                SoundManager.playSound(11);
            }

            if (isRemovable()) {
                continue;
            }

            if (zom.isCrawler()) {
                takeDamage(bumpDamage.getValue(), 2, -1, false, false);
                continue;
            }
            int damage = zom.getAttackDamage() / 2;
            Logger.info("SHero::setPosition() - damage = ", zom.getDamage());
            if (zom.getEnrageLevel() > 0) {
                damage *= 2;
            }

            if (dying || stunTimer > 0) {
                BikeTutGroup tutGroup = GameData.getInstance().getPlayerStats().getSubGroup();
                if (tutGroup.isCurrentStep(1)) {
                    tutGroup.onSpeedMilestone();
                }
            } else {
                takeDamage(damage, 2, -1, false, false);

                knockbackAngle -= 360 * RGame.SCALE_FACTOR;
                if (knockbackAngle < -120 * RGame.SCALE_FACTOR) {
                    knockbackAngle = -120 * RGame.SCALE_FACTOR;
                }

                applyPush();
            }
        }

        // ==============Obstacles=================//
        Array<Obstacle> obstacles = ObstaclePool.getInstance().getAllSprites();

        for (int i = 0; i < obstacles.size; i++) { // a hit obstacle leaves the array at once
            Obstacle obstacle = obstacles.get(i);

            if (obstacle == null || obstacle.isDestroyed()) {
                continue;
            }

            if (isRemovable()) {
                bounds[LANE_0] = mX - GunnerActor.OBSTACLE_GAP;
                bounds[LANE_1] = mX + GunnerActor.OBSTACLE_GAP;
            }

            float[] targetBounds = obstacle.getHitBox();

            final float space1 = targetBounds[LANE_0] - bounds[LANE_1];
            final float space2 = bounds[LANE_0] - targetBounds[LANE_1];
            final float space3 = targetBounds[2] - bounds[3];
            final float space4 = bounds[2] - targetBounds[3];

            final boolean disjointX = space1 > 0 || space2 > 0;
            final boolean disjointY = space3 > 0 || space4 > 0;
            if (disjointX || disjointY) {
                continue;
            }

            if (obstacle.isRepairable()) {
                obstacle.fireHit(getVelocityX(), attackIndex);
                GameData.getInstance().restartRound();
                int damage = obstacle.getMaxHealth();

                if (isRemovable()) {
                    continue;
                }

                if (dying || stunTimer > 0) {
                    takeDamage(damage / 2, 2, -1, false, false);
                } else {
                    takeDamage(damage, 2, -1, false, false);

                    knockbackAngle -= 360 * RGame.SCALE_FACTOR;
                    if (knockbackAngle < -120 * RGame.SCALE_FACTOR) {
                        knockbackAngle = -120 * RGame.SCALE_FACTOR;
                    }
                }
                applyPush();
            } else {
                if (isRemovable()) {
                    continue;
                }

                takeDamage(bumpDamage.getValue(), 2, -1, false, false);
            }
        }
    } else {
        // ==============Blocking obstacles=================//
        Array<Obstacle> obstacles = ObstaclePool.getInstance().getAllSprites();
        final int max = obstacles.size;
        float[] myBounds = getBounds();

        float boundW = 10 * RGame.SCALE_FACTOR * 2;
        float boundH = 10 * RGame.SCALE_FACTOR * 2;
        this.attackRateScale = this.attackScale = 1;
        int oldAmmo = ammoCount;
        blocked = false;
        bodySprite2 = null;

        if (controlLocked && damageMultiplier <= 0) {
            ammoCount = 0;
            for (int j = max - 1; j >= 0; j--) {
                final Obstacle target = obstacles.get(j);
                if (target.isDestroyed()) {
                    continue;
                }
                final float[] targetBounds = target.getHitBox();

                final float disX1 = myBounds[0] - targetBounds[1];
                final float disX2 = targetBounds[0] - myBounds[1];
                final float disY1 = myBounds[2] - targetBounds[3];
                final float disY2 = targetBounds[2] - myBounds[3];

                final boolean disjointX = disX1 > 0 || disX2 > 0;
                final boolean disjointY = disY1 > 0 || disY2 > 0;

                if (disjointX || disjointY) {
                    continue;
                }

                if (velocityX <= 0 && disX1 <= 0 && disX1 >= -boundW) {
                    bodySprite2 = target;
                    pX = targetBounds[1] + GunnerActor.OBSTACLE_GAP;
                    this.attackScale = 3f;
                    if (target.isRepairable()) {
                        blocked = true;
                    }
                    if (target.getID() != 14) {
                        if (oldAmmo == 3 || oldAmmo == 4) {
                            ammoCount = oldAmmo;
                        } else if (velocityY > 0) {
                            ammoCount = 4;
                        } else {
                            ammoCount = 3;
                        }
                    } else if (target.isActive()) {
                        if (target.getLane() == LANE_0) {
                            ammoCount = 4;
                        } else if (target.getLane() == LANE_2) {
                            ammoCount = 3;
                        } else {
                            if (target.getSpawnIndex() == 0) {
                                ammoCount = 3;
                            } else {
                                ammoCount = 4;
                            }
                        }
                    }
                    break;
                } else if (velocityX >= 0 && disX2 <= 0 && disX2 >= -boundW) {
                    bodySprite2 = target;
                    pX = targetBounds[0] - GunnerActor.OBSTACLE_GAP;
                    this.attackScale = 3f;
                    if (target.isRepairable()) {
                        blocked = true;
                    }
                    if (target.getID() != 14) {
                        if (oldAmmo == 3 || oldAmmo == 4) {
                            ammoCount = oldAmmo;
                        } else if (velocityY > 0) {
                            ammoCount = 4;
                        } else {
                            ammoCount = 3;
                        }
                    } else if (target.isActive()) {
                        if (target.getLane() == LANE_0) {
                            ammoCount = 4;
                        } else if (target.getLane() == LANE_2) {
                            ammoCount = 3;
                        } else {
                            if (target.getSpawnIndex() == 0) {
                                ammoCount = 3;
                            } else {
                                ammoCount = 4;
                            }
                        }
                    }
                    break;
                } else if (velocityY <= 0 && disY1 <= 0 && disY1 >= -boundH) {
                    bodySprite2 = target;
                    pY = targetBounds[3] + GunnerActor.SAFE_MARGIN;
                    if (this.attackScale == 1) {
                        this.attackRateScale = 3f;
                    }

                    if (oldAmmo == 1 || oldAmmo == 2) {
                        ammoCount = oldAmmo;
                    } else {
                        if (velocityX > 0) {
                            ammoCount = 2;
                        } else {
                            ammoCount = 1;
                        }
                    }
                    break;
                } else if (velocityY >= 0 && disY2 <= 0 && disY2 >= -boundH) {
                    bodySprite2 = target;
                    pY = targetBounds[2] - GunnerActor.SAFE_MARGIN;
                    if (this.attackScale == 1) {
                        this.attackRateScale = 3f;
                    }

                    if (oldAmmo == 1 || oldAmmo == 2) {
                        ammoCount = oldAmmo;
                    } else {
                        if (velocityX > 0) {
                            ammoCount = 2;
                        } else {
                            ammoCount = 1;
                        }
                    }
                    break;
                }
            }
            // no contact this frame: keep the previous contact side for a short while
            if (ammoCount == 0 && oldAmmo > 0) {
                damageMultiplier = 0.05f;
                ammoCount = oldAmmo;
            }
        } else {
            for (int j = max - 1; j >= 0; j--) {
                final Obstacle target = obstacles.get(j);
                if (target.isDestroyed()) {
                    continue;
                }
                final float[] targetBounds = target.getHitBox();

                final float disX1 = myBounds[0] - targetBounds[1];
                final float disX2 = targetBounds[0] - myBounds[1];
                final float disY1 = myBounds[2] - targetBounds[3];
                final float disY2 = targetBounds[2] - myBounds[3];

                final boolean disjointX = disX1 > 0 || disX2 > 0;
                final boolean disjointY = disY1 > 0 || disY2 > 0;

                if (disjointX || disjointY) {
                    continue;
                }

                // 1 and 2: horizontal contact, 3 and 4: vertical contact, 0: none
                final int side;

                if (disX1 <= 0 && disX1 >= -boundW) {
                    if (disY1 <= 0 && disY1 >= -boundH && Math.abs(disY1) * 2 < Math.abs(disX1)) {
                        side = 4;
                    } else if ((disY2 <= 0 && disY2 >= -boundH) && Math.abs(disY2) * 2 < Math.abs(disX1)) {
                        side = 3;
                    } else {
                        side = 2;
                    }
                } else if (disX2 <= 0 && disX2 >= -boundW) {
                    if (disY1 <= 0 && disY1 >= -boundH && Math.abs(disY1) * 2 < Math.abs(disX2)) {
                        side = 4;
                    } else if ((disY2 <= 0 && disY2 >= -boundH) && Math.abs(disY2) * 2 < Math.abs(disX2)) {
                        side = 3;
                    } else {
                        side = 1;
                    }
                } else if (disY1 <= 0 && disY1 >= -boundH) {
                    side = 4;
                } else if (disY2 <= 0 && disY2 >= -boundH) {
                    side = 3;
                } else {
                    side = 0;
                }

                if (side == 2 /*Left*/) {
                    // With inputVelocityX positive, a left contact only nudges pX one unit
                    // further out and does not count as a block; the right side does the same when
                    // the timer is negative.
                    if (inputVelocityX > 0) {
                        pX = targetBounds[1] + GunnerActor.OBSTACLE_GAP + 1;
                        continue;
                    }

                    pX = targetBounds[1] + GunnerActor.OBSTACLE_GAP;
                    bodySprite2 = target;
                    this.attackScale = 3;
                    if (target.isRepairable()) {
                        blocked = true;
                    }
                    continue;
                }

                if (side == 1 /*Right*/) {
                    if (inputVelocityX < 0) {
                        pX = targetBounds[0] - GunnerActor.OBSTACLE_GAP - 1;
                        continue;
                    }

                    pX = targetBounds[0] - GunnerActor.OBSTACLE_GAP;
                    bodySprite2 = target;
                    this.attackScale = 3;
                    if (target.isRepairable()) {
                        blocked = true;
                    }
                    continue;
                }

                if (side == 4) {
                    // The sign of inputVelocityY chooses which vertical contact is skipped, in the same way
                    // as inputVelocityX does for horizontal ones.
                    if (inputVelocityY > 0) {
                        pY = targetBounds[3] + GunnerActor.SAFE_MARGIN + 1;
                        continue;
                    }
                    pY = targetBounds[3] + GunnerActor.SAFE_MARGIN;
                    bodySprite2 = target;
                    if (this.attackScale == 1) {
                        this.attackRateScale = 3;
                    }
                    break;
                }

                if (side == 3) {
                    if (inputVelocityY < 0) {
                        pY = targetBounds[2] - GunnerActor.SAFE_MARGIN - 1;
                        continue;
                    }
                    pY = targetBounds[2] - GunnerActor.SAFE_MARGIN;
                    bodySprite2 = target;
                    if (this.attackScale == 1) {
                        this.attackRateScale = 3;
                    }
                    break;
                }
            }
        }

        Array<Helicopter> actives = HelicopterPool.getInstance().getActive();
        for (int i = actives.size - 1; i >= 0; i--) {
            Helicopter helicopter = actives.get(i);
            if (helicopter.isBusy()) {
                continue;
            }
            float[] heliBounds = helicopter.getHitBounds();

            final float disX1 = myBounds[0] - heliBounds[1];
            final float disX2 = heliBounds[0] - myBounds[1];
            final float disY1 = myBounds[2] - heliBounds[3];
            final float disY2 = heliBounds[2] - myBounds[3];

            final boolean disjointX = disX1 > 0 || disX2 > 0;
            final boolean disjointY = disY1 > 0 || disY2 > 0;

            if (disjointX || disjointY) {
                if (isMoving()) {
                    helicopter.setReady(false);
                }
                continue;
            }
            if (isMoving()) {
                helicopter.setReady(true);
            }

            if (velocityX < 0 && disX1 <= 0 && disX1 >= -boundW) {
                pX = heliBounds[1] + GunnerActor.OBSTACLE_GAP;
                this.attackScale = 3;
                break;
            } else if (velocityX > 0 && disX2 <= 0 && disX2 >= -boundW) {
                pX = heliBounds[0] - GunnerActor.OBSTACLE_GAP;
                this.attackScale = 3;
                break;
            } else if (velocityY < 0 && disY1 <= 0 && disY1 >= -boundH) {
                pY = heliBounds[3] + GunnerActor.SAFE_MARGIN;
                this.attackRateScale = 3;
                break;
            } else if (velocityY > 0 && disY2 <= 0 && disY2 >= -boundH) {
                pY = heliBounds[2] - GunnerActor.SAFE_MARGIN;
                this.attackRateScale = 3;
                break;
            }
        }
    }

    if (isLoaded) {
        float battleMinX = listener.scaleDamage(pX);
        float battleMaxX = getCameraMaxX();
        float moveTempAim = getWidth() * 0.3f;
        if (isBlocked()) {
            if (pX < battleMinX + moveTempAim) {
                pX = battleMinX + moveTempAim;
                this.attackScale = 3;
            }
            if (pX > battleMaxX - moveTempAim) {
                pX = battleMaxX - moveTempAim;
                this.attackScale = 3;
            }
        }
    } else if (isMoving() && isBlocked()) {
        float battleMinX = BackupPool.getInstance().getPlayer().getCameraMinX();
        float battleMaxX = BackupPool.getInstance().getPlayer().getCameraMaxX();
        float moveTempAim = getWidth() * 0.3f;
        if (pX < battleMinX + moveTempAim) {
            pX = battleMinX + moveTempAim;
            this.attackScale = 3;
        }
        if (pX > battleMaxX - moveTempAim) {
            pX = battleMaxX - moveTempAim;
            this.attackScale = 3;
        }
    }

    if (pY < middleY) {
        pY = middleY;
        this.attackRateScale = 3;
    } else if (pY > topY) {
        pY = topY;
        this.attackRateScale = 3;
    }

    if (pX < aimX) {
        pX = aimX;
    } else if (pX > maxX) {
        pX = maxX;
    }

    if (this.attackRateScale != oldAttackRateScale || this.attackScale != oldAttackScale) {
        applyPush();
    }

    for (int i = 0, size = childSprites.size; i < size; i++) {
        FrameAnimationEntity child = childSprites.get(i);
        child.setPosition(pX, pY);
    }

    super.setPosition(pX, pY);
}

@Override
public void setVisible(boolean pVisible) {
    bodySprite.setVisible(false);
    flashSprite.setVisible(false);
    shadowSprite.setVisible(false);

    bodySprite.clearEntityModifiers();
    flashSprite.clearEntityModifiers();
    shadowSprite.clearEntityModifiers();

    super.setVisible(pVisible);
}

@Override
public void setZIndex(int pZIndex) {
    bodySprite.setZIndex(pZIndex - 1);
    flashSprite.setZIndex(pZIndex - 1);
    shadowSprite.setZIndex(pZIndex - 2);
    flashSprite2.setZIndex(pZIndex + 1);

    BloodEffectPool.getInstance().setSpritesZIndex(pZIndex, isMoving());
    BloodEffectPool.getInstance().adjustSprites(getX(), getY(), isMoving());

    super.setZIndex(pZIndex);
}

public void playIdle2() {
    setVelocity(0, 0);
    legAnim.playLooping("idle", true);
    bodyAnim.playLooping("idle", true);
    armAnim.playLooping("idle", true);
    gunAnim.playLooping("idle", true);
}

public void setOffset(float dirX, float dirY) {
    this.armorValue = dirX;
    this.elapsedTime = dirY;
}

public boolean isRunning() {
    return controlLocked;
}

public void setTargetY(float value, boolean isBurning) {
    if (isBurning) {
        lastX2 = lastY2;
        lastY2 = value;
    } else {
        burning = false;
        lastX2 = value;
        lastY2 = value;
        return;
    }

    burning = true;
}

@Override
public float[] getBounds() {
    boundsBuffer[0] = mX - GunnerActor.OBSTACLE_GAP;
    boundsBuffer[1] = mX + GunnerActor.OBSTACLE_GAP;
    boundsBuffer[2] = mY - GunnerActor.SAFE_MARGIN;
    boundsBuffer[3] = mY + GunnerActor.SAFE_MARGIN;

    if (boostActive) {
        boostActive = true;
        Rectangle rect = new Rectangle(-GunnerActor.OBSTACLE_GAP, -GunnerActor.SAFE_MARGIN, GunnerActor.OBSTACLE_GAP * 2, GunnerActor.SAFE_MARGIN * 2, RGame.vbo);
        rect.setColor(1, 0, 0);
        rect.setAlpha(0.5f);
        this.attachChild(rect);
    }
    return boundsBuffer;
}

public boolean isDisabled() {
    return isDisabled;
}

public void setInputLocked(boolean active) {
    hasPendingRevive = active;
}

@Override
public int getAnimationFrame(int damage, int duration) {
    if (boosted) {
        return 0;
    }

    // talent 10 lowers both values by its percentage
    float reduction = 1 - 1f * heroData.getTalentSum(10) / 100;
    int reducedDuration = (int) (duration * reduction);

    if (attackLocked) {
        animSpeed = reducedDuration;
        bonusDamage = (int) (damage * reduction);
        return 0;
    }

    int dealt = applyDamage(0, damage, 1, 0, 0);

    animSpeed = reducedDuration;

    return dealt;
}

	public void playShootAnim() {
		accel = 0.0f;
		// aiming weapon types hold the aim state until the shot animation ends
		if (gun.hasType(4) || gun.hasType(15) || gun.hasType(16)) {
			attacking = false;
			isAiming = true;
			canTurn = false;
		}

		// Speed up animation for shooting
		armAnim.setFps(armAnim.getFrameRate() * 2.0f);
		bodyAnim.setFps(bodyAnim.getFrameRate() * 2.0f);

		armAnim.setDirection(1);

		if (isBlocked() && autoAim || isMoving()) {
			// face the threat before the shot
			updateFlip();
		}

		armAnim.playLoopingWith(gun.getGunInfo().getSound(), true, 0, new LayeredAnimatedSprite.AnimationListener() {
			@Override
			public void onStart(LayeredAnimatedSprite.SpriteAnimation pAnimatedSprite) {

			}

			@Override
			public void onFrame(LayeredAnimatedSprite.SpriteAnimation pAnimatedSprite, int pFrameIndex) {

			}

			@Override
			public void onRepeat(LayeredAnimatedSprite.SpriteAnimation pAnimatedSprite, int pRepeatCount) {

			}

			@Override
			public void onFinished(LayeredAnimatedSprite.SpriteAnimation animation) {
				// Restore Speed after finished
				armAnim.setFps(armAnim.getFrameRate());
				bodyAnim.setFps(bodyAnim.getFrameRate());
				if (gun.hasType(4) || gun.hasType(15) || gun.hasType(16)) {
					if (!isRunning()) {
						// aim line is only shown for type 4
						if (gun.hasType(4)) {
							aimLine.setVisible(true);
						} else {
							aimLine.setVisible(false);
						}
						aimLine.setColor(1.0f, 0.0f, 0.0f);
						updateHealthBar();
					}
					// type 16 uses the third idle/walk set, the others the second
					boolean hasIdle3 = gun != null && gun.hasType(16);
					String idleAnim = hasIdle3 ? "idle3" : "idle2";
					String walkAnim = hasIdle3 ? "walk3" : "walk2";
					if (moveDirX != 0 || moveDirY != 0) {
						armAnim.playLoopingRange(walkAnim, true, legAnim.getFrameIndex() - 1, -1);
						bodyAnim.playLoopingRange(walkAnim, true, legAnim.getFrameIndex() - 1, -1);
					} else {
						armAnim.play(idleAnim);
						bodyAnim.play(idleAnim);
					}

					attacking = true;
					isAiming = false;
					float vx = getVelocityX(), vy = getVelocityY2();
					boolean isStationary = (vx == 0 && vy == 0);

					if (isStationary) {
						playIdle();
					} else {
						requestMove(vx, vy);
					}
				} else {
					firing = true;
					if (moveDirX != 0 || moveDirY != 0) {
						applyPush();
					}

					armAnim.play(gun.getShootSound());
					gunAnim.play(gun.getShootSound());
				}
			}
		});

		bodyAnim.playLoopingRepeat(gun.getGunInfo().getSound(), true, 0);
		gunAnim.playLoopingRepeat(gun.getGunInfo().getSound(), true, 0);

		// legs only take the fire animation when they are not idling or walking
		if (!(legAnim.isPlaying("idle") || legAnim.isPlaying("idle2") || legAnim.isPlaying("walk") || legAnim.isPlaying("walk2") || legAnim.isPlaying("idle3") || legAnim.isPlaying("walk3"))) {
			legAnim.playLoopingRepeat(gun.getGunInfo().getSound(), true, 0);
		}

	}

	public boolean isKnockedBack() {
		return baseDamage > 0 || isInvincible;
	}

	public void setListener(HeroListener listener) {
		this.listener = listener;
	}

	public boolean isScaledUp() {
		return damageScale > 1.0f;
	}

	public void setAnimListener(RocketSprite.RocketListener animListener) {
		this.animListener = animListener;
	}

	// ── Firing ────────────────────────────────────────────────────────────
	public void tickFire() {
		dying = true;
		if ((inputBlocked && !inputOverride) || aimLocked) {
			return;
		}

		hasReloaded = true;
		hadHeavyAmmo = false;
		pendingShots = isBusy;
		sendShotMessage(0);

		if (aimLocked || isRemovable()) {
			return;
		}

		if (burstMode) {
			if (stunTimer <= 0 && !isRemovable() && stateMachine.raiseUp()) {
				if (knockbackAngle <= 0) {
					knockbackAngle += boostRate;
					if (knockbackAngle > attackRange2) {
						knockbackAngle = attackRange2;
					}
					applyPush();
				}
			}
			return;
		}

		if (boosted) {
			int ammoLeft = aimPoint.decode();
			if (ammoLeft <= 0) {

				if (fireTimer >= attackCooldown) {
					baseRange += fireTimer;
					fireTimer = 0f;
					// the out-of-ammo message is throttled to one per 0.25s
					if (baseRange > 0.25f) {
						int lang = RGame.getContext().getGameRef().getLanguage().getIndex();
						if (lang == MultiLanguageManager.Language.TH.getIndex()) {
							TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight() + RGame.SCALE_FACTOR * 25).setColor(1, 1, 1);
						} else if (lang == MultiLanguageManager.Language.VI.getIndex()) {
							TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight()).setColor(1, 1, 1);
						} else if (lang == MultiLanguageManager.Language.RU.getIndex()) {
							TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight() + RGame.SCALE_FACTOR * 25).setColor(1, 1, 1);
						} else {
							// Floating Text for Ammo Empty
							TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight() + RGame.SCALE_FACTOR * 25).setColor(1, 1, 1);
						}
						baseRange = 0f;

						if (gun.getId() == 18) {
							SoundManager.playSound(60);
						} else {
							SoundManager.playSound(17);
						}
					}

				}

				if (bulletCount == 3 || bulletCount == 103) {
					die();
				}
				return;
			}

			if (fireTimer >= attackPowerB) {
				Logger.info("SHero::fireTouch() FIRE!!!!!!!");

				fire();
				fireTimer = 0f;
			}

			firing = true;
			if (moveDirX != 0 || moveDirY != 0) {
				applyPush();
			}
		} else {

			canFire = true;
			isAiming = false;
			if ((pendingSkill != 0) && !startFiring(false)) {
				SoundManager.playSound(15);
				return;
			}

			if (gun.getTypeId() == 11 || gun.getTypeId() == 13) {
				if (dead) {
					onGunChanged(secondaryGun);
				}
				return;
			}

			if (gun != null && gun.getAmmo() <= 0) {
				if (gun.isEquipped()) {
					// An empty picked-up gun leaves the special slot at once. Otherwise the throttled
					// message appears and the next gun with shots is taken at most once per cooldown.
					GameData.getInstance().getInventory().clearSpecialSlot();
				} else {

					if (fireTimer >= attackCooldown) {
						baseRange += fireTimer;
						fireTimer = 0f;
						if (baseRange > 0.25f) {
							int lang = RGame.getContext().getGameRef().getLanguage().getIndex();
							if (lang == MultiLanguageManager.Language.TH.getIndex()) {
								TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight() + RGame.SCALE_FACTOR * 25).setColor(1, 1, 1);
							} else if (lang == MultiLanguageManager.Language.VI.getIndex()) {
								TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight()).setColor(1, 1, 1);
							} else if (lang == MultiLanguageManager.Language.RU.getIndex()) {
								TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight() + RGame.SCALE_FACTOR * 25).setColor(1, 1, 1);
							} else {
								// Floating Text for Ammo Empty
								TextAlertPool.getInstance().obtainText(2, RES.ingame_msg_out_of_ammo, mX, mY - getHeight() + RGame.SCALE_FACTOR * 25).setColor(1, 1, 1);
							}
							baseRange = 0f;

							if (gun.getId() == 18) {
								SoundManager.playSound(60);
							} else {
								SoundManager.playSound(17);
							}
						}

						GameData.getInstance().getInventory().nextGunWithShots();
					}
				}

				return;
			}

			switch (gun.getTypeId()) {
			case 0:
			case 2:
			case 8:
			case 11:
			case 13:
				if (fireTimer >= attackCooldown) {
					fire();
					fireTimer = 0f;
				}
				break;
			case 1:
			case 3:
			case 6:
			case 7:
			case 10:
				firing = true;
				if (gun.getAmmo() > 0) {
					if (fireTimer >= attackCooldown) {
						fire();
						fireTimer = 0f;
					}
				} else {
					firing = false;
					if (listener != null) listener.onAmmoChanged(); // out of ammo
					fireTimer = 0f;
				}

				if (moveDirX != 0 || moveDirY != 0) {
					applyPush();
				}
				break;
			case 4:
			case 15:
			case 16:
				if (fireTimer >= attackCooldown) {
					playShootAnim();
					fireTimer = 0f;
				}
				break;
			case 5:
				startShoot();
				break;
			default:
				if (fireTimer >= attackCooldown) {
					fire();
					fireTimer = 0f;
				}
				break;
			}

		}

	}

	protected void loadAnimations() {

		// update body sprite region
		ITextureRegion gunBody = TextureCache.getRegion(heroData.getGunTitle());
		String model = heroData.getModel();
		findSprite(model).setTextureRegion(gunBody);

		// Heavy models also carry the overlays #1 and #2 with the same region
		if (heroData.isHeavyType()) {
			findSprite(model + "#" + 1).setTextureRegion(gunBody);
			findSprite(model + "#" + 2).setTextureRegion(gunBody);
		}

		// Update Flip Sprite
		TextureSprite flipSprite = findSprite("flip_" + heroData.getModel());
		flipSprite.setTextureRegion(gunBody);
		flipSprite.mirrored = true;
	}

	protected boolean hasTargetInRange(float range) {
		if (gun.getId() == 18) {
			range *= 0.25f;
		}
		SparseArray<Zombie> zombies = ZombiePool.getInstance().getZombies();

		for (int i = 0, n = zombies.size(); i < n; i++) {
			Zombie zombie = zombies.valueAt(i);
			if (!zombie.isAlive()) {
				continue;
			}
			if (checkZombieHit(zombie, range) != 0) {
				return true;
			}

		}
		return false;

	}

	public void moveTo(float aimX, float maxX) {
		this.aimX = aimX;
		this.maxX = maxX;
	}

	public void updateFlip() {
		int direction = getThreatDirectionWide();
		if (direction == 0) {
			return;
		}
		if ((direction == 1 || direction == 3) && isFlippedHorizontal()) {
			int finalDirection = getThreatDirection();
			if (finalDirection == 2 || finalDirection == 3) {
				// threat on the other side as well: do not turn
				pendingFlip = false;
				return;
			}

			pendingFlip = true;
			// cooldown before the turn, at least half a second
			burstCooldown = attackCooldown * 1.5f;
			if (burstCooldown < 0.5f) {
				burstCooldown = 0.5f;
			}
		}
		else if ((direction == 2 || direction == 3) && !isFlippedHorizontal()) {
			int finalDirection = getThreatDirection();
			if (finalDirection == 1 || finalDirection == 3) {
				// threat on the other side as well: do not turn
				pendingFlip = false;
				return;
			}

			pendingFlip = true;
			burstCooldown = attackCooldown * 1.5f;
			if (burstCooldown < 0.5f) {
				burstCooldown = 0.5f;
			}
		}
	}

	public boolean isStunned() {
		return stunTimer > 0;
	}

	public void setGhost(boolean ghostMode) {
		this.ghostMode = ghostMode;
		bulletPool = null;
	}

	public boolean isDead()
	{
		return dead;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	/**
	 * True while the body plays one of the get_hit reactions.
	 */
	private boolean isHurt()
	{
		return bodyAnim.getCurrentName().startsWith("get_hit");
	}

	/**
	 * Clears the attack and aim flags, as a gun change does.
	 */
	private void resetActions()
	{
		attacking = false;
		attacking2 = false;
		isAiming = false;
		firing = false;
		actionLocked = false;
	}

	/**
	 * Keeps the gun as the one the hero returns to when the boost or bike ends.
	 */
	private void holdGun(Gun heldGun)
	{
		secondaryGun = heldGun;
	}

	/**
	 * Any hero other than the local player (BackupPool's player) is a remote copy.
	 */
	private boolean isRemote()
	{
		return this != BackupPool.getInstance().getPlayer();
	}

	/**
	 * The local player's moves and shots are sent to the other players.
	 */
	public void setNetworkSynced(boolean synced)
	{
		isMainPlayer = synced;
	}
}
