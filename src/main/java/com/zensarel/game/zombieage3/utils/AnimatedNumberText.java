/*
 * Text entity that shows an integer and can count from one value to another over time.
 * startAnimation records the range and a per-second step, and onManagedUpdate advances the shown
 * number each frame until the duration is reached, then lands exactly on the target. Every change
 * of the shown number goes through updateText, which also stores it for getValue and animateTo.
 */
package com.zensarel.game.zombieage3.utils;

import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import com.zensarel.game.fw.ui.ColoredText;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;

public class AnimatedNumberText extends ColoredText
{

	private int value;

	private float duration;

	private float elapsed;

	private float step;

	private int from;

	private int to;

	private boolean animating;

	public static final int MODE_PLAIN = 0;

	public static final int MODE_COMPACT = 1;

	private int mode = MODE_PLAIN;

	private int max;

	public AnimatedNumberText(float pX, float pY, SizedFont pFont, CharSequence pText, int pCharactersMaximum,
			TextOptions pTextOptions, VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pFont, pText, pCharactersMaximum, pTextOptions, pVertexBufferObjectManager);
	}

	public AnimatedNumberText(float pX, float pY, SizedFont pFont, CharSequence pText, int pCharactersMaximum,
			VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pFont, pText, pCharactersMaximum, pVertexBufferObjectManager);
	}

	private void updateText(int value)
	{
		this.value = value;

		// Compact form applies only at or above max. max starts at 0, so compact mode without
		// setMax compacts every non-negative value, though formatCompact still prints values below
		// 1000 in full.
		if (mode == MODE_COMPACT && value >= max)
		{
			TextUtils.setTextTruncated(this, TimeUtils.formatCompact(value));
		}
		else
		{
			TextUtils.setTextTruncated(this, TimeUtils.formatWithCommas(value));
		}
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		updateText(value);
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setMax(int max)
	{
		this.max = max;
	}

	public void animateTo(float duration, int to)
	{
		animate(duration, this.value, to);
	}

	public void animate(float duration, int from, int to)
	{
		startAnimation(duration, from, to, 0);
	}

	public void startAnimation(float duration, int from, int to, float delay)
	{
		// A negative start makes onManagedUpdate wait out the delay before the number moves, while
		// the from value is shown at once.
		elapsed = -delay;
		this.duration = duration;
		this.from = from;
		this.to = to;

		// Example: 0 to 500 over 2 s gives 250 per second, so 0.5 s in shows 125. A zero duration
		// gives an infinite or NaN step without an exception, and the first frame with elapsed >=
		// 0 then snaps to the target.
		step = (to - from) / duration;

		updateText(from);

		animating = true;
	}

	public void stopAnimation()
	{
		animating = false;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);

		if (animating)
		{
			elapsed += pSecondsElapsed;
			if (elapsed >= 0)
			{
				int numberNow = (int) (from + step * elapsed);

				if (elapsed >= duration)
				{
					numberNow = to;
					animating = false;
				}

				updateText(numberNow);
			}
		}
	}
}
