/*
 * Shows a popup promoting one bike, and lets the player either play it at once or open the shop on
 * it. initContent builds the buttons, title, bike panel, discount note and percent label once.
 * setData must then be called with a non-null bike to fill them, and it picks the title and the
 * button art by bike.hasStars(). onPressed reads the same hasStars() result to decide where the
 * confirm button leads, and both of its branches close this popup with back() before showing the
 * next scene.
 */
package com.zensarel.game.zombieage3.scene;

import static com.zensarel.game.fw.activity.RGame.SCALE_FACTOR;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.card.card.CharacterCard2;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.ComboPack;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.gui.BikeInfoDisplay;
import com.zensarel.game.zombieage3.gui.MultiTextSprite;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.map.MapInfo;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TaskRegistry;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

public class BikePromotionScene extends PopupScene {

	/**
	 * Set only by setData; while it is still null, onPressed ignores the confirm button.
	 */
	private Bike bike;
	private BikeInfoDisplay bikePanel;
	private StateButton checkButton;
	private Sprite noteBackground;
	private Text noteText;
	private MultiTextSprite percentLabel;

	public BikePromotionScene() {
		super(89);
	}

	@Override
	public void onPressed(PressableSprite button) {

		if (button == dismissButton) {
			back();

		} else if (button == checkButton && bike != null) {

			// This is the same test setData used to pick the play or check-it art, so the button
			// does what its picture shows.
			if (bike.hasStars()) {
				// unlocked, let play it
				back();
				// The mission and its map are selected on the shared MissionWorld before the
				// loading scene is shown.
				MissionWorld world = MissionWorld.getInstance();
				world.selectMission(3, 0).setMapInfo(MapInfo.findById(4));

				LoadingScene2 lScene = SceneManager
						.getSceneByClass(LoadingScene2.class);
				SceneManager.showScene(lScene);
				lScene.setLoadingTask(TaskRegistry.getInstance().get(9));
			} else {
				// buy it
				back();
				HelpScene shopScene = SceneManager
						.getSceneByClass(HelpScene.class);
				// The result code and the selected item are set before showScene, so the shop
				// opens already pointing at this bike.
				shopScene.setResultCode(17);
				shopScene.selectItem(bike, true);
				SceneManager.showScene(shopScene);
			}
		}
	}

	@Override
	protected void initContent() {
		SizedFont f80 = FontManager.getFont("font80.fnt");
		SizedFont f70 = FontManager.getFont("font70.fnt");
		SizedFont f50 = FontManager.getFont("font40.fnt");

		panel = createPopupBackground();

		RGame.getContext().getGameRef().ensureLoaded();

		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png",
				"b_cancel_hold.png", panel, this, this);

		checkButton = setConfirmButton(EntityHelper.createImageButtonShort(
				"b_checkit.png", "b_checkit_hold.png", panel, this, this));

		// Both buttons use the same y formula, so they line up. The 6-unit offsets on either side
		// of the panel's middle leave a 12-unit gap: with SCALE_FACTOR 1 and a panel width of 600,
		// check starts at 306 and cancel ends at 294.
		checkButton.setPosition(
				panel.getWidth() * 0.5f + 6f * SCALE_FACTOR,
				panel.getHeight() - 30f * SCALE_FACTOR - checkButton.getHeight()
						* 0.5f);

		dismissButton.setPosition(panel.getWidth() * 0.5f - 6f * SCALE_FACTOR
				- dismissButton.getWidth(),
				panel.getHeight() - 30f * SCALE_FACTOR - dismissButton
						.getHeight() * 0.5f);

		// The size argument is the header template's length plus 50, which leaves room for the
		// bike name that setData formats into it.
		titleText = EntityHelper.createTextColored("",
				RES.promotion_gun_popup_header.length() + 50, f80, panel,
				Integer.valueOf(0));

		titleText.setY(12f * SCALE_FACTOR);

		bikePanel = new BikeInfoDisplay();
		IEntity character2Panel = bikePanel.getRoot();
		panel.attachChild(character2Panel);
		CharacterCard2 bikeCard = bikePanel.getFrame();
		panel.attachChild(bikeCard);

		// The card is placed first because the info panel's position is taken from the card's
		// right edge. With SCALE_FACTOR 1, card x 60 and width 200, the panel lands at x 359, y
		// 96.
		bikeCard.setPosition(60f * SCALE_FACTOR, 75f * SCALE_FACTOR);
		character2Panel.setPosition(
				bikeCard.getX() + bikeCard.getWidth() + 99f * SCALE_FACTOR,
				bikeCard.getY() + 21f * SCALE_FACTOR);

		noteBackground = EntityHelper.createSpriteOn("bg_note", panel);
		noteBackground.setWidth(panel.getWidth());
		noteBackground.setY(251f * SCALE_FACTOR);

		// This text is attached to the note background, so its y of 9 scaled units is measured
		// from the background's top, not the panel's.
		noteText = EntityHelper.createTextColored("note!", 50, f70,
				noteBackground, Integer.valueOf(0));
		noteText.setY(9f * SCALE_FACTOR);

		// The label is attached to the scene itself rather than the panel, and alignTo then places
		// it against the panel.
		percentLabel = MultiTextSprite.createWithTwoTexts("red_label_1", f70,
				f50, this, 0, 75f * SCALE_FACTOR, 45f * SCALE_FACTOR);
		EntityHelper.alignTo(percentLabel, panel, 2);
	}

	public BikePromotionScene setData(Bike bike) {
		// The logger call dereferences bike, so a null argument fails here before any state
		// changes.
		Logger.info("BikePromotionScene::setData() promote bike", bike.getId(),
				bike.getName());
		this.bike = bike;

		// The bike card shows the hero currently selected in GameData, looked up through
		// Gun.findGunById.
		bikePanel.getFrame().setCharacter(Gun.findGunById(
				GameData.getInstance().getSelectedHeroId()));

		bikePanel.setInfo(bike, false);

		// The same checkButton serves both cases and only its textures change; onPressed checks
		// hasStars() again to pick the action.
		if (bike.hasStars()) {
			TextUtils.setTextTruncated(titleText, RES.dead_racing_unlocked);

			checkButton.setTextures(
					EntityHelper.loadRegion("b_play"),
					EntityHelper.loadRegion("b_play_hold"));
		} else {
			// display the title
			TextUtils.setTextFormatted(titleText,
					RES.promotion_gun_popup_header, bike.getName(),
					1);
			checkButton.setTextures(
					EntityHelper.loadRegion("b_checkit"),
					EntityHelper.loadRegion("b_checkit_hold"));
		}

		// The title is re-centred after every text change because its width depends on the text
		// just set.
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);

		final ComboPack comboPack = bike.getType();
		if (comboPack != null) {
			percentLabel.setVisible(true);
			// The label gets the discount as returned, while the note gets its absolute value. A
			// value of -30 therefore gives the label -30 and the note 30.
			percentLabel.setText(TextUtils.format(
					RES.percentage_display1,
					comboPack.getDisplayDiscountPercent()));

			noteBackground.setVisible(true);
			noteText.setVisible(true);
			TextUtils.setTextFormatted(noteText, RES.promotion_note,
					Math.abs(comboPack.getDisplayDiscountPercent()));
			EntityHelper.alignCenterX(panel.getWidth() * 0.5f, noteText);
		} else {
			// Without a combo pack the whole discount section is hidden, so no figures from an
			// earlier bike stay visible.
			noteBackground.setVisible(false);
			noteText.setVisible(false);
			percentLabel.setVisible(false);
		}

		return this;
	}
}
