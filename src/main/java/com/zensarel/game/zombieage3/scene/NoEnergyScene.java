/*
 * Shows a popup for an empty energy record that offers to refill it by paying its refill cost. An
 * AnimatedCounter linked to the energy reports state changes: once energy is no longer empty the
 * popup closes itself, and otherwise it shows the current refill cost, centered. The cancel and
 * okay buttons are shown and enabled in onPause and hidden and disabled in onResume and at build
 * time. back() works only while the cancel button is enabled, which ties closing to that same
 * window.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.GameEnergyGroup;
import com.zensarel.game.zombieage3.gui.AnimatedCounter;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;

public class NoEnergyScene extends PopupScene {
	private IconLabelHud cashDisplay;
	private AnimatedCounter lifeIndicator;
	private PressableSprite okayButton;

	public NoEnergyScene() {
		super(76, false, RGame.SCALE_FACTOR * 576, RES.no_energy_header, RES.no_energy_header.length());
	}

	@Override
	public void notifyShow(boolean pAnimated, Callback<Void> pCallback) {
		// Blinking starts before the parent's show logic runs.
		lifeIndicator.startBlinking();
		super.notifyShow(pAnimated, pCallback);
	}

	@Override
	public void onPressed(PressableSprite pButton) {
		// Presses are ignored while any modifier is running on the cancel button.
		if (dismissButton.getEntityModifierCount() > 0) {
			return;
		}

		if (pButton == dismissButton) {
			back();
		} else if (pButton == okayButton) {
			GameEnergyGroup energy = GameData.getInstance().getPlayerProfile().getLevelSaver().getRecord();
			int cost = energy.getRefillCost();
			// The shortfall is the cost minus the getMinCount() value. For example, a cost of 30
			// against 20 leaves 10, so OutOfCashScene opens as a child with 10. A cost of 30
			// against 40 deducts 30, stops the refill and closes.
			int left = cost - GameData.getInstance().getMinCount();
			if (left > 0) {
				SceneManager.getSceneByClass(OutOfCashScene.class).setData(left).showChildSceneWithCallback(this, false, null);
			} else {
				GameData.getInstance().addBonusPoints(-cost);
				energy.stopRefill();
				back();
				
				// tracking
				EventTracking.onSpeedUp(energy, 0L, cost);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
		okayButton.setVisible(true);
		okayButton.setEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		okayButton.setVisible(false);
		okayButton.setEnabled(false);
	}

	@Override
	protected void initContent() {
		SizedFont font = FontManager.getFont("font50.fnt");
		Text message = EntityHelper.createTextAutoSizeColored(RES.no_energy_message, font, contentGroup, 0);
		cashDisplay = IconLabelHud.createFromIcon("i_cash2.png", font, 0, RGame.SCALE_FACTOR * 3, contentGroup);

		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, message);

		message.setY(RGame.SCALE_FACTOR * 170);
		cashDisplay.setY(RGame.SCALE_FACTOR * 205);

		// Assigns the parent's dismissButton field, which the gates in onPressed and back() read.
		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png", "b_cancel_hold.png", panel, this, this);
		okayButton = setConfirmButton(EntityHelper.createImageButtonShort("b_okay.png", "b_okay_hold.png", panel, this, this));
		okayButton.setPosition(panel.getWidth() / 2 + RGame.SCALE_FACTOR * 6, panel.getHeight() - RGame.SCALE_FACTOR * 30 - okayButton.getHeight() * 0.5f);
		dismissButton.setPosition(panel.getWidth() / 2 - RGame.SCALE_FACTOR * 6 - dismissButton.getWidth(), panel.getHeight() - RGame.SCALE_FACTOR * 30 - dismissButton.getHeight() * 0.5f);
		
		// Both buttons start hidden and disabled until onPause enables them.
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		okayButton.setVisible(false);
		okayButton.setEnabled(false);
		

		// All six frame names are the same; only the label is offset to the right of the sprite.
		lifeIndicator = AnimatedCounter.create(new String[] { "i_b_life0", "i_b_life0", "i_b_life0", "i_b_life0", "i_b_life0", "i_b_life0" }, FontManager.getFont("font50.fnt"),
				contentGroup);
		AnimatedSprite lifeSprite = lifeIndicator.getSprite();
		Text lifeLabel = lifeIndicator.getLabel();

		lifeSprite.setPosition(panel.getWidth() * 0.5f - lifeSprite.getWidth() * 0.5f, RGame.SCALE_FACTOR * 70);
		// The label sits to the right of the sprite with their bottoms aligned; it is then hidden.
		lifeLabel.setPosition(lifeSprite.getX() + lifeSprite.getWidth() + RGame.SCALE_FACTOR * 20, lifeSprite.getY() + lifeSprite.getHeight() - lifeLabel.getHeight());
		lifeLabel.setVisible(false);

		lifeIndicator.setListener(new AnimatedCounter.StateListener() {
			@Override
			public void onStateEmpty(GameEnergyGroup pEnergy) {

			}

			@Override
			public void onStateApplied(GameEnergyGroup pEnergy) {
				// A refilled record closes the popup, though only while back()'s gate allows it.
				if (!pEnergy.isEmpty()) {
					back();
				} else {
					int cost = pEnergy.getRefillCost();
					cashDisplay.setValue(cost);
					// The display is re-centered after each value change because its width follows
					// the number of digits.
					cashDisplay.setX((panel.getWidth() - cashDisplay.getWidth()) * 0.5f);
				}
			}
		});
	}

	@Override
	public void back() {
		// Closing is ignored while the cancel button is disabled, which covers the build state and
		// any time after onResume.
		if (dismissButton.isEnabled()) {
			super.back();
		}
	}

}
