/*
 * Builds a slider bar from a backdrop, a track and an optional knob, sliding the track and knob
 * left inside a clipping container so that only the filled percentage shows. The static factories
 * each reduce to newFromSpritesFull, which calls setup once and optionally attaches the bar to a
 * parent. Percentages map to X positions through percentToX around originX, and getPercent inverts
 * that mapping for the track. Moves are either placed at once or animated by two EntityMover
 * instances, which onManagedUpdate advances every frame. The label is optional and exists only
 * when a font was given at creation.
 */
package com.zensarel.game.fw.ui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.utils.AnimatedNumberText;
import com.zensarel.game.zombieage3.utils.EntityMover;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;

public class SliderBar extends Entity
{
	/**
	 * Only the knob may be null; backdrop and track are dereferenced unconditionally in setup,
	 * getPercent and the size getters.
	 */
	private Sprite backdrop, track, knob;
	private EntityMover trackState = new EntityMover();
	private EntityMover knobState = new EntityMover();
	/**
	 * range is passed as the second argument of every EntityMover.moveTo call; setRange changes it
	 * for later animations only.
	 */
	private float originX, originY, range = 250;
	private Text label;
	private AnimatedNumberText valueListener;

	/**
	 * Maps a percentage to an X so that 100 puts the sprite at originX and 0 puts it one full
	 * width to the left; e.g. width 200 and 75% gives offset 25 and x = originX - 50. A null
	 * sprite yields 0.
	 */
	private float percentToX(float percent, RectangularShape sprite)
	{
		float x = originX;
		if (sprite == null)
		{
			return 0;
		}

		float width = sprite.getWidth();
		float offset = 100 - percent;
		x += -offset * width / 100f;
		return x;
	}

	public static SliderBar newFromNames(String bg, String track, String knob)
	{
		return newFromNamesAt(bg, track, knob, null);
	}

	public static SliderBar newFromNamesAt(String bg, String track, String knob, IEntity parent)
	{
		// The colour passed with a null font has no effect, because no label is created.
		return newFromNamesFull(bg, track, knob, null, 0x00FFFFFF, parent);
	}

	public static SliderBar newFromNamesFull(String bg, String track, String knob,
			SizedFont labelFont, int labelColor, IEntity parent)
	{
		Sprite backdrop = EntityHelper.createSprite(bg);
		Sprite trackSprite = EntityHelper.createSprite(track);
		Sprite knobSprite = EntityHelper.createSprite(knob);

		return newFromSpritesAt(backdrop, trackSprite, knobSprite, labelFont, labelColor, parent);
	}

	public static SliderBar newFromSprites(Sprite bg, Sprite track, Sprite knob)
	{
		return newFromSpritesOn(bg, track, knob, null);
	}

	public static SliderBar newFromSpritesOn(Sprite bg, Sprite track, Sprite knob, IEntity parent)
	{
		return newFromSpritesAt(bg, track, knob, null, 0x00FFFFFF, parent);
	}

	public static SliderBar newFromSpritesAt(Sprite bg, Sprite track, Sprite knob,
			SizedFont labelFont, int labelColor, IEntity parent)
	{
		return newFromSpritesFull(bg, track, knob, labelFont, labelColor, 0, parent);
	}

	/**
	 * Every factory funnels here, so a new construction step belongs in setup.
	 */
	public static SliderBar newFromSpritesFull(Sprite bg, Sprite track, Sprite knob,
			SizedFont labelFont, int labelColor, float labelY, IEntity parent)
	{
		SliderBar bar = new SliderBar();
		bar.setup(bg, track, knob, labelFont, labelColor, labelY);
		if (parent != null)
		{
			parent.attachChild(bar);
		}

		return bar;
	}

	public static SliderBar newFromRegions(ITextureRegion bg, ITextureRegion track,
			ITextureRegion knob)
	{
		return newFromSpritesOn(EntityHelper.createSpriteFromRegion(bg),
				EntityHelper.createSpriteFromRegion(track), EntityHelper.createSpriteFromRegion(knob), null);
	}

	public static SliderBar newFromRegionsFull(ITextureRegion bg, ITextureRegion track,
			ITextureRegion knob, SizedFont labelFont, int labelColor, IEntity parent)
	{
		return newFromSpritesAt(EntityHelper.createSpriteFromRegion(bg),
				EntityHelper.createSpriteFromRegion(track), EntityHelper.createSpriteFromRegion(knob), labelFont, labelColor, parent);
	}

	private SliderBar()
	{
	}

	private void setup(Sprite bg, Sprite track, Sprite knob, SizedFont labelFont, int labelColor, float labelY)
	{
		this.backdrop = bg;
		this.track = track;
		this.knob = knob;
		this.track.reset();
		float trackPadding = RGame.SCALE_FACTOR * 1f;
		// The clip is one scaled pixel narrower than the backdrop and shifted right by the same
		// amount, so the sliding sprites stay inside its frame; labelY adds extra height.
		ClipContainer clip = new ClipContainer(0, 0, (int) Math.floor(backdrop.getWidth() - trackPadding),
				(int) (track.getHeight() - RGame.SCALE_FACTOR * 1f + labelY));
		if (this.knob != null)
		{
			this.knob.reset();
			// The knob is attached before the track, so the track sits later in the clip's child
			// order and is drawn over it.
			clip.attachChild(this.knob);
		}

		clip.attachChild(this.track);
		clip.setX(trackPadding);
		attachChild(clip);

		// The backdrop is attached after the clip, so it is drawn over the sliding sprites.
		attachChild(backdrop);

		trackState.setEntity(this.track);
		knobState.setEntity(this.knob);

		if (labelFont != null)
		{
			// The label is attached after the backdrop and holds up to 20 characters before
			// growing.
			label = EntityHelper.createTextColored("", 20, labelFont, this, labelColor);
		}
	}

	private float layoutTracks(float endTrackX, float endKnobX, boolean instant)
	{
		// With instant set, both sprites first snap to the 0% position so the animation always
		// starts from empty.
		if (instant)
		{
			track.setX(percentToX(0, track));
			if (knob != null)
			{
				knob.setX(percentToX(0, knob));
			}
		}

		float timeTrack = trackState.moveTo(endTrackX, range);
		float timeKnob = knobState.moveTo(endKnobX, range);

		if (valueListener != null && instant)
		{
			valueListener.setValue(0);
		}

		// Returns the larger of the two moveTo results, covering whichever sprite moves further.
		return Math.max(timeTrack, timeKnob);
	}

	private void placeSprite(Sprite sprite, float percentValue)
	{
		if (sprite != null)
		{
			sprite.setX(percentToX(percentValue, sprite));
			// Direct placement also sets Y to originY, which the animated path does not touch.
			sprite.setY(originY);
		}
	}

	public SliderBar addBehindSprite(String region, float x, float y)
	{
		Sprite behindSprite = EntityHelper.createSpriteOnAt(region, this, x, y);
		behindSprite.setZIndex(-1);
		sortChildren(true);
		return this;
	}

	public SliderBar addBehindRegion(ITextureRegion region, float x, float y)
	{
		Sprite cached = EntityHelper.createSpriteFromRegion(region);
		attachChild(cached);
		cached.setPosition(x, y);
		cached.setZIndex(-1);
		sortChildren(true);
		return this;
	}

	/**
	 * Inverse of percentToX for the track: x = originX - 50 with width 200 gives -25 + 100 = 75.
	 */
	public float getPercent()
	{
		float currentX = track.getX();
		float distanceFromOrigin = currentX - originX;
		float percentValue = distanceFromOrigin * 100 / track.getWidth();
		return percentValue + 100;
	}

	public AnimatedNumberText getValueListener()
	{
		return valueListener;
	}

	/**
	 * percentValue drives the track and zombiePercentValue the knob; both are turned into target X
	 * values before animating.
	 */
	public float resolveValue(float percentValue, float zombiePercentValue, boolean instant)
	{
		float endTrackX = percentToX(percentValue, track);
		float endKnobX = percentToX(zombiePercentValue, knob);
		return layoutTracks(endTrackX, endKnobX, instant);
	}

	public void setOrigin(float x, float y)
	{
		originX = x;
		originY = y;
	}

	public void setPercents(float percentValue, float zombiePercentValue)
	{
		setPercentsAnimated(percentValue, zombiePercentValue, false, false);
	}

	public void setPercentsAnimated(float percentValue, float zombiePercentValue, boolean animate, boolean instant)
	{
		// Both movers are stopped first so a running animation cannot overwrite a direct placement
		// on the next frame.
		trackState.stop();
		knobState.stop();

		if (!animate)
		{
			placeSprite(track, percentValue);
			placeSprite(knob, zombiePercentValue);
		}
		else
		{
			// The instant flag matters only on this path.
			resolveValue(percentValue, zombiePercentValue, instant);
		}
	}

	public void setRange(float range)
	{
		this.range = range;
	}

	public void setLabel(String text)
	{
		// The label's vertical nudge depends on the current language; with SCALE_FACTOR 2,
		// Vietnamese gives -8 and the default -3.
		int languageIndex = RGame.getContext().getGameRef().getLanguage().getIndex();
		float yOffset = 0;
		if (languageIndex == MultiLanguageManager.Language.TH.getIndex())
		{
			yOffset = 0;
		}
		else if (languageIndex == MultiLanguageManager.Language.VI.getIndex())
		{
			yOffset = -4f * RGame.SCALE_FACTOR;
		}
		else if (languageIndex == MultiLanguageManager.Language.RU.getIndex())
		{
			yOffset = -0.5f * RGame.SCALE_FACTOR;
		}
		else
		{
			yOffset = -1.5f * RGame.SCALE_FACTOR;
		}

		setLabelWithOffset(text, yOffset);
	}

	public void setLabelWithOffset(String text, float yOffset)
	{
		// Does nothing when the bar was created without a label font.
		if (label != null)
		{
			TextUtils.setTextTruncated(label, text);
			// The label is centred on the backdrop first, then shifted by yOffset.
			EntityHelper.centerOn(label, backdrop);
			label.setY(label.getY() + yOffset);
		}
	}

	public SliderBar setValueListenerChained(AnimatedNumberText listener)
	{
		this.valueListener = listener;
		return this;
	}

	/**
	 * Width and height report the backdrop alone, not the clip or any behind sprites.
	 */
	public float getHeight()
	{
		return backdrop.getHeight();
	}

	public float getWidth()
	{
		return backdrop.getWidth();
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);
		// Without these calls the movers would never progress and animated moves would stay still.
		trackState.update(pSecondsElapsed);
		knobState.update(pSecondsElapsed);
	}
}
