/*
 * Base for on-field characters built from layered sprite parts: it turns part names into
 * per-character texture names, holds layout statics derived from the scale, and runs per-frame
 * upkeep. initScaleConstants must run before any of the statics it fills are read. setData picks
 * the character id and kind, and every part lookup then goes through getTextureRegion or
 * loadTextureRegion into _buildTextureName, while initFromData styles the loaded parts. Each
 * position or flip change refreshes the z-order and the optional attached entity, and
 * onManagedUpdate dispatches on the integer state to setScale2 or updateAction.
 */
package com.zensarel.game.zombieage3.actor;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.fw.sprite.TiledAnimatedSprite;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.GunStats;
import com.zensarel.game.zombieage3.pool.RectanglePool;
import com.zensarel.game.zombieage3.sprite.LayeredAnimatedSprite;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import com.zensarel.game.zombieage3.sprite.SortingSprite;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;

import config.DebugFlags;

public abstract class CharacterActor extends LayeredAnimatedSprite implements
		Actor {

	public static final int ACTION_IDLE = 0;
	public static final int ACTION_WALK = 1;

	public static float nearRange;
	public static float midRange;

	public static int scaledSize;
	public static float maxRange;
	public static float bodyRange;

	public static final String BODY_KEY = "BODY";
	public static final String FOOT_KEY = "FOOT";
	public static final String HAND_LEFT_KEY = "HAND_LEFT";
	public static final String HAND_RIGHT_KEY = "HAND_RIGHT";
	public static final String CHAR_KEY = "CHAR";

	// vertical positions, set by initScaleConstants()
	public static float middleY;
	public static float topY;
	public static float centerY;

	// dimension constants
	public static float halfHeight;
	public static float fullHeight;

	public static final int ATTACK_NONE = 0;
	public static final int ATTACK_MELEE = 1;
	public static final int ATTACK_RANGED = 2;

	// hit test results
	public static final int HIT_NONE = 0;
	public static final int HIT_SOLID = 1;

	public static final int PART_BODY = 0;
	public static final int PART_FOOT = 1;
	public static final int PART_HAND_LEFT = 2;
	public static final int PART_HAND_RIGHT = 3;
	public static final int PART_CHAR = 4;

	// shared sprite names that are not prefixed with the character index
	public static final String[] ALL_PARTS = {
			"arm2_wm",
			"hand2_wm",
			"back_wm",
			"leg_wm#1",
			"foot_wm#1",
			"leg_wm",
			"foot_wm",
			"control_wm",
			"helmet_wm",
			"glass_wm",
			"target_wm",
			"arm1_wm",
			"hand1_wm",
			"mc29_hair",
			"mc4_hair",
			"mc6_hair",
			"mc15_hat",
			"mc28_tail",
			"mc22_wing",
			"mc16_cape",
			"mc10_wing",
			"mc21_hair",
			"mc19_knife",
			"mc25_hair",
			"mc18_hair",
			"mc24_hair",
			"mc28_tail",
			"mc32_hair",
			"melee",
			"flip_melee",
			"shadow",
			"slash",
			"choem1",
			"flip_choem1",
			"b1",
			"b2",
			"b3",
			"bow_line",
			"bow",
			"arrow",
			"boomerang",
			"bike3_effect_11",
			"bike3_effect_21",
			"mc23_fire6",
			"mc23_fire1" };

	// motorcycle body part names
	protected static final String[] BIKE_PARTS = { "bike_1", "bike_2",
			"bike_3", "bike_4", "bike_5", "bike_6", "bike_7" };

	// effect sprite names
	public static final String[] EFFECT_PARTS = { "bike3_effect_11",
			"bike3_effect_21" };

	// fire animation sprites
	public static final String[] FIRE_PARTS = { "mc23_fire1", "mc23_fire6",
			"bike3_effect_11", "bike3_effect_21" };

	// accessory sprite names
	public static final String[] ACCESSORY_PARTS = { "mc29_hair", "mc4_hair",
			"mc6_hair", "mc15_hat", "mc28_tail", "mc22_wing", "mc16_cape",
			"mc10_wing", "mc21_hair", "mc19_knife", "mc25_hair", "mc18_hair",
			"mc24_hair", "mc28_tail", "mc32_hair", "mc23_fire1", "choem1#1",
			"hand12#1", "hand12#2", "melee#1", "melee#2", "mc23_fire6" };

	// weapon sprite names
	public static final String[] WEAPON_PARTS = { "w1", "w12", "w10", "w6",
			"w13", "w4", "w20", "w3", "w25", "w1#1", "w22", "w22_1", "melee",
			"flip_melee", "w7", "choem1", "flip_choem1", "boomerang" };

	/**
	 * Integer state read by onManagedUpdate and isRemovable: 2 runs setScale2, 1 and 4 run
	 * updateAction, and 3 marks the actor removable.
	 */
	protected int state;
	private int kind;
	protected boolean moving;
	protected boolean hit;
	protected boolean blocked;
	protected boolean targetable;
	protected float attackRange;
	protected float hitHeight;
	protected boolean hasTarget;
	/**
	 * Optional box that onManagedUpdate recentres on (mX, mY) every frame.
	 */
	protected Rectangle hitBox;
	protected int lane;
	/**
	 * Base value that getState jitters by up to a tenth either way.
	 */
	protected int baseDelay;
	protected int cooldown;
	protected float speedX;
	protected float speedY;
	/**
	 * Optional entity mirrored at quarter scale while debug flags are on; recycleAttachedEntity
	 * casts it to Rectangle, so it must be one.
	 */
	Entity attachedEntity;

	protected boolean visible = true;
	protected XorInt frontPart = new XorInt();
	protected XorInt backPart = new XorInt();
	protected int charId = 0;

	/**
	 * Each actor has its own fire animation; initFromData attaches it to the mc23_fire1 part and
	 * setData swaps its tile region by kind.
	 */
	private TiledAnimatedSprite deathAnim = new TiledAnimatedSprite(0, 0,
			TextureCache.getTiledRegion("mc23_fire1_0"), RGame.vbo);

	public CharacterActor(final SortingSprite pSprite) {
		super(pSprite);

		deathAnim.animate(100);
	}

	public static String buildTextureName(String texture, int charIdx,
			Integer charNumber) {
		// Passing -1 as the suffix skips both suffix branches of _buildTextureName.
		return _buildTextureName(texture, charIdx, charNumber, -1);
	}

	// character-specific parts get the "mc<index>_" prefix, bike parts the "bike<number>_" prefix
	private static String _buildTextureName(final String texture,
			final int charIdx, final Integer charNumber, final int suffixIdx) {
		String name = texture;
		// A name found in ALL_PARTS, or any name beginning with w, keeps its text; every other
		// name gets the mc prefix.
		final int idx = findNameIndex(name, ALL_PARTS);

		if (idx != -1 || name.startsWith("w", 0)) {
			// A shared part gets a suffix only when it already belongs to this character: mc4_hair
			// with charIdx 3 and suffix 2 becomes mc4_hair_2, while mc6_hair stays unchanged.
			if (idx >= 0 && suffixIdx > 0 && name.startsWith("mc" + (charIdx + 1))) {
				name = name + "_" + suffixIdx;
			}
		} else {
			// charIdx is zero-based, hence the +1: body with charIdx 2 becomes mc3_body, or
			// mc3_body_1 with suffix 1.
			name = "mc" + (charIdx + 1) + "_" + name;
			if (suffixIdx > 0) {
				name += "_" + suffixIdx;
			}
		}

		if (charNumber != null) {
			// Bike parts are checked against the original texture and replace any earlier
			// prefixing, so bike_3 with number 2 becomes bike2_bike_3.
			final int idx1 = findNameIndex(texture, BIKE_PARTS);

			if (idx1 != -1) {
				name = "bike" + charNumber + "_" + texture;
			}
		}

		return name;
	}

	public static ITextureRegion loadTextureRegion(final String texture,
			final int charIdx, final int charId, final Integer charNumber,
			final int suffixIdx, TexturePackTextureRegionLibrary library) {
		String tex = _buildTextureName(texture, charIdx, charNumber, suffixIdx);
		ITextureRegion region = FrameAnimationEntity.findRegion(tex, library,
				charId);

		// On a miss, the unsuffixed name is retried without the library; with suffixIdx -1 both
		// lookups use the same name, and the result can still be null.
		if (region == null) {
			tex = _buildTextureName(texture, charIdx, charNumber, -1);
			region = FrameAnimationEntity.findRegion(tex, null, charId);
		}

		return region;
	}

	/**
	 * Needs RGame.SCALE_FACTOR and CAMERA_HEIGHT to be set already. With a scale of 1, topY is
	 * CAMERA_HEIGHT - 20, middleY is topY - 260 and centerY is topY - 130.
	 */
	public static void initScaleConstants() {
		final float rs = RGame.SCALE_FACTOR;

		nearRange = rs * 200f;
		midRange = rs * 100f;
		topY = RGame.CAMERA_HEIGHT - rs * 20f;
		middleY = topY - rs * 260f;
		centerY = (topY + middleY) * 0.5f;
		halfHeight = rs * 260;
		fullHeight = rs * 520;
		scaledSize = (int) (rs * 100);
		maxRange = rs * 2015.0f;
		bodyRange = rs * 300.0f;
		// WalkArea gets the band between middleY and topY, so topY and middleY must be computed
		// before this call.
		WalkArea.init(middleY, topY);
	}

	/**
	 * Every part lookup ends up here: the character id picks the mc prefix and kind becomes the
	 * suffix, so a kind of 0 or less gives unsuffixed names; no bike number is passed.
	 */
	private ITextureRegion loadPartRegion(final String segment) {
		final int c = getCharId();
		final int k = getKind();

		return loadTextureRegion(segment, c, -1, null, k,
				this.textureLibrary);
	}

	public void setState(final int action) {
		this.state = action;
	}

	public void setAttachedEntity(Entity attachedEntity) {
		this.attachedEntity = attachedEntity;
	}

	public void updateAttachedPosition() {
		// Runs only with debug flags on; cRightX holds the camera's left edge, so the entity sits
		// at the actor's offset from the camera's top-left corner divided by four.
		if (DebugFlags.isEnabled() && attachedEntity != null) {
			final Camera camera = RGame.getContext().getCamera();
			final float cRightX = camera.getCenterX() - RGame.CAMERA_WIDTH
					* 0.5f;
			final float cTopY = camera.getCenterY() - RGame.CAMERA_HEIGHT
					* 0.5f;

			attachedEntity.setPosition((this.getX() - cRightX) / 4,
					(this.getY() - cTopY) / 4);
		}
	}

	@Override
	public void initFromData(SimpleSprite data,
			TexturePackTextureRegionLibrary pTexturePackTextureRegionLibrary) {
		super.initFromData(data, pTexturePackTextureRegionLibrary);

		TextureSprite sprite;

		for (int i = 0; i < sprites.size; i++) {
			sprite = (TextureSprite) sprites.get(i);
			if (sprite == null) {
				continue;
			}

			String spritename = sprite.getName();

			// Shadows go to z 10 and take no tint.
			if (spritename.contains("shadow")) {
				sprite.setZIndex(10);
				sprite.colorEnabled = false;
			} else {
				// Weapon parts also opt out of colouring.
				if (LayeredAnimatedSprite.findNameIndex(spritename, WEAPON_PARTS) != -1) {
					sprite.colorEnabled = false;
				}
				// Only the mc23_fire1 part carries the fire animation and skips its own texture;
				// every other part loses its attached children and draws normally, so a repeated
				// init leaves no stale attachment.
				if (spritename.equals("mc23_fire1")) {
					sprite.attachEntity(deathAnim);
					sprite.setSkipBase(true);
				} else {
					sprite.detachAll();
					sprite.setSkipBase(false);
				}
			}
		}
	}

	@Override
	public float getCenterY() {
		// mY is the ground line (see getGroundY), so the centre is half the height above it.
		return mY - height / 2.0f;
	}

	@Override
	public float getCenterX() {
		return mX;
	}

	@Override
	protected ITextureRegion getTextureRegion(final String region) {
		return loadPartRegion(region);
	}

	@Override
	protected ITextureRegion loadTextureRegion(String region) {
		return loadPartRegion(region);
	}

	@Override
	public float getGroundY() {
		return mY;
	}

	@Override
	public float getBlockerX() {
		// A removable actor (state 3) blocks 40 scaled units behind its facing: +40 when flipped,
		// -40 otherwise.
		if (this.isRemovable()) {
			return mX + (flippedHorizontal ? 1 : -1) * 40
					* RGame.SCALE_FACTOR;
		}

		return mX;
	}

	@Override
	public int getState() {
		// Adds a random offset using integer division and libGDX's inclusive range: a baseDelay of
		// 55 gives 50 to 60, and any baseDelay under 10 gives no jitter.
		int t = baseDelay;
		final int delta = MathUtils.random(-t / 10, t / 10);

		return t + delta;
	}

	public int canHitZombie(final Zombie zombie) {
		boolean hit = false;
		// fx turns the signed distance into a forward gap: unflipped, the zombie must be at or
		// left of mX; flipped, it must be at or right of it.
		final int fx = isFlippedHorizontal() ? -1 : 1;
		final float gap = (mX - zombie.getX()) * fx;

		// Reach is attackRange plus three quarters of the zombie's hit width, so a range of 100
		// and a width of 40 accept gaps from 0 to 130.
		if (gap >= 0 && gap <= this.attackRange + zombie.getHitWidth() * 0.75f) {
			final float theirTop = zombie.getY();
			final float theirBottom = zombie.getY();
			final float myTop = this.mY - this.hitHeight;
			final float myBottom = this.mY + this.hitHeight;

			// Both zombie bounds equal its Y, so this passes when that Y lies within mY ±
			// hitHeight, bounds included.
			if (!(myTop > theirTop || myBottom < theirBottom)) {
				hit = true;
			}
		}

		return hit ? HIT_SOLID : HIT_NONE;
	}

	public int canHitActor(final Obstacle actor) {
		final int fx = isFlippedHorizontal() ? -1 : 1;
		final float gap = (mX - actor.getCenterX()) * fx;

		// Reach here adds half of the obstacle's radiusX; vertically, getY must fall strictly
		// inside r[2] to r[3], widened by half the hit height on each side.
		if (gap >= 0 && gap <= this.attackRange + actor.getRadiusX() * 0.5f) {
			final float[] r = actor.getHitBox();

			if (this.getY() > r[2] - hitHeight * 0.5f
					&& this.getY() < r[3] + hitHeight * 0.5f) {
				return HIT_SOLID;
			}
		}

		return HIT_NONE;
	}

	public void recycleAttachedEntity() {
		if (attachedEntity != null) {
			RectanglePool.getInstance().recycle((Rectangle) attachedEntity);
		}
	}

	@Override
	public boolean isRemovable() {
		// 3 is the only state reported as removable, and getBlockerX keys on it too.
		return state == 3;
	}

	public float getAttackRange() {
		return attackRange;
	}

	@Override
	protected void onManagedUpdate(float pSecondElapsed) {

		// Keeps the box centred on the actor before the children update.
		if (hitBox != null) {
			hitBox.setPosition(mX - hitBox.getWidth() / 2, mY
					- hitBox.getHeight() / 2);
		}

		updateAttachedPosition();

		super.onManagedUpdate(pSecondElapsed);

		// State 2 scales and states 1 and 4 act; 0, 3 and any other value do nothing more here.
		switch (state) {
		case 2:
			setScale2(pSecondElapsed);
			break;
		case 1:
		case 4:
			updateAction(pSecondElapsed);
			break;
		}
	}

	public float getHitHeight() {
		return this.hitHeight;
	}

	public int getCooldown() {
		return cooldown;
	}

	protected int getCharId() {
		return charId;
	}

	protected int getKind() {
		return kind;
	}

	@Override
	public void setFlippedHorizontal(boolean pFlippedHorizontal) {
		super.setFlippedHorizontal(pFlippedHorizontal);
		updateAttachedPosition();
	}

	@Override
	public void setPosition(float pX, float pY) {
		super.setPosition(pX, pY);
		// Z-index follows the truncated y so actors sort by ground position; setX goes through
		// this method so that z-index and the attached entity stay in step.
		setZIndex((int) mY);
		updateAttachedPosition();
	}

	@Override
	public void setX(float pX) {
		setPosition(pX, mY);
	}

	@Override
	public void setData(GunStats data) {
		// The id becomes the mc prefix and the level becomes the suffix used by loadPartRegion, so
		// call this before the parts are loaded.
		charId = data.getId();
		kind = (data).getLevel();
		backPart.set(data.getDamage());
		frontPart.set(data.getDamage());
		visible = true;

		// Kind 1 uses the _1 fire strip and any other kind uses _0; animate restarts the animation
		// on the new region.
		if (kind == 1) {
			deathAnim.setTiledRegion(TextureCache
					.getTiledRegion("mc23_fire1_1"));
		} else {
			deathAnim.setTiledRegion(TextureCache
					.getTiledRegion("mc23_fire1_0"));
		}
		deathAnim.animate(100);
	}

	/**
	 * Returns the raw state, unlike getState, which returns the jittered delay.
	 */
	public int getState2() {
		return state;
	}

	public void setSpeed(float speedX, float speedY) {
		this.speedX = speedX;
		this.speedY = speedY;
	}
}
