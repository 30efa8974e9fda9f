/*
 * Holds zombie stat templates in a static registry that loadAll fills through the data loader,
 * keyed by type id, with forId falling back to the kind-0 entry. A template is built at level 1 by
 * create or copy through init, which derives a starting shield from base hp. setLevelScaled then
 * walks hp and damage step by step from the current level to the requested one, stores a scale
 * index and recomputes the shield from getDamage; for ranged kinds it reads the current mission
 * handler's spawn type. Copies share the per-level arrays and tags by reference. The GunStats
 * getters map zombie fields onto weapon-stat slots.
 */
package com.zensarel.game.zombieage3.data;

import android.util.SparseArray;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.zombieage3.dataparse.ZombieDataLoader;
import com.zensarel.game.zombieage3.handler.MissionManager;

public class Zombie implements GunStats
{
    public static final int ZOMBIE_KIND_0 = 0, ZOMBIE_KIND_1 = 1, ZOMBIE_KIND_2 = 2, ZOMBIE_KIND_3 = 3,
            ZOMBIE_KIND_4 = 4, ZOMBIE_KIND_5 = 5, ZOMBIE_KIND_6 = 6, ZOMBIE_KIND_7 = 7, ZOMBIE_KIND_8 = 8,
            ZOMBIE_KIND_9 = 9, ZOMBIE_KIND_10 = 10, ZOMBIE_KIND_11 = 11, ZOMBIE_KIND_12 = 12,
            ZOMBIE_KIND_13 = 13, ZOMBIE_KIND_14 = 14, ZOMBIE_KIND_15 = 15, ZOMBIE_KIND_16 = 16,
            ZOMBIE_KIND_17 = 17,
            ZOMBIE_KIND_200 = 200, ZOMBIE_KIND_201 = 201, ZOMBIE_KIND_202 = 202, ZOMBIE_KIND_203 = 203,
            ZOMBIE_KIND_204 = 204,
            ZOMBIE_VARIANT_100 = 100, ZOMBIE_VARIANT_101 = 101, ZOMBIE_VARIANT_102 = 102,
            ZOMBIE_VARIANT_103 = 103, ZOMBIE_VARIANT_104 = 104, ZOMBIE_VARIANT_105 = 105;

    /**
     * Filled by loadAll; forId reads it, so loadAll has to run before lookups return real
     * templates.
     */
    public static final SparseArray<Zombie> zombieRegistry = new SparseArray<>();

    /**
     * getDamage reads entry scaleIndex - 1, and setLevelScaled clamps scaleIndex to 1..7, so the
     * factor runs from 1.0 up to 2.05; scaleIndex 3 gives 1.15.
     */
    public static final float[] LEVEL_SCALES = new float[]{0f, 0.05f, 0.15f, 0.3f, 0.5f, 0.75f, 1.05f};

    private int level;
    private int typeId;
    private String name;
    private float[] damagePerLevel;
    private float[] hpPerLevel;
    private float baseDamage;
    private float baseHp;
    private int speed;
    private int attackRange;
    private float attackSpeed;
    private int damageRadius;
    /**
     * These defaults are overwritten by init on every construction path.
     */
    private int hitInterval = 50;
    private int stunTime = 15;
    private int scaleIndex;
    private String[] tags;
    private int spawnCount;
    /**
     * Derived, never set directly: init computes it from base hp, and setLevelScaled recomputes it
     * from getDamage.
     */
    private int shield;

    /**
     * Private, so instances come only from create or copy, both of which run init.
     */
    private Zombie()
    {

    }


    public static final Zombie create(int typeId, String name, float[] hpPerLevel,
                                      float[] damagePerLevel, float speed, float attackRange,
                                      float attackSpeed, float damageRadius, float hitInterval,
                                      float stunTime)
    {
        Zombie zombie = new Zombie();
        zombie.init(typeId, name, hpPerLevel, damagePerLevel, speed, attackRange, attackSpeed, damageRadius, hitInterval, stunTime);

        return zombie;
    }

    /**
     * An id with no entry returns the kind-0 template rather than null, so a missing kind 0 as
     * well yields null.
     */
    public static Zombie forId(int id)
    {
        return zombieRegistry.get(id, zombieRegistry.get(Zombie.ZOMBIE_KIND_0));
    }

    /**
     * Uses the framework's context, so the application context has to be available when this runs.
     */
    public static void loadAll()
    {
        ZombieDataLoader zombieDataLoader = new ZombieDataLoader();
        zombieDataLoader.loadZombies(RGame.getContext(), zombieRegistry);
    }

    /**
     * Fills in the stats at level 1; shared by create() and copy().
     */
    private void init(int typeId, String name, float[] hpPerLevel,
                      float[] damagePerLevel, float speed, float attackRange,
                      float attackSpeed, float damageRadius, float hitInterval,
                      float stunTime)
    {
        this.typeId = typeId;
        this.name = name;
        this.damagePerLevel = damagePerLevel;
        this.speed = (int) speed;
        this.attackRange = (int) attackRange;
        this.attackSpeed = attackSpeed;
        this.damageRadius = (int) damageRadius;
        this.hitInterval = (int) hitInterval;
        this.stunTime = (int) stunTime;
        this.hpPerLevel = hpPerLevel;

        // Index 0 of each per-level array is the level-1 value, truncated to whole numbers here;
        // indexes 1 and 2 are the growth coefficient and offset that setLevelScaled uses.
        this.baseHp = (int) hpPerLevel[0];
        this.baseDamage = (int) damagePerLevel[0];
        this.level = 1;

        // Ranged kinds use the ranged shield rate; kind 5 halves the normal rate after the integer
        // cast, so a product of 51 becomes 25.
        if (isRanged())
        {
            this.shield = (int) (this.baseHp * GameData.getRangedShieldRate());
        }
        else if (this.typeId == ZOMBIE_KIND_5)
        {
            this.shield = (int) (this.baseHp * GameData.getShieldStat()) / 2;// give half shield of normal zombie
        }
        else
        {
            this.shield = (int) (this.baseHp * GameData.getShieldStat());
        }

    }

    public void setSpawnCount(int spawnCount)
    {
        this.spawnCount = spawnCount;
    }

    /**
     * A copy starts at level 1 with a fresh shield and a scaleIndex of 0, so setLevelScaled has to
     * run on it before getDamage.
     */
    @Override
    public Zombie copy()
    {
        Zombie zombie = new Zombie();
        zombie.init(typeId, name, hpPerLevel, damagePerLevel, speed, attackRange, attackSpeed, damageRadius, hitInterval, stunTime);
        zombie.setTags(tags);
        zombie.setSpawnCount(spawnCount);

        return zombie;
    }

    /**
     * Exposes damageRadius through the GunStats bonus slot.
     */
    @Override
    public float getBonus()
    {
        return damageRadius;
    }

    @Override
    public int getLevel()
    {
        // Always 0; the real level is read through getLevel2.
        return 0;
    }

    @Override
    public int getId()
    {
        return typeId;
    }

    /**
     * Scales base hp, not base damage: baseHp 200 with scaleIndex 3 gives 200 × 1.15 = 230. It
     * needs scaleIndex of at least 1, which only setLevelScaled sets.
     */
    @Override
    public int getDamage()
    {
        return (int) (baseHp * (1 + LEVEL_SCALES[scaleIndex - 1]));
    }

    @Override
    public int getRate()
    {
        return 0;
    }

    @Override
    public float getScale()
    {
        return attackSpeed;
    }

    public float getSpeed()
    {
        return speed;
    }

    public float getAttackRange()
    {
        return attackRange;
    }

    public int getLevel2()
    {
        return level;
    }

    /**
     * Passing scale index 0 clamps to 1, so getDamage then uses factor 1.0.
     */
    public void setLevel2(int level)
    {
        setLevelScaled(level, 0);
    }

    /**
     * Scale index 0 becomes 1 and anything above 7 becomes 7.
     */
    public void setLevelScaled(int level, int scaleIndex)
    {
        if (scaleIndex < 1)
        {
            scaleIndex = 1;
        }
        else if (scaleIndex > LEVEL_SCALES.length)
        {
            scaleIndex = LEVEL_SCALES.length;
        }

        this.scaleIndex = scaleIndex;

        // scaleIndex is stored even when the level is left as it is; a level below 1 returns
        // before the shield is worked out again, and the same level keeps hp and damage.
        if (level < 1)
        { // invalid => skip
            return;
        }

        // adjust mHP and mDamage
        int stepFrom = this.level - 1;
        int stepTo = level - 1;
        int stepDelta = level >= this.level ? 1 : -1;
        if (level < this.level)
        {
            stepFrom = level - 1;
            stepTo = this.level - 1;
        }

        float mHP = this.baseHp;
        float mDamage = this.baseDamage;
        for (int i = stepFrom; i < stepTo; i++)
        {
            mHP += stepDelta * hpPerLevel[1] * (float) Math.pow(i + hpPerLevel[2], 0.5d);
            // Damage grows with a 0.4 power instead of hp's square root, so it rises more slowly
            // per level.
            mDamage += stepDelta * damagePerLevel[1] * (float) Math.pow(i + damagePerLevel[2], 0.4f);
        }

        this.baseHp = mHP;
        this.baseDamage = mDamage;
        this.level = level;

        Logger.info("Zombie::setLevel() - mHP = ", mHP, " -- mDamage = ", mDamage, " -- mLevel = ", this.level);

        // Ranged shields depend on the current mission's spawn type: 100, 101, 102 and 104 use the
        // event rate, 3, 8 and 10 the special rate, anything else the normal ranged rate.
        if (isRanged())
        {
            int typeChest = MissionManager.getInstance()
                    .getCurrentHandler().getSpawnType();
            switch (typeChest)
            {
                case 100:
                case 104:
                case 101:
                case 102:
                    shield = getDamage() * GameData.getEventModeRangedShieldRate();
                    break;
                case 10:
                case 3:
                case 8:
                    shield = getDamage() * GameData.getSpecialModeRangedShieldRate();
                    break;
                default:
                    shield = getDamage() * GameData.getRangedShieldRate();
            }
        }
        else
        {
            // Unlike init, kind 5 gets no halving here.
            shield = getDamage() * GameData.getShieldStat();
        }

        Logger.info("Zombie::setLevel() - mHP = ", mHP, " -- mDamage = ", mDamage, " -- mLevel = ", this.level, " -- mShield = ", this.shield);
    }

    public boolean isRanged()
    {

        // Kinds 9 through 17 inclusive are ranged; shield rules branch on this.
        return typeId == ZOMBIE_KIND_9 || typeId == ZOMBIE_KIND_10
                || typeId == ZOMBIE_KIND_11 || typeId == ZOMBIE_KIND_12
                || typeId == ZOMBIE_KIND_13 || typeId == ZOMBIE_KIND_14
                || typeId == ZOMBIE_KIND_15 || typeId == ZOMBIE_KIND_16
                || typeId == ZOMBIE_KIND_17;
    }

    public int getReducedDamage()
    {
        // The cast applies before the multiply, so baseDamage 10.9 gives 10 × 2 / 3 = 6.
        return (int) baseDamage * 2 / 3;
    }

    public int getHitInterval()
    {
        return hitInterval;
    }

    public int getStunTime()
    {
        return stunTime;
    }

    public void setTags(String[] tags)
    {
        this.tags = tags;
    }

    public int getScaleIndex()
    {
        return scaleIndex;
    }

    public String getName()
    {
        return name;
    }

    public String[] getTags()
    {
        return tags;
    }

    public int getShield()
    {
        return shield;
    }

    public int getSpawnCount()
    {
        return spawnCount;
    }
}
