/*
 * Shows a popup announcing a single reward. showReward chooses the icon texture and localized
 * message by reward type (1 coin, 2 bag item, 3 cash) and then re-centres both. showSlotResult
 * forwards a SlotReward as a non-IAP reward. The dismiss button starts hidden and disabled, and
 * the content starts fully transparent. onPause enables the button and onResume disables it again.
 * back() closes the popup only while the button is enabled, which ties both the button and the
 * back key to that same window.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.slotmachine.SlotReward;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;

public class LuckySlotRewardScene extends PopupScene {

	private RegionSprite rewardIcon;
	private Text rewardText;

	public LuckySlotRewardScene() {
		super(38, false, RGame.SCALE_FACTOR * 576, RES.luckyslot_reward_header,
				RES.luckyslot_reward_header.length());

	}

	@Override
	protected void initContent() {

		dismissButton = EntityHelper.createImageButtonShort("b_okay",
				"b_okay_hold", panel, this, this);
		EntityHelper.alignCenterX(panel.getWidth() * .5f, dismissButton);
		dismissButton.setY(panel.getHeight() - 30 * RGame.SCALE_FACTOR
				- dismissButton.getHeight() * .5f);

		// The icon is centred within the panel width and the panel height minus 60*SCALE_FACTOR;
		// showReward recomputes this after each texture change.
		rewardIcon = EntityHelper.createPlainSpriteOn("coin_1", contentGroup);
		MiscUtils.centerShape(rewardIcon, panel.getWidth(), panel.getHeight()
				- 60 * RGame.SCALE_FACTOR);

		rewardText = EntityHelper.createTextColored("", 50,
				FontManager.getFont("font60.fnt"), contentGroup, 0);
		rewardText.setY(rewardIcon.getY() + rewardIcon.getHeight() + 10
				* RGame.SCALE_FACTOR);

		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		// The content group starts fully transparent.
		contentGroup.setAlpha(0);

		contentHeight = panel.getY();
		contentY = dismissButton.getY();
	}

	public void showReward(int rewardType, int amount, int itemId,
			boolean isFromIap) {
		// A rewardType other than 1, 2 or 3 leaves the icon and text as they were, but they are
		// still repositioned below.
		switch (rewardType) {
		case 1:
			rewardIcon.setTextureRegion(TextureCache.getRegion("coin_1.png"));
			TextUtils.setTextFormatted(rewardText,
					isFromIap ? RES.received_from_gifcode_coin : RES.luckyslot_reward_coin,
					TimeUtils.formatWithCommas(amount));
			break;
		case 2:
			// The item is looked up in the player's item bag by id. If it is not found, the icon
			// and text keep their previous values.
			ItemData item = GameData.getInstance().getItemBag().getItem(itemId);
			Logger.error("LuckyRewardScene::setReward() itemReward", itemId);

			if (item != null) {
				rewardIcon.setTextureRegion(TextureCache.getRegion("i_b_"
						+ item.getItemId() + ".png"));

				// Japanese passes the item name before the amount, and other languages pass the
				// amount first. Unlike coin and cash, the item amount is not comma-formatted.
				if (RGame.getContext().getGameRef().getLanguage().getIndex() == MultiLanguageManager.Language.JP
						.getIndex()) {
					TextUtils.setTextFormatted(rewardText,
							RES.luckyslot_reward_item, item.getName(), amount);
				} else {
					TextUtils.setTextFormatted(rewardText,
							RES.luckyslot_reward_item, amount, item.getName());
				}
			}
			break;
		case 3:
			rewardIcon.setTextureRegion(TextureCache.getRegion("cash_1.png"));
			TextUtils.setTextFormatted(rewardText,
					isFromIap ? RES.received_from_gifcode_cash : RES.luckyslot_reward_cash,
					TimeUtils.formatWithCommas(amount));
			break;
		}
		// Positions are recomputed because the text width depends on the new string. The text's
		// bottom lands 90*SCALE_FACTOR above the panel bottom, overriding the position set in
		// initContent.
		MiscUtils.centerShape(rewardIcon, panel.getWidth(), panel.getHeight()
				- 60 * RGame.SCALE_FACTOR);
		rewardText.setX((panel.getWidth() - rewardText.getWidth()) * 0.5f);
		rewardText.setY(panel.getHeight() - 90 * RGame.SCALE_FACTOR
				- rewardText.getHeight());
	}

	private void showSlotReward(SlotReward reward, boolean isFromIap) {
		showReward(reward.getRewardType(), reward.getAmount(),
				reward.getItemId(), isFromIap);
	}

	public void showSlotResult(final SlotReward reward) {
		showSlotReward(reward, false);
	}

	@Override
	public void onShowAnimated(Callback<Void> executeCallback) {
		// The given callback is replaced by one that does nothing.
		super.onShowAnimated(new Callback<Void>() {

			@Override
			public void onCallback(Void pT) {
			}

		});
	}

	@Override
	public void back() {
		// Back presses are ignored while the dismiss button is disabled, i.e. from onResume until
		// the next onPause.
		if (dismissButton.isEnabled()) {
			super.back();
		}
	}

	@Override
	public void onPressed(PressableSprite pButton) {
		// Same guard as the daily reward popup: presses are dropped while the dismiss button still
		// has a running entity modifier.
		if (dismissButton.getEntityModifierCount() > 0) {
			return;
		}
		if (dismissButton == pButton) {
			back();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
	}
}
