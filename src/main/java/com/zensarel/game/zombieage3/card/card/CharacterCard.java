/*
 * Builds a selectable card for one playable character (a Gun record), showing its avatar, a star
 * row, a level or rank line, and a ribbon flag. The constructor creates and places every child
 * once, and bindQuest then fills them from the bound character. setSelected switches the
 * background and avatar shading and then calls updateFlag, so bindQuest must run first because
 * both methods read the character field. The flag is shared by setSelected, bindQuest and
 * updateFlag. Each caller hides it first, and the later steps may show it again with their own
 * text.
 */
package com.zensarel.game.zombieage3.card.card;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.card.ItemSelector;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.gui.MultiTextSprite;
import com.zensarel.game.zombieage3.gui.StarIndicator;
import com.zensarel.game.zombieage3.shader.GrayscaleShaderProgram;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;

import org.andengine.entity.text.Text;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.texture.region.ITextureRegion;

public class CharacterCard extends ItemSelector {
	private Gun character;
	private RegionSprite avatar;

	private StarIndicator starFrame;
	private MultiTextSprite flag;
	private Text levelText;
	private Text rankText;

	public CharacterCard(ITextureRegion regDefaultBg, float pWidth) {
		super(regDefaultBg);
		setWidth(pWidth);
		avatar = new RegionSprite(TextureCache.getRegion("mc0_avatar_default.png"),
									RGame.vbo);
		this.attachChild(avatar);

		// The star frame holds empty and filled star images. Its count and fill are set later in
		// bindQuest, not here.
		starFrame = StarIndicator.create("7_start_frame.png",
											"small_star_3.png",
											"small_star_2.png",
											21 * RGame.SCALE_FACTOR);
		this.attachChild(starFrame);
		starFrame.setPosition(0, -1.5f * RGame.SCALE_FACTOR);

		// These z-indices only take effect through the sortChildren call at the end of the
		// constructor.
		topLine.setZIndex(100);
		bottomLine.setZIndex(100);

		flag = MultiTextSprite.createWithText("red_label_4.png",
												FontManager.getFont("font40.fnt"),
												this,
												0,
												54 * RGame.SCALE_FACTOR,
												33 * RGame.SCALE_FACTOR);

		EntityHelper.alignTo(flag, background, 2);
		// The flag is pinned to the top-right corner: its right edge meets the card width, and it
		// sits 1.5 scaled units below the card's own Y.
		flag.setY(getY() + 1.5f * RGame.SCALE_FACTOR);
		flag.setX(getWidth() - flag.getWidth());

		// The capacity of 30 characters must hold the formatted level string. levelText and
		// rankText share the same bottom-right slot, and bindQuest shows at most one of them.
		levelText = EntityHelper.createTextOn("",
											30,
											FontManager.getFont("sfont60.fnt"),
											this);
		levelText.setPosition(getWidth()
								- levelText.getWidth()
								- 15 * RGame.SCALE_FACTOR,
								background.getHeight()
									- levelText.getHeight()
									- 7.5f * RGame.SCALE_FACTOR);

		// The capacity is the rank format length plus 5, which leaves room for the power number
		// that replaces the placeholder.
		rankText = EntityHelper.createTextOn("",
											RES.required_rank.length() + 5,
											FontManager.getFont("sfont60.fnt"),
											this);

		rankText.setPosition(getWidth()
								- rankText.getWidth()
								- 15 * RGame.SCALE_FACTOR,
								background.getHeight()
									- rankText.getHeight()
									- 7.5f * RGame.SCALE_FACTOR);
		sortChildren();
	}

	/**
	 * This method only ever makes the flag visible; it never hides it. A running sale wins over
	 * the "new" label, so the character's mission state is read only when there is no sale.
	 */
	private void updateFlag() {
		TimeCounter counter = character.getProgress();
		// A progress counter that is null or has run out means there is no sale.
		boolean hasSale = counter != null && counter.getRemainingMillis() > 0;

		if (hasSale) {
			flag.setVisible(true);
			flag.setText(RES.promotion_on_sale);
		} else {
			int slot = character.getMissionState();
			if (!character.isUnlockedAt(GameData.getInstance().getLevel())
				&& slot == -1) {
				flag.setVisible(true);
				flag.setText(RES.new_flag);
			}
		}
	}

	public Gun getCharacter() {
		return character;
	}

	/**
	 * The enable argument picks the equipped or default background. If selected is true, the flag
	 * shows the selected text, but the later updateFlag call may replace it with the sale or new
	 * text.
	 */
	public void setSelected(boolean selected, boolean enable) {
		flag.setVisible(false);
		if (enable) {
			background.setTextureRegion(TextureCache.getRegion("mc0_avatar_equiped.png"));
		} else {
			background.setTextureRegion(TextureCache.getRegion("mc0_avatar_default.png"));
		}
		if (selected) {
			flag.setVisible(true);
			flag.setText(RES.char_selected);
		}
		avatar.setTextureRegion(TextureCache.getRegion("mc"
														+ (character.getId() + 1)
														+ "_avatar_owned.png"));
		// A character at level 0 or lower is drawn in grayscale, and any higher level uses the
		// normal colour shader.
		if (character.getLevel() > 0) {
			avatar.setShaderProgram(PositionColorTextureCoordinatesShaderProgram.getInstance());
		} else {
			avatar.setShaderProgram(GrayscaleShaderProgram.getInstance());
		}
		updateFlag();
	}
	@Override
	public void bindQuest(Object data) {
		this.character = (Gun) data;
		// The number of star slots comes from getStarCount, and the number filled comes from
		// getEarnedScore.
		starFrame.setLayout(4.5f * RGame.SCALE_FACTOR,
							4.5f * RGame.SCALE_FACTOR,
							15 * RGame.SCALE_FACTOR,
							0,
							character.getStarCount());
		starFrame.setFilledCount(character.getEarnedScore());
		avatar.setTextureRegion(TextureCache.getRegion("mc"
														+ (character.getId() + 1)
														+ "_avatar_owned.png"));

		TextUtils.setTextFormatted(	levelText,
									RES.level_format,
									character.getLevel());
		// Formatting changes the text width, so X is set again afterwards to keep the right edge
		// 15 scaled units from the card edge.
		levelText.setX(getWidth()
						- levelText.getWidth()
						- 15 * RGame.SCALE_FACTOR);
		flag.setVisible(false);
		// When the character is unlocked at the player's level, the card shows the required-power
		// line in place of the level. In this branch updateFlag can only set the sale flag,
		// because its "new" case needs the character to be locked.
		if (character.isUnlockedAt(GameData.getInstance().getLevel())) {
			rankText.setVisible(true);
			TextUtils.setTextFormatted(	rankText,
										RES.required_rank,
										character.getRequiredPower());
			rankText.setX(getWidth()
							- rankText.getWidth()
							- 15 * RGame.SCALE_FACTOR);
			levelText.setVisible(false);
			updateFlag();
		} else {
			rankText.setVisible(false);
			if (character.getLevel() == 0) {
				levelText.setVisible(false);
			} else {
				levelText.setVisible(true);
			}
			int slot = character.getMissionState();
			// A character at level 0 or lower whose mission state is -1 gets the "new" flag.
			if (slot == -1 && character.getLevel() <= 0) {
				flag.setVisible(true);
				flag.setText(RES.new_flag);
			}
		}
	}

}
