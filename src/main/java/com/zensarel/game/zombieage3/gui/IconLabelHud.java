/*
 * Lays out a one-row HUD element from left to right: an optional shape, an optional icon sprite,
 * then a LabelPair. The parts are separated by spacing and centred vertically on the tallest one.
 * Factories run init, set the spacing, then attach the element to the layer if one is given. Each
 * text or value setter ends in setTextAndColor, which rewrites the label and redoes the whole
 * layout, so icon or shape changes are repositioned only on the next text update.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.texture.region.ITextureRegion;

public class IconLabelHud extends Entity
{
	private RegionSprite icon;
	private RectangularShape iconShape;
	protected LabelPair label;

	private float spacing;

	protected IconLabelHud()
	{
		super();
	}

	public static IconLabelHud create(RegionSprite img, SizedFont font, int gutter, float spacing,
			IEntity layer)
	{
		return createSplit(img, font, font, gutter, spacing, layer);
	}

	public static IconLabelHud createSplit(RegionSprite img, SizedFont labelFont,
			SizedFont valueFont, int gutter, float spacing, IEntity layer)
	{
		IconLabelHud hud = new IconLabelHud();
		hud.init(img, labelFont, valueFont, gutter);
		hud.setSpacing(spacing);
		if (layer != null)
		{
			layer.attachChild(hud);
		}
		return hud;
	}

	public static IconLabelHud createFromIcon(String iconFile, SizedFont font, int defaultGutter,
			float spacing, IEntity layer)
	{
		return create(EntityHelper.createPlainSprite(iconFile), font, defaultGutter, spacing, layer);
	}

	public static int pickColor(int currentValue, int maxValue)
	{
		// Returns dark red when the current value is above the maximum and black otherwise; equal
		// values give black.
		return currentValue > maxValue ? 0x990000 : 0x000000;
	}

	private void setLabelColor(int color)
	{
		label.setColor(color);
	}

	public IconLabelHud setShape(RectangularShape shape)
	{
		this.iconShape = shape;
		attachChild(iconShape);
		return this;
	}

	public LabelPair getLabel()
	{
		return label;
	}

	protected void init(RegionSprite img, SizedFont labelFont, SizedFont valueFont, int gutter)
	{
		icon = img;
		attachChild(img);
		label = LabelPair.create(labelFont, valueFont, this, gutter);
	}

	public void setIcon(String iconFile)
	{
		ITextureRegion iconRegion = null;

		if (iconFile != null)
		{
			iconRegion = EntityHelper.loadRegion(iconFile);
		}

		if (iconRegion != null)
		{
			icon.setVisible(true);
			icon.setTextureRegion(iconRegion);
		} else
		{
			icon.setVisible(false);
		}
	}

	public IconLabelHud setValue(int value)
	{
		// Keeps the label's present colour by reading it back as a packed int.
		return setValueAndColor(value, label.getColor().getABGRPackedInt());
	}

	public IconLabelHud setValueAndColor(int value, int color)
	{
		setText(TimeUtils.formatWithCommas(value));
		setLabelColor(color);
		return this;
	}

	public IconLabelHud setSpacing(float space)
	{
		this.spacing = space;
		return this;
	}

	public IconLabelHud setText(String text)
	{
		return setTextAndColor(text, label.getColor().getABGRPackedInt());
	}

	public IconLabelHud setTextAndColor(String text, int color)
	{
		label.setTexts(null, text, null);
		label.setColor(color);

		// Each visible part takes the running x, which then grows by that part's width plus
		// spacing: a 20-wide shape, a 30-wide icon and spacing 5 put the shape at 0, the icon at
		// 25 and the label at 60.
		float startX = 0;
		float maxY = label.getHeight();

		if (iconShape != null && iconShape.isVisible())
		{
			iconShape.setX(startX);
			startX += iconShape.getWidth() + spacing;
			maxY = Math.max(maxY, iconShape.getHeight());
		}

		if (icon != null && icon.isVisible())
		{
			icon.setX(startX);
			startX += icon.getWidth() + spacing;
			maxY = Math.max(maxY, icon.getHeight());
		}

		label.setX(startX);

		// Every part is centred on half the tallest height, so a 40-high icon beside a 20-high
		// label puts the label at y 10.
		float centerY = maxY * 0.5f;

		EntityHelper.alignCenterY(centerY, iconShape, icon);
		label.setY(centerY - label.getHeight() * 0.5f);
		// For the VI language the label is moved a further 2 × SCALE_FACTOR toward smaller y.
		if (RGame.getContext().getGameRef().getLanguage().getIndex() == MultiLanguageManager.Language.VI.getIndex())
			label.setY(centerY - label.getHeight() * 0.5f - RGame.SCALE_FACTOR * 2);
		return this;
	}

	public float getHeight()
	{
		// Only the icon is compared with the label; the shape's height is not counted. Example: an
		// icon at y 0 that is 40 high and a label at y 10 that is 20 high give 40 - 0 = 40.
		if (icon != null && icon.isVisible())
		{
			float iconMaxY = icon.getY() + icon.getHeight();
			float labelMaxY = label.getY() + label.getHeight();
			float iconMinY = icon.getY();
			float labelMinY = label.getY();

			return Math.max(iconMaxY, labelMaxY) - Math.min(iconMinY, labelMinY);
		}

		return label.getHeight();
	}

	public float getWidth()
	{
		float w = 0;
		// Adds each visible part's width plus one spacing, as setTextAndColor does, so after a
		// layout the result equals the label's x plus its width.
		if (icon != null && icon.isVisible())
		{
			w += icon.getWidth() + spacing;
		}

		if (iconShape != null && iconShape.isVisible())
		{
			w += iconShape.getWidth() + spacing;
		}
		return label.getWidth() + w;
	}

	@Override
	public void setAlpha(float pAlpha)
	{
		super.setAlpha(pAlpha);
		IEntity entity;
		// Copies the alpha to each direct child so the icon and label fade together with the HUD.
		for (int i = 0, Size = getChildCount(); i < Size; i++)
		{
			entity = getChildByIndex(i);
			entity.setAlpha(pAlpha);
		}
	}
}
