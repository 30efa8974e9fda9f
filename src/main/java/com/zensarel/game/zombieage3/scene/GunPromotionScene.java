/*
 * Popup that advertises a gun promotion. setGun fills the stats panel, the title with the gun's
 * name and bonus, and the note. A one-second repeating timer then refreshes a red label with the
 * countdown value and time left, and calls back once no time remains. The check button closes the
 * popup and opens LevelSelectScene with result code 17 and the gun suggested. setGun must run
 * after initContent, since it writes into the card, title and note created there.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.card.card.CharacterCard2;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.gui.GunStatsPanel;
import com.zensarel.game.zombieage3.gui.MultiTextSprite;
import com.zensarel.game.zombieage3.utils.CountdownItem;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

public class GunPromotionScene extends PopupScene {

	private GunStatsPanel gunCard;
	private PressableSprite checkButton;
	private Gun gun;
	private MultiTextSprite progressLabel;
	private boolean hasPromotionNote;
	private Text noteText;

	public GunPromotionScene() {
		super(67);
	}

	/**
	 * secondsElapsed is not used. The method returns early until setGun has stored a gun and set
	 * the note flag, or when the gun has no countdown.
	 */
	private void updateTimerDisplay(float secondsElapsed) {
		if (!hasPromotionNote || gun == null) {
			return;
		}

		CountdownItem countdownItem = gun.getProgress();
		if (countdownItem == null) {
			return;
		}

		if (countdownItem.getRemainingMillis() > 0) {
			progressLabel.setVisible(true);
			progressLabel.setTexts(TextUtils.format(
					RES.percentage_display2, countdownItem.getValue()),
					countdownItem.getTimeText());
		} else {
			back();
		}
	}

	@Override
	public void onPressed(PressableSprite component) {
		if (component == dismissButton) {
			back();
		} else if (component == checkButton) {
			back();

			// Result code 17 is set before the scene is shown; a gun is suggested only when one is
			// set, and the scene opens either way.
			LevelSelectScene shopScene = SceneManager.getSceneByClass(LevelSelectScene.class);
			shopScene.setResultCode(17);
			if (gun != null) {
				shopScene.suggestGun(gun, true);
			}
			SceneManager.showScene(shopScene);
		}
	}

	@Override
	protected void initContent() {
		SizedFont font80 = FontManager.getFont("font80.fnt");
		SizedFont font70 = FontManager.getFont("font70.fnt");
		SizedFont font50 = FontManager.getFont("font50.fnt");
		SizedFont font40 = FontManager.getFont("font40.fnt");

		// The panel is built here, before the buttons and card are attached to it.
		panel = createPopupBackground();

		dismissButton = EntityHelper.createImageButtonShort(
				"b_cancel.png", "b_cancel_hold.png", panel, this, this);
		checkButton = setConfirmButton(EntityHelper.createImageButtonShort(
				"b_checkit.png", "b_checkit_hold.png", panel, this, this));

		checkButton
				.setPosition(
						panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR,
						panel.getHeight() - 30
								* RGame.SCALE_FACTOR
								- checkButton.getHeight() * 0.5f);
		dismissButton.setPosition(panel.getWidth() / 2 - 6
				* RGame.SCALE_FACTOR - dismissButton.getWidth(),
				panel.getHeight() - 30 * RGame.SCALE_FACTOR
						- dismissButton.getHeight() * 0.5f);

		// The title starts empty, sized to the header length plus 50 so the formatted name and
		// percentage fit.
		int indentSize = RES.promotion_gun_popup_header.length() + 50;
		titleText = EntityHelper.createTextColored("", indentSize, font80, panel, 0);
		titleText.setY(RGame.SCALE_FACTOR * 12);

		gunCard = new GunStatsPanel();
		panel.attachChild(gunCard.getRoot());
		CharacterCard2 character = gunCard.getFrame();
		panel.attachChild(character);

		character.setPosition(60 * RGame.SCALE_FACTOR, 75 * RGame.SCALE_FACTOR);
		gunCard.getRoot().setPosition(
				character.getX() + character.getWidth() + 99 * RGame.SCALE_FACTOR,
				character.getY() + 21 * RGame.SCALE_FACTOR);

		final Sprite bgNote = EntityHelper.createSpriteOn("bg_note", panel);
		bgNote.setWidth(panel.getWidth());
		bgNote.setY(251 * RGame.SCALE_FACTOR);
		noteText = EntityHelper
				.createTextColored("note!", 50, font70, bgNote, 0);
		noteText.setY(9 * RGame.SCALE_FACTOR);

		// For Japanese and Chinese the note sits at 15*SCALE_FACTOR instead of 9, and the label's
		// text offsets become 84.5/34.5 instead of 85/40.
		Language language = RGame.getContext().getGameRef().getLanguage();
		if (language.isSameLanguage(Language.JP)) {
			noteText.setY(15 * RGame.SCALE_FACTOR);
		} else if (language.isSameLanguage(Language.CN)) {
			noteText.setY(RGame.SCALE_FACTOR * 15);
		}

		float offsetX = RGame.SCALE_FACTOR * 85;
		float offsetY = RGame.SCALE_FACTOR * 40;
		if (language.isSameLanguage(Language.JP)
				|| language.isSameLanguage(Language.CN)) {
			offsetY = RGame.SCALE_FACTOR * 34.5f;
			offsetX = RGame.SCALE_FACTOR * 84.5f;
		}
		progressLabel = MultiTextSprite.createWithTwoTexts(
				"red_label_1", font50, font40, this, 0, offsetX, offsetY);

		EntityHelper.alignTo(progressLabel, panel, 2);

		// Resetting the handler inside its callback makes it fire every second for the scene's
		// life rather than once.
		registerUpdateHandler(new TimerHandler(1, new ITimerCallback() {

			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				pTimerHandler.reset();
				updateTimerDisplay(pTimerHandler.getTimerSecondsElapsed());
			}
		}));
	}

	public GunPromotionScene setGun(Gun pGun) {
		Logger.info("GunPromotionScene::setData() promote gun", pGun.getId(),
				pGun.getName());

		this.gun = pGun;

		gunCard.getFrame().setCharacter(com.zensarel.game.zombieage3.data.Gun.findGunById(GameData.getInstance().getBonusCount()));

		gunCard.showDefaultGunStats(gun, false);

		// Uses the countdown's progress when its target level is non-zero, otherwise the gun's
		// bonus percent; for example, a target of 0 with a bonus of 20 puts 20 in the title.
		int extraDamage = 0;
		if (gun.getProgress().getTargetLevel() != 0) {
			extraDamage = gun.getProgress().getProgress();
		} else {
			extraDamage = gun.getBonusPercent();
		}

		TextUtils.setTextFormatted(titleText,
				RES.promotion_gun_popup_header, pGun.getName(), extraDamage);
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText);

		CountdownItem countdownItem = gun.getProgress();

		// The note is formatted only when the countdown has time remaining, and it shows the
		// absolute countdown value.
		hasPromotionNote = countdownItem == null ? false : countdownItem.getRemainingMillis() > 0;
		if (hasPromotionNote) {
			TextUtils.setTextFormatted(noteText, RES.promotion_note,
					Math.abs(countdownItem.getValue()));
			EntityHelper.alignCenterX(panel.getWidth() * 0.5f, noteText);
		}
		hasPromotionNote = true;

		// Refreshes at once so the label appears without waiting for the first tick; an expired
		// countdown closes the popup immediately.
		updateTimerDisplay(0);

		return this;
	}
}
