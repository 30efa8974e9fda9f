/*
 * Shows a currency icon followed by a number with thousands separators, plus an optional second
 * number drawn just above it and crossed by a translucent red bar. Each show or set call updates
 * the text and then calls align. align lays out every piece from the stored x and y and refreshes
 * the cached width. The icon texture is swapped between the cash and coin images only when the
 * cached type changes. attachTo must be called before anything appears on screen.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class CurrencyDisplay {

	/**
	 * Initial type, matching neither real type, so the first showCash or showCoin call always
	 * loads an icon texture.
	 */
	private static final int NONE = -1;
	private static final int TYPE_COIN = 0;
	private static final int TYPE_CASH = 1;

	private RegionSprite coin;
	private Text coinT;
	/**
	 * Secondary value, placed above the main value and crossed out by line when visible.
	 */
	private Text cashT;
	private Rectangle line;
	/**
	 * Width of the icon, gap and main text as of the last align. It stays 0 until align first
	 * runs, because the constructor never calls it.
	 */
	private float w;
	private float x;
	private float y;
	private int currentType;

	public CurrencyDisplay(SizedFont f1, SizedFont f2, ITextureRegion region) {
		VertexBufferObjectManager vbo = RGame.vbo;
		currentType = NONE;
		coin = new RegionSprite(0, 0, region, vbo);
		// A null first font falls back to the font40.fnt font; the second font has no such
		// fallback.
		if (f1 != null) {
			coinT = EntityHelper.createText("", 10, f1);
		} else {
			coinT = EntityHelper.createText("", 10, FontManager.getFont("font40.fnt"));
		}
		cashT = EntityHelper.createText("", 10, f2);
		cashT.setColor(Color.BLACK);

		// The bar is 3 scaled units tall; align sets its width to fit the secondary text.
		line = new Rectangle(0, 0, 10, 3 * RGame.SCALE_FACTOR, vbo);

		line.setColor(Color.RED);
		line.setAlpha(0.6f);
	}

	private void align() {
		coin.setPosition(x, y);
		// The main text starts 5 scaled units right of the icon and is centred on it vertically:
		// with an icon 40 high and text 30 high, it sits at y + 5.
		coinT.setX(x + coin.getWidth() + 5 * RGame.SCALE_FACTOR);
		coinT.setY(y + (coin.getHeight() - coinT.getHeight()) * 0.5f);

		w = computeWidth();

		if (cashT != null) {
			// The secondary text shares the main text's left edge and sits directly above it, its
			// bottom touching the main text's top.
			cashT.setPosition(coinT.getX(), coinT.getY() - cashT.getHeight());

			// The bar overhangs the secondary text by 3 scaled units on each side and is centred
			// on it, which gives a strike-through look.
			line.setWidth(cashT.getWidth() + 6 * RGame.SCALE_FACTOR);
			line.setPosition(cashT.getX() + cashT.getWidth() * 0.5f - line.getWidth() * 0.5f, cashT.getY() + cashT.getHeight() * 0.5f - line.getHeight() * 0.5f);

			int id = RGame.getContext().getGameRef().getLanguage().getIndex();
			if (id == MultiLanguageManager.Language.TH.getIndex()) {
				line.setPosition(cashT.getX() + cashT.getWidth() * 0.5f - line.getWidth() * 0.5f, cashT.getY() + cashT.getHeight() * 0.5f - line.getHeight() * 0.5f);
			} else if (id == MultiLanguageManager.Language.VI.getIndex()) {
				line.setPosition(cashT.getX() + cashT.getWidth() * 0.5f - line.getWidth() * 0.5f, cashT.getY() + cashT.getHeight() * 0.5f - line.getHeight() * 0.5f + 3 * RGame.SCALE_FACTOR);
			} else if (id == MultiLanguageManager.Language.RU.getIndex()) {
				line.setPosition(cashT.getX() + cashT.getWidth() * 0.5f - line.getWidth() * 0.5f, cashT.getY() + cashT.getHeight() * 0.5f - line.getHeight() * 0.5f);
			} else {
				line.setPosition(cashT.getX() + cashT.getWidth() * 0.5f - line.getWidth() * 0.5f, cashT.getY() + cashT.getHeight() * 0.5f - line.getHeight() * 0.5f);
			}
		}
	}

	/**
	 * Covers only the icon row; the secondary text above it is not counted.
	 */
	private float computeWidth() {
		return coin.getWidth() + coinT.getWidth() + 5 * RGame.SCALE_FACTOR;
	}

	/**
	 * Making sure that all entities of this class are attached to pContainer
	 */
	public void attachTo(IEntity pContainer) {
		pContainer.attachChild(coin);
		pContainer.attachChild(coinT);
		if (cashT != null) {
			pContainer.attachChild(cashT);
			pContainer.attachChild(line);
		}
	}

	/**
	 * Getting coin icon height
	 */
	public float getHeight() {
		return coin.getHeight();
	}

	/**
	 * Getting coin value text
	 */
	public Text getValueText() {
		return coinT;
	}

	/**
	 * Extracting coin value as text
	 */
	public CharSequence getText() {
		return coinT.getText();
	}

	public float getWidth() {
		return w;
	}

	/**
	 * Loads the cash icon only when the type changes, then shows val with thousands separators.
	 */
	public void showCash(int val) {
		if (currentType != TYPE_CASH) {
			currentType = TYPE_CASH;
			coin.setTextureRegion(TextureCache.getRegion("i_cash2.png"));
		}

		coinT.setText(TimeUtils.formatWithCommas(val));
		align();
	}

	public void showCashPair(int val, int val2) {
		if (currentType != TYPE_CASH) {
			currentType = TYPE_CASH;
			coin.setTextureRegion(TextureCache.getRegion("i_cash2.png"));
		}

		coinT.setText(TimeUtils.formatWithCommas(val));
		cashT.setText(TimeUtils.formatWithCommas(val2));

		// The secondary value appears only when it differs from the main value, e.g. 1,200 over
		// 900; equal values show just the main number.
		if (val2 != val) {
			cashT.setVisible(true);
			line.setVisible(true);
		} else {
			cashT.setVisible(false);
			line.setVisible(false);
		}
		align();
	}

	public void showCoin(int val) {
		if (currentType != TYPE_COIN) {
			currentType = TYPE_COIN;
			coin.setTextureRegion(TextureCache.getRegion("i_coin2.png"));
		}
		coinT.setText(TimeUtils.formatWithCommas(val));
		align();
	}

	public void showCoinPair(int val, int val2) {
		if (currentType != TYPE_COIN) {
			currentType = TYPE_COIN;
			coin.setTextureRegion(TextureCache.getRegion("i_coin2.png"));
		}

		coinT.setText(TimeUtils.formatWithCommas(val));
		cashT.setText(TimeUtils.formatWithCommas(val2));

		if (val2 != val) {
			cashT.setVisible(true);
			line.setVisible(true);
		} else {
			cashT.setVisible(false);
			line.setVisible(false);
		}
		align();
	}

	/**
	 * Changes only the cached type, not the icon, so a later show call of that same type skips
	 * loading its texture.
	 */
	public void setCoinMode(boolean f) {
		currentType = f ? TYPE_COIN : TYPE_CASH;
	}

	/**
	 * Setting position for all entities of this class
	 */
	public void setPosition(float pX, float pY) {
		x = pX;
		y = pY;

		align();
	}

	/**
	 * Setting coin value
	 */
	public void setValue(int val) {
		coinT.setText(TimeUtils.formatWithCommas(val));
		align();
	}

	/**
	 * Setting paired value, coin is first entry
	 */
	public void setValuePair(int val1, int val2) {
		coinT.setText(TimeUtils.formatWithCommas(val1));
		cashT.setText(TimeUtils.formatWithCommas(val2));

		// Unlike the show pair methods, visibility here depends only on val2 being positive, not
		// on the two values differing; the icon is left as it is.
		if (val2 > 0) {
			cashT.setVisible(true);
			line.setVisible(true);
		} else {
			cashT.setVisible(false);
			line.setVisible(false);
		}
		align();
	}

	/**
	 * Setting visibility of the icon and the value text
	 */
	public void setVisible(boolean f) {
		coinT.setVisible(f);
		coin.setVisible(f);
	}

	/**
	 * Setting entity x
	 */
	public void setPositionX(float pX) {
		// Keeps the stored y and lays everything out again.
		x = pX;

		align();
	}
}
