/*
 * Lays out a horizontal row of toggle-button skill slots and shares one popup frame among them.
 * The constructor creates skillCount buttons with a single listener; when a pressed button's user
 * data is a SkillInfo, the listener shows the popup above that button. showSkills fills slots in
 * list order, marks each one active when its required level allows it, and blanks any unused
 * slots. The popup fades in while rising, stays for five seconds, then fades out, and its setAlpha
 * override makes its texts fade along with it.
 */
package com.zensarel.game.zombieage3.gui;

import android.opengl.GLES20;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.SkillInfo;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;

public class SkillHubPanel extends Entity {
	private AbilityInfoFrame infoPanel;
	private ToggleButton[] skillSlots;

	/**
	 * @param skillCount
	 *            number of skills can be added
	 */
	public SkillHubPanel(int skillCount, Scene scene) {
		super();

		infoPanel = new AbilityInfoFrame();
		attachChild(infoPanel);
		// The popup starts fully transparent and becomes visible only through showAbility.
		infoPanel.setAlpha(0);

		PressableSprite.PressListener hubListener = new PressableSprite.PressListener() {
			@Override
			public void onPressed(PressableSprite touchedBut) {
				Object data = touchedBut.getUserData();

				if (data != null) {
					// Slots blanked by showSkills carry null user data, so pressing them does
					// nothing.
					if (data instanceof SkillInfo) {
						infoPanel.showAbility((SkillInfo) data, touchedBut);
					}
				}
			}
		};

		SizedFont font40 = FontManager.getFont("sfont40.fnt");

		skillSlots = new ToggleButton[skillCount];
		for (int i = 0, n = skillSlots.length; i < n; i++) {
			skillSlots[i] = ToggleButton.create("c4.png", "c4.png", "",
					font40, hubListener);
			attachChild(skillSlots[i]);
			// Slot i is placed at x = (15 + 85 * i) scaled units; for example, the third slot (i =
			// 2) sits at 185 * SCALE_FACTOR.
			skillSlots[i].setPosition(15 * RGame.SCALE_FACTOR
					+ i * 85 * RGame.SCALE_FACTOR, 0);

			// With a null scene, the buttons are not registered for touch and the caller must do
			// it.
			if (scene != null) {
				skillSlots[i].registerTouch(scene);
			}
		}

		// A z index of skillCount + 1 places the popup above the slot buttons, which keep the
		// default z index, and sortChildren applies that order.
		infoPanel.setZIndex(skillCount + 1);
		sortChildren(true);
	}

	/**
	 * index must be below skillCount. Both branches set the same label and differ only in selected
	 * state. Each call also hides the popup.
	 */
	public void showSkill(int index, SkillInfo skill, boolean selected) {
		Logger.info("SkillHubInfo::showInfo() - skill.getIconImage() = ",
				skill.getIcon(), " -- skill.getIconDisable() = ",
				skill.getDisabledIcon());
		ToggleButton button = skillSlots[index];
		button.setUserData(skill);
		button.setTextures(skill.getIcon(), skill.getDisabledIcon());
		button.setVisible(true);
		if (selected) {
			button.setSelected(true);
			button.setLabel(
					TextUtils.format(RES.skill_des_form, skill.getValueText()),
					false);
		} else {
			button.setSelected(false);
			button.setLabel(
					TextUtils.format(RES.skill_des_form, skill.getValueText()),
					false);
		}
		// Cancels any fade that is still running so that the popup of an earlier skill cannot
		// reappear.
		infoPanel.clearEntityModifiers();
		infoPanel.setAlpha(0);
	}

	/**
	 * skills.size must not exceed the number of slots, because showSkill indexes straight into
	 * skillSlots.
	 */
	public void showSkills(Array<SkillInfo> skills, int skillLevel) {
		int i = 0, size = skills.size;
		for (; i < size; i++) {
			SkillInfo skill = skills.get(i);
			boolean active = true;
			// A negative skillLevel marks every skill active. Otherwise, for example, a skillLevel
			// of 3 makes a skill that requires 5 inactive.
			if (skillLevel >= 0) {
				active = skill.getRequiredLevel() <= skillLevel;
			}
			showSkill(i, skill, active);
		}

		// Continues from where the first loop stopped, hiding and clearing every slot that has no
		// skill.
		for (; i < skillSlots.length; i++) {
			ToggleButton button = skillSlots[i];
			button.setVisible(false);
			button.setTextures("ability_frame", "ability_frame");
			button.setLabel("", false);
			button.setUserData(null);
		}
	}

	class AbilityInfoFrame extends RegionSprite {
		private Text requirementText;
		private Text descriptionText;

		public AbilityInfoFrame() {
			super(0, 0, EntityHelper.loadRegion("ability_info_frame"),
					RGame.vbo);

			SizedFont font50 = FontManager.getFont("font50.fnt");
			SizedFont font40 = FontManager.getFont("font40.fnt");

			// The requirement text is white with alpha blending; the description text is black.
			requirementText = EntityHelper.createTextFull("", 50, font50, this,
					0xFFFFFF, new TextOptions(HorizontalAlign.CENTER));
			requirementText
					.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			descriptionText = EntityHelper.createTextFull("", 100, font40,
					this, 0x0, new TextOptions(HorizontalAlign.CENTER));
		}

		public void showAbility(SkillInfo skill, RectangularShape button) {
			// A selected skill uses the second frame with no requirement line. Any other skill
			// uses the first frame and shows its required star count.
			if (skill.isSelected()) {
				setTextureRegion(TextureCache
						.getRegion("ability_info_frame2.png"));
				TextUtils.setTextTruncated(requirementText, "");
			} else {
				setTextureRegion(TextureCache
						.getRegion("ability_info_frame1.png"));
				TextUtils.setTextTruncated(requirementText, TextUtils.format(
						RES.req_stars, skill.getRequiredLevel()));
			}

			TextUtils.setTextTruncated(descriptionText, skill.getDescription());

			EntityHelper.centerIn(requirementText, getWidth(), 34
					* RGame.SCALE_FACTOR);
			EntityHelper.centerIn(descriptionText, getWidth(), 128
					* RGame.SCALE_FACTOR);

			clearEntityModifiers();
			setAlpha(0);
			// Centers the popup horizontally over the button and overlaps the button's top by 24
			// scaled units. For example, a button at x 100 and 80 wide with a popup 200 wide gives
			// x 40.
			setPosition((button.getWidth() - getWidth()) * 0.5f + button.getX(),
					button.getY() - getHeight() + 24 * RGame.SCALE_FACTOR);

			// Fades in and rises 12 scaled units over 0.25 s, holds for 5 s, then fades out over
			// 0.25 s, for 5.5 s in total.
			registerEntityModifier(new SequenceEntityModifier(
					new ParallelEntityModifier(new AlphaModifier(0.25f, 0, 1),
							new MoveYModifier(0.25f, getY(), getY() - 12
									* RGame.SCALE_FACTOR)), new DelayModifier(
							5.0f), new AlphaModifier(0.25f, 1, 0)));
		}

		/**
		 * AlphaModifier works through setAlpha, so this override lets the direct child texts fade
		 * together with the frame.
		 */
		@Override
		public void setAlpha(float pAlpha) {
			super.setAlpha(pAlpha);
			int i = 0, n = this.getChildCount();
			for (; i < n; i++) {
				this.getChildByIndex(i).setAlpha(pAlpha);
			}
		}
	}
}
