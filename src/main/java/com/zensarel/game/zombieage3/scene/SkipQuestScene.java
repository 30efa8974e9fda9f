/*
 * Shows a popup offering to finish a quest early by paying its skip cost: the quest name, a
 * progress bar, a message and the cost with a cash icon. setQuest fills these from a quest and has
 * to be called after initContent has created them. Pressing the finish button compares the cost
 * with the player's count and either pays and closes, or opens the out-of-cash scene with the
 * missing amount. Both buttons start hidden and disabled, are shown in onPause and hidden in
 * onResume, and back() only closes while cancel is enabled.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.SliderBar;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.quest.Quest;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.text.Text;

@SuppressWarnings("ALL")
public class SkipQuestScene extends PopupScene
{
	private Text questNameText;
	private SliderBar progressBar;
	private IconLabelHud cashDisplay;
	private PressableSprite finishButton;
	/**
	 * Set by setQuest and read in onPressed; the finish button relies on it having been set.
	 */
	private Quest quest;

	public SkipQuestScene()
	{
		super(59, false, 576 * RGame.SCALE_FACTOR, RES.skipquest_header, RES.skipquest_header.length());
	}

	public SkipQuestScene setQuest(Quest quest)
	{
		this.quest = quest;

		int questVal = quest.getProgress();
		int finishCost = this.quest.getSkipCost();

		// The cost is shown and the cost display re-centred, since its width changes with the
		// number.
		cashDisplay.setValue(finishCost);
		cashDisplay.setX((panel.getWidth() - cashDisplay.getWidth()) * 0.5f);

		progressBar.setLabel(quest.getLabel());
		progressBar.setPercents(questVal, 0);

		// The name is truncated to fit and then centred using its new width.
		TextUtils.setTextTruncated(questNameText, quest.getName());
		questNameText.setX((panel.getWidth() - questNameText.getWidth()) * 0.5f);

		return this;
	}

	@Override
	public void onPressed(PressableSprite button)
	{
		if (button == dismissButton)
		{
			back();
		}
		else
		{
			// Any button other than cancel is treated as finish. With a cost of 50 and a count of
			// 80, diff is -30, so 50 is deducted and the quest is registered; with a count of 30,
			// diff is 20 and that amount goes to the out-of-cash scene.
			int finisCash = quest.getSkipCost();
			int diff = finisCash - GameData.getInstance().getMinCount();
			if (diff <= 0)
			{

				GameData.getInstance().addBonusPoints(-finisCash);
				QuestTracker.registerQuestListener(quest);
				back();
			}
			else
			{
				OutOfCashScene scene = SceneManager.getSceneByClass(OutOfCashScene.class);
				// When short of cash the out-of-cash scene is given the missing amount and opens
				// over the quest scene (56).
				scene.setData(diff).showSceneByIdWithCallback(56, false, null);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		dismissButton.setVisible(true);
		dismissButton.setEnabled(true);
		finishButton.setVisible(true);
		finishButton.setEnabled(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);
		finishButton.setVisible(false);
		finishButton.setEnabled(false);
	}

	@Override
	protected void initContent()
	{
		SizedFont font60 = FontManager.getFont("font60.fnt");
		SizedFont font50 = FontManager.getFont("font50.fnt");

		dismissButton = EntityHelper.createImageButtonShort("b_cancel.png", "b_cancel_hold.png", panel, this, this);

		finishButton = setConfirmButton(EntityHelper.createImageButtonShort("b_finish.png", "b_finish_hold.png", panel, this, this));

		finishButton.setPosition((panel.getWidth() / 2.0f) + (6 * RGame.SCALE_FACTOR), panel.getHeight() - (30 * RGame.SCALE_FACTOR) - (finishButton.getHeight() * 0.5f));
		dismissButton.setPosition((panel.getWidth() / 2.0f) - (6 * RGame.SCALE_FACTOR) - dismissButton.getWidth(),
				panel.getHeight() - (30 * RGame.SCALE_FACTOR) - (dismissButton.getHeight() * 0.5f));

		// Both buttons start hidden and disabled, so back() does nothing until onPause enables
		// cancel.
		dismissButton.setVisible(false);
		dismissButton.setEnabled(false);

		finishButton.setVisible(false);
		finishButton.setEnabled(false);

		questNameText = EntityHelper.createTextColored("", 100, font60, contentGroup, 0);

		progressBar = SliderBar.newFromNamesFull("progress_2", "progress_bar_2", null, FontManager.getFont("font50.fnt"), 0, contentGroup);
		progressBar.setPercents(0, 0);
		progressBar.setX(panel.getWidth() * 0.5f - progressBar.getWidth() * 0.5f);
		// The progress bar's range is set to 500 after centring it.
		progressBar.setRange(500);

		Text skipScene = EntityHelper.createTextAutoSizeColored(RES.skip_quest_message, font50, contentGroup, 0);

		skipScene.setX(panel.getWidth() * 0.5f - skipScene.getWidth() * 0.5f);

		cashDisplay = IconLabelHud.createFromIcon("i_cash2.png", font50, 0, 3 * RGame.SCALE_FACTOR, contentGroup);

		// Vertical layout from top: quest name at 87, bar at 130, message at 180 and cost at 210
		// scaled units.
		questNameText.setY(87 * RGame.SCALE_FACTOR);
		progressBar.setY(130 * RGame.SCALE_FACTOR);
		skipScene.setY(180 * RGame.SCALE_FACTOR);
		cashDisplay.setY(210 * RGame.SCALE_FACTOR);
	}

	@Override
	public void back()
	{
		if (!dismissButton.isEnabled())
		{
			return;
		}

		super.back();
	}
}
