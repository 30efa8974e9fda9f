/*
 * Shows a popup announcing a received reward, which can be cash, coins, a token, an item, an
 * avatar, a gun or a bike. Callers use showCashReward or showQuestReward; each swaps the artwork
 * in rewardBackground and rewardIcon, then calls showReward to fill the title and formatted
 * amount, place the icon and lay out the buttons, and then calls showChildScene(nextScene). Both
 * entry points return without showing anything when the amount is not positive, and
 * showQuestReward also returns for a null quest. As in the offer popup, the more button closes
 * this popup and opens the offers, and presses or back are ignored while the dismiss button
 * animates.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ads.AdsLifecycle;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.text.Text;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.texture.region.ITextureRegion;

public class FreeCashRewardScene extends PopupScene {
	private RegionSprite rewardBackground, rewardIcon;
	private Text rewardText;
	private PressableSprite moreButton;

	public FreeCashRewardScene() {
		super(SceneIds.SCENE_ID_36, false, 576 * RGame.SCALE_FACTOR, RES.free_cash_received, RES.free_cash_received.length());
	}

	/**
	 * A null title falls back to the default "free cash received" string. isCash decides whether
	 * the more button is shown.
	 */
	private FreeCashRewardScene showReward(int coinOrCash, String title, boolean isCash) {
		if (title != null) {
			TextUtils.setTextTruncated(titleText, title);
		} else {
			TextUtils.setTextTruncated(titleText, RES.free_cash_received);
		}
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText, rewardBackground);
		TextUtils.setTextFormatted(rewardText, RES.free_cash_congrats, TimeUtils.formatWithCommas(coinOrCash));

		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, rewardText);

		// The congratulation text is rebuilt here only to find where the amount starts inside it.
		String value = TimeUtils.formatWithCommas(coinOrCash);
		// These defaults are kept when the amount is not found or is the first thing in the text
		// (idx <= 0).
		float posX = 84f * RGame.SCALE_FACTOR;
		float posY = -10f * RGame.SCALE_FACTOR;

		String currentLanguageText = TextUtils.format(RES.free_cash_congrats, value);
		int idx = currentLanguageText.indexOf(value);

		if (idx > 0) {

			String congratText = currentLanguageText.subSequence(0, idx).toString();
			// rewardIcon is a child of rewardText, so these coordinates are relative to the text.
			// The icon ends 5 units left of the number. For example, at scale 1, a prefix
			// measuring 200 and an icon 60 wide at scale 0.75 (45 scaled) give posX = 200 - 45 - 5
			// = 150.
			posX = FontUtils.measureText(rewardText.getFont(), congratText);
			posX = posX - rewardIcon.getWidthScaled() - 5 * RGame.SCALE_FACTOR;
		}

		// Per-language nudges for the icon, applied on top of the measured position. Thai only
		// shifts x.
		MultiLanguageManager.Language lang = RGame.getContext().getGameRef().getLanguage();
		if (lang.isSameLanguage(MultiLanguageManager.Language.CN)) {
			posX += 4 * RGame.SCALE_FACTOR;
			posY = -14 * RGame.SCALE_FACTOR;
		} else if (lang.isSameLanguage(MultiLanguageManager.Language.JP)) {
			posX += 6.5f * RGame.SCALE_FACTOR;
			posY = -14 * RGame.SCALE_FACTOR;
		} else if (lang.isSameLanguage(MultiLanguageManager.Language.TH)) {
			posX += 2 * RGame.SCALE_FACTOR;
		} else if (lang.isSameLanguage(MultiLanguageManager.Language.VI)) {
			posX -= 2 * RGame.SCALE_FACTOR;
			posY = -8 * RGame.SCALE_FACTOR;
		}

		rewardIcon.setPosition(posX, posY);

		// With the more button, the pair straddles the centre 6 units apart. Without it, the lone
		// dismiss button is centred.
		if (isCash) {
			moreButton.setVisible(true);
			moreButton.setPosition(panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR, panel.getHeight() - 30 * RGame.SCALE_FACTOR - moreButton.getHeight() * 0.5f);

			dismissButton.setPosition(panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR - dismissButton.getWidth(), panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);
		} else {
			// no more button
			moreButton.setVisible(false);
			dismissButton.setPosition(panel.getWidth() / 2 - dismissButton.getWidth() / 2, panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);
		}

		return this;
	}

	@Override
	public void onPressed(PressableSprite button) {
		if (dismissButton.getEntityModifierCount() > 0) {
			return;
		}

		if (dismissButton == button) {
			back();
		} else if (button == moreButton) {
			back();
			AdsLifecycle.showOffers();
		}
	}

	@Override
	protected void initContent() {
		rewardBackground = EntityHelper.createPlainSpriteOn("cash_1.png", panel);
		EntityHelper.centerOn(rewardBackground, panel);
		rewardBackground.setY(80 * RGame.SCALE_FACTOR);

		SizedFont font = FontManager.getFont("font50.fnt");
		// Created empty with a fixed capacity of 90, because showReward fills it later.
		rewardText = EntityHelper.createTextColored("", 90, font, panel, 0);
		rewardText.setPosition(185f * RGame.SCALE_FACTOR, 202.5f * RGame.SCALE_FACTOR);

		// Attached to rewardText rather than the panel, so it moves with the text.
		rewardIcon = EntityHelper.createPlainSpriteOn("i_cash1", rewardText);
		rewardIcon.setScale(0.75f);
		rewardIcon.setPosition(340f * RGame.SCALE_FACTOR, -10f * RGame.SCALE_FACTOR);

		// more button
		moreButton = setConfirmButton(EntityHelper.createImageButtonShort("b_more", "b_more_hold", panel, this, this));

		// dismiss button ---------------
		dismissButton = EntityHelper.createImageButtonShort("b_close", "b_close_hold", panel, this, this);

		moreButton.setPosition(panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR, panel.getHeight() - 30 * RGame.SCALE_FACTOR - moreButton.getHeight() * 0.5f);
		dismissButton.setPosition(panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR - dismissButton.getWidth(), panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

	}

	protected void closeScene(boolean isOverride) {
		super.back();
	}

	/**
	 * Nothing happens for a zero or negative amount. The cash artwork is reloaded and the
	 * background resized to it, because a previous quest reward may have left other art or a
	 * scaled size.
	 */
	public void showCashReward(int cash, BaseScene nextScene) {
		if (cash > 0) {
			ITextureRegion background = EntityHelper.loadRegion("cash_1");
			rewardBackground.setTextureRegion(background);
			rewardBackground.setSize(background.getWidth(), background.getHeight());
			rewardIcon.setTextureRegion(EntityHelper.loadRegion("i_cash1"));
			rewardIcon.setScale(0.75f);
			showReward(cash, null, true);
			showChildScene(nextScene);
		}
	}

	public void showQuestReward(Quest3 quest, String title, boolean needMoreButton, BaseScene nextScene) {
		if (quest == null) {
			return;
		}

		// Quests with no positive amount show nothing.
		int reward = quest.getAmount();
		if (reward <= 0) {
			return;
		}

		int id;
		// pick the reward artwork by reward type
		switch (quest.getType()) {
		// Coin art, with the background shrunk to 90% of its region size.
		case 0:
			ITextureRegion background = EntityHelper.loadRegion("coin_1");
			rewardBackground.setTextureRegion(background);
			float scale = 0.9f;
			rewardBackground.setSize(background.getWidth() * scale, background.getHeight() * scale);

			rewardIcon.setTextureRegion(EntityHelper.loadRegion("i_coin1"));
			rewardIcon.setScale(0.75f);
			break;
		// The texture is swapped without setSize, so the background keeps the size from the
		// previous showing.
		case 1:
			rewardBackground.setTextureRegion(EntityHelper.loadRegion("cash_1"));
			rewardIcon.setTextureRegion(EntityHelper.loadRegion("i_cash1"));
			rewardIcon.setScale(0.75f);
			break;
		// Only the background changes, and only if the bag holds the item. Cases 2, 4 and 6 leave
		// rewardIcon as an earlier call set it, and any other type keeps all the previous artwork.
		case 2:
			id = quest.getItemId();
			if (GameData.getInstance().getItemBag().getItem(id) != null) {
				rewardBackground.setTextureRegion(EntityHelper.loadRegion("i_b_" + id));
			}
			break;
		case 3:
			background = EntityHelper.loadRegion("red_token4.png");
			rewardBackground.setTextureRegion(background);
			rewardIcon.setTextureRegion(EntityHelper.loadRegion("i_red_token"));
			rewardIcon.setScale(0.75f);
			break;
		case 4:
			id = quest.getItemId();
			// Asset names are one-based, so itemId 0 loads "mc1_avatar1.png". The bike case below
			// works the same way.
			rewardBackground.setTextureRegion(EntityHelper.loadRegion("mc" + (id + 1) + "_avatar1.png"));
			break;
		case 5:
			id = quest.getItemId();
			// Uses the gun's own icon path, scaled to 96% of its region size.
			background = EntityHelper.loadRegion(GameData.getInstance().getInventory().getGunById(id).getIconPath());
			rewardBackground.setTextureRegion(background);
			scale = 0.96f;
			rewardBackground.setSize(background.getWidth() * scale, background.getHeight() * scale);
			break;
		case 6:
			id = quest.getItemId();
			background = EntityHelper.loadRegion("bike" + (id + 1) + "_avatar1.png");
			rewardBackground.setTextureRegion(background);
			break;
		}

		// needMoreButton takes the place of isCash, so any reward type can show the more button.
		showReward(reward, title, needMoreButton);
		showChildScene(nextScene);
	}

	@Override
	public void back() {
		if (dismissButton.getEntityModifierCount() > 0) {
			return;
		}
		super.back();
	}
}
