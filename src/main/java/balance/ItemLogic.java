/*
 * Computes gameplay numbers for items, obstacles and rewards from the current mission handler, the
 * player's level and one cached zombie template. Most damage, HP and reward methods read the
 * handler's base level and apply it to the shared zombie copy, either through setLevel2 alone or
 * through setLevelScaled together with the handler's max level. They then scale getDamage() or
 * getReducedDamage() by fixed factors, and some add a player-level share or a ±25% random spread.
 * The item pickers first require a player that can fire, then roll a 0–99 percentage, while
 * findSuggestedItem searches the item bag for an item that has no slot.
 */
package balance;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.data.Zombie;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.pool.BackupPool;

/**
 * All methods share one cached Zombie copy, made again when a method names another id. Each call
 * sets its level first, so results never depend on the level left behind by an earlier call.
 */
public class ItemLogic {

    /**
     * Created lazily from the id the caller asks for (2, 3 or 5), and again when a later caller
     * names another id.
     */
    private static Zombie mDumbZombie;

    /**
     * Returns the first usable item, scanning from the highest index down, whose value is above
     * zero and for which findSlotOf reports -1. If none qualifies it falls back to a fixed id
     * list, and it returns null when every id in that list already has a slot.
     */
    public static ItemData findSuggestedItem() {
        final QuickSlots itemBag = GameData.getInstance()
                .getItemBag();
        ItemData item;
        final int size = itemBag.getUsableCount();
        // owned items that are not equipped yet, from the last one down
        for (int i = size - 1; i >= 0; i--) {
            item = itemBag.getUsableItem(i);
            if (item.getValue() > 0) {
                Logger.info("LogicWeapon::getItemSuggestInReadyScene() - pItem.getID() = ",
                        item.getItemId());
                Logger.info(
                        "LogicWeapon::getItemSuggestInReadyScene() - pItemBag.isItemEquip(pItem.getID()) = ",
                        itemBag.findSlotOf(item.getItemId()));
                if (itemBag.findSlotOf(item.getItemId()) == -1) {
                    return item;
                }
            }
        }

        Logger.info("LogicWeapon::getItemSuggestInReadyScene() - return null!!!!!!!!!!!!!!!!!!!!");
        // When the current handler's id is 3, id 3 is left out of the fallback list. Otherwise the
        // ids are tried in the listed order, and the first one whose findSlotOf result is below
        // zero is taken from the bag.
        if (MissionManager.getInstance().getCurrentHandler().getID() != 3) {
            int[] itemIds = {1, 3, 5, 8, 9, 10};
            for (int i = 0, length = itemIds.length; i < length; i++) {
                int itemId = itemIds[i];
                if (itemBag.findSlotOf(itemId) < 0) {
                    return itemBag.getItem(itemId);
                }
            }
        } else {
            int[] itemIds = {1, 5, 8, 9, 10};
            for (int i = 0, length = itemIds.length; i < length; i++) {
                int itemId = itemIds[i];
                if (itemBag.findSlotOf(itemId) < 0) {
                    return itemBag.getItem(itemId);
                }
            }
        }

        // Reached only when every fallback id already sits in a slot.
        return null;
    }

    /**
     * Uses pDefaultLevel as a floor. With getDamage() at 5 the product is 20, so a floor of 30
     * wins and 30 is returned, while getDamage() at 10 gives 40.
     */
    public static int getBarrierDamage(int pDefaultLevel) {
        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();
        // The copy is rebuilt whenever the cached one has another id, so alternating calls between
        // the id 2 methods and the id 3 or id 5 methods create a new copy on every call.
        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevel2(level);
        int damage = Math.max(mDumbZombie.getDamage() * 4, pDefaultLevel);
        return damage;
    }

    /**
     * Integer division truncates, so any getDamage() below 20 yields 0, and 59 yields 2.
     */
    public static int calcBadBoyDamage() {
        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();
        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }
        Logger.info("LogicItem::calcBadBoyDamage() - zombieLevel = ", level);
        mDumbZombie.setLevel2(level);
        int dmg = mDumbZombie.getDamage() / 20;
        Logger.info("LogicItem::calcBadBoyDamage() - mDumbZombie.getMaxHP() = ", mDumbZombie.getDamage(), "--- dmg = ", dmg);
        return dmg;
    }

    /**
     * Example: getReducedDamage() of 10 gives 450, and a player level of 30 adds 450*30/60 = 225,
     * for 675. A player level of 0 leaves the base 450.
     */
    public static int calcBarrelDamage() {
        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();
        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevel2(level);
        int dmg = 45 * mDumbZombie.getReducedDamage();
        dmg += (dmg * GameData.getInstance().getLevel() / 60);

        return dmg;
    }

    /**
     * Uses zombie id 5, levelled by both the handler's base level and its max level. It takes
     * twice getReducedDamage() and applies a ±25% spread.
     */
    public static int calcBikeRacingDamage() {
        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();
        int stage = MissionManager.getInstance().getCurrentHandler()
                .getMaxLevel();

        if (mDumbZombie == null || mDumbZombie.getId() != 5) {
            mDumbZombie = Zombie.forId(5);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevelScaled(level, stage);
        int damage = 2 * mDumbZombie.getReducedDamage();

        Logger.info("LogicItem::calcBarieBikeRacingDamage() damage = ",
                damage);

        // random +-25% damage
        int deta = (int) (damage * 0.25f);
        // MathUtils.random(int,int) includes both ends, so a damage of 40 gives deta 10 and a
        // result from 30 to 50. When damage is below 4, deta truncates to 0 and the value comes
        // back exact.
        damage += MathUtils.random(-deta, deta);

        return damage;
    }

    /**
     * Same steps as calcBikeRacingDamage but with a factor of 10 instead of 2, so for the same
     * levels it is five times larger before the random spread.
     */
    public static int calcBikeRacingDamage2() {
        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();
        int stage = MissionManager.getInstance().getCurrentHandler()
                .getMaxLevel();

        if (mDumbZombie == null || mDumbZombie.getId() != 5) {
            mDumbZombie = Zombie.forId(5);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevelScaled(level, stage);
        int damage = 10 * mDumbZombie.getReducedDamage();

        Logger.info("LogicItem::calcBarieBikeRacingDamage2() damage = ",
                damage);

        // random +-25% damage
        int deta = (int) (damage * 0.25f);
        damage += MathUtils.random(-deta, deta);

        return damage;
    }

    /**
     * Multiplies before dividing, so getReducedDamage() of 8 yields 3, while 2 yields 6/8 = 0.
     */
    public static int calcBarrelMinDamage() {
        int zombieLevel = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();
        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevel2(zombieLevel);
        int damage = 3 * mDumbZombie.getReducedDamage() / 8;
        return damage;
    }

    /**
     * The player-level term is playerLevel*reduced*3/12. With reduced 10 and player level 12, the
     * base 450 grows by 30 to 480, deta is 120, and the result lands between 360 and 600.
     */
    public static int calcBarrelMaxHP() {
        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();

        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevel2(level);
        int mMaxHP = 45 * mDumbZombie.getReducedDamage();
        int playerLevel = GameData.getInstance().getLevel();
        mMaxHP += (playerLevel * mDumbZombie.getReducedDamage() * 3 / 12);

        // random +-25%
        int deta = (int) (mMaxHP * 0.25f);
        // Logged before the spread is added, so the logged figure is the midpoint and not the
        // value returned.
        Logger.info("LogicItem::calcBarelMaxHP() - mMaxHP = ", mMaxHP);
        mMaxHP += MathUtils.random(-deta, deta);
        return mMaxHP;
    }

    /**
     * The only method that uses zombie id 3. It returns three times getDamage() after
     * setLevelScaled, ±25%, so a getDamage() of 20 gives a result from 45 to 75.
     */
    public static int calcRandomDamage() {
        int zombieLevel = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();
        int stagePoint = MissionManager.getInstance().getCurrentHandler()
                .getMaxLevel();
        if (mDumbZombie == null || mDumbZombie.getId() != 3) {
            mDumbZombie = Zombie.forId(3);
            mDumbZombie = mDumbZombie.copy();
        }
        mDumbZombie.setLevelScaled(zombieLevel, stagePoint);

        // randomize 25% attack damage;
        int damage = mDumbZombie.getDamage() * 3;
        int deta = (int) (damage * 0.25f);

        return damage + MathUtils.random(-deta, deta);
    }
    /**
     * Maps a 0–99 roll to types 1 to 6. In hard mode the bands are 30, 30, 30, 5, 3 and 2 percent,
     * otherwise 15, 30, 25, 15, 10 and 5, so hard mode makes types 4 to 6 three times rarer (10%
     * against 30%).
     */
    public static int rollZombieType() {
        final boolean isHardMode = MissionManager.getInstance()
                .getCurrentHandler().isHardMode();
        int rate = MathUtils.random(0, 99);
        if (isHardMode) {
            if (rate < 30) {
                return 1;
            } else if (rate < 60) {
                return 2;
            } else if (rate < 90) {
                return 3;
            } else if (rate < 95) {
                return 4;
            } else if (rate < 98) {
                return 5;
            } else {
                return 6;
            }
        } else {
            if (rate < 15) {
                return 1;
            } else if (rate < 45) {
                return 2;
            } else if (rate < 70) {
                return 3;
            } else if (rate < 85) {
                return 4;
            } else if (rate < 95) {
                return 5;
            } else {
                return 6;
            }
        }
    }

    /**
     * A rare request always returns 19. Otherwise a 0–99 roll below 50 returns 1 and the rest
     * return 0, an even split.
     */
    public static int rollBonus(boolean pRare) {
        int itemId = 1;
        if (pRare) {
            itemId = 19;
        } else {
            int rate = MathUtils.random(0, 99);
            if (rate < 50) {
                itemId = 1;
            } else {
                itemId = 0;
            }
        }
        return itemId;
    }

    /**
     * Returns getDamage() of the id 2 copy after setLevelScaled, ±25%, so 80 gives a result from
     * 60 to 100.
     */
    public static int calcDumbZombieHP() {
        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();
        int stagePoint = MissionManager.getInstance().getCurrentHandler()
                .getMaxLevel();
        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }
        mDumbZombie.setLevelScaled(level, stagePoint);

        // randomize 25% zombie HP;
        int mMaxHP = mDumbZombie.getDamage();
        int deta = (int) (mMaxHP * 0.25f);
        return mMaxHP + MathUtils.random(-deta, deta);
    }

    /**
     * Takes three quarters of getDamage(), truncated, then applies ±25%: 40 gives 30, deta 7, and
     * a result from 23 to 37.
     */
    public static int calcMinDamage() {
        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();
        int stagePoint = MissionManager.getInstance().getCurrentHandler()
                .getMaxLevel();
        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevelScaled(level, stagePoint);

        // randomize 25% attack damage;
        int damage = 3 * mDumbZombie.getDamage() / 4;
        int deta = (int) (damage * 0.25f);
        return damage + MathUtils.random(-deta, deta);

    }

    /**
     * Uses pDefaultLevel as a floor for twelve times getDamage(). With getDamage() at 3 and a
     * floor of 50, the product 36 loses and 50 is returned.
     */
    public static int calcBadBoyMinDamage(int pDefaultLevel) {

        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();

        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevel2(level);
        int damage = Math.max(mDumbZombie.getDamage() * 12, pDefaultLevel);

        return damage;
    }
    /**
     * Like calcBarrelDamage with a factor of 30 instead of 45. Reduced 10 and player level 60 give
     * 300 plus 300, for 600.
     */
    public static int calcTreasureDamage() {
        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();

        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevel2(level);
        int dmg = 30 * mDumbZombie.getReducedDamage();
        dmg += (dmg * GameData.getInstance().getLevel() / 60);
        return dmg;
    }

    /**
     * Three times getDamage() ±25%, the same formula as calcRandomDamage but on zombie id 2.
     */
    public static int calcSpinDamage() {
        int zombieLevel = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();
        int stagePoint = MissionManager.getInstance().getCurrentHandler()
                .getMaxLevel();
        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevelScaled(zombieLevel, stagePoint);

        // randomize 25% attack damage;
        int damage = 3 * mDumbZombie.getDamage();
        int deta = (int) (damage * 0.25f);

        return damage + MathUtils.random(-deta, deta);
    }

    /**
     * Half of getDamage(), truncated, ±25%. A getDamage() of 1 gives 0, and the result is then 0.
     */
    public static int calcLowDamage() {
        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();
        int stagePoint = MissionManager.getInstance().getCurrentHandler()
                .getMaxLevel();
        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevelScaled(level, stagePoint);

        // randomize 25% attack damage;
        int damage = mDumbZombie.getDamage() / 2;
        int deta = (int) (damage * 0.25f);

        return damage + MathUtils.random(-deta, deta);

    }

    /**
     * Number of coins a broken obstacle scatters, 1 to 6.
     */
    public static int calcCoinDropCount() {
        return MathUtils.random(1, 6);
    }

    /**
     * Has no random part. 75*reduced/120 truncates, so reduced 8 gives 5 and any reduced below 2
     * gives 0.
     */
    public static int calcSpinReward() {
        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();

        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevel2(level);
        int reward = 75 * mDumbZombie.getReducedDamage() / 120;

        return reward;
    }

    /**
     * Half of 75 times reduced plus a player-level share. Reduced 4 gives 150, and player level 30
     * adds 75, for 225.
     */
    public static int calcBarrelReward() {
        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();

        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevel2(level);
        int reward = 75 * mDumbZombie.getReducedDamage() / 2;
        reward += (reward * GameData.getInstance().getLevel() / 60);
        return reward;
    }

    /**
     * Returns null without touching the cooldown when the bag or the player is missing or
     * canFire() is false. Otherwise resetCooldown() runs before the roll, so each call that gets
     * past the check resets it.
     */
    public static ItemData pickRandomItem() {
        ItemData result = null;
        QuickSlots itemBag = GameData.getInstance().getItemBag();
        GunnerActor player = BackupPool.getInstance().getPlayer();
        if (itemBag == null || player == null || !player
                .canFire()) {
            return result;
        }

        player.resetCooldown();

        // The bands for ids 2, 4, 3, 9, 5 and 10 cover 30, 20, 20, 15, 10 and 5 percent of the
        // 0–99 roll.
        int rate = MathUtils.random(0, 99);

        if (rate < 30) {
            result = itemBag.getItem(2);
        } else if (rate < 50) {
            result = itemBag.getItem(4);
        } else if (rate < 70) {
            result = itemBag.getItem(3);
        } else if (rate < 85) {
            result = itemBag.getItem(9);
        } else if (rate < 95) {
            result = itemBag.getItem(5);
        } else {
            result = itemBag.getItem(10);
        }

        return result;
    }

    /**
     * Unlike pickRandomItem, it resets the cooldown only when a roll selects an item. The 88% of
     * rolls at 12 or above return null and leave the cooldown as it was.
     */
    public static ItemData pickRareItem() {
        ItemData result = null;
        QuickSlots itemBag = GameData.getInstance().getItemBag();
        GunnerActor player = BackupPool.getInstance().getPlayer();

        if (itemBag == null || player == null || !player
                .canFire()) {
            return result;
        }

        int rate = MathUtils.random(0, 99);

        if (rate < 3) {
            // 3%, super rare event
            player.resetCooldown();
            result = itemBag.getItem(11);
        } else if (rate < 12) {
            // 9%, it's rare event
            float range = CharacterActor.nearRange + CharacterActor.maxRange;
            // The scale is RewardCalc.toDistanceUnits(500f) divided by the sum of the two
            // CharacterActor ranges. The same factor goes to both the damage and the range of item
            // 13.
            float rangeScale = RewardCalc.toDistanceUnits(500f) / range;
            player.resetCooldown();
            result = itemBag.getItem(13).setDamageScale(rangeScale)
                    .setRangeScale(rangeScale);
        }

        return result;
    }

    /**
     * Same check, cooldown reset and 30/20/20/15/10/5 bands as pickRandomItem, so both give the
     * same distribution.
     */
    public static ItemData pickItem() {
        ItemData result = null;
        QuickSlots itemBag = GameData.getInstance().getItemBag();
        GunnerActor player = BackupPool.getInstance().getPlayer();
        if (itemBag == null || player == null || !player
                .canFire()) {
            return result;
        }

        player.resetCooldown();

        int rate = MathUtils.random(0, 99);

        if (rate < 30) {
            result = itemBag.getItem(2);
        } else if (rate < 50) {
            result = itemBag.getItem(4);
        } else if (rate < 70) {
            result = itemBag.getItem(3);
        } else if (rate < 85) {
            result = itemBag.getItem(9);
        } else if (rate < 95) {
            result = itemBag.getItem(5);
        } else {
            result = itemBag.getItem(10);
        }

        return result;
    }

    /**
     * Six times getDamage() ±25%, which is twice the base of calcSpinDamage. A getDamage() of 10
     * gives 60, deta 15, and a result from 45 to 75.
     */
    public static int calcBigDamage() {
        int zombieLevel = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();
        int stagePoint = MissionManager.getInstance().getCurrentHandler()
                .getMaxLevel();
        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevelScaled(zombieLevel, stagePoint);

        // randomize 25% attack damage;
        int damage = 6 * mDumbZombie.getDamage();
        int deta = (int) (damage * 0.25f);

        return damage + MathUtils.random(-deta, deta);

    }

    /**
     * The delay grows with pIndex in pairs: 0–1 give 300, 2–3 give 600, 4–5 give 900, 6–7 give
     * 1800, 8–9 give 2700, and 10 or more give 3600. Negative values fall in the first band.
     */
    public static int calcFreeSpinDelay(int pIndex) {
        Logger.info("LogicItem::calcTimeForNextFreeSpin() - nUsed = ", pIndex);
        if (pIndex < 2) {
            return 5 * 60;

        } else if (pIndex < 4) {
            return 10 * 60;

        } else if (pIndex < 6) {
            return 15 * 60;

        } else if (pIndex < 8) {
            return 30 * 60;

        } else if (pIndex < 10) {
            return 45 * 60;

        } else {
            return 60 * 60;
        }
    }

    /**
     * Uses pDefaultLevel as a floor for 75*reduced/2. Reduced 2 gives 75, so a floor of 100 is
     * returned instead.
     */
    public static int getMinBarrelDamage(int pDefaultLevel) {
        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();

        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevel2(level);
        int damage = Math.max(pDefaultLevel,
                75 * mDumbZombie.getReducedDamage() / 2);

        return damage;
    }

    /**
     * getDamage()/2, truncated, with pDefaultLevel as a floor. getMinHP below uses a quarter
     * instead.
     */
    public static int getMinZombieHP(int pDefaultLevel) {
        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();

        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevel2(level);
        int mMaxHP = Math.max(mDumbZombie.getDamage() / 2, pDefaultLevel);
        return mMaxHP;
    }

    /**
     * A quarter of getDamage(), truncated, with pDefaultLevel as a floor. A getDamage() of 30
     * gives 7, so a floor of 10 wins.
     */
    public static int getMinHP(int pDefaultLevel) {
        int level = MissionManager.getInstance().getCurrentHandler()
                .getBaseLevel();

        if (mDumbZombie == null || mDumbZombie.getId() != 2) {
            mDumbZombie = Zombie.forId(2);
            mDumbZombie = mDumbZombie.copy();
        }

        mDumbZombie.setLevel2(level);
        int mMaxHP = Math.max(mDumbZombie.getDamage() / 4, pDefaultLevel);

        return mMaxHP;
    }
}
