/*
 * Shows a popup asking the player to confirm leaving the game. The cancel button goes back through
 * back(), and the exit button calls QuestTracker.onRankUp() and then finishes the activity. Both
 * buttons are shown and enabled in onPause and hidden and disabled in onResume. back() only
 * dismisses while the cancel button is enabled, so the buttons' state also controls whether the
 * dialog can be closed. Controller focus starts on the cancel button.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.PressableSprite.PressListener;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

public class ExitConfirmDialog extends PopupScene {
	private StateButton exitButton;

	public ExitConfirmDialog() {
		// The header text and its length go to PopupScene, and the width is scaled to the screen
		// like every other measurement here.
		super(58, false, 576f * RGame.SCALE_FACTOR,
				RES.exit_confirmation_header,
				RES.exit_confirmation_header.length());
	}

	/**
	 * Left empty because both buttons are built with their own PressListener, which handles their
	 * presses instead.
	 */
	@Override
	public void onPressed(PressableSprite button) {
	}

	@Override
	public void onPause() {
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
		exitButton.setVisible(true);
		exitButton.setEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		exitButton.setVisible(false);
		exitButton.setEnabled(false);
	}

	@Override
	protected void initContent() {
		Text contentText = EntityHelper.createTextAutoSizeOn(
				RES.exit_confirmation_content,
				FontManager.getFont("font50.fnt"), contentGroup);
		contentText.setColor(Color.BLACK);
		contentText.setTextOptions(new TextOptions(HorizontalAlign.CENTER));
		contentText.setText(RES.exit_confirmation_content);
		// The text is centered horizontally on the panel, and its vertical center sits 145 scaled
		// units below the panel top.
		contentText.setPosition(
				panel.getWidth() / 2 - contentText.getWidth() / 2, 145
						* RGame.SCALE_FACTOR - contentText.getHeight() / 2);

		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png",
				"b_cancel_hold.png", panel, this,
				new PressListener() {

					@Override
					public void onPressed(PressableSprite button) {
						back();
					}

				});
		// The cancel button's right edge sits 6 scaled units left of the panel center, mirroring
		// the exit button. Its vertical center is 30 scaled units above the panel bottom.
		dismissButton
				.setPosition(
						panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR
								- dismissButton.getWidth(),
						panel.getHeight() - 30 * RGame.SCALE_FACTOR
								- dismissButton.getHeight() * 0.5f);
		
		exitButton = setConfirmButton(EntityHelper.createImageButtonShort("b_exit.png",
				"b_exit_hold.png", panel, this,
				new PressListener() {

					@Override
					public void onPressed(PressableSprite button) {
						// Quest progress is reported before finish() so that it runs while the
						// activity is still alive.
						QuestTracker.onRankUp();
						RGame.getContext().finish();
					}

				}));
		exitButton
				.setPosition(
						panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR,
						panel.getHeight() - 30 * RGame.SCALE_FACTOR
								- exitButton.getHeight() * 0.5f);

	}

	@Override
	public void back() {
		// While the buttons are hidden and disabled, the back key does nothing.
		if (dismissButton.isEnabled()) {
			super.back();
		}
	}

	@Override
	public FocusManager getFocusManager() {
		FocusManager focusManager = super.getFocusManager();
		// Makes the cancel button the initial focus, so a controller user does not land on exit by
		// default.
		focusManager.setPendingObject(dismissButton);
		return focusManager;
	}

}
