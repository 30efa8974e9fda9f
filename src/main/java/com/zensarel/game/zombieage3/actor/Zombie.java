/*
 * Runs one zombie's life on screen: reset and initStats load a type template, then each frame
 * onManagedUpdate ticks its timers, runs the find, chase and attack loop, and clamps it to the
 * road band. Every weapon entry point funnels into applyDamageInternal, which spends armor before
 * health and calls kill once health reaches zero. kill notifies the listener and starts a fade of
 * up to one second, after which the unit marks itself dead and returns to ZombiePool. Targets come
 * from ZombiePool's blockers, and subclasses fill the empty hooks.
 */
package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.zombieage3.gui.HealthBar;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import com.zensarel.game.zombieage3.sprite.SortingSprite;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;

/**
 * One on-screen zombie, pooled by ZombiePool and the base of ZombieBoss and the bosses. It walks
 * toward the nearest actor inside the road band, attacks it in range, takes hits (slow, stun,
 * knockback, burn, freeze) and dies when its health runs out. Bosses override the AI hooks.
 */
public class Zombie extends LayeredAnimatedSprite implements DepthSortable {
	/** Told when a zombie dies; GameScene counts kills and rewards through it. */
	public static interface ZombieListener {
		/**
		 * Called once per death from kill, with the hit type of the finishing blow; a zombie that
		 * is no longer alive cannot reach kill again.
		 */
		public void onZombieKilled(Zombie zombie, int hitType);
	}

	/**
	 * reset sets STATE_WALK, kill sets STATE_DYING and the end of the fade sets STATE_DEAD; this
	 * class never assigns IDLE or ATTACK itself.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_WALK = 1;
	public static final int STATE_ATTACK = 2;
	public static final int STATE_DYING = 3;
	public static final int STATE_DEAD = 4;

	protected GameScene director;
	protected ZombieListener listener;
	protected IEntity parentLayer;
	protected com.zensarel.game.zombieage3.data.Zombie data;
	/**
	 * reset assigns the same template to both data and zombieData.
	 */
	protected com.zensarel.game.zombieage3.data.Zombie zombieData;
	protected HealthBar healthBar;
	protected Rectangle tint;

	protected LayeredAnimatedSprite.SpriteAnimation bodyAnim, mainAnimation, layerAnimation, fxAnim, upperAnim, lowerAnim, layerAnim, footAnim;
	protected LayeredAnimatedSprite.SpriteAnimation bodySprite, overlaySprite;

	protected Actor target, currentTarget, hitTarget;
	protected String currentAnim = "", animName = "";

	protected int state, phase, status, stageId, level, zombieId, lane, tickRate, actionCode;
	protected int health, armor, baseDamage, attackDamage, damage, maxShield, shield;
	protected float freezeTime;
	protected int stunTime, knockbackTime, knockbackSpeed, stunTimer, hurtTimer;
	protected int middleY, midRange, missionType, missionId, gameMode, eventType, value;
	protected int dashDist, attackAccum, currentAttackAnimation, waitTime, targetKind, aimMode;
	protected int maxHealth, maxArmor;
	protected float scaledSize, attackRange, rangeX, rangeY, bodyHeight;
	protected float attackTimer, burnTimer, freezeTimer, poisonTimer, bleedTimer, slowTimer, slowRate, delay;
	protected float nextX, nextY, moveTargetX, moveTargetY, spawnX, spawnY, aimX;
	protected float minX, maxX, minY, maxY, minMoveX, maxMoveX, minMoveY, maxMoveY;
	protected float radiusX, radiusY, walkRadiusX, walkRadiusY, normalRadiusX, normalRadiusY;
	protected float runRadiusX, runRadiusY, fastRadiusX, fastRadiusY;
	protected float speed, curSpeed, walkSpeed, runSpeed, moveSpeedX, moveSpeedY, minSpeed, maxSpeed;
	protected float curRatio, walkRatio, runRatio, frostLevel, bloodLevel;
	protected float impulseX, impulseY, carryX, carryY, pushTimer, pushDistance;
	protected float barOffsetX, barOffsetY, dashAccum, dashTime, fadeAlpha = 1f;
	/**
	 * dying stays true from kill until the fade ends; only then is dead set, and the unit goes
	 * back to the pool.
	 */
	protected boolean dead, dying, dormant, rising, flying, infected, crawler, elite, summoned, recycled;
	protected boolean moving, stunned, running, attackReady, paused, hurt, engaged, movingToTarget;
	protected boolean facingRight, flipped, enraged, sliding, stopped, aiActive, aiEnabled = true;
	protected boolean retargetDue, needsRetarget, retargetNeeded, retargetable = true, retarget;
	protected boolean tinted, skillLanded, knockedBack, dash, readyAttack, aiming, targetingEnabled = true;
	protected boolean enabled = true, skillActive, wasHit, attacking, loaded, indicatorVisible;
	protected boolean canAttack = true, hitFlag, spawnedAtStart, initialSpawn, special, sleeping;
	protected float targetX, targetY, duration, baseSpeed, fastSpeed, fastDuration, baseDuration;
	protected float explosionCharge, fireTimer, knockTimer, chargeX, velocityZ;
	protected boolean flipPending, fastMode, burning, charging;
	protected String currentAnimName = "";
	protected com.zensarel.game.zombieage3.sprite.Obstacle collider, companion;
	protected LayeredAnimatedSprite.SpriteAnimation effectLayer;

	/**
	 * Integer sort key written by update and read by DepthSorter.
	 */
	private int depth;
	/**
	 * getBounds reuses this one array, so every call overwrites what the previous caller got back.
	 */
	private float[] bounds = new float[4];

	public Zombie(SortingSprite layer, IEntity parent) {
		super(layer);
		this.parentLayer = parent;
		// The bar starts hidden; refresh only moves it and never shows it.
		this.healthBar = new HealthBar(RGame.vbo);
		this.healthBar.setVisible(false);
	}

	// ===== setup =====

	public void setGameScene(GameScene scene) {
		this.director = scene;
		// The scene doubles as the kill listener; until this is called, listener is null and kill
		// skips the notification.
		this.listener = scene;
	}

	public void initFromData(SimpleSprite sheet, TexturePackTextureRegionLibrary library) {
		super.initFromData(sheet, library);
		bodyAnim = getAnimation("body");
		// A sheet without a "body" animation falls back to its first named animation.
		if (bodyAnim == null && sheet.names.size > 0) {
			bodyAnim = getAnimation(sheet.names.get(0));
		}
		// Every channel aliases the one body animation, so playing on any of them drives the same
		// parts.
		mainAnimation = layerAnimation = bodySprite = bodyAnim;
		upperAnim = lowerAnim = layerAnim = fxAnim = overlaySprite = effectLayer = bodyAnim;
		// The FOOT channel has no parts of its own; the bosses hang their skill chains' listeners on it.
		footAnim = getAnimation("FOOT");
	}

	/**
	 * Takes the type template and the stage id, scales the stats and resets every runtime flag.
	 */
	public void reset(com.zensarel.game.zombieage3.data.Zombie def, int stageId) {
		this.data = def;
		this.zombieData = def;
		this.stageId = stageId;
		// The pools pass the mission type here; the bosses read it under these names.
		missionType = missionId = gameMode = eventType = stageId;
		// initStats reads data, which must be assigned above; it returns early and changes nothing
		// when data is null.
		initStats();
		dead = dying = dormant = rising = stunned = hurt = attacking = knockedBack = false;
		state = STATE_WALK;
		phase = status = 0;
		target = currentTarget = hitTarget = null;
		burnTimer = freezeTimer = poisonTimer = bleedTimer = slowTimer = attackTimer = 0f;
		stunTimer = hurtTimer = 0;
		fadeAlpha = 1f;
		setAlpha(1f);
		setVisible(true);
		// Undoes onRecycle, which hid the sprite and stopped its updates.
		setIgnoreUpdate(false);
		healthBar.setRatios(1f, 1f);
		// Forces the first AI tick to search for a blocker.
		retargetDue = true;
	}

	public void initStats() {
		if (data == null) {
			return;
		}
		// getDamage() is the level-scaled hit points (getBaseHealth in the bosses' calls).
		health = data.getDamage();
		maxHealth = health;
		baseDamage = data.getReducedDamage();
		attackDamage = baseDamage;
		damage = baseDamage;
		armor = data.getShield();
		maxArmor = armor;
		// The loader has already scaled range and speed by RGame.SCALE_FACTOR.
		attackRange = data.getAttackRange();
		// All speed fields start at the template speed; setSpeedRange can later replace speed and
		// curSpeed.
		walkSpeed = speed = curSpeed = baseSpeed = data.getSpeed();
		// Vertical speed is half the horizontal (SkillBoss's curRatio).
		walkRatio = baseDuration = 0.5f * walkSpeed;
		runRatio = 0.5f * runSpeed;
		stunTime = data.getStunTime();
		scaledSize = data.getScale();
	}

	public void setLevel(int level) {
		this.level = level;
		if (data != null) {
			data.setLevel2(level);
		}
	}

	public void setZombieId(int id) {
		this.zombieId = id;
	}

	public int getId() {
		return zombieId;
	}

	public void setSpawnPosition(float x, float y) {
		spawnX = x;
		spawnY = y;
		setPosition(x, y);
	}

	public void setLane(int lane) {
		this.lane = lane;
	}

	public void setSpeedRange(float min, float max) {
		minSpeed = min;
		maxSpeed = max;
		// Picks a random speed between min and max; reset recomputes speed through initStats, so
		// this must come after reset to take effect.
		curSpeed = speed = MathUtils.random(min, max);
	}

	public void setDelay(float delay) {
		this.delay = delay;
	}

	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
		// delay counts down in seconds in onManagedUpdate, so a waitTime of 2 holds the zombie
		// still for 2 seconds.
		this.delay = waitTime;
	}

	public void setElite(boolean elite) {
		this.elite = elite;
	}

	public void markSpecial() {
		this.special = true;
	}

	public void setSummoned(boolean summoned) {
		this.summoned = summoned;
	}

	public void setSpawnedAtStart(boolean b) {
		spawnedAtStart = b;
	}

	public void setInitialSpawn(boolean b) {
		initialSpawn = b;
	}

	public void setRecycled(boolean b) {
		recycled = b;
	}

	public void onRecycle() {
		// Hides the unit and stops its updates until reset turns them back on.
		recycled = true;
		target = null;
		setVelocity(0, 0);
		setVisible(false);
		setIgnoreUpdate(true);
		healthBar.setVisible(false);
		if (tint != null) {
			tint.setVisible(false);
		}
	}

	public void refresh() {
		// Z order follows the feet, so a zombie lower on the road draws in front of one higher up.
		setZIndex((int) mY);
		// Centres the bar over the head: with mX 300 and width 40, it starts at x 280, then shifts
		// by barOffsetX and sits barOffsetY above the top.
		healthBar.setPosition(mX - healthBar.getWidth() * 0.5f + barOffsetX, mY - getHeight() - barOffsetY);
	}

	public void setTint(Rectangle tint) {
		this.tint = tint;
		this.tinted = tint != null;
	}

	public void attachTo(FrogMotherBoss mother) {
		setPosition(mother.getX(), mother.getY());
		// One step above the mother, so the child draws over her.
		setZIndex(mother.getZIndex() + 1);
	}

	// ===== state queries =====

	public com.zensarel.game.zombieage3.data.Zombie getData() {
		return data;
	}

	public int getState() {
		return state;
	}

	public boolean isAlive() {
		// Health is checked too, so a unit brought to 0 counts as not alive even before kill sets
		// dying.
		return !dead && !dying && health > 0;
	}

	public boolean isDead() {
		return dead;
	}

	public boolean isDying() {
		return dying;
	}

	public boolean isRemovable() {
		return dead;
	}

	public boolean isActive() {
		return isAlive() && !dormant && isVisible();
	}

	/**
	 * True once faded out after dying. ZombiePool.countLiving, the spawn cap, counts the units that
	 * are not, nor rising nor flying.
	 */
	public boolean isReady() {
		return dead;
	}

	public boolean isWalking() {
		// Needs actual motion; a walking-state unit with zero velocity is not counted as walking.
		return state == STATE_WALK && (velocityX != 0 || velocityY != 0);
	}

	public boolean isBossUnit() {
		return false;
	}

	public boolean isFlying() {
		return flying;
	}

	public boolean isDormant() {
		return dormant;
	}

	public boolean isRising() {
		return rising;
	}

	public boolean isInfected() {
		return infected;
	}

	public boolean isCrawler() {
		return crawler;
	}

	public boolean isHidden() {
		return dormant || !isVisible();
	}

	/**
	 * A zombie put to sleep off screen can still be hit (ZombiePool.updateZombies picks its forced
	 * attacker among dormant units that can be hit); one dormant while rising cannot.
	 */
	public boolean isUntouchable() {
		// Reads as (dormant and not sleeping) or rising or dying, so a sleeping dormant unit stays
		// hittable.
		return dormant && !sleeping || rising || dying;
	}

	public boolean isHittable() {
		return isAlive() && !isUntouchable();
	}

	public boolean canBeHit() {
		return isHittable();
	}

	public boolean isAttackable() {
		return isHittable() && isVisible();
	}

	public boolean isTargetable() {
		return isHittable() && targetingEnabled;
	}

	public boolean isEnraged() {
		// Enraged below half health: with maxHealth 200, a health of 99 qualifies; a maxHealth of
		// 0 never does.
		return enraged || (maxHealth > 0 && health < maxHealth * 0.5f);
	}

	public boolean isFacingRight() {
		return flippedHorizontal;
	}

	protected boolean isIdleState() {
		return state == STATE_IDLE;
	}

	protected boolean isInterruptible() {
		return !attacking;
	}

	public boolean hasBurst() {
		return burnTimer > 0;
	}

	public int getEnrageLevel() {
		return isEnraged() ? 1 : 0;
	}

	public int getSizeType() {
		return scaledSize > 1f ? 1 : 0;
	}

	public int getAttackDamage() {
		return attackDamage;
	}

	public float getDamage() {
		return damage;
	}

	public int getCurrentHp() {
		return health;
	}

	public int getMaxHealth() {
		return maxHealth;
	}

	/**
	 * Health left as a whole percent of maxHealth.
	 */
	public int getHealthPercent() {
		// Integer division truncates: health 37 of 150 gives 3700 / 150 = 24.
		return maxHealth > 0 ? health * 100 / maxHealth : 0;
	}

	public int getArmorValue() {
		return armor;
	}

	public float getFadeAlpha() {
		return fadeAlpha;
	}

	public int getComboKey() {
		return zombieId;
	}

	public DepthSortable getSortable() {
		return this;
	}

	protected float getAttackInterval() {
		// The hit interval is in milliseconds: 1500 becomes 1.5 seconds, and a missing or
		// non-positive value becomes 1 second.
		return data != null && data.getHitInterval() > 0 ? data.getHitInterval() / 1000f : 1f;
	}

	// ===== geometry =====

	public float getPosX() {
		return mX;
	}

	public float getPosY() {
		return mY;
	}

	public float getGroundX() {
		return mX;
	}

	public float getGroundY() {
		return mY;
	}

	public float getBodyX() {
		return mX;
	}

	public float getBodyY() {
		return mY - getHalfHeight();
	}

	public float getCenterX() {
		return mX;
	}

	public float getCenterY() {
		return getBodyY();
	}

	public float getHitX() {
		return mX;
	}

	public float getHitY() {
		return getBodyY();
	}

	public float getHalfWidth() {
		return getWidth() * 0.5f;
	}

	public float getHalfHeight() {
		return getHeight() * 0.5f;
	}

	public float getBodyWidth() {
		return getWidth();
	}

	public float getHitWidth() {
		return getWidth();
	}

	public float getRadiusX() {
		return getHalfWidth();
	}

	public float getRangeX() {
		return attackRange;
	}

	public float getScale() {
		return getScaleX();
	}

	public float getVelocityY() {
		return velocityY;
	}

	public float[] getBounds() {
		// Layout is left, right, top, bottom, with the feet at mY as the bottom edge.
		bounds[0] = mX - getHalfWidth();
		bounds[1] = mX + getHalfWidth();
		bounds[2] = mY - getHeight();
		bounds[3] = mY;
		return bounds;
	}

	/**
	 * Tests a shot segment against a vertical line through the zombie's feet, as Obstacle.hitsRect
	 * does: 20 scaled units each way, widened by extraY at both ends.
	 */
	public boolean hitsRect(float x1, float y1, float x2, float y2, float extraY) {
		return TimeUtils.segmentsIntersect(x1, y1, x2, y2, mX, mY - RGame.SCALE_FACTOR * 20 - extraY, mX, mY + RGame.SCALE_FACTOR * 20 + extraY);
	}

	public boolean isInRange(float fromX, float toX, float reach, float tolerance) {
		float lo = Math.min(fromX, toX) - tolerance;
		float hi = Math.max(fromX, toX) + tolerance;
		// The body overlaps the widened span [lo, hi]; reach only needs to be non-negative and
		// does not widen the span.
		return mX + getHalfWidth() >= lo && mX - getHalfWidth() <= hi && reach >= 0;
	}

	/**
	 * True when the segment from (x1, y1) to (x2, y2) passes within margin of the body centre.
	 */
	public boolean intersectsLine(float x1, float y1, float x2, float y2, float margin) {
		float cx = getBodyX(), cy = getBodyY();
		float dx = x2 - x1, dy = y2 - y1;
		float len2 = dx * dx + dy * dy;
		// Projects the body centre onto the segment and clamps t to 0..1, so the nearest point
		// never leaves the segment's ends; a zero-length segment uses its start point.
		float t = len2 == 0 ? 0 : MathUtils.clamp(((cx - x1) * dx + (cy - y1) * dy) / len2, 0f, 1f);
		float px = x1 + t * dx - cx, py = y1 + t * dy - cy;
		float r = getHalfWidth() + margin;
		// Compares squared distances to avoid a square root; with halfWidth 20 and margin 5, the
		// nearest point must lie within 25 units.
		return px * px + py * py <= r * r;
	}

	/**
	 * Moves at the given velocity, a step on the movement ellipse (the bosses' steering).
	 */
	public boolean tryTouch(float vx, float vy) {
		setVelocity(vx, vy);
		return true;
	}

	protected TextureSprite findPart(String name) {
		return findSprite(name);
	}

	// ===== DepthSortable =====

	@Override
	public void update(float sortKey) {
		// The fraction is dropped, so 123.7 becomes depth 123.
		depth = (int) sortKey;
	}

	@Override
	public int getDepth() {
		return depth;
	}

	// ===== targeting and AI =====

	public Actor getTarget() {
		return target;
	}

	public void setTarget(Actor target) {
		this.target = target;
	}

	public void resetTarget(boolean retarget) {
		// Drops the target; retargetDue decides whether the next AI tick searches right away.
		target = null;
		retargetDue = retarget;
	}

	public void clearTarget() {
		// Stops the unit without forgetting its target; updateAiState calls this when no blocker
		// is found.
		moving = false;
		setVelocity(0, 0);
	}

	protected void setTargetKind(int kind) {
		targetKind = kind;
		// Stores the kind, then lets subclasses react through onTargetChanged.
		onTargetChanged(kind);
	}

	protected void setTargetType(int kind) {
		setTargetKind(kind);
	}

	protected void setTargetMode(int kind) {
		setTargetKind(kind);
	}

	protected void setAimMode(int mode) {
		aimMode = mode;
	}

	protected void onTargetChanged(int kind) {
	}

	/**
	 * The nearest live blocker (hero, backup or survivor), or null.
	 */
	protected Actor findTarget() {
		Actor best = null;
		// Compares squared distances, which rank the same as real ones; on a tie, the earlier
		// blocker in the list wins.
		float bestDist = Float.MAX_VALUE;
		ZombiePool pool = ZombiePool.getInstance();
		if (pool == null) {
			return null;
		}
		for (Actor a : pool.getBlockers()) {
			// Skips blockers that are removable or dead.
			if (a == null || a.isRemovable() || !a.isAlive()) {
				continue;
			}
			float dx = a.getPosX() - mX, dy = a.getPosY() - mY;
			float d = dx * dx + dy * dy;
			if (d < bestDist) {
				bestDist = d;
				best = a;
			}
		}
		return best;
	}

	protected void pickNewTarget() {
		target = findTarget();
	}

	protected boolean inAttackRange(Actor a) {
		return isInAttackRange(a);
	}

	protected boolean isInAttackRange(Actor a) {
		if (a == null) {
			return false;
		}
		// In range when both gaps hold: with attackRange 40 and halfWidth 25, the actor must be
		// within 65 units horizontally and within SCALE_FACTOR times 30 vertically.
		return Math.abs(a.getPosX() - mX) <= attackRange + getHalfWidth()
				&& Math.abs(a.getPosY() - mY) <= RGame.SCALE_FACTOR * 30f;
	}

	/**
	 * Walks toward the actor.
	 */
	public void attack(Actor a) {
		chaseTarget(a);
	}

	protected void chaseTarget(Actor a) {
		if (a == null) {
			return;
		}
		float dx = a.getPosX() - mX, dy = a.getPosY() - mY;
		float len = (float) Math.sqrt(dx * dx + dy * dy);
		// Stops instead of dividing by a near-zero length once the zombie is on top of the actor.
		if (len < 1f) {
			setVelocity(0f, 0f);
			return;
		}
		// With curSpeed 60 and slowRate 0.25 while slowed, v is 45; for dx 30 and dy 40 (length
		// 50), the velocity becomes (27, 36).
		float v = curSpeed * (slowTimer > 0 ? 1f - slowRate : 1f);
		setVelocity(dx / len * v, dy / len * v);
		// Flips to face right when the actor lies to the right.
		setFlippedHorizontal(dx > 0);
		bodyAnim.play("walk");
		moving = true;
	}

	public void startAttack() {
		attacking = true;
		// Resets the timer, so the first blow lands only after a full attack interval in range.
		attackTimer = 0;
		setVelocity(0, 0);
	}

	public void stopMoving() {
		moving = false;
		setVelocity(0, 0);
	}

	public void setVelocity(int vx, int vy) {
		setVelocity((float) vx, (float) vy);
	}

	/**
	 * Moves on unless dormant, dying or stunned.
	 */
	public void moveIfActive() {
		// stunTimer is in milliseconds, unlike the float timers, which are in seconds.
		if (dormant || dying || dead || stunTimer > 0) {
			setVelocity(0, 0);
			return;
		}
		if (target != null) {
			chaseTarget(target);
		}
	}

	/**
	 * Deals the zombie's damage to the target it is attacking.
	 */
	public void triggerDeath() {
		attackTimer = 0;
		// Checks range again at the moment of the blow, so an actor that stepped away takes
		// nothing; the timer resets either way.
		if (target != null && isInAttackRange(target) && !target.isRemovable()) {
			target.applyDamage(attackDamage, 0, flippedHorizontal ? 1 : -1, 0f, 0);
		}
	}

	protected void updateAiState(float dt) {
		// Searches again when flagged (by reset, emerge or a hit through onDamaged) or when the
		// target became removable.
		if (retargetDue || target == null || target.isRemovable()) {
			target = findTarget();
		}
		if (target == null) {
			clearTarget();
			return;
		}
		if (isInAttackRange(target)) {
			if (!attacking) {
				startAttack();
			}
			// attackTimer grows in onManagedUpdate; with a 1.5 second interval, a blow lands on
			// the first frame past 1.5 seconds, and triggerDeath sets the timer back to 0.
			if (attackTimer > getAttackInterval()) {
				triggerDeath();
			}
		} else {
			attacking = false;
			attack(target);
		}
	}

	protected void updateMovement(float dt) {
		// Clamps Y only for a valid band; both bounds left at 0 leave Y unclamped.
		if (minY < maxY) {
			mY = MathUtils.clamp(mY, minY, maxY);
		}
	}

	protected void updateBody(float dt) {
	}

	protected void updateBaseBody(float dt) {
		updateBody(dt);
	}

	protected void updateIdle(float dt) {
	}

	protected void updateMove(float dt) {
		updateMovement(dt);
	}

	protected void updateScripted(float dt) {
	}

	protected void updateMissionFlow(float dt) {
	}

	protected void tickEvent(float dt) {
	}

	protected void chooseFlyTarget() {
	}

	protected void chooseNextPoint() {
	}

	protected void pickNextDestination() {
	}

	protected void pickNextPoint() {
	}

	protected void onHealthFull() {
	}

	protected void onShieldFull() {
	}

	/**
	 * Fades the zombie in (true) or shows it at once (false).
	 */
	protected void setAlpha2(boolean fadeIn) {
		// Fading in starts at alpha 0, and onManagedUpdate raises it by dt each frame until it
		// reaches 1.
		fadeAlpha = fadeIn ? 0f : 1f;
		setAlpha(fadeAlpha);
	}

	@Override
	protected void onManagedUpdate(float dt) {
		// The base update runs first, so the animation advances even while the unit is dead,
		// delayed or dormant.
		super.onManagedUpdate(dt);
		if (dead) {
			return;
		}
		if (dying) {
			// Alpha drops by dt each frame, so a fully visible zombie takes one second to fade
			// out.
			fadeAlpha -= dt;
			setAlpha(Math.max(0f, fadeAlpha));
			if (fadeAlpha <= 0f) {
				dead = true;
				state = STATE_DEAD;
				setVisible(false);
				healthBar.setVisible(false);
				// Back to its pool once faded out, so that ZombiePool.countLiving counts it no more.
				ZombiePool.getInstance().freeZombie(this);
			}
			return;
		}
		if (delay > 0) {
			// While a spawn delay remains, nothing else updates, including timers and AI.
			delay -= dt;
			return;
		}
		// One put to sleep off screen keeps walking in, and ZombiePool.updateZombies wakes it there.
		if (dormant && !sleeping || paused) {
			return;
		}
		// Accumulates every active frame; startAttack and triggerDeath set it back to 0.
		attackTimer += dt;
		if (fadeAlpha < 1f) {
			fadeAlpha = Math.min(1f, fadeAlpha + dt);
			setAlpha(fadeAlpha);
		}
		burnTimer = Math.max(0f, burnTimer - dt);
		freezeTimer = Math.max(0f, freezeTimer - dt);
		poisonTimer = Math.max(0f, poisonTimer - dt);
		bleedTimer = Math.max(0f, bleedTimer - dt);
		slowTimer = Math.max(0f, slowTimer - dt);
		if (stunTimer > 0) {
			// Converts the frame time to milliseconds, with at least 1 per frame; a 16 ms frame
			// takes 16 off the stun.
			stunTimer -= (int) Math.max(1, dt * 1000);
			setVelocity(0, 0);
		} else if (freezeTimer > 0) {
			setVelocity(0, 0);
		} else {
			// The AI runs only when the unit is neither stunned nor frozen; the band clamp and
			// refresh below run in every case.
			updateAiState(dt);
		}
		updateMovement(dt);
		refresh();
	}

	// ===== dormant / emerge =====

	public void setDormant(boolean dormant) {
		this.dormant = dormant;
		if (dormant) {
			// Going dormant also halts any motion that chaseTarget set earlier.
			setVelocity(0, 0);
		}
	}

	public void sleep() {
		sleeping = true;
		setDormant(true);
	}

	public void wakeUp() {
		sleeping = false;
		setDormant(false);
	}

	public void emerge() {
		rising = false;
		setDormant(false);
		// Marks that a target must be found, because the unit may have emerged far from its last
		// one.
		retargetDue = true;
	}

	// ===== damage =====

	/**
	 * Applies damage; returns true when this hit killed the zombie.
	 */
	protected boolean applyDamageInternal(int amount, int hitType, boolean critical) {
		// A unit that cannot be hit ignores the damage and reports no kill.
		if (!isHittable()) {
			return false;
		}
		wasHit = true;
		hurt = true;
		if (armor > 0) {
			// Armor absorbs damage first: armor 30 against 50 damage absorbs 30, leaves armor at 0
			// and takes 20 from health.
			int absorbed = Math.min(armor, amount);
			armor -= absorbed;
			amount -= absorbed;
		}
		health -= amount;
		// With no max armor, the armor bar stays full; with no max health, the health ratio reads
		// 0.
		healthBar.setRatios(maxArmor > 0 ? armor * 1f / maxArmor : 1f, maxHealth > 0 ? health * 1f / maxHealth : 0f);
		onDamagedWithType(hitType, amount, (int) mX, (int) getBodyY(), critical ? 1 : 0);
		if (health <= 0) {
			// Only the hit that brings health to 0 or below reports true, since a later call fails
			// the hittable check.
			kill(hitType);
			return true;
		}
		return false;
	}

	protected void kill(int hitType) {
		// Sets health to 0 so that overkill never leaves a negative value behind.
		health = 0;
		dying = true;
		attacking = false;
		state = STATE_DYING;
		setVelocity(0, 0);
		if (listener != null) {
			// Notifies the listener after the state change, so it already sees the zombie as not
			// alive.
			listener.onZombieKilled(this, hitType);
		}
	}

	public void onDamaged(int damageType, int damageAmount, int effectX, int effectY) {
		// Any hit makes the zombie look for its nearest blocker again.
		retargetDue = true;
	}

	public void onDamagedWithType(int damageType, int damageAmount, int effectX, int effectY, int dropTypeId) {
		onDamaged(damageType, damageAmount, effectX, effectY);
	}

	protected void applySlow(float rate, float time) {
		if (time > 0) {
			// The rate is clamped to 0..1; a rate of 1 stops movement while the slow lasts, and a
			// non-positive time leaves the current slow untouched.
			slowRate = MathUtils.clamp(rate, 0f, 1f);
			slowTimer = time;
		}
	}

	protected void applyKnockback(float vx, float vy) {
		impulseX = vx;
		impulseY = vy;
		knockedBack = vx != 0 || vy != 0;
		if (knockedBack) {
			// Knockback is an immediate jump in position, not a velocity change.
			setPosition(mX + vx, mY + vy);
		}
	}

	public boolean getShotWithoutDelayShort(int pDamage, int pGunType, int pGunCategory, boolean pCritical) {
		return applyDamageInternal(pDamage, pGunType, pCritical);
	}

	public boolean getShotWithoutDelayNoMove(int pDamage, int pGunType, float pSlowRate, int pSlowTime, int pGunCategory, boolean pCritical) {
		// The slow time arrives in milliseconds and is stored in seconds.
		applySlow(pSlowRate, pSlowTime / 1000f);
		return applyDamageInternal(pDamage, pGunType, pCritical);
	}

	public boolean getShotWithoutDelayFull(int pDamage, int pGunType, float pSlowRate, int pSlowTime, int pStunTime, int pStunRate, float vy, int pZone, boolean pCritical, int pGunCategory) {
		applySlow(pSlowRate, pSlowTime / 1000f);
		// MathUtils.random(0, 99) includes both ends, so pStunRate is the percent chance of a
		// stun; 100 always stuns.
		if (pStunTime > 0 && MathUtils.random(0, 99) < pStunRate) {
			stunTimer = pStunTime;
		}
		// Only the vertical push applies here; there is no horizontal knockback.
		applyKnockback(0f, vy);
		return applyDamageInternal(pDamage, pGunType, pCritical);
	}

	public boolean getShotByBomb(int pDamage, float vx, float vy, int pZone, boolean pCritical, int pDirection) {
		// The direction sign, +1 or -1, sets which way the horizontal push goes; bomb hits report
		// hit type 2.
		applyKnockback(vx * pDirection, vy);
		return applyDamageInternal(pDamage, 2, pCritical);
	}

	public boolean getFreeze(int pSlowRate, float pSlowTime, int pIceShard, int pZone, boolean pCritical, int pDamage) {
		// Keeps the longer of the current and the new freeze, so a shorter freeze never cuts one
		// already running.
		freezeTimer = Math.max(freezeTimer, pSlowTime);
		frostLevel += pIceShard;
		return applyDamageInternal(pDamage, 1, pCritical);
	}

	public boolean takeHit(int damage, float force, int zone, int direction, int stunTime, float hitY, int gunType, boolean critical, int category) {
		// A stun rate of 100 makes any positive stunTime a certain stun.
		return getShotWithoutDelayFull(damage, gunType, 0f, 0, stunTime, 100, 0f, zone, critical, category);
	}

	public boolean receiveHit(int damage, float force, int zone, int direction, int stunTime, float hitY, int gunType, boolean critical, int category) {
		// Pushes horizontally by force in the hit's direction before the damage is applied.
		applyKnockback(force * direction, 0f);
		return getShotWithoutDelayNoMove(damage, gunType, 0f, 0, category, critical);
	}

	public boolean applyBulletHit(int damage, float force, int zone, int direction, int stunTime, float hitY, int gunType, boolean critical, int category) {
		return receiveHit(damage, force, zone, direction, stunTime, hitY, gunType, critical, category);
	}

	public boolean applyExplosion(int damage, int count, float force, int zone, int direction, int chance, int stunTime, int gunType, boolean critical, int category) {
		// Applies a stun with a chance of chance percent, drawn before the damage.
		if (stunTime > 0 && MathUtils.random(0, 99) < chance) {
			stunTimer = stunTime;
		}
		return getShotByBomb(damage, force, 0f, zone, critical, direction);
	}

	public boolean applyKnockbackHit(int damage, int gunType, int count, int zone, int burnType, int stunTime, float slowRate, int category, boolean critical, int extra) {
		if (burnType > 0) {
			// burnTimer takes burnType's value as a number of seconds and counts down in
			// onManagedUpdate.
			burnTimer = burnType;
		}
		return getShotWithoutDelayFull(damage, gunType, slowRate, 0, stunTime, 100, 0f, zone, critical, category);
	}

	public boolean hitWithForce(int damage, int gunType, float fromX, int zone, boolean critical, int category) {
		// Always pushes away from fromX, by 10 scaled units.
		applyKnockback(mX > fromX ? RGame.SCALE_FACTOR * 10f : -RGame.SCALE_FACTOR * 10f, 0f);
		return getShotWithoutDelayShort(damage, gunType, category, critical);
	}

	public boolean hitWithDirection(int damage, float weight, int direction, int zone, boolean critical, int category) {
		applyKnockback(direction * weight, 0f);
		return getShotWithoutDelayShort(damage, zone, category, critical);
	}

	public boolean hitWithImpulse(int damage, int impulse, float blowback, int direction, int zone, boolean critical) {
		applyKnockback(direction * blowback, 0f);
		return getShotWithoutDelayShort(damage + impulse * 0, zone, 0, critical);
	}

	public boolean applyHit(int damage, int direction, int zone, boolean critical) {
		applyKnockback(direction * RGame.SCALE_FACTOR * 5f, 0f);
		return getShotWithoutDelayShort(damage, zone, 0, critical);
	}

	public boolean applyHit(int damage, int hitType, float knockback, int direction, int effect, boolean critical) {
		applyKnockback(direction * knockback, 0f);
		return getShotWithoutDelayShort(damage, hitType, 0, critical);
	}

	public void applyShotDamage(int damage, int hitType) {
		applyDamageInternal(damage, hitType, false);
	}

	public void applyKill(int hitType, int effectX, int effectY, int dropTypeId) {
		if (isAlive()) {
			// Reports the remaining health as the damage amount, then kills; a unit that is not
			// alive is left unchanged.
			onDamagedWithType(hitType, health, effectX, effectY, dropTypeId);
			kill(hitType);
		}
	}

	/** Rammed by the bike: its impact power (its speed) hurts the zombie and throws it that far ahead; a boss stands it (the lesson: don't clash it). */
	public void onBump(float power, boolean strong, int gunType) {
		// Units that return true from isBossUnit take no bump damage at all.
		if (!isBossUnit()) {
			receiveHit((int) power, power, 0, 1, 0, 0f, gunType, strong, 0);
		}
	}
}
