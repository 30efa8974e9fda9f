/*
 * Keeps the list of free-reward offers: two watch entries, several install offers tied to a
 * package name, two like entries and one rate entry. Each is a `FreeStuffData` child appended in
 * the constructor. A screen sets the chosen entry with `setCurrentItem`, and `showRewardDialog`
 * then tries to claim it and tells the card slot scene on success. `sortEnabledFirst` moves
 * installed entries to the front, re-sorting only when the installed count has changed, and
 * loading from store always forces one sort.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.DataItem;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.data.FreeStuffData;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.gui.CoinCounterButton;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.scene.CardSlotScene;
import com.zensarel.game.zombieage3.utils.RES;

import java.util.Comparator;

public class FreeStuffGroup extends DataGroup
{
    private static final int ITEM_ID_1 = 1;
    private static final int ITEM_ID_2 = 2;
    private static final int ITEM_ID_3 = 3;
    private static final int ITEM_ID_4 = 4;
    public static final int ITEM_ID_5 = 5;
    private static final int ITEM_ID_6 = 6;
    public static final int ITEM_ID_7 = 7;
    public static final int ITEM_ID_8 = 8;
    public static final int ITEM_ID_9 = 9;
    private static final int ITEM_ID_10 = 10;
    private static final int ITEM_ID_11 = 11;
    private static final int ITEM_ID_12 = 12;
    private static final int ITEM_ID_13 = 13;
    private static final int ITEM_ID_14 = 14;
    private static final int ITEM_ID_15 = 15;
    /**
     * Entry chosen by the UI; `showRewardDialog` does nothing while this is null.
     */
    private FreeStuffData currentItem;
    /**
     * Installed-entry count seen at the last sort; `sortEnabledFirst` compares against it to skip
     * re-sorting. -1 forces the next sort, since a real count is never negative.
     */
    private int enabledCount;

    public FreeStuffGroup(int key)
    {
        super(key);

        // Argument order per entry: id, title, description, icon, a kind value (0, 2 or 1 here),
        // reward quest, link, package name, an unused slot passed as null, three button image
        // names and a final flag.
        append(FreeStuffData.create(ITEM_ID_8, RES.freestuff_tapjoy, RES.free_coin_video_ads_get_successed, "cash_6.png", 0, null, null, null, null, "b_watch", "b_watch_hold", "b_watch_hold", false));
        append(FreeStuffData.create(ITEM_ID_12, RES.freestuff_earn_gold, RES.free_coin_video_ads_get_successed, "coin_1.png", 0, null, null, null, null, "b_watch", "b_watch_hold", "b_watch_hold", false));

        // Install offers carry a reward built from `getBigInstallReward` or `getInstallReward` and
        // the package name to detect; they have no link.
        append(FreeStuffData.create(ITEM_ID_15, "Pixel Zombie", RES.freestuff_install_to_receive, "i_zdef.png", 2, Quest3.create(0, GameData.getBigInstallReward()), null, "com.zensarel.game.zombie4", null, "b_install", "b_install_hold", "b_install_hold", true));
        append(FreeStuffData.create(ITEM_ID_11, "Stick Battle", RES.freestuff_install_to_receive, "i_battle_hunger.png", 2, Quest3.create(0, GameData.getBigInstallReward()), null, "com.zensarel.game.stickwars2", null, "b_install", "b_install_hold", "b_install_hold", true));
        append(FreeStuffData.create(ITEM_ID_10, "Monsters War", RES.freestuff_install_to_receive, "i_semi_heroes.png", 2, Quest3.create(0, GameData.getInstallReward()), null, "com.zensarel.game.monsterswar", null, "b_install", "b_install_hold", "b_install_hold", true));
        append(FreeStuffData.create(ITEM_ID_13, "Stick Army", RES.freestuff_install_to_receive, "i_idle_kingdom.png", 2, Quest3.create(0, GameData.getInstallReward()), null, "com.zensarel.game.stickarmy", null, "b_install", "b_install_hold", "b_install_hold", true));

        append(FreeStuffData.create(ITEM_ID_1, RES.freestuff_install_ninja_revenge, RES.freestuff_install_to_receive, "i_ninja_revenge.png", 2, Quest3.create(0, GameData.getInstallReward()), null, "com.zensarel.game.ninja", null, "b_install", "b_install_hold", "b_install_hold", true));
        append(FreeStuffData.create(ITEM_ID_2, RES.freestuff_install_panda_run, RES.freestuff_install_to_receive, "i_pandarun.png", 2, Quest3.create(0, GameData.getInstallReward()), null, "com.zensarel.game.pandarun", null, "b_install", "b_install_hold", "b_install_hold", true));
        append(FreeStuffData.create(ITEM_ID_4, RES.freestuff_install_panda_jump_season, RES.freestuff_install_to_receive, "i_panda_jump.png", 2, Quest3.create(0, GameData.getInstallReward()), null, "com.zensarel.game.jump2", null, "b_install", "b_install_hold", "b_install_hold", true));

        // Link entries pass a link built by the platform context and no package name; the rate
        // entry also has no reward quest.
        append(FreeStuffData.create(ITEM_ID_5, RES.freestuff_zensarel, RES.freestuff_zensarel_des, "i_zensarel.png", 1, Quest3.create(0, GameData.getLikeReward()), RGame.getContext().getFacebookLink(GameData.getNoticeA()), null, null, "b_like", "b_like_hold", "b_liked", false));
        append(FreeStuffData.create(ITEM_ID_6, RES.freestuff_zombie_age, RES.freestuff_zombie_age_des, "i_rate_us.png", 1, Quest3.create(0, GameData.getLikeReward()), RGame.getContext().getFacebookLink("YOUR_FACEBOOK_PAGE_ID"), null, null, "b_like", "b_like_hold", "b_liked", true));
        append(FreeStuffData.create(ITEM_ID_7, RES.freestuff_rate_us, RES.freestuff_rate_us_des, "i_rate_us1.png", 1, null, RGame.getContext().getMarketLink(), null, null, "b_rate", "b_rate_hold", "b_rate", false));
        enabledCount = 0;
    }

    /**
     * The coin counter animation lasts 0.5 s only while the claim and the scene notice run, and is
     * set back to 0 on both success and failure. A failed `tryClaim` leaves the scene unnotified.
     */
    public void showRewardDialog()
    {
        if (currentItem != null)
        {
            CoinCounterButton.animDuration = 0.5f;
            if (currentItem.tryClaim())
            {
                CardSlotScene cardSlotScene = SceneManager.getSceneByClass(CardSlotScene.class);
                if (cardSlotScene != null)
                {
                    cardSlotScene.notifyCardSelected(currentItem);
                }

                CoinCounterButton.animDuration = 0;
            }
            else
            {
                CoinCounterButton.animDuration = 0;
            }
        }
    }

    /**
     * Narrows the base lookup so callers get a `FreeStuffData` without casting.
     */
    @Override
    public FreeStuffData findById(int itemId)
    {
        return findTypedById(itemId, FreeStuffData.class);
    }

    /**
     * Sorts only when the installed count differs from `enabledCount`. Example: 2 installed at the
     * last sort and 3 now triggers one sort, and a repeat call with 3 does nothing. The comparator
     * maps installed to 0 and others to 1, so installed entries come first. Returns this for
     * chaining.
     */
    public FreeStuffGroup sortEnabledFirst()
    {
        int enables = 0;
        for (int i = 0; i < childCount(); i++)
        {
            FreeStuffData freeData = (FreeStuffData) getChild(i);
            enables = enables + (freeData.isInstalled() ? 1 : 0);
        }


        if (enabledCount != enables)
        {
            enabledCount = enables;
            getChildren().sort(new Comparator<DataItem>()
            {
                @Override
                public int compare(DataItem o1, DataItem o2)
                {
                    int int1 = (((FreeStuffData) o1).isInstalled() ? 0 : 1) - (((FreeStuffData) o2).isInstalled() ? 0 : 1);
                    return int1;
                }
            });
        }

        return this;
    }

    public void setCurrentItem(FreeStuffData freeData)
    {
        currentItem = freeData;
    }

    @Override
    public void readFromStore()
    {
        super.readFromStore();

        // Stored data may change install states, so the cache is set to -1 to make the following
        // sort run for sure.
        enabledCount = -1;
        sortEnabledFirst();
    }
}
