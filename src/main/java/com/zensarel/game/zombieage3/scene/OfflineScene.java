/*
 * Popup that shows a title, a message and an optional icon above a single button, and reports a
 * press of that button through a callback. showMessage replaces the text, button textures, icon,
 * callback and cancel flag each time it is called. It places the message under the icon, or at a
 * fixed height when there is no icon. back closes the popup only when the last showMessage call
 * allowed it. The button is hidden until onPause and hidden again on onResume.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;

public class OfflineScene extends PopupScene
{

	private Text messageText;
	private RegionSprite offlineIcon;

	private boolean cancelable;
	private Callback<BaseScene> resultCallback;

	public OfflineScene()
	{
		// Popup id 78, with a width of 576 scaled units and the network-not-found text as its
		// initial title.
		super(78, false, RGame.SCALE_FACTOR * 576, RES.network_not_found1,
				100);
	}

	@Override
	public void onPressed(PressableSprite button)
	{
		if (dismissButton.getEntityModifierCount() > 0)
		{
			return;
		}

		// Pressing the button does not close the popup here; what happens next is left to the
		// callback, and with no callback nothing happens.
		if (dismissButton == button)
		{
			if (resultCallback != null)
			{
				resultCallback.onCallback(this);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
	}

	@Override
	protected void initContent()
	{
		offlineIcon = EntityHelper.createPlainSpriteOn("i_offline", contentGroup);
		offlineIcon.setY(titleText.getY() + titleText.getHeight() + 20 * RGame.SCALE_FACTOR);

		SizedFont font50 = FontManager.getFont("font50.fnt");

		// Reserves room for 200 characters of message text, centred line by line.
		messageText = EntityHelper.createTextFull("", 200, font50, contentGroup, 0, new TextOptions(HorizontalAlign.CENTER));
		messageText.setPosition((panel.getWidth() - messageText.getWidth()) * .5f,
				offlineIcon.getY() + offlineIcon.getHeight() + 30 * RGame.SCALE_FACTOR - messageText.getHeight() * 0.5f);

		dismissButton = EntityHelper.createImageButtonShort("b_okay.png", "b_okay_hold.png", panel, this, this);
		dismissButton.setPosition(panel.getWidth() / 2 - dismissButton.getWidth() * .5f, panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * .5f);
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);

		// Removes the scene-level touch listener, so only the button reacts to touches.
		setOnSceneTouchListener(null);
	}

	public OfflineScene showMessage(final String title, final String message, String okayButtonNormal, String okayButtonPress,
			final String icon, Callback<BaseScene> resultcallback, boolean cancelable)
	{

		TextUtils.setTextTruncated(titleText, title);
		TextUtils.setTextTruncated(messageText, message);

		// Both images must be loadable region names; the button's textures are replaced on every
		// call.
		dismissButton.setTextures(EntityHelper.loadRegion(okayButtonNormal), EntityHelper.loadRegion(okayButtonPress));

		resultCallback = resultcallback;
		this.cancelable = cancelable;

		if (icon != null)
		{
			offlineIcon.setVisible(true);
			offlineIcon.setTextureRegion(EntityHelper.loadRegion(icon));
			// Recentres title, message and icon because the new texture or text may change their
			// widths. The message is then placed 30 scaled units below the icon.
			EntityHelper.alignCenterX(panel.getWidth() * .5f, titleText, messageText, offlineIcon);

			messageText.setPosition((panel.getWidth() - messageText.getWidth()) * .5f,
					offlineIcon.getY() + offlineIcon.getHeight() + 30 * RGame.SCALE_FACTOR - messageText.getHeight() * 0.5f);
		}
		else
		{
			offlineIcon.setVisible(false);
			// Without an icon, the message is centred on a fixed height of 145 scaled units.
			messageText.setPosition(panel.getWidth() / 2 - messageText.getWidth() / 2, 145 * RGame.SCALE_FACTOR - messageText.getHeight() / 2);
			EntityHelper.alignCenterX(panel.getWidth() * .5f, titleText, messageText);
		}

		return this;
	}

	@Override
	public void back()
	{
		// When cancelable is false, the back key is ignored and the button is the only way out.
		if (cancelable)
		{
			super.back();
		}
	}
}
