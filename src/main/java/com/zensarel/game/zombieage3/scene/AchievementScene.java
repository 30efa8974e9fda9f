/*
 * Shows the player's achievements as a horizontal card list with an unlock summary in the corner,
 * lets the player claim rewards from the cards, and wires the list into controller focus.
 * createScene builds a pooled adapter whose bindItem shows, at position i, achievement i of the
 * profile's achievement manager. refresh and notifyShow re-read the count from that manager and
 * reset the scroller. notifyShow then scrolls to the first finished achievement with tiers left
 * and focuses the list through the focus target that getFocusManager stores. Card button presses
 * reach handleItemTouch after the base class has handled them in onPressed.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.ControllerMapManager;
import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.card.card.QuestCard;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.utils.AchievementManager;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.PooledItemList;
import com.zensarel.game.zombieage3.utils.RES;

import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.call.Callback;

/**
 * Achievement scene manage all Achievement data and operations
 */
public class AchievementScene extends TabbedScene {

    /** Views */
    private Text statusText;

    /**
     * Pooled card list whose item count always comes from achievementData.childCount(), so each
     * reset rebinds positions 0..count-1.
     */
    private CardScroller<QuestCard> achievementList;
    /**
     * Focus target for the card list, assigned in getFocusManager; notifyShow and the left/right
     * key callbacks hand it to focusTarget.
     */
    private FocusTarget mapping;

    /** manage all achievement entry */
    private AchievementManager achievementData;

    public AchievementScene()
    {
        super(49);
    }

    /**
     * Scans the pooled cards in order and stops at the first card that owns the pressed claim
     * button. A button that belongs to no card, such as a tab or the back button, matches nothing
     * and does nothing here.
     */
    private void handleItemTouch(PressableSprite button)
    {
        PooledItemList<QuestCard> adapter = achievementList.getDataSource();
        int n = adapter.getCount();

        for (int i = 0; i < n; i++)
        {
            QuestCard item = adapter.getItem(i);
            if (item.isClaimButton(button))
            {

                // The card and the summary are redrawn only when claimReward reports success; a
                // refused claim leaves the display as it was.
                if (item.getQuestData().claimReward())
                {
                    item.refreshData();
                    updateStatusText();
                }
                // The scan stops even after a refused claim, because a button belongs to only one
                // card.
                break;
            }
        }
    }

    private void bindAchievement(QuestCard item, int index)
    {
        // Adapter position and achievement index are the same number, so position 3 shows
        // achievement 3.
        item.bindQuest(achievementData.getAchievement(index));
    }

    private void refresh()
    {
        updateStatusText();

        PooledItemList<QuestCard> adapter = achievementList.getDataSource();
        // The count is set before reset so the scroller rebinds against the new number of
        // achievements.
        adapter.setCount(achievementData.childCount());
        achievementList.reset();

        onRefreshed();
    }

    private void onRefreshed()
    {

    }

    /**
     * Right-aligns the summary with a 21-unit (scaled) margin. For example, with a camera width of
     * 1280, a text width of 300 and a scale of 1, x = 1280 - 300 - 21 = 959. It is recomputed on
     * every update because the width changes with the text.
     */
    private void updateStatusText()
    {
        String text = achievementData.getUnlockSummary();
        TextUtils.setTextTruncated(statusText, text);
        statusText.setX(RGame.CAMERA_WIDTH - statusText.getWidth() - 21 * RGame.SCALE_FACTOR);
    }

    @Override
    public void notifyShow(boolean byUser, Callback<Void> callback)
    {
        refresh();

        int index = -1;

        PooledItemList<QuestCard> adapter = achievementList.getDataSource();
        int n = adapter.getCount();
        for (int i = 0; i < n; i++)
        {
            QuestCard item = adapter.getItem(i);
            // Picks the first achievement that is finished but does not have all tiers done; if
            // none qualifies, index stays -1 and focus is left alone.
            if (item.getQuestData().isFinished() && item.getQuestData().isAllTiersDone() == false)
            {
                index = i;
                achievementList.scrollToIndex(i);
                break;
            }
        }

        // Visibility is refreshed after the scroll so it is computed for the scrolled position.
        achievementList.updateVisibility(true);

        super.notifyShow(byUser, callback);

        if (index >= 0)
        {
            ControllerMapManager manager = ControllerMapManager.getInstance();
            FocusManager focusManager = manager.getMap(getSceneId());

            focusManager.focusTarget(mapping);
            // The scroll is applied again after focusTarget, so the list ends on the chosen card
            // whatever the focus change did to the scroll.
            achievementList.scrollToIndex(index);
        }
    }

    @Override
    public void onPressed(PressableSprite button)
    {
        // The base class handles its own buttons first; card claim buttons are checked afterwards.
        super.onPressed(button);

        handleItemTouch(button);
    }

    @Override
    public void back()
    {
        SceneManager.showSceneByIdWithCallback(17, true, null);
    }

    @Override
    protected void createScene()
    {
        createTab("tab_achievement", "tab_achievement", getSceneId());

        // achievementData must be set before adapter.setCount below, because binding items calls
        // getAchievement.
        achievementData = GameData.getInstance().getPlayerProfile().getAchievements();

        // achievement list
        float w = 240 * RGame.SCALE_FACTOR;
        // Each card is 240 scaled units wide and as tall as listTop; the focus highlight below
        // uses the same size.
        final float h = listTop;

        PooledItemList<QuestCard> adapter = new PooledItemList<QuestCard>() {
            @Override
            protected void bindItem(QuestCard item, int index)
            {
                bindAchievement(item, index);
            }

            @Override
            protected QuestCard newItem()
            {
                return QuestCard.create(AchievementScene.this, w, h);
            }
        };
        achievementList = createDefaultCardGrid();
        achievementList.setDataSource(adapter);

        // Looping is off, so the list has hard ends at the first and last achievement, and culling
        // is on.
        achievementList.setLoopEnabled(false);
        achievementList.setCullingEnabled(true);
        adapter.setCount(achievementData.childCount());
        achievementList.reset();

        ITextureRegion region = EntityHelper.loadRegion("rec1_hl.png");

        // A highlight mark the size of one card is centered on the list to show the focused
        // position.
        FocusTarget.addCenteredMark(achievementList, region, w, h);

        // update text
        SizedFont font20 = FontManager.getFont("sfont60.fnt");

        String string = RES.luckyslot_next_free_spin;
        // The text's character capacity is fixed at creation as this resource string's length plus
        // 15; every summary is later set through setTextTruncated.
        int len = string.length() + 15;
        statusText = EntityHelper.createTextOn("", len, font20, this);

        // Only a starting x; updateStatusText re-aligns the text to the right edge on every
        // refresh. The y value centers the text vertically on 81 scaled units.
        statusText.setX(RGame.CAMERA_WIDTH - 160 * RGame.SCALE_FACTOR);
        statusText.setY(81 * RGame.SCALE_FACTOR - statusText.getHeight() * 0.5f);

        // Re-sorts the attached children by z-index after everything is attached.
        sortChildren(true);
    }

    @Override
    protected void createTabs()
    {
        // Left empty; the single achievement tab is created in createScene instead.
        return;
    }

    @Override
    public FocusManager getFocusManager()
    {
        // Adds two sections to the base focus manager, the card list and then the back button.
        // Left and right move focus back to the list whenever the scroller is not snapping.
        final FocusManager focusManager = super.getFocusManager();
        final MappingList list = MappingList.create();
        mapping = focusManager.createFocusTarget(achievementList, list, false, true);

        focusManager.addSection(MappingGroups.create().addGroup(list));
        focusManager.addSection(MappingGroups.create().addGroup(MappingList.create().addItem(FocusTarget.createFocus(backButton))));

        focusManager.addKeyCallback(MappingEvent.left(), new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean pPassedValue)
            {
                if (!achievementList.isSnapEnabled())
                {
                    focusManager.focusTarget(mapping);
                }
            }
        });

        focusManager.addKeyCallback(MappingEvent.right(), new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean pPassedValue)
            {
                if (!achievementList.isSnapEnabled())
                {
                    focusManager.focusTarget(mapping);
                }
            }
        });

        return focusManager;
    }

}
