/*
 * Runs an event screen that stacks a tiered progress panel, a rank-bracket reward panel and a note
 * card inside one content card, which a CardScroller moves vertically. createContent builds all
 * widgets and stores the event manager last. Each notifyShow calls applyEventData, which binds the
 * event to both panels and refreshes the countdown, progress rows and ranking rows. It then
 * rebuilds the controller focus groups for the rows it just filled. A repeating one-second timer
 * keeps the countdown current, closing a child scene schedules a progress refresh, and the play
 * button selects a mission by event type before opening the loading scene.
 */
package com.zensarel.game.zombieage3.scene;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.ControllerMapping;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.Focusable;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.IntListData;
import com.zensarel.game.fw.sprite.RegionSprite;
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
import com.zensarel.game.zombieage3.card.ItemSelector;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.dataparse.MissionData;
import com.zensarel.game.zombieage3.datasaver.BackupGroup;
import com.zensarel.game.zombieage3.gui.CountBadge;
import com.zensarel.game.zombieage3.gui.RewardCarousel;
import com.zensarel.game.zombieage3.gui.StateButton;
import com.zensarel.game.zombieage3.gui.ValueTextLabel;
import com.zensarel.game.zombieage3.map.MapInfo;
import com.zensarel.game.zombieage3.quest.Quest;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.QuestRules;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.GameEventManager;
import com.zensarel.game.zombieage3.utils.PooledItemList;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TaskRegistry;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.shader.PositionColorShaderProgram;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;
import org.andengine.util.modifier.IModifier;

/**
 * Scene that presents the active event; the value 60 passed to the superclass constructor is kept
 * as is.
 */
public class GameDirector extends HeaderScene {

    // ── UI ──────────────────────────────────────────────────────────────────
    private EventProgressHud progressHud;
    private RankingHud       rankingHud;
    /**
     * Parent card holding progressHud, rankingHud and noteCard top to bottom; its height is kept
     * equal to their sum by updateContentHeight.
     */
    private ItemSelector     contentCard;
    /**
     * Fixed-height card with the centered reward note, placed below the ranking panel.
     */
    private ItemSelector     noteCard;
    /**
     * Countdown text shown in the header and rewritten every second by refreshTimer.
     */
    private Text             timeText;
    private StateButton      playButton;
    private StateButton      equipButton;
    /**
     * Scroller holding the single contentCard; controller focus moves its content along Y to bring
     * rows into view.
     */
    private CardScroller<ItemSelector> cardScroller;

    // ── State ────────────────────────────────────────────────────────────────
    private boolean leaderboardOpened;
    /**
     * Set by refreshTimer when the event can restart, and consumed by back() to pick where to go.
     */
    private boolean exitPending;
    /**
     * False until the first progress bind, which sets the bar percent directly; later binds go
     * through resolveValue instead.
     */
    private boolean progressReady;

    // ── Event manager ────────────────────────────────────────────────────────
    private GameEventManager activeQuest;

    // ── Inner item for the event target list ─────────────────────────────────
    public final class RewardItem2 extends ListItem {

        /**
         * Tick overlay shown only when the row's reward has been claimed.
         */
        private Sprite            checkedBox;
        private ValueTextLabel    countLabel;

        /**
         * Row for one progress tier: a selection box on the left, the target value to its right,
         * and the reward carousel from ListItem.
         */
        public RewardItem2() {
            super();
            float s = RGame.SCALE_FACTOR;
            Sprite bg = EntityHelper.createSpriteOn("event_selectbox.png", this);
            countLabel = ValueTextLabel.create(10, FontManager.getFont("font60.fnt"),
                    FontManager.getFont("font50.fnt"), RGame.vbo, this, 0);
            checkedBox = EntityHelper.createSpriteOn("event_selectbox_checked.png", bg);
            // Placed relative to the box: 10*s left of it and overhanging its bottom edge by 5*s.
            checkedBox.setPosition(-10 * s, bg.getHeight() - checkedBox.getHeight() + 5 * s);
            bg.setY(getHeight() * 0.5f - bg.getHeight() * 0.5f);
            bg.setX(50 * s);
            countLabel.setX(bg.getX() + bg.getWidth() + 15 * s);
        }

        /**
         * Tier rows never accept a selection, whatever data is passed.
         */
        public boolean canSelect(Object data) { return false; }

        /**
         * Binds the tier's rewards, right-aligning the carousel through bindQuest. Only a claimed
         * tier with a quest gets all rewards revealed; otherwise the carousel keeps what setQuest
         * gave it. The label is re-centered vertically because new text can change its height.
         */
        public void setReward(String text, Quest2 quest, boolean completed) {
            bindQuest(quest);
            if (completed && quest != null) {
                rewardFrame.showAll(false, false);
            }
            TextUtils.setTextTruncated(countLabel, text);
            checkedBox.setVisible(completed);
            countLabel.setY(getHeight() * 0.5f - countLabel.getHeight() * 0.5f);
        }
    }

    // ── Inner item for the ranking row ───────────────────────────────────────
    public final class RankingItem extends ListItem {

        /**
         * Inclusive rank bracket this row rewards, filled by setRankData.
         */
        private int  rangeStart, rangeEnd;
        private Text rankLabel;

        /**
         * Row for one rank bracket: a small "rank" header and the bracket text, both centered on x
         * = 90*s.
         */
        public RankingItem() {
            super();
            float s      = RGame.SCALE_FACTOR;
            float center = 90 * s;

            Text rankHeader = EntityHelper.createTextAutoSizeColored(
                    RES.rank, FontManager.getFont("font60.fnt"), this, 0);
            rankHeader.setY(6 * s);
            rankHeader.setX(center - rankHeader.getWidth() * 0.5f);

            rankLabel = EntityHelper.createTextColored(
                    "1 - 2", 20, FontManager.getFont("font80.fnt"), this, 0);
            rankLabel.setY(40 * s);
            rankLabel.setX(center - rankLabel.getWidth() * 0.5f);
        }

        /**
         * Inclusive on both ends: a bracket 4 to 10 matches ranks 4 and 10.
         */
        public boolean isInRange(long rank) {
            return rank >= rangeStart && rank <= rangeEnd;
        }

        /**
         * Stores the bracket and shows it as "start-end", or only the end value when start is 1.
         * With brackets from setData 1..1 and 2..3 the labels read "1" and "2-3".
         */
        public void setRankData(Quest2 quest, int start, int end) {
            rangeStart = start;
            rangeEnd   = end;

            TextUtils.setTextTruncated(rankLabel,
                    start != 1
                        ? TextUtils.format("%d-%d", start, rangeEnd)
                        : TextUtils.format("%d", end));

            // Re-centers on the same 90*s axis as the header, since the new text width differs.
            rankLabel.setX(RGame.SCALE_FACTOR * 90 - rankLabel.getWidth() * 0.5f);
            bindQuest(quest);
        }
    }

    // ── Abstract scrollable panel backed by an ItemList ──────────────────────
    public abstract class ScrollPanel<T extends ListItem> extends ItemSelector {

        /**
         * Rows below the header band; its height grows as rows are requested.
         */
        protected ItemList<T> itemList;

        /**
         * Builds a full-width tinted header band 132*s tall with the row list directly under it.
         * Rows are created lazily by getOrCreateItem, so the subclass's createItem is not invoked
         * while this constructor runs.
         */
        public ScrollPanel() {
            super(0, 0);
            float s         = RGame.SCALE_FACTOR;
            float headerH   = 132 * s;

            Rectangle header = new Rectangle(0, 0, RGame.CAMERA_WIDTH, headerH, RGame.vbo);
            header.setColor(0.8784314f, 0.92156863f, 0.9490196f);
            attachChild(header);

            itemList = new ItemList<T>(this) {
                @Override
                protected T createItem() { return ScrollPanel.this.createItem(); }
            };
            itemList.setY(headerH);

            width  = RGame.CAMERA_WIDTH;
            // The list is empty here, so the panel's initial height is just the header band.
            height = itemList.getY() + itemList.getHeight();
        }

        protected abstract T createItem();

        /**
         * Recomputes the panel size after its rows change, then lets the outer scene restack the
         * three cards.
         */
        protected void updateListLayout() {
            width  = RGame.CAMERA_WIDTH;
            height = itemList.getY() + itemList.getHeight();
            updateContentHeight();
        }
    }

    // ── Generic item-list layout ─────────────────────────────────────────────
    public abstract class ItemList<T extends ListItem> extends Entity {

        /**
         * Row pool; rows are only hidden, never removed, so index i always maps to the same row
         * object.
         */
        private Array<T> items       = new Array<T>();
        /**
         * Bottom edge of the lowest row requested since the last hideItems; reported as this
         * list's height.
         */
        private float    contentHeight;

        public ItemList(IEntity parent) {
            // Centers the rows horizontally: (camera width - 730*s) / 2.
            setX((RGame.CAMERA_WIDTH - ListItem.ITEM_WIDTH * RGame.SCALE_FACTOR) * 0.5f);
            if (parent != null) parent.attachChild(this);
        }

        /**
         * Hides every pooled row and zeroes the height, so a refill starts from an empty layout.
         */
        public void hideItems() {
            for (int i = 0; i < items.size; i++) items.get(i).setVisible(false);
            contentHeight = 0;
        }

        public int getItemCount() { return items.size; }

        /**
         * Returns row index, reusing and reshowing a pooled row or creating one. A new row goes at
         * slot items.size, so callers ask for indexes upward from 0, as both callers here do. With
         * 90-pixel rows at scale 1, row 2 sits at y=180 and lifts the height to 270. Negative
         * indexes yield null.
         */
        public T getOrCreateItem(int index) {
            if (index < 0) return null;
            T item;
            if (index < items.size) {
                item = items.get(index);
                item.setVisible(true);
            } else {
                item = createItem();
                attachChild(item);
                item.setY(items.size * item.getHeight());
                items.add(item);
            }
            float bottom = item.getY() + item.getHeight();
            if (contentHeight < bottom) contentHeight = bottom;
            return item;
        }

        protected abstract T createItem();

        /**
         * Overrides the entity height with the laid-out row extent, which ScrollPanel adds to its
         * header height.
         */
        public float getHeight() { return contentHeight; }
    }

    // =========================================================================
    // EventProgressHud
    // =========================================================================
    public final class EventProgressHud extends ScrollPanel<RewardItem2> {

        private RegionSprite        headIcon;
        private Text                progressValue;
        private Entity              labelLayer;
        private SliderBar           progressBar;
        private Text[]              rewardLabels;
        /**
         * Five unscaled x positions along the bar where tier tick labels are centered; the
         * constructor scales them.
         */
        private int[]               thresholds = {61, 146, 256, 394, 606};
        private Text                nextTargetLabel;

        public EventProgressHud() {
            super();

            // Scales this instance's own array once, so later code reads screen-space positions.
            for (int i = 0; i < thresholds.length; i++) {
                thresholds[i] = (int)(thresholds[i] * RGame.SCALE_FACTOR);
            }

            float s = RGame.SCALE_FACTOR;
            SizedFont labelFont = FontManager.getFont("font50.fnt");
            SizedFont bodyFont  = FontManager.getFont("font60.fnt");

            headIcon = EntityHelper.createPlainSpriteOn("i_zhead1", this);

            progressValue = EntityHelper.createTextColored(
                    "", 10, bodyFont, this, 0xFF0000);

            // Bar built from the track and fill sprites, then right-aligned 60*s from the camera
            // edge.
            progressBar = SliderBar.newFromSpritesFull(
                    EntityHelper.createSprite("event_progress"),
                    EntityHelper.createSprite("event_progress_bar"),
                    null, labelFont, 0, s * 2, this);
            progressBar.setPosition(
                    RGame.CAMERA_WIDTH - progressBar.getWidth() - 60 * s,
                    66 * s);

            headIcon.setX(50 * s);

            // Tick labels live on a layer inside the bar, so their x values are measured from the
            // bar's left edge like the thresholds.
            labelLayer = new Entity();
            progressBar.attachChild(labelLayer);

            rewardLabels = new Text[5];
            for (int i = 0; i < rewardLabels.length; i++) {
                rewardLabels[i] = EntityHelper.createTextColored(
                        "", 20, labelFont, labelLayer, 0);
            }

            // Shows the next target text near the top-left of the header band.
            nextTargetLabel = EntityHelper.createTextColored(
                    "", 150, bodyFont, this, 0);
            nextTargetLabel.setPosition(30 * s, 21 * s);
        }

        @Override
        protected RewardItem2 createItem() { return new RewardItem2(); }

        /**
         * Refills one row per tier value with its target, rewards and claimed state. Id 44 formats
         * targets with formatNumber, other ids with formatWithCommas. The last row hides its
         * divider. With no mission data the list stays empty and contributes zero height.
         */
        public void refreshItems() {
            itemList.hideItems();

            MissionData data = activeQuest.getQuests();
            if (data != null) {
                int count       = data.getValueCount();
                boolean  isRace = activeQuest.getCurrentQuest().getId() == 44;

                for (int i = 0; i < count; i++) {
                    RewardItem2 item = itemList.getOrCreateItem(i);
                    if (item != null) {
                        int    target = activeQuest.getQuestTarget(i);
                        String label  = isRace
                                ? TextUtils.formatNumber(target)
                                : TimeUtils.formatWithCommas(target);
                        item.setReward(label, data.getObjective(i), activeQuest.isQuestRewardClaimed(i));
                        item.setDividerVisible(i != count - 1);
                    }
                }
            }

            updateListLayout();
        }

        /**
         * Shows the progress value between the head icon and the bar and lays the three out. Room
         * is reserved for at least "000", or the text plus a space, so small values don't shift
         * things. The group is centered but starts no further right than 50*s. At scale 1 with an
         * 800 camera and a 500 total, (800-500-10)/2 = 145 is capped to 50. The bar mirrors that
         * margin from the right edge.
         */
        public void layoutProgress(int value, boolean isKillMode) {
            TextUtils.setTextTruncated(progressValue, isKillMode
                    ? TextUtils.formatNumber(value)
                    : TimeUtils.formatWithCommas(value));

            float s = RGame.SCALE_FACTOR;
            // Icon centered on y = 80*s; the value text is centered on the icon.
            headIcon.setY(s * 80 - headIcon.getHeight() * 0.5f);
            progressValue.setY(headIcon.getY() + (headIcon.getHeight() - progressValue.getHeight()) * 0.5f);

            float totalWidth = headIcon.getWidth()
                    + Math.max(progressValue.getWidth(),
                               FontUtils.measureText(progressValue.getFont(),
                                   progressValue.getText().length() < 3
                                       ? "000"
                                       : TextUtils.format("%s ", progressValue.getText())))
                    + progressBar.getWidth();

            float startX = (RGame.CAMERA_WIDTH - totalWidth - s * 10) * 0.5f;
            if (startX > 50 * s) startX = 50 * s;

            headIcon.setX(startX);
            progressValue.setX(headIcon.getX() + headIcon.getWidth());
            progressBar.setX(RGame.CAMERA_WIDTH - progressBar.getWidth() - startX - 10 * s);
        }

        /**
         * Binds event data: picks the head icon from mission type (getAmmoCount) and subtype
         * (getCoinCount), labels the ticks, then positions the bar between the reached and next
         * targets.
         */
        @Override
        public void bindQuest(Object data) {
            MissionData missionData = (MissionData) data;
            if (missionData != null) {
                Logger.info("EventScene::refresh() ", missionData.getAmmoCount(), missionData.getCoinCount());

                // Types 3 and 14 use per-subtype head images; 42 uses collect icons by subtype; 44
                // uses the racing icon; other types keep the current icon.
                switch (missionData.getAmmoCount()) {
                    case 3:
                        if (missionData.getCoinCount() == 200) {
                            headIcon.setTextureRegion(TextureCache.getRegion("i_halloween_zombie.png"));
                        } else if (missionData.getCoinCount() == 201) {
                            headIcon.setTextureRegion(TextureCache.getRegion("i_zhead201.png"));
                        } else if (missionData.getCoinCount() == 203) {
                            headIcon.setTextureRegion(TextureCache.getRegion("i_zhead203.png"));
                        } else if (missionData.getCoinCount() == 204) {
                            headIcon.setTextureRegion(TextureCache.getRegion("i_zhead204.png"));
                        } else if (missionData.getCoinCount() == 202) {
                            headIcon.setTextureRegion(TextureCache.getRegion("i_zhead202.png"));
                        } else if (missionData.getCoinCount() == 14) {
                            // Subtype 14 reuses the i_zhead13 image; unlisted subtypes build the
                            // file name from the number.
                            headIcon.setTextureRegion(TextureCache.getRegion("i_zhead13.png"));
                        } else {
                            headIcon.setTextureRegion(TextureCache.getRegion("i_zhead" + missionData.getCoinCount() + ".png"));
                        }
                        break;
                    case 14:
                        if (missionData.getCoinCount() == 14) {
                            headIcon.setTextureRegion(TextureCache.getRegion("i_zhead13.png"));
                        } else {
                            headIcon.setTextureRegion(TextureCache.getRegion("i_zhead" + missionData.getCoinCount() + ".png"));
                        }
                        break;
                    case 42:
                        switch (missionData.getCoinCount()) {
                            case 6:  headIcon.setTextureRegion(TextureCache.getRegion("icon_mission_collect_6.png")); break;
                            case 5:  headIcon.setTextureRegion(TextureCache.getRegion("i_noel_event.png"));            break;
                            case 4:  headIcon.setTextureRegion(TextureCache.getRegion("i_halloween_candy.png"));       break;
                            case 3:  headIcon.setTextureRegion(TextureCache.getRegion("icon_mission_collect_3.png")); break;
                            case 2:  headIcon.setTextureRegion(TextureCache.getRegion("icon_mission_collect_2.png")); break;
                            default: headIcon.setTextureRegion(TextureCache.getRegion("icon_mission_collect.png"));   break;
                        }
                        break;
                    case 44:
                        headIcon.setTextureRegion(TextureCache.getRegion("icon_mission_racing.png"));
                        break;
                    default:
                        break;
                }

                Quest currentQuest = activeQuest.getCurrentQuest();
                boolean isRace = currentQuest.getId() == 44;

                int valueCount = missionData.getValueCount();
                for (int i = 0; i < valueCount; i++) {
                    int    target = activeQuest.getQuestTarget(i);
                    // Each tier's label is centered on its threshold and placed 3*s above the
                    // bar's bottom edge.
                    float  x      = thresholds[i];
                    Text   tick   = rewardLabels[i];
                    TextUtils.setTextTruncated(tick, isRace ? TextUtils.formatNumber(target) : TimeUtils.formatWithCommas(target));
                    tick.setPosition(x - tick.getWidth() * 0.5f, progressBar.getHeight() - RGame.SCALE_FACTOR * 3);
                }

                // Current progress drives both the bar position and the value text.
                int currentValue = currentQuest.getProgress();

                float prevTarget = 0;
                float prevX      = 0;
                // Keeps the last reached target and its tick x, which is the highest reached one
                // when targets ascend.
                for (int i = 0; i < valueCount; i++) {
                    int target = activeQuest.getQuestTarget(i);
                    if (currentValue >= target) {
                        prevTarget = target;
                        prevX      = thresholds[i];
                    }
                }

                // Scans downward, so the lowest unreached target wins. If every target is reached,
                // the defaults remain: the last target for the label, x 0 and value 1.
                int   nextTarget      = activeQuest.getQuestTarget(missionData.getValueCount() - 1);
                float nextX           = 0;
                float nextTargetValue = 1;
                for (int i = valueCount - 1; i >= 0; i--) {
                    int target = activeQuest.getQuestTarget(i);
                    if (currentValue < target) {
                        nextTargetValue = target;
                        nextX           = thresholds[i];
                        nextTarget      = target;
                    }
                }

                // Interpolates the bar position between the surrounding target ticks.
                float range      = nextTargetValue - prevTarget;
                // Example at scale 1: targets 100 and 200 at ticks 61 and 146 with progress 150
                // give 61 + 85*50/100 = 103.5; on a 600-wide bar that is 17 percent.
                float rangeWidth = nextX - prevX;
                int percent;
                if (range != 0) {
                    percent = (int) ((prevX + rangeWidth * (currentValue * 1f - prevTarget) / range) * 100f / progressBar.getWidth());
                } else {
                    percent = 0;
                }
                // Values past the end are capped at a full bar.
                if (percent > 100) percent = 100;

                if (progressReady) {
                    progressBar.resolveValue(percent, 0, false);
                } else {
                    progressReady = true;
                    progressBar.setPercents(percent, 0);
                }

                // The id-44 flag doubles as layoutProgress's kill-mode flag, choosing the same
                // number format as the tick labels.
                layoutProgress(currentQuest.getProgress(), isRace);
                TextUtils.setTextFormatted(nextTargetLabel,
                        RES.event_next_target,
                        isRace ? currentQuest.getTargetText(nextTarget) : currentQuest.getTargetText(nextTarget));
            }
        }
    }

    // =========================================================================
    // RankingHud
    // =========================================================================
    public final class RankingHud extends ScrollPanel<RankingItem> {

        /**
         * Player's rank shown top right; red, or the n/a text when there is no rank.
         */
        private Text          rankText;
        private StateButton   leaderboardButton;
        private Rectangle     highlightBar;
        /**
         * Rank last laid out; onManagedUpdate compares against it to relayout only on change.
         */
        private long          currentRank;

        /**
         * Builds the ranking header: reward title over the leaderboard button on the left, rank
         * title and value centered on x = camera width - 120*s on the right.
         */
        public RankingHud() {
            super();

            float s = RGame.SCALE_FACTOR;
            SizedFont titleFont = FontManager.getFont("font60.fnt");
            SizedFont valueFont = FontManager.getFont("font80.fnt");

            Text rewardTitle = EntityHelper.createTextAutoSizeColored(
                    RES.ranking_rewards, titleFont, this, 0);
            rewardTitle.setPosition(30 * RGame.SCALE_FACTOR, 21 * s);

            Text rankTitle = EntityHelper.createTextAutoSizeColored(
                    RES.rank, titleFont, this, 0);
            rankTitle.setPosition(RGame.CAMERA_WIDTH - 120 * s - rankTitle.getWidth() * 0.5f, 21 * s);

            rankText = EntityHelper.createTextColored(
                    "", 10, valueFont, this, 0xFF0000);
            rankText.setPosition(RGame.CAMERA_WIDTH - 120 * s - rankText.getWidth() * 0.5f, 60 * s);

            leaderboardButton = EntityHelper.createImageButtonShort(
                    "b_leaderboard2.png", "b_leaderboard2_hold.png",
                    this, GameDirector.this,
                    new PressableSprite.PressListener() {
                        @Override
                        public void onPressed(PressableSprite control) {
                            // Opens the leaderboard popup over this scene. The first press passes
                            // true to fetchLeaderboard and later presses pass false. The flag is
                            // set only when the popup scene exists.
                            LeaderboardPopup board = SceneManager.getSceneByClass(LeaderboardPopup.class);
                            if (board != null) {
                                board.setRankData(activeQuest.fetchLeaderboard(!leaderboardOpened))
                                     .showChildScene(GameDirector.this);
                                leaderboardOpened = true;
                            }
                        }
                    });
            leaderboardButton.setPosition(80 * s, 60 * s);
            // Centers the reward title over the leaderboard button.
            rewardTitle.setX(leaderboardButton.getX() + leaderboardButton.getWidth() * 0.5f
                    - rewardTitle.getWidth() * 0.5f);

            // One row-sized highlight kept behind the rows by z-index -1; sortChildren applies
            // that order. It lives in the list so its y uses row coordinates.
            highlightBar = new Rectangle(0, 0,
                    ListItem.ITEM_WIDTH * s, ListItem.ITEM_HEIGHT * s, RGame.vbo);
            MiscUtils.tintEntity(highlightBar, 0xFFFBDA);
            highlightBar.setZIndex(-1);
            highlightBar.setVisible(false);
            itemList.attachChild(highlightBar);
            itemList.sortChildren();
        }

        /**
         * Ranking data arrives through setData, so the shared bind hook does nothing here.
         */
        @Override
        public void bindQuest(Object data) {}

        @Override
        protected RankingItem createItem() { return new RankingItem(); }

        /**
         * Shows the rank (or n/a when it is 0 or below), re-centers it, and moves the highlight to
         * the matching bracket row.
         */
        private void updateHighlight(long rank) {
            currentRank = rank;
            if (currentRank > 0) {
                TextUtils.setTextTruncated(rankText, TimeUtils.formatWithCommas(currentRank));
            } else {
                TextUtils.setTextTruncated(rankText, RES.na);
            }
            rankText.setX(RGame.CAMERA_WIDTH - 120 * RGame.SCALE_FACTOR
                    - rankText.getWidth() * 0.5f);

            highlightBar.setVisible(false);
            int count = itemList.getItemCount();
            // Rows hidden by the last refill are skipped. Only the row whose bracket holds the
            // rank has all its rewards shown and the highlight behind it.
            for (int i = 0; i < count; i++) {
                RankingItem item = itemList.items.get(i);
                if (!item.isVisible()) continue;
                if (item.isInRange(currentRank)) {
                    highlightBar.setVisible(true);
                    // Matches getOrCreateItem's placement of row i at i times the row height.
                    highlightBar.setY(i * highlightBar.getHeight());
                    item.getRewardFrame().showAll(false, false);
                } else {
                    item.getRewardFrame().resetItems();
                }
            }
        }

        /**
         * Builds one row per bracket, taking the shorter of the reward and rank lists. Each count
         * is a bracket's upper bound and the bracket starts one past the previous bound, the first
         * at 1: counts 1, 3, 10 give 1..1, 2..3 and 4..10. Rows are filled before the highlight is
         * placed, then the panel is resized.
         */
        public void setData(DataGroup quests, IntListData counts, long rank) {
            Logger.info("EventGlobalRankHud::setData() rank", rank);

            itemList.hideItems();

            int itemCount = Math.min(quests.childCount(), counts.size());
            highlightBar.setVisible(false);

            for (int i = 0; i < itemCount; i++) {
                int customRank = counts.get(i);
                int lo = i > 0 ? counts.get(i - 1) + 1 : 1;
                RankingItem item = itemList.getOrCreateItem(i);
                if (item != null) item.setRankData(quests.getTypedChild(i, Quest2.class), lo, customRank);
            }

            updateHighlight(rank);
            updateListLayout();
        }

        /**
         * Polls the global rank every frame once game data is ready and relayouts only when it
         * differs from the shown one.
         */
        @Override
        protected void onManagedUpdate(float delta) {
            super.onManagedUpdate(delta);
            if (GameData.isGameReady() && activeQuest != null) {
                long rank = activeQuest.getGlobalRank();
                if (rank != currentRank) updateHighlight(rank);
            }
        }
    }

    // =========================================================================
    // ListItem
    // =========================================================================
    public class ListItem extends RectangularShape implements Focusable {

        /**
         * Up to five reward slots shown on the row's right side.
         */
        protected RewardCarousel rewardFrame;
        private Rectangle        divider;

        private static final int FRAME_INSET = 32;
        private static final int SLOT_COUNT  = 5;

        /**
         * Unscaled row size; every use multiplies by the scale factor.
         */
        public static final int ITEM_WIDTH  = 730;
        public static final int ITEM_HEIGHT = 90;

        /**
         * Row container sized 730x90 at scale. It supplies no vertex buffer and updates no
         * vertices, and gives layout a fixed height and controller focus a target.
         */
        public ListItem() {
            super(0, 0, ITEM_WIDTH * RGame.SCALE_FACTOR,
                    ITEM_HEIGHT * RGame.SCALE_FACTOR, PositionColorShaderProgram.getInstance());

            float s = RGame.SCALE_FACTOR;

            rewardFrame = new RewardCarousel(
                    "reward_frame_4.png", "reward_frame_5.png",
                    FRAME_INSET * s, false,
                    FontManager.getFont("sfont50.fnt"),
                    FontManager.getFont("sfont40.fnt"),
                    0xFFFFFF, 1f, 0, null, SLOT_COUNT);
            attachChild(rewardFrame);

            divider = new Rectangle(0, 0, ITEM_WIDTH * s, 3.5f * s, RGame.vbo);
            attachChild(divider);
            divider.setY(ITEM_HEIGHT * s - divider.getHeight());
            divider.setColor(0.8784314f, 0.92156863f, 0.9490196f);

            // Centers the carousel vertically in the space above the divider.
            rewardFrame.setY(getHeight() * 0.5f
                    - rewardFrame.getHeight() * 0.5f
                    - divider.getHeight() * 0.5f);
            rewardFrame.setFrameInteractive(false);
        }

        public RewardCarousel getRewardFrame() { return rewardFrame; }

        /**
         * Right-aligns the carousel so its last used slot ends 30*s from the row edge. Slot width
         * is (frame width - 4 insets)/5 + one inset. At scale 1 with a 628 frame that is 132, so
         * three rewards start at 730 - 396 - 30 = 304. A null quest leaves the position unchanged.
         */
        public void bindQuest(Quest2 quest) {
            rewardFrame.setQuest(quest);
            if (quest != null) {
                float s         = RGame.SCALE_FACTOR;
                float slotWidth = (rewardFrame.getWidth() - 4 * FRAME_INSET * s) / SLOT_COUNT
                        + FRAME_INSET * s;
                rewardFrame.setX(ITEM_WIDTH * s - quest.getRewardCount() * slotWidth - 30 * s);
            }
        }

        public void setDividerVisible(boolean visible) { divider.setVisible(visible); }

        /**
         * Rows report focusable so controller mapping can land on them; selection has no visual
         * change.
         */
        @Override public boolean isFocusable()  { return true; }
        @Override public void    setSelected(boolean selected) {}

        @Override public IVertexBufferObject getVertexBufferObject() { return null; }

        @Override protected void onUpdateVertices() {}
    }

    // =========================================================================
    // GameDirector — entry & exit points
    // =========================================================================

    public GameDirector() { super(60); }

    /** Prepares the event mission and opens the loading scene. */
    private void grantReward() {
        // Selects a chapter 2 mission by event type and tags it with the event subtype. Types 2
        // and 3 use quest 104 for special subtypes and 100 otherwise; type 14 always uses 104; 42,
        // 43 and 44 use 101, 102 and 105. Other types select nothing, but the loading scene still
        // opens.
        MissionData rewardData = activeQuest.getQuests();
        switch (rewardData.getAmmoCount()) {
            case 2:
            case 3:
            case 14:
                Mission mission;
                if (rewardData.getAmmoCount() != 14) {
                    int slot = QuestRules.isSpecialMission(rewardData.getCoinCount())
                            ? MissionWorld.getInstance().getChapter(2).indexOfQuest(104)
                            : MissionWorld.getInstance().getChapter(2).indexOfQuest(100);
                    mission = MissionWorld.getInstance().selectMission(2, slot);
                } else {
                    int slot = MissionWorld.getInstance().getChapter(2).indexOfQuest(104);
                    mission = MissionWorld.getInstance().selectMission(2, slot);
                }
                mission.setSubType(rewardData.getCoinCount());
                mission.refreshMapInfo();
                break;

            case 42:
                int slot = MissionWorld.getInstance().getChapter(2).indexOfQuest(101);
                mission = MissionWorld.getInstance().selectMission(2, slot);
                mission.setSubType(rewardData.getCoinCount());
                mission.refreshMapInfo();
                break;

            case 43:
                slot = MissionWorld.getInstance().getChapter(2).indexOfQuest(102);
                mission = MissionWorld.getInstance().selectMission(2, slot);
                mission.setSubType(rewardData.getCoinCount());
                mission.refreshMapInfo();
                break;

            case 44:
                slot = MissionWorld.getInstance().getChapter(2).indexOfQuest(105);
                mission = MissionWorld.getInstance().selectMission(2, slot);
                mission.setSubType(rewardData.getCoinCount());
                mission.refreshMapInfo();
                // Set after refreshMapInfo so this map choice is not replaced by it.
                mission.setMapInfo(MapInfo.findById(4));
                break;

            default:
                break;
        }

        // The event becomes the current quest before loading, so the loading task runs against it.
        GameData.getInstance().getQuestManager().setCurrent(activeQuest);
        LoadingScene2 loadingScene = SceneManager.getSceneByClass(LoadingScene2.class);
        SceneManager.showScene(loadingScene);
        loadingScene.setLoadingTask(TaskRegistry.getInstance().get(9));
    }

    // ── Scene life-cycle ─────────────────────────────────────────────────────

    @Override
    public void notifyShow(boolean resetView, Callback<Void> onAnimating) {
        // Clears any pending exit and binds fresh data before the superclass shows the scene. The
        // play button gets controller focus unless a tab switch is in progress.
        exitPending = false;
        applyEventData();
        showHeaderText(timeText);
        super.notifyShow(resetView, onAnimating);

        if (!TabbedScene.isSwitching()) {
            ControllerMapManager.getInstance()
                    .getMap(getSceneId())
                    .focusObject(playButton);
        }
    }

    /**
     * Forces result code 17. When refreshTimer flagged an exit and the last tabbed scene is 56 or
     * 25, it returns straight to that scene; otherwise default back handling runs.
     */
    @Override
    public void back() {
        if (getResultCode() != 17) {
            setResultCode(17);
        }

        if (exitPending) {
            exitPending = false;
            int tabbedId = TabbedScene.lastSceneId;
            if (tabbedId == 56 || tabbedId == 25) {
                SceneManager.showSceneById(tabbedId);
                return;
            }
        }

        super.back();
    }

    /**
     * After a child scene closes, progress is refreshed 0.1 s later. Clearing modifiers first
     * drops any earlier pending refresh, so only one runs.
     */
    @Override
    public void clearChildScene() {
        super.clearChildScene();
        clearEntityModifiers();

        registerEntityModifier(new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> m, IEntity target) {}
            @Override
            public void onModifierFinished(IModifier<IEntity> m, IEntity target) {
                refreshProgress();
            }
        }));
    }

    // ── Data refresh ─────────────────────────────────────────────────────────

    private void applyEventData() {
        // Does nothing until createContent has stored the current event.
        if (activeQuest == null) return;
        // Mission type 44 gets no equip hint. Otherwise three checks each add 0 or 1: spare gun
        // slot with an unequipped paid gun, free item slot with something equippable, and no
        // selected backup with empty backups. The 0 to 3 sum goes to setMode.
        MissionData data = activeQuest.getQuests();

        if (data.getAmmoCount() == 44) {
            equipButton.setMode(0);
        } else {
            GameData gameData    = GameData.getInstance();
            WeaponBag weaponBag  = gameData.getInventory();
            int unequippedGuns   = (weaponBag.hasEmptySlot() && weaponBag.hasPaidGunNotEquipped()) ? 1 : 0;

            QuickSlots itemBag   = gameData.getItemBag();
            int unusedItems      = (itemBag.hasEmptySlot() && itemBag.countEquippable() > 0) ? 1 : 0;

            BackupGroup backups  = gameData.getPlayerProfile().getSettingsSaver();
            int emptyBackups     = (backups.getSelectedBackup() == null && backups.countEmptyBackups() > 0) ? 1 : 0;

            equipButton.setMode(unequippedGuns + unusedItems + emptyBackups);
        }

        // Buttons are shown and enabled here; refreshTimer below may hide them again if time has
        // run out.
        progressHud.bindQuest(data);

        playButton.setVisible(true);
        playButton.applyEnabled(true);
        equipButton.setVisible(true);
        equipButton.applyEnabled(true);
        timeText.setX(RGame.CAMERA_WIDTH - 230 * RGame.SCALE_FACTOR);

        // Refreshes countdown, tier rows and bracket rows, then requests the leaderboard only if
        // not yet ready.
        refreshTimer();
        refreshProgress();
        refreshRanking();

        if (!activeQuest.isLeaderboardReady()) {
            activeQuest.fetchLeaderboard(false);
        }

        // Scrolls back to the top, then rebuilds focus groups after the rows have been refilled so
        // new rows are included.
        cardScroller.getContent().setPosition(0, 0);
        registerMappingRules();
    }

    /**
     * Called every second and once from createContent, where activeQuest is still null so it
     * returns at once. Expired time shows the time-out text right-aligned, hides and disables both
     * buttons and zeroes the equip mode. Remaining time shows formatted at a fixed x.
     */
    private void refreshTimer() {
        if (activeQuest == null) return;

        TimeCounter task = activeQuest.getCountDownTask();
        if (task != null) {
            long remaining = task.getRemainingMillis();
            boolean visible;
            if (remaining <= 0) {
                TextUtils.setTextTruncated(timeText, RES.goals_time_out);
                timeText.setX(RGame.CAMERA_WIDTH - timeText.getWidth() - 15 * RGame.SCALE_FACTOR);
                visible = false;
            } else {
                TextUtils.setTextFormatted(timeText, RES.goals_time_left,
                        TimeUtils.formatDuration(remaining));
                timeText.setX(RGame.CAMERA_WIDTH - 230 * RGame.SCALE_FACTOR);
                visible = true;
            }

            updateHeaderText(timeText);

            if (playButton != null) { playButton.setVisible(visible); playButton.applyEnabled(visible); }
            if (equipButton != null) {
                equipButton.setVisible(visible);
                equipButton.applyEnabled(visible);
                if (!visible) equipButton.setMode(0);
            }
        }

        // When the event can restart, an exit is flagged and back() is taken so back() picks the
        // destination.
        if (activeQuest != null && activeQuest.canRestartEvent()) {
            exitPending = true;
            back();
        }
    }

    private void refreshRanking() {
        rankingHud.setData(
                activeQuest.getGlobalRewards(),
                activeQuest.getGlobalRanks(),
                activeQuest.getGlobalRank());
    }

    /**
     * Lets the event show its next tier reward over this scene, then refills the tier rows.
     */
    private void refreshProgress() {
        activeQuest.showNextQuestReward(this);
        progressHud.refreshItems();
    }

    // ── Layout helpers ────────────────────────────────────────────────────────

    private void updateContentHeight() {
        // Restacks only when the summed height changes: the ranking panel goes under the progress
        // panel, the note card under that, and the scroller is reset to pick up the new size.
        float total = progressHud.getHeight() + rankingHud.getHeight() + noteCard.getHeight();
        if (contentCard.getHeight() != total) {
            contentCard.setHeight(total);
            rankingHud.setY(progressHud.getY() + progressHud.getHeight());
            noteCard.setY(rankingHud.getY() + rankingHud.getHeight());
            cardScroller.reset();
        }
    }

    @Override
    protected void createContent() {
        // Scroller with one item per line and no margins, gaps or paging, starting 103*s below the
        // top and drawn behind the buttons.
        cardScroller = new CardScroller<ItemSelector>(RGame.CAMERA_WIDTH,
                viewHeight, RGame.vbo) {
            @Override
            public void initLayout() {
                leftMargin = 0; topMargin = 0;
                horizontalGap = 0;
                itemsPerLine  = 1;
                orientation   = 1;
                pageSize      = 0;
            }
        };

        float s = RGame.SCALE_FACTOR;
        cardScroller.setPosition(0, 103 * s);
        cardScroller.setupGestures(RGame.getContext());
        cardScroller.registerTouchArea(this);
        cardScroller.setOverScrollEnabled(false);
        cardScroller.setZIndex(-2);
        attachChild(cardScroller);

        SizedFont titleFont = FontManager.getFont("font60.fnt");
        SizedFont bodyFont  = FontManager.getFont("font40.fnt");

        progressHud = new EventProgressHud();
        rankingHud  = new RankingHud();

        // Note text is centered and padded by 20*s above and below in its card.
        Text noteText = EntityHelper.createTextAutoSizeFull(
                RES.reward_note, titleFont, null, 0,
                new TextOptions(HorizontalAlign.CENTER));

        float pad = 20 * s;
        noteCard = new ItemSelector(0, 0) {
            @Override
            public void bindQuest(Object data) {}
        };
        noteCard.setWidth(RGame.CAMERA_WIDTH);
        noteCard.setHeight(noteText.getHeight() + 2 * pad);
        noteCard.attachChild(noteText);
        noteText.setY(pad);
        EntityHelper.alignCenterX(noteCard.getWidth() * 0.5f, noteText);

        contentCard = new ItemSelector(0, 0) {
            @Override
            public void bindQuest(Object data) {}
        };
        contentCard.setWidth(RGame.CAMERA_WIDTH);
        contentCard.attachChild(progressHud);
        contentCard.attachChild(rankingHud);
        contentCard.attachChild(noteCard);

        // Data source that always hands back the same content card; with a count of 1 the scroller
        // holds one tall card.
        PooledItemList<ItemSelector> source = new PooledItemList<ItemSelector>() {
            @Override
            protected ItemSelector newItem() { return contentCard; }

            @Override
            protected void bindItem(ItemSelector view, int index) {}
        };
        cardScroller.setDataSource(source);
        source.setCount(1);
        cardScroller.reset();

        timeText = createTimeText();
        refreshTimer();
        // Resetting the handler in its callback makes the one-second timer repeat.
        timeText.registerUpdateHandler(new TimerHandler(1f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler timerHandler) {
                timerHandler.reset();
                refreshTimer();
            }
        }));

        // Play increases the saved progress counter, then selects the mission and starts loading.
        playButton = EntityHelper.createImageButtonShort(
                "b_play.png", "b_play_hold.png", this, this,
                new PressableSprite.PressListener() {
                    @Override
                    public void onPressed(PressableSprite control) {
                        GameData.getInstance().getPlayerProfile().getProgressSaver().increase();
                        grantReward();
                    }
                });

        // Mission type 44 opens the help scene on the selected bike; others open the team scene on
        // the gun found by the bonus count. Both get this scene's id as result code.
        equipButton = EntityHelper.createImageButtonShort(
                "b_equip.png", "b_equip_hold.png", this, this,
                new PressableSprite.PressListener() {
                    @Override
                    public void onPressed(PressableSprite control) {
                        if (activeQuest.getQuests().getAmmoCount() == 44) {
                            HelpScene bikeScene = SceneManager.getSceneByClass(HelpScene.class);
                            bikeScene.setResultCode(getSceneId());
                            bikeScene.selectItem(GameData.getInstance().getItemCollection().getSelectedBike(), false);
                            SceneManager.showScene(bikeScene);
                        } else {
                            TeamScene teamScene = SceneManager.getSceneByClass(TeamScene.class);
                            teamScene.setCurrentItem(Gun.findGunById(GameData.getInstance().getBonusCount()), false)
                                    .setResultCode(getSceneId());
                            SceneManager.showScene(teamScene);
                        }
                    }
                });

        equipButton.attachBadge(CountBadge.create("notification.png", bodyFont, 0, this));

        // Play sits against the right edge in line with the anchor; equip sits 10*s to its left.
        playButton.setPosition(RGame.CAMERA_WIDTH - playButton.getWidth() - anchorEntity.getX(),
                anchorEntity.getY());
        equipButton.setPosition(playButton.getX() - equipButton.getWidth() - 10 * s,
                anchorEntity.getY());

        // Applies z-order, including the scroller's -2, then does an initial layout with progress
        // 0.
        sortChildren(true);
        progressHud.layoutProgress(0, false);

        // Stored last; methods that check activeQuest for null stay inert until here.
        activeQuest = GameData.getInstance().getQuestManager().getRoot();
    }

    @Override
    public FocusManager getFocusManager() {
        // Adds an empty section and a single-mode section with play, equip and the anchor;
        // registerMappingRules fills the section at index 2.
        FocusManager mgr = super.getFocusManager();
        mgr.addSection(MappingGroups.create());
        mgr.addSection(MappingGroups.create()
                .addGroup(MappingList.create().setGroupMode(ControllerMapping.MODE_SINGLE)
                        .addItem(FocusTarget.createFocus(playButton))
                        .addItem(FocusTarget.createFocus(equipButton))
                        .addItem(FocusTarget.createFocus(anchorEntity))));
        return mgr;
    }

    // ── Controller mapping ────────────────────────────────────────────────────

    private void registerMappingRules() {
        // Rebuilds section 2: one group per tier row, one for the leaderboard button, then one per
        // bracket row, all sharing the scroll listener.
        MappingGroups groups = ControllerMapManager.getInstance().getMap(getSceneId())
                .getSection(2)
                .clearGroups();
        groups.setSourceType(ControllerMapping.MODE_ANY);

        FocusTarget.FocusListener listener = new FocusTarget.FocusListener() {
            @Override public boolean canHandleKey(boolean isUp, int keyCode) { return false; }

            // Finds which tier row, leaderboard button or bracket row holds focus and scrolls so
            // it sits 180*s below the scroller top. At scale 1, a target at scene y 900 with the
            // scroller at 103 and content at 0 gives -(900-103)+180 = -617.
            @Override
            public void onEnter(Boolean isForward, int direction) {
                FocusManager mgr      = ControllerMapManager.getInstance().getMap(getSceneId());
                IEntity target        = null;
                Array<? extends ListItem> items;
                Focusable current     = mgr.getCurrentFocus().getShape();

                items = progressHud.itemList.items;
                for (int i = 0; i < items.size; i++) {
                    if (current == items.get(i)) {
                        target = items.get(i);
                        break;
                    }
                }
                if (target == null && current == rankingHud.leaderboardButton) {
                    target = rankingHud.leaderboardButton;
                }
                if (target == null) {
                    items = rankingHud.itemList.items;
                    for (int i = 0; i < items.size; i++) {
                        if (current == items.get(i)) {
                            target = items.get(i);
                            break;
                        }
                    }
                }

                // Scrolls the content so the focused entry is visible.
                if (target != null) {
                    float targetY = -(target.convertLocalToSceneCoordinates(0, 0)[1]
                            - cardScroller.getY() - cardScroller.getContent().getY())
                            + 180 * RGame.SCALE_FACTOR;

                    // Never scrolls above the top; positive offsets clamp to 0.
                    if (targetY > 0) targetY = 0;

                    IEntity content = cardScroller.getContent();
                    // Cancels a running move so rapid focus changes don't stack; each move lasts
                    // 0.25 s from the current y.
                    content.clearEntityModifiers();
                    content.registerEntityModifier(
                            new MoveYModifier(0.25f, content.getY(), targetY));
                }
            }

            @Override public void    onExit()    {}
            @Override public boolean isBlocked() { return false; }
        };

        Array<? extends ListItem> items = progressHud.itemList.items;
        for (int i = 0; i < items.size; i++) {
            groups.addGroup(MappingList.create()
                    .addItem(FocusTarget.createFocus(items.get(i))
                            .setListener(listener)));
        }

        groups.addGroup(MappingList.create()
                .addItem(FocusTarget.createFocus(rankingHud.leaderboardButton)
                        .setListener(listener)));

        items = rankingHud.itemList.items;
        for (int i = 0; i < items.size; i++) {
            groups.addGroup(MappingList.create()
                    .addItem(FocusTarget.createFocus(items.get(i))
                            .setListener(listener)));
        }
    }
}
