/*
 * Shows a popup offering to end a survivor's cooldown early for cash. setData stores the
 * TimeCounter and cooldown length, then computes the price. A repeating half-second timer
 * recomputes it, and the popup closes itself once the price reaches zero. Confirm hands the price
 * to GameData.tryConsume; a non-null result logs the speed-up, finishes the counter and closes the
 * popup. The two buttons are visible and enabled only while the scene is paused, and they are
 * hidden again on resume.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;

import balance.RewardCalc;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;

public class ResetCooldownScene extends PopupScene
{
	private IconLabelHud cashLabel;
	private long cooldownSeconds;
	private int resetCost;
	private TimeCounter survivor;

	public ResetCooldownScene()
	{
		super(88, false, RGame.SCALE_FACTOR * 576, RES.reset_cooldown_title, RES.reset_cooldown_title.length());
	}

	/**
	 * Does nothing until setData has supplied a survivor. The remaining time and the cooldown are
	 * passed in milliseconds, along with the player level times 5 (level 4 gives 20). A cost of
	 * zero or less means the cooldown is over, so the popup closes.
	 */
	private void refreshCooldown()
	{
		if (survivor != null)
		{
			long time = cooldownSeconds * 1000L;
			int level = GameData.getInstance().getLevel() * 5;
			resetCost = RewardCalc.calcTierCost(survivor.getRemainingMillis(), level, time);
			if (resetCost <= 0)
			{
				back();
				return;
			}
			cashLabel.setValue(resetCost);
			// Re-centres the label, because its width changes with the number of digits.
			cashLabel.setX((panel.getWidth() - cashLabel.getWidth()) * 0.5f);
		}
	}

	@Override
	public void onPressed(PressableSprite pObject)
	{
		// Ignores all presses while the dismiss button still has entity modifiers running.
		if (dismissButton.getEntityModifierCount() > 0)
		{
			return;
		}

		if (pObject == dismissButton)
		{
			back();
		}
		else if (pObject == confirmButton && resetCost > 0)
		{
			GameData.getInstance().tryConsume(resetCost, true, this, new Callback<Integer>()
			{
				@Override
				public void onCallback(Integer result)
				{
					// A null result means the cash was not consumed, so the popup stays open and
					// the counter keeps running.
					if (result != null)
					{
						if (survivor != null)
						{
							EventTracking.onSpeedUp("survival", survivor.getId(), resetCost);
							survivor.finish();
						}

						back();
					}
				}
			});
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
		confirmButton.setVisible(true);
		confirmButton.setEnabled(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		confirmButton.setVisible(false);
		confirmButton.setEnabled(false);
	}

	@Override
	protected void initContent()
	{
		SizedFont mFontLarge = FontManager.getFont("font50.fnt");

		Sprite timeIcon = EntityHelper.createSpriteOn("icon_mission_timer.png", panel);
		timeIcon.setPosition((panel.getWidth() - timeIcon.getWidth()) * 0.5f, RGame.SCALE_FACTOR * 80);
		timeIcon.setScale(1.25f);

		Text text = EntityHelper.createTextAutoSizeFull(RES.reset_cooldown_message, mFontLarge, contentGroup, 0, new TextOptions(HorizontalAlign.CENTER));
		text.setPosition((panel.getWidth() - text.getWidth()) * 0.5f, RGame.SCALE_FACTOR * 180);

		cashLabel = IconLabelHud.createFromIcon("i_cash2.png", mFontLarge, 0, RGame.SCALE_FACTOR * 3, contentGroup);
		cashLabel.setY(text.getY() + RGame.SCALE_FACTOR * 30);

		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png", "b_cancel_hold.png", panel, this, this);
		confirmButton = EntityHelper.createImageButtonShort("b_okay.png", "b_okay_hold.png", panel, this, this);

		confirmButton.setPosition(panel.getWidth() / 2 + RGame.SCALE_FACTOR * 6, panel.getHeight() - RGame.SCALE_FACTOR * 30 - confirmButton.getHeight() * 0.5f);
		dismissButton.setPosition(panel.getWidth() / 2 - RGame.SCALE_FACTOR * 6 - dismissButton.getWidth(), panel.getHeight() - RGame.SCALE_FACTOR * 30 - dismissButton.getHeight()
				* 0.5f);

		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);

		confirmButton.setVisible(false);
		confirmButton.setEnabled(false);

		// Removes the scene touch listener, so touches on the scene itself are not handled here.
		setOnSceneTouchListener(null);

		// recompute the reset cost every half second while the popup is open
		registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback()
		{
			@Override
			public void onTimePassed(TimerHandler pTimerHandler)
			{
				// Resetting the handler inside its own callback makes it fire every 0.5 seconds
				// instead of once.
				pTimerHandler.reset();
				refreshCooldown();
			}
		}));
	}

	public ResetCooldownScene setData(TimeCounter survivor, long cooldownSeconds)
	{
		this.survivor = survivor;
		this.cooldownSeconds = cooldownSeconds;
		// Computes the price right away, so the label is correct before the first timer tick. This
		// can close the popup if the cooldown has already run out.
		refreshCooldown();
		return this;
	}
}
