/*
 * Builds a popup that offers free cash and, on confirmation, opens the ads offer screen.
 * initContent lays out a cash case image, a centred promotion message and a get/cancel button
 * pair. The get button closes the popup first and then calls AdsLifecycle.showOffers. onPressed
 * and back both do nothing while the dismiss button still has entity modifiers running, so taps
 * during its animation are dropped; closeScene skips that check.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ads.AdsLifecycle;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.text.Text;

public class FreeCashOfferScene extends PopupScene {
	private RegionSprite cashCaseSprite;
	private PressableSprite buyButton;

	public FreeCashOfferScene() {
		// Passes the scene id, a 576-unit width scaled by RGame.SCALE_FACTOR, and the title string
		// with its own length as the text size.
		super(SceneIds.SCENE_ID_94, false, 576 * RGame.SCALE_FACTOR, RES.freestuff_tapjoy, RES.freestuff_tapjoy.length());
	}

	@Override
	public void onPressed(PressableSprite button) {
		// Ignores every press while the dismiss button is still animating.
		if (dismissButton.getEntityModifierCount() > 0) {
			return;
		}

		if (dismissButton == button) {
			back();
		} else if (button == buyButton) {
			// The popup is closed before the offer screen is requested.
			back();
			AdsLifecycle.showOffers();
		}
	}

	@Override
	protected void initContent() {

		cashCaseSprite = EntityHelper.createPlainSpriteOn("i_cash_case.png", panel);
		EntityHelper.centerOn(cashCaseSprite, panel);
		cashCaseSprite.setY(66 * RGame.SCALE_FACTOR);

		SizedFont font = FontManager.getFont("font50.fnt");
		Text desText = EntityHelper.createTextColored(RES.free_cash_promotion_message, (RES.free_cash_promotion_message).length(), font, panel, 0);
		// Centres the text horizontally as half the panel width minus half the text width.
		desText.setPosition(panel.getWidth() * 0.5f - desText.getWidth() * 0.5f, 202.5f * RGame.SCALE_FACTOR);

		// buy button
		buyButton = setConfirmButton(EntityHelper.createImageButtonShort("b_get", "b_get_hold", panel, this, this));

		// dismiss button ---------------
		dismissButton = EntityHelper.createImageButtonShort("b_cancel", "b_cancel_hold", panel, this, this);

		// The two buttons sit 6 scaled units either side of the panel centre, and each one's
		// vertical middle lies 30 units above the panel bottom. For example, at scale 1 with a
		// 576-wide panel and 100-wide buttons, get starts at x=294 and cancel at x=188.
		buyButton.setPosition(panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR, panel.getHeight() - 30 * RGame.SCALE_FACTOR - buyButton.getHeight() * 0.5f);
		dismissButton.setPosition(panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR - dismissButton.getWidth(), panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

	}

	/**
	 * Calls super.back directly, so it closes even while the dismiss button is animating.
	 */
	protected void closeScene(boolean isOverride) {
		super.back();
	}

	@Override
	public void back() {
		if (dismissButton.getEntityModifierCount() > 0) {
			return;
		}
		super.back();
	}

}
