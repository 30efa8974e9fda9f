/*
 * Static helpers for the scene graph: factories that turn texture names or regions into sprites,
 * texts and buttons, and layout routines that place shapes relative to a point or a container.
 * Names go through loadRegion, which ensures a ".png" suffix before asking TextureCache, and every
 * entity is built with RGame.vbo. Most factories optionally attach the result to a parent and
 * register it with a scene for touch. The three multi-state button factories also look up a
 * pressed highlight texture derived from the default name. The layout helpers only set X or Y and
 * never change size or parent.
 */
package com.zensarel.game.fw.utils;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.ColoredText;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.zombieage3.card.ItemSelector;
import com.zensarel.game.zombieage3.gui.BadgedButton;
import com.zensarel.game.zombieage3.gui.CardSlot;
import com.zensarel.game.zombieage3.gui.StateButton;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.font.Letter;
import org.andengine.opengl.texture.region.ITextureRegion;

public class EntityHelper
{

	/**
	 * Derives the highlight name from the base name: "hero.png" and "hero" both become
	 * "hero_hl.png". When that texture is missing the button keeps its pressed region.
	 */
	private static void applyHighlight(PressableSprite sprite, String baseName)
	{
		String highlightName = baseName.endsWith(".png")
				? baseName.substring(0, baseName.length() - 4) + "_hl.png"
				: baseName + "_hl.png";
		ITextureRegion highlightRegion = TextureCache.getRegion(highlightName);
		if (highlightRegion != null)
		{
			sprite.setPressedRegion(highlightRegion);
		}
	}

	public static final ITextureRegion loadRegion(String path)
	{
		// A null path gives a null region rather than throwing, which the sprite factories rely
		// on.
		if (path == null)
		{
			return null;
		}

		// "icon" is looked up as "icon.png", so callers may omit the extension.
		if (path.endsWith(".png"))
		{
			return TextureCache.getRegion(path);
		}
		else
		{
			return TextureCache.getRegion(path + ".png");
		}
	}

	public static <T extends Entity> T placeAt(T entity, float x, float y)
	{
		entity.setPosition(x, y);
		return entity;
	}

	/**
	 * x is the right edge: a width-40 shape aligned to 100 gets X 60.
	 */
	public static void alignRight(float x, RectangularShape... shapes)
	{
		for (int i = 0; i < shapes.length; i++)
		{
			shapes[i].setX(x - shapes[i].getWidth());
		}
	}

	/**
	 * Uses a fixed stride that ignores widths: startX 10 and spacing 50 give 10, 60, 110.
	 */
	public static void spaceHorizontally(float startX, float spacing, RectangularShape... shapes)
	{
		for (int i = 0; i < shapes.length; i++)
		{
			shapes[i].setX(startX + i * spacing);
		}
	}

	public static void spaceVertically(float startY, float spacing, RectangularShape... shapes)
	{
		for (int i = 0; i < shapes.length; i++)
		{
			shapes[i].setY(startY + i * spacing);
		}
	}

	public static void stackVertically(float spacing, RectangularShape... shapes)
	{
		// The first shape's current Y is the start, so the array needs at least one element.
		float startY = shapes[0].getY();
		spaceVertically(startY, spacing, shapes);
	}

	public static final Sprite createSprite(String textureName)
	{
		return createSpriteFromPath(textureName, true);
	}

	public static final Sprite createSpriteAt(String textureName, float x, float y)
	{
		// Unlike createSpriteOnAt there is no null check, so the texture must exist.
		Sprite sprite = createSpriteFromPath(textureName, true);
		sprite.setPosition(x, y);
		return sprite;
	}

	public static final Sprite createSpriteOn(String region, IEntity parent)
	{
		return createSpriteOnAt(region, parent, 0, 0);
	}

	public static final Sprite createSpriteOnAt(String region, IEntity parent, float x, float y)
	{
		Sprite sprite = createSpriteFromPath(region, true);
		if (sprite != null)
		{
			sprite.setPosition(x, y);
			if (parent != null)
			{
				parent.attachChild(sprite);
			}
		}

		return sprite;
	}

	/**
	 * Returns null when the texture is not found; blended false turns blending off on the new
	 * sprite.
	 */
	public static final Sprite createSpriteFromPath(String textureName, boolean blended)
	{
		ITextureRegion region = loadRegion(textureName);
		if (region == null)
		{
			return null;
		}

		Sprite sprite = createSpriteFromRegion(region);
		if (!blended && sprite != null)
		{
			sprite.setBlendingEnabled(false);
		}

		return sprite;
	}

	public static final Sprite createSpriteFromRegion(ITextureRegion region)
	{
		return createSpriteFromRegionOn(region, null);
	}

	public static final Sprite createSpriteFromRegionOn(ITextureRegion region, IEntity parent)
	{
		// A null region gives a null sprite and attaches nothing; sprites always start at 0,0.
		Sprite sprite = null;
		if (region != null)
		{
			sprite = new Sprite(0, 0, region, RGame.vbo);
			if (parent != null)
			{
				parent.attachChild(sprite);
			}
		}
		return sprite;
	}

	public static final Sprite createSpriteFromRegionAt(ITextureRegion region, IEntity parent, float x,
			float y)
	{
		Sprite sprite = createSpriteFromRegionOn(region, parent);
		if (sprite != null)
		{
			sprite.setPosition(x, y);
		}

		return sprite;
	}

	public static BadgedButton createTwoStateButtonSprite(String stateDefaultStr,
			String statePressedStr, String stateDisabledStr, IEntity parent, Scene scene,
			PressableSprite.PressListener listener)
	{
		ITextureRegion stateDefaultReg = loadRegion(stateDefaultStr);
		ITextureRegion statePressedReg = loadRegion(statePressedStr);
		ITextureRegion stateDisabledReg = loadRegion(stateDisabledStr);

		// Regions that failed to load are passed to the button as null.
		BadgedButton button = new BadgedButton(0, 0, stateDefaultReg, statePressedReg, stateDisabledReg,
				RGame.vbo);

		if (parent != null)
		{
			parent.attachChild(button);
		}

		if (scene != null)
		{
			scene.registerTouchArea(button);
		}

		if (listener != null)
		{
			button.setListener(listener);
		}

		// The highlight is derived from the default-state name, as in the other button
		// factories. A null default name throws inside applyHighlight.
		applyHighlight(button, stateDefaultStr);

		return button;
	}

	public static Text createText(String text, int maxLen, SizedFont font)
	{
		return createTextOn(text, maxLen, font, null);
	}

	public static Text createTextOn(String text, int maxLen, SizedFont font, IEntity parent)
	{
		return createTextColored(text, maxLen, font, parent, null);
	}

	public static Text createTextColored(String text, int maxLen, SizedFont font, IEntity parent,
			Integer color)
	{
		return createTextFull(text, maxLen, font, parent, color, null);
	}

	public static Text createTextFull(String text, int maxLen, SizedFont font, IEntity parent,
			Integer color, TextOptions options)
	{
		// The buffer holds at least the initial text: maxLen 5 with "Hello world" gives 11, and a
		// null text uses maxLen.
		int length = text != null ? Math.max(maxLen, text.length()) : maxLen;
		Text textEntity = null;
		if (options != null)
		{
			textEntity = new ColoredText(0, 0, font, text, length, options, RGame.vbo);
		}
		else
		{
			textEntity = new ColoredText(0, 0, font, text, length, RGame.vbo);
		}

		if (color != null)
		{
			// The colour is applied as a tint after construction, so a null colour keeps the
			// font's own colour.
			MiscUtils.tintEntity(textEntity, color);
		}

		if (parent != null)
		{
			parent.attachChild(textEntity);
		}

		return textEntity;
	}

	public static Text createTextAutoSize(String text, SizedFont font)
	{
		// Capacity equals the current text length, so text must be non-null.
		return createText(text, text.length(), font);
	}

	public static Text createTextAutoSizeOn(String text, SizedFont font, IEntity parent)
	{
		return createTextOn(text, text.length(), font, parent);
	}

	public static Text createTextAutoSizeColored(String text, SizedFont font, IEntity parent,
			Integer color)
	{
		return createTextColored(text, text.length(), font, parent, color);
	}

	public static Text createTextAutoSizeFull(String text, SizedFont font, IEntity parent,
			Integer color, TextOptions options)
	{
		return createTextFull(text, text.length(), font, parent, color, options);
	}

	public static void setAllY(float y, IEntity... entities)
	{
		for (int i = 0; i < entities.length; i++)
		{
			entities[i].setY(y);
		}
	}

	/**
	 * No case handles ALIGN_LEFT, so that value leaves the control at the container's base corner.
	 */
	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;
	public static final int ALIGN_HCENTER = 3;
	public static final int ALIGN_BOTTOM = 4;
	public static final int ALIGN_BOTTOM_RIGHT = 5;
	public static final int ALIGN_BOTTOM_CENTER = 6;
	public static final int ALIGN_VCENTER = 7;
	public static final int ALIGN_RIGHT_VCENTER = 8;

	public static void alignTo(RectangularShape control, RectangularShape container, int align)
	{
		float x = container.getX();
		float y = container.getY();

		// When the control is a child of the container its coordinates are relative to it, so the
		// base becomes 0,0 instead of the container's position.
		if (control.getParent() != null && control.getParent() == container)
		{
			x = 0;
			y = 0;
		}

		switch (align)
		{
			case ALIGN_CENTER:
				// Example: a 200x100 container and a 50x20 control give offsets 75 and 40.
				x += (container.getWidth() - control.getWidth()) / 2f;
				y += (container.getHeight() - control.getHeight()) / 2f;
				break;
			case ALIGN_RIGHT:
				x += container.getWidth() - control.getWidth();
				break;
			case ALIGN_BOTTOM_RIGHT:
				x += container.getWidth() - control.getWidth();
				y += container.getHeight() - control.getHeight();
				break;
			case ALIGN_BOTTOM:
				y += container.getHeight() - control.getHeight();
				break;
			case ALIGN_BOTTOM_CENTER:
				x += (container.getWidth() - control.getWidth()) / 2f;
				y += container.getHeight() - control.getHeight();
				break;
			case ALIGN_HCENTER:
				x += (container.getWidth() - control.getWidth()) / 2f;
				break;
			case ALIGN_VCENTER:
				y += (container.getHeight() - control.getHeight()) / 2f;
				break;
			case ALIGN_RIGHT_VCENTER:
				x += container.getWidth() - control.getWidth();
				y += (container.getHeight() - control.getHeight()) / 2f;
		}

		control.setPosition(x, y);
	}

	public static StateButton createImageButton(String stateDefaultStr, String statePressedStr,
			String stateDisabledStr, IEntity parent, Scene scene, PressableSprite.PressListener listener)
	{
		ITextureRegion stateDefaultReg = loadRegion(stateDefaultStr);
		ITextureRegion statePressedReg = loadRegion(statePressedStr);
		ITextureRegion stateDisabledReg = loadRegion(stateDisabledStr);

		StateButton button = new StateButton(0, 0, stateDefaultReg, statePressedReg, stateDisabledReg,
				RGame.vbo);

		if (parent != null)
		{
			parent.attachChild(button);
		}

		if (scene != null)
		{
			scene.registerTouchArea(button);
		}

		if (listener != null)
		{
			button.setListener(listener);
		}

		applyHighlight(button, stateDefaultStr);

		return button;
	}

	public static StateButton createImageButtonShort(String stateDefaultStr, String statePressedStr,
			IEntity parent, Scene scene, PressableSprite.PressListener listener)
	{
		// Passes null for the disabled state.
		return createImageButton(stateDefaultStr, statePressedStr, null, parent, scene, listener);
	}

	public static PressableSprite createButton(String region)
	{
		return createButtonWithListener(region, null);
	}

	public static PressableSprite createButtonAt(String region, float x, float y)
	{
		return createButtonFull(region, x, y, null, null, null);
	}

	public static PressableSprite createButtonFull(String region, float x, float y, IEntity parent,
			Scene scene, PressableSprite.PressListener listener)
	{
		// Unlike the other button factories, no highlight is applied, and the listener is set even
		// when null.
		PressableSprite sprite = new PressableSprite(x, y, loadRegion(region), RGame.vbo);
		sprite.setListener(listener);

		if (parent != null)
		{
			// Attachment and touch registration go through PressableSprite's own methods rather
			// than attachChild and registerTouchArea.
			sprite.addToEntity(parent);
		}

		if (scene != null)
		{
			sprite.registerTouch(scene);
		}

		return sprite;
	}

	public static PressableSprite createButtonWithListener(String region, PressableSprite.PressListener listener)
	{
		return createButtonFull(region, 0, 0, null, null, listener);
	}

	public static PressableSprite createButtonOn(String region, IEntity parent, Scene scene,
			PressableSprite.PressListener listener)
	{
		return createButtonFull(region, 0, 0, parent, scene, listener);
	}

	public static void centerIn(RectangularShape shape, float containerW, float containerH)
	{
		// Centres within a box at 0,0, so the shape must be in the container's coordinate space.
		shape.setX((containerW - shape.getWidth()) * 0.5f);
		shape.setY((containerH - shape.getHeight()) * 0.5f);
	}

	public static void centerOn(RectangularShape shape, RectangularShape container)
	{
		// Uses only the container's size, not its position.
		centerIn(shape, container.getWidth(), container.getHeight());
	}

	public static void layoutCardsCentered(float containerW, float spacing, ItemSelector... cards)
	{
		float totalW = 0;
		for (int i = 0; i < cards.length; i++)
		{
			// Each card adds its width plus one spacing; the trailing spacing is removed below.
			totalW += cards[i].getWidth() + spacing;
		}

		// Example: containerW 300, two cards of width 100 and spacing 20 give totalW 240, row
		// width 220, startX 40, so the cards land at 40 and 160.
		float startX = (containerW - (totalW - spacing)) * 0.5f;
		for (int i = 0; i < cards.length; i++)
		{
			cards[i].setX(startX);
			startX += cards[i].getWidth() + spacing;
		}
	}

	public static void layoutShapesCentered(float containerW, float spacing, RectangularShape... shapes)
	{
		float totalW = 0;
		for (int i = 0; i < shapes.length; i++)
		{
			totalW += shapes[i].getWidth() + spacing;
		}

		// Same calculation as layoutCardsCentered, applied to plain shapes.
		float startX = (containerW - (totalW - spacing)) * 0.5f;
		for (int i = 0; i < shapes.length; i++)
		{
			shapes[i].setX(startX);
			startX += shapes[i].getWidth() + spacing;
		}
	}

	public static void alignCenterX(float centerX, RectangularShape... shapes)
	{
		for (int i = 0; i < shapes.length; i++)
		{
			shapes[i].setX(centerX - shapes[i].getWidth() * 0.5f);
		}
	}

	/**
	 * Arranges shapes vertically around a center point
	 * 
	 * @param y the center Y position
	 * @param spacing the spacing between components
	 * @param shapes the shapes to arrange around the {@code y} value
	 */
	public static void distributeVertically(float y, float spacing, RectangularShape... shapes)
	{
		// Total height is the sum of heights plus one spacing per gap; y 100, two shapes of height
		// 40 and spacing 10 give 90, startY 55, and the second shape at 105. The array must not be
		// empty.
		float totalHeight = (shapes.length - 1) * spacing;
		for (int i = 0; i < shapes.length; i++)
		{
			totalHeight += shapes[i].getHeight();
		}

		float startY = y - totalHeight * 0.5f;

		shapes[0].setY(startY); // move the first control to the calculated startY.
		for (int i = 1; i < shapes.length; i++)
		{
			// Each shape is placed from the previous one's new Y and height, so order matters.
			shapes[i].setY(shapes[i - 1].getY() + shapes[i - 1].getHeight() + spacing);
		}
	}

	public static void alignCenterY(float centerY, RectangularShape... controls)
	{
		for (int i = 0; i < controls.length; i++)
		{
			// Null entries are skipped here, unlike the other layout helpers.
			if (controls[i] != null)
			{
				controls[i].setY(centerY - controls[i].getHeight() * 0.5f);
			}
		}
	}

	public static CardSlot createPanelButton(String stateDefaultStr, String statePressedStr,
			String stateDisabledStr, IEntity parent, Scene scene, PressableSprite.PressListener listener)
	{
		ITextureRegion stateDefaultReg = loadRegion(stateDefaultStr);
		ITextureRegion statePressedReg = loadRegion(statePressedStr);
		ITextureRegion stateDisabledReg = loadRegion(stateDisabledStr);

		CardSlot button = new CardSlot(0, 0, stateDefaultReg, statePressedReg, stateDisabledReg,
				RGame.vbo);

		if (parent != null)
		{
			parent.attachChild(button);
		}

		if (scene != null)
		{
			scene.registerTouchArea(button);
		}

		if (listener != null)
		{
			button.setListener(listener);
		}

		applyHighlight(button, stateDefaultStr);

		return button;
	}

	public static CardSlot createPanelButtonShort(String stateDefaultStr, String statePressedStr,
			IEntity parent, Scene scene, PressableSprite.PressListener listener)
	{
		return createPanelButton(stateDefaultStr, statePressedStr, null, parent, scene, listener);
	}

	public static final RegionSprite createPlainSprite(String textureName)
	{
		return createPlainSpriteFromPath(textureName, true);
	}

	public static final RegionSprite createPlainSpriteAt(String textureName, float x, float y)
	{
		RegionSprite sprite = createPlainSpriteFromPath(textureName, true);
		if (sprite != null)
		{
			sprite.setPosition(x, y);
		}

		return sprite;
	}

	public static final RegionSprite createPlainSpriteOn(String region, IEntity parent)
	{
		return createPlainSpriteOnAt(region, parent, 0, 0);
	}

	public static final RegionSprite createPlainSpriteOnAt(String region, IEntity parent, float x,
			float y)
	{
		RegionSprite sprite = createPlainSpriteFromPath(region, true);
		if (sprite != null)
		{
			sprite.setPosition(x, y);
			if (parent != null)
			{
				parent.attachChild(sprite);
			}
		}

		return sprite;
	}

	/**
	 * Same lookup as createSpriteFromPath but builds a RegionSprite; a missing texture gives null.
	 */
	public static final RegionSprite createPlainSpriteFromPath(String textureName, boolean blended)
	{
		ITextureRegion region = loadRegion(textureName);
		if (region != null)
		{
			RegionSprite sprite = new RegionSprite(region, RGame.vbo);
			if (!blended)
			{
				sprite.setBlendingEnabled(false);
			}
			return sprite;
		}
		return null;
	}

	/**
	 * Calculates the total height for a set of shapes
	 */
	public static float totalHeight(RectangularShape... shapes)
	{
		float height = 0;
		for (int i = 0; i < shapes.length; i++)
		{
			// Spacing is not included, and an empty array gives 0.
			height += shapes[i].getHeight();
		}

		return height;
	}

	/**
	 * Checks to verify if a supplied String contains text that can be rendered using the supplied
	 * font. This is accomplished by finding the "?" or unknown character in the font and checking
	 * to see if the text used the unknown character instead of the actual letter itself.
	 */
	public static boolean canRenderText(IFont font, String text)
	{
		Letter unknownLetter = null;
		try
		{
			// If '?' cannot be looked up, unknownLetter stays null and only lookup exceptions make
			// the check fail.
			unknownLetter = font.getLetter('?');
		}
		catch (Exception e)
		{
		}

		Letter checkedLetter = null;
		char checkedChar;
		for (int i = 0; i < text.length(); i++)
		{
			checkedChar = text.charAt(i);
			try
			{
				checkedLetter = font.getLetter(checkedChar);
			}
			catch (Exception e)
			{
				return false;
			}

			// Literal '?' characters are skipped, and the comparison is by reference to the font's
			// fallback glyph; empty text returns true.
			if (checkedChar != '?' && unknownLetter != null && checkedLetter != null
					&& checkedLetter == unknownLetter)
			{
				return false;
			}
		}

		return true;
	}

	public static void alignLeft(float x, RectangularShape... shapes)
	{
		for (int i = 0; i < shapes.length; i++)
		{
			// x is the left edge shared by all shapes.
			shapes[i].setX(x);
		}
	}

	public static void stackDownward(float y, float gap, RectangularShape... shapes)
	{
		for (int i = 0; i < shapes.length; i++)
		{
			shapes[i].setY(y);
			// Each shape starts below the previous one plus the gap: y 0, heights 30 and 20, gap 5
			// give 0 and 35.
			y += shapes[i].getHeight() + gap;
		}
	}
}
