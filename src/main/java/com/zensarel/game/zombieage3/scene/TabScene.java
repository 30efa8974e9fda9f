/*
 * A base for tabbed scenes that adds a bank tab, a combo tab and, except on television, a
 * free-stuff tab with a count badge. On each show, the combo tab is hidden when no inventory items
 * are available and the tabs are laid out again. The free-stuff badge is then set to the number of
 * pending entries, before control passes to the base notifyShow.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.fw.utils.DisplayUtils;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.zombieage3.data.FreeStuffData;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.FreeStuffGroup;
import com.zensarel.game.zombieage3.gui.BadgedButton;
import com.zensarel.game.zombieage3.gui.CountBadge;

import org.andengine.util.call.Callback;

public abstract class TabScene extends TabbedScene
{

    /**
     * Stays null on television, because createTabs creates it only on other displays; notifyShow
     * checks for null.
     */
    private BadgedButton tabFreeStuff;

    private BadgedButton tabCombo;

    public TabScene(int sceneId)
    {
        super(sceneId);
    }

    @Override
    public void notifyShow(boolean instantly, Callback<Void> callback)
    {
        int comboTokens = GameData.getInstance().getPlayerProfile().getInventorySaver().countAvailable();

        tabCombo.setVisible(comboTokens > 0);

        // Runs after the combo tab's visibility change.
        layoutTabs();

        // The count is skipped when this scene's id is 39, the id the free-stuff tab is created
        // with.
        if (tabFreeStuff != null && getSceneId() != 39)
        {
            FreeStuffGroup freeStuffData = GameData.getInstance().getPlayerProfile().getCardSaver();
            int count = 0;
            // Sorts before counting and stops one short of childCount, so the last child is never
            // counted. For example, with 5 children only indices 0 to 3 are checked.
            int n = freeStuffData.sortEnabledFirst().childCount() - 1;
            for (int i = 0; i < n; i++)
            {
                FreeStuffData data = (FreeStuffData) freeStuffData.getChild(i);
                // An entry counts when it is not completed and not installed, and is either of
                // kind 0 or has a quest.
                boolean isValidData = (data.getKind() == 0 || data.getQuest() != null);
                if (!data.isCompleted() && isValidData && !data.isInstalled())
                {
                    count++;
                }
            }
            tabFreeStuff.setMode(count);
        }
        super.notifyShow(instantly, callback);
    }

    @Override
    protected void createTabs()
    {
        createTab("tab_bank", "tab_bank_inactive", 29);
        tabCombo = createTab("tab_combo", "tab_combo_inactive", 81);
        if (!DisplayUtils.isTelevision())
        {
            tabFreeStuff = createTab("tab_freestuff", "tab_freestuff_inactive", 39);
            SizedFont font40 = FontManager.getFont("font40.fnt");
            tabFreeStuff.attachBadge(CountBadge.create("notification.png", font40, 0, this));
        }

    }

}
