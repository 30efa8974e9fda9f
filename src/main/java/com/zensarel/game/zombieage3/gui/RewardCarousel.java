/*
 * Shows a quest's rewards as a single horizontal row of cards in a scrolling frame, with next and
 * previous buttons on either side. The cards come from a pooled list that creates them on demand
 * and calls the onItemBound hook when binding. setQuest sizes the pool to the valid rewards
 * (optionally leaving out types 4 and 5), binds each card, and decides whether scrolling and
 * buttons are on. showUpTo, showAll and resetItems set each card's frame state, and scrollTo moves
 * the content so the chosen card comes into view. The visible width fits maxItems cards, which is
 * 3 through the shorter constructors.
 */
package com.zensarel.game.zombieage3.gui;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.PooledItemList;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;

public class RewardCarousel extends Entity {
	/**
	 * Creates cards through newItem and forwards each binding to onItemBound, so subclasses can
	 * decorate cards without touching the pool.
	 */
	private PooledItemList<RewardItemCard> items;
	private CardScroller<RewardItemCard> frame;
	private float itemGap;
	private float totalWidth;
	private float totalHeight;
	private StateButton nextButton;
	private StateButton prevButton;
	/**
	 * How many cards fit in the visible width. More rewards than this turn on scrolling in
	 * setQuest.
	 */
	private int maxItems;

	/**
	 * Used by the scene-only constructor as the gap between cards, in unscaled units multiplied by
	 * SCALE_FACTOR.
	 */
	private static final int visibleCount = 21;

	public RewardCarousel(Scene pScene) {
		this(visibleCount * RGame.SCALE_FACTOR, pScene);
	}

	public RewardCarousel(float pItemGap, Scene pScene) {
		// Defaults are white description text at scale 1 with no extra height.
		this(pItemGap, false, FontManager.getFont("sfont60.fnt"), FontManager.getFont("sfont50.fnt"),
				0xFFFFFF, 1f, 0, pScene);
	}

	public RewardCarousel(float pItemGap, boolean pBlackBG, SizedFont pDescFont, SizedFont pCntFont,
			int pDescColor, float pDescScale, float pHeightGap, Scene pScene) {
		// The shorter constructor chain fixes the visible count at three cards.
		this(pItemGap, pBlackBG, pDescFont, pCntFont, pDescColor, pDescScale, pHeightGap, pScene, 3);
	}

	private RewardCarousel(float pItemGap, boolean pBlackBG, SizedFont pDescFont, SizedFont pCntFont,
			int pDescColor, float pDescScale, float pHeightGap, Scene pScene, int pMaxItems) {
		this("reward_frame_1.png", "reward_frame_2.png", pItemGap, pBlackBG, pDescFont, pCntFont,
				pDescColor, pDescScale, pHeightGap, pScene, pMaxItems);
	}

	/**
	 * Cards up to and including pCount get frame 1 and later cards get frame 0. Then the card
	 * right after pCount, if it exists, gets frame 2. With 5 cards and pCount 2, cards 0 to 2 get
	 * 1, card 3 gets 2 and card 4 gets 0. showAll passes the full count, so every card gets 1 and
	 * none gets 2.
	 */
	private void refreshItems(int pCount, boolean pScroll, boolean pKeepClaimed) {
		int count = getItemCount();
		for (int i = 0; i < count; i++) {
			final RewardItemCard item = getItem(i);
			item.updateFrame(i > pCount ? 0 : 1);
			if (!pKeepClaimed) {
				item.setClaimed(false);
			}
		}

		// Keeps pCount + 1 inside the list, so the last card never looks past the end.
		if (pCount < count - 1) {
			final RewardItemCard item = getItem(pCount + 1);
			item.updateFrame(2);
		}

		if (pScroll) {
			scrollTo(pCount + 1);
		}
	}

	/**
	 * Empty by default. Subclasses override it to adjust a card each time the pool binds it.
	 */
	protected void onItemBound(RewardItemCard pItem, int pIndex) {

	}

	public RewardCarousel(final String pFrame1, final String pFrame2, float pItemGap,
			final boolean pBlackBG, final SizedFont pDescFont, final SizedFont pCntFont,
			final int pDescColor, final float pDescScale, float pHeightGap, Scene pScene, int maxItems) {
		this.maxItems = maxItems;
		items = new PooledItemList<RewardItemCard>() {

			@Override
			protected RewardItemCard newItem() {
				return new RewardItemCard(pFrame1, pFrame2, pDescFont, pCntFont, pDescColor, pDescScale,
						pBlackBG);
			}

			@Override
			protected void bindItem(RewardItemCard pItem, int pIndex) {
				RewardCarousel.this.onItemBound(pItem, pIndex);
			}
		};

		// The first pooled card is the measuring sample for every size and position computed
		// below.
		final RewardItemCard sampleItem = items.getItem(0);

		itemGap = pItemGap;
		float frameWidth = sampleItem.getWidth();
		// For example, three 100-wide cards with a gap of 21 give 300 + 42 = 342.
		totalWidth = (frameWidth * this.maxItems) + (this.maxItems - 1) * pItemGap;
		totalHeight = sampleItem.getHeight() + pHeightGap;

		// The scroller lays cards out in one line with no vertical gap, spaced horizontally by
		// itemGap.
		frame = new CardScroller<RewardItemCard>(totalWidth, totalHeight, RGame.vbo) {
			@Override
			public void initLayout() {
				this.verticalGap = 0;
				this.horizontalGap = RewardCarousel.this.itemGap;
				this.orientation = 0;
				this.lineCount = 1;
			}
		};
		attachChild(frame);

		frame.setupGestures(RGame.getContext());
		// Without a scene the frame still takes gestures but never registers a touch area.
		if (pScene != null) {
			frame.registerTouchArea(pScene);
		}

		float x, y;

		nextButton = EntityHelper.createImageButton("b_next.png", "b_next_hold.png",
				"b_next_inactive.png", this, pScene, null);
		// The next button sits half a gap beyond the visible width, centred vertically on the card
		// height.
		x = totalWidth + pItemGap / 2;
		y = (sampleItem.getHeight() - nextButton.getHeight()) * 0.5f;
		nextButton.setPosition(x, y);

		prevButton = EntityHelper.createImageButton("b_previous.png", "b_previous_hold.png",
				"b_previous_inactive.png", this, pScene, null);
		// The previous button mirrors it, ending half a gap left of x 0.
		x = -prevButton.getWidth() - pItemGap / 2;
		y = (sampleItem.getHeight() - nextButton.getHeight()) * 0.5f;
		prevButton.setPosition(x, y);
		frame.setNavigationButtons(nextButton, prevButton);
	}

	/**
	 * Aims one card before the target so the target sits in the middle of a three-card window, and
	 * stops at count - 3 so the last window stays full. With 6 cards, 4 maps to 3, 5 is clamped to
	 * 3 and 0 becomes -1, then 0. With fewer than three cards the result is always 0.
	 */
	public void scrollTo(int pIndex) {
		if (pIndex - 1 > items.getCount() - 3) {
			pIndex = items.getCount() - 3;
		} else {
			pIndex -= 1;
		}
		if (pIndex < 0) {
			pIndex = 0;
		}
		final Entity item = getItem(pIndex);
		// With no cards, getItem returns null and the content is not moved.
		if (item != null) {
			frame.getContent().setX(-item.getX());
		}

		// Runs after every move so the scroller can update the navigation buttons for the new
		// position.
		frame.updateButtons();
	}

	public StateButton getNextButton() {
		return nextButton;
	}

	public StateButton getPrevButton() {
		return prevButton;
	}

	public CardScroller<RewardItemCard> getFrame() {
		return frame;
	}

	public RewardItemCard getItem(int pIndex) {
		// Out-of-range indexes return null rather than throwing, which scrollTo relies on.
		if (pIndex < 0 || pIndex >= getItemCount()) {
			return null;
		}

		return items.getItem(pIndex);
	}

	public int getItemCount() {
		return items.getCount();
	}

	public float getItemX(int pIndex) {
		return getItem(0).getWidth() * pIndex + (pIndex - 1) * itemGap;
	}

	public void showUpTo(int pIdx, boolean pScroll) {
		refreshItems(pIdx, pScroll, true);
	}

	public void showAll(boolean pScroll, boolean pKeepClaimed) {
		refreshItems(getItemCount(), pScroll, pKeepClaimed);
	}

	public void setButtonsVisible(boolean pVisible) {
		if (nextButton != null) {
			nextButton.setVisible(pVisible);
			nextButton.applyEnabled(pVisible);
		}

		if (prevButton != null) {
			prevButton.setVisible(pVisible);
			prevButton.applyEnabled(pVisible);
		}
	}

	public void setFrameInteractive(boolean pValue) {
		frame.setTouchEnabled(pValue);
	}

	public void setQuest(Quest2 q) {
		setQuest(q, false);
	}

	public void setQuest(Quest2 q, boolean pExceptLucky) {
		// A null quest counts as zero rewards. This keeps the getRewards calls below from running
		// with no quest.
		int rewardCount = q != null ? q.getRewardCount() : 0;
		if (pExceptLucky && q != null) {
			Array<Quest3> rewards = q.getRewards();
			for (int i = 0; i < q.getRewardCount(); i++) {
				Quest3 quest = rewards.get(i);

				if (!quest.isValid()) {
					continue;
				}

				if (quest.getType() == 4
						|| quest.getType() == 5) {
					rewardCount--;
				}
			}
		}

		if (rewardCount > 0) {
			int index = 0;
			final Array<Quest3> rewards = q.getRewards();
			// The pool is resized and handed to the frame again only when the card count changed
			// or no data source is set yet.
			if (items.getCount() != rewardCount || frame.getDataSource() == null) {
				items.setCount(rewardCount);
				frame.setDataSource(items);
			}
			// index advances only for rewards that are actually bound, so the cards fill in order
			// without gaps for skipped entries.
			for (int i = 0; i < q.getRewardCount(); i++) {
				Quest3 quest = rewards.get(i);

				if (!quest.isValid()) {
					continue;
				}

				if (pExceptLucky && (quest.getType() == 4
						|| quest.getType() == 5)) {
					continue;
				}

				final RewardItemCard fakeReward = items.getItem(index);
				fakeReward.bindQuest(quest);
				index++;
			}

			frame.setVisible(true);
		} else {
			frame.setVisible(false);
		}

		boolean enableTwoButtons = false;
		// Swiping is allowed only when the rewards overflow the visible cards.
		if (rewardCount > maxItems) {
			frame.updateButtons();
			frame.setTouchEnabled(true);
			enableTwoButtons = true;
		} else {
			frame.setTouchEnabled(false);
		}

		// Both buttons are shown only when scrolling is needed and the camera ratio is at least
		// 1.75. Otherwise they are hidden and disabled together.
		boolean pressAndHoldTutVisible = RGame.CAMERA_RATIO >= 1.75f;
		if (!enableTwoButtons || !pressAndHoldTutVisible) {
			nextButton.setVisible(false);
			nextButton.applyEnabled(false);
			prevButton.setVisible(false);
			prevButton.applyEnabled(false);
		} else {
			nextButton.setVisible(true);
			nextButton.applyEnabled(true);
			prevButton.setVisible(true);
			prevButton.applyEnabled(true);
		}

		// Each new quest starts scrolled to the first card.
		scrollTo(0);
	}

	public void resetItems() {
		int count = getItemCount();
		for (int i = 0; i < count; i++) {
			final RewardItemCard item = getItem(i);
			item.updateFrame(0);
		}
	}

	/**
	 * Reports the layout size from the constructor rather than the bounds of the children.
	 */
	public float getHeight() {
		return totalHeight;
	}

	public float getWidth() {
		return totalWidth;
	}

	@Override
	public void setAlpha(float pAlpha) {
		super.setAlpha(pAlpha);
		// Copies the alpha to each direct child so the frame and buttons fade along with the
		// carousel.
		final int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			getChildByIndex(i).setAlpha(pAlpha);
		}
	}
}
