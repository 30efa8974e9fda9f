/*
 * Extends the icon-and-label HUD with a second LabelPair showing a computed discounted amount,
 * placed above the main label with a translucent dark-red bar across its middle. The constructor
 * is private, so the factories are the only way in: create and createSplit lead to createFull,
 * which runs init. setQuantity derives the second amount and hands both strings to setPriceTexts.
 * setPriceTexts sets the main label through the parent and, only when the second string is
 * non-empty, shows priceLabel and calls layoutParts.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.primitive.Rectangle;

public class CurrencyDiscountHud extends IconLabelHud
{
	private LabelPair priceLabel;
	private Rectangle highlightRect;

	private CurrencyDiscountHud()
	{
		super();
	}

	public static CurrencyDiscountHud create(RegionSprite img, SizedFont font, int gutter)
	{
		return createSplit(img, font, font, gutter);
	}

	public static CurrencyDiscountHud createSplit(RegionSprite img, SizedFont font,
			SizedFont priceFont, int gutter)
	{
		return createFull(img, font, font, priceFont, priceFont, gutter);
	}

	public static CurrencyDiscountHud createFull(RegionSprite img, SizedFont labelFont,
			SizedFont valueFont, SizedFont priceLabelFont, SizedFont priceValueFont, int gutter)
	{
		CurrencyDiscountHud hud = new CurrencyDiscountHud();
		hud.init(img, labelFont, valueFont, priceLabelFont, priceValueFont, gutter);
		return hud;
	}

	public static CurrencyDiscountHud createFromText(String texture, SizedFont font, int gutter)
	{
		return createFromTextSplit(texture, font, font, gutter);
	}

	public static CurrencyDiscountHud createFromTextSplit(String texture, SizedFont font,
			SizedFont priceFont, int gutter)
	{
		return createSplit(EntityHelper.createPlainSprite(texture), font, priceFont, gutter);
	}

	public LabelPair getPriceLabel()
	{
		return priceLabel;
	}

	protected void init(RegionSprite img, SizedFont labelFont, SizedFont valueFont,
			SizedFont priceLabelFont, SizedFont priceValueFont, int gutter)
	{
		super.init(img, labelFont, valueFont, gutter);
		priceLabel = LabelPair.create(priceLabelFont, priceValueFont, this, gutter);
		// The width of 10 is overwritten in layoutParts; only the height of 3 × SCALE_FACTOR is
		// kept.
		highlightRect = new Rectangle(0, 0, 10, RGame.SCALE_FACTOR * 3, RGame.vbo);
		highlightRect.setColor(0.6f, 0f, 0f);
		highlightRect.setAlpha(0.5f);
		priceLabel.attachChild(highlightRect);
	}

	/**
	 * The parent's setValue calls this override, so any plain value update goes through
	 * setQuantity with a 0 discount and hides priceLabel.
	 */
	@Override
	public CurrencyDiscountHud setValueAndColor(int value, int color)
	{
		return setQuantity(value, 0, color);
	}

	public CurrencyDiscountHud setQuantity(int price, int discountPercentage, int normalColor)
	{
		Logger.info("CurrencyDiscountHud::setQuantity() - value = ", price, " -- discountPercentage = ",
				discountPercentage);
		// Divides by 1 + percent/100 and truncates: a price of 1000 at 25 gives 1000 / 1.25 = 800.
		// At 0 the result equals price, so an empty string is passed and priceLabel is hidden.
		int discountedPrice = (int) (price / (discountPercentage / 100f + 1));
		return setPriceTexts(TimeUtils.formatWithCommas(price),
				discountedPrice == price ? "" : TimeUtils.formatWithCommas(discountedPrice),
				normalColor);
	}

	public CurrencyDiscountHud setPriceTexts(String priceText, String discountPriceText, int normalColor)
	{
		super.setTextAndColor(priceText, normalColor);
		if (discountPriceText != null && discountPriceText.length() > 0)
		{
			priceLabel.setVisible(true);
			priceLabel.setTexts(null, discountPriceText, null);
			layoutParts();
		} else
		{
			priceLabel.setVisible(false);
		}

		return this;
	}

	public void layoutParts()
	{
		// The bar is 1.2 times the label's width and centred on it, so it overhangs 10% on each
		// side: a 100-wide label gets a 120-wide bar at x = -10.
		highlightRect.setWidth(priceLabel.getWidth() * 1.2f);
		highlightRect.setX((priceLabel.getWidth() - highlightRect.getWidth()) * 0.5f);
		highlightRect.setY((priceLabel.getHeight() - highlightRect.getHeight()) * 0.5f);
		// Reads label's current position, so the main label must already be laid out, as
		// setPriceTexts ensures by calling setTextAndColor first; priceLabel is offset by its own
		// height so the two do not overlap.
		priceLabel.setX(label.getX() + (label.getWidth() - priceLabel.getWidth()) * 0.5f);
		priceLabel.setY(label.getY() - priceLabel.getHeight());
		// For the VI language the bar moves a further 3 × SCALE_FACTOR along y, because the
		// halving also applies to the added 6 × SCALE_FACTOR.
		if (RGame.getContext().getGameRef().getLanguage().getIndex() == MultiLanguageManager.Language.VI.getIndex())
			highlightRect.setY((priceLabel.getHeight() - highlightRect.getHeight() + RGame.SCALE_FACTOR * 6) * 0.5f);
	}
}
