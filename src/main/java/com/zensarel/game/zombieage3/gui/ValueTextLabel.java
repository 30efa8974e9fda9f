/*
 * Draws a text label with two optional pieces in a second font: a small "x" before the value and a
 * suffix starting at the first "(". setText removes a leading x or X, which turns the prefix on,
 * and splits off the suffix. It then lines each piece up with the main font by comparing the same
 * glyph in both fonts. onManagedDraw draws the prefix, shifts by valueGap to draw the main text,
 * shifts again by the main width to draw the suffix, then undoes both shifts. getWidth adds the
 * same amounts. Colour and alpha changes are forwarded to both extra texts, which exist only when
 * a suffix font is given.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.ui.ColoredText;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SizedFont;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.exception.OutOfCharactersException;
import org.andengine.opengl.font.Letter;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class ValueTextLabel extends ColoredText {

	private Text valueText;
	private Text suffixText;
	private float valueGap;

	/**
	 * The tint is applied after attaching, so it works on a label that is already in the parent's
	 * tree.
	 */
	public static final ValueTextLabel create(int pMaxCharacters,
			SizedFont pFont, SizedFont pSuffixFont,
			VertexBufferObjectManager pVBO, IEntity pParent, int pColor) {
		ValueTextLabel result = new ValueTextLabel(pMaxCharacters, pFont, pSuffixFont, pVBO);

		if (pParent != null) {
			pParent.attachChild(result);
		}

		MiscUtils.tintEntity(result, pColor);

		return result;
	}

	@Override
	public float getWidth() {
		// The prefix counts only as valueGap, not its own width, and the suffix adds its full
		// width. Hidden pieces add nothing.
		float width = super.getWidth();
		if (valueText != null && valueText.isVisible()) {
			width += valueGap;
		}

		if (suffixText != null && suffixText.isVisible()) {
			width += suffixText.getWidth();
		}

		return width;
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		float offsetX = 0.0f;

		// The prefix is not a child, so it is drawn by hand inside a pushed matrix with this
		// label's transformations applied.
		if (valueText != null && valueText.isVisible()) {
			pGLState.pushModelViewGLMatrix();
			onApplyTransformations(pGLState);
			valueText.onDraw(pGLState, pCamera);
			pGLState.popModelViewGLMatrix();
			// This shift stays in effect after the pop, so the main text below starts valueGap to
			// the right.
			pGLState.translateModelViewGLMatrixf(valueGap, 0.0f, 0.0f);
			offsetX += valueGap;
		}

		super.onManagedDraw(pGLState, pCamera);

		if (suffixText != null && suffixText.isVisible()) {
			// Shifting by the main text's width puts the suffix right after it, on top of the
			// earlier prefix shift.
			float superWidth = super.getWidth();
			pGLState.translateModelViewGLMatrixf(superWidth, 0.0f, 0.0f);
			pGLState.pushModelViewGLMatrix();
			onApplyTransformations(pGLState);
			suffixText.onDraw(pGLState, pCamera);
			pGLState.popModelViewGLMatrix();
			offsetX += superWidth;
		}

		// Undoes the total shift so later drawing is not offset. A gap of 18 and a main width of
		// 120 give -138.
		if (offsetX != 0.0f) {
			pGLState.translateModelViewGLMatrixf(-offsetX, 0.0f, 0.0f);
		}
	}

	private ValueTextLabel(int pMaxCharacters, SizedFont pFont,
			SizedFont pSuffixFont, VertexBufferObjectManager pVBO) {
		super(0.0f, 0.0f, pFont, "", pMaxCharacters, pVBO);

		// Without a suffix font neither extra text exists. setText still strips a leading x and
		// leaves any "(" part in the main text.
		if (pSuffixFont != null) {
			valueText = EntityHelper.createTextAutoSize("x", pSuffixFont);
			// The suffix can hold up to 50 characters.
			suffixText = EntityHelper.createText("", 50, pSuffixFont);
		}
	}

	@Override
	public void setAlpha(float pAlpha) {
		super.setAlpha(pAlpha);
		if (valueText != null) {
			valueText.setAlpha(pAlpha);
		}
		if (suffixText != null) {
			suffixText.setAlpha(pAlpha);
		}
	}

	@Override
	public void setColor(Color pColor) {
		super.setColor(pColor);
		if (valueText != null) {
			valueText.setColor(pColor);
		}
		if (suffixText != null) {
			suffixText.setColor(pColor);
		}
	}

	@Override
	public void setText(CharSequence pText)
			throws OutOfCharactersException {
		// Null or empty input is ignored and the previous text stays.
		if (pText == null || pText.length() <= 0) {
			return;
		}

		// For "x3 (bonus)" the x is stripped and the prefix is shown. The split at "(" then leaves
		// "3 " as the main text and "(bonus)" as the suffix.
		char f = pText.charAt(0);
		if (f == 'x' || f == 'X') {
			pText = pText.subSequence(1, pText.length());
			if (valueText != null) {
				valueText.setVisible(true);
			}
		} else {
			if (valueText != null) {
				valueText.setVisible(false);
			}
		}

		if (valueText != null && valueText.isVisible()) {
			Letter x;
			try {
				x = getFont().getLetter('x');
				Letter x1;
				x1 = valueText.getFont().getLetter('x');

				// Adding the height difference to the offset difference puts the bottoms of both x
				// glyphs on the same line.
				int delta = x.mHeight - x1.mHeight;
				valueText.setY(x.mOffsetY - x1.mOffsetY + delta);
				// The gap is 90% of the main font's advance for x.
				valueGap = x.mAdvance * 0.9f;
			} catch (Exception e) {
				// If either font's glyph lookup throws, the prefix is bottom-aligned to the label
				// and the gap becomes the prefix's own width.
				valueText.setY(getHeight() - valueText.getHeight());
				valueGap = valueText.getWidth();
			}
		}

		if (suffixText != null) {
			// The suffix stays hidden unless a "(" is found. Only the first "(" splits the text.
			suffixText.setVisible(false);
			int i = String.valueOf(pText).indexOf("(");
			if (i >= 0) {
				CharSequence toastText = pText.subSequence(0, i);
				suffixText.setVisible(true);
				suffixText.setText(pText.subSequence(i, pText.length()));

				try {
					Letter x = getFont().getLetter('(');
					Letter x1 = suffixText.getFont().getLetter('(');

					int deltaHeight = x.mHeight - x1.mHeight;
					// Lines up the two "(" glyphs the same way as the prefix. If a lookup throws,
					// the suffix keeps its previous Y.
					suffixText.setY(x.mOffsetY - x1.mOffsetY + deltaHeight);
				} catch (Exception e) {
				}

				// The main text loses the suffix, so super.setText receives only the part before
				// "(".
				pText = toastText;
			}
		}

		super.setText(pText);
	}

	@Override
	public void setColor(float pRed, float pGreen, float pBlue) {
		super.setColor(pRed, pGreen, pBlue);
		if (valueText != null) {
			valueText.setColor(pRed, pGreen, pBlue);
		}
		if (suffixText != null) {
			suffixText.setColor(pRed, pGreen, pBlue);
		}
	}

	@Override
	public void setColor(float pRed, float pGreen, float pBlue, float pAlpha) {
		super.setColor(pRed, pGreen, pBlue, pAlpha);
		if (valueText != null) {
			valueText.setColor(pRed, pGreen, pBlue, pAlpha);
		}
		if (suffixText != null) {
			suffixText.setColor(pRed, pGreen, pBlue, pAlpha);
		}
	}
}
