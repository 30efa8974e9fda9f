/*
 * Shows a popup about a missing network connection, which can switch into a timed retry mode.
 * startCountdown() reads the strings stored by setRetryInfo(), so that call has to come first. It
 * then shows a 10-second wait, and onManagedUpdate counts it down each frame and calls back() when
 * it reaches zero. back() only dismisses when the close button is enabled and not animating, and
 * only then passes 0 to the close callback. The close button starts hidden; onPause shows it and
 * onResume hides it again.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;

public class NetworkDialog extends PopupScene {
	private String retryText;
	private String retryMessage;
	/**
	 * Receives 0 after a dismissal through back(); it may be null.
	 */
	private Callback<Integer> closeCallback;

	private Text messageText;
	private Text waitText;
	/**
	 * Stays true only while a countdown started by startCountdown is running; onManagedUpdate
	 * clears it at zero.
	 */
	private boolean countingDown;
	private float countdown;

	public NetworkDialog() {
		super(74, false, 576f * RGame.SCALE_FACTOR, RES.network_not_found, RES.network_not_found.length());
	}

	@Override
	public void onPressed(PressableSprite button) {
		// Presses are ignored while the close button still has entity modifiers running.
		if (dismissButton.getEntityModifierCount() > 0) {
			// button is still animating
			return;
		}
		if (dismissButton == button) {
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

	@Override
	protected void initContent() {
		messageText = EntityHelper.createTextFull(RES.network_require_connection, 100,
				FontManager.getFont("font50.fnt"), contentGroup, 0, new TextOptions(HorizontalAlign.CENTER));
		messageText.setY(RGame.SCALE_FACTOR * 115);

		waitText = EntityHelper.createTextColored(RES.network_turn_on_wifi_or_3g, 50,
				FontManager.getFont("font60.fnt"), contentGroup, 0);
		waitText.setY(RGame.SCALE_FACTOR * 192);

		dismissButton = EntityHelper.createImageButtonShort("b_close", "b_close_hold", panel, this,
				this);
		dismissButton.setPosition((panel.getWidth() - dismissButton.getWidth()) * 0.5f,
				panel.getHeight() - 30 * RGame.SCALE_FACTOR - dismissButton.getHeight() * 0.5f);

		countingDown = false;
		countdown = 0f;
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, messageText, waitText);

		// The close button starts hidden and disabled, so back() is a no-op until onPause enables
		// it.
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
	}

	protected void dismissWithoutCallback(boolean animated) {
		// Goes straight to PopupScene.back(), skipping this class's enable and animation checks
		// and the close callback.
		super.back();
	}

	public void startCountdown() {
		countingDown = true;
		countdown = 10f;

		TextUtils.setTextTruncated(messageText, retryMessage);
		// The first frame shows 10, from truncating the initial value.
		TextUtils.setTextFormatted(waitText, RES.network_please_wait, (int) countdown);
		setTitle(retryText);
		EntityHelper.alignCenterX(panel.getWidth() * 0.5f, messageText, waitText);
	}

	public void setCloseCallback(Callback<Integer> closeCallback) {
		this.closeCallback = closeCallback;
	}

	public void setRetryInfo(String retryText, String retryMessage) {
		this.retryText = retryText;
		this.retryMessage = retryMessage;
	}

	@Override
	public void back() {
		if (dismissButton.isEnabled()) {
			// Leaves without dismissing if the button is still animating, so the callback can
			// never fire for a press made mid-animation.
			if (dismissButton.getEntityModifierCount() > 0) {
				// button is still animating
				return;
			}
			dismissWithoutCallback(true);
			if (closeCallback != null) {
				closeCallback.onCallback(0);
			}
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Example: after a 0.3 s frame, 10 becomes 9.7, and Math.ceil keeps showing 10. The label
		// reads 9 once the value is at or below 9.0.
		if (countingDown && countdown > 0) {
			countdown -= pSecondsElapsed;
			if (countdown < 0) {
				// The value is clamped so the shown number never goes below 0.
				countdown = 0;
			}
			TextUtils.setTextFormatted(waitText, RES.network_please_wait, (int) Math.ceil(countdown));
			if (countdown <= 0) {
				// The flag is cleared before back(), so later frames stop counting even if back()
				// declines to dismiss.
				countingDown = false;
				back();
			}
		}
	}
}
