/*
 * Builds a pressable coin counter. A decoration sprite sits over its left edge and an animated
 * number stays right-aligned inside it. create loads the three images, places the button at the
 * origin, sets the margin, and optionally attaches it, registers its touch area and sets its
 * listener. applyPressedScale and applyNormalScale swap between the pressed and released textures.
 * setMode receives the count and either tweens from the previous value or jumps to the new one.
 * onManagedUpdate re-aligns the number whenever the shown value changes, because the text width
 * changes while the count animates.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.utils.AnimatedNumberText;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class CoinCounterButton extends PressableSprite {
	/**
	 * Shared by every counter. setMode passes it as the tween length each time it animates.
	 */
	public static float animDuration;

	private ITextureRegion releasedRegion;
	private ITextureRegion pressedTextureRegion;
	private boolean pressedTextureShown;
	private AnimatedNumberText countText;

	/**
	 * -1 means no count has been shown yet. setMode then jumps straight to the first value instead
	 * of animating.
	 */
	private int lastState;
	private int lastCount;

	/**
	 * Given in unscaled units. Each alignment multiplies it by SCALE_FACTOR.
	 */
	private float rightMargin;

	private CoinCounterButton(float pX, float pY, final ITextureRegion pPressedRegion,
			final ITextureRegion pReleasedRegion, ITextureRegion pDecoRegion, VertexBufferObjectManager pVBO) {
		this(pX, pY, 0, 0, pPressedRegion, pReleasedRegion, pDecoRegion, pVBO);
	}

	private CoinCounterButton(float pX, float pY, float pDecoOffsetX, float pDecoOffsetY,
			final ITextureRegion pPressedRegion, final ITextureRegion pReleasedRegion,
			ITextureRegion pDecoRegion, VertexBufferObjectManager pVBO) {
		// The button starts with the released texture.
		super(pX, pY, pReleasedRegion, pVBO);

		pressedTextureRegion = pPressedRegion;
		releasedRegion = pReleasedRegion;

		UncoloredSprite deco = new UncoloredSprite(0, 0, pDecoRegion, pVBO);
		// The decoration is centred on the button's left edge, half of it outside, and centred
		// vertically before the offsets are added. With a 40 by 30 decoration on a 50-high button
		// it lands at (-20, 10).
		deco.setPosition(-deco.getWidth() * 0.5f + pDecoOffsetX, getHeight() * 0.5f - deco.getHeight() * 0.5f
				+ pDecoOffsetY);

		attachChild(deco);

		countText = new AnimatedNumberText(0, 0, FontManager.getFont("font50.fnt"), "0123456789", 20, pVBO);
		countText.setColor(new Color(Color.BLACK));
		attachChild(countText);

		// The bottom of the number sits SCALE_FACTOR times a per-language gap above the button's
		// bottom: 7.5 for TH, 11 for VI, 10 for RU, 12 for CN and JP, 9 otherwise. With height 60,
		// scale 1 and text height 30, the default gives 21.
		int currentLang = RGame.getContext().getGameRef().getLanguage().getIndex();

		if (currentLang == MultiLanguageManager.Language.TH.getIndex()) {
			countText.setY(getHeight() - RGame.SCALE_FACTOR * 7.5f - countText.getHeight());
		} else if (currentLang == MultiLanguageManager.Language.VI.getIndex()) {
			countText.setY(getHeight() - RGame.SCALE_FACTOR * 11.0f - countText.getHeight());
		} else if (currentLang == MultiLanguageManager.Language.RU.getIndex()) {
			countText.setY(getHeight() - RGame.SCALE_FACTOR * 10.0f - countText.getHeight());
		} else if (currentLang == MultiLanguageManager.Language.CN.getIndex()) {
			countText.setY(getHeight() - RGame.SCALE_FACTOR * 12.0f - countText.getHeight());
		} else if (currentLang == MultiLanguageManager.Language.JP.getIndex()) {
			countText.setY(getHeight() - RGame.SCALE_FACTOR * 12.0f - countText.getHeight());
		} else {
			countText.setY(getHeight() - RGame.SCALE_FACTOR * 9.0f - countText.getHeight());
		}
		lastState = -1;
		lastCount = -1;
		countText.setMode(0);
	}

	public static CoinCounterButton create(String pPressed, String pReleased, String pDecoImg,
			float pRightMargin, IEntity pParent, Scene pScene, PressListener pCallback) {

		// Created at the origin, so the caller positions it.
		CoinCounterButton button = new CoinCounterButton(0, 0, EntityHelper.loadRegion(pPressed),
				EntityHelper.loadRegion(pReleased), EntityHelper.loadRegion(pDecoImg),
				RGame.vbo);
		// The margin must be set before the first setMode, because setMode reads it when aligning
		// the text.
		button.setRightMargin(pRightMargin);

		// A null parent, scene or callback skips that step, leaving attaching, touch registration
		// or listening to the caller.
		if (pParent != null) {
			pParent.attachChild(button);
		}

		if (pScene != null) {
			pScene.registerTouchArea(button);
		}

		if (pCallback != null) {
			button.setListener(pCallback);
		}
		return button;
	}

	@Override
	public void applyPressedScale() {
		// pressedTextureShown keeps repeated press events from resetting the texture and logging again. A
		// null region leaves the texture unchanged.
		if (!pressedTextureShown && pressedTextureRegion != null) {
			pressedTextureShown = true;
			this.setTextureRegion(pressedTextureRegion);

			Logger.info("BGCashCoin::onPressed()");
		}
	}

	@Override
	public void applyNormalScale() {
		if (pressedTextureShown && releasedRegion != null) {
			pressedTextureShown = false;
			this.setTextureRegion(releasedRegion);

			// Logs only when the released texture is actually restored, matching the guard in
			// applyPressedScale.
			Logger.info("BGCashCoin::onReleased()");
		}
	}

	@Override
	public void setMode(int i) {
		// Right-aligns using the current text width, for example 200 - 20*1.5 - 60 = 110.
		// onManagedUpdate corrects this once the new value changes the width.
		countText.setX(getWidth() - rightMargin * RGame.SCALE_FACTOR - countText.getWidth());
		// animate only from a known previous value to a non-zero one
		if (lastState != i && lastState != -1 && i != 0) {
			countText.startAnimation(1f, lastState, i, animDuration);
		} else {
			// Covers the first call, a repeated value and zero. For example, going from 5 to 0
			// cancels any running tween and shows 0 at once.
			countText.stopAnimation();
			countText.setValue(i);
		}
		lastState = i;
	}

	public void setRightMargin(float pRightMargin) {
		rightMargin = pRightMargin;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Checked every frame, but the text is only moved when the displayed value has changed
		// since the last frame.
		if (lastCount != countText.getValue()) {
			lastCount = countText.getValue();
			countText.setX(getWidth() - rightMargin * RGame.SCALE_FACTOR - countText.getWidth());
		}
	}
}
