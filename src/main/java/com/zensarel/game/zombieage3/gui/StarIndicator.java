/*
 * Draws a row of star slots, with filled stars drawn over empty ones, plus an optional count
 * sprite at the row's right end. A highlight star animates into the next slot before the filled
 * count rises. Two sprites each draw themselves repeatedly in onManagedDraw: totalCount times for
 * the empty star and filledCount times for the filled one. setLayout supplies the origin, the
 * spacing, optional per-star y offsets and the total, and positions both star sprites. When a
 * highlight z-index is given, the highlight star lives on a separate entity on the layer, and the
 * position and visibility overrides copy this entity's values onto it.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.Logger;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.util.GLState;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuartIn;

public class StarIndicator extends Entity
{

	private Sprite countLabel;
	private Sprite emptyStars;
	private Sprite filledStars;

	private int totalCount;
	private int filledCount;
	private float originX;
	private float originY;
	private float marginX;
	private float spacing;
	private float[] starOffsets;

	private Sprite highlightStar;
	private int highlightIndex;
	private IEntity starLayer;

	private StarIndicator()
	{

	}

	public static StarIndicator create(String textRegionStarCount, String textureRegionEmptyStar,
			String textureRegionFillStar, float scale)
	{
		// -1 means no separate highlight layer, and a null layer means the indicator is not
		// attached anywhere.
		return createFull(textRegionStarCount, textureRegionEmptyStar, textureRegionFillStar, -1, null, scale);
	}

	public static StarIndicator createFull(String textRegionStarCount, String textureRegionEmptyStar,
			String textureRegionFillStar, int highlightZIndex, IEntity layer, float scale)
	{
		StarIndicator indidcator = new StarIndicator();
		indidcator.init(textRegionStarCount, textureRegionEmptyStar, textureRegionFillStar, highlightZIndex,
				layer, scale);

		return indidcator;
	}

	private void init(String textRegionStarCount, String textureRegionEmptyStar,
			String textureRegionFillStar, int highlightZIndex, IEntity layer, float scale)
	{
		if (textRegionStarCount != null)
		{
			countLabel = EntityHelper.createSpriteOn(textRegionStarCount, this);
		}
		// Each star sprite draws itself once per star, shifted by its width plus spacing
		emptyStars = new Sprite(0, 0, EntityHelper.loadRegion(textureRegionEmptyStar),
				RGame.vbo)
		{
			@Override
			protected void onManagedDraw(GLState pGLState, Camera pCamera)
			{
				pGLState.pushModelViewGLMatrix();
				float starY = 0;
				// Before each star the previous star's y offset is undone and the next one
				// applied. Past the end of starOffsets the last offset is reused, so offsets {0,
				// 5, 10} with five stars give 0, 5, 10, 10, 10. The matrix push and pop keep these
				// shifts out of later drawing.
				for (int i = 0; i < totalCount; i++)
				{
					if (starOffsets != null)
					{
						pGLState.translateModelViewGLMatrixf(0, -starY, 0);
						if (i < starOffsets.length)
						{
							starY = starOffsets[i];
						}
					}
					if (starY != 0)
					{
						pGLState.translateModelViewGLMatrixf(0, starY, 0);
					}
					super.onManagedDraw(pGLState, pCamera);
					pGLState.translateModelViewGLMatrixf(getWidth() + spacing, 0, 0);
				}

				pGLState.popModelViewGLMatrix();
			}
		};
		attachChild(emptyStars);

		filledStars = new Sprite(0, 0, EntityHelper.loadRegion(textureRegionFillStar),
				RGame.vbo)
		{
			@Override
			protected void onManagedDraw(GLState pGLState, Camera pCamera)
			{
				pGLState.pushModelViewGLMatrix();

				float starY = 0;
				// Uses the same offset walk as the empty stars, but only over the first
				// filledCount slots; attaching this sprite later draws it over the matching empty
				// ones.
				for (int i = 0; i < filledCount; i++)
				{

					if (starOffsets != null)
					{
						pGLState.translateModelViewGLMatrixf(0, -starY, 0);
						if (i < starOffsets.length)
						{
							starY = starOffsets[i];
						}
					}
					if (starY != 0)
					{
						pGLState.translateModelViewGLMatrixf(0, starY, 0);
					}
					super.onManagedDraw(pGLState, pCamera);
					pGLState.translateModelViewGLMatrixf(getWidth() + spacing, 0, 0);
				}

				pGLState.popModelViewGLMatrix();
			}
		};

		// scale is used as each star's width and height, not as a factor; a value of 0 or less
		// keeps the texture's own size.
		if (scale > 0)
		{
			emptyStars.setSize(scale, scale);
			filledStars.setSize(scale, scale);
		}

		attachChild(filledStars);

		if (layer != null)
		{
			layer.attachChild(this);
		}

		// The separate layer gets the given z-index, and the layer's children are re-sorted so it
		// draws in that order among them.
		if (highlightZIndex != -1)
		{
			starLayer = new Entity();
			starLayer.setZIndex(highlightZIndex);
			if (layer != null)
			{
				layer.attachChild(starLayer);
				layer.sortChildren(true);
			}
		}

		highlightStar = EntityHelper
				.createSpriteOn(textureRegionFillStar, starLayer == null ? this : starLayer);
		highlightStar.setScaleCenter(highlightStar.getWidth() * 0.5f, highlightStar.getHeight() * 0.5f);
	}

	private void updateLabelPosition()
	{
		if (countLabel != null)
		{
			float countW = countLabel.getWidth();
			// The label's right edge lands marginX past the last star. With origin 0, margin 10,
			// star width 20, spacing 4 and three stars, the edge is 10 + 72 - 4 = 78, so a 30-wide
			// label starts at 48.
			float rightX = originX + marginX + (emptyStars.getWidth() + spacing) * totalCount - spacing;
			float left = rightX - countW;

			countLabel.setX(left);
		}
	}

	public void highlightStar(final int star)
	{
		highlightIndex = star;
		highlightStar.clearEntityModifiers();
		// Stars at or below the filled count are already shown, so the modifiers are cleared and
		// no animation starts.
		if (highlightIndex <= filledCount)
		{
			return;
		}

		// bigScale is four times the displayed star width divided by the texture width. A star
		// sized 30 from a 60-wide texture gives 2, and smallScale 0.5. If the highlight keeps its
		// texture size, it therefore shrinks from four stars wide to exactly one.
		float bigScale = filledStars.getWidth() * 4 / filledStars.getTextureRegion().getWidth();
		float smallScale = bigScale * 0.25f;
		Logger.info("StarIndicator::fadeTo() - bigScale = ", bigScale, " --- smallScale = ", smallScale);
		highlightStar.setVisible(true);
		highlightStar.setScale(bigScale);
		highlightStar.setAlpha(0f);
		// x centres on slot filledCount, the first unfilled one: with 2 filled, width 20 and
		// spacing 4, this adds 48. The y offset uses star - 1, which matches that slot when star
		// is filledCount + 1.
		float x = filledStars.getX() + filledStars.getWidth() * 0.5f - highlightStar.getWidth()
				* 0.5f + filledCount * (filledStars.getWidth() + spacing);
		float y = filledStars.getY() + filledStars.getHeight() * 0.5f - highlightStar.getHeight()
				* 0.5f;
		if (starOffsets != null && star - 1 >= 0 && star - 1 < starOffsets.length)
		{
			y += starOffsets[star - 1];
		}
		highlightStar.setPosition(x, y);

		// After a 0.25 s delay the star fades in while shrinking over 0.5 s with a quartic
		// ease-in. When it finishes, the filled count jumps straight to highlightIndex unless it
		// already got that far, so highlighting star 5 from 2 fills three at once. setFilledCount
		// then hides the highlight.
		SequenceEntityModifier modifier = new SequenceEntityModifier(new DelayModifier(0.25f),
				new ParallelEntityModifier(new AlphaModifier(0.5f, 0, 1),
						new SequenceEntityModifier(new ScaleModifier(0.5f, bigScale, smallScale,
								new IEntityModifier.IEntityModifierListener()
								{

									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier,
											IEntity pItem)
									{

									}

									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier,
											IEntity pItem)
									{
										if (highlightIndex > filledCount)
										{
											setFilledCount(highlightIndex);
										}
									}
								}, EaseQuartIn.getInstance()))));
		highlightStar.registerEntityModifier(modifier);
	}

	public int getFilledCount()
	{
		return filledCount;
	}

	/**
	 * The y argument comes before x.
	 */
	public void setLayout(float y, float x, float labelSpacing, float starSpacing, int totalStars)
	{
		setLayout(y, x, labelSpacing, starSpacing, totalStars, null);
	}

	public void setLayout(float y, float x, float labelSpacing, float starSpacing, int totalStars,
			float[] starOffsets)
	{
		originX = x;
		originY = y;
		marginX = labelSpacing;
		spacing = starSpacing;
		this.starOffsets = starOffsets;
		emptyStars.setPosition(originX, originY);
		filledStars.setPosition(originX, originY);
		setTotalCount(totalStars);
		// A new layout cancels any running highlight and hides it.
		highlightStar.clearEntityModifiers();
		highlightStar.setVisible(false);
	}

	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
		updateLabelPosition();
		highlightStar.setVisible(false);
	}

	public void setFilledCount(int filledCount)
	{
		this.filledCount = filledCount;
		// Hiding the highlight here is also how the highlight animation's finish callback removes
		// it.
		highlightStar.setVisible(false);
	}

	public float getWidth()
	{
		// Uses the same right-edge sum as updateLabelPosition, so the width includes originX and
		// marginX.
		return originX + marginX + (emptyStars.getWidth() + spacing) * totalCount - spacing;
	}
	
	@Override
	public void setPosition(float pX, float pY) {
		// Keeps starLayer at the same position, so the highlight, placed in the stars'
		// coordinates, lines up with them while both are children of the same layer.
		super.setPosition(pX, pY);
		if (starLayer != null) {
			starLayer.setPosition(pX, pY);
		}
	}
	
	@Override
	public void setVisible(boolean pVisible) {
		super.setVisible(pVisible);
		if (starLayer != null) {
			starLayer.setVisible(pVisible);
		}
	}
	
	@Override
	public void setX(float pX) {
		super.setX(pX);
		if (starLayer != null) {
			starLayer.setX(pX);
		}
	}
	
	@Override
	public void setY(float pY) {
		super.setY(pY);
		if (starLayer != null) {
			starLayer.setY(pY);
		}
	}

	@Override
	public void setPosition(IEntity pOther) {
		super.setPosition(pOther);
		if (starLayer != null) {
			starLayer.setPosition(pOther);
		}
	}
}
