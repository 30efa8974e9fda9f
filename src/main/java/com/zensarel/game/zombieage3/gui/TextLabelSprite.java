/*
 * Builds a background sprite from a region key and lays up to two words over it, one word per
 * centred text line. create builds the sprite first and the texts after it, because their wrap
 * width comes from the sprite's own width. setLabelText splits the string on single spaces and
 * shows the first two words, dropping the rest. It then centres a single line or stacks two lines.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

/**
 * Sprite này có nhiệm vụ như một label có khả năng hiển thị text trên hai dòng.
 */
public class TextLabelSprite extends Sprite {

	private Text firstLine, secondLine;

	/**
	 * Private, so every instance goes through create, which sets up the texts.
	 */
	private TextLabelSprite(ITextureRegion region, VertexBufferObjectManager vbo) {
		super(0, 0, region, vbo);
	}

	public static TextLabelSprite create(String key, SizedFont font, int layer, IEntity parent) {
		TextLabelSprite sprite = new TextLabelSprite(EntityHelper.loadRegion(key), RGame.vbo);
		sprite.setupTexts(font, layer, parent);
		return sprite;
	}

	public void setLabelText(String text) {
		// Words past the second are dropped: "Zombie Age Three" shows "Zombie" and "Age". A string
		// of only spaces splits to an empty array and hides both lines; a leading space gives an
		// empty first word.
		String[] textArr = text.split(" ");
		int minLen = Math.min(2, textArr.length);

		if (minLen <= 0) {
			firstLine.setVisible(false);
			secondLine.setVisible(false);
		} else {
			if (minLen > 0) {
				firstLine.setVisible(true);
				TextUtils.setTextTruncated(firstLine, textArr[0]);
			} else {
				firstLine.setVisible(false);
			}

			if (minLen > 1) {
				secondLine.setVisible(true);
				TextUtils.setTextTruncated(secondLine, textArr[1]);
			} else {
				secondLine.setVisible(false);
			}

			if (secondLine.isVisible()) {
				EntityHelper.alignCenterX(getWidth() * 0.5f, firstLine, secondLine);
				float space = -3 * RGame.SCALE_FACTOR;
				float totalHeight = firstLine.getHeight() + space + secondLine.getHeight();
				float offset = 3 * RGame.SCALE_FACTOR;
				float startY = (getHeight() - totalHeight) * 0.5f - offset;

				EntityHelper.spaceVertically(startY, space + firstLine.getHeight(), firstLine, secondLine);
			} else {
				EntityHelper.centerOn(firstLine, this);
			}
		}
	}

	private void setupTexts(SizedFont font, int layer, IEntity parent) {
		firstLine = EntityHelper.createTextFull("", 50, font, this, layer, new TextOptions(HorizontalAlign.CENTER));
		secondLine = EntityHelper.createTextFull("", 50, font, this, layer, new TextOptions(HorizontalAlign.CENTER));
		// Japanese wraps by letter and other languages by word, within 90% of the sprite width.
		if (RGame.getContext().getGameRef().getLanguage().isSameLanguage(MultiLanguageManager.Language.JP)) {
			firstLine.setAutoWrap(AutoWrap.LETTERS);
			secondLine.setAutoWrap(AutoWrap.LETTERS);
		} else {
			firstLine.setAutoWrap(AutoWrap.WORDS);
			secondLine.setAutoWrap(AutoWrap.WORDS);
		}
		firstLine.setAutoWrapWidth(getWidth() * 0.9f);
		secondLine.setAutoWrapWidth(getWidth() * 0.9f);

		// A null parent leaves the sprite detached so the caller can place it.
		if (parent != null) {
			parent.attachChild(this);
		}
	}

}
