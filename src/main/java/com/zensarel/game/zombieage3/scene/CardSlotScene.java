/*
 * Shows the player's free-stuff cards from the profile's card saver in a scrolling list, with two
 * video-ad slot cards inserted at the front on devices that are not televisions. The pooled
 * adapter binds each position through placeCard, which skips completed entries so that position k
 * shows the k-th uncompleted one. selectCallback recounts the uncompleted entries, resets the list
 * and scrolls to the selected card. notifyShow runs that callback with null and asks both ad slots
 * to fetch an ad. back leaves for a scene chosen from the result code.
 */
package com.zensarel.game.zombieage3.scene;

import com.zensarel.game.controller.mapping.FocusManager;
import com.zensarel.game.controller.mapping.FocusTarget;
import com.zensarel.game.controller.mapping.MappingEvent;
import com.zensarel.game.controller.mapping.MappingGroups;
import com.zensarel.game.controller.mapping.MappingList;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.utils.DisplayUtils;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.card.card.ItemCard2;
import com.zensarel.game.zombieage3.card.card.VideoAdsCard;
import com.zensarel.game.zombieage3.data.FreeStuffData;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.datasaver.FreeStuffGroup;
import com.zensarel.game.zombieage3.utils.CardScroller;
import com.zensarel.game.zombieage3.utils.PooledItemList;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.call.Callback;

/**
 * This scene display all videoAds card
 */
public class CardSlotScene extends TabScene implements SceneEventListener {

    /** Views */
    private CardScroller<ItemCard2> cardList;
    /**
     * Ad slot inserted at adapter position 0; it stays null on televisions, so every use checks
     * for null or compares by reference.
     */
    private VideoAdsCard firstSlotCard;

    /** Models */
    private Callback<FreeStuffData> selectCallback;

    /** scene list adapter */
    private PooledItemList<ItemCard2> cardAdapter;

    /**
     * Ad slot inserted at adapter position 1; null on televisions, like firstSlotCard.
     */
    private VideoAdsCard secondSlotCard;
    private FocusTarget mapping;

    public CardSlotScene()
    {
        super(39);
    }

    /**
     * Binds the index-th uncompleted entry (counting from 0) to the card; inc counts the completed
     * entries seen so far. For the children [done, open, done, open, open] and index 1: i=0 is
     * done, so inc=1; i=1 fails 1 < 2 and is skipped; i=2 is done, so inc=2; i=3 passes because 3
     * < 3 is false, so child 3 is bound, which is the second open entry. If there are too few open
     * entries, the card is left unbound.
     */
    private void placeCard(ItemCard2 card, int index)
    {
        DataGroup list = GameData.getInstance().getPlayerProfile().getCardSaver();
        int inc = 0;
        int n = list.childCount();
        for (int i = 0; i < n; i++)
        {
            FreeStuffData data = (FreeStuffData) list.getChild(i);
            if (data.isCompleted())
            {
                inc++;
                continue;
            }

            if (data.isCompleted() == false)
            {
                if (i < index + inc)
                {
                    continue;
                }
                else
                {
                    FreeStuffData free = data;

                    card.bindItem(free, selectCallback);

                    // An ad slot that receives data also fetches a new ad; ordinary cards are only
                    // bound.
                    if (card == secondSlotCard)
                    {
                        secondSlotCard.fetchAd();
                    }
                    else if (card == firstSlotCard)
                    {
                        firstSlotCard.fetchAd();
                    }

                    break;
                }
            }
        }
    }

    @Override
    public void notifyShow(boolean byUser, Callback<Void> callback)
    {
        // Recounts the uncompleted cards and resets the list before ads are fetched and before the
        // base class shows the scene.
        notifyCardSelected(null);

        // The slots exist only when the scene is not on a television, hence the null checks.
        if (secondSlotCard != null)
        {
            secondSlotCard.fetchAd();
        }

        if (firstSlotCard != null)
        {
            firstSlotCard.fetchAd();
        }

        super.notifyShow(byUser, callback);
    }

    @Override
    public void back()
    {
        // A result code of 20 goes to scene 10; any other result code is used directly as the id
        // of the scene to return to.
        if (getResultCode() == 20)
        {
            SceneManager.showSceneById(10);
        }
        else
        {
            SceneManager.showSceneByIdWithCallback(getResultCode(), true, null);
        }
    }

    @Override
    protected void createScene()
    {
        selectCallback = new Callback<FreeStuffData>() {

            @Override
            public void onCallback(FreeStuffData item)
            {
                FreeStuffGroup list = GameData.getInstance().getPlayerProfile().getCardSaver();
                // sortEnabledFirst runs before counting, so the order that placeCard later walks
                // is the sorted one.
                int n = list.sortEnabledFirst().childCount();
                int count = 0;
                for (int i = 0; i < n; i++)
                {
                    FreeStuffData card = (FreeStuffData) list.getChild(i);
                    if (card.isCompleted() == false)
                    {
                        count++;
                    }
                }
                // The count covers only uncompleted entries, which matches the positions placeCard
                // can fill.
                cardAdapter.setCount(count);
                cardList.reset();

                // scroll to current card
                for (int i = 0; i < count; i++)
                {
                    ItemCard2 card = cardAdapter.getItem(i);

                    // Compares by reference; the first pooled card holding this exact data object
                    // is scrolled to.
                    if (card.getItem() == item)
                    {
                        cardList.scrollToIndex(i);
                        break;
                    }
                }
            }
        };

        float w = 240 * RGame.SCALE_FACTOR;
        final float h = listTop;

        cardAdapter = new PooledItemList<ItemCard2>() {
            @Override
            protected void bindItem(ItemCard2 item, int index)
            {
                placeCard(item, index);
            }

            @Override
            protected ItemCard2 newItem()
            {
                // Each new pooled card is attached to this scene before it is handed to the
                // adapter.
                ItemCard2 slot = new ItemCard2(w, h);
                slot.onSceneAttached(CardSlotScene.this);
                return slot;
            }
        };
        cardList = createDefaultCardGrid();
        cardList.setDataSource(cardAdapter);

        if (!DisplayUtils.isTelevision())
        {
            // slot
            firstSlotCard = new VideoAdsCard(w, h, 0);
            firstSlotCard.onSceneAttached(this);
            // The ad slots are inserted at positions 0 and 1 before the count is set and the list
            // is reset.
            cardAdapter.insertItem(0, firstSlotCard);

            secondSlotCard = new VideoAdsCard(w, h, 1);
            secondSlotCard.onSceneAttached(this);
            cardAdapter.insertItem(1, secondSlotCard);
        }

        DataGroup list = GameData.getInstance().getPlayerProfile().getCardSaver();
        int n = list.childCount();
        // The first count is the full number of children, completed ones included; the
        // selectCallback run from notifyShow narrows it to the uncompleted entries.
        cardAdapter.setCount(n);
        cardList.reset();
        ITextureRegion region = EntityHelper.loadRegion("rec1_hl.png");

        // A highlight mark the size of one card, centered on the list.
        FocusTarget.addCenteredMark(cardList, region, w, h);
    }

    @Override
    public FocusManager getFocusManager()
    {
        // Adds two sections to the base focus manager, the card list and then the back button, and
        // stores the list's focus target in mapping. Left and right refocus the list while the
        // scroller is not snapping.
        final FocusManager focusManager = super.getFocusManager();
        final MappingList list = MappingList.create();
        mapping = focusManager.createFocusTarget(cardList, list, false, true);

        focusManager.addSection(MappingGroups.create().addGroup(list));
        focusManager.addSection(MappingGroups.create().addGroup(MappingList.create().addItem(FocusTarget.createFocus(backButton))));

        focusManager.addKeyCallback(MappingEvent.left(), new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean pPassedValue)
            {
                if (!cardList.isSnapEnabled())
                {
                    focusManager.focusTarget(mapping);
                }
            }
        });

        focusManager.addKeyCallback(MappingEvent.right(), new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean pPassedValue)
            {
                if (!cardList.isSnapEnabled())
                {
                    focusManager.focusTarget(mapping);
                }
            }
        });

        return focusManager;
    }

    /**
     * Public entry point for refreshing and scrolling the list; it does nothing until createScene
     * has assigned selectCallback.
     */
    public void notifyCardSelected(FreeStuffData item)
    {
        if (selectCallback != null)
        {
            selectCallback.onCallback(item);
        }
    }
}
