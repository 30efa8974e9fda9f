package com.zensarel.game.zombieage3.actor;

import android.util.SparseArray;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.HeroData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.WeaponBag.GunChangeListener;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.handler.mission.MissionDefense;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.HelicopterPool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.TutorialPointer.TutorialBulletProvider;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.sprite.Helicopter;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import com.zensarel.game.zombieage3.utils.QuestTracker;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;

public class GunnerActor extends CharacterActor implements GunChangeListener
{
	// -------------------------------------------------------------------------
	// animation identifiers
	// -------------------------------------------------------------------------
	protected static final String ANIM_WALK_END = "walk_end";
	protected static final String ANIM_FIRE_END = "fire_end";
	protected static final String ANIM_IDLE = "idle";
	protected static final String ANIM_DEAD1 = "dead1";
	protected static final String ANIM_DEAD2 = "dead2";
	protected static final String ANIM_WALK2 = "walk2";
	protected static final String ANIM_WALK_START2 = "walk_start2";
	protected static final String ANIM_WALK_END2 = "walk_end2";
	protected static final String ANIM_IDLE2 = "idle2";

	protected static float[] BOUNCE_X_OFFSETS;

	protected static float[] BOUNCE_Y_OFFSETS;

	public static int OBSTACLE_GAP;
	public static int SAFE_MARGIN;

	private static float flameOffsetX;
	private static float flameOffsetY;
	private static float gunFlashOffsetX;
	private static float gunFlashOffsetY;
	private static float glowOffsetX;
	private static float glowOffsetY;

	private static final int DEFAULT_INDEX = 0;

	protected Obstacle bodySprite2;

	protected float hitFlashTimer;
	private float attackTimer;

	protected boolean attackLocked;

	protected float animSpeed;

	protected float bonusTickTimer;
	protected int bonusDamage;

	protected HeroData heroData;

	protected int burstIndex;

	protected SpriteAnimation armAnim;
	protected SpriteAnimation legAnim;

	protected SpriteAnimation gunAnim;

	private HeroListener listener;

	protected Gun gun;

	private float ammoRefillTimer;

	/** Smallest x the hero may move to. */
	protected float aimX;

	private float aimX2;

	protected int bulletCount;

	protected boolean firing;

	private float ageTimer;

	private float blinkTimer;

	/** Camera lead ahead of the hero when facing right. */
	private float armorValue;

	/** Camera lead ahead of the hero when facing left. */
	private float elapsedTime;

	protected float boundRight;

	protected float baseDamage;

	protected boolean ghostMode;

	protected float jumpHeight;

	private float baseX;

	protected float anchorY;

	protected boolean isHidden;

	protected TutorialBulletProvider bulletPool;

	protected boolean attacking;

	private boolean burstMode;

	private int maxAmmo;

	protected String currentAttackAnimation;

	private float idleTimer;

	protected AnimatedSprite flashSprite2;

	protected boolean isShielded;

	protected boolean isStunned;
	protected SpriteAnimation bodyAnim;

	public static interface HeroListener
	{
		void onAimChanged(boolean aiming);

		void onGunChanged(Gun newData);

		void onStatsChanged(int exp, int gold, boolean showExp, boolean showGold, boolean isVip);

		void onItemUsed(ItemData item, boolean consumed);

		float getAmmoRatio();

		float scaleDamage(float baseDamage);

		void onDeath();

		boolean isReady();

		void onAttackEnd();

		void setProgress(float progress);

		void setPaused(boolean paused);

		void setLocked(boolean locked);

		void addExp(int amount);

		void addGold(int amount);
	}

	private Rectangle aimLine;
	private XorInt hitListBack = new XorInt();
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

	protected Camera camera;

	protected float[] bounds=new float[2];
	private SmartList<DepthSortable> attachedEffects;
	protected float[] aimOffset=new float[2];

	protected float healAmount=0;
	protected boolean boosted=false;
	private boolean aimLocked=false;
	protected boolean controlLocked=false;
	
	protected IEntityModifier currentModifier=null;

	// =========================================================================
	// collision
	// =========================================================================

	/**
	 * Returns the position the hero can reach toward {@code targetX}, stopping
	 * beside the first obstacle or helicopter in the way.
	 */
	private float[] findClearX(float targetX, float targetY)
	{
		// Returns {x, y}. If targetX is at or left of aimX, the result is {aimX, getY()} and no
		// obstacle is tested.
		Array<Obstacle> obstacles = ObstaclePool.getInstance().getAllSprites();
		int count = obstacles.size;
		float[] heroHitBox = getCameraPos(targetX, mY);
		if (targetX <= aimX)
		{
			return new float[]
					{ aimX, getY() };
		}
		Obstacle obstacle;
		float[] box;
		float heroLeft, heroRight, heroBottom, heroTop;
		// Obstacles are scanned from the last index down, and only the first overlapping one found
		// stops the move, so pool order decides which blocker wins.
		for (int i = count - 1; i >= 0; i--)
		{
			obstacle = obstacles.get(i);

			if (obstacle.isDestroyed())
			{
				continue;
			}

			box = obstacle.getHitBox();

			// Each value is a gap between the two boxes on one side. A value of zero or more on
			// any side means no overlap.
			heroLeft = heroHitBox[0] - box[1];
			heroRight = box[0] - heroHitBox[1];
			heroBottom = heroHitBox[2] - box[3];
			heroTop = box[2] - heroHitBox[3];

			// Touching edges (a gap of exactly zero) count as no overlap for obstacles, unlike the
			// helicopter test below.
			if (heroLeft >= 0 || heroRight >= 0 || heroBottom >= 0 || heroTop >= 0)
			{
				continue;
			}

			// The hero stops OBSTACLE_GAP past the obstacle's far edge on the side it comes from.
			// This keeps it from ending inside the hit box.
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

			// For helicopters a vertical gap of exactly zero still passes this test, so the
			// edge-contact case below can be handled apart from it.
			if (heroLeft >= 0 || heroRight >= 0 || heroBottom > 0 || heroTop > 0)
			{
				continue;
			}

			// If the hero only touches a helicopter's top or bottom edge, the move keeps targetX
			// but uses the current y in place of targetY, and no later blocker is checked.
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

		// When nothing blocks, both requested coordinates come back unchanged, apart from any
		// obstacle clamp already applied to x.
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

		float targetCenterX = centerX;
		if (facingRight)
		{
			if (burstMode)
			{
				// In burst mode the lead grows by half of cameraShift beyond 420*scale, capped at
				// 90*scale. With scale 1 and cameraShift 560 the extra lead is (560-420)/2 = 70;
				// at 620 or more it is 90.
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

		// This pulls the target center back inside [getCameraMinX(), getCameraMaxX()] on whichever
		// edge it crossed. If the level is narrower than the camera, only the left bound is
		// enforced.
		if (targetCenterX - RGame.CAMERA_HALF_WIDTH < getCameraMinX())
		{
			targetCenterX += getCameraMinX() - (targetCenterX - RGame.CAMERA_HALF_WIDTH);
		}
		else if (targetCenterX + RGame.CAMERA_HALF_WIDTH > getCameraMaxX())
		{
			targetCenterX += getCameraMaxX() - (targetCenterX + RGame.CAMERA_HALF_WIDTH);
		}
		// The vertical target follows the hero 80*scale above it, clamped between
		// CAMERA_HALF_HEIGHT-100*scale and CAMERA_HALF_HEIGHT. The camera never rises above the
		// level top and never drops more than 100*scale.
		float targetCenterY = Math
				.max(Math.min(centerY - (80 * RGame.SCALE_FACTOR), RGame.CAMERA_HALF_HEIGHT), RGame.CAMERA_HALF_HEIGHT - (100 * RGame.SCALE_FACTOR));

		float cameraCenterX = camera.getCenterX();
		float cameraCenterY = camera.getCenterY();

		float dx = targetCenterX - cameraCenterX;
		float dy = targetCenterY - cameraCenterY;

		// Horizontal speed is limited to (240*scale + |cameraShift|) per second in either
		// direction. Vertical movement is not limited and snaps to the target.
		float max1 = (240 * RGame.SCALE_FACTOR + Math.abs(cameraShift)) * dt;
		float min1 = -max1;
		// In burst mode the window shifts by cameraShift instead of widening. With scale 1 and
		// cameraShift 100, dx is clamped to [-140*dt, 340*dt], so the camera lags less in the
		// shift direction.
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
			// The listener gets the camera's clamped center after it moves, not the hero's x.
			listener.setProgress(camera.getCenterX());
		}
	}

	// =========================================================================
	// state listener (sprite)
	// =========================================================================

	@Override
	public void setState(int state)
	{
		// The secondary flash sprite is hidden before the parent handles states 3 and 4, so it
		// does not stay visible on the new state.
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
		if (type == 1)
		{
			// Ammo added here goes to the inventory and to every active backup that is not
			// removable. Each of them gets the full value, not a share.
			GameData.getInstance().getInventory().addAmmo(value);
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
			QuestTracker.onShotsFired(GameData.getInstance().getShotScore(value, baseDamage > 0 ? 2f : 0f));

			SoundManager.playSound(22);
		}
	}

	public boolean canFire()
	{
		// In timed mode firing unlocks once ageTimer passes the threshold; otherwise it must pass
		// twice the threshold.
		return Mission.isTimedMode(bulletCount) ? ageTimer > GameData
				.getAgeThreshold() : ageTimer > GameData.getAgeThreshold() * 2;
	}

	public void setTargetInfo(float targetJump, float targetAnchor, boolean targetHidden, TutorialBulletProvider pool)
	{
		// Any call sets ghostMode to true, including through setTargetPosition, which passes a
		// null pool.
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

	void updateHealthBar()
	{
		// aimLine is dereferenced here before the null check on the next lines, so it must be set
		// before this method runs.
		aimLine.setZIndex(getZIndex()-2);
		boolean flip=isFlippedHorizontal();
		if(aimLine!=null&&aimLine.isVisible()){
			aimLine.setScaleX(flip?1:-1);
		}
		aimOffset[0]=100*RGame.SCALE_FACTOR;
		// Gun id 12 places the aim line at 8*scale instead of 9*scale. In both cases the offset is
		// 100*scale ahead of the attack sprite's origin.
		if (gun.getId() == 12)
		{
			aimOffset[1]=8*RGame.SCALE_FACTOR;
		}
		else
		{
			aimOffset[1]=9*RGame.SCALE_FACTOR;
		}
		// The offset is changed in place into scene coordinates, so it is reset above on every
		// call.
		findSprite(currentAttackAnimation).getLocalToSceneTransformation().transform(aimOffset);
		aimLine.setPosition(aimOffset[0], aimOffset[1]-aimLine.getHeight()/2);
	}

	public float getCameraMinX()
	{
		return listener != null ? listener.getAmmoRatio() : 0;
	}

	@Override
	public void initFromData(SimpleSprite data, TexturePackTextureRegionLibrary texLib)
	{
		super.initFromData(data, texLib);
		// The sprite data must contain the BODY, FOOT, HAND_LEFT and HAND_RIGHT animations. The
		// idle loops below use them directly.
		bodyAnim=getAnimation("BODY");
		legAnim=getAnimation("FOOT");
		armAnim=getAnimation("HAND_LEFT");
		gunAnim=getAnimation("HAND_RIGHT");
		
		bodyAnim.playLooping(ANIM_IDLE, true);
		legAnim.playLooping(ANIM_IDLE, true);
		armAnim.playLooping(ANIM_IDLE, true);
		gunAnim.playLooping(ANIM_IDLE, true);
	}

	protected float getBoneCenterY(String bone)
	{
		// The first two entries of this array are used as a fire point in the bone's local space,
		// and bounds is overwritten with the scene position.
		int[] firePoint = gun.getCostsByLevel();
		bounds[0]=firePoint[0];
		bounds[1]=firePoint[1];
		findSprite(bone).getLocalToSceneTransformation().transform(bounds);

		ExplosionPool pool = ExplosionPool.getInstance();
		AnimatedSprite fire = pool.obtainGunFireSpread(bounds[0], bounds[1], gun.getShots(), gun.getCritChance(), facingRight, mZIndex);

		return fire.getY() + fire.getHeight() * 0.5f;
	}


	public boolean isWalking()
	{
		return aimLocked&&boosted;
	}

	public void setPositionRaw(float x, float y)
	{
		super.setPosition(x, y);
	}

	@Override
	public void setVelocity(float vx, float vy)
	{
		super.setVelocity(vx, vy);
		// While controls are locked the requested velocity still goes to the parent, but the two
		// stored components stay as they were.
		if(!controlLocked){
			ammoRefillTimer=vx;
			aimX2=vy;
		}
	}
	
	protected SmartList<DepthSortable> collectTargetsForward(float x, float y, float radius, float dir)
	{
		return collectTargets(x, y, radius, dir, true);
	}
	
	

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
		// The returned list is a shared field cleared on every call, so a caller must finish with
		// one result before calling again.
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

			// The radius is widened by the obstacle's x radius when facing right and narrowed by
			// it when facing left.
			if (!obstacle.hitsRect(x, y, radius + (facingRight ? obstacle.getRadiusX() : -obstacle.getRadiusX()), dir, blinkTimer))
			{
				continue;
			}

			dx = obstacle.getCenterX() - getX();
			dy = obstacle.getCenterY() - getY();
			// The value stored for sorting weights the vertical distance by 0.25. For example,
			// dx=40 and dy=40 give 1600+400 = 2000.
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
		// The vertical band is open on both ends: mY ± aim speed. A zombie exactly on a bound is
		// not counted.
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

			// Forward means at or right of the hero within 240*scale, regardless of facing. A
			// zombie at exactly mX counts on both sides.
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

		// Result bits: 1 for forward, 2 for rear, 3 for both.
		if (!hasRear)
		{
			return hasForward ? 1 : 0;
		}

		return hasForward ? 3 : 2;
	}
	public boolean isMoving2(){
		return boosted;
	}
	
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
		float minVertical = mY + hitHeight;
		float maxVertical = mY - hitHeight;
		float range = attackRange;
		// When boosted, the range becomes two thirds of the camera width instead of attackRange.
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
		// Only when shielded, not removable and in burst mode is the magnitude raised to at least
		// nearRange. The sign is dropped in that case.
		return isShielded && !isRemovable() && burstMode ? Math.max(CharacterActor.nearRange, Math.abs(x)) : x;
	}

	public void setStage(int level)
	{
		bulletCount=level;		
		// Stage 3 moves the hero to the defense zone edge and skips the timed-mode ageTimer head
		// start.
		if(bulletCount==3){
			moveTo(0, (MissionDefense.defenseZoneWidth-105*RGame.SCALE_FACTOR));
		}else if(Mission.isTimedMode(level)){
			// Starting at half the threshold shortens the wait before canFire becomes true in
			// timed mode.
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
}
