/*
 * Shows a popup with a title, a centered message and two buttons, cancel and okay, whose textures
 * can be swapped per use. Callers configure it with setMessage or showConfirm, which also store
 * the callback that okay runs. Cancel and the back action close it through the parent's back. Both
 * buttons are hidden and disabled after creation and after each onResume, and become pressable
 * only after onPause, so presses and back do nothing outside that window.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;

public class ConfirmScene extends PopupScene
{
	/**
	 * Run with this scene when okay is pressed; null makes okay do nothing. Replaced on every
	 * setMessage call.
	 */
	private Callback<BaseScene> callback;
	private StateButton okayButton;
	private Text messageText;

	public ConfirmScene()
	{
		super(69, false, 576 * RGame.SCALE_FACTOR, RES.title_continue, 50);
	}

	@Override
	protected void initContent()
	{
		messageText = EntityHelper.createTextFull("", 150, FontManager.getFont("font50.fnt"), contentGroup, 0,
				new TextOptions(HorizontalAlign.CENTER));
		messageText.setY(100 * RGame.SCALE_FACTOR);

		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png", "b_cancel_hold.png", panel, this, this);
		okayButton = setConfirmButton(EntityHelper.createImageButtonShort("b_okay.png", "b_okay_hold.png", panel, this,
				this));

		// Okay's left edge sits 6 units right of center and dismiss's right edge 6 units left,
		// leaving a 12-unit gap, both centered 30 units above the bottom: at scale 1, width 576
		// and a 200-wide dismiss, okay x = 294 and dismiss x = 82.
		okayButton.setPosition(panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR,
				panel.getHeight() - 30 * RGame.SCALE_FACTOR - okayButton.getHeight() * 0.5f);
		dismissButton.setPosition(panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR - dismissButton.getWidth(),
				panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		okayButton.setVisible(false);
		okayButton.setEnabled(false);
	}

	@Override
	public void onPressed(PressableSprite pCaller)
	{
		// Presses are ignored while the dismiss button still has entity modifiers running.
		if (dismissButton.getEntityModifierCount() > 0)
		{
			return;
		}
		if (pCaller == dismissButton)
		{
			back();
		}
		else if (pCaller == okayButton)
		{
			// This branch never calls back(), so the popup stays open unless the callback's own
			// code closes it.
			if (callback != null)
			{
				callback.onCallback(this);
			}
		}
	}

	public ConfirmScene setMessage(String title, String msg, String cancelTexture, String okayTexture,
				Callback<BaseScene> callback)
	{
		TextUtils.setTextTruncated(titleText, title);
		TextUtils.setTextTruncated(messageText, msg);

		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, titleText, messageText);
		// Centers the message in the panel height minus the 30-unit bottom margin: height 400 and
		// text height 100 give y = (400 - 30 - 100) / 2 = 135.
		messageText.setY((panel.getHeight() - 30 * RGame.SCALE_FACTOR - messageText.getHeight()) * 0.5f);

		this.callback = callback;

		// Null keeps the current textures; otherwise the held state loads the same name with _hold
		// appended.
		if (cancelTexture != null)
		{
			dismissButton.setTextures(EntityHelper.loadRegion(cancelTexture),
					EntityHelper.loadRegion(cancelTexture + "_hold"));
		}

		if (okayTexture != null)
		{
			okayButton.setTextures(EntityHelper.loadRegion(okayTexture), EntityHelper.loadRegion(okayTexture + "_hold"));
		}

		// Placement is repeated because new textures can change button sizes.
		okayButton.setPosition(panel.getWidth() / 2 + 6 * RGame.SCALE_FACTOR,
				panel.getHeight() - 30 * RGame.SCALE_FACTOR - okayButton.getHeight() * 0.5f);
		dismissButton.setPosition(panel.getWidth() / 2 - 6 * RGame.SCALE_FACTOR - dismissButton.getWidth(),
				panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);
		return this;
	}

	public ConfirmScene showConfirm(String title, String msg, Callback<BaseScene> callback)
	{
		return setMessage(title, msg, "b_cancel", "b_okay", callback);
	}

	@Override
	public void back()
	{
		if (dismissButton.getEntityModifierCount() > 0)
		{
			return;
		}
		// Disabling first makes any later back call a no-op, so the popup closes once.
		if (dismissButton.isEnabled())
		{
			dismissButton.setEnabled(false);
			super.back();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
		okayButton.setVisible(true);
		okayButton.setEnabled(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		okayButton.setVisible(false);
		okayButton.setEnabled(false);
	}
}
