/*
 * Builds a card sprite that shows an animated gunner figure, a star bar and two text rows, and
 * fills them from a Bike, a character or a gun. Each data setter first clears selection and
 * highlight, then skips the rebuild when the same stage id, id or level is already shown. The mode
 * field decides which setter refreshes the stars, and updateStars consumes the one-shot
 * pendingAnimation flag. Selection, highlight and starsEnabled all control the same text and star
 * visibility and the same grey tint, so the last call wins.
 */
package com.zensarel.game.zombieage3.card.card;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.sprite.SpritePool;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.actor.GunnerSprite;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.StageProgress;
import com.zensarel.game.zombieage3.data.UnlockGoal;
import com.zensarel.game.zombieage3.gui.StarIndicator;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;

public class CharacterCard2 extends RegionSprite {

	private Text subText;
	private Text titleText;

	/**
	 * Bike last applied by setCardData, compared by stage id to skip a reload; applyCharacter and
	 * reset set it back to null.
	 */
	private Bike card;
	private com.zensarel.game.zombieage3.data.gun.Gun gunCard;
	private com.zensarel.game.zombieage3.data.Gun character;

	protected GunnerSprite rider;
	private StarIndicator starBar;
	/**
	 * Gate read by every method that shows the star bar; when false the bar stays hidden whatever
	 * else happens.
	 */
	private boolean starsEnabled;
	/**
	 * One-shot flag: updateStars reads it once and then clears it.
	 */
	private boolean pendingAnimation;
	/**
	 * The extraLevel last passed to applyCharacter, part of its change test.
	 */
	private int level;
	/**
	 * The level last passed to applyGun, compared with the new level together with the gun's stage
	 * id.
	 */
	private int slot;

	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_LOCKED = 2;

	/**
	 * One of the STATE_ constants, set before data arrives: IDLE lets applyCharacter update stars,
	 * ACTIVE lets applyGun do so, LOCKED lets setCardData do so.
	 */
	private int mode;

	public GunnerSprite getRider() {
		return rider;
	}

	public com.zensarel.game.zombieage3.data.Gun getCharacter() {
		return character;
	}

	public float getTitleY() {
		return titleText.getY();
	}

	public Text getTitleText() {
		return titleText;
	}

	public Text getSubText() {
		return subText;
	}

	public CharacterCard2(ITextureRegion pTextureRegion) {
		super(0, 0, pTextureRegion, RGame.vbo);

		// The rider sits in its own container so the container's z-index of 1 can put it above the
		// star bar, which has z-index 0.
		Entity riderContainer = new Entity();
		attachChild(riderContainer);
		rider = new GunnerSprite(new SpritePool(riderContainer,
				TextureCache.getRegion("hand21.png"), RGame.vbo), this);
		rider.load(SpriteCache.getCached("gfx/game/mc.json"), null);
		rider.setFlippedHorizontal(true);
		riderContainer.attachChild(rider);
		rider.setPosition(60f * RGame.SCALE_FACTOR, 135f * RGame.SCALE_FACTOR);

		starBar = StarIndicator.createFull(null, "small_star_3.png",
				"small_star_2.png", 1, this, 21f * RGame.SCALE_FACTOR);
		// Only Y is fixed here; updateStars sets X once the bar's width is known for the star
		// count.
		starBar.setPosition(0, getHeight() - 30f * RGame.SCALE_FACTOR);

		subText = EntityHelper.createTextOn("", 20, FontManager.getFont(
				"sfont40.fnt"), this);
		titleText = EntityHelper.createTextOn("", 20, FontManager.getFont(
				"sfont50.fnt"), this);

		// Text rows get per-language Y offsets; any language not listed uses the default branch.
		final int langIdx = RGame.getContext().getGameRef().getLanguage()
				.getIndex();
		if (langIdx == MultiLanguageManager.Language.TH.getIndex()) {
			subText.setY(111 * RGame.SCALE_FACTOR);
			titleText.setY(136 * RGame.SCALE_FACTOR);
		} else if (langIdx == MultiLanguageManager.Language.VI.getIndex()) {
			subText.setY(109 * RGame.SCALE_FACTOR);
			titleText.setY(133 * RGame.SCALE_FACTOR);
		} else if (langIdx == MultiLanguageManager.Language.RU.getIndex()) {
			subText.setY(114 * RGame.SCALE_FACTOR);
			titleText.setY(138 * RGame.SCALE_FACTOR);
		} else if (langIdx == MultiLanguageManager.Language.JP.getIndex()) {
			subText.setY(111 * RGame.SCALE_FACTOR);
			titleText.setY(140 * RGame.SCALE_FACTOR);
		} else if (langIdx == MultiLanguageManager.Language.CN.getIndex()) {
			subText.setY(111 * RGame.SCALE_FACTOR);
			titleText.setY(140 * RGame.SCALE_FACTOR);
		} else {
			subText.setY(111 * RGame.SCALE_FACTOR);
			titleText.setY(135.5f * RGame.SCALE_FACTOR);
		}

		riderContainer.setZIndex(1);
		starBar.setZIndex(0);
		// AndEngine draws children in list order, so z-index values take effect only after
		// sortChildren; the second sort below applies the text and rider values set later.
		sortChildren(true);

		starsEnabled = true;

		rider.setZIndex(1);
		titleText.setZIndex(2);
		subText.setZIndex(2);
		sortChildren(true);
	}

	public void setCardData(final Bike card) {
		// Hides both text rows and restores full tint before new data is shown.
		setSelected(false, null);
		setHighlighted(false);
		rider.setCharacterData(GameData.getInstance().getZombieCollection()
				.findById(GameData.getInstance().getBonusCount()));
		rider.setWeaponData(card);

		// Stars are refreshed before the equality check, so a repeated Bike still updates its
		// score.
		if (mode == STATE_LOCKED) {
			updateStars(card.getEarnedScore(), card.getMaxStars());
		}

		// The same stage id returns early so the rider's animation is not restarted; after
		// applyCharacter or reset, card is null and the reload runs.
		if (this.card != null && this.card.getStageId() == card.getStageId()) {
			return;
		}

		this.card = card;

		// Replaces the sprite definition loaded in the constructor, plays "up", and switches to
		// "rider1" when that animation finishes.
		rider.load(SpriteCache.getCached("gfx/game/bike_rider.json"), null);
		rider.refreshPartVisibility();
		rider.setFrameRate(rider.getDefaultFrameRate());
		rider.playTimesWithListener("up", 0, new FrameAnimationEntity.FrameListener() {

			@Override
			public void onRepeatFinished(FrameAnimationEntity pAnimation,
					int pRemainingRepeatCount) {
			}

			@Override
			public void onFrameChanged(FrameAnimationEntity pAnimation,
					int pFrameIndex) {

			}

			@Override
			public void onAnimationFinished(FrameAnimationEntity pAnimation) {

				rider.play("rider1");
			}

			@Override
			public void onAnimationStarted(FrameAnimationEntity pAnimation) {

			}
		});
	}

	public void setCharacter(com.zensarel.game.zombieage3.data.Gun character) {
		// A level of -1 makes applyCharacter take the star score from the character's own star
		// count.
		setCharacterAt(character, -1);
	}

	public void setCharacterAt(com.zensarel.game.zombieage3.data.Gun character,
			int level) {
		// The model's own level drives the rebuild test; the level argument only chooses the star
		// score.
		applyCharacter(character, level, character.getLevel());
	}

	public void applyCharacter(com.zensarel.game.zombieage3.data.Gun character,
			int level, int extraLevel) {
		setSelected(false, null);

		// Rebuilds the figure only when no character is shown yet, the id differs, or the level
		// differs; clearing gunCard and card makes the next setGun or setCardData apply again.
		if (this.character == null
				|| this.character.getId() != character.getId()
				|| this.level != extraLevel) {
			this.level = extraLevel;

			rider.setupCharacter(character, extraLevel);
			rider.playTimes("idle", -1);

			gunCard = null;
			card = null;

			// The gun is removed only for the first character or in idle mode; in other modes the
			// equipped gun stays on the new figure.
			if (this.character == null || mode == STATE_IDLE) {
				rider.equipGun(null, 0);
			}
			this.character = character;
		}

		// Example: level -1 gives scoreForLevel(getStarCount()), while level 2 gives
		// scoreForLevel(2); both use getMaxStars() as the bar length.
		if (mode == STATE_IDLE) {
			if (level < 0) {
				updateStars(
						character.scoreForLevel(character.getStarCount()),
						character.getMaxStars());
			} else {
				updateStars(character.scoreForLevel(level),
						character.getMaxStars());
			}
		}
	}

	public void setSelected(final boolean isSel, final StageProgress progress) {
		showSelection(isSel, progress, false);
	}

	/**
	 * With a null progress both rows are hidden; an active timer shows its label and name,
	 * otherwise the rank line is formatted with the required power.
	 */
	public void showSelection(final boolean isSel,
			final StageProgress progress, final boolean animate) {
		if (isSel) {

			if (progress == null) {
				titleText.setVisible(false);
				subText.setVisible(false);
			} else {
				UnlockGoal timer = progress.getTimer();
				if (timer.isActive()) {
					TextUtils.setTextTruncated(titleText, timer.getLabel());
					TextUtils.setTextTruncated(subText, timer.getName());
				} else {
					TextUtils.setTextFormatted(titleText, RES.rank_format,
							progress.getRequiredPower());
					TextUtils.setTextTruncated(subText, RES.unlocked_free_at);
				}
				EntityHelper.alignCenterX(getWidth() * 0.5f, titleText);
				EntityHelper
						.alignCenterX(getWidth() * 0.5f, titleText, subText);

				titleText.setVisible(true);
				subText.setVisible(true);
			}

			// Clearing running modifiers first keeps repeated selections from stacking tints.
			rider.clearEntityModifiers();
			clearEntityModifiers();
			if (animate) {
				rider.setColor(1.0f, 1.0f, 1.0f);
				// Fades every colour channel from 1.0 to 0.75 over 0.3 s, ending at the same tint
				// as the non-animated branch.
				rider.registerEntityModifier(new ColorModifier(0.3f, 1.0f,
						0.75f, 1.0f, 0.75f, 1.0f, 0.75f));
				setColor(1.0f, 1.0f, 1.0f);
				registerEntityModifier(new ColorModifier(0.3f, 1.0f, 0.75f,
						1.0f, 0.75f, 1.0f, 0.75f));
			} else {
				rider.setColor(0.75f, 0.75f, 0.75f);
				setColor(0.75f, 0.75f, 0.75f);
			}
			// A selected card hides its stars when they are enabled; deselecting below makes the
			// bar visible again only when they are enabled.
			if (starsEnabled)
				starBar.setVisible(false);
		} else {
			titleText.setVisible(false);
			subText.setVisible(false);
			// Deselecting restores the bar according to starsEnabled and resets both tints to
			// full.
			starBar.setVisible(starsEnabled);
			clearEntityModifiers();
			setColor(1.0f, 1.0f, 1.0f);

			rider.clearEntityModifiers();
			rider.setColor(1.0f, 1.0f, 1.0f);
		}
	}

	public void setFrame(boolean isFrame1) {
		if (isFrame1) {
			setTextureRegion(TextureCache.getRegion("char_frame1.png"));
		} else {
			setTextureRegion(TextureCache.getRegion("char_frame2.png"));
		}
	}

	/**
	 * A locked skin shows the rider darkened, as the selection dims it.
	 */
	public void setLocked(boolean locked) {
		if (locked) {
			rider.setColor(0.5f, 0.5f, 0.5f);
		} else {
			rider.setColor(1.0f, 1.0f, 1.0f);
		}
	}

	public void setPendingAnimation(boolean pendingAnimation) {
		this.pendingAnimation = pendingAnimation;
	}

	public void setStarsEnabled(boolean starsEnabled) {
		this.starsEnabled = starsEnabled;
		starBar.setVisible(starsEnabled);
	}

	/**
	 * Highlight and stars are mutually exclusive: a highlighted card hides the bar, and a plain
	 * one shows it only when stars are enabled.
	 */
	public void setHighlighted(boolean isHighlighted) {
		subText.setVisible(isHighlighted);
		titleText.setVisible(isHighlighted);
		if (starsEnabled)
			starBar.setVisible(!isHighlighted);
		else
			starBar.setVisible(false);
		if (isHighlighted) {
			setColor(0.75f, 0.75f, 0.75f);
			rider.setColor(0.75f, 0.75f, 0.75f);

			// The z-order is reapplied so the text rows draw above the rider.
			rider.setZIndex(1);
			titleText.setZIndex(2);
			subText.setZIndex(2);
			sortChildren(true);
		} else {
			setColor(1.0f, 1.0f, 1.0f);
			rider.setColor(1.0f, 1.0f, 1.0f);
		}
	}

	public void setSubText(String text) {
		TextUtils.setTextTruncated(subText, text);
		EntityHelper.alignCenterX(getWidth() * 0.5f, subText);
	}

	public void setTitleText(String text) {
		TextUtils.setTextTruncated(titleText, text);
		EntityHelper.alignCenterX(getWidth() * 0.5f, titleText);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setGun(com.zensarel.game.zombieage3.data.gun.Gun gun) {
		applyGun(gun, 0);
	}

	public void applyGun(com.zensarel.game.zombieage3.data.gun.Gun gun,
			int level) {
		setSelected(false, null);
		setHighlighted(false);

		// Stars change only in active mode, before the equality check, so a repeated gun still
		// updates its score.
		if (mode == STATE_ACTIVE) {
			updateStars(gun.getEarnedScore(), gun.getMaxStars());
		}

		// Returns early only when both the stage id and the level match what is equipped.
		if (gunCard != null && gunCard.getStageId() == gun.getStageId()
				&& slot == level) {
			return;
		}

		gunCard = gun;
		slot = level;
		rider.equipGun(gun, level);
	}

	public void updateStars(final int star, int maxStar) {
		if (!starsEnabled) {
			starBar.setVisible(false);
			return;
		}

		// The layout is rebuilt for maxStar stars on every call, so the bar's length follows the
		// data.
		starBar.setLayout(5.1f * RGame.SCALE_FACTOR, 9f * RGame.SCALE_FACTOR,
				9f * RGame.SCALE_FACTOR, 0, maxStar);

		// With the flag set and the count changed, highlightStar animates toward the new count;
		// otherwise the count is set directly.
		if (pendingAnimation) {
			if (starBar.getFilledCount() != star) {
				starBar.highlightStar(star);
			} else {
				starBar.setFilledCount(star);
			}
		} else {
			starBar.setFilledCount(star);
		}

		pendingAnimation = false;
		// Centres the bar, for example a card 200 wide and a bar 80 wide give X = 60.
		starBar.setX((getWidth() - starBar.getWidth()) * 0.5f);
	}

	@Override
	public void reset() {
		gunCard = null;
		character = null;
		card = null;
	}
}
