/*
 * Popup asking the player to rate the game. Cancel marks the game paused and closes the popup. OK
 * closes it, records in the player profile that the game was rated and opens the rating flow
 * through rateMe. The buttons are hidden and disabled while the scene is resumed and shown again
 * when it pauses.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;

public class RateUsScene extends PopupScene {

	private PressableSprite okButton;

	public RateUsScene() {
		super(34, false, 576 * RGame.SCALE_FACTOR,
				RES.rate_us_enjoy_yet, RES.rate_us_enjoy_yet.length());
	}

	/**
	 * Presses are ignored while the dismiss button still has entity modifiers running, so neither
	 * button reacts during its animation.
	 */
	@Override
	public void onPressed(PressableSprite pComponent) {
		if (dismissButton.getEntityModifierCount() > 0) {
			return;
		}

		if (dismissButton == pComponent) {
			GameData.getInstance().setPaused(true);
			back();
		} else if (okButton == pComponent) {
			back();
			GameData.getInstance().getPlayerProfile().getProfileSaver().markRated();
			RGame.getContext().rateMe();
		}
	}

	/**
	 * Shows and enables both buttons while the scene is paused; onResume hides and disables them
	 * again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
		okButton.setVisible(true);
		okButton.setEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		okButton.setVisible(false);
		okButton.setEnabled(false);
	}

	@Override
	protected void initContent() {
		SizedFont font50 = FontManager.getFont("font50.fnt");
		final Text info = EntityHelper.createTextAutoSizeFull(
				RES.rate_us_on_market, font50, contentGroup, 0, new TextOptions(
						HorizontalAlign.CENTER));
		// The message is centred horizontally on the panel, with its vertical centre at
		// 145*SCALE_FACTOR.
		info.setPosition((panel.getWidth() - info.getWidth()) * 0.5f,
				145 * RGame.SCALE_FACTOR - info.getHeight() * 0.5f);
		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png",
				"b_cancel_hold.png", panel, this, this);
		okButton = setConfirmButton(EntityHelper.createImageButtonShort("b_okay.png",
				"b_okay_hold.png", panel, this, this));
		okButton.setPosition(
				panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR,
				panel.getHeight() - 30
						* RGame.SCALE_FACTOR
						- okButton.getHeight() * 0.5f);
		dismissButton.setPosition(panel.getWidth() / 2 - 6
				* RGame.SCALE_FACTOR - dismissButton.getWidth(),
				panel.getHeight() - 30 * RGame.SCALE_FACTOR
						- dismissButton.getHeight() * 0.5f);
		// Both buttons start hidden and disabled until onPause shows them.
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		okButton.setVisible(false);
		okButton.setEnabled(false);
	}

}
