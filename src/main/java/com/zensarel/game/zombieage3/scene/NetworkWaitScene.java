/*
 * Popup telling the player a network connection is needed; setConnecting(true) starts a ten-second
 * countdown and, when it runs out, the popup switches to an error message. setMessages must be
 * called first, because the connecting state shows connectingMessage as the title and waitMessage
 * as the body. onManagedUpdate counts down each frame and, when the game is not being played,
 * closes early once the countdown drops below 7 seconds, reporting 0 to the callback. The dismiss
 * button is hidden and disabled while the scene is resumed and shown while it is paused, and back
 * only closes the popup while that button is enabled.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.ServerTimeTask;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;

public class NetworkWaitScene extends PopupScene
{
	private Text messageText;
	private Text waitText;

	/**
	 * True only during a countdown started by setConnecting(true); countdown is measured in
	 * seconds.
	 */
	private boolean waiting;
	private float countdown;

	private String connectingMessage;
	private String waitMessage;

	private Callback<Integer> callback;

	public NetworkWaitScene()
	{
		super(33, false, RGame.SCALE_FACTOR * 576, RES.network_not_found, RES.network_not_found.length());
	}

	@Override
	public void onPressed(PressableSprite btn)
	{
		// Ignore input when popup is transitioning
		if (dismissButton.getEntityModifierCount() > 0)
		{
			return;
		}

		// Only the dismiss button reacts here.
		if (dismissButton == btn)
		{
			back();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Enabling the button here is what lets back close the popup; after onResume, back is
		// ignored.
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
		messageText = EntityHelper.createTextAutoSizeFull(RES.network_require_connection, FontManager.getFont("font50.fnt"), contentGroup, 0,
				new TextOptions(HorizontalAlign.CENTER));
		messageText.setY(RGame.SCALE_FACTOR * 115);

		waitText = EntityHelper.createTextAutoSizeColored(RES.network_turn_on_wifi_or_3g, FontManager.getFont("font60.fnt"), contentGroup, 0);
		waitText.setY(RGame.SCALE_FACTOR * 192);

		dismissButton = EntityHelper.createImageButtonShort("b_close", "b_close_hold", panel, this, this);
		dismissButton.setPosition((panel.getWidth() - dismissButton.getWidth()) * 0.5f, panel.getHeight() - RGame.SCALE_FACTOR * 30 - dismissButton.getHeight() * 0.5f);

		waiting = false;
		countdown = 0.0f;

		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, messageText, waitText);

		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
	}

	/**
	 * Closes through the base back, skipping this class's check on the dismiss button.
	 */
	protected void closeDialog(boolean animated)
	{
		super.back();
	}

	public void setConnecting(boolean connecting)
	{
		if (connecting)
		{
			// Server time is fetched only while a game is running, keyed by the current save slot,
			// with no result callback.
			if (GameData.getInstance() != null && GameData.isPlaying())
			{
				ServerTimeTask.fetchServerTime(GameData.getInstance().getSaveSlot().getKey(), null);
			}

			waiting = true;
			// The displayed number starts at 10 and is then updated each frame.
			countdown = 10.0f;
			TextUtils.setTextTruncated(messageText, waitMessage);
			TextUtils.setTextFormatted(waitText, RES.network_please_wait, (int) countdown);

			setTitle(connectingMessage);

			EntityHelper.alignCenterX(panel.getWidth() * 0.5f, messageText, waitText);
		}
		else
		{
			waiting = false;
			countdown = 0.0f;
			TextUtils.setTextTruncated(messageText, RES.network_require_connection);
			TextUtils.setTextTruncated(waitText, RES.network_turn_on_wifi_or_3g);

			setTitle(RES.network_not_found);

			EntityHelper.alignCenterX(panel.getWidth() * 0.5f, messageText, waitText);
		}
	}

	/**
	 * The callback receives 0 on both close paths, a dismiss press or an early close.
	 */
	public void setCallback(Callback<Integer> pCallback)
	{
		this.callback = pCallback;
	}

	public void setMessages(String connecting, String message)
	{
		connectingMessage = connecting;
		waitMessage = message;
	}

	@Override
	public void back()
	{
		// While the dismiss button is disabled, back does nothing at all.
		if (dismissButton.isEnabled())
		{
			// Ignore input when popup is transitioning
			if (dismissButton.getEntityModifierCount() > 0)
			{
				return;
			}

			closeDialog(true);

			if (callback != null)
			{
				callback.onCallback(0);
			}
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);

		// Example: from 10 s, a 0.5 s frame leaves 9.5 and the text shows ceil(9.5) = 10; an
		// overshoot below zero is clamped so the text shows 0.
		if (waiting && countdown > 0)
		{
			countdown -= pSecondsElapsed;
			if (countdown < 0)
			{
				countdown = 0;
			}
			TextUtils.setTextFormatted(waitText, RES.network_please_wait, (int) Math.ceil(countdown));

			// Reaching zero ends waiting and switches to the error texts; the popup stays open.
			if (countdown <= 0)
			{
				waiting = false;
				TextUtils.setTextTruncated(messageText, RES.network_unable_to_connect);
				TextUtils.setTextTruncated(waitText, RES.network_try_again);

				setTitle(RES.network_connection_error);

				EntityHelper.alignCenterX(panel.getWidth() * 0.5f, messageText, waitText);
			}
			else if (countdown < 7 && !GameData.isPlaying())
			{
				waiting = false;
				closeDialog(true);

				if (callback != null)
				{
					callback.onCallback(0);
				}
			}
		}
	}
}
