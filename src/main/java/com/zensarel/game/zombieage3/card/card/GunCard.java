/*
 * Shows one gun as a selectable card: its icon, a star row of earned score against maximum stars,
 * a level line, a required-rank line and a corner badge that reads equipped, on sale or new.
 * setGun fills the card and picks one of two layouts by gun.isUnlockedAt at the player's level.
 * updateState swaps the background and picks the badge text from the equipped and in-use flags.
 * Both methods write the same badge, so whichever runs last decides what it shows.
 */
package com.zensarel.game.zombieage3.card.card;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.card.ItemSelector;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.gui.MultiTextSprite;
import com.zensarel.game.zombieage3.gui.StarIndicator;
import com.zensarel.game.zombieage3.shader.GrayscaleShaderProgram;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;

import org.andengine.entity.text.Text;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.texture.region.ITextureRegion;

public class GunCard extends ItemSelector {

	private RegionSprite avatar;
	private StarIndicator starFrame;
	private MultiTextSprite saleBadge;
	private Text levelText;
	private Text requiredRankText;
	private Gun gun;

	public GunCard(ITextureRegion pBackgroundRegion, float width) {
		super(pBackgroundRegion);
		// Width is set before the children are made so the badge and required-rank line can be
		// placed from the right edge.
		setWidth(width);

		avatar = EntityHelper.createPlainSpriteOn("mc0_avatar_default.png", this);

		starFrame = StarIndicator.create("7_start_frame.png", "small_star_3.png", "small_star_2.png", 21f * RGame.SCALE_FACTOR);
		this.attachChild(starFrame);
		starFrame.setPosition(0f * RGame.SCALE_FACTOR, -1.5f * RGame.SCALE_FACTOR);

		final SizedFont font = FontManager.getFont("font40.fnt");

		saleBadge = MultiTextSprite.createWithText("red_label_4.png", font, this, 0, 54f * RGame.SCALE_FACTOR, 33f * RGame.SCALE_FACTOR);
		EntityHelper.alignTo(saleBadge, background, 2);

		saleBadge.setY(this.getY() + 1.5f * RGame.SCALE_FACTOR);
		saleBadge.setX(this.getWidth() - saleBadge.getWidth());

		levelText = EntityHelper.createTextOn("", 30, FontManager.getFont("sfont60.fnt"), this);
		EntityHelper.alignTo(levelText, background, 5);

		requiredRankText = EntityHelper.createTextOn("", RES.required_rank.length() + 5, FontManager.getFont("sfont60.fnt"), this);
		// Anchored 15 scaled units from the right and 7.5 above the background's bottom.
		requiredRankText.setPosition(getWidth() - requiredRankText.getWidth() - 15f * RGame.SCALE_FACTOR, background.getHeight() - requiredRankText.getHeight() - 7.5f * RGame.SCALE_FACTOR);

	}
	
	/**
	 * Can only show the badge, and only when the gun's progress counter exists with time left;
	 * callers hide it first, so after a sale ends the badge stays hidden.
	 */
	private void updateSaleBadge() {
		TimeCounter counter = gun.getProgress();
		boolean isOnSale = counter != null && counter.getRemainingMillis() > 0;
		if(isOnSale) {
			saleBadge.setVisible(true);
			saleBadge.setText(RES.promotion_on_sale);
		}
	}

	public Gun getGun() {
		return gun;
	}

	/**
	 * In use takes priority and shows the equipped text. Otherwise the badge is hidden, the sale
	 * check runs only for guns below level 1, and a gun for which isUnlockedAt is false with
	 * mission state -1 then shows the new flag over any sale text.
	 */
	public void updateState(boolean equipped, boolean inUse, boolean isPlaying) {
		if (equipped) {
			background.setTextureRegion(TextureCache.getRegion("mc0_avatar_equiped.png"));
		} else {
			background.setTextureRegion(TextureCache.getRegion("mc0_avatar_default.png"));
		}

		if (inUse) {
			saleBadge.setVisible(true);
			saleBadge.setText(RES.gun_equipped);
		} else {
			saleBadge.setVisible(false);
			
			if(gun.getLevel() < 1){
				updateSaleBadge();
			}
			
			int currentId = gun.getMissionState();
			if (!gun.isUnlockedAt(GameData.getInstance().getLevel())
					&& currentId == -1) {
				saleBadge.setVisible(true);
				saleBadge.setText(RES.new_flag);
			}
		}
	}

	/**
	 * When isUnlockedAt is true for the player's level, the card shows the required power as its
	 * rank line, hides the level and badge unless on sale, draws the icon in grayscale and
	 * returns. Otherwise the normal shader is used, the level line is shown, and the new flag
	 * appears for mission state -1 at level 0 or below.
	 */
	public void setGun(Gun gun) {
		this.gun = gun;
		TextUtils.setTextFormatted(levelText, RES.level_format, gun.getLevel());

		EntityHelper.alignTo(levelText, background, 5);

		starFrame.setLayout(4.5f * RGame.SCALE_FACTOR, 4.5f * RGame.SCALE_FACTOR, 15f * RGame.SCALE_FACTOR, 0f * RGame.SCALE_FACTOR, this.gun.getMaxStars());
		starFrame.setFilledCount(this.gun.getEarnedScore());

		avatar.setTextureRegion(TextureCache.getRegion(gun.getIconPath()));
		avatar.setFlippedHorizontal(true);
		avatar.setScaleCenter(avatar.getWidth() * 0.5f, avatar.getHeight() * 0.5f);
		// Scaled 1.25 around its own centre, so centring by the unscaled size below still centres
		// the enlarged icon.
		avatar.setScale(1.25f);
		avatar.setPosition(getWidth() * 0.5f - avatar.getWidth() * 0.5f, background.getHeight() * 0.5f - avatar.getHeight() * 0.5f);
		
		if (gun.isUnlockedAt(GameData.getInstance().getLevel())) {
			requiredRankText.setVisible(true);
			TextUtils.setTextFormatted(requiredRankText, RES.required_rank, gun.getRequiredPower());
			// Re-anchored on the right edge because the width changes with the formatted text.
			requiredRankText.setX(getWidth() - requiredRankText.getWidth() - 15f * RGame.SCALE_FACTOR);
			
			saleBadge.setVisible(false);
			levelText.setVisible(false);

			updateSaleBadge();
			
			avatar.setShaderProgram(GrayscaleShaderProgram.getInstance());
			
			return;
		} else {
			avatar.setShaderProgram(PositionColorTextureCoordinatesShaderProgram.getInstance());
		}

		requiredRankText.setVisible(false);
		levelText.setVisible(true);
		saleBadge.setVisible(false);
		
		if (gun.getMissionState() == -1 && gun.getLevel() <= 0) {
			saleBadge.setVisible(true);
			saleBadge.setText(RES.new_flag);
		}
	}

	@Override
	public void bindQuest(Object data) {

	}
}
