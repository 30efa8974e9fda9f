/*
 * Shows one bike as a selectable card, with its avatar, a status flag at the top right and a
 * requirement line at the bottom right. The constructor builds these children, and bindQuest then
 * stores the bike and fills in the requirement text and flag. updateAvatarState later swaps the
 * frame for the equipped look, greys out the avatar while the bike has no stars, and can overwrite
 * the flag with the equipped label. updateStatus is shared by both. updateAvatarState reads the
 * stored bike, so bindQuest must run before it.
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
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.UnlockGoal;
import com.zensarel.game.zombieage3.gui.MultiTextSprite;
import com.zensarel.game.zombieage3.shader.GrayscaleShaderProgram;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.text.Text;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.texture.region.ITextureRegion;

public class BikeCard extends ItemSelector {
	private Bike bike;
	private RegionSprite avatarSprite;

	private MultiTextSprite statusLabel;

	// shows the required rank, kills or ride time
	private Text requirementText;

	public BikeCard(ITextureRegion region, float width) {
		super(region);

		// The width is set first because the status label and the requirement text take their X
		// positions from getWidth().
		setWidth(width);

		avatarSprite = new RegionSprite(TextureCache.getRegion("mc0_avatar_default.png"), RGame.vbo);
		attachChild(avatarSprite);

		// Z-index 100 keeps the inherited lines above the avatar once sortChildren at the end of
		// the constructor applies the order.
		topLine.setZIndex(100);
		bottomLine.setZIndex(100);

		SizedFont font = FontManager.getFont("font40.fnt");
		float tickerSize = RGame.SCALE_FACTOR;
		statusLabel = MultiTextSprite.createWithText("red_label_4.png", font, this, 0, 54 * tickerSize, 33 * tickerSize);
		EntityHelper.alignTo(statusLabel, background, 2);
		// After aligning to the background, the label is moved 1.5 scaled units below the card's
		// Y, and the next line pushes it flush against the right edge.
		statusLabel.setY(getY() + RGame.SCALE_FACTOR * 1.5f);
		statusLabel.setX(getWidth() - statusLabel.getWidth());

		requirementText = EntityHelper.createTextOn("", 20, FontManager.getFont("sfont60.fnt"), this);
		// This position is worked out for empty text, so bindQuest sets X again after each text
		// change, keeping a 15-unit right margin.
		requirementText.setPosition(getWidth() - requirementText.getWidth() - RGame.SCALE_FACTOR * 15,
				background.getHeight() - requirementText.getHeight() - RGame.SCALE_FACTOR * 7.5f);
		sortChildren();
	}

	/**
	 * A promotion timer with time left wins and shows the on-sale text. Otherwise the new flag
	 * shows only when the bike is not unlocked at the player's level and its mission state is -1.
	 * This method only turns the label on, so callers hide it first.
	 */
	private void updateStatus() {
		boolean visible = true;
		boolean promoteOnSale = false;
		TimeCounter promoTimer = bike.getProgress();
		if (promoTimer != null && promoTimer.getRemainingMillis() > 0) {
			promoteOnSale = true;
			visible = true;
		}

		if (!promoteOnSale) {
			int ownedState = bike.getMissionState();
			// This equals !unlocked && ownedState == -1. For example, a locked bike with state 0
			// gets no flag.
			visible = !(bike.isUnlockedAt(GameData.getInstance().getLevel()) || ownedState != -1);
		}

		if (visible) {
			statusLabel.setVisible(true);
			if (promoteOnSale) {
				statusLabel.setText(RES.promotion_on_sale);
			} else {
				statusLabel.setText(RES.new_flag);
			}
		}
	}

	public Bike getBike() {
		return bike;
	}

	public void updateAvatarState(boolean bequipped, boolean manifest) {
		statusLabel.setVisible(false);
		if (manifest) {
			background.setTextureRegion(TextureCache.getRegion("mc0_avatar_equiped.png"));
		} else {
			background.setTextureRegion(TextureCache.getRegion("mc0_avatar_default.png"));
		}

		// The avatar image name comes from the stage id, so stage 3 loads
		// "bike3_avatar_owned.png".
		avatarSprite.setTextureRegion(TextureCache.getRegion("bike" + bike.getStageId() + "_avatar_owned.png"));
		// A bike with one or more stars draws in normal colour, and a bike with zero stars draws
		// through the grayscale shader.
		if (bike.getStarCount() > 0) {
			avatarSprite.setShaderProgram(PositionColorTextureCoordinatesShaderProgram.getInstance());
		} else {
			avatarSprite.setShaderProgram(GrayscaleShaderProgram.getInstance());
		}

		// The flag is settled after it was hidden above. The equipped label below then overrides
		// whatever updateStatus chose.
		updateStatus();

		if (bequipped) {
			statusLabel.setVisible(true);
			statusLabel.setText(RES.gun_equipped);
		}
	}

	@Override
	public void bindQuest(Object data) {
		// The cast throws if data is not a Bike.
		bike = (Bike) data;
		avatarSprite.setTextureRegion(TextureCache.getRegion("bike" + bike.getStageId() + "_avatar_owned.png"));
		statusLabel.setVisible(false);

		int playerLevel = GameData.getInstance().getLevel();
		if (bike.isUnlockedAt(playerLevel)) {
			int requiredRank = bike.getRequiredPower();
			int playerRank = GameData.getInstance().getLevel();
			// While the player's rank is below the requirement the card shows that rank;
			// otherwise it shows the unlock goal.
			if (requiredRank > playerRank) {
				requirementText.setVisible(true);
				TextUtils.setTextFormatted(requirementText, RES.required_rank, bike.getRequiredPower());

				// The text is right-aligned again because its width changed with the new text.
				requirementText.setX(getWidth() - requirementText.getWidth() - RGame.SCALE_FACTOR * 15);
			} else {
				UnlockGoal requirement = bike.getTimer();
				if (requirement.isLocked()) {
					requirementText.setVisible(true);

					// Type 2 goals are kill counts. Other goals are held in milliseconds and shown
					// as whole seconds, so 90500 shows as 90 because integer division truncates.
					if (requirement.getType() == 2) {
						TextUtils.setTextFormatted(requirementText, RES.required_kill,
								TimeUtils.formatWithCommas(requirement.getGoal()));
					} else {
						int requiredSeconds = requirement.getGoal() / 1000;
						TextUtils.setTextFormatted(requirementText, RES.required_ride,
								TimeUtils.formatWithCommas(requiredSeconds));
					}

					requirementText.setX(getWidth() - requirementText.getWidth() - RGame.SCALE_FACTOR * 15);
				} else {
					requirementText.setVisible(false);
				}
			}

			updateStatus();
		} else {
			requirementText.setVisible(false);
			// On this branch the new flag shows only for a bike with mission state -1 and no
			// stars.
			if (bike.getMissionState() == -1 && bike.getStarCount() <= 0) {
				statusLabel.setVisible(true);
				statusLabel.setText(RES.new_flag);
			}
		}

	}
}
