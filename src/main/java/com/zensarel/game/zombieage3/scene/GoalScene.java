/*
 * A popup tab that lists goal cards and shows weekly milestone progress, a row of threshold labels
 * and a reward carousel. Each time the tab is shown, reload() decides between showing the goals
 * and showing a network wait scene. It skips the network check while the ad reward counter is
 * running, and otherwise sends the player to the wait scene when a game is in progress or the
 * network is down. Cards come from a pooled list that is bound by index to the quest manager.
 * Pressing a card's finish or double button runs completeGoal, which claims the reward, pops any
 * milestone reward and refreshes the cards and the highlighted day. The scene registers as a quest
 * listener, so onRefresh reruns reload. The backRequested flag, set by the wait-scene callbacks,
 * changes where back() goes.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ads.AdManager;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.ui.SliderBar;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.card.card.QuestRewardCard;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.RewardCarousel;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.quest.DailyHuntQuestManager;
import com.zensarel.game.zombieage3.quest.Quest;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.PooledItemList;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import callbacks.Callbacks;
import config.DebugFlags;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.util.call.Callback;

public class GoalScene extends TabbedPopupScene implements DailyHuntQuestManager.QuestListener
{
    private Text timeLeftText;
    private CardScroller<QuestRewardCard> cardList;
    /**
     * Both callbacks are created in createScene and handed to the wait scene by reload(), so
     * reload depends on createScene having run first.
     */
    private Callback<Integer> noNetCallback;
    private Callback<Integer> retryCallback;
    private boolean backRequested;
    /**
     * Null until the first reload(), which fetches the manager and registers this scene as a
     * listener.
     */
    private DailyHuntQuestManager quest;
    private RewardCarousel goalsPanel;
    /**
     * Seven threshold labels, one per milestone, laid out along the progress bar.
     */
    private Text[] dayTexts;
    private Text progressText;
    private SliderBar progressBar;
    /**
     * Created in getFocusManager and used by completeGoal and notifyShow to move focus back onto
     * the card list.
     */
    private FocusTarget inputMapping;

    public GoalScene()
    {
        super(25);
    }

    /**
     * Claims any pending milestone rewards. The reward popup is shown only when this scene is the
     * engine's current scene. The method returns true whenever rewards existed, even if the popup
     * was not shown, and in that case the rewards are still claimed.
     */
    private boolean showCompletedGoal()
    {
        DailyHuntQuestManager manager = GameData.getInstance().getPlayerProfile().getQuests();
        final Quest2 quest = manager.claimMilestoneRewards();

        if (quest != null && quest.hasRewards())
        {
            Scene scene = RGame.getContext().getEngine().getScene();
            if (scene != null && scene == this)
            {
                QuestRewardScene questRewardScene = SceneManager.getSceneByClass(QuestRewardScene.class);
                questRewardScene.showQuest(quest, RES.weekly_rewards, TextUtils.format(RES.goal_complete, TimeUtils.formatWithCommas(manager.getReachedMilestones()), manager.getProgressText())).showChildScene(this);
            }
            return true;
        }

        return false;
    }

    /**
     * The reward is claimed before the milestone check, so a goal that crosses a threshold pops
     * the milestone reward right away. The cards are refreshed next, which hides the claimed card.
     * Focus then moves to the next visible card, or to the back button when none is left.
     */
    private void completeGoal(Quest goal, int multiplier)
    {
        quest.claimQuestReward(goal, multiplier);
        showCompletedGoal();
        highlightDay(true);
        refreshCards();

        FocusManager focusManager = ControllerMapManager.getInstance().getMap(getSceneId());

        focusManager.focusTarget(inputMapping);
        if (!cardList.selectNextVisible(true))
        {
            focusManager.focusObject(backButton);
        }

    }

    /**
     * Called by the pooled list's bindItem. The card keeps its previous binding when the manager
     * isn't loaded yet or has no quest at idx.
     */
    private void assignGoal(QuestRewardCard card, int idx)
    {
        if (quest != null)
        {
            Quest q = quest.getQuestAt(idx);
            if (q != null)
            {
                card.bindQuest(q);
            }
        }
    }

    private void refreshGoals()
    {
        refreshCards();
        goalsPanel.setQuest(quest.getWeekRewards());
        // Not animated: the bar jumps straight to the current percentage.
        highlightDay(false);
    }

    private void reload()
    {
        // The manager is fetched only once, so the listener is registered at most once per scene
        // instance.
        if (quest == null)
        {
            quest = GameData.getInstance().getPlayerProfile().getQuests();
            quest.addListener(this);
        }

        boolean isHunting = false;
        TimeCounter timer = GameData.getInstance().getPlayerProfile().getOptions().getAdRewardCounter();
        // While the counter runs, the network check is skipped and the goals are shown directly.
        if (timer != null && timer.isRunning())
        {
            isHunting = true;
        }

        if (!isHunting)
        {
            boolean networkAvailable = MiscUtils.isNetworkAvailable(RGame.getContext());
            // Two cases lead here. Offline, the wait scene is not connecting and gets
            // noNetCallback. Online but mid-game, it is connecting and gets retryCallback.
            if (GameData.isPlaying() || !networkAvailable)
            {
                NetworkWaitScene sceneByClass = SceneManager.getSceneByClass(NetworkWaitScene.class);
                if (sceneByClass == null)
                {
                    // Without a wait scene, nothing is refreshed and the method returns.
                    return;
                }
                sceneByClass.setMessages(RES.network_getting_data, RES.network_take_awhile_to_get_data);

                if (!networkAvailable)
                {
                    sceneByClass.setConnecting(false);
                    sceneByClass.setCallback(noNetCallback);
                }
                else
                {
                    sceneByClass.setConnecting(true);
                    sceneByClass.setCallback(retryCallback);
                }

                if (this.hasChildScene())
                {
                    if (getChildScene() != sceneByClass)
                    {
                        // This returns early without refreshing goals. The wait scene's callback
                        // later either goes back or calls reload again.
                        sceneByClass.attachChildScene(this, true, true, null);
                    }
                }
                else
                {
                    sceneByClass.attachChildScene(this, true, true, null);
                }
                // The goals are not refreshed on this path; the chosen callback decides what
                // happens next.
                return;
            }
            else if (hasChildScene())
            {
                // Removes a leftover child, such as the wait scene from an earlier reload, before
                // the goals are shown.
                clearChildScene();
            }
        }
        else if (hasChildScene())
        {
            clearChildScene();
        }
        // Milestone rewards are claimed before the cards and the highlight are drawn, so the
        // highlight reflects the claimed state.
        showCompletedGoal();
        refreshGoals();
        updateTimeLeft();
    }

    private void onGoalRefresh()
    {

    }

    /**
     * Leaves the text unchanged when there is no counter. The week-day count is shown plus one, so
     * a count of 2 displays as 3.
     */
    private void updateTimeLeft()
    {
        TimeCounter timer = GameData.getInstance().getPlayerProfile().getOptions().getAdRewardCounter();
        if (timer != null)
        {
            String time = TimeUtils.formatDuration(timer.getRemainingMillis());
            TextUtils.setTextFormatted(timeLeftText, RES.goals_day_progress, GameData.getInstance().getPlayerProfile().getQuests().getWeekDays() + 1, time);
            updateHeaderText(timeLeftText);
        }
    }

    private void refreshCards()
    {
        // The pool is resized to the manager's pool size and the scroller is reset before the
        // claimed flags are applied to each card's bound quest.
        PooledItemList<QuestRewardCard> cardData = cardList.getDataSource();
        cardData.setCount(quest.getPoolSize());
        cardList.reset();
        int n = cardData.getCount();
        for (int i = 0; i < n; ++i)
        {
            final QuestRewardCard c = cardData.getItem(i);
            c.setClaimHidden(quest.isQuestClaimed(c.getQuest()));
        }
    }

    /**
     * day is the number of milestones reached. The carousel reveals and scrolls to index day-1,
     * and dayTexts[day], the next threshold, is tinted 0xFF0000 and scaled to 1.2. For example,
     * with 2 milestones reached the carousel goes to index 1 and the third label is highlighted.
     * When day is 7 or more, no label is highlighted. The animated path returns the value from
     * resolveValue; the other path returns 0.
     */
    private float highlightDay(boolean animated)
    {
        int day = quest.getReachedMilestones();
        goalsPanel.showUpTo(day - 1, false);
        goalsPanel.scrollTo(day - 1);
        float toProgress = 0;
        for (int i = 0; i < dayTexts.length; i++)
        {
            int color = (i == day) ? 0xFF0000 : 0;
            MiscUtils.tintEntity(dayTexts[i], color);
            dayTexts[i].setScale((i == day) ? 1.2f : 1f);
        }
        float progressPercent = quest.getProgressPercent();

        if (animated)
        {
            toProgress = progressBar.resolveValue(progressPercent, 0, false);
        }
        else
        {
            progressBar.setPercents(progressPercent, 0);
        }
        TextUtils.setTextFormatted(progressText, " (%s)", quest.getProgressText());
        onGoalRefresh();
        return toProgress;
    }

    @Override
    public void notifyShow(boolean instantly, Callback<Void> callback)
    {
        // backRequested must be cleared before reload, because the network callbacks set it and
        // it decides where back() goes.
        goalsTab.setMode(0);
        backRequested = false;
        reload();
        // The header is shown after reload(), so the time text has already been updated by then.
        showHeaderText(timeLeftText);
        super.notifyShow(instantly, callback);

        // While tabs are switching, the card selection is cleared. With no available quests, focus
        // goes to the back button. Otherwise focus goes to the card list and its first visible
        // card.
        if (TabbedScene.isSwitching() || GameData.getInstance().getPlayerProfile().getQuests().getAvailableQuestCount() <= 0)
        {
            if (TabbedScene.isSwitching())
            {
                cardList.setSelectedIndex(-1);
            }
            else
            {
                ControllerMapManager.getInstance().getMap(getSceneId()).focusObject(backButton);
            }
        }
        else
        {

            ControllerMapManager.getInstance().getMap(getSceneId()).focusTarget(inputMapping);
            cardList.selectNextVisible(true);

        }
    }

    @Override
    public void onPressed(PressableSprite pressableSprite)
    {

        // Scans every pooled card to find the one that owns the pressed sprite; presses that match
        // no card fall through to the base handler.
        PooledItemList<QuestRewardCard> cardData = cardList.getDataSource();
        int n = cardData.getCount();
        for (int i = 0; i < n; ++i)
        {
            final QuestRewardCard c = cardData.getItem(i);
            final Quest goal = c.getQuest();
            if (goal != null)
            {
                if (c.isDoubleButton(pressableSprite))
                {
                    // When no ad is ready, the button stays enabled and only the tracking event
                    // fires, but the press is still consumed by the return below.
                    if (AdManager.getInstance().hasReadyAd())
                    {
                        AdManager.adCallback = new Callbacks.Receiver() {

                            @Override
                            public void onData(Object param)
                            {
                                completeGoal(goal, 2);
                            }
                        };
                        // The ad callback claims the goal with multiplier 2, and the button is
                        // disabled so it can't be pressed again while the ad is pending.
                        AdManager.questManager = Quest3.create(0, 1).withTag("goal_x2");
                        AdManager.getInstance().tryShowAd(null);
                        pressableSprite.setEnabled(false);
                    }
                    EventTracking.onRequestRewardedAd("goal_x2");

                    return;
                }
                else if (c.isFinishButton(pressableSprite))
                {
                    // Disabled before the claim so a second tap can't claim the same goal twice.
                    pressableSprite.setEnabled(false);
                    completeGoal(goal, 1);
                    return;
                }
            }
        }
        super.onPressed(pressableSprite);
    }

    @Override
    public void back()
    {
        // The flag is consumed here, so only the first back() after a wait-scene callback is
        // redirected. Only last scene ids 56 and 60 are reopened; any other id falls through to
        // the base back().
        if (backRequested)
        {
            backRequested = false;
            if (TabbedScene.lastSceneId == 56 || TabbedScene.lastSceneId == 60)
            {
                SceneManager.showSceneById(TabbedScene.lastSceneId);
            }
            else
            {
                super.back();
            }
        }
        else
        {
            super.back();
        }
    }

    @Override
    public void onRefresh()
    {
        // Quest listener hook; it reruns the full reload, including the network check.
        reload();
    }

    @Override
    protected void createScene()
    {
        Sprite sep2 = new Sprite(0, 0, TextureCache.getRegion("line_3.png"), RGame.vbo);
        // The separator's height follows the list height, and the card list is placed starting at
        // its right edge.
        sep2.setHeight(listTop + RGame.SCALE_FACTOR * 4.5f);
        sep2.setPosition(RGame.CAMERA_HALF_WIDTH - 0.5f * sep2.getWidth(), RGame.SCALE_FACTOR * 107f);
        attachChild(sep2);

        SizedFont wbFont60 = FontManager.getFont("font60.fnt");
        SizedFont rFont60 = FontManager.getFont("sfont60.fnt");
        SizedFont wFont50 = FontManager.getFont("font50.fnt");

        progressBar = SliderBar.newFromNamesFull("weekly_progress", "weekly_progress_bar", null, wFont50, 0, this);
        progressBar.setPosition(0.5f * RGame.CAMERA_HALF_WIDTH - 0.5f * progressBar.getWidth(), RGame.SCALE_FACTOR * 176f);

        DailyHuntQuestManager manager = GameData.getInstance().getPlayerProfile().getQuests();

        // The loop below reads thresholds[0] to thresholds[6], so the manager must supply at least
        // seven thresholds.
        int[] thresholds = manager.getMilestoneThresholds();
        float[] dayXs = new float[]
        { 47, 92, 137, 182, 227, 272, 317 };
        float dayY = RGame.SCALE_FACTOR * 37f;
        dayTexts = new Text[7];

        for (int i = 0; i < dayTexts.length; i++)
        {
            Text dayText = EntityHelper.createTextAutoSizeColored(String.valueOf(thresholds[i]), wFont50, progressBar, 0);
            // The x values are unscaled centre points. For example, at scale 2 the first label is
            // centred at x 94.
            dayText.setPosition(dayXs[i] * RGame.SCALE_FACTOR - 0.5f * dayText.getWidth(), dayY);
            dayTexts[i] = dayText;
        }

        Text weeklyProgress = EntityHelper.createTextAutoSizeColored(RES.goals_weekly_progress, wbFont60, this, 0);
        weeklyProgress.setPosition(RGame.SCALE_FACTOR * 40f, RGame.SCALE_FACTOR * 125f);
        // Sized for 10 characters and placed just after the weekly progress label; highlightDay
        // fills it with " (progress)".
        progressText = EntityHelper.createTextColored("", 10, wbFont60, this, 0);
        progressText.setPosition(weeklyProgress.getX() + weeklyProgress.getWidth(), weeklyProgress.getY());

        Text rewardText = EntityHelper.createTextAutoSizeColored(RES.quest_reward, wbFont60, this, 0);

        attachChild(goalsPanel = new RewardCarousel(RGame.SCALE_FACTOR * 10f, this));
        // The carousel's bottom sits 90 scaled units above the camera bottom, and the carousel is
        // centred within the left half; the reward label goes 15 scaled units above it.
        float rewardY = RGame.CAMERA_HEIGHT - goalsPanel.getHeight() - RGame.SCALE_FACTOR * 90f;
        float pandelX = (RGame.CAMERA_HALF_WIDTH - goalsPanel.getWidth()) * 0.5f;
        goalsPanel.setPosition(pandelX, rewardY);
        rewardText.setPosition(weeklyProgress.getX(), rewardY - rewardText.getHeight() - RGame.SCALE_FACTOR * 15f);

        cardList = new CardScroller<QuestRewardCard>(RGame.CAMERA_HALF_WIDTH, listTop + RGame.SCALE_FACTOR * 4.5f, RGame.vbo) {

            @Override
            public void initLayout()
            {
                // One card per line with no margins or gaps.
                leftMargin = 0;
                topMargin = 0;
                horizontalGap = 0;
                itemsPerLine = 1;
                orientation = 1;
            }
        };
        cardList.setPosition(sep2.getX() + sep2.getWidth(), RGame.SCALE_FACTOR * 105f);

        // Cards fill the width from the separator's right edge to the screen edge.
        final float remainingWidth = RGame.CAMERA_WIDTH - (sep2.getX() + sep2.getWidth());
        PooledItemList<QuestRewardCard> cardData = new PooledItemList<QuestRewardCard>() {
            @Override
            protected QuestRewardCard newItem()
            {
                return QuestRewardCard.create2(remainingWidth, tabWidth, GoalScene.this, GoalScene.this);
            }

            @Override
            protected void bindItem(QuestRewardCard item, int pos)
            {
                assignGoal(item, pos);
            }
        };
        cardList.setDataSource(cardData);
        cardList.setScrollBarVisible(false);
        // Z index -2 puts the list behind its siblings once sortChildren runs below.
        cardList.setZIndex(-2);
        attachChild(cardList);

        // The buffer is sized from the goals_time_left string plus 15 characters.
        timeLeftText = EntityHelper.createTextOn("", RES.goals_time_left.length() + 15, rFont60, this);
        timeLeftText.setX(RGame.CAMERA_WIDTH - RGame.SCALE_FACTOR * 204f);
        timeLeftText.setY(RGame.SCALE_FACTOR * 81f - 0.5f * timeLeftText.getHeight());
        updateTimeLeft();

        // refresh the countdown once per second
        timeLeftText.registerUpdateHandler(new TimerHandler(1f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler)
            {
                // The TimerHandler is reset on each tick so that it keeps firing every second.
                pTimerHandler.reset();
                updateTimeLeft();
            }
        }));

        sortChildren(true);

        noNetCallback = new Callback<Integer>() {
            @Override
            public void onCallback(Integer pCallbackValue)
            {
                // The flag is set before back() so that back() can redirect to the last tabbed
                // scene.
                backRequested = true;
                // we does not have internet, we can only back here
                back();
            }
        };

        retryCallback = new Callback<Integer>() {
            @Override
            public void onCallback(Integer pCallbackValue)
            {
                // While a game is in progress, the callback goes back. Otherwise it reloads, which
                // can show the wait scene again if the network is still unavailable.
                backRequested = true;
                if (GameData.isPlaying())
                {
                    Logger.info("GoalScene::onCallback() - onBack()");
                    GoalScene.this.back();
                }
                else
                {
                    Logger.info("GoalScene::onCallback() - reload()");
                    reload();
                }
            }
        };

        if (DebugFlags.isDebug())
        {
            // A debug-only button, fully transparent, that calls finish() on the ad reward
            // counter.
            final StateButton doneBtn = EntityHelper.createImageButtonShort("b_share", "b_share_hold", this, this, new PressableSprite.PressListener() {

                @Override
                public void onPressed(PressableSprite pressedSprite)
                {
                    TimeCounter timer = GameData.getInstance().getPlayerProfile().getOptions().getAdRewardCounter();
                    if (timer != null)
                    {
                        timer.finish();
                    }
                }
            });
            doneBtn.setPosition(RGame.CAMERA_WIDTH - RGame.SCALE_FACTOR * 24 - doneBtn.getWidth(), RGame.SCALE_FACTOR * 57f);
            doneBtn.setAlpha(0);
        }

    }

    @Override
    public FocusManager getFocusManager()
    {

        FocusManager fm = super.getFocusManager();

        MappingList cards = MappingList.create();

        // Sets inputMapping here, so completeGoal and notifyShow need this method to have run
        // first.
        inputMapping = fm.createFocusTargetWith(cardList, cards, true, true, false);

        fm.addSection(MappingGroups.create().addGroup(cards));

        // The left and right keys act on the carousel's previous and next buttons. Each press is
        // forwarded through the button's title text only when the button exists and is enabled.
        fm.addKeyCallback(MappingEvent.left(), new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean pOnKey)
            {
                PressableSprite touchSprite = goalsPanel.getPrevButton();

                if (touchSprite != null && touchSprite.isEnabled())
                {
                    if (touchSprite.getTitleText() != null)
                    {
                        touchSprite.getTitleText().onPressed(touchSprite);
                    }
                }

            }
        });

        fm.addKeyCallback(MappingEvent.right(), new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean pOnKey)
            {
                PressableSprite touchSprite = goalsPanel.getNextButton();

                if (touchSprite != null && touchSprite.isEnabled())
                {
                    if (touchSprite.getTitleText() != null)
                    {
                        touchSprite.getTitleText().onPressed(touchSprite);
                    }
                }

            }
        });

        MappingList controlList = MappingList.create().addItem(FocusTarget.createFocus(backButton));
        // The back button gets its own section after the cards.
        fm.addSection(MappingGroups.create().addGroup(controlList));

        return fm;
    }
}
