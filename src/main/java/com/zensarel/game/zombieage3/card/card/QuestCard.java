/*
 * Shows one Achievement as a card with a title, a description, a star tier bar, a cash reward, a
 * progress bar and a claim button. create sizes the card first and then lays out every child view
 * in initViews, so all views exist before any bind. bindQuest stores the Achievement and picks one
 * of three states: in progress (progress bar), finished with tiers left (claim button enabled), or
 * all tiers done (completed text only). refreshData re-binds the stored Achievement to pick up
 * changes. The owning scene calls isClaimButton to tell whether a press came from this card's
 * claim button.
 */
package com.zensarel.game.zombieage3.card.card;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.ui.SliderBar;
import com.zensarel.game.zombieage3.gui.IconLabelHud;
import com.zensarel.game.zombieage3.gui.StarIndicator;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.scene.AchievementScene;
import com.zensarel.game.zombieage3.utils.Achievement;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;

public class QuestCard extends EmptyCard{
	
	private Text titleText;
	private Text descriptionText;
	private Text completedText;
	private StateButton claimButton;
	private StarIndicator starBar;
	private IconLabelHud cashReward;
	private SliderBar progressBar;
	
	private Achievement questData;
	
	/**
	 * Star count from the previous bind; it stays -1 until the first bind, so the first update
	 * fills the stars without a highlight.
	 */
	private int lastStarCount;
	
	/**
	 * initViews runs after the constructor, so getWidth and getHeight already hold the card size
	 * that the layout depends on.
	 */
	public static QuestCard create(AchievementScene questScene,
			float width, float height) {
		QuestCard card = new QuestCard(width, height);
		card.initViews(questScene);
		return card;
	}
	
	private QuestCard(float width, float height) {
		super(width, height);
	}
	
	private void initViews(AchievementScene questScene) {
		SizedFont titleFont = FontManager.getFont("font60.fnt");
		SizedFont desFont = FontManager.getFont("font50.fnt");
		
		starBar = StarIndicator.createFull(null, "big_star_2.png", "big_star_1.png", -1, this, RGame.SCALE_FACTOR * 51);
		starBar.setPosition(getWidth()*0.5f - 125 * RGame.SCALE_FACTOR, 30 * RGame.SCALE_FACTOR);
		lastStarCount=-1;
		Integer textColor = 0;
		
		titleText = EntityHelper.createTextFull("", 50, titleFont, this, textColor, new TextOptions(HorizontalAlign.CENTER));
		titleText.setY(RGame.SCALE_FACTOR * 90);
		
		descriptionText = EntityHelper.createTextFull("", 50, desFont, this, textColor, new TextOptions(HorizontalAlign.CENTER));
		descriptionText.setAutoWrap(AutoWrap.WORDS);
		
		int langcode = RGame.getContext().getGameRef().getLanguage().getIndex();
		
		// Wrapping depends on the language. Russian gets a wider wrap band. Japanese wraps by
		// letter, since its text has no spaces between words. Other languages wrap by word at 90%
		// width. These Y values last only until the first bind, which re-centres the text around
		// 160 * SCALE_FACTOR.
		if ( langcode == MultiLanguageManager.Language.RU.getIndex() ){
			descriptionText.setAutoWrapWidth(getWidth() * .95f);
			descriptionText.setY(RGame.SCALE_FACTOR * 130);
		} else if ( langcode == MultiLanguageManager.Language.JP.getIndex() ){
			descriptionText.setAutoWrapWidth(getWidth() * .9f);
			descriptionText.setY(RGame.SCALE_FACTOR * 130);
			descriptionText.setAutoWrap(AutoWrap.LETTERS);
		} else {
			descriptionText.setAutoWrapWidth(getWidth() * .9f);
			descriptionText.setY(RGame.SCALE_FACTOR * 140);
		}
		
		claimButton = EntityHelper.createImageButton("b_claim", "b_claim_hold", "b_claim_disable", this, questScene, questScene);
		claimButton.setY(getHeight() - RGame.SCALE_FACTOR * 109);
		// Registers the claim button as a focus item, so controller selection can land on it.
		addItem(claimButton);
		
		progressBar = SliderBar.newFromNamesFull("progress_1", "progress_bar_1", null, desFont, 0, this);
		// The bar sits 6 * SCALE_FACTOR below the claim button's top and shares its slot;
		// bindQuest shows only one of the two at a time.
		progressBar.setY(claimButton.getY() + RGame.SCALE_FACTOR * 6);
		
		Text rewardLabel = EntityHelper.createTextAutoSizeColored(RES.REWARD, desFont, null, textColor);
		// The REWARD label is built without a parent and handed to the cash HUD as its shape, and
		// the HUD is placed 15 * SCALE_FACTOR under the claim button.
		cashReward = IconLabelHud.createFromIcon("i_cash2", desFont, 0, RGame.SCALE_FACTOR * 3, this).setShape(rewardLabel);
		cashReward.setY(claimButton.getY() + claimButton.getHeight() + RGame.SCALE_FACTOR * 15);
		
		completedText = EntityHelper.createTextAutoSizeColored(RES.COMPLETED, titleFont, this, textColor);
		// Takes the progress bar's Y, since this text replaces the bar once every tier is done.
		completedText.setY(progressBar.getY());
		EntityHelper.alignCenterX(getWidth() * 0.5f, completedText);
	}
	
	private void updateStars(int stars) {
		float scale = RGame.SCALE_FACTOR;
		starBar.setLayout(0, 55 * scale, 70 * scale, -7 * scale, 3, new float[] { 0,
				scale * -26, 0 });
		// Example: a first bind with 1 star fills 1 star; a later refresh with 2 calls
		// highlightStar(2); a further refresh that still has 2 only sets the fill.
		if (lastStarCount < 0) {
			starBar.setFilledCount(stars);
		} else {
			if (lastStarCount != stars) {
				starBar.highlightStar(stars);
			} else {
				starBar.setFilledCount(stars);
			}
		}

		lastStarCount = stars;
	}
	
	public Achievement getQuestData() {
		return questData;
	}
	
	public boolean isClaimButton(PressableSprite button){
		return button == claimButton;
	}
	
	public void refreshData(){
		// Does nothing before the first bind.
		if ( questData != null ){
			bindQuest(questData);
		}
	}
	
	/**
	 * item must be an Achievement; any other type fails the cast, and null fails at the first
	 * getter call.
	 */
	@Override
	public void bindQuest(Object item) {
		this.questData = (Achievement)item;
		
		TextUtils.setTextTruncated(titleText, questData.getName());
		TextUtils.setTextTruncated(descriptionText, questData.getQuestName());
		// Centres the wrapped description on 160 * SCALE_FACTOR. The new text must be set first,
		// so that getHeight reflects its line count.
		descriptionText.setY(RGame.SCALE_FACTOR * 160 - descriptionText.getHeight() * 0.5f);
		cashReward.setValue(questData.getNextRewardAmount());
		
		boolean questDone = questData.isFinished();
		
		// These defaults suit a finished quest that still has tiers left: claim shown and enabled,
		// bar hidden. An unfinished quest gets the reverse.
		claimButton.setEnabled(questDone);
		claimButton.setVisible(questDone);
		progressBar.setVisible(!questDone);
		completedText.setVisible(false);
		cashReward.setVisible(true);
		
		if (!questDone) {
			progressBar.setPercents(questData.getQuestProgress(), 0.0f);
			progressBar.setLabel(questData.getQuestId());
		} else {
			// check if all tiers completed
			boolean allTiersCompleted = questData.isAllTiersDone();
			
			// A finished tier with more tiers to come keeps claim enabled; a fully completed chain
			// disables it.
			claimButton.setEnabled(!allTiersCompleted);

			// Once the last tier is done, only the completed text is left showing: reward and
			// claim are hidden, and the bar gets the latest values but ends up hidden.
			if (allTiersCompleted) {
				claimButton.setVisible(false);
				cashReward.setVisible(false);
				progressBar.setVisible(true);
				progressBar.setPercents(questData.getQuestProgress(), 0.0f);
				progressBar.setLabel(questData.getQuestId());
				progressBar.setVisible(false);
				completedText.setVisible(true);
			}
		}

		// Centring runs after the texts and visibility are set, so the widths match the new
		// content.
		EntityHelper.alignCenterX(getWidth()*0.5f, titleText, descriptionText, claimButton);
		
		progressBar.setX((getWidth() - progressBar.getWidth()) * 0.5f);
		cashReward.setX((getWidth() - cashReward.getWidth()) * 0.5f);
		// The stars follow the count of completed tiers.
		updateStars(questData.getCompletedCount());
	}
	
}
