/*
 * Models one purchasable gun as a StageProgress whose star count is its upgrade level.
 * initFromData fills per-level tables (damage, fire rate, reload, clip, mods, thresholds) that
 * most getters index by star count, clamping low or missing levels to the first entry. Ammo is
 * held in an XorInt, scaled by the score multiplier and capped at the raw fire rate times that
 * multiplier. Upgrades run through advance, which starts the gun's timer, and purchase, which
 * tracks, unlocks and saves. getStageCount and getLevelReward derive prices from the clip and mods
 * tables and from unfinished quest rewards. copyWith rebuilds a gun from the same tables and
 * carries one inventory node across.
 */
package com.zensarel.game.zombieage3.data.gun;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.quest.AbstractQuest;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.ItemInfo;
import com.zensarel.game.zombieage3.data.StageProgress;
import com.zensarel.game.zombieage3.data.UnitInfo;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.quest.Quest;
import com.zensarel.game.zombieage3.quest.QuestGroup;
import com.zensarel.game.zombieage3.quest.QuestManager;
import com.zensarel.game.zombieage3.quest.Quest3;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.NodeChain;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimedProgress;
import balance.RewardCalc;
import config.DebugFlags;

import java.util.Hashtable;

public class Gun extends StageProgress
{
    public static final int GUN_LEVEL_9 = 9, GUN_LEVEL_10 = 10, GUN_LEVEL_11 = 11,
            GUN_LEVEL_12 = 12, GUN_LEVEL_13 = 13, GUN_LEVEL_14 = 14, GUN_LEVEL_15 = 15,
            GUN_LEVEL_16 = 16;

    public static final int GUN_STAT_18 = 18, GUN_STAT_19 = 19, GUN_STAT_20 = 20,
            GUN_STAT_21 = 21, GUN_STAT_22 = 22, GUN_STAT_23 = 23, GUN_STAT_24 = 24,
            GUN_STAT_25 = 25, GUN_STAT_26 = 26, GUN_STAT_27 = 27, GUN_STAT_28 = 28,
            GUN_STAT_29 = 29, GUN_STAT_31 = 31, GUN_STAT_32 = 32, GUN_STAT_33 = 33,
            GUN_STAT_34 = 34, GUN_STAT_35 = 35, GUN_STAT_36 = 36, GUN_STAT_37 = 37,
            GUN_STAT_38 = 38, GUN_STAT_39 = 39, GUN_STAT_40 = 40, GUN_STAT_41 = 41;

    public static final int GUN_MODE_0 = 0, GUN_MODE_1 = 1, GUN_MODE_2 = 2, GUN_MODE_3 = 3,
            GUN_MODE_4 = 4, GUN_MODE_5 = 5, GUN_MODE_6 = 6, GUN_MODE_7 = 7, GUN_MODE_8 = 8,
            GUN_MODE_9 = 9, GUN_MODE_10 = 10, GUN_MODE_11 = 11, GUN_MODE_12 = 12,
            GUN_MODE_13 = 13, GUN_MODE_14 = 14, GUN_MODE_15 = 15, GUN_MODE_16 = 16,
            GUN_MODE_17 = 17;

    public static final int GUN_TYPE_PISTOL = 0, GUN_TYPE_RIFLE = 1, GUN_TYPE_SNIPER = 2,
            GUN_TYPE_GRENADE = 3, GUN_TYPE_MELEE = 4, GUN_TYPE_FLAME = 5, GUN_TYPE_LAZER = 6,
            GUN_TYPE_SHOTGUN = 7, GUN_TYPE_CHAINSAW = 8;

    /**
     * Compared by hasType; getRpmAt and getFireInterval match it against the melee type and the
     * values 15 and 16.
     */
    protected int typeId;

    protected String name;
    protected String displayName;
    protected String iconPath;
    protected String shortName;
    protected int typeIndex;
    protected boolean altMode;
    /**
     * Divisor applied to raw damage entries by getDamage, getDamageTotal and the other scaled
     * getters.
     */
    protected float multiplier;
    protected boolean dualWield;
    protected float reloadMultiplier;

    protected int level;
    protected int rarity;
    protected int[] costs;
    protected int[] costsByLevel;

    protected boolean equipped = false;
    protected float critChance;
    protected int spread;
    protected int speed;
    /**
     * Read both as reload values and, in getDamage and getDamageAfterBonus, as the percent
     * improvement added to damage.
     */
    protected XorInt[] reloadLevels;
    protected UnitInfo gunInfo;
    protected boolean canUpgrade;

    protected boolean enhanced;

    /**
     * Recomputed in setStarCount from the damage entry at getClampedLevel divided by multiplier.
     */
    protected int levelAmmo;

    private int sortOrder;


    private float fireDelay;
    /**
     * Holds the current ammo already scaled by the score multiplier; every write goes through
     * setValue or addAndStore.
     */
    private XorInt ammo = new XorInt();
    private XorInt[] damageLevels;
    private float damageMultiplier;
    private XorInt[] fireRateLevels;
    private int shots;
    /**
     * Deep-copied in initFromData, so copies of a gun never share these entries, while the other
     * level tables are shared by reference.
     */
    private XorInt[] clipLevels;
    private int magazineSize;
    private int range;
    /**
     * Per-level values that advance hands to the gun counter, and that getLevelReward multiplies
     * by 1000 before converting to a reward.
     */
    private XorInt[] mods;

    private int attachmentCount;

    /**
     * Holds the gun's item nodes; copyWith and readFromStore work on it.
     */
    private NodeChain inventory = new NodeChain(1000, this);

    /**
     * Registered through append, and setAchievement saves it right after each change.
     */
    private BooleanData achievement = append(new BooleanData(5));
    /**
     * Fetched lazily by getRecord and cached for later calls.
     */
    private TimedProgress record;

    private boolean reloading = false;
    private boolean newGunShown;

    private Gun(int gunId)
    {
        super(gunId);
    }

    /**
     * Subtracts steps, then floors at 0, or at 1 when the debug infinite-ammo flag is on. Ammo 2
     * minus 1 gives 1; ammo 1 minus 1 gives 0, or 1 with the flag.
     */
    private int consumeAmmo(int steps)
    {
        ammo.addAndStore(-steps);
        if (ammo.decode() <= 0)
        {
            if (DebugFlags.isInfiniteAmmo())
            {
                ammo.setValue(1);
            }
            else
            {
                ammo.setValue(0);
            }
        }

        return ammo.decode();
    }

    /**
     * Unknown type ids return null, so callers must handle it.
     */
    public static String getTypeName(int type)
    {
        switch (type)
        {
            case GUN_TYPE_PISTOL:
                return RES.gun_type_pistol;
            case GUN_TYPE_RIFLE:
                return RES.gun_type_rifle;
            case GUN_TYPE_SHOTGUN:
                return RES.gun_type_shotgun;
            case GUN_TYPE_LAZER:
                return RES.gun_type_lazer;
            case GUN_TYPE_SNIPER:
                return RES.gun_type_sniper;
            case GUN_TYPE_FLAME:
                return RES.gun_type_flame;
            case GUN_TYPE_GRENADE:
                return RES.gun_type_grenade;
            case GUN_TYPE_MELEE:
                return RES.gun_type_melee;
            case GUN_TYPE_CHAINSAW:
                return RES.gun_type_chainsaw;
        }

        return null;
    }

    public static Gun create(int gunId)
    {
        return new Gun(gunId);
    }

    public boolean isAltMode()
    {
        return altMode;
    }

    /**
     * Levels of 0 or below read the first entry, and levels above damageLevels.length read the
     * table's last entry. The upper bound is damageLevels.length whatever table is passed, so each
     * table read here is expected to have at least that many entries.
     */
    private int getLevelValue(int levelId, XorInt[] levels)
    {
        int value;
        if (levelId <= 0)
        {
            value = levels[0].getValue();
        }
        else if (levelId <= damageLevels.length)
        {
            value = levels[levelId - 1].getValue();
        }
        else
        {
            value = levels[levels.length - 1].getValue();
        }

        return value;
    }

    /**
     * Out-of-range levels fall back to the first damage entry, not the last. With base 100, reload
     * percent 20 and a bonus rate of 1, the bonus is 20, and a multiplier of 2 gives (100 + 20) /
     * 2 = 60. The percent lookup has no upper clamp.
     */
    public int getDamage(int levelId)
    {
        int base;
        if (levelId > 0 && levelId <= damageLevels.length)
        {
            base = damageLevels[levelId - 1].getValue();
        }
        else
        {
            base = damageLevels[0].getValue();
        }

        int percentImprove = getReloadForLevel(levelId);

        float bonus = GameData.getUpgradeBonusRate() * base * percentImprove / 100;

        return (int) ((base + bonus) / multiplier);
    }

    public int getDamageTotal()
    {
        // Reads the entry for the current level, the same one getDamageForLevel(getStarCount())
        // uses.
        return (int) (getLevelValue(getStarCount(), damageLevels) / multiplier);
    }

    public int getDamageValue()
    {
        return getDamageWithBonus(0);
    }

    /**
     * bonus is a percent: 25 multiplies the current damage by 1.25 before truncating.
     */
    public int getDamageWithBonus(int bonus)
    {
        return (int) (getDamageForLevel(getStarCount()) * (1f + bonus * 0.01f));
    }

    /**
     * Each entry is divided and truncated separately before subtracting. Below max level this
     * needs a star count of at least 1, since it reads index starCount - 1.
     */
    public int getDamageStep()
    {
        if (!isAtMaxLevel())
        {
            return (int) (damageLevels[getStarCount()].getValue() / multiplier)
                    - (int) (damageLevels[getStarCount() - 1].getValue() / multiplier);
        }

        return 0;
    }

    /**
     * Level n reads entry n - 1 with no upper clamp, then applies damageMultiplier rather than
     * dividing by multiplier.
     */
    public int getDamageForLevel(int levelId)
    {
        int damage;
        if (levelId > 0)
        {
            damage = damageLevels[levelId - 1].getValue();
        }
        else
        {
            damage = damageLevels[0].getValue();
        }

        return (int) (damage * damageMultiplier);
    }

    public int getBaseDamageScaled()
    {
        return (int) (damageLevels[0].getValue() / multiplier);
    }

    public int getBaseDamage()
    {
        return damageLevels[0].getValue();
    }

    /**
     * Previews the next star's damage using the talent bonuses from the stats object.
     */
    public int getNextDamage(com.zensarel.game.zombieage3.data.Gun stats)
    {
        return getDamageAt(stats, getStarCount() + 1);
    }

    public int getNextDamageValue()
    {
        return getDamageForLevel(getStarCount() + 1);
    }

    public int getCurrentDamage(com.zensarel.game.zombieage3.data.Gun stats)
    {
        return getDamageAt(stats, getStarCount());
    }

    /**
     * Talent 5 and the talent total for the attachment count add as percents: 10 and 5 scale the
     * clamped entry by 1.15 after damageMultiplier.
     */
    public int getDamageAt(com.zensarel.game.zombieage3.data.Gun stats, int level)
    {
        return (int) (getLevelValue(level, damageLevels) * damageMultiplier
                * ((stats.getTalentSum(5) + stats.getTalentTotalFor(getAttachmentCount())) / 100f + 1f));
    }

    /**
     * Same formula as getDamage at the current star count, with the reload percent taken from
     * getCurrentReload.
     */
    public int getDamageAfterBonus()
    {
        int base;
        if (getStarCount() > 0)
        {
            base = damageLevels[getStarCount() - 1].getValue();
        }
        else
        {
            base = damageLevels[0].getValue();
        }

        int percentImprove = getCurrentReload();
        float bonus = GameData.getUpgradeBonusRate() * base * percentImprove / 100;

        return (int) ((base + bonus) / multiplier);
    }

    public int getRange()
    {
        return range;
    }

    /**
     * Like getDamageStep, this reads indexes starCount and starCount - 1, so below max it needs at
     * least one star.
     */
    public int getFireRateStep()
    {
        if (!isAtMaxLevel())
        {
            return fireRateLevels[getStarCount()].getValue()
                    - fireRateLevels[getStarCount() - 1].getValue();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Level n reads entry n - 1; anything 0 or below reads the first, and there is no upper clamp.
     */
    public int getFireRateForLevel(int levelId)
    {
        int base;
        if ((levelId > 0))
        {
            base = fireRateLevels[levelId - 1].getValue();
        }
        else
        {
            base = fireRateLevels[0].getValue();
        }

        return base;
    }

    /**
     * Talent 7 raises the clamped value by its percent: 100 with talent 20 gives 120.
     */
    public int getFireRateAt(com.zensarel.game.zombieage3.data.Gun gun, int level)
    {
        int value = getLevelValue(level, fireRateLevels);
        value = (int) (value * (1f + gun.getTalentSum(7) / 100f));

        return value;
    }

    public int getBaseFireRate()
    {
        return fireRateLevels[0].getValue();
    }

    public int getNextFireRate(com.zensarel.game.zombieage3.data.Gun stats)
    {
        return getFireRateAt(stats, getStarCount() + 1);
    }

    public int getNextFireRateValue()
    {
        return getFireRateForLevel(getStarCount() + 1);
    }

    /**
     * Serves as the full-ammo baseline for reset and both refills.
     */
    public int getRawFireRate()
    {
        return getFireRateForLevel(getStarCount());
    }

    public int getCurrentRpm(com.zensarel.game.zombieage3.data.Gun stats)
    {
        return getRpmAt(stats, getStarCount());
    }

    public int getNextRpm(com.zensarel.game.zombieage3.data.Gun stats)
    {
        return getRpmAt(stats, getStarCount() + 1);
    }

    // the level is not used; melee-like types fire a quarter step slower
    public int getRpmAt(com.zensarel.game.zombieage3.data.Gun stats, int level)
    {
        float fireDelay = hasType(GUN_TYPE_MELEE) || hasType(GUN_LEVEL_15) || hasType(GUN_LEVEL_16)
                ? this.fireDelay + 0.25f : this.fireDelay;

        // Talent 8 shortens the delay by its percent: delay 0.5 with talent 20 gives 60 / (0.5 ×
        // 0.8) = 150.
        return (int) (60f / (fireDelay * (1f - stats.getTalentSum(8) / 100f)));
    }

    public int getCurrentFireRate(com.zensarel.game.zombieage3.data.Gun stats)
    {
        return getFireRateAt(stats, getStarCount());
    }

    /**
     * Same delay rule without talents: delay 0.5 gives 120, or 80 for the melee-like types once
     * 0.25 is added.
     */
    public int getFireInterval()
    {
        float fireDelay = hasType(GUN_TYPE_MELEE) || hasType(GUN_LEVEL_15) || hasType(GUN_LEVEL_16)
                ? this.fireDelay + 0.25f : this.fireDelay;

        return (int) (60f / fireDelay);
    }

    public int getCurrentReloadTime(com.zensarel.game.zombieage3.data.Gun stats)
    {
        return getReloadTimeAt(stats, getStarCount());
    }

    /**
     * Talent 6 is added as a flat amount rather than a percent.
     */
    public int getReloadTimeAt(com.zensarel.game.zombieage3.data.Gun stats, int level)
    {
        int base = getLevelValue(level, reloadLevels);
        base = base + stats.getTalentSum(6);

        return base;
    }

    public int getNextReloadTime(com.zensarel.game.zombieage3.data.Gun stats)
    {
        return getReloadTimeAt(stats, getStarCount() + 1);
    }

    public int getCurrentReload()
    {
        return getReloadForLevel(getStarCount());
    }

    public int getNextReload()
    {
        return getReloadForLevel(getStarCount() + 1);
    }

    public int getReloadForLevel(int levelId)
    {
        int base;
        if ((levelId > 0))
        {
            base = reloadLevels[levelId - 1].getValue();
        }
        else
        {
            base = reloadLevels[0].getValue();
        }

        return base;
    }

    public int getBaseReload()
    {
        return reloadLevels[0].getValue();
    }

    public int[] getCostsByLevel()
    {
        return costsByLevel;
    }

    public int[] getCosts()
    {
        return costs;
    }

    public boolean hasCosts()
    {
        return costs != null && costs.length > 0;
    }

    /**
     * Clamps the star count into the damage table and returns a quarter of the raw entry, so an
     * entry of 400 sells for 100.
     */
    public int getSellPrice()
    {
        int level = getStarCount();
        int base;
        if (level < 1)
        {
            base = damageLevels[0].getValue();
        }
        else if (level >= damageLevels.length)
        {
            base = damageLevels[damageLevels.length - 1].getValue();
        }
        else
        {
            base = damageLevels[level - 1].getValue();
        }

        return (int) (base * 0.25f);
    }

    public UnitInfo getGunInfo()
    {
        return gunInfo;
    }

    public float getReloadMultiplier()
    {
        return reloadMultiplier;
    }

    public float getMultiplier()
    {
        return multiplier;
    }

    /**
     * Empty or null names fall back to the unknown-gun string.
     */
    public String getName()
    {
        if (name != null && name.length() != 0)
        {
            return name;
        }

        return RES.gun_name_unknown;
    }

    /**
     * The fallback is stored into displayName, so later calls return the cached string.
     */
    public String getDisplayName()
    {
        if (displayName == null || displayName.length() == 0)
        {
            displayName = RES.gun_name_unknown + " " + RES.gun_type_gun;
        }

        return displayName;
    }

    public String getShortName()
    {
        return shortName;
    }

    public boolean isReloading()
    {
        return reloading;
    }

    public void setReloading(boolean reloading)
    {
        this.reloading = reloading;
    }

    public boolean isDualWield()
    {
        return dualWield;
    }

    public boolean isUnlocked()
    {
        return gunInfo.isEnabled();
    }

    /**
     * Reports the inventory's active id, or 0 when there is no inventory.
     */
    public int getInventoryCount()
    {
        return inventory != null ? inventory.getActiveId() : 0;
    }

    public NodeChain getInventory()
    {
        return inventory;
    }

    /**
     * Reads altMode without changing it, so it reflects the side that getShootSound chose last.
     */
    public String getSound()
    {
        return dualWield ? (altMode ? gunInfo.getName() : gunInfo.getSummary()) : gunInfo.getName();
    }

    public String getIcon()
    {
        return gunInfo.getName();
    }

    public String getIconLarge()
    {
        return gunInfo.getSummary();
    }

    /**
     * Each call on a dual-wield gun flips altMode, so successive shots alternate between the image
     * and detail sounds; this also changes what isAltMode and getSound return.
     */
    public String getShootSound()
    {
        if (dualWield)
        {
            altMode = !altMode;

            return altMode ? gunInfo.getImage() : gunInfo.getDetail();
        }

        return gunInfo.getImage();
    }

    public String getIconPath()
    {
        return iconPath;
    }

    public int getTypeId()
    {
        return typeId;
    }

    /**
     * Returns this so it can be chained after create.
     */
    public Gun withTypeId(int typeId)
    {
        this.typeId = typeId;

        return this;
    }

    /** The level the shop shows and sells: the gun's star count. */
    public int getLevel()
    {
        return getStarCount();
    }

    /** The backOff column, scaled: how far a hit pushes a zombie back. */
    public int getBackOff()
    {
        return level;
    }

    public int getShots()
    {
        return shots;
    }

    public float getFireDelays()
    {
        return fireDelay;
    }

    public int getExtraAmmo()
    {
        return 0;
    }

    public int getRarity()
    {
        return rarity;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public float getCritChance()
    {
        return critChance;
    }

    public float getSpread()
    {
        return spread;
    }

    public float getSpeed()
    {
        return speed;
    }

    public float getGlobalBonus()
    {
        return GameData.getGlobalBonus();
    }

    public float getGlobalMultiplier()
    {
        return GameData.getGlobalMultiplier();
    }

    public String getReloadSound()
    {
        return gunInfo.getTitle();
    }

    public String getSubtitle()
    {
        return gunInfo.getSummary();
    }

    public boolean isUpgradable()
    {
        return canUpgrade;
    }

    public void setUpgradable(boolean canUpgrade)
    {
        this.canUpgrade = canUpgrade;
    }

    public Gun setAchievement(boolean achievement)
    {
        // The flag is stored and saved.
        this.achievement.setValue(achievement);
        this.achievement.save();

        return this;
    }

    public boolean hasAchievement()
    {
        return achievement.getValue();
    }

    /** Whether the result screen already showed this gun as newly unlocked in this run. */
    public boolean isNewGunShown()
    {
        return newGunShown;
    }

    public void setNewGunShown(boolean newGunShown)
    {
        this.newGunShown = newGunShown;
    }

    public int getAttachmentCount()
    {
        return attachmentCount;
    }

    public boolean isEquipped()
    {
        return equipped;
    }

    public void setEquipped(boolean equipped)
    {
        this.equipped = equipped;
    }

    public boolean isEnhanced()
    {
        return enhanced;
    }

    public void setEnhanced(boolean enhanced)
    {
        this.enhanced = enhanced;
    }

    /**
     * True only when the star count is 0, the gun is not unlocked at starCount, and levelNumber
     * reaches getStageCount.
     */
    public boolean canUnlock(int levelNumber, int starCount)
    {
        return !isUnlockedAt(starCount) && getStarCount() == 0 && levelNumber >= getStageCount();
    }

    public int[] getStatValues()
    {
        return gunInfo.getValues();
    }

    public void setStat(int index, int value)
    {
        gunInfo.setValue(index, value);
    }

    public int[] getStatBonuses()
    {
        return gunInfo.getSlots();
    }

    public String[] getLevelNames()
    {
        return gunInfo.getKeys();
    }

    public boolean hasType(int typeId)
    {
        return getTypeId() == typeId;
    }

    public int useAmmo()
    {
        return consumeAmmo(1);
    }

    /**
     * Adds fraction × raw fire rate × score multiplier, capped at full. With rate 30 and
     * multiplier 2, fraction 0.5 adds 30 against a cap of 60.
     */
    public int refillByFraction(float fraction)
    {
        int fireRate = getRawFireRate();
        ammo.addAndStore((int) (fraction * fireRate * GameData.getInstance().getScoreMultiplier()));

        if (ammo.decode() > fireRate * GameData.getInstance().getScoreMultiplier())
        {
            ammo.setValue((int) (fireRate * GameData.getInstance().getScoreMultiplier()));
        }

        return ammo.decode();
    }

    /**
     * Same as refillByFraction with a percent: 50 with rate 30 and multiplier 2 adds 30, capped at
     * 60.
     */
    public int refillByPercent(int percent)
    {
        int fireRate = getRawFireRate();
        ammo.addAndStore((int) (GameData.getInstance().getScoreMultiplier() * fireRate * percent / 100f));

        if (ammo.decode() > fireRate * GameData.getInstance().getScoreMultiplier())
        {
            ammo.setValue((int) (fireRate * GameData.getInstance().getScoreMultiplier()));
        }

        return ammo.decode();
    }

    public void setAmmo(int ammo)
    {
        // Takes an unscaled count: 10 with multiplier 2 stores 20.
        this.ammo.setValue((int) (ammo * GameData.getInstance().getScoreMultiplier()));
    }

    public int getAmmo()
    {
        return ammo.decode();
    }

    public void reset()
    {
        // Fills ammo to the same cap the refills use.
        ammo.setValue((int) (getRawFireRate() * GameData.getInstance().getScoreMultiplier()));
    }

    /** Upgrading to the new level takes that level's trainningTime, counted by the gun's timer. */
    @Override
    public void advance()
    {
        super.advance();
        // Reads the mods entry at index starCount - 1, using the star count as it stands after
        // super.advance.
        GameData.getInstance().getPlayerProfile().getOptions().startGunCounter(this, mods[getStarCount() - 1].getValue());
    }

    public void purchase()
    {
        // The tracked value comes from getStageCount before unlock and save run; quest tracking is
        // notified last.
        EventTracking.trackPurchase(this, getStageCount());
        unlock();
        save();
        QuestTracker.onPurchase(this);
    }

    /**
     * Order matters: damageLevels and multiplier have to be set before setStarCount runs, because
     * the override reads them, and clipLevels is copied before setMaxLevel takes its length.
     */
    public void initFromData(int typeId, int typeIndex, String name, String displayName,
                             String iconPath, String shortName, boolean altMode, float multiplier, float fireDelay,
                             boolean special, boolean dualWield,
                             int extraBonus, int bonus, float reloadMultiplier,
                             float damageMultiplier, XorInt[] damageLevels, XorInt[] fireRateLevels,
                             int shots, XorInt[] clipLevels, int level, int rarity, int[] costs,
                             int[] costsByLevel, int spread, int speed, float critChance,
                             XorInt[] reloadsLevels, int magazineSize, boolean enhanced, int range,
                             XorInt[] mods, XorInt[] thresholds, int attachmentCount, boolean disabled,
                             boolean available, int maxStars, int sortOrder)
    {
        this.typeId = typeId;
        this.typeIndex = typeIndex;
        this.name = name;
        this.displayName = displayName;
        this.iconPath = iconPath;
        this.shortName = shortName;
        this.altMode = altMode;
        this.multiplier = multiplier;
        this.fireDelay = fireDelay;
        setSpecial(special);
        this.dualWield = dualWield;

        addBonus(bonus);
        addExtraBonus(extraBonus);
        this.reloadMultiplier = reloadMultiplier;
        this.damageMultiplier = damageMultiplier;

        this.damageLevels = damageLevels;
        this.fireRateLevels = fireRateLevels;
        this.shots = shots;

        this.clipLevels = new XorInt[clipLevels.length];
        for (int i = 0; i < this.clipLevels.length; i++)
        {
            this.clipLevels[i] = new XorInt().setValue(clipLevels[i].decode());
        }

        this.level = level;
        this.rarity = rarity;
        this.costs = costs;
        this.costsByLevel = costsByLevel;
        this.spread = spread;
        this.speed = speed;
        this.critChance = critChance;

        this.reloadLevels = reloadsLevels;
        this.magazineSize = magazineSize;
        this.enhanced = enhanced;
        this.range = range;
        this.mods = mods;
        this.thresholds = thresholds;

        // Looks up the shared weapon definition by typeIndex, which the sound, icon and stat
        // getters read through.
        this.gunInfo = WeaponBag.WEAPON_DEFS[typeIndex];
        setMaxLevel(this.clipLevels.length);
        setMaxStars(maxStars);

        this.attachmentCount = attachmentCount;

        this.disabled = disabled;
        this.available = available;

        // Requires at least one threshold entry; the first becomes the required power that
        // getLevelReward counts quest levels toward.
        setRequiredPower(thresholds[0].getValue());
        // The magazineSize argument sets the initial star count, which also sets levelAmmo.
        setStarCount(magazineSize);
        this.sortOrder = sortOrder;
    }

    @Override
    public void setStarCount(int starCount)
    {
        super.setStarCount(starCount);

        // With max level 10, star 0 reads entry 0, star 4 reads entry 4 and star 12 reads entry 9.
        levelAmmo = (int) (damageLevels[getClampedLevel()].getValue() / multiplier);
    }

    @Override
    public TimedProgress getRecord()
    {
        if (record == null)
        {
            // Cached after the first lookup, so later calls skip the options lookup.
            record = GameData.getInstance().getPlayerProfile().getOptions().getGunCounter(this);
        }

        return record;
    }

    @Override
    public int getStageCount()
    {
        // At max level this returns 0; at star 0 it returns the base reward with bonus; otherwise
        // it returns the clip entry at index starCount, the entry one past the current level.
        if (isAtMaxLevel())
        {
            return 0;
        }

        if (getStarCount() <= 0)
        {
            return getBaseRewardWithBonus();
        }

        return clipLevels[getStarCount()].decode();
    }

    /**
     * Without an extra reward, sums the rewards of unfinished quests between the current level and the
     * unlock level; then adds the converted upgrade costs and times of the levels below targetLevel.
     */
    @Override
    public int getLevelReward(int targetLevel)
    {
        int extraReward = getExtraReward();
        int upgradeCost = 0;
        int total;
        if (extraReward == 0)
        {
            // Walks quest groups keyed by level from currentLevel - 1 up to requiredPower - 2:
            // current level 3 and required power 6 visit groups 2, 3 and 4. Each visited key needs
            // a group in GROUPS.
            int level = GameData.getInstance().getCurrentLevel() - 1;
            int lastLevel = getRequiredPower() - 1;
            Hashtable<Integer, QuestGroup> groups = QuestManager.GROUPS;
            int questCost = 0;
            for (; level < lastLevel; level++)
            {
                Array quests = groups.get(level).quests;
                int size = quests.size;
                int groupCost = 0;
                for (int i = 0; i < size; i++)
                {
                    AbstractQuest quest = (Quest) quests.get(i);
                    if (!quest.isFinished())
                    {
                        // Only unfinished quests count, so finished ones lower the total.
                        groupCost += ((Quest3) quest.getReward()).getAmount();
                    }
                }
                questCost += groupCost;
            }

            int timeCost = 0;
            // Only targets from 2 to maxLevel add costs, summing indexes 1 to targetLevel - 1: a
            // target of 3 adds entries 1 and 2.
            if (targetLevel > 1 && targetLevel <= maxLevel)
            {
                for (int i = 1; i < targetLevel; i++)
                {
                    int cost = RewardCalc.inverseCoinValue(clipLevels[i].decode());
                    int time = RewardCalc.timeToReward(mods[i].getValue() * 1000);
                    upgradeCost += cost;
                    timeCost += time;
                }
            }
            total = questCost + upgradeCost + timeCost;
        }
        else
        {
            int timeCost = 0;
            if (targetLevel > 1 && targetLevel <= maxLevel)
            {
                for (int i = 1; i < targetLevel; i++)
                {
                    int cost = RewardCalc.inverseCoinValue(clipLevels[i].decode());
                    int time = RewardCalc.timeToReward(mods[i].getValue() * 1000);
                    upgradeCost += cost;
                    timeCost += time;
                }
            }
            // The extra reward replaces the quest sum, and upgrade costs and times are still
            // added.
            total = extraReward + (upgradeCost + timeCost);
        }

        return total;
    }

    public Gun copy()
    {
        return copyWith(false);
    }

    /**
     * Keeps the index within 0 to maxLevel - 1, so setStarCount can read the damage table at any
     * star count.
     */
    public int getClampedLevel()
    {
        if (getStarCount() <= 0)
        {
            return 0;
        }
        else if (getStarCount() >= getMaxLevel())
        {
            return getMaxLevel() - 1;
        }

        return getStarCount();
    }

    /**
     * With trainQuest, one random non-null inventory node is cloned and set to tier 2; otherwise
     * the source's active node itself is placed into the copy's inventory.
     */
    public Gun copyWith(boolean trainQuest)
    {
        Gun gun = new Gun(getStageId());
        gun.initFromData(typeId, typeIndex, name, displayName, iconPath, shortName,
                altMode, multiplier, fireDelay, special, dualWield, getExtraReward(), getBaseReward(),
                reloadMultiplier, damageMultiplier, damageLevels, fireRateLevels, shots, clipLevels, level,
                rarity, costs, costsByLevel, spread, speed, critChance, reloadLevels, magazineSize,
                enhanced, range, mods, thresholds, attachmentCount, disabled, available, getMaxStars(), sortOrder);

        if (trainQuest)
        {
            NodeChain inventory = getInventory();
            if (inventory != null && inventory.getNodeCount() > 0)
            {
                Array<ItemInfo> clones = new Array<>();
                for (int i = 0; i < inventory.getNodeCount(); i++)
                {
                    ItemInfo itemInfo = inventory.getNodeAt(i);
                    if (itemInfo != null)
                    {
                        clones.add(itemInfo);
                    }
                }

                if (clones.size > 0)
                {

                    gun.getInventory().clearNodes();
                    // MathUtils.random(int, int) includes both ends, so every collected node can
                    // be picked.
                    ItemInfo copy = clones.get(MathUtils.random(0, clones.size - 1)).clone();
                    copy.tier = 2;

                    gun.getInventory().addNode(copy);

                }
            }
        }
        else
        {
            ItemInfo active = getInventory().getActiveNode();
            if (active != null && active != gun.getInventory().getActiveNode())
            {
                // The copy's inventory is cleared first, so it holds only that node.
                gun.getInventory().clearNodes();
                gun.getInventory().addNode(active);
            }
        }

        return gun;
    }

    public int getMaxClip()
    {
        // The last clip entry, the one for the highest level.
        return clipLevels[clipLevels.length - 1].decode();
    }

    public int getMaxDamage()
    {
        return damageLevels[damageLevels.length - 1].getValue();
    }

    public int getMaxDamageInt()
    {
        return (int) (damageLevels[damageLevels.length - 1].getValue() / multiplier);
    }

    @Override
    public void readFromStore()
    {
        super.readFromStore();

        // Restores the inventory states after the base state has been read.
        getInventory().restoreStates();
    }
}
