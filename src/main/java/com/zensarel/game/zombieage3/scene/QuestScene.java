/*
 * Quest popup scene with a scrolling single-column list of quest cards, a progress bar topped by
 * the next rank's icon, and a reward carousel. Showing it clears child scenes, which runs refresh.
 * Refresh animates card progress, may fetch the next quest set, and may promote an item unlocked
 * at the new rank. It then starts a delay chain through QuestRefreshListener and
 * RewardFinishedListener that fills the bar, may open the reward popup and re-enables touch, tabs
 * and focus. mNewSetFetched and mQuestSetPending carry state from one refresh to the next.
 * updateCardVisibility runs every frame to disable finish buttons scrolled out of view.
 */
package com.zensarel.game.zombieage3.scene;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.quest.QuestList;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.SliderBar;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.card.card.QuestCard2;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.gui.RewardCarousel;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.KillQuest2;
import com.zensarel.game.zombieage3.quest.Quest;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.QuestManager;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.PooledItemList;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.UncoloredSprite;
import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;
import config.DebugFlags;

public class QuestScene extends TabbedPopupScene
{

	/**
	 * True when the previous refresh fetched a new quest set; the next refresh then re-adds the
	 * GameData listener, calls refreshState and tries a promotion.
	 */
	private boolean mNewSetFetched;
	/**
	 * These three arrays hold ids from the zombie collection, the inventory guns and the bikes
	 * whose required power equals the level plus one. Refresh reads them back after a new set
	 * arrives, and only the last id in each array is promoted.
	 */
	private Array<Integer> mQuestGun;
	private Array<Integer> mGunIds;
	private Array<Integer> mSkillIds;
	/**
	 * Set once scene 62 has been opened, so refresh and notifyShow open it at most once until
	 * createScene resets the flag.
	 */
	private boolean mRewardHintShown;
	/**
	 * True right after refresh fetched a new set; the next refresh then skips regathering the ids,
	 * so they stay the ones computed for the rank before the level changed.
	 */
	private boolean mQuestSetPending;
	private RegionSprite mRankAnim;
	private boolean mRefreshPending;

	/**
	 * Focus target wrapping the card scroller, built in getFocusManager; RewardFinishedListener
	 * compares it with the current focus to choose where focus returns.
	 */
	FocusTarget mCardFocusMap;

	/**
	 * Set when the scene is shown during a tab switch; it suppresses one focus restore, and
	 * restoreInput clears it.
	 */
	boolean mSkipSelection;
	CardScroller<QuestCard2> mCardScroller;
	QuestManager mQuestController;

	/**
	 * Content y seen by the last updateCardVisibility pass; the initial -1 and reloadCards' y - 1
	 * make the next pass run.
	 */
	private float mPreviousScrollY = -1;

	private RewardCarousel mRewardCarousel;

	/**
	 * Gates presses on non-card buttons in onPressed; false while the refresh animation chain
	 * runs.
	 */
	boolean mTouchEnable;

	SliderBar mBarPool;

	public QuestScene()
	{
		super(56);
	}

	/**
	 * Opens SkipQuestScene for the given quest as a child of this scene.
	 */
	private void show(Quest quest)
	{
		SceneManager.getSceneByClass(SkipQuestScene.class).setQuest(quest)
				.showChildScene(this);
	}

	/**
	 * Rebuilds the view after a change: animates card progress, decides whether to fetch a new
	 * quest set and promote a newly reachable item, then starts the delayed animation chain. Every
	 * clearChildScene call reruns it, including the one from notifyShow.
	 */
	private void refresh()
	{
		PooledItemList<QuestCard2> dHolder = mCardScroller.getDataSource();
		int count = dHolder.getCount();
		// maxTime ends as the longest card progress animation; it becomes the delay before
		// QuestRefreshListener runs.
		float maxTime = 0;
		float time = 0;
		for (int i = 0; i < count; i++)
		{
			QuestCard2 card = dHolder.getItem(i);
			time = card.updateProgress();
			if (maxTime < time)
			{
				maxTime = time;
			}
		}

		// Captured before updateQuestSet runs below, so a set change there does not alter the
		// quest passed on to the reward popup.
		Quest2 pendingQuest = mQuestController.getQuests().getReward();
		if (!mNewSetFetched)
		{
			GameData.getInstance().removeListener(this);
		}
		else
		{
			GameData.getInstance().addListener(this);
			refreshState();
		}
		GameData.getInstance().checkQuestNotice();

		mRefreshPending = false;
		// Ids are gathered only while no fetched set is pending. After a fetch, the ids kept from
		// the pass before are the ones to promote.
		if (!mQuestSetPending)
		{
			// remember the items that unlock at the next rank, to promote them once the rank is reached
			mQuestGun.clear();
			mGunIds.clear();
			mSkillIds.clear();
			// Example: at level 4 the target is 5, so only items whose required power is exactly 5
			// are kept.
			int targetLvl = GameData.getInstance().getLevel() + 1;
			Logger.info("QuestScene::refresh() - next Rank = " + targetLvl);

			// Each of the three scans skips null entries and keeps rank-unlock items whose own
			// check (isUnlockedFlag, isUnlocked, hasStars) is false and whose required power
			// equals targetLvl.
			Array<Gun> gunList = GameData.getInstance().getZombieCollection()
					.getAll();
			count = gunList.size;
			Gun gun = null;
			for (int i = 0; i < count; i++)
			{
				gun = gunList.get(i);
				if (gun != null && gun.isRankUnlock() && !gun.isUnlockedFlag())
				{
					if (gun.getRequiredPower() == targetLvl)
					{
						mQuestGun.add(gun.getId());
					}
				}
			}

			Array<com.zensarel.game.zombieage3.data.gun.Gun> weaponList = GameData.getInstance().getInventory().getAllGuns();
			count = weaponList.size;
			com.zensarel.game.zombieage3.data.gun.Gun weapon = null;
			for (int i = 0; i < count; i++)
			{
				weapon = weaponList.get(i);
				if (weapon != null && weapon.isRankUnlock() && !weapon.isUnlocked())
				{
					if (weapon.getRequiredPower() == targetLvl)
					{
						mGunIds.add(weapon.getId());
					}
				}
			}

			Array<Bike> bikeList = GameData.getInstance().getItemCollection().getBikes();
			count = bikeList.size;
			Bike bike = null;
			for (int i = 0; i < count; i++)
			{
				bike = bikeList.get(i);
				if (bike != null && bike.isRankUnlock() && !bike.hasStars())
				{
					if (bike.getRequiredPower() == targetLvl)
					{
						mSkillIds.add(bike.getId());
					}
				}
			}
			mQuestSetPending = false;
		}

		// While GameData reports a new unlock, no new set is fetched on this pass.
		boolean isNewlyUnlocked = GameData.getInstance().isNewlyUnlocked();
		boolean isUpdated;
		if (isNewlyUnlocked)
		{
			isUpdated = false;
		}
		else
		{
			isUpdated = mQuestController.updateQuestSet(true);
		}
		boolean isLastQuestCompleted = false;

		// The result of updateQuestSet decides whether the next refresh holds the gathered ids and
		// tries a promotion.
		mQuestSetPending = isUpdated;
		if (!mQuestSetPending)
		{
			GameData.getInstance().addListener(this);
			Logger.info("QuestScene::refresh() - mNewSetFetched = ", mNewSetFetched);
			// Promotion happens on the refresh after the fetching one and checks hero, then gun,
			// then bike, with the bike only at exactly level 3. The first match wins, and it marks
			// isLastQuestCompleted even if its promotion scene is missing.
			if (mNewSetFetched)
			{
				int size = mQuestGun.size;
				if (0 < size)
				{
					Gun quest = GameData.getInstance().getZombieCollection()
							.findById(
									mQuestGun.get(size - 1));
					if (quest != null)
					{
						HeroPromotionScene heroPromo = ((HeroPromotionScene) SceneManager.getSceneByClass(HeroPromotionScene.class));
						if (heroPromo != null)
						{
							heroPromo.setHero(quest.fuse(false)).showChildScene(this);
						}
						isLastQuestCompleted = true;
					}
				}

				if (!isLastQuestCompleted)
				{
					size = mGunIds.size;
					if (0 < size)
					{
						com.zensarel.game.zombieage3.data.gun.Gun quest = GameData.getInstance().getInventory()
								.getGunById(
										mGunIds.get(size - 1));
						if (quest != null)
						{
							NewGunScene gunPromo = (NewGunScene) SceneManager
									.getSceneByClass(NewGunScene.class);
							if (gunPromo != null)
							{
								gunPromo.setData(quest.setAchievement(false))
										.showChildScene(this);
							}
							isLastQuestCompleted = true;
						}
					}
				}

				if (!isLastQuestCompleted)
				{
					size = mSkillIds.size;
					if (0 < size && GameData.getInstance().getLevel() == 3)
					{
						Bike quest = GameData.getInstance().getItemCollection()
								.getBikeById(
										mSkillIds.get(size - 1));
						if (quest != null)
						{
							BikePromotionScene skillPromo = (BikePromotionScene) SceneManager
									.getSceneByClass(BikePromotionScene.class);
							if (skillPromo != null)
							{
								skillPromo.setData(quest).showChildScene(this);
							}
							isLastQuestCompleted = true;
						}
					}
				}
			}
		}
		// Stored for the next refresh, where true triggers refreshState and the promotion check.
		mNewSetFetched = isUpdated;

		// With a new unlock, focus goes to the back button. Until scene 62 has been shown, refresh
		// returns here without animating, and it opens that scene only when no promotion was just
		// shown. Once the scene has been shown, refresh falls through to the animation.
		if (isNewlyUnlocked)
		{
			ControllerMapManager.getInstance().getMap(getSceneId())
					.focusObject(backButton);
			if (!mRewardHintShown)
			{
				if (!isLastQuestCompleted)
				{
					mRewardHintShown = true;
					SceneManager.getScene(62)
							.showChildScene(this);
				}
				return;
			}
		}

		// Input and tabs stay off until RewardFinishedListener re-enables them; clearing modifiers
		// drops any chain still pending from an earlier refresh.
		mTouchEnable = false;
		goalsTab.deactivate();
		eventTab.deactivate();
		resetState();
		this.clearEntityModifiers();

		// isUpdated tells the listener whether to fill the bar and open the reward popup for
		// pendingQuest.
		this.registerEntityModifier(new DelayModifier(maxTime,
				new QuestRefreshListener(this, isUpdated, pendingQuest, false)));
	}

	private void resetState()
	{
	}

	/**
	 * Shows the next rank's icon, clamped to 1 through GetMaxRank, with a two-digit name: level 4
	 * gives rank 5 and rank_05.png, level 11 gives rank_12.png.
	 */
	void updateRankIcon()
	{
		int selectedRank = GameData.getInstance().getLevel() + 1;
		if (selectedRank < 1)
		{
			selectedRank = 1;
		}

		if (selectedRank > GameData.getMaxRank())
		{
			selectedRank = GameData.getMaxRank();
		}

		String temp = "rank_";
		if (selectedRank < 10)
		{
			temp += "0";
		}
		else
		{
			temp += "";
		}
		temp += selectedRank + ".png";

		mRankAnim.setTextureRegion(TextureCache.getRegion(temp));
	}

	/**
	 * Resets the scroller to the active quest count and keeps its scroll offset. Setting
	 * mPreviousScrollY one below the offset makes the next visibility pass see a change and
	 * re-check every finish button.
	 */
	private void reloadCards()
	{
		float y = mCardScroller.getContent().getY();
		mCardScroller.getDataSource().setCount(mQuestController.getActiveCount());
		mCardScroller.reset();
		// The saved offset is written back after reset, so a reload keeps the list where it was.
		mCardScroller.getContent().setY(y);
		mPreviousScrollY = y - 1F;
		updateCardVisibility();
	}

	/**
	 * Updates the progress bar to the current set's percent and label and returns the animation
	 * time. It animates only when asked and the percent is non-zero; otherwise it sets the bar at
	 * once and returns 0.
	 */
	final float scrollToQuest(boolean isAnimated)
	{
		float time = 0;

		QuestList<KillQuest2, Quest2> questList = mQuestController.getQuests();
		int percent = questList.getPercent();

		if (isAnimated && percent != 0)
		{
			time = mBarPool.resolveValue(percent, 0, false);
		}
		else
		{
			mBarPool.setPercents(percent, 0);
		}
		mBarPool.setLabel(questList.getProgressText());
		return time;
	}

	/**
	 * Redraws the cards, the reward carousel and the bar without animation. The carousel is
	 * skipped when there is no quest list, and RewardFinishedListener calls this at the end of
	 * each chain.
	 */
	final void resetView()
	{
		reloadCards();

		QuestList<KillQuest2, Quest2> questList = mQuestController.getQuests();
		if (questList != null)
		{
			mRewardCarousel.setQuest(questList.getReward(), false);
		}

		scrollToQuest(false);

		resetState();
	}

	/**
	 * Moves controller focus into the card list and selects the next visible card. If none can be
	 * selected and aDismissOnFailed is true, focus falls back to the back button. A tab-switch
	 * skip suppresses this once, and the flag is cleared on every call.
	 */
	final void restoreInput(boolean aDismissOnFailed)
	{
		if (!mSkipSelection)
		{
			FocusManager fcmgr = ControllerMapManager.getInstance().getMap(getSceneId());
			fcmgr.focusTarget(mCardFocusMap);
			if (!mCardScroller.selectNextVisible(true) && aDismissOnFailed)
			{
				fcmgr.focusObject(backButton);
			}
		}
		mSkipSelection = false;
	}

	/**
	 * Disables finish buttons outside the scroller's visible band so off-screen cards cannot be
	 * pressed. It does work only when the content has moved since the last pass, because
	 * onManagedUpdate calls it every frame.
	 */
	private void updateCardVisibility()
	{
		if (mCardScroller == null)
		{
			return;
		}

		IEntity content = mCardScroller.getContent();
		float contentY = content.getY();
		if (mPreviousScrollY != contentY)
		{
			mPreviousScrollY = contentY;

			PooledItemList<QuestCard2> dataSource = mCardScroller
					.getDataSource();
			StateButton btn;
			boolean hide;
			int count = dataSource.getCount();
			QuestCard2 card;
			float y;
			for (int i = 0; i < count; i++)
			{
				hide = false;
				card = dataSource.getItem(i);
				btn = card.getFinishButton();
				// Button's screen y is the scroller top plus the scroll offset plus the card and
				// button offsets.
				y = mCardScroller.getY() + contentY + card.getY() + btn.getY();
				// Example with scale 1, scroller y 105 and a 40-high button: the button is
				// disabled at y <= 75, and also at y >= 105 plus the view height.
				if (y <= mCardScroller.getY() - btn.getHeight()
						+ 10F * RGame.SCALE_FACTOR)
				{
					hide = true;
				}
				else if (y >= mCardScroller.getY()
						+ mCardScroller.getViewHeight())
				{
					hide = true;
				}

				if (hide)
				{
					btn.setEnabled(false);
				}
				else
				{
					btn.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Sets the pending-refresh flag and returns this for chaining; refresh and createScene clear
	 * it.
	 */
	public QuestScene setPendingRefresh(boolean aPendingRefresh)
	{
		mRefreshPending = aPendingRefresh;
		return this;
	}
	
	@Override
	public void notifyShow(boolean aSwitched, Callback<Void> aOnFinished)
	{
		// The dismiss button is focused only when input is not touch; refresh may move focus
		// again.
		mSkipSelection = TabbedScene.isSwitching();
		if (!mSkipSelection)
		{
			ControllerMapManager.getInstance().getMap(getSceneId())
					.focusObject(backButton);
		}
		// Touch and tabs are enabled here, but the refresh run by clearChildScene turns them off
		// again until its chain ends, unless it returns early for scene 62.
		mTouchEnable = true;
		goalsTab.activate();
		eventTab.activate();
		// Calls refresh through the override below.
		clearChildScene();
		// Fetched here only if missing; createScene also sets it.
		if (mQuestController == null)
		{
			mQuestController = GameData.getInstance().getPlayerProfile()
					.getTrophies();
		}
		GameData.getInstance().addListener(this);

		// Scene 62 opens here only if the refresh just run has not already opened it.
		if (GameData.getInstance().isNewlyUnlocked()
				&& !mRewardHintShown)
		{
			mRewardHintShown = true;
			SceneManager.getScene(62)
					.showChildScene(this);
		}
		updateRankIcon();
		super.notifyShow(aSwitched, aOnFinished);
	}

	/**
	 * Finish-button presses are matched first and open the skip popup even while mTouchEnable is
	 * false. Any other button reaches the base handler only when touch is enabled and no child
	 * scene is open.
	 */
	@Override
	public void onPressed(PressableSprite aButton)
	{
		PooledItemList<QuestCard2> dHolder = mCardScroller
				.getDataSource();
		int count = dHolder.getCount();
		for (int i = 0; i < count; i++)
		{
			QuestCard2 card = dHolder.getItem(i);
			if (card.isFinishButton(aButton))
			{
				Quest quest = card.getQuest();
				if (quest != null)
				{
					show(quest);
				}
				return;
			}
		}
		if (mTouchEnable)
		{
			if (!hasChildScene())
			{
				super.onPressed(aButton);
			}
		}
	}

	/**
	 * A result code equal to this scene's own id is absorbed with no action; every other code goes
	 * to the base class.
	 */
	@Override
	public BaseScene setResultCode(int aResultCode)
	{
		if (getSceneId() == aResultCode)
		{

		}
		else
		{
			return super.setResultCode(aResultCode);
		}
		return this;
	}

	/**
	 * Each clear of child scenes reruns refresh, so a promotion, reward or skip popup cleared this
	 * way moves the quest flow on.
	 */
	@Override
	public void clearChildScene()
	{
		super.clearChildScene();

		refresh();
	}

	/**
	 * Builds the layout once: a vertical divider, the progress bar with rank icon and shadow, the
	 * reward carousel, and the card list to the right of the divider. It then fills the layout
	 * through resetView.
	 */
	@Override
	protected void createScene()
	{
		mRewardHintShown = false;
		mQuestSetPending = false;
		mQuestGun = new Array<Integer>();
		mGunIds = new Array<Integer>();
		mSkillIds = new Array<Integer>();

		Sprite line2 = EntityHelper.createSprite("line_3.png");
		line2.setHeight(listTop + 4.5f * RGame.SCALE_FACTOR);
		line2.setPosition(RGame.CAMERA_HALF_WIDTH - line2.getWidth() * 0.5f, 107
				* RGame.SCALE_FACTOR);
		attachChild(line2);

		SliderBar pBar = SliderBar.newFromNamesFull("quest_progress",
				"quest_progress_bar", null, FontManager.getFont("font50.fnt"), 0, this);
		// The bar is centered within the left half of the screen.
		pBar.setPosition(RGame.CAMERA_HALF_WIDTH * 0.5f - pBar.getWidth() * 0.5f,
				176 * RGame.SCALE_FACTOR);
		pBar.setPercents(0, 0);
		pBar.setRange(500);
		mBarPool = pBar;

		RegionSprite rank = new RegionSprite(
				TextureCache.getRegion("rank_00.png"), RGame.vbo);
		this.mRankAnim = rank;
		// The rank icon sits on the bar's right end, overlapping it by a quarter of its width and
		// vertically centered on it.
		rank.setPosition(pBar.getX() + pBar.getWidth() - rank.getWidth() * 0.25F,
				pBar.getY() + pBar.getHeight() * 0.5F - rank.getHeight() * 0.5F);

		UncoloredSprite rankShadow = new UncoloredSprite(0, 0, TextureCache
				.getRegion("rank_00.png"), RGame.vbo);
		// The shadow is offset 3 scaled px right and down and attached before the icon, so it is
		// drawn beneath it.
		rankShadow.setPosition(rank.getX() + 3 * RGame.SCALE_FACTOR, mRankAnim.getY()
				+ 3 * RGame.SCALE_FACTOR);
		attachChild(rankShadow);

		attachChild(rank);

		Entity entity = EntityHelper.createTextAutoSizeColored(RES.quest_rank_up,
				FontManager.getFont("font60.fnt"),
				this, 0);
		entity.setPosition(40f * RGame.SCALE_FACTOR, 125 * RGame.SCALE_FACTOR);
		Text rewardText = EntityHelper.createTextAutoSizeColored(RES.quest_reward,
				FontManager.getFont("font60.fnt"),
				this, 0);

		unregisterTouchArea(rankButton);

		RewardCarousel carousel = new RewardCarousel(5F * 2F * RGame.SCALE_FACTOR, this);
		mRewardCarousel = carousel;
		attachChild(carousel);
		float y = RGame.CAMERA_HEIGHT - carousel.getHeight() - 90F * RGame.SCALE_FACTOR;
		// The carousel is centered within the left half of the screen, 90 scaled px above the
		// bottom.
		float x = (RGame.CAMERA_HALF_WIDTH - carousel.getWidth()) * 0.5F;
		carousel.setPosition(x, y);
		rewardText.setPosition(entity.getX(), y - rewardText.getHeight() - 15F * RGame.SCALE_FACTOR);

		// Screen width to the right of the divider; each card is created at this width.
		final float maxWidth3 = RGame.CAMERA_WIDTH - (line2.getX() + line2.getWidth());

		// list of cards.
		CardScroller<QuestCard2> mQuestList = new CardScroller<QuestCard2>(
				RGame.CAMERA_HALF_WIDTH,
				listTop + 4.5f * RGame.SCALE_FACTOR, RGame.vbo)
		{
			@Override
			public void initLayout()
			{
				leftMargin = 0;
				topMargin = 0;
				horizontalGap = 0;
				itemsPerLine = 1;
				orientation = 1;
			}
		};
		mQuestList.setPosition(line2.getX() + line2.getWidth(), 105
				* RGame.SCALE_FACTOR);
		mQuestController = GameData.getInstance().getPlayerProfile()
				.getTrophies();
		// newItem builds a card at maxWidth3, and bindItem attaches the quest at that list
		// position.
		PooledItemList<QuestCard2> dHolder = new PooledItemList<QuestCard2>()
		{
			@Override
			protected QuestCard2 newItem()
			{
				return QuestCard2.create(maxWidth3, tabWidth,
						QuestScene.this,
						QuestScene.this);
			}

			@Override
			protected void bindItem(QuestCard2 aItem, int aPosition)
			{
				aItem.bindQuest((Quest) mQuestController
						.getQuest(aPosition));
			}
		};
		mQuestList.setDataSource(dHolder);
		mQuestList.setScrollBarVisible(false);
		// A negative z-index followed by sortChildren draws the list below the other children.
		mQuestList.setZIndex(-2);
		mCardScroller = mQuestList;
		attachChild(mQuestList);
		sortChildren(true);

		// Debug-only button that forces a new quest set and reruns refresh; it is drawn fully
		// transparent.
		if (DebugFlags.isShareEnabled())
		{
			StateButton pb = EntityHelper.createImageButtonShort("b_share",
					"b_share_hold", QuestScene.this, QuestScene.this, new PressableSprite.PressListener()
					{
						@Override
						public void onPressed(PressableSprite aButton)
						{
							GameData.getInstance().getPlayerProfile()
									.getTrophies().updateQuestSet(true);
							refresh();
						}
					});
			pb.setPosition(RGame.CAMERA_WIDTH - 24F * RGame.SCALE_FACTOR - pb.getWidth(),
					57F * RGame.SCALE_FACTOR);
			pb.setAlpha(0F);
		}

		resetView();

		mRefreshPending = false;
	}

	/**
	 * Builds controller navigation from three pieces: a section for the card list, the previous
	 * and next keys routed to the reward carousel's arrow buttons, and a final section for the
	 * back button.
	 */
	@Override
	public FocusManager getFocusManager()
	{
		FocusManager fcmgr = super.getFocusManager();
		MappingList mlist = MappingList.create();
		mCardFocusMap = fcmgr.createFocusTargetWith(mCardScroller, mlist, true, true, false);

		fcmgr.addSection(MappingGroups.create().addGroup(mlist));
		fcmgr.addKeyCallback(MappingEvent.previous(), new Callback<Boolean>()
		{
			@Override
			public void onCallback(Boolean pCallbackValue)
			{
				PressableSprite button = mRewardCarousel.getPrevButton();
				// The press is forwarded through the title text's handler only for an existing,
				// enabled button that has a title text.
				if (button != null && button.isEnabled() && button.getTitleText() != null)
				{
					button.getTitleText().onPressed(button);
				}
			}
		});
		fcmgr.addKeyCallback(MappingEvent.next(), new Callback<Boolean>()
		{
			@Override
			public void onCallback(Boolean pCallbackValue)
			{
				PressableSprite button = mRewardCarousel.getNextButton();
				if (button != null && button.isEnabled() && button.getTitleText() != null)
				{
					button.getTitleText().onPressed(button);
				}
			}
		});
		fcmgr.addSection(MappingGroups.create()
				.addGroup(MappingList.create().addItem(FocusTarget.createFocus(backButton))));
		return fcmgr;
	}

	/**
	 * Runs the visibility check every frame; it does nothing unless the list has scrolled.
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed)
	{
		super.onManagedUpdate(pSecondsElapsed);
		updateCardVisibility();
	}
}
