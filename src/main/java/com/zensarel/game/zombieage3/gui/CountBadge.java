/*
 * Shows a count in black text on a badge sprite built inside two nested wrapper entities. The
 * inner wrapper loops a pulse animation, and the outer one is attached to the given parent and
 * exposed as the public wrapper for positioning. setCount hides the badge for zero or negative
 * values; otherwise it sets the text, centres it with a language-dependent offset and, when
 * animation is on, fades the badge in. setAlpha is overridden so the text fades together with the
 * badge.
 */
package com.zensarel.game.zombieage3.gui;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.ease.EaseQuadIn;
import org.andengine.util.modifier.ease.EaseQuadOut;

public class CountBadge extends Sprite {
	private Text countText;
	public IEntity wrapper;
	private boolean animate;

	public CountBadge(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion, SizedFont pSizedFont, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);

		// The three-character start text is replaced by setCount before the badge is first shown.
		countText = EntityHelper.createTextAutoSize("012", pSizedFont);
		countText.setColor(new Color(Color.BLACK));

		attachChild(countText);

		animate = true;
	}

	public static CountBadge create(String pTextureName, SizedFont pSizedFont, final int pInitValue, IEntity pParent) {
		ITextureRegion textureRegion = EntityHelper.loadRegion(pTextureName);
		// The badge is drawn at half the texture's width and height.
		CountBadge badge = new CountBadge(0f, 0f, textureRegion.getWidth() * 0.5f, textureRegion.getHeight() * 0.5f, textureRegion, pSizedFont, RGame.vbo);

		IEntity wrapperSC = new Entity();
		wrapperSC.attachChild(badge);

		IEntity wrapper = new Entity();
		wrapper.attachChild(wrapperSC);

		if (pParent != null) {
			pParent.attachChild(wrapper);
		}

		float pivotX;
		float pivotY = wrapperSC.getY() + (RGame.SCALE_FACTOR * 2);
		pivotY -= MathUtils.random(30, 50);
		pivotX = wrapperSC.getY() - (RGame.SCALE_FACTOR * 2);

		// Both centres are set to the badge's middle, so the pulse grows from the centre rather
		// than the corner.
		wrapperSC.setScaleCenter(badge.getWidth() * 0.5f, badge.getHeight() * 0.5f);
		wrapperSC.setRotationCenter(badge.getWidth() * 0.5f, badge.getHeight() * 0.5f);

		// One cycle waits 1.5 s, eases from scale 1 to 1.25 in 0.3 s and back in 0.15 s, giving
		// 1.95 s per loop, which LoopEntityModifier repeats without end.
		IEntityModifier scaleSC = new SequenceEntityModifier(new DelayModifier(1.5f), new ParallelEntityModifier(
				new SequenceEntityModifier(new ScaleModifier(0.3f, 1f, 1.25f, 1f, 1.25f, EaseQuadIn.getInstance()), new ScaleModifier(0.15f, 1.25f, 1f, 1.25f, 1f, EaseQuadOut.getInstance()))));

		wrapperSC.registerEntityModifier(new LoopEntityModifier(scaleSC));

		badge.wrapper = wrapper;

		return badge;
	}

	public void setAnimated(boolean pAnimated) {
		animate = pAnimated;
	}

	public void setCount(int pCount) {
		// Only the badge's own modifiers, such as a running fade-in, are removed; the pulse on the
		// inner wrapper keeps going.
		clearEntityModifiers();

		if (pCount <= 0) {
			setVisible(false);
		} else {
			countText.setText(String.valueOf(pCount));
			int language = RGame.getContext().getGameRef().getLanguage().getIndex();
			if (language == MultiLanguageManager.Language.TH.getIndex()) {
				// Thai text is centred exactly. Vietnamese is nudged by 0.25 scaled units in x and
				// 2.5 in y. Russian and all other languages use the same 0.75-unit x shift: for a
				// width of 40, a text width of 20 and a scale of 2, x = 0.5 × (40 − 20 + 3) = 11.5
				// instead of 10.
				countText.setPosition(0.5f * (getWidth() - countText.getWidth()), 0.5f * (getHeight() - countText.getHeight()));
			} else if (language == MultiLanguageManager.Language.VI.getIndex()) {
				countText.setPosition(0.5f * (getWidth() - countText.getWidth() + (RGame.SCALE_FACTOR * 0.5f)), 0.5f * (getHeight() - countText.getHeight() - (RGame.SCALE_FACTOR * 5)));
			} else if (language == MultiLanguageManager.Language.RU.getIndex()) {
				countText.setPosition(0.5f * (getWidth() - countText.getWidth() + (RGame.SCALE_FACTOR * 1.5f)), 0.5f * (getHeight() - countText.getHeight()));
			} else {
				countText.setPosition(0.5f * (getWidth() - countText.getWidth() + (RGame.SCALE_FACTOR * 1.5f)), 0.5f * (getHeight() - countText.getHeight()));
			}

			if (animate) {
				// The fade runs from 0 to 1 over 0.25 s, starting fully transparent.
				setAlpha(0f);
				registerEntityModifier(new AlphaModifier(0.25f, 0f, 1f));
			} else {
				setAlpha(1f);
			}

			setVisible(true);
		}
	}

	@Override
	public void setAlpha(float pAlpha) {
		// The text's alpha is set too, because a plain sprite alpha change here would leave the
		// child text opaque.
		countText.setAlpha(pAlpha);
		super.setAlpha(pAlpha);
	}
}
