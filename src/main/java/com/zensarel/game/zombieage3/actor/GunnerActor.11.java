package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.Data;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.GunChangeListener;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.pool.ShellPool;
import com.zensarel.game.zombieage3.sprite.BouncingSprite2;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite.SpriteAnimation;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;

public class GunnerActor extends CharacterActor implements GunChangeListener
{

	private static final int MODE_ALT2 = 1;
	protected static final String ANIM_GET_HIT4 = "get_hit4";

	public interface HeroListener
	{

		void setProgress(float f);

		void setPaused(boolean isPaused);

		void setLocked(boolean isLocked);

		void onGunChanged(Gun gun);

		void addExp(int value);

		void addGold(int value);

		void onItemUsed(ItemData itemData, boolean isNew);

		void onStatsChanged(int overheat, int overheatMax, boolean choker, boolean spotShot, boolean sniper);

		float getAmmoRatio();

		boolean isReady();

		float scaleDamage(float value);

		void onDeath();

		void onAmmoChanged();

		void onAimChanged(boolean aiming);

	}

	protected int shotCount;
	protected float moveX;
	protected float aimSpeed;
	protected boolean attacking;
	protected boolean attackLocked;
	protected boolean attacking2;
	protected boolean isAiming;
	protected boolean reloading;
	protected boolean autoAim;
	protected Boolean facingRight;
	protected String animName;
	private boolean canFire = true;
	protected boolean controlLocked = false;

	protected Gun gun;
	protected Data heroData;
	protected int bulletCount;
	protected int bonusDamage;
	protected int ammoCount;
	protected int attackState;
	protected float attackRateScale = 1.0F;
	protected float attackScale = 1.0F;

	protected SpriteAnimation bodyAnim;
	protected SpriteAnimation gunAnim;
	protected SpriteAnimation armAnim;
	protected SpriteAnimation legAnim;

	protected AnimatedSprite bodySprite;
	protected TextureSprite bodySprite3;

	protected Array<FrameAnimationEntity> childSprites;

	protected float muzzlePosition[] = new float[2];

	protected boolean boosted = false;
	private boolean aimLocked = false;
	private boolean hidden;

	protected float anchorY;

	protected IEntityModifier currentModifier = null;

	private boolean isDisabled = false;
	private float stunTimer;
	protected float hitFlashTimer;
	private BikeRider stateMachine;

	public static int OBSTACLE_GAP;
	private static float knockbackSpeedX;
	private static float knockbackSpeedY;
	private static float knockbackDecay;
	private static float knockbackAngle;
	private float baseX;
	private float ammoRefillTimer;
	private float aimX2;
	protected boolean canTurn;
	private float dashSpeed;
	protected float healAmount = 0;
	private HeroListener listener;
	protected boolean firing;
	private boolean burstMode;
	private boolean pendingFlip;
	private float burstCooldown = 0;

	@Override
	public boolean containsPoint2(float vx, float vy)
	{
		if (!controlLocked)
		{
			// The raw input is stored before any early return, so even a rejected move updates
			// these values. The foot-direction test further down reads ammoRefillTimer as the
			// unscaled horizontal input.
			this.ammoRefillTimer = vx;
			this.aimX2 = vy;
		}
		// Returns false and leaves velocity and animations untouched; the raw input above has
		// still been recorded.
		if (!canFire || isRemovable() || aimLocked || isDisabled)
		{
			return false;
		}

		sendMoveMessage(vx, vy);

		moveX = vx;
		aimSpeed = vy;

		// Scaled input is clamped to plus or minus nearRange on x. For example, vx 200 with
		// attackRateScale 1.5 gives 300, which is cut to a nearRange of 250. Zero input stays
		// zero.
		if (vx > 0)
		{
			vx = Math.min(vx * attackRateScale, nearRange);
		}
		else if (vx < 0)
		{
			vx = Math.max(vx * attackRateScale, -nearRange);
		}

		// The same clamp applies on y, to plus or minus midRange with attackScale.
		if (vy > 0)
		{
			vy = Math.min(vy * attackScale, midRange);
		}
		else if (vy < 0)
		{
			vy = Math.max(vy * attackScale, -midRange);
		}

		// While control is locked, an ammoCount of 1 to 4 forces one axis to full range and
		// overrides the clamped input. A bulletCount of 3 or 103 is exempt, and any other
		// ammoCount leaves the input as given.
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
		// Turn handling is deferred only when blocked with autoAim, or already moving. Otherwise
		// the actor flips at once further down.
		if ((isBlocked() && autoAim) || isMoving())
		{
			// A pending flip is dropped once the input points the way the actor faces and a threat
			// lies on that side. The wide check is tried first; the narrower check also accepts
			// direction 3.
			if (pendingFlip)
			{
				int wideThreatDir = this.getThreatDirectionWide();
				if ((vx > 0 && !isFlippedHorizontal() && wideThreatDir == 1) || ((vx < 0 && flipped && wideThreatDir == 2)))
				{
					pendingFlip = false;
				}
				else
				{
					int threatDir = this.getThreatDirection();
					if ((vx > 0 && !isFlippedHorizontal() && (threatDir == 1 || threatDir == 3))
							|| ((vx < 0 && flipped && (threatDir == 2 || threatDir == 3))))
					{
						pendingFlip = false;
					}
				}

				// While the flip stays pending, a threat behind resets burstCooldown to 0.5. A
				// clear or forward-only wide scan lowers it to 0.25, but only when it is still
				// above that.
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
			else if (moveMode == 0)
			{
				int threatDir = this.getThreatDirection();
				if ((!isFlippedHorizontal() && threatDir == 2) || (isFlippedHorizontal() && threatDir == 1))
				{
					pendingFlip = true;
					burstCooldown = .5f;
				}
			}

			// Forcing horizontalDir to the current facing makes the flip test below a no-op while
			// the flip is pending.
			if (pendingFlip)
			{
				// keep facing the current way; the feet play backwards when moving against it
				horizontalDir = isFlippedHorizontal();
				if ((this.ammoRefillTimer > 0 && !flipped) || (this.ammoRefillTimer < 0 && flipped))
				{
					footAnimDir = -1;
				}
			}
		}

		// Each real turn resets shotCount and hides bodySprite. When aiming or attacking during
		// movement, updateFlip runs first.
		if (horizontalDir != flipped)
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
		// The walk start transition is chosen only when the actor was fully stopped. Once velocity
		// is non-zero, repeated calls skip this whole block.
		if (velocityX == 0 && velocityY == 0)
		{
			Logger.error("SHero::walk() -- Start walking --- mFoot.getCurrentAnimName() = ", legAnim.getCurrentName());
			// From a settled idle, the walk sequence enters through walk_start, or through
			// walk_end when the feet play backwards.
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
						// The body walk loop starts at the legs' current frame so that body and
						// feet stay in step.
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
			// The speed penalty starts from the share of nearRange not covered by the hero's
			// scaled range. For example, range 100 and a scaled term of 60 give 0.4.
			float baseRatio = (range - heroData.getScaledRange() * 1.25f * RGame.SCALE_FACTOR) / range;
			if (moveMode != 1)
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
				// Talent 10 reduces the locked-attack penalty. A talent sum of 50 adds 0.5 × 0.2 =
				// 0.1; a sum of 100 adds nothing.
				baseRatio += (1 - heroData.getTalentSum(10) * 1f / 100) * .2f;
			}
			overheatRatio = baseRatio;
			overheatRatio -= healAmount;

			// Outside burst mode the ratio is kept in [-0.4, 0.5]. Velocity is then scaled by 0.5
			// to 1.4, and animation speed by about 0.665 to 1.268.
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
			// A listener that is not ready cancels all penalties and bonuses, so movement runs at
			// the plain clamped input.
			if (listener != null && !listener.isReady())
			{
				overheatRatio = 0;
			}

			animationSpeed = 1 - overheatRatio * 0.67f;

			float animRate = bodyAnim.getFrameRate() * animationSpeed;
			// Only the walk and walk2 animations are retimed on the body, arm and gun; the legs
			// are always retimed.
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
			// During hit flash the actor moves at a quarter of the clamped input, and the
			// animation rates are left as they are.
			this.setVelocity(vx / 4, vy / 4);
		}
		else if (boosted)
		{
			// The boosted speed comes only from healAmount. For example, healAmount 0.2 gives
			// extra -0.2 and a velocity factor of 0.75 × 0.8 = 0.6.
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
			// In burst mode, knockbackAngle is added to x with no overheat scaling. While stunned,
			// x is pinned to nearRange plus that value.
			if (stunTimer > 0)
			{
				this.setVelocity(nearRange + knockbackAngle, vy);
			}
			else
			{
				this.setVelocity(vx + knockbackAngle, vy);
			}
		}
		// True means the input was accepted and a velocity was set.
		return true;
	}

	protected int getAttackRange2()
	{
		int id = gun.getTypeId();
		if (id != 5 && id != 7 && id != 10)
		{
			QuestTracker.onCollectItem(1);
		}

		// With sound off, the ammo count is read without calling useAmmo. Types 5, 7 and 10 never
		// report to QuestTracker.
		if (!GameData.getInstance().soundOn())
		{
			return gun.getAmmo();
		}

		return gun.useAmmo();
	}

	@Override
	public void idle()
	{
		Logger.error("SHero::idle() ", legAnim.getDirection(), canFire);
		// Idle is ignored entirely while canFire is false, so velocity is not zeroed either.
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
			// The transition is picked by the legs' play direction: forward feet settle through
			// the end clip, and backward feet through the start clip.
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
		return resource.getId();
	}

	protected void spawnEffect(final String attachmentName, int id)
	{
		// muzzlePosition is shared and reused. It is overwritten with the gun's local coordinates
		// on every call, even when no shell is available.
		int[] muzzelCoord = gun.getCosts();
		muzzlePosition[0] = muzzelCoord[0];
		muzzlePosition[1] = muzzelCoord[1];
		final BouncingSprite2 ejectSprite = ShellPool.getInstance().obtainShell(id);
		if (ejectSprite != null)
		{
			// The point is transformed in place from the attachment sprite's local space to scene
			// space before launch.
			findSprite(attachmentName).getLocalToSceneTransformation().transform(muzzlePosition);
			float offsetZ = 30;
			// The shell's z offset is ±30 scaled by SCALE_FACTOR. Dual-wield guns pick the sign
			// from alt mode, and single guns from facingRight.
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
			ejectSprite.setFlippedHorizontal(flipped);
			// A flipped shell is shifted left by its own width. The landing height is mY plus a
			// random value between 0 and half the offset, taken on the side of the offset's sign,
			// measured relative to the muzzle height.
			ejectSprite.launch(muzzlePosition[0] + (flipped ? -ejectSprite.getWidth() : 0), muzzlePosition[1], !flipped, mY
					+ ((int) offsetZ > 0 ? MathUtils.random(0, (int) offsetZ / 2) : MathUtils.random((int) offsetZ / 2, 0))
					- muzzlePosition[1]);
		}
	}
}
