/*
 * Shows a popup asking the player to confirm a change of graphic mode. Okay runs the optional okay
 * callback and then restarts the activity. Cancel goes through back(), which runs the optional
 * cancel callback and closes the popup. Both buttons start hidden and disabled; onPause shows and
 * enables them and onResume hides them again, and back() does nothing while the cancel button is
 * disabled. Callers set the callbacks with setCallbacks and may replace the text with setContent
 * once initContent has run.
 */
package com.zensarel.game.zombieage3.scene;

import static com.zensarel.game.fw.activity.RGame.SCALE_FACTOR;

import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;

public class GraphicModeScene extends PopupScene {
	private Text contentText;
	private PressableSprite okayButton;
	/**
	 * Either callback may be null; each one is checked before it is called.
	 */
	private Callback<Void> okayCallback;
	private Callback<Void> cancelCallback;

	public GraphicModeScene() {
		super(43, false, 576f * SCALE_FACTOR,
				RES.change_graphic_mode_header1,
				RES.change_graphic_mode_header1.length());
	}

	@Override
	public void onPressed(PressableSprite button) {

		// Presses are ignored while the cancel button still has entity modifiers running.
		if (dismissButton.getEntityModifierCount() > 0) {
			return;
		}

		if (button == dismissButton) {
			back();
		} else if (okayButton == button) {
			if (okayCallback != null) {
				okayCallback.onCallback(null);
			}

			// The okay path never calls back(), so the cancel callback is not run here.
			RGame.getContext().restartActivity();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Here the buttons become visible and usable, and onResume below does the opposite. back()
		// depends on the cancel button's enabled state.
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
		final SizedFont f50 = FontManager.getFont("font50.fnt");

		contentText = EntityHelper.createTextAutoSizeFull(
				RES.change_graphic_mode_content, f50, contentGroup, 0,
				new TextOptions(HorizontalAlign.CENTER));

		// Japanese wraps by letters because its text usually has no spaces where word wrapping
		// could break.
		if (RGame.getContext().getGameRef().getLanguage()
				.isSameLanguage(Language.JP)) {
			contentText.setAutoWrap(AutoWrap.LETTERS);
		} else {
			contentText.setAutoWrap(AutoWrap.WORDS);
		}

		// The wrap width is 90% of the 576-unit width also passed to the superclass; with
		// SCALE_FACTOR 1 that is 518.4.
		contentText.setAutoWrapWidth(576f * SCALE_FACTOR * 0.9f);
		// The text is centred across the panel and, vertically, within the panel height less 45
		// scaled units. A panel height of 300, a text height of 100 and SCALE_FACTOR 1 give y
		// 77.5.
		contentText.setPosition((panel.getWidth() - contentText.getWidth())
				* 0.5f, (panel.getHeight() - 45f * SCALE_FACTOR - contentText
				.getHeight()) * 0.5f);

		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png",
				"b_cancel_hold.png", panel, this, this);
		okayButton = setConfirmButton(EntityHelper.createImageButtonShort(
				"b_okay.png", "b_okay_hold.png", panel, this, this));

		okayButton.setPosition(
				panel.getWidth() * 0.5f + 6f * SCALE_FACTOR,
				panel.getHeight() - 30f * SCALE_FACTOR
						- okayButton.getHeight() * 0.5f);

		dismissButton.setPosition(panel.getWidth() * 0.5f - 6f * SCALE_FACTOR
				- dismissButton.getWidth(),
				panel.getHeight() - 30f * SCALE_FACTOR
						- dismissButton.getHeight() * 0.5f);

		// The buttons stay hidden and disabled until onPause enables them, and until then back()
		// ignores requests.
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		okayButton.setVisible(false);
		okayButton.setEnabled(false);
	}

	public GraphicModeScene setCallbacks(Callback<Void> okayCallback,
			Callback<Void> cancelCallback) {
		this.okayCallback = okayCallback;
		this.cancelCallback = cancelCallback;

		return this;
	}

	public void setContent(String content) {
		TextUtils.setTextTruncated(contentText, content);
		// The text is re-centred because new text changes its size; this needs initContent to have
		// run first.
		contentText.setPosition((panel.getWidth() - contentText.getWidth())
				* 0.5f, (panel.getHeight() - 45f * SCALE_FACTOR - contentText
				.getHeight()) * 0.5f);
	}

	@Override
	public void back() {
		// While the cancel button is disabled, both the callback and the closing are skipped.
		if (dismissButton.isEnabled()) {
			if (cancelCallback != null) {
				cancelCallback.onCallback(null);
			}

			super.back();
		}
	}

	@Override
	public FocusManager getFocusManager() {
		FocusManager focusManager = super.getFocusManager();
		// Pending focus is set to the cancel button.
		focusManager.setPendingObject(dismissButton);

		return focusManager;
	}
}
