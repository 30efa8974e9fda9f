/*
 * Shows one quest as a card row, with a description, a labelled progress bar, a finish button and
 * a "done" badge. create builds the card and then runs initLayout, which makes every child, so the
 * card must come from create before bindQuest or updateProgress is called. bindQuest stores the
 * quest, fills the views and slides the card in when the quest changes. updateProgress later
 * refreshes the same views from the stored quest. The finish button and the done badge always show
 * opposite states, driven by Quest.isFinished.
 */
package com.zensarel.game.zombieage3.card.card;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.SliderBar;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.card.ItemSelector;
import com.zensarel.game.zombieage3.gui.MultiTextSprite;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.Quest;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;

public class QuestCard2 extends ItemSelector {

	protected StateButton finishButton;
	protected MultiTextSprite doneBadge;
	protected SliderBar progressBar;
	protected Text descText;

	protected Quest quest;

	/**
	 * Passes a zero size to the superclass and sets the real size afterwards. The child fields
	 * stay null until initLayout runs.
	 */
	protected QuestCard2(float pWidth, float pHeight) {
		super(0, 0);
		setWidth(pWidth);
		setHeight(pHeight);
	}

	public static QuestCard2 create(float pWidth, float pHeight, Scene pScene, PressableSprite.PressListener pListener) {
		QuestCard2 card = new QuestCard2(pWidth, pHeight);
		card.initLayout(pWidth, pHeight, pScene, pListener);
		return card;
	}

	/**
	 * Does nothing while no quest is bound, so the button and badge keep their last state.
	 */
	private void refreshState() {
		if (quest != null) {
			boolean isFinished = quest.isFinished();
			doneBadge.setVisible(isFinished);
			finishButton.setVisible(!isFinished);
			finishButton.applyEnabled(!isFinished);
		}
	}

	/**
	 * Expects a bound quest, because it reads quest without a null check. It returns whatever the
	 * bar's resolveValue gives for the current progress.
	 */
	public float updateProgress() {
		refreshState();
		progressBar.setLabel(quest.getProgressText());
		return progressBar.resolveValue(quest.getProgress(), 0, false);
	}

	public StateButton getFinishButton() {
		return finishButton;
	}

	public Quest getQuest() {
		return quest;
	}

	/**
	 * Init layout
	 */
	protected void initLayout(float pWidth, float pHeight, Scene pScene, PressableSprite.PressListener pListener) {
		Logger.info("QuestCard::init() - width = ", pWidth, " - height = ", pHeight);

		descText = EntityHelper.createTextColored("", 50, FontManager.getFont("font50.fnt"), this, 0);
		// Wraps the description at 90% of the card width, which keeps it clear of the right edge.
		descText.setAutoWrapWidth(getWidth() * 0.9f);

		MultiLanguageManager.Language langTag = RGame.getContext().getGameRef().getLanguage();
		// Japanese and Chinese text has no spaces to break on, so it wraps per letter; every other
		// language wraps per word.
		if (langTag.isSameLanguage(MultiLanguageManager.Language.JP) || langTag.isSameLanguage(MultiLanguageManager.Language.CN)) {
			descText.setAutoWrap(AutoWrap.LETTERS);
		} else {
			descText.setAutoWrap(AutoWrap.WORDS);
		}
		descText.setPosition(21 * RGame.SCALE_FACTOR, 10 * RGame.SCALE_FACTOR);

		// The progress bar and the finish button are both centred vertically on this line, 70% of
		// the way down the card.
		float centerY = pHeight * 0.7f;

		progressBar = SliderBar.newFromNamesFull("progress_2", "progress_bar_2", null, FontManager.getFont("font50.fnt"), 0, this);
		progressBar.setPercents(0, 0);
		progressBar.setX(42 * RGame.SCALE_FACTOR);
		progressBar.setRange(500);

		finishButton = EntityHelper.createImageButtonShort("b_finish", "b_finish_hold", this, pScene, pListener);
		float xProgressEnd = progressBar.getX() + progressBar.getWidth();
		// Centres the button in the gap between the bar's right end and the card's right edge. For
		// example, with a width of 600, a bar ending at 400 and a button 100 wide, x = 400 + (600
		// - 400 - 100) * 0.5 = 450.
		finishButton.setX(xProgressEnd + (pWidth - xProgressEnd - finishButton.getWidth()) * 0.5f);

		progressBar.setY(centerY - progressBar.getHeight() * 0.5f);
		finishButton.setY(centerY - finishButton.getHeight() * 0.5f);

		doneBadge = MultiTextSprite.createWithText("red_label_3", FontManager.getFont("font50.fnt"), this, 0, 45 * RGame.SCALE_FACTOR, 27 * RGame.SCALE_FACTOR);
		// Places the badge flush against the card's right edge.
		doneBadge.setX(getWidth() - doneBadge.getWidth());
		doneBadge.setText(RES.quest_done);

		RectangularShape topLine = EntityHelper.createSpriteOn("line_2.png", this);
		RectangularShape bottomLine = EntityHelper.createSpriteOn("line_2.png", this);
		topLine.setWidth(getWidth());
		bottomLine.setWidth(getWidth());
		// The top line stays at the default y while the bottom line sits on the card's lower edge.
		// Both span the full width.
		bottomLine.setY(getHeight());

		// Only the finish button is added as an item of this selector.
		addItem(finishButton);
	}

	public boolean isFinishButton(PressableSprite pSprite) {
		return finishButton == pSprite;
	}

	@Override
	public void bindQuest(Object pQuest) {
		// Any argument that is not a Quest throws ClassCastException here.
		Quest quest = (Quest) pQuest;
		// Stops a slide that is still running, so that a new one starts from a clean state.
		clearEntityModifiers();
		// Swapping in a different quest slides the card from one card-width to the right back to x
		// = 0 over 0.25 s. The first bind, or rebinding the same quest, just snaps it to 0.
		if (this.quest != null && this.quest != quest) {
			setX(getWidth());
			registerEntityModifier(new MoveXModifier(0.25f, getWidth(), 0));
		} else {
			setX(0);
		}
		this.quest = quest;
		boolean isFinished;
		// A null quest clears the field but leaves the texts, bar and button showing whatever they
		// last held.
		if (quest != null) {
			TextUtils.setTextTruncated(descText, quest.getDescription());
			progressBar.setLabel(this.quest.getProgressText());
			int progressCount = this.quest.getProgress();
			isFinished = this.quest.isFinished();
			progressBar.setPercents(progressCount, 0);
			doneBadge.setVisible(isFinished);
			finishButton.setVisible(!isFinished);
			finishButton.applyEnabled(!isFinished);
		}
	}

}
