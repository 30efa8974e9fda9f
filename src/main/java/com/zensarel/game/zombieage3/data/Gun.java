/*
 * Holds one entry's per-star stat tables, talents and upgrade chain, and works out its current
 * damage, rate and range from them. applyData must run right after create or the private
 * constructor and before any getter, because it fills every table, picks the shared gunConfig
 * entry and may set a first star; duplicate and copyFrom build new instances through it. The stat
 * getters clamp a star count into the XorInt arrays and then scale the base value by talent sums,
 * and every talent sum goes through the shared tempTalents buffer. Star changes reselect talents,
 * advance starts a timed counter in the player options, and getLevelReward adds up quest kill
 * counts and per-level values through balance.RewardCalc.
 */
package com.zensarel.game.zombieage3.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.data.fun.BooleanData;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.quest.Quest;
import com.zensarel.game.zombieage3.quest.KillQuest2;
import com.zensarel.game.zombieage3.quest.QuestGroup;
import com.zensarel.game.zombieage3.quest.QuestManager;
import com.zensarel.game.zombieage3.utils.EventTracking;
import com.zensarel.game.zombieage3.utils.NodeChain;
import com.zensarel.game.zombieage3.utils.QuestTracker;
import com.zensarel.game.zombieage3.utils.RES;
import com.zensarel.game.zombieage3.utils.TimedProgress;

import java.util.Hashtable;
import config.StateCodes;

public class Gun extends StageProgress implements GunStats, StateCodes
{
	/**
	 * Type codes run from 0 to 31 without gaps: the hex block stops at 0x17 and the decimal block
	 * goes on from 24.
	 */
	public static final int TYPE_DEFAULT = 0x00;
	public static final int TYPE_SHOTGUN = 0x01;
	public static final int TYPE_RIFLE = 0x02;
	public static final int TYPE_PISTOL = 0x03;
	public static final int TYPE_SNIPER = 0x04;
	public static final int TYPE_MACHINE = 0x05;
	public static final int TYPE_LAUNCHER = 0x06;
	public static final int TYPE_FLAME = 0x07;
	public static final int TYPE_LASER = 0x08;
	public static final int TYPE_BOW = 0x09;
	public static final int TYPE_CROSSBOW = 0x0a;
	public static final int TYPE_GRENADE = 0x0b;
	public static final int TYPE_MINE = 0x0c;
	public static final int TYPE_TURRET = 0x0d;
	public static final int TYPE_DRONE = 0x0e;
	public static final int TYPE_MELEE = 0x0f;
	public static final int TYPE_SPECIAL = 0x10;
	public static final int TYPE_EXOTIC = 0x11;
	public static final int TYPE_UNUSED_18 = 0x12;
	public static final int TYPE_UNUSED_19 = 0x13;
	public static final int TYPE_UNUSED_20 = 0x14;
	public static final int TYPE_UNUSED_21 = 0x15;
	public static final int TYPE_UNUSED_22 = 0x16;
	public static final int TYPE_UNUSED_23 = 0x17;

	public static final int TYPE_UNUSED_24 = 24;
	public static final int TYPE_UNUSED_25 = 25;
	public static final int TYPE_UNUSED_26 = 26;
	public static final int TYPE_UNUSED_27 = 27;
	public static final int TYPE_UNUSED_28 = 28;
	public static final int TYPE_UNUSED_29 = 29;
	public static final int TYPE_UNUSED_30 = 30;
	public static final int TYPE_UNUSED_31 = 31;
	
	public static final int TALENT_MAX = 25;
	
	public static final int SCALE_NONE = 0;
	public static final int SCALE_LOW = 1;
	public static final int SCALE_HIGH = 2;

    /**
     * Per-level values read with decode(); applyData fills this with fresh XorInt copies, so these
     * slots are never shared with another instance.
     */
    private XorInt[] upgradeSlots;

    private boolean isHeavy;
	private boolean isLocked;

    private int level;
    private int barrelHeight;
    private int sightAngle;
    private float scale;
    private float iconWidth;
    private float iconHeight;

    private String gunName;
    protected String gunTitle;

    private int[] ammoCounts;
    private String[] sounds;
    private String[] talentNames;
    private int[] talentValues;

    /**
     * duplicate and copyFrom pass this same Array by reference to the new gun, so a selection
     * change made through one gun shows in the other.
     */
    private Array<SkillInfo> talents = new Array<>();
    /**
     * Scratch list reused by getTalentsOfType and replaced on each call, so a caller must finish
     * reading one result before it asks for another.
     */
    private Array<SkillInfo> tempTalents = new Array<>();
    protected int gunType;

    /**
     * damageLevels, rateLevels and rangeLevels are read per star: a star of 0 or less reads index
     * 0, star s reads index s - 1, and any star above length - 1 reads the last entry.
     */
    private XorInt[] damageUpgrades;
    private XorInt[] damageLevels;
    private XorInt[] rateLevels;
    private XorInt[] rangeLevels;
    private int baseDamage;
    private BooleanData fusion = append(new BooleanData(5));
    private boolean promotionShown;
    /**
     * getLevel reports the active id of this chain, and readFromStore restores its node states.
     */
    private NodeChain upgradeSet = new NodeChain(1000, this);
    private boolean isUnlocked = false;
    private UnitInfo gunConfig;

    private Gun(int stageId)
    {
        super(stageId);
    }

    public static int getTalentCount(int level, int specialLevel)
    {
        return GameData.getInstance().getZombieCollection().countReady(level, specialLevel);
    }

    public static int getTalentTotal()
    {
        return GameData.getInstance().getZombieCollection().size();
    }

    /**
     * Adds the values of talents of the given type that are selected or unlocked at level,
     * skipping null entries; the result is 0 when nothing matches.
     */
    private int sumTalentValue(int type, int level)
    {
        Array<SkillInfo> talentsOfType = getTalentsOfType(type);
        int sum = 0;
        for (int i = 0, n = talentsOfType.size; i < n; i++)
        {
            SkillInfo talent = talentsOfType.get(i);
            if (talent != null)
            {
                if (talent.isSelected() || talent.isUnlockedAt(level))
                {
                    sum += talent.getValue();
                }
            }
        }
        return sum;
    }

    public static Array<Gun> getAllGuns()
    {
        return GameData.getInstance().getZombieCollection().getOwned();
    }

	public static Gun create(int stageId)
	{
		return new Gun(stageId);
	}

	private Array<SkillInfo> getTalentsOfType(int type)
    {
        // Clearing first keeps the previous call's results out of this one.
        tempTalents.clear();
        for (SkillInfo talent : talents)
        {
            if (talent.getType() == type)
            {
            	tempTalents.add(talent);
            }
        }
        return tempTalents;
    }

	public static Gun findGunById(int gunId)
	{
		return GameData.getInstance().getZombieCollection().findById(gunId);
	}

	/**
	 * Example with 5 damage levels: star 3 reads index 2, star 5 is above 4 and reads index 4, and
	 * star 0 reads index 0. The value is then raised by the percent sum of type-1 talents, so 120
	 * with talents totalling 25 gives 150.
	 */
	public int getDamageAt(int starCount)
	{
		int damage;
		if (starCount <= 0)
		{
			damage = damageLevels[0].getValue();
		}
		else if (starCount > damageLevels.length - 1)
		{
			damage = damageLevels[damageLevels.length - 1].getValue();
		}
		else
		{
			damage = damageLevels[starCount - 1].getValue();
		}
		return (int) (damage * (1 + sumTalentValue(1, getThreshold(starCount)) / 100f));
	}

	public int getRateAt(int starCount)
	{
		int rate;

		if (starCount <= 0)
		{
			rate = rateLevels[0].getValue();
		}
		else if (starCount > rateLevels.length - 1)
		{
			rate = rateLevels[rateLevels.length - 1].getValue();
		}
		else
		{
			rate = rateLevels[starCount - 1].getValue();
		}

		// Rate grows by the percent sum of TYPE_MACHINE (5) talents plus the type-9 talents tagged
		// with gun index 4; a base of 200 with sums of 10 and 5 gives 200 × 1.15 = 230. Both
		// helpers refill tempTalents one after the other, and each reads its result fully before
		// the next call.
		return (int) (rate * (1 + (sumTalentValue(TYPE_MACHINE, getThreshold(starCount)) + getTalentCountAt(4, starCount)) / 100f));
	}

	public Array<SkillInfo> getTalents()
	{
		return talents;
	}

    /**
     * After the base reset, a talent is selected exactly when isUnlockedAt holds for the earned
     * score, which overwrites any earlier choice.
     */
    @Override
    protected void resetStars()
    {
        super.resetStars();
        int stars = getEarnedScore();
        for (int i = 0, n = talents.size; i < n; i++)
        {
            SkillInfo skillInfo = talents.get(i);
            if (skillInfo != null)
            {
                if (skillInfo.isUnlockedAt(stars))
                {
                    skillInfo.setSelected(true);
                }
                else
                {
                    skillInfo.setSelected(false);
                }
            }
        }
    }

    /**
     * Same reselection as resetStars, run after super.setStarCount, so a talent stays selected
     * only if it is unlocked at the score read afterwards.
     */
    @Override
    public void setStarCount(int starCount)
    {
        super.setStarCount(starCount);
        int stars = getEarnedScore();

        for (int i = 0, n = talents.size; i < n; i++)
        {
            SkillInfo skillInfo = talents.get(i);
            if (skillInfo != null)
            {
                if (skillInfo.isUnlockedAt(stars))
                {
                    skillInfo.setSelected(true);
                }
                else
                {
                    skillInfo.setSelected(false);
                }
            }
        }
    }

    /**
     * Uses the same low clamp as the stat tables but no upper clamp, so a level above
     * upgradeSlots.length throws ArrayIndexOutOfBoundsException.
     */
    public int getDamageForLevel(int level)
	{
		if (level <= 0)
		{
			return upgradeSlots[0].decode();
		}
		else
		{
			return upgradeSlots[level - 1].decode();
		}
	}

	public int getZero()
	{
		return 0;
	}

	/**
	 * Same indexing over damageUpgrades, whose value for the current star advance passes to the
	 * player's counter.
	 */
	public int getUpgradeDamage(int level)
	{
		if (level <= 0)
		{
			return damageUpgrades[0].getValue();
		}
		else
		{
			return damageUpgrades[level - 1].getValue();
		}
	}
	
	public String getGunTitle()
	{
		return gunTitle;
	}
	
	
	/**
	 * The argument is used as the gun-index filter for type-9 talents, checked at the current star
	 * count.
	 */
	public int getTalentTotalFor(int level)
	{
		return getTalentCountAt(level, starCount.getValue());
	}
	
	/**
	 * Sums the type-9 talents whose getGunIndex equals limitColor and that are either selected or
	 * unlocked at getThreshold(starCount).
	 */
	public int getTalentCountAt(int limitColor, int starCount)
	{
		Array<SkillInfo> talentsColor = getTalentsOfType(9);

        int sum = 0;
        for (int i = 0, n = talentsColor.size; i < n; i++)
        {
            SkillInfo talent = talentsColor.get(i);
            if (talent != null)
            {
                if (talent.getGunIndex() == limitColor && (talent.isSelected() || talent.isUnlockedAt(getThreshold(starCount))))
                {
                    sum += talent.getValue();
                }
            }
        }

        return sum;
	}

	/**
	 * Once isAtMaxLevel holds, this returns the current star, so callers get the cap and not a
	 * star past it.
	 */
	@Override
	public int getNextLevel()
	{
		if (isAtMaxLevel())
		{
			return getStarCount();
		}
		return getStarCount() + 1;
	}

	public int[] getConfigValues()
	{
		return gunConfig.getValues();
	}

	public int[] getTalentValues()
	{
		return talentValues;
	}

	public int[] getAmmoCounts()
	{
		return ammoCounts;
	}

	/**
	 * count goes into ammoCounts, which is sized to sounds, and is copied into talentValues when
	 * name matches a talent name; a name with no match changes only ammoCounts.
	 */
	public void setAmmoCount(String name, int count, int index)
	{
		ammoCounts[index] = count;
		int talentIndex = indexOfName(name, talentNames);
		if (talentIndex != -1)
		{
			talentValues[talentIndex] = count;
		}
	}

	/**
	 * The first exact match wins and -1 means no match; a null name throws NullPointerException.
	 */
	protected int indexOfName(String name, String[] names)
	{
		for (int i = 0, n = names.length; i < n; i++)
		{
			if (name.equals(names[i]))
				return i;
		}
		return -1;
	}

	public String getDescription()
	{
		return gunConfig.getTitle();
	}

	public String getTitle()
	{
		return gunConfig.getImage();
	}
	
	public String getModel()
	{
		return gunConfig.getName();
	}

    /**
     * gunConfig is the WeaponBag.WEAPON_DEFS entry shared by every gun with the same heavy flag,
     * so whatever setValue changes there is seen by all of them.
     */
    public void setTalentLevel(int index, int level)
    {
        gunConfig.setValue(index, level);
    }

	public String[] getSounds()
	{
		return sounds;
	}

	public int getGunType()
	{
		return gunType;
	}

	@Override
	public boolean isReadyToPlay()
	{
		return available;
	}

	public int getBarrelHeight()
	{
		return barrelHeight;
	}

	/**
	 * Returns the level value passed to applyData, not the upgrade level that getLevel reports.
	 */
	public int getType()
	{
		return level;
	}

	/**
	 * applyData sets this to 90.
	 */
	public int getLevelCap()
	{
		return sightAngle;
	}

	public boolean isTalentActive()
	{
		return gunConfig.isEnabled();
	}

	public String[] getTalentNames()
	{
		return talentNames;
	}

	public String[] getTalentNameList()
	{
		return gunConfig.getKeys();
	}

	/**
	 * Integer division sets the multiplier: an upgrade cost of 50 gives 100 / 50 = 2, any cost
	 * from 0 to 49 gives 1, and a cost of 100 throws ArithmeticException.
	 */
	public int getDamageWithMultiplier(int level)
	{
		return getDamageAt(level) * (100 / (100 - getUpgradeCost()));
	}

	/**
	 * The cost is the range-table entry for the current star.
	 */
	public int getUpgradeCost()
	{
		return getRangeLevel(getStarCount());
	}

	public boolean isHeavyType()
	{
		return isHeavy;
	}

	public int getRangeLevel(int starCount)
	{
		int range;
		if (starCount <= 0)
		{
			range = rangeLevels[0].getValue();
		}
		else if (starCount > rangeLevels.length - 1)
		{
			range = rangeLevels[rangeLevels.length - 1].getValue();
		}
		else
		{
			range = rangeLevels[starCount - 1].getValue();
		}
		return range;
	}

	public float getTalentBonus()
	{
		return getTalentBonusFor(starCount.getValue());
	}

	@Override
	public float getBonus() {
        return 0;
    }

	public int getTalentSum(int type)
    {
    	return sumTalentValue(type, getEarnedScore());
    }

	public int getRateTalentSum()
	{
		return getTalentSum(TYPE_MACHINE);
	}

	/**
	 * Each counted type-2 talent adds value / 100, so values of 10 and 15 give 0.25.
	 */
	public float getTalentBonusFor(int starCount)
	{
        Array<SkillInfo> talentsColor = getTalentsOfType(2);
        float bonus = 0f;
        for (int i = 0, n = talentsColor.size; i < n; i++)
        {
            SkillInfo talent = talentsColor.get(i);
            if (talent != null)
            {
                if (talent.isSelected() || talent.isUnlockedAt(getThreshold(starCount)))
                {
                    bonus += (talent.getValue() / 100f);
                }
            }
        }
        return bonus;
	}

	public int getTotalDamage()
	{
		// Adds five points for each unit of getRangeAt to the multiplied damage at the current
		// star.
		return getDamageWithMultiplier(getStarCount()) + (getRangeAt(getStarCount()) * 5);
	}

	public int getTotalDamageFor(int starCount)
	{
		return getDamageWithMultiplier(starCount) + (getRangeAt(starCount) * 5);
	}

	/**
	 * getScaledRange uses the current star's talent bonus whatever starCount is passed; only the
	 * rate term follows the argument.
	 */
	public int getRangeAt(int starCount)
	{
		return (int) (getRateAt(starCount) * getScaledRange() * RGame.SCALE_FACTOR / CharacterActor.nearRange);
	}

	/**
	 * Base damage scaled by the type-2 talent fraction: 40 with a bonus of 0.25 gives 50.
	 */
	public int getScaledRange()
	{
        return (int) (baseDamage * (getTalentBonus() + 1f));
	}
	
	public int getScaledRangeAt(int starCount)
	{
        return (int) (baseDamage * (getTalentBonusFor(starCount) + 1f));
    }

	/**
	 * Same sum as getTotalDamageFor, taken at getMaxLevel, which applyData sets to the number of
	 * upgrade slots.
	 */
	public int getDamageAtMax()
	{
		return getDamageWithMultiplier(getMaxLevel()) + (getRangeAt(getMaxLevel()) * 5);
	}

	public int getMaxDamage()
	{
		return upgradeSlots[upgradeSlots.length - 1].decode();
	}

	@Override
	public int getDamage()
    {
        return getDamageAt(getStarCount());
    }

	/**
	 * A null or empty name falls back to RES.gun_name_unknown.
	 */
	public String getName()
	{
		return gunName != null && gunName.length() != 0 ? gunName : RES.gun_name_unknown;
	}

	@Override
	public float getScale()
	{
		return scale;
	}

	/**
	 * Returns iconWidth, which applyData sets to 180 × RGame.SCALE_FACTOR.
	 */
	public float getRecoilSpeed()
	{
		return iconWidth;
	}

	@Override
	public int getRate()
	{
		return getRateAt(getStarCount());
	}

	/**
	 * Returns the flag that applyData stores from its isFusionReady argument.
	 */
	public boolean isFusionReady()
	{
		return isLocked;
	}

	public NodeChain getUpgradeSet()
	{
		return upgradeSet;
	}

	public int getBaseDamage()
	{
		return baseDamage;
	}

	public int getRateBase()
	{
		return rateLevels[0].getValue();
	}

	public int getDamageBase()
	{
		return damageLevels[0].getValue();
	}

	public int getRangeBase()
	{
		return rangeLevels[0].getValue();
	}

	/**
	 * Returns iconHeight, which applyData sets to 30 × RGame.SCALE_FACTOR.
	 */
	public float getAimSpeed()
	{
		return iconHeight;
	}

	/**
	 * Reads the BooleanData flag that fuse clears and commits.
	 */
	public boolean isMaxed()
	{
		return fusion.getValue();
	}

	/**
	 * Builds a new gun at this gun's stage id from both sources: the lock flag, type, special
	 * flag, rewards, names, parts and heavy flag come from other, while the stat tables, talents,
	 * thresholds, availability and max stars come from this gun.
	 */
	public Gun copyFrom(Gun other)
	{
		Gun newGun = new Gun(getStageId());
		newGun.applyData(other.isLocked,
							other.gunType,
							other.special,
							other.getBaseReward(),
							other.getExtraReward(),
							other.gunName,
							other.gunTitle,
							other.talentNames,
							damageLevels,
							rateLevels,
							baseDamage,
							level,
							rangeLevels, talents, damageUpgrades, upgradeSlots,
							thresholds, available,
							getMaxStars(), other.isHeavy);
		// One random non-null node from other's upgrade chain is cloned, set to tier 2 and made
		// the new gun's only node; if there is no usable node, the new gun keeps the chain it was
		// built with.
		NodeChain nodeChain = other.getUpgradeSet();

		if (nodeChain != null && nodeChain.getNodeCount() > 0)
		{
            Array<ItemInfo> nodes = new Array<>();
			for (int i = 0, n = nodeChain.getNodeCount(); i < n; i++)
			{
				ItemInfo node = nodeChain.getNodeAt(i);
				if (node != null)
					nodes.add(node);
			}
			if (nodes.size > 0)
			{
				newGun.getUpgradeSet().clearNodes();
				ItemInfo node = nodes
						.get(MathUtils.random(0, nodes.size - 1)).clone();
				node.tier = 2;
				newGun.getUpgradeSet().addNode(node);
			}
		}
		return newGun;
	}

	/**
	 * Clears and commits the flag that isMaxed reads, and returns this gun.
	 */
	public Gun fuse(boolean readPrevious)
	{
		fusion.setValue(false);
		fusion.commit();
		return this;
	}

	/**
	 * Order matters: talents are stored before setStarCount may run, because its reselection walks
	 * them. thresholds must hold at least one entry, and gunParts must not be null, because
	 * talentValues is sized from it.
	 */
	public void applyData(boolean isFusionReady, int gunType,
                          boolean special, int mission, int state, String gunName, String gunTitle,
                          String[] gunParts, XorInt[] damage, XorInt[] rate, int baseDamage, int level,
                          XorInt[] range, Array<SkillInfo> talents, XorInt[] upgradeDamages,
                          XorInt[] upgrades, XorInt[] thresholds, boolean isAvailable, int maxStarCount, boolean isHeavy)
	{
		isLocked = isFusionReady;
		this.gunType = gunType;
		setSpecial(special);
		addBonus(mission);
		addExtraBonus(state);
		this.gunName = gunName;
		this.gunTitle = gunTitle;
		talentNames = gunParts;
		this.damageLevels = damage;
		this.rateLevels = rate;
		this.baseDamage = baseDamage;
		this.level = level;
		this.rangeLevels = range;
		this.talents = talents;
		this.damageUpgrades = upgradeDamages;
		// Each slot is copied into a new XorInt, so later changes to these slots do not reach the
		// source array.
		this.upgradeSlots = new XorInt[upgrades.length];
		for (int i = 0; i < upgrades.length; i++)
		{
			upgradeSlots[i] = new XorInt().setValue(upgrades[i].decode());
		}
		this.thresholds = thresholds;
		available = isAvailable;
		// Required power is the first threshold value.
		setRequiredPower(thresholds[0].getValue());
		setMaxLevel(upgradeSlots.length);
		setMaxStars(maxStarCount);
		// An entry with no base reward and a required power of 1 or less starts with one star.
		if (getBaseRewardWithBonus() <= 0 && getRequiredPower() <= 1)
		{
			setStarCount(1);
		}
		iconWidth = 180f * RGame.SCALE_FACTOR;
		iconHeight = 30f * RGame.SCALE_FACTOR;
		scale = 0.2f;
		this.isHeavy = isHeavy;
		// Heavy guns use WEAPON_DEFS entry 20 and all others use entry 12; the entry is
		// referenced, not copied.
		if (isHeavy)
		{
			gunConfig = WeaponBag.WEAPON_DEFS[20];
		}
		else
		{
			gunConfig = WeaponBag.WEAPON_DEFS[12];
		}
		// sounds points at CharacterActor.ACCESSORY_PARTS itself, and ammoCounts gets one slot for
		// each of its entries.
		sounds = CharacterActor.ACCESSORY_PARTS;
		ammoCounts = new int[sounds.length];
		talentValues = new int[talentNames.length];
		barrelHeight = (int) (180f * RGame.SCALE_FACTOR);
		sightAngle = 90;
	}

	/** Training to the new star takes that star's trainningTime, counted by the hero's timer. */
	@Override
	public void advance()
	{
		// The counter starts after super.advance, so its duration is read for the star count as
		// the advance left it.
		super.advance();
		GameData.getInstance().getPlayerProfile().getOptions().startZombieCounter(this, getUpgradeDamage(getStarCount()));
	}

	public void applyFusion()
	{
		// Tracking reads getLevel before advance runs; the new state is then saved and the quest
		// tracker is notified.
		EventTracking.onHeroTrained(this, getLevel());
		advance();
		save();
		QuestTracker.onNewGameStarted(this);
	}

	/** Unlocked by reaching a rank (getRequiredPower) rather than by a price. */
	public boolean isUnlockedFlag()
	{
		return this.isUnlocked;
	}

	/** Whether the result screen already offered this hero's promotion in this run of the game. */
	public boolean isPromotionShown()
	{
		return promotionShown;
	}

	public void setPromotionShown(boolean promotionShown)
	{
		this.promotionShown = promotionShown;
	}

	public void setUnlocked(boolean isUnlocked)
	{
		this.isUnlocked = isUnlocked;
	}

	@Override
	public GunStats copy()
	{
		return this.duplicate();
	}

	/**
	 * Unlike copyFrom, every field comes from this gun; tables and talents are shared by
	 * reference, and only upgradeSlots are copied.
	 */
	public Gun duplicate()
	{
		Gun newGun = new Gun(getStageId());
		newGun.applyData(isLocked,
							gunType,
							special,
							getBaseReward(),
							getExtraReward(),
							gunName,
							gunTitle,
							talentNames,
							damageLevels,
							rateLevels,
							baseDamage,
							level,
							rangeLevels, talents, damageUpgrades,
							upgradeSlots, thresholds,
							available, getMaxStars(),
							isHeavy);
		// The active node is carried over by reference, and it replaces the new gun's nodes only
		// when it differs from the node already active there.
		ItemInfo node = getUpgradeSet().getActiveNode();
		if (node != null
				&& node != newGun.getUpgradeSet().getActiveNode())
		{
			newGun.getUpgradeSet()
					.clearNodes();
			newGun.getUpgradeSet().addNode(node);
		}
		return newGun;
	}

	@Override
	public int getLevel()
	{
		// upgradeSet is null only before this class's field initializers have run, and in that
		// case this returns 0.
		return upgradeSet != null ? upgradeSet.getActiveId() : 0;
	}

    @Override
	public void readFromStore()
	{
		super.readFromStore();
		// Node states are restored after the base data has been read back.
		getUpgradeSet().restoreStates();
	}

    @Override
    public TimedProgress getRecord()
    {
        // Fetched once from the player options, then cached in rewardInfo.
        if (rewardInfo == null)
        {
            rewardInfo = GameData.getInstance().getPlayerProfile().getOptions().getZombieCounter(this);
        }
        return rewardInfo;
    }

    /**
     * Returns 0 and cancels progress when the entry is not unlocked at the player's level.
     * Otherwise it starts from getExtraReward and, only when that is 0, adds the unfinished
     * KillQuest2 counts of quest groups countLevel - 1 through requiredPower - 2; with level 3 and
     * required power 6 that means groups 2, 3 and 4.
     */
    @Override
	public int getLevelReward(int level)
	{
		int totalBonus = 0;
		final int countLevel = GameData.getInstance().getLevel();
		if (isUnlockedAt(countLevel))
		{
			int stageBonus = getExtraReward();
			int tick = 0;
			if (stageBonus == 0)
			{
                final Hashtable<Integer, QuestGroup> groups = QuestManager.GROUPS;
                final int counted = requiredPower - 1;

				// Every group id in this range must exist in QuestManager.GROUPS, and every
				// unfinished quest's condition must be a KillQuest2, or the lookup or the cast
				// fails.
				for (int stageId = countLevel - 1; stageId < counted; stageId++)
				{
					QuestGroup questInfo = groups.get(stageId);
					Array quests = questInfo.quests;
					int killCount = 0;

					for (int i = 0, n = quests.size; i < n; i++)
					{
						Quest quest = (Quest) quests.get(i);
						if (!quest.isFinished())
						{
							KillQuest2 condition = (KillQuest2) quest.getCondition();
							int killed = condition.getCount();
							killCount += killed;
						}
					}
					stageBonus += killCount;
				}
				// For a level from 2 to maxLevel, slots 1 to level - 1 add inverseCoinValue to
				// totalBonus and timeToReward of damageUpgrades × 1000 to stageBonus; level 3
				// visits slots 1 and 2.
				if (level > 1 && level <= maxLevel)
                {
                    for (int i = 1; i < level; i++)
                    {
                        int val = balance.RewardCalc.inverseCoinValue(upgradeSlots[i].decode());
                        int time = balance.RewardCalc.timeToReward(damageUpgrades[i].getValue() * 1000);
                        totalBonus += val;
                        tick += time;
                    }
                }
                stageBonus += tick;
			}
			else if (level > 1 && level <= maxLevel)
            {
                for (int i = 1; i < level; i++)
                {
                    int val = balance.RewardCalc.inverseCoinValue(upgradeSlots[i].decode());
                    int time = balance.RewardCalc.timeToReward(damageUpgrades[i].getValue() * 1000);
                    totalBonus += val;
                    tick += time;
                }
                stageBonus += tick;
            }
            totalBonus += stageBonus;
		}
		else
		{
			getProgress().cancel();
		}
		return totalBonus;
	}

	/**
	 * Value of the upgrade slot for the next star, or 0 at max; at star 2 this reads
	 * upgradeSlots[2] through getDamageForLevel(3).
	 */
	@Override
	public int getStageCount()
	{
		if (isAtMaxLevel())
		{
			return 0;
		}

		return getDamageForLevel(getStarCount() + 1);
	}
}
