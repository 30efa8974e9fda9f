/*
 * Shows a confirmation popup for leaving the current mission, with a cancel button and a quit
 * button placed side by side under a centred message. initContent builds the text and both
 * buttons, and each button closes the popup through back() from its own listener. onResume hides
 * and disables both buttons and onPause shows and enables them again, and back() does nothing
 * while the cancel button is disabled. Every frame the scene moves itself to the camera's top-left
 * corner so the popup follows the camera.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

public class AbortMissionScene extends PopupScene
{
	private StateButton quitButton;

	public AbortMissionScene()
	{
		super(57, false, 576 * RGame.SCALE_FACTOR, RES.abort_mission_header, RES.abort_mission_header.length());

	}

	/**
	 * Left empty because both buttons are built with their own press listeners in initContent
	 * instead of this scene as the listener.
	 */
	@Override
	public void onPressed(PressableSprite button)
	{
	}

	@Override
	public void onPause()
	{
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
		quitButton.setVisible(true);
		quitButton.setEnabled(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		quitButton.setVisible(false);
		quitButton.setEnabled(false);
	}

	@Override
	protected void initContent()
	{
		SizedFont font50 = FontManager.getFont("font50.fnt");

		// The message is auto-sized onto the content group and centred on the panel, with its
		// vertical middle 145 scaled units from the panel top.
		Text upgradedText = EntityHelper.createTextAutoSizeOn(RES.abort_mission_content, font50, contentGroup);
		upgradedText.setColor(Color.BLACK);
		upgradedText.setTextOptions(new TextOptions(HorizontalAlign.CENTER));
		upgradedText.setText(RES.abort_mission_content);
		upgradedText.setPosition((panel.getWidth() / 2.0f) - upgradedText.getWidth() / 2.0f, 145 * RGame.SCALE_FACTOR - (upgradedText.getHeight() / 2.0f));

		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png", "b_cancel_hold.png", panel, this, new PressableSprite.PressListener()
		{
			@Override
			public void onPressed(PressableSprite button)
			{
				back();
			}
		});
		// Cancel sits left of the panel centre with its right edge 6 scaled units short of it, and
		// its vertical middle 30 units above the panel bottom; at scale 1 on a 576-wide panel its
		// right edge is at 282.
		dismissButton.setPosition((panel.getWidth() / 2.0f) - (6 * RGame.SCALE_FACTOR) - dismissButton.getWidth(),
				panel.getHeight() - (30 * RGame.SCALE_FACTOR) - (dismissButton.getHeight() * 0.5f));

		quitButton = setConfirmButton(EntityHelper.createImageButtonShort("b_quit.png", "b_quit_hold.png", panel, this, new PressableSprite.PressListener()
		{
			@Override
			public void onPressed(PressableSprite button)
			{
				// The popup is closed first and then the pause scene's quit runs; quit still runs
				// if back() returned early because cancel was disabled.
				back();
				// quit game
				SceneManager.getSceneByClass(PauseScene.class).quitGame();
			}
		}));

		// Mirrors the cancel button: its left edge starts 6 scaled units right of centre, leaving
		// a 12-unit gap between the two buttons.
		quitButton.setPosition((panel.getWidth() / 2.0f) + (6 * RGame.SCALE_FACTOR), panel.getHeight() - (30 * RGame.SCALE_FACTOR) - (quitButton.getHeight() * 0.5f));

	}

	@Override
	public void back()
	{
		// The cancel button's enabled flag is the gate for closing, so after onResume disables it
		// neither button's listener nor a direct back() call closes the popup.
		if (!dismissButton.isEnabled())
		{
			return;
		}

		super.back();
	}

	@Override
	public FocusManager getFocusManager()
	{
		FocusManager focus = super.getFocusManager();
		// Marks the cancel button as the pending focus target, so controller focus lands on the
		// non-destructive choice.
		focus.setPendingObject(dismissButton);

		return focus;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		Camera cam = RGame.getContext().getCamera();
		// The scene is moved so its origin matches the camera's top-left; with the camera centred
		// at (400, 240) on an 800x480 view this gives (0, 0). It is set before the superclass
		// update runs, so children update at the new position.
		setPosition(cam.getCenterX() - RGame.CAMERA_WIDTH * 0.5f, cam.getCenterY() - RGame.CAMERA_HEIGHT * 0.5f);
		super.onManagedUpdate(pSecondsElapsed);
	}
}
