/*
 * Lets the player type a fixed-length numeric code on an eleven-key pad below a display frame:
 * digits 1 to 9, then 0, then delete, in a three-column grid. Each key calls back onPressed, which
 * appends a digit to the digits array, up to maxPadDigits, or drops the last one, then rebuilds
 * the display string and recentres it. getEnteredCode returns the code only once every slot is
 * filled. registerKeys must be called with the scene for the keys to receive touches.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class NumberPad extends Entity implements PressableSprite.PressListener {
	private static final int INITIAL_DIGIT_COUNT = 0;
	private static final int ACTION_DIGIT = 0;
	private static final int ACTION_DELETE = 1;

	private Sprite frame;
	private Text display;
	private int digitCount;
	private int[] digits;
	private NumberKey[] keys;
	private StringBuilder digitBuilder;

	public NumberPad(final int maxPadDigits) {
		VertexBufferObjectManager vbo = RGame.vbo;

		frame = EntityHelper.createSpriteOn("frame_code.png", this);

		// The display is sized for maxPadDigits characters.
		display = EntityHelper.createTextColored("", maxPadDigits, FontManager.getFont("font70.fnt"), frame, 0);
		display.setPosition((frame.getWidth() - display.getWidth()) * 0.5f, (frame.getHeight() - display.getHeight()) * 0.5f);

		keys = new NumberKey[11];

		NumberKey key;

		for (int i = 0; i < keys.length; i++) {
			if (i == 10) {
				key = new NumberKey(EntityHelper.loadRegion("b_del"), EntityHelper.loadRegion("b_del_hold"), vbo);
				key.action = ACTION_DELETE;
				key.value = 0;
			} else {
				// (i + 1) % 10 maps slots 0–8 to digits 1–9 and slot 9 to 0, so 0 follows 9 in the
				// grid.
				int digit = (i + 1) % 10;
				key = new NumberKey(EntityHelper.loadRegion("b_" + digit), EntityHelper.loadRegion("b_" + digit + "_hold"), vbo);
				key.action = ACTION_DIGIT;
				key.value = digit;
			}

			key.setPressedRegion(EntityHelper.loadRegion("b_0_hl.png"));
			key.setListener(this);

			keys[i] = key;

			// The column is i % 3 and the row is i / 3; for example, delete (i = 10) lands in
			// column 1, row 3, at x = 66 and y = 183 scaled units.
			keys[i].setX(-3 * RGame.SCALE_FACTOR + (i % 3) * 69 * RGame.SCALE_FACTOR);
			keys[i].setY(57 * RGame.SCALE_FACTOR + (i / 3) * 42 * RGame.SCALE_FACTOR);
			attachChild(keys[i]);
		}

		digits = new int[maxPadDigits];
		digitCount = INITIAL_DIGIT_COUNT;
		digitBuilder = new StringBuilder();
	}

	private void refreshDisplay() {
		// The string is rebuilt from digits[0..digitCount) on each change, so a deleted digit
		// simply falls outside the count.
		digitBuilder.setLength(0);
		for (int i = 0; i < digitCount; i++) {
			digitBuilder.append(digits[i]);
		}

		display.setText(digitBuilder.toString());
		display.setPosition((frame.getWidth() - display.getWidth()) * 0.5f, (frame.getHeight() - display.getHeight()) * 0.5f);
	}

	public void clear() {
		digitCount = INITIAL_DIGIT_COUNT;
		refreshDisplay();
	}

	public NumberKey[] getKeys() {
		return keys;
	}

	public String getEnteredCode() {
		// The built string's length is checked rather than digitCount; with 4 slots, "1234" is
		// returned and "123" gives null.
		if (digitBuilder.length() == digits.length) {
			return digitBuilder.toString();
		} else {
			return null;
		}
	}

	public void registerKeys(Scene pScene) {
		for (int i = 0; i < keys.length; i++) {
			keys[i].registerTouch(pScene);
		}
	}

	@Override
	public void onPressed(PressableSprite pSprite) {
		NumberKey key = (NumberKey) pSprite;
		switch (key.action) {
		case ACTION_DIGIT:
			// Digits beyond capacity are ignored.
			if (digitCount >= digits.length) {
				return;
			}

			if (digitCount < INITIAL_DIGIT_COUNT) {
				digitCount = INITIAL_DIGIT_COUNT;
			}

			digits[digitCount++] = key.value;

			refreshDisplay();

			break;
		case ACTION_DELETE:
			// Delete returns early only below zero, so a delete at zero leaves digitCount at -1;
			// the digit branch resets it to 0 before writing, and refreshDisplay writes nothing
			// for a negative count.
			if (digitCount < 0) {
				return;
			}

			digitCount--;

			refreshDisplay();

			break;
		}
	}

	/**
	 * A state button carrying the action and digit value that onPressed reads from the pressed
	 * sprite.
	 */
	public class NumberKey extends StateButton {
		private int action;
		private int value;

		public NumberKey(ITextureRegion pTextureRegion, ITextureRegion pIconRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
			super(0f, 0f, pTextureRegion, pIconRegion, pVertexBufferObjectManager);
		}
	}
}
