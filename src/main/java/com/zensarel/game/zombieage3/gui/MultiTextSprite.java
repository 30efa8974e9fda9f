/*
 * A textured sprite that carries up to three Text children, drawn rotated 45 degrees around an
 * anchor point. The constructor always makes the primary text. It adds a secondary text only when
 * a second font is given, and a tertiary text only when a price font is given that differs from
 * the main font. setTexts sends the first string to primary and tertiary and the second to
 * secondary. updatePositions then shows only one of primary and tertiary and places it, plus
 * secondary when that exists, around the anchor.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.HorizontalAlign;

public class MultiTextSprite extends RegionSprite
{
	private Text primaryText, tertiaryText, secondaryText;
	private float anchorX;
	private float anchorY;

	private MultiTextSprite(String textureFile, SizedFont textFont,SizedFont priceFont,SizedFont dolarFont, int colorCode)
	{
		super(EntityHelper.loadRegion(textureFile), RGame.vbo);

		HorizontalAlign align = HorizontalAlign.CENTER;

		// Each text is created with a capacity of 50, and layoutText sets strings through
		// TextUtils.setTextTruncated.
		primaryText = EntityHelper.createTextFull("", 50, textFont, this, colorCode, new TextOptions(align));

		if (dolarFont != null)
		{
			secondaryText = EntityHelper.createTextFull("", 50, dolarFont, this, colorCode, new TextOptions(align));
		}

		// A font equal to textFont would duplicate primary, so createWithTwoTexts, which passes
		// the same font twice, gets no tertiary text.
		if (priceFont != null && priceFont != textFont)
		{
			tertiaryText = EntityHelper.createTextFull("", 50, priceFont, this, colorCode, new TextOptions(align));
		}
	}

	public static MultiTextSprite create(String textureFile, SizedFont textFont,SizedFont priceFont,SizedFont dolarFont,
			IEntity layer, int colorCode, float anchorX, float anchorY)
	{
		MultiTextSprite sprite = new MultiTextSprite(textureFile, textFont,priceFont,dolarFont, colorCode);
		sprite.setAnchor(anchorX, anchorY);

		if (layer != null)
		{
			layer.attachChild(sprite);
		}

		return sprite;
	}
	
	public static MultiTextSprite createWithTwoTexts(String textureFile, SizedFont textFont,
			SizedFont dolarFont, IEntity layer, int colorCode, float anchorX, float anchorY)
	{
		return create(textureFile, textFont,textFont,dolarFont, layer, colorCode, anchorX, anchorY);
	}

	public static MultiTextSprite createWithText(String textureFile, SizedFont textFont,
			IEntity layer, int colorCode, float anchorX, float anchorY)
	{
		return createWithTwoTexts(textureFile, textFont, null, layer, colorCode, anchorX, anchorY);
	}

	private void layoutText(Text text, String txt)
	{
		if (text != null)
		{
			if (txt != null)
			{
				TextUtils.setTextTruncated(text, txt);
				// Scaling and rotation pivot on the text's centre, so after updatePositions
				// rotates it the text stays centred where it was placed.
				text.setScaleCenter(text.getWidth() * 0.5f, text.getHeight() * 0.5f);
				text.setRotationCenter(text.getWidth() * 0.5f, text.getHeight() * 0.5f);
				text.setVisible(true);
			} else
			{
				text.setVisible(false);
			}
		}
	}

	private void updatePositions()
	{
		if (secondaryText != null)
		{
			primaryText.setVisible(false);
			if (tertiaryText != null)
			{
				tertiaryText.setVisible(false);
			}

			// Tertiary is chosen only when it exists and secondary is hidden, which happens when
			// the second string is null; otherwise primary is used. The chosen text is made
			// visible even if layoutText hid it because of a null string.
			Text text = secondaryText.isVisible() || tertiaryText == null ? primaryText : tertiaryText;
			text.setVisible(true);
			text.setRotation(45);
			// With two texts, the main one moves 7.5 × SCALE_FACTOR along +x and -y from the
			// anchor, and secondary moves the same amount the opposite way, so they sit on either
			// side of the anchor along the diagonal.
			text.setX(anchorX - text.getWidth() * 0.5f + RGame.SCALE_FACTOR * 7.5f);
			text.setY(anchorY - text.getHeight() * 0.5f - RGame.SCALE_FACTOR * 7.5f);
			secondaryText.setRotation(45);
			secondaryText.setX(anchorX - secondaryText.getWidth() * 0.5f - RGame.SCALE_FACTOR * 7.5f);
			secondaryText.setY(anchorY - secondaryText.getHeight() * 0.5f + RGame.SCALE_FACTOR * 7.5f);
		} else
		{
			primaryText.setVisible(false);
			if (tertiaryText != null)
			{
				tertiaryText.setVisible(false);
			}
			// Without a secondary text, tertiary is used when present and is centred directly on
			// the anchor.
			Text text = tertiaryText == null ? primaryText : tertiaryText;
			text.setVisible(true);
			text.setRotation(45);
			text.setX(anchorX - text.getWidth() * 0.5f);
			text.setY(anchorY - text.getHeight() * 0.5f);
		}
	}

	public void setTexture(String textureFile)
	{
		setTexture(EntityHelper.loadRegion(textureFile));
	}

	public void setTexture(ITextureRegion textureRegion)
	{
		setTextureRegion(textureRegion);
	}

	public void setText(String text)
	{
		// A single string hides the secondary text, so the tertiary text is shown whenever it
		// exists.
		setTexts(text, null);
	}

	public void setTexts(String txt1, String txt2)
	{
		setVisible(true);
		layoutText(primaryText, txt1);
		layoutText(tertiaryText, txt1);
		layoutText(secondaryText, txt2);
		updatePositions();
	}

	public void setAnchor(float anchorX, float anchorY)
	{
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		// Repositions at once using the current texts; create calls this before any text has been
		// set.
		updatePositions();
	}
	
	@Override
	public void setAlpha(float pAlpha) {
		super.setAlpha(pAlpha);
		int childCount = getChildCount();
		IEntity entity;
		// Alpha goes to each direct child so the texts fade with the sprite.
		for (int i = 0; i < childCount; i++) {
			entity = getChildByIndex(i);
			entity.setAlpha(pAlpha);
		}
	}
}
