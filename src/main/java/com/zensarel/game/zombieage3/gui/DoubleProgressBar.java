/*
 * Draws two horizontal bars under a frame sprite, each showing a percentage by sliding sideways
 * inside a clip area the size of the frame. Each bar can be set at once or animated on its own.
 * setBarValue is the one place that moves a bar and records its current percent. setValues and the
 * animate methods call it directly, and onManagedUpdate calls it on each frame while an animation
 * runs. The left and right bars keep separate animation fields.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.ui.ClipContainer;
import com.zensarel.game.fw.utils.EntityHelper;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;

public class DoubleProgressBar extends Entity
{
	private Sprite frame;
	private Sprite leftBar;
	private Sprite rightBar;
	private float leftTarget = 0;
	private float rightTarget = 0;
	private float baseX;
	private float baseY;
	private float leftSpeed;
	private float rightSpeed;
	private float leftElapsed;
	private float rightElapsed;
	private float leftDuration;
	private float rightDuration;
	private float leftFrom;
	private float rightFrom;
	private float leftCurrent;
	private float rightCurrent;
	private boolean leftAnimating = false;
	private boolean rightAnimating = false;

	private DoubleProgressBar()
	{

	}

	public static DoubleProgressBar create(String frame, String leftbar, String rightbar)
	{
		return create(EntityHelper.createSprite(frame), EntityHelper.createSprite(leftbar),
				EntityHelper.createSprite(rightbar));
	}

	public static DoubleProgressBar create(Sprite frame, Sprite leftbar, Sprite rightbar)
	{
		DoubleProgressBar progress = new DoubleProgressBar();
		progress.init(frame, leftbar, rightbar);

		return progress;
	}

	private void init(Sprite frame, Sprite leftbar, Sprite rightbar)
	{
		this.frame = frame;
		this.leftBar = leftbar;
		this.rightBar = rightbar;

		// reset restores the bars' default entity state before they are reparented into the clip
		// container.
		leftBar.reset();
		rightBar.reset();

		ClipContainer barContainer = new ClipContainer(0, 0, (int) this.frame.getWidth(),
				(int) this.frame.getHeight());
		// The right bar is attached first, so the left bar draws over it where they overlap; the
		// frame is attached last, so it draws over both.
		barContainer.attachChild(this.rightBar);
		barContainer.attachChild(this.leftBar);

		attachChild(barContainer);
		attachChild(this.frame);
		
		rightBar.setColor(1, 0, 0);
	}

	private void setBarValue(Sprite sp, float val)
	{
		if (sp == leftBar)
		{
			leftCurrent = val;
		} else
		{
			rightCurrent = val;
		}
		// The bar shifts left by the missing share of its width, and the clip hides whatever
		// leaves the frame. For example, a width of 200 at 40% gives x = baseX - 60 × 200 / 100 =
		// baseX - 120. At 100% the bar sits at baseX; at 0% it sits a full width to the left.
		val = 100 - val;
		float x = baseX + -val * sp.getWidth() / 100;
		sp.setX(x);
		sp.setY(baseY);
	}

	/**
	 * Animate left bar start with previous percent
	 */
	public void animateLeftFromCurrent(float percent, boolean animate, float duration)
	{
		animateLeftTo(leftCurrent, percent, animate, duration);
	}

	/**
	 * Animate right bar start with previous percent
	 */
	public void animateRightFromCurrent(float percent, boolean animate, float duration)
	{
		animateRightTo(rightCurrent, percent, animate, duration);
	}

	public void setBasePosition(float x, float y)
	{
		this.baseX = x;
		this.baseY = y;
		// Reapplies the percentages last passed to setValues, not values reached by animation,
		// because the animate methods never update leftTarget or rightTarget.
		setValues(leftTarget, rightTarget);
	}

	public void setValues(float leftPercent, float rightPercent)
	{
		this.leftTarget = leftPercent;
		this.rightTarget = rightPercent;
		setBarValue(leftBar, leftPercent);
		setBarValue(rightBar, rightPercent);
	}

	public void animateLeftTo(float percentFrom, float percent, boolean animate, float duration)
	{
		leftAnimating = false;
		leftBar.setVisible(true);
		if (!animate || duration == 0)
		{
			setBarValue(leftBar, percent);
		} else
		{
			// The bar drops to 0 now; the first update then moves it to percentFrom plus one frame
			// of progress.
			setBarValue(leftBar, 0);
			// A duration of 0 is applied at once above, so the speed here is always finite.
			leftSpeed = (percent - percentFrom) / duration;
			leftFrom = percentFrom;
			leftElapsed = 0;
			leftAnimating = true;
			leftDuration = duration;
		}
	}

	public void animateLeftFromZero(float percent, boolean animate, float duration)
	{
		animateLeftTo(0, percent, animate, duration);
	}

	public void animateRightTo(float percentFrom, float percent, boolean animate, float duration)
	{
		rightAnimating = false;
		rightBar.setVisible(true);
		if (!animate || duration == 0)
		{
			setBarValue(rightBar, percent);
		} else
		{
			setBarValue(rightBar, 0);
			rightSpeed = (percent - percentFrom) / duration;
			rightFrom = percentFrom;
			rightElapsed = 0;
			rightAnimating = true;
			rightDuration = duration;
		}
	}

	public void animateRightFromZero(float percent, boolean animate, float duration)
	{
		animateRightTo(0, percent, animate, duration);
	}

	public void setLeftVisible(boolean pVisible)
	{
		leftBar.setVisible(pVisible);
		if (!pVisible)
		{
			// Hiding the bar freezes its animation where it is; showing it again does not resume
			// the animation.
			leftAnimating = false;
		}
	}

	public void setRightVisible(boolean pVisible)
	{
		rightBar.setVisible(pVisible);
		if (!pVisible)
		{
			rightAnimating = false;
		}
	}

	public float getHeight()
	{
		return frame.getHeight();
	}

	public float getWidth()
	{
		return frame.getWidth();
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		if (leftAnimating)
		{
			leftElapsed += pSecondsElapsed;
			// Clamping elapsed to duration makes the last step land exactly on the target. Going
			// from 20 to 80 over 2 s gives a speed of 30 per second: the bar reads 35 at 0.5 s and
			// 20 + 2 × 30 = 80 at the end.
			if (leftElapsed >= leftDuration)
			{
				leftElapsed = leftDuration;
				leftAnimating = false;
			}
			setBarValue(leftBar, leftFrom + leftElapsed * leftSpeed);
		}

		if (rightAnimating)
		{
			rightElapsed += pSecondsElapsed;
			if (rightElapsed >= rightDuration)
			{
				rightElapsed = rightDuration;
				rightAnimating = false;
			}
			setBarValue(rightBar, rightFrom + rightElapsed * rightSpeed);
		}

		// Bar positions are advanced before children update, so the frame's draw uses this frame's
		// values.
		super.onManagedUpdate(pSecondsElapsed);
	}
}
