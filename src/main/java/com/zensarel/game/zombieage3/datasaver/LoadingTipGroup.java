/*
 * Chooses which loading-screen tip to show, keeps each tip's state across sessions, and returns
 * where the tip's markers sit on screen for each language. The constructor registers a fixed list
 * of tips, a separate intro tip and per-language screen coordinates keyed by tip name. pickTip
 * narrows the list by map, availability and exact wave or kill matches. It then applies one-time
 * intro and bike-race overrides, falls back to a weighted random draw, marks the chosen tip and
 * calls save. save packs each listed tip's key into one pipe-separated string child, and
 * readFromStore parses that string back into tip levels by id after super.readFromStore has loaded
 * it.
 */
package com.zensarel.game.zombieage3.datasaver;

import static com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language.*;

import android.graphics.Point;
import android.graphics.PointF;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.StringData;
import com.zensarel.game.fw.utils.DisplayUtils;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.utils.ItemLimit;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager.Language;
import com.zensarel.game.zombieage3.utils.RES;

import java.util.Hashtable;

/**
 * Data group holding the tip list and a single string child; its save and readFromStore overrides
 * add the tip state to the base group's persistence.
 */
public class LoadingTipGroup extends DataGroup
{
    /**
     * Tip returned by the previous pickTip call. pickTip calls resetCount on it before filtering
     * and restoreCount after choosing, and shows it again when no new tip is found.
     */
    private ItemLimit currentTip;
    /**
     * Only tips in this list are written by save, read back by readFromStore and searched by
     * findTip.
     */
    private Array<ItemLimit> tips;
    
    private StringData saveString; 
    
    /**
     * Set by the first pickTip call made in TV mode. It is a plain field, not part of the save
     * string, so it starts false again whenever a new group is built.
     */
    private boolean introShown; 
    /**
     * Kept outside tips, so it is never a pickTip candidate on its own, findTip never finds it,
     * and its state is neither saved nor restored.
     */
    private ItemLimit introTip; 
    
    /**
     * Like introShown, held only in memory; it lets the tip-21 override fire once per group
     * instance.
     */
    private boolean specialShown = false; 
    
    /**
     * Maps a tip name to its TipPositions entries, one per language, in the order passed to
     * putPositions. findPositions uses the first entry as the fallback.
     */
    private Hashtable<String, TipPositions[]> positionsByKey; 
    
    
    public LoadingTipGroup(int id)
    {
        super(id);
        
        // The save string is appended as child 0 of this group. save and readFromStore use it to
        // hold every tip's show count.
        saveString = append(new StringData(0));
        
        // The order of adds here is the order save writes keys and the order pickTip scans
        // candidates. Earlier tips win in the first-match passes and take the lower ranges of the
        // weighted draw.
        tips = new Array<ItemLimit>();

        tips.add(ItemLimit.create(2, "l2", RES.loading_tip_2, 0, 1, 20));
        tips.add(ItemLimit.create(3, "l3", RES.loading_tip_3, -1, 3, 20));
        tips.add(ItemLimit.create(4, "l4", RES.loading_tip_4, 9, -1, 20));

        tips.add(ItemLimit.create(5, "l5", RES.loading_tip_5, 5, -1, 20));
        tips.add(ItemLimit.create(6, "l6", RES.loading_tip_6, 4, -1, 20));
        tips.add(ItemLimit.create(7, "l7", RES.loading_tip_7, 2, -1, 20));
        tips.add(ItemLimit.create(8, "l8", RES.loading_tip_8, -1, 3, 20));
        tips.add(ItemLimit.create(9, "l9", RES.loading_tip_9, 8, -1, 20));
        tips.add(ItemLimit.create(10, "l10", RES.loading_tip_10, 2, -1, 20));
        tips.add(ItemLimit.create(11, "l11", RES.loading_tip_11, 4, -1, 20));
        tips.add(ItemLimit.create(12, "l12", RES.loading_tip_12, 20, -1, 20));
        tips.add(ItemLimit.create(13, "l13", RES.loading_tip_13, 40, -1, 20));
        tips.add(ItemLimit.create(14, "l14", RES.loading_tip_14, 60, -1, 20));
        tips.add(ItemLimit.create(15, "l15", RES.loading_tip_15, 80, -1, 20));
        tips.add(ItemLimit.create(16, "l16", RES.loading_tip_16, 100, -1, 20));

        tips.add(ItemLimit.create(19, "l19", RES.loading_tip_19, 6, -1, 20));
        tips.add(ItemLimit.create(20, "l20", RES.loading_tip_20, -1, 8, 20));
        
        tips.add(ItemLimit.createFull(21, "l21", RES.loading_tip_21, -1, 1, 20, 12));
        tips.add(ItemLimit.createFull(22, "l22", RES.loading_tip_22, -1, 1, 20, 12));
        tips.add(ItemLimit.createFull(23, "l23", RES.loading_tip_23, -1, 1, 20, 12));
        tips.add(ItemLimit.createFull(24, "l24", RES.loading_tip_24, -1, 1, 20, 12));
        
        // Built like the listed tips but not added to tips; pickTip returns it directly on the
        // first call made in TV mode.
        introTip = ItemLimit.create(25, "l25", RES.loading_tip_25, -1, 1, 0);
        
        // findPositions looks these tables up by tip.getName(), so a tip is only found if its name
        // equals one of the keys used below. Each table lists a language once. "l2" carries five
        // points per language, "l21" two, and the rest one. A name with no table, such as "l3",
        // makes findPositions return null.
        positionsByKey = new Hashtable<String, LoadingTipGroup.TipPositions[]>();
        // tip2
        putPositions("l2", new TipPositions(BR, new PointF(47, 205), new PointF(323, 103), new PointF(700, 115), new PointF(627, 265), new PointF(781, 265)), //
                new TipPositions(DE, new PointF(47, 205), new PointF(253, 103), new PointF(700, 115), new PointF(616, 265), new PointF(801, 265)), //
                new TipPositions(EN, new PointF(49, 207), new PointF(341, 102), new PointF(701, 115), new PointF(649, 266), new PointF(801, 266)), //
                new TipPositions(FR, new PointF(47, 206), new PointF(273, 103), new PointF(700, 115), new PointF(636, 266), new PointF(801, 266)), //
                new TipPositions(ITA, new PointF(47, 205), new PointF(293, 103), new PointF(730, 115), new PointF(626, 265), new PointF(800, 265)), //
                new TipPositions(RU, new PointF(47, 208), new PointF(203, 103), new PointF(631, 114), new PointF(636, 268), new PointF(780, 268)), //
                new TipPositions(SP, new PointF(47, 205), new PointF(293, 103), new PointF(690, 115), new PointF(594, 265), new PointF(771, 265)), //
                new TipPositions(TH, new PointF(47, 208), new PointF(343, 103), new PointF(701, 114), new PointF(607, 268), new PointF(801, 268)), //
                new TipPositions(VI, new PointF(47, 208), new PointF(322, 102), new PointF(701, 115), new PointF(647, 268), new PointF(801, 268)),//
                new TipPositions(CN, new PointF(47, 205), new PointF(323, 103), new PointF(700, 115), new PointF(642, 265), new PointF(801, 265)), //
                new TipPositions(JP, new PointF(47, 205), new PointF(323, 103), new PointF(700, 115), new PointF(627, 265), new PointF(801, 265)) //
        );
        
        // tip 4
        putPositions("l4", new TipPositions(BR, new PointF(39, 166)), //
                new TipPositions(DE, new PointF(39, 166)), //
                new TipPositions(EN, new PointF(44, 166)), //
                new TipPositions(FR, new PointF(44, 166)), //
                new TipPositions(ITA, new PointF(49, 166)), //
                new TipPositions(RU, new PointF(49, 166)), //
                new TipPositions(SP, new PointF(39, 166)), //
                new TipPositions(TH, new PointF(49, 166)), //
                new TipPositions(VI, new PointF(29, 166)) //
        );
        
        // tip 5
        putPositions("l5", new TipPositions(BR, new PointF(201, 98)), //
                new TipPositions(DE, new PointF(202, 98)), //
                new TipPositions(EN, new PointF(212, 99)), //
                new TipPositions(FR, new PointF(202, 98)), //
                new TipPositions(ITA, new PointF(192, 98)), //
                new TipPositions(RU, new PointF(201, 98)), //
                new TipPositions(SP, new PointF(201, 98)), //
                new TipPositions(TH, new PointF(201, 98)), //
                new TipPositions(VI, new PointF(201, 98)) //
        );
        
     // tip 6
        putPositions("l6", new TipPositions(BR, new PointF(64, 99)), //
                new TipPositions(DE, new PointF(73, 98)), //
                new TipPositions(EN, new PointF(72, 98)), //
                new TipPositions(FR, new PointF(73, 98)), //
                new TipPositions(ITA, new PointF(63, 98)), //
                new TipPositions(RU, new PointF(63, 98)), //
                new TipPositions(SP, new PointF(63, 98)), //
                new TipPositions(TH, new PointF(63, 98)), //
                new TipPositions(VI, new PointF(72, 98)) //
        );
        
     // tip 8
        putPositions("l8", new TipPositions(BR, new PointF(515, 198)), //
                new TipPositions(DE, new PointF(484, 198)), //
                new TipPositions(EN, new PointF(526, 198)), //
                new TipPositions(FR, new PointF(464, 198)), //
                new TipPositions(ITA, new PointF(474, 198)), //
                new TipPositions(RU, new PointF(434, 198)), //
                new TipPositions(SP, new PointF(454, 198)), //
                new TipPositions(TH, new PointF(514, 198)), //
                new TipPositions(VI, new PointF(534, 198)) //
        );
        
        // tip 10
        putPositions("l10", new TipPositions(BR, new PointF(598, 155)), //
                new TipPositions(DE, new PointF(598, 155)), //
                new TipPositions(EN, new PointF(599, 155)), //
                new TipPositions(FR, new PointF(598, 155)), //
                new TipPositions(ITA, new PointF(598, 155)), //
                new TipPositions(RU, new PointF(598, 156)), //
                new TipPositions(SP, new PointF(598, 155)), //
                new TipPositions(TH, new PointF(598, 156)), //
                new TipPositions(VI, new PointF(597, 157)) //
        );
        
        // tip 11
        putPositions("l11", new TipPositions(BR, new PointF(576, 146)), //
                new TipPositions(DE, new PointF(576, 146)), //
                new TipPositions(EN, new PointF(575, 143)), //
                new TipPositions(FR, new PointF(576, 146)), //
                new TipPositions(ITA, new PointF(576, 146)), //
                new TipPositions(RU, new PointF(576, 147)), //
                new TipPositions(SP, new PointF(576, 146)), //
                new TipPositions(TH, new PointF(577, 147)), //
                new TipPositions(VI, new PointF(576, 148)) //
        );
        
     // tip 12
        putPositions("l12", new TipPositions(BR, new PointF(491, 126)), //
                new TipPositions(DE, new PointF(490, 126)), //
                new TipPositions(EN, new PointF(488, 126)), //
                new TipPositions(FR, new PointF(490, 126)), //
                new TipPositions(ITA, new PointF(490, 126)), //
                new TipPositions(RU, new PointF(491, 127)), //
                new TipPositions(SP, new PointF(490, 126)), //
                new TipPositions(TH, new PointF(492, 126)), //
                new TipPositions(VI, new PointF(491, 127)) //
        );
        
     // tip 13
        putPositions("l13", new TipPositions(BR, new PointF(630, 94)), //
                new TipPositions(DE, new PointF(630, 94)), //
                new TipPositions(EN, new PointF(630, 95)), //
                new TipPositions(FR, new PointF(630, 94)), //
                new TipPositions(ITA, new PointF(630, 94)), //
                new TipPositions(RU, new PointF(604, 95)), //
                new TipPositions(SP, new PointF(630, 94)), //
                new TipPositions(TH, new PointF(604, 94)), //
                new TipPositions(VI, new PointF(629, 96)) //
        );
        
     // tip 14
        putPositions("l14", new TipPositions(BR, new PointF(384, 272)), //
                new TipPositions(DE, new PointF(383, 273)), //
                new TipPositions(EN, new PointF(382, 273)), //
                new TipPositions(FR, new PointF(383, 273)), //
                new TipPositions(ITA, new PointF(383, 273)), //
                new TipPositions(RU, new PointF(384, 273)), //
                new TipPositions(SP, new PointF(383, 273)), //
                new TipPositions(TH, new PointF(385, 273)), //
                new TipPositions(VI, new PointF(384, 274)) //
        );
        
     // tip 15
        putPositions("l15", new TipPositions(BR, new PointF(586, 156)), //
                new TipPositions(DE, new PointF(585, 156)), //
                new TipPositions(EN, new PointF(585, 156)), //
                new TipPositions(FR, new PointF(585, 156)), //
                new TipPositions(ITA, new PointF(585, 156)), //
                new TipPositions(RU, new PointF(567, 156)), //
                new TipPositions(SP, new PointF(585, 156)), //
                new TipPositions(TH, new PointF(556, 156)), //
                new TipPositions(VI, new PointF(556, 157)) //
        );
        
     // tip 16
        putPositions("l16", new TipPositions(BR, new PointF(152, 240)), //
                new TipPositions(DE, new PointF(152, 240)), //
                new TipPositions(EN, new PointF(152, 240)), //
                new TipPositions(FR, new PointF(152, 240)), //
                new TipPositions(ITA, new PointF(152, 240)), //
                new TipPositions(RU, new PointF(132, 240)), //
                new TipPositions(SP, new PointF(152, 240)), //
                new TipPositions(TH, new PointF(122, 240)), //
                new TipPositions(VI, new PointF(152, 241)) //
        );
        
     // tip 20
        putPositions("l20", new TipPositions(BR, new PointF(535, 239)), //
                new TipPositions(DE, new PointF(615, 239)), //
                new TipPositions(EN, new PointF(652, 235)), //
                new TipPositions(FR, new PointF(575, 239)), //
                new TipPositions(ITA, new PointF(575, 239)), //
                new TipPositions(RU, new PointF(495, 239)), //
                new TipPositions(SP, new PointF(515, 239)), //
                new TipPositions(TH, new PointF(545, 267)), //
                new TipPositions(VI, new PointF(615, 239)), //
                new TipPositions(CN, new PointF(652, 239)), //
                new TipPositions(JP, new PointF(652, 239))//
        );
        
        // tip 21
        putPositions("l21", new TipPositions(BR, new PointF(45, 205), new PointF(756, 266)), //
                new TipPositions(DE, new PointF(45, 205), new PointF(756, 266)), //
                new TipPositions(EN, new PointF(45, 205), new PointF(756, 266)), //
                new TipPositions(FR, new PointF(45, 205), new PointF(756, 266)), //
                new TipPositions(ITA, new PointF(45, 205), new PointF(756, 266)), //
                new TipPositions(RU, new PointF(45, 205), new PointF(756, 266)), //
                new TipPositions(SP, new PointF(45, 205), new PointF(756, 266)), //
                new TipPositions(TH, new PointF(45, 205), new PointF(756, 266)), //
                new TipPositions(VI, new PointF(45, 205), new PointF(756, 266)) //
        );
        
     // tip 22
        putPositions("l22", new TipPositions(BR, new PointF(278, 363)), //
                new TipPositions(DE, new PointF(278, 363)), //
                new TipPositions(EN, new PointF(278, 363)), //
                new TipPositions(FR, new PointF(278, 363)), //
                new TipPositions(ITA, new PointF(278, 363)), //
                new TipPositions(RU, new PointF(278, 363)), //
                new TipPositions(SP, new PointF(278, 363)), //
                new TipPositions(TH, new PointF(278, 363)), //
                new TipPositions(VI, new PointF(278, 363)) //
        );
        
     // tip 23
        putPositions("l23", new TipPositions(BR, new PointF(278, 363)), //
                new TipPositions(DE, new PointF(278, 363)), //
                new TipPositions(EN, new PointF(278, 363)), //
                new TipPositions(FR, new PointF(278, 363)), //
                new TipPositions(ITA, new PointF(278, 363)), //
                new TipPositions(RU, new PointF(278, 363)), //
                new TipPositions(SP, new PointF(278, 363)), //
                new TipPositions(TH, new PointF(278, 363)), //
                new TipPositions(VI, new PointF(278, 363)) //
        );
        
     // tip 24
        putPositions("l24", new TipPositions(BR, new PointF(278, 363)), //
                new TipPositions(DE, new PointF(278, 363)), //
                new TipPositions(EN, new PointF(278, 363)), //
                new TipPositions(FR, new PointF(278, 363)), //
                new TipPositions(ITA, new PointF(278, 363)), //
                new TipPositions(RU, new PointF(278, 363)), //
                new TipPositions(SP, new PointF(278, 363)), //
                new TipPositions(TH, new PointF(278, 363)), //
                new TipPositions(VI, new PointF(278, 363)) //
        );
    }
    
    /**
     * Stores the varargs array as given; a second call with the same key replaces the earlier
     * entry.
     */
    private void putPositions(String key, TipPositions... tipPos) {
        positionsByKey.put(key, tipPos);
    }
    
    
    /**
     * Linear search by id over tips, returning the first match or null.
     */
    private ItemLimit findTip(int id) {
        for (int i = 0; i < tips.size; i++) {
            if (tips.get(i).getId() == id) {
                return tips.get(i);
            };
        }
        return null; 
    }
    
    
    /**
     * Writes the state of every listed tip into the string child so readFromStore can restore it.
     */
    @Override
    public void save()
    {
        // Keys are joined by "|" in list order with no trailing separator: three tips with keys a,
        // b, c give "a|b|c".
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tips.size; i++)
        {
            sb.append(tips.get(i).toKey());
            if (i < tips.size - 1)
            {
                sb.append("|");
            }
        }
        // The child is only set when the text differs, ignoring case, so an unchanged list leaves
        // the stored value as it was.
        final String oldValue = saveString.getValue();
        if (oldValue == null || !oldValue.equalsIgnoreCase(sb.toString()))
        {
            saveString.setValue(sb.toString());
        }
        
        // Runs after setValue, so the base save sees the updated child value.
        super.save();
    }
    
    /**
     * Returns the tip to display for this load, or null when nothing qualifies and there is no
     * previous tip. Choosing a tip sets its level to 1 and saves.
     */
    public ItemLimit pickTip(int mapId, int wave, int killed)
    {
        // resetCount runs before isAvailable and getCount are read below, so those checks see the
        // previous tip in its reset state. restoreCount is called only after selection.
        if (currentTip != null) {
            currentTip.resetCount();
        }
        
        // Tips whose kind equals mapId are used first. Only if none match does the pool fall back
        // to tips of kind -1. For example, a mapId with no dedicated tips yields every kind -1
        // tip.
        Array<ItemLimit> pickedTips = new Array<ItemLimit>();
        for (int i = 0; i < tips.size; i++)
        {
            final ItemLimit tip = tips.get(i);
            if (tip.getKind() == mapId) {
                pickedTips.add(tip);
            }
        }
        if (pickedTips.size <= 0)
        {
            for (int i = 0; i < tips.size; i++)
            {
                final ItemLimit tip = tips.get(i);
                if (tip.getKind() == -1) {
                    pickedTips.add(tip);
                }
            }
        }
        
        // Keeps only tips available at this wave and kill count; totalRatio sums their counts to
        // size the weighted draw. An empty canShow leaves totalRatio at 0.
        Array<ItemLimit> canShow = new Array<ItemLimit>();
        int totalRatio = 0;
        for (int i = 0; i < pickedTips.size; i++)
        {
            final ItemLimit tip = pickedTips.get(i);
            if (tip.isAvailable(wave, killed)) {
                canShow.add(tip);
                
                totalRatio += tip.getCount();
            }
        }
        
        Logger.info("LoadingTipGroup::getTipToShow() missionIdx", wave, "totalRatio", totalRatio, "canShow.size", canShow.size);
        
        // First pass takes the earliest inactive candidate whose min value equals wave or whose
        // limit equals killed. This is an exact hit, not a threshold.
        ItemLimit displayTip = null;
        for (int i = 0; i < canShow.size; i++)
        {
            ItemLimit tip = canShow.get(i);
            if ((tip.getMinValue() == wave) || (tip.getLimit() == killed))
            {
                if (!tip.isActive()) {
                    displayTip = tip;
                    
                    break;
                }
            }
        }
        
        // These overrides replace whatever the first pass chose. On the first call in TV mode the
        // intro tip wins. Otherwise, the first call on a bike-racing map returns the listed tip
        // with id 21, bypassing the map and availability filtering above. Because of the else-if,
        // a bike race during the intro call defers tip 21 to a later call.
        if (!introShown && DisplayUtils.isTvModeEnabled()) {
            introShown = true; 
            displayTip = introTip; 
        } else if (!specialShown && Mission.isBikeRacing(mapId)) {
            specialShown = true; 
            // tip 21 
            displayTip = findTip(21); 
        }
        
        // Second pass takes the earliest inactive candidate of any kind. The weighted draw below
        // is therefore reached only when every candidate is active or the list is empty.
        if (displayTip == null)
        {
            for (int i = 0; i < canShow.size; i++)
            {
                ItemLimit tip = canShow.get(i);
                if (!tip.isActive())
                {
                    displayTip = tip;
                    break;
                }
            }
        }
        
        if (displayTip == null && totalRatio > 0)
        {
            // chọn tip dựa vào ratio, nếu không có tip nào match với missionIdx hoặc killed thì chọn tip dựa
            // vào tỷ lệ, tip nào có vẻ tỷ lệ cao thì xác suất được chọn cao
            
            int ratioAdd = 0;
            // Roulette pick over canShow: a draw in 1..totalRatio lands in the tip whose
            // cumulative ratio range covers it. With ratios 20, 20, 20 (total 60), a draw of 35
            // passes the first tip (35 > 20) and selects the second (35 <= 40). If canShow is
            // empty, totalRatio is 0 and this block is skipped.
            int ratio = MathUtils.random(1, totalRatio);
            Logger.info("LoadingTipGroup::getTipToShow() ratio", ratio);
            for (int i = 0; i < canShow.size; i++)
            {
                ItemLimit tip = canShow.get(i);
                Logger.info("LoadingTipGroup::getTipToShow() compare tip.getCount() + ratioAdd", tip.getCount() + ratioAdd, "tip.getCount()", tip.getCount());
                if (ratio <= (tip.getCount() + ratioAdd))
                {
                    displayTip = tip;
                    
                    break;
                }
                ratioAdd += tip.getCount();
            }
        }
        
        // With no candidate at all, the previous tip is shown again; on the very first call this
        // leaves null.
        if (displayTip == null)
        {
            displayTip = currentTip;
        }
        // Pairs with resetCount at the start, and runs on the previous tip even when it is chosen
        // again.
        if (currentTip != null)
        {
            currentTip.restoreCount();
        }
        
        // The chosen tip becomes currentTip with level 1, and save writes the state at once so
        // readFromStore can restore it after a restart.
        if (displayTip != null)
        {
            currentTip = displayTip;
            currentTip.setLevel(1);
            save();
        }
        
        Logger.info("LoadingTipGroup::getTipToShow() displayTip", displayTip, "id", displayTip != null ? displayTip.getId() : -1);
        
        return displayTip;
    }
    
    
    /**
     * Returns the coordinates for this tip in the given language. If that language has no entry it
     * returns the first registered entry, and if the tip's name has no table it returns null. For
     * example, "l4" has no CN entry, so CN gets the BR entry. tip must not be null, since its name
     * is read first.
     */
    public TipPositions findPositions(ItemLimit tip, Language country) {
        TipPositions[] tipPos = positionsByKey.get(tip.getName()); 
        if (tipPos != null) {
            for (int i = 0; i < tipPos.length; i++) {
                if (tipPos[i].country == country) {
                    return tipPos[i]; 
                }
            }
            // Fallback to the first entry, which is BR in every table registered above.
            return tipPos[0]; 
        }
        return null; 
    }
    
    /**
     * Restores tip levels from the saved string. The string is only populated by the base read, so
     * the order of steps here matters.
     */
    @Override
    public void readFromStore()
    {
        // Must run first: it loads the string child that is parsed below.
        super.readFromStore();
        
        final String storeVal = saveString.getValue();
        if (storeVal != null && storeVal.length() > 0)
        {
            // The pipe is escaped because split takes a regex, where a bare | would split between
            // every character.
            final String[] elms = storeVal.split("\\|");
            
            for (int i = 0; i < elms.length; i++)
            {
                // Each element becomes a point of id and level. Elements for which parsePoint
                // gives null are skipped, as are ids no longer in tips, so such entries disappear
                // at the next save.
                final Point p = ItemLimit.parsePoint(elms[i]);
                if (p != null)
                {
                    ItemLimit tip = findTip(p.x); 
                    if (tip != null) {
                        tip.setLevel(p.y);    
                    }
                }
            }
        }
    }
    
    /**
     * Screen points for one tip in one language. As an inner class, each instance holds a
     * reference to the enclosing group.
     */
    public class TipPositions {
        MultiLanguageManager.Language country;
        PointF[] positions;

        /**
         * Keeps the varargs array itself, so the point count is the number of points passed.
         */
        public TipPositions(Language country, PointF... positions) {
            this.country = country;
            this.positions = positions;
        }
        
        /**
         * Returns the stored array, not a copy; writes by callers change what later lookups see.
         */
        public PointF[] getPositions() {
            return positions;
        }
    }
}
