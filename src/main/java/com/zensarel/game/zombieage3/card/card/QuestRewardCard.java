/*
 * Extends the quest card with a claim button and a double-reward button placed side by side, plus
 * a label that shows the quest's cash or coin reward. create2 builds the card and then calls
 * initLayout, which needs the superclass's finishButton and progressBar. bindQuest shows both
 * buttons only once the quest is finished, and setClaimHidden can later hide or disable them.
 * isDoubleButton lets a shared press listener tell the two buttons apart.
 */
package com.zensarel.game.zombieage3.card.card;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.quest.AbstractQuest;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.PressableSprite.PressListener;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.Quest;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.TimeUtils;
import config.DebugFlags;

import org.andengine.entity.scene.Scene;

public class QuestRewardCard extends QuestCard2 {

	private IconLabelHud rewardLabel;

	protected StateButton doubleButton;

	protected QuestRewardCard(float pWidth, float pHeight) {
		super(pWidth, pHeight);
	}

	public static QuestRewardCard create2(final float pWidth, final float pHeight, Scene pScene,
			PressListener pListener) {
		QuestRewardCard card = new QuestRewardCard(pWidth, pHeight);
		card.initLayout(pWidth, pHeight, pScene, pListener);
		return card;
	}

	// Returns the first positive prize value of the given type, or 0 if none.
	private int findRewardValue(Quest quest, int kind) {
		// Entries with amount zero or less are skipped; for example, rewards of type 1 with
		// amounts 0 then 50 give 50.
		Array<Quest3> rewards = quest.getReward().getRewards();
		Quest3 reward;
		int tGiveCoin;
		for (int j = 0; j < rewards.size; j++) {
			reward = rewards.get(j);
			if (reward.getType() == kind) {
				tGiveCoin = reward.getAmount();
				if (tGiveCoin > 0) {
					return tGiveCoin;
				}
			}
		}

		return 0;

	}

	@Override
	protected void initLayout(float pWidth, float pHeight, Scene pScene, PressListener pListener) {
		// The superclass creates finishButton and progressBar, which are read right after this
		// call, so it must run first.
		super.initLayout(pWidth, pHeight, pScene, pListener);

		rewardLabel = IconLabelHud.createFromIcon("i_coin2", FontManager.getFont("font60.fnt"), 0,
				RGame.SCALE_FACTOR * 3, this);
		rewardLabel.setY(finishButton.getY() + RGame.SCALE_FACTOR * 3);

		finishButton.setRegions(EntityHelper.loadRegion("b_claim1"), EntityHelper.loadRegion("b_claim1_hold"),
				EntityHelper.loadRegion("b_claimed"));;
		// Centres the button pair over the progress bar, assuming both buttons share
		// finishButton's width; for example, bar width 300, button width 100 and a scale of 1 give
		// (300 − 200 − 10) × 0.5 = 45 from the bar's X.
		finishButton.setX((progressBar.getWidth() - finishButton.getWidth() * 2 - RGame.SCALE_FACTOR * 10) * 0.5f
				+ progressBar.getX());

		doubleButton = EntityHelper.createImageButtonShort("b_getx2", "b_getx2_hold", this, pScene, pListener);
		doubleButton.setPosition(finishButton.getX() + finishButton.getWidth() + 10 * RGame.SCALE_FACTOR, finishButton.getY());

		// Nearly invisible debug button that completes the quest at once.
		if (DebugFlags.isDebug()) {
			EntityHelper.createImageButtonShort("b_finish", "b_finish_hold", this, pScene, new PressListener() {
				@Override
				public void onPressed(PressableSprite pButton) {
					// Sets progress to the target, then rebinds so the buttons and badge reflect
					// the finished state.
					if (quest != null && !quest.isFinished()) {
						quest.setProgress(quest.getTarget());
						bindQuest(quest);
					}
				}
			}).setAlpha(0.1f);
		}
	}

	public boolean isDoubleButton(PressableSprite pButton) {
		return doubleButton == pButton;
	}

	public void setClaimHidden(boolean pHidden) {
		// Hiding disables both buttons; when not hidden they are shown only for a finished quest,
		// and with no quest bound they are always hidden.
		finishButton.setEnabled(!pHidden);
		doubleButton.setEnabled(!pHidden);
		AbstractQuest currentQuest = getQuest();
		if (currentQuest != null) {
			finishButton.setVisible(currentQuest.isFinished() && !pHidden);
			doubleButton.setVisible(currentQuest.isFinished() && !pHidden);
		} else {
			finishButton.setVisible(false);
			doubleButton.setVisible(false);
		}
		// The progress bar and the claim button are kept mutually exclusive.
		progressBar.setVisible(!finishButton.isVisible());
	}

	@Override
	public void bindQuest(Object pData) {
		// pData must be a Quest, otherwise the cast throws ClassCastException.
		Quest quest = (Quest) pData;
		super.bindQuest(quest);

		final boolean tIsFinished = quest.isFinished();
		progressBar.setVisible(!tIsFinished);
		finishButton.setVisible(tIsFinished);
		finishButton.setEnabled(tIsFinished);
		doubleButton.setVisible(tIsFinished);
		doubleButton.setEnabled(tIsFinished);
		doneBadge.setVisible(tIsFinished);

		// Cash (type 1) is preferred; the coin (type 0) amount is used only when there is no
		// positive cash reward, and if neither exists the label shows 0 with the coin icon.
		int tValue = findRewardValue(quest, 1);
		if (tValue > 0) {
			rewardLabel.setIcon("i_cash2");
		} else {
			rewardLabel.setIcon("i_coin2");
			tValue = findRewardValue(quest, 0);
		}
		rewardLabel.setText(TimeUtils.formatCompact(tValue));
		// The label is centred on x = 350 scaled units after its text is set, because the text
		// determines its width.
		rewardLabel.setX(RGame.SCALE_FACTOR * 350 - rewardLabel.getWidth() * 0.5f);
	}
}
