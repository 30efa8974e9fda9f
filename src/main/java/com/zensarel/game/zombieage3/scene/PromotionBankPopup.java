/*
 * Shows a promotion popup with a combo pack card, a discount label, a close button and a "more"
 * button that leads to ComboCardScene. initContent builds the card and buttons hidden and
 * disabled. showCard fills them for a given pack and lays out the two buttons. Button state
 * follows the scene lifecycle: onResume hides and disables them and onPause shows them again.
 * back() does nothing while the dismiss button is disabled, so the card's purchase callback and
 * both buttons all go through that check.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.card.card.ComboPackCard;
import com.zensarel.game.zombieage3.data.ComboPack;
import com.zensarel.game.zombieage3.gui.MultiTextSprite;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.util.call.Callback;

public class PromotionBankPopup extends PopupScene {
	private StateButton moreButton;
	private ComboPackCard cardView;
	private MultiTextSprite promotionLabel;

	/**
	 * Tracks whether the "more" button is in use; onPause and onResume change it only when this is
	 * true.
	 */
	private boolean cardVisible;

	public PromotionBankPopup() {
		super(82, false,
				576 * RGame.SCALE_FACTOR, RES.promotion_bank_popup_header1,
				RES.promotion_bank_popup_header1.length());
	}

	@Override
	public void onPressed(final PressableSprite primaryButton) {
		if (primaryButton == dismissButton) {
			back();
		} else if (primaryButton == moreButton) {
			// Leaves the popup first, then records the current scene's id as ComboCardScene's
			// result code before showing it.
			back();

			final ComboCardScene comboCardScene = (ComboCardScene) SceneManager
					.getSceneByClass(ComboCardScene.class);

			comboCardScene.setResultCode(SceneManager.getCurrentScene()
					.getSceneId());

			SceneManager.showSceneWithCallback(comboCardScene, false, null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);

		if (cardVisible) {
			moreButton.setVisible(true);
			moreButton.setEnabled(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);

		if (cardVisible) {
			moreButton.setVisible(false);
			moreButton.setEnabled(false);
		}
	}

	@Override
	protected void initContent() {
		final SizedFont font1 = FontManager.getFont("font70.fnt");
		final SizedFont font3 = FontManager.getFont("font40.fnt");

		// The card takes the full panel width and leaves a 60 * SCALE_FACTOR strip at the bottom
		// for the buttons.
		cardView = new ComboPackCard(panel.getWidth(), panel.getHeight()
				- 60 * RGame.SCALE_FACTOR, false);
		cardView.setPurchaseMode(1);
		panel.attachChild(cardView);
		cardView.onSceneAttached(this);

		dismissButton = EntityHelper.createImageButtonShort("b_close.png",
				"b_close_hold.png", panel, this, this);

		moreButton = setConfirmButton(EntityHelper.createImageButtonShort(
				"b_more.png", "b_more_hold.png", panel, this, this));

		// The two buttons sit either side of the panel's centre with a 6 * SCALE_FACTOR gap each,
		// their centres 30 * SCALE_FACTOR above the panel bottom.
		moreButton.setPosition(panel.getWidth() / 2f + 6 * RGame.SCALE_FACTOR,
				panel.getHeight() - 30 * RGame.SCALE_FACTOR - moreButton.getHeight()
						* 0.5f);

		dismissButton.setPosition(panel.getWidth() / 2f - 6 * RGame.SCALE_FACTOR
				- dismissButton.getWidth(), panel.getHeight() - 30
				* RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);

		moreButton.setVisible(false);
		moreButton.setEnabled(false);

		cardVisible = true;

		promotionLabel = MultiTextSprite.createWithTwoTexts("red_label_1",
				font1, font3, this, 0, 75
						* RGame.SCALE_FACTOR, 45 * RGame.SCALE_FACTOR);

		EntityHelper.alignTo(promotionLabel, panel, 2);
	}

	/**
	 * With visible true the two buttons share the bottom row around the centre; otherwise only the
	 * dismiss button is repositioned, centred on the panel. The "more" button's enabled state is
	 * set to the opposite of its visibility.
	 */
	public void setCardVisible(boolean visible) {
		moreButton.setVisible(visible);
		moreButton.setEnabled(!visible);
		cardVisible = visible;

		if (visible) {
			moreButton.setPosition(panel.getWidth() / 2f + 6 * RGame.SCALE_FACTOR,
					panel.getHeight() - 30 * RGame.SCALE_FACTOR
							- moreButton.getHeight() * 0.5f);
			dismissButton.setPosition(panel.getWidth() / 2f - 6 * RGame.SCALE_FACTOR
					- dismissButton.getWidth(), panel.getHeight() - 30
					* RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);
		} else {
			dismissButton
					.setPosition(panel.getWidth() / 2f - dismissButton
							.getWidth() / 2f, panel.getHeight() - 30
							* RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);
		}
	}

	/**
	 * Returns this so a caller can chain the popup after filling it.
	 */
	public PromotionBankPopup showCard(final ComboPack pack) {
		setCardVisible(true);

		TextUtils.setTextTruncated(titleText,
				RES.promotion_bank_popup_header1);

		EntityHelper.alignCenterX(0.5f * panel.getWidth(), titleText);

		// The card's callback closes the popup through back(), so it is subject to the
		// dismiss-button check.
		final Callback<ComboPack> callback = new Callback<ComboPack>() {

			@Override
			public void onCallback(final ComboPack pData) {
				PromotionBankPopup.this.back();
			}
		};

		cardView.setPack(pack, callback);
		cardView.setDiscountVisible(false);
		cardView.setNameVisible(false);

		cardView.getFrame().setPosition(55 * RGame.SCALE_FACTOR, 62 * RGame.SCALE_FACTOR);
		cardView.getContentLayer().setPosition(470 * RGame.SCALE_FACTOR,
				165 * RGame.SCALE_FACTOR);

		// Shows the pack's discount with the same percent format used by the loading screen.
		promotionLabel.setText(TextUtils.format(RES.percentage_display1,
				pack.getDisplayDiscountPercent()));

		return this;
	}

	@Override
	public void back() {
		// Back navigation is ignored while the dismiss button is disabled, as after initContent or
		// onResume.
		if (dismissButton.isEnabled()) {
			super.back();
		}
	}

	@Override
	public FocusManager getFocusManager() {
		FocusManager fm = super.getFocusManager();

		// Puts the card's purchase button in a new group at index 0 of section 0, ahead of the
		// groups the parent supplies.
		fm.getSection(0).insertGroup(
				0,
				MappingList.create().addItem(
						FocusTarget.createFocus(cardView.getPurchaseButton())));

		return fm;
	}
}
