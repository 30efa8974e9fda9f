/*
 * Holds the fixed definition of one item: display text, paid and disabled flags, scaling factors
 * for damage, range and fire, unlock cost, rank requirements and several integer codes. Items are
 * built only through create, which passes the id to BoundedCounter and then fills every field
 * through init. After that, only range scale, damage scale and star level can change, through
 * setters that return the item so calls can be chained. A few getters hand their stored code to an
 * ItemLogic method and return its result instead of the raw field.
 */
package com.zensarel.game.zombieage3.data.item;

import balance.ItemLogic;

import com.zensarel.game.zombieage3.data.BoundedCounter;

public class ItemData extends BoundedCounter
{
	/**
	 * Item type codes; 6 and 7 are not assigned here, and TYPE_SPECIAL sits apart at 100.
	 */
	public static final int TYPE_MELEE = 0;
	public static final int TYPE_PISTOL = 1;
	public static final int TYPE_RIFLE = 2;
	public static final int TYPE_SHOTGUN = 3;
	public static final int TYPE_SMG = 4;
	public static final int TYPE_SNIPER = 5;
	
	public static final int TYPE_GRENADE = 8;
	public static final int TYPE_MINE = 9;
	public static final int TYPE_HEAL = 10;
	public static final int TYPE_SPECIAL = 100;
	public static final int TYPE_BOMB = 11;
	public static final int TYPE_KIT = 12;
	public static final int TYPE_ARMOR = 13;
	protected boolean paid;
	protected String name;
	protected float damageScale;
	protected float rangeScale;
	protected String description;
	private int minimum;
	private int soundId;
	/**
	 * create is the only caller of the constructor and always runs init, so these starting values
	 * are replaced for every item built that way.
	 */
	private float fireScale = 1f;
	private int defaultLevel = 1;
	private float critChance = 0.5f;
	private int rank;
	private int unlockCost;
	private float fireRate = 1f;
	private int category;
	private float speedPenalty;
	private float damageRatio;
	private int backOff;
	private int aiFireRateCode;
	private int shellPoint;
	private int damageType;
	private int trainingTime;
	private int requireRank;
	private boolean disabled;
	/**
	 * Neither create nor init sets this, so it stays 0 until setStarLevel is called.
	 */
	private int starLevel;
	private int upgradeLevel;
	
	/**
	 * Private so items can only be built through create; BoundedCounter keeps the id, and
	 * getItemId reads it back.
	 */
	private ItemData(int itemId)
	{
		super(itemId, false);
	}
	
	/**
	 * Copies each argument into its field. desScale becomes damageScale, minLevel becomes the
	 * unlock minimum and backOffCode becomes backOff. Returns this so create can call it on the
	 * new object.
	 */
	private ItemData init(String itemName, String itemDesc, boolean isPaid, float desScale, float rangeScale,
			int minLevel, int soundId, float fireScale, int defaultLevel, int rank, float critChance, int cost, float fireRate, int category, float speedPenalty, float damageRatio, int backOffCode, int aiFireRateCode, int damageType, int shellPoint, int trainingTime, int requireRank, boolean disabled, int upgradeLevel)
	{
		this.name = itemName;
		this.description = itemDesc;
		this.paid = isPaid;
		this.damageScale = desScale;
		this.rangeScale = rangeScale;
		this.minimum = minLevel;
		this.soundId = soundId;
		this.fireScale = fireScale;
		this.defaultLevel = defaultLevel;
		this.rank = rank;
		this.critChance = critChance;
		this.unlockCost = cost;
		this.fireRate = fireRate;
		this.category =  category;
		this.speedPenalty = speedPenalty;
		this.damageRatio = damageRatio;
		this.backOff = backOffCode;
		this.aiFireRateCode = aiFireRateCode;
		this.damageType = damageType;
		this.shellPoint = shellPoint;
		this.trainingTime = trainingTime;
		this.requireRank = requireRank;
		this.disabled = disabled;
		this.upgradeLevel = upgradeLevel;
		return this;
	}
	
	/**
	 * Arguments map to fields by position only, and many share the type int or float, so an
	 * argument in the wrong place compiles but fills the wrong field.
	 */
	public static ItemData create(int itemId, String itemName, String itemDesc, boolean isPaid, float desScale, float rangeScale,
			int minLevel, int soundId, float fireScale, int defaultLevel, int rank, float critChance, int cost, float fireRate, int category, float speedPenalty, float damageRatio, int backOffCode, int aiFireRateCode, int damageType, int shellPoint, int trainingTime, int requireRank, boolean disabled, int upgradeLevel)
	{
		ItemData data = new ItemData(itemId);
		data.init(itemName, itemDesc, isPaid, desScale, rangeScale, 
				minLevel, soundId, fireScale, defaultLevel, rank, critChance, cost, fireRate, category
				, speedPenalty, damageRatio, backOffCode, aiFireRateCode, damageType, shellPoint, trainingTime, requireRank, disabled, upgradeLevel);
		return data;
	}

	public float getFireRate()
	{
		return fireRate;
	}
	
	public int getStarLevel()
	{
		return starLevel;
	}
	
	public int getUnlockCost()
	{
		return unlockCost;
	}
	
	public int getUpgradeLevel()
	{
		return upgradeLevel;
	}
	
	public int getCategory()
	{
		return ItemLogic.getBarrierDamage(category);
	}

	/**
	 * Unlocked once progress reaches the minimum: with a minimum of 5, progress 5 gives true and
	 * progress 4 gives false.
	 */
	public boolean isUnlockedAt(int progres)
	{
		return progres >= getMinimum();
	}

	public boolean isPaid()
	{
		return paid;
	}
	
	public boolean isDisabled()
	{
		return disabled;
	}
	
	/**
	 * Returns this so several setters can be chained after create.
	 */
	public ItemData setRangeScale(float rangeScale)
	{
		this.rangeScale = rangeScale;
		return this;
	}
	
	public ItemData setDamageScale(float dmgScale)
	{
		this.damageScale = dmgScale;
		return this;
	}
	
	public ItemData setStarLevel(int level)
	{
		starLevel = level;
		return this;
	}
	
	/**
	 * Gives BoundedCounter its lower bound from the minimum level set in init; isUnlockedAt
	 * compares against the same value.
	 */
	@Override
	public int getMinimum()
	{
		return minimum;
	}

	@Override
	public int getMaximum()
	{
		return this.soundId;
	}

	public String getName()
	{
		return name;
	}

	public int getRank()
	{
		return rank;
	}

	public float getSpeedPenalty()
	{
		return speedPenalty;
	}

	public float getRangeScale()
	{
		return rangeScale;
	}

	public float getFireScale()
	{
		return fireScale;
	}

	public int getAiFireRate()
	{
		return ItemLogic.getMinZombieHP(aiFireRateCode);
	}

	public int getBackOff()
	{
		return ItemLogic.getMinHP(backOff);
	}

	public String getDescription()
	{
		return description;
	}

	public float getDamageScale()
	{
		return damageScale;
	}

	public int getDefaultLevel()
	{
		return defaultLevel;
	}

	public float getDamageRatio()
	{
		return damageRatio;
	}

	public int getTrainingTime()
	{
		return ItemLogic.calcBadBoyMinDamage(trainingTime);
	}

	public int getDamageType()
	{
		return ItemLogic.getMinBarrelDamage(damageType);
	}

	public float getCritChance()
	{
		return critChance;
	}
	
	/**
	 * Returns the id that create passed to the BoundedCounter constructor.
	 */
	public int getItemId()
	{
		return getId();
	}

	public int getRequireRank()
	{
		return requireRank;
	}

	public int getShellPoint()
	{
		return shellPoint;
	}
}
