/*
 * Static balance arithmetic for rewards: level-scaled amounts built from GameData bases, weighted
 * rolls over XorInt tables, piecewise-linear scale conversions, and builders for chest, mission
 * and drop rewards. Many builders use the same quadratic level curve, base + base*(L-1)/2 +
 * base*(L-1)*(L-2)/d, with different bases and divisors, then round and clamp the result. The coin
 * and video XorInt tables are read by the rollers, so they must be filled before any roll runs.
 * getCoinReward keeps a cached amount in static fields between calls. The three drop rollers share
 * one shape: a chance derived from the equipped guns' ammo, then a 0–99 roll split into bands.
 */
package balance;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.XorInt;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.actor.Survivor;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.TaggedValue;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.QuickSlots;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.data.item.ItemData;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.handler.ZombieSpawnHandler;
import com.zensarel.game.zombieage3.handler.mission.MissionProtection;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.quest.Quest2;
import com.zensarel.game.zombieage3.quest.Quest3;
import config.GameConstants;

import java.util.Calendar;

public class RewardCalc {
    /**
     * Last computed coin reward; zero or below makes getCoinReward roll a fresh one.
     */
    private static int cachedCoinReward;
    /**
     * Player level that cachedCoinReward was computed for; a level change forces a reroll.
     */
    private static int cachedLevel;
    public static final int[][] obstacleTable = {{0, 8, 1, 4}, {1, 4, 9, 5}, {9, 5, 3, 10}, {9, 3, 10}};
    /**
     * Item category ids grouped into four tiers; createMissions and createMissionsAlt pick one
     * random id from each tier, by index 0 to 3.
     */
    public static final int[][] itemTiers = {{0, 8}, {1, 4, 2}, {9, 5}, {3, 10}};
    /**
     * Item category ids in three groups; createWeightedItem picks a random id from the group given
     * by groupIdx 0 to 2.
     */
    public static final int[][] itemGroups = {{0, 1, 8}, {4, 2, 5}, {9, 3, 10}};
    public static XorInt[] coinValues;
    /**
     * Cumulative roll thresholds, ascending, read in parallel with coinValues; the last entry is
     * the upper bound of the roll in rollWeightedFrom.
     */
    public static XorInt[] coinChances;
    public static XorInt[] videoValues;
    public static XorInt[] videoChances;
    /**
     * Cumulative thresholds out of 1000 for rollVideoReward: a roll up to entry 0 gives coins, up
     * to entry 1 gives gems, and anything higher gives a ticket.
     */
    public static XorInt[] videoWeights;

    public static float convertRate(float value) {
        // Multiplies by 100000 and SCALE_FACTOR, then divides by 10800 (three hours in seconds).
        // With value 1 and a scale factor of 1 this gives about 9.26.
        return value * 1000.0F * 100.0F * RGame.SCALE_FACTOR / (float) (60 * 60 * 3);
    }

    // Piecewise-linear mapping from the k scale onto the v scale.
    public static int coinValueFor(int value) {
        int[] k = {1, 5, 25, 125, 625, 3125, 15625};
        int[] v = {100, 1000, 10000, 100000, 1000000, 10000000, 100000000};
        // Zero and negative inputs map to 0 before any segment lookup.
        if (value <= 0) {
            return 0;
        }
        if (value <= k[0]) {
            return v[0];
        }
        // Segments 1 to 5 interpolate linearly between neighbouring k and v points and round up.
        // For example, value 3 lies in (1,5]: (3-1)/(4/900)+100 = 550.
        for (int i2 = 1; i2 < 6; i2++) {
            if (value <= k[i2]) {
                return (int) Math.ceil(((float) (value - k[i2 - 1])) / ((((float) (k[i2] - k[i2 - 1])) * 1.0F) / ((float) (v[i2] - v[i2 - 1]))) + ((float) v[i2 - 1]));
            }
        }
        // The last segment rounds to the nearest integer instead of rounding up.
        if (value <= k[6]) {
            return Math.round(((float) (value - k[5])) / ((((float) (k[6] - k[5])) * 1.0F) / ((float) (v[6] - v[5]))) + ((float) v[5]));
        }
        // Above 15625 the value splits into whole multiples of 15625, each worth 100000000, plus
        // the mapped remainder. The product no longer fits an int once the quotient exceeds 21.
        return (value / k[6] * coinValueFor(k[6])) + coinValueFor(value % k[6]);
    }

    // Inverse of coinValueFor: maps the v scale back onto the k scale.
    public static int inverseCoinValue(int value) {
        int[] v = {100, 1000, 10000, 100000, 1000000, 10000000, 100000000};
        int[] k = {1, 5, 25, 125, 625, 3125, 15625};
        if (value <= 0) {
            return 0;
        }
        if (value <= v[0]) {
            return k[0];
        }
        for (int i2 = 1; i2 < 6; i2++) {
            if (value <= v[i2]) {
                // The divisor is an int quotient here, but each one divides exactly (225, 450,
                // 900, 1800, 3600). For example, 550 gives (550-100)/225+1 = 3, which matches
                // coinValueFor(3).
                return (int) Math.ceil(((float) (value - v[i2 - 1])) / ((v[i2] - v[i2 - 1]) / (k[i2] - k[i2 - 1])) + ((float) k[i2 - 1]));
            }
        }
        if (value <= v[6]) {
            return Math.round(((float) (value - v[5])) / ((v[6] - v[5]) / (k[6] - k[5])) + ((float) k[5]));
        }
        // Above 100000000 each whole multiple maps to inverseCoinValue(100000000) = 15625, and the
        // remainder is mapped separately.
        return (value / v[6] * inverseCoinValue(v[6])) + inverseCoinValue(value % v[6]);
    }

    /**
     * Maps the powers-of-ten points onto powers of six, interpolating linearly between them and
     * recursing above 1000000 in the same way as coinValueFor.
     */
    public static int toBase6Count(int value) {
        int[] k = {10, 100, 1000, 10000, 100000, 1000000};
        int[] v = {1, 6, 36, 216, 1296, 7776};
        if (value <= 0) {
            return 0;
        }
        if (value <= k[0]) {
            return v[0];
        }
        for (int i2 = 1; i2 < 5; i2++) {
            if (value <= k[i2]) {
                // The divisor is int division, so the 10000–100000 segment uses 83 rather than
                // 83.33, and the next segment uses 138. For example, 55 gives (55-10)/18+1 = 3.5,
                // which rounds up to 4.
                return (int) Math.ceil(((float) (value - k[i2 - 1])) / ((k[i2] - k[i2 - 1]) / (v[i2] - v[i2 - 1])) + ((float) v[i2 - 1]));
            }
        }
        if (value <= k[5]) {
            return Math.round(((float) (value - k[4])) / ((k[5] - k[4]) / (v[5] - v[4])) + ((float) v[4]));
        }
        return (value / k[5] * toBase6Count(k[5])) + toBase6Count(value % k[5]);
    }

    public static int toBlockCount(int value) {
        // Floors value/15, so 44 gives 2 and -1 gives -1.
        return MathUtils.floor(((float) value) * 1.0F / 15.0F);
    }

    public static int framesForDistance(float distance) {
        // Rounds distance*3/scaledSize up to a whole count, so a distance of exactly one
        // scaledSize gives 3.
        return (int) Math.ceil(((double) ((distance * 3.0F) / CharacterActor.scaledSize)));
    }

    public static float toDistanceUnits(float value) {
        // The reverse of framesForDistance without rounding: 3 gives one scaledSize.
        return (CharacterActor.scaledSize * value) / 3.0F;
    }

    public static float[] solveVelocity(float a, float b, float d) {
        float[] v = new float[2];
        // Because sqrt(b²+a²) is at least b, the bracket is zero or negative, so the root is real
        // for d at or above 0. For example, a=3, b=4, d=8 gives sqrt(-16*(4-5)) = 4, and the pair
        // is returned as +4 and -4.
        v[0] = (float) Math.sqrt((-2.0f * d) * (b - Math.sqrt((b * b) + (a * a))));
        v[1] = -v[0];
        return v;
    }

    public static boolean isEvenHour() {
        // Field 10 is Calendar.HOUR, the 12-hour-clock hour 0–11. The method returns true when
        // that hour is odd (1, 3, … 11).
        return Calendar.getInstance().get(10) % 2 != 0;
    }

    public static int roundUpToFive(float value) {
        // Rounds the magnitude up to a multiple of five and keeps the sign, away from zero: 7.2
        // gives 10 and -7.2 gives -10.
        return ((value < 0.0f ? -1 : 1) * MathUtils.ceil(Math.abs(value) / 5.0F)) * 5;
    }

    public static int roundDownToFive(float value) {
        // Rounds the magnitude down to a multiple of five, toward zero: 7.2 gives 5 and -7.2 gives
        // -5.
        return ((value < 0.0f ? -1 : 1) * MathUtils.floor(Math.abs(value) / 5.0F)) * 5;
    }

    public static int scaleByRate(int adValue) {
        return adValue * GameData.getUnitValue();
    }

    public static int timeToReward(long duration) {
        // Computes hours^0.75 * 4.5, rounds it, and multiplies by 5, with a floor of 1. Sixteen
        // hours gives 8*4.5 = 36, so 180. One hour gives round(4.5) = 5, so 25. Durations of about
        // three minutes or less round to 0 and return 1.
        return Math.max(1, (int) (Math.round(Math.pow((((float) duration) * 1.0F) / 3600000.0F, 0.75d) * 22.5d / 5.0d) * 5L));
    }

    public static int calcTierCost(long duration, int expandCount, long remaining) {
        // Rounds hours up, with a minimum of 1, so 90 minutes costs 2 units and any positive time
        // under an hour costs 1.
        double refundHours = Math.ceil((double) ((((float) duration) * 1.0F) / 3600000.0F));
        int refund = (int) Math.round(refundHours < 1.0 ? 1.0 : refundHours);
        // A single-hour cost of 10 drops to 1 while canUseFeature is false; longer durations
        // always cost hours*10.
        if (refund * 10 <= 10) {
            if (!GameData.getInstance().canUseFeature()) {
                return 1;
            }
        }
        return refund * 10;
    }

    public static int hoursToUnits(float hours) {
        // Converts hours to seconds, passes them through framesForDistance, and drops the last
        // three digits with int division.
        return framesForDistance(hours * 60.0f * 60.0f) / 1000;
    }

    public static int timeToCapacity(long duration) {
        // Uses the same curve as timeToReward with factor 2 instead of 4.5, clamped to 5..100.
        // Sixteen hours gives 16*5 = 80, and one hour gives 10.
        return Math.min(100, Math.max(5, (int) (Math.round(Math.pow((((float) duration) * 1.0F) / 3600000.0F, 0.75d) * 10.0d / 5.0d) * 5L)));
    }

    public static float solveRewardRate(int startIdx, int count, int base, int total, float step) {
        // Returns the fraction of total steps that solveRewardCount reports.
        return ((float) solveRewardCount(startIdx, count, base, total, step)) * 1.0F / ((float) total);
    }

    // Solves the quadratic step progression for the number of steps needed to reach startIdx.
    public static int solveRewardCount(int startIdx, int count, int base, int total, float step) {
        float totalF = total;
        // The model is that step i costs step + accel*i, so after y steps the running sum is base
        // + step*y + accel*y(y+1)/2. Accel is chosen so that the sum after total steps equals
        // count.
        float accel = (count - base - step * totalF) * 2.0F / ((totalF + 1.0F) * totalF);
        float y;
        if (accel <= 0.0f) {
            // With no positive acceleration the progression is linear, so the step count is a
            // plain division.
            y = (startIdx - base) / step;
        } else {
            float b = step * 2.0F / accel + 1.0F;
            float c = (startIdx - base) * 2 / accel;
            // This is the positive root of y² + b*y - c = 0. For example, base 0, step 10, total
            // 10 and count 650 give accel 10. For startIdx 150 that gives b=3, c=30 and y≈4.18,
            // which becomes 5, since the sum reaches 140 at y=4 and 200 at y=5.
            y = (float) ((-b + Math.sqrt((b * b) - (-c * 4.0f))) * 0.5d);
        }
        // Clamps the root to 0..total and rounds it up to whole steps.
        return y < 0.0f ? 0 : y > totalF ? total : (int) Math.ceil((double) y);
    }

    public static int getDailyLimit(int dayOffset, int adType) {
        if (adType == 1) {
            return GameData.getDailyLimitA();
        }
        return GameData.getDailyLimitB();
    }

    public static int getCoinReward(boolean consume) {
        int level = GameData.getInstance().getLevel();
        // Rerolls only when the level changed or a previous call consumed the cached value, so
        // repeated peeks return the same amount.
        if (level != cachedLevel || cachedCoinReward <= 0) {
            cachedLevel = level;
            // Level curve over the level base with divisor 40, divided by 5. With base 1000 at
            // level 3: 1000+1000+50 = 2050, so 410.
            int centerValue = ((GameData.getLevelBase() + ((GameData.getLevelBase() * (level - 1)) / 2)) + (((GameData.getLevelBase() * (level - 1)) * (level - 2)) / 40)) / 5;
            int videoCount = GameData.getInstance().getPlayerProfile().getProgressSaver().getRewardVideoCount();
            Logger.info("InfoData::calcValueOfCoinReward() - videoCount = ", videoCount);
            if (videoCount < 0) {
                // A negative video count starts the roll at index 2, so the first two coin
                // outcomes cannot come up.
                centerValue *= rollWeightedFrom(coinChances, coinValues, 2);
                Logger.info("InfoData::calcValueOfCoinReward() - coinValue = ", centerValue);
            } else {
                centerValue *= rollWeighted(coinChances, coinValues);
            }
            // Adds uniform jitter of up to ±25%, then rounds to a multiple of 50 with a floor of
            // 100. For example, 820 becomes round(16.4)*50 = 800.
            centerValue += MathUtils.random(-(centerValue / 4), centerValue / 4);
            cachedCoinReward = centerValue > 100 ? Math.round(((float) centerValue) / 50.0F) * 50 : 100;
        }
        int result = cachedCoinReward;
        // Consuming clears the cache, so the next call rolls a new amount.
        if (consume) {
            cachedCoinReward = 0;
        }
        return result;
    }

    public static int calcMaxReward(int index, int adType) {
        // Adds a tenth of the upgrade base per index above 1, capped by the upgrade cap. Base 100
        // at index 11 gives 200, and adType 1 raises that to 500.
        int rate = GameData.getUpgradeBase() + (((index - 1) * GameData.getUpgradeBase()) / 10);
        if (rate > GameData.getUpgradeCap()) {
            rate = GameData.getUpgradeCap();
        }
        return adType == 1 ? (rate * 5) / 2 : rate;
    }

    public static Quest3 rollVideoReward() {
        int level = GameData.getInstance().getLevel();
        // Same level curve as getCoinReward, but without the final division by 5.
        int totalRate = ((GameData.getLevelBase() + ((GameData.getLevelBase() * (level - 1)) / 2)) + (((GameData.getLevelBase() * (level - 1)) * (level - 2)) / 40));
        // Uniform 1..1000, compared against the cumulative videoWeights bands.
        int roll = MathUtils.random(1, 1000);
        Logger.info("InfoData::calcValueOfVideoReward() - videoCount = ", GameData.getInstance().getPlayerProfile().getProgressSaver().getRewardVideoCount());
        if (roll <= videoWeights[0].getValue()) {
            int coinValue = totalRate * rollWeighted(coinChances, coinValues);
            coinValue += MathUtils.random(-(coinValue / 4), coinValue / 4);
            // The coin amount gets ±25% jitter and is rounded to 50, with a floor of 500. Every
            // result carries the tag "box".
            return Quest3.ofCoins(0, coinValue > 500 ? Math.round(((float) coinValue) / 50.0F) * 50 : 500).withTag("box");
        } else if (roll <= videoWeights[1].getValue()) {
            return Quest3.ofGems(0, rollWeighted(videoChances, videoValues)).withTag("box");
        } else {
            return Quest3.ofTicket(0, 1).withTag("box");
        }
    }

    public static int rollWeighted(XorInt[] weights, XorInt[] outputs) {
        return rollWeightedFrom(weights, outputs, 0);
    }

    public static int rollWeightedFrom(XorInt[] weights, XorInt[] outputs, int startIdx) {
        if (startIdx < 0) {
            startIdx = 0;
        } else if (startIdx > weights.length - 1) {
            startIdx = weights.length - 1;
        }
        // Weights are cumulative and ascending. A start index above 0 draws the roll from just
        // above the previous threshold, so entries before it can never be chosen. For example,
        // with weights {50,80,100} and start 2, the roll falls in 81..100.
        int roll = startIdx == 0 ? MathUtils.random(1, weights[weights.length - 1].getValue()) : MathUtils.random(weights[startIdx - 1].getValue() + 1, weights[weights.length - 1].getValue());
        // Returns the output paired with the first threshold that reaches the roll. With weights
        // {50,80,100}, a roll of 65 picks index 1.
        for (int i = startIdx; i <= weights.length - 1; i++) {
            if (roll <= weights[i].getValue()) {
                return outputs[i].getValue();
            }
        }
        return outputs[0].getValue();
    }

    /**
     * Cash of the daily video offer: a roll of the video table, growing with the ads already
     * viewed today (0, 1 or 2).
     */
    public static int getCashReward(int views) {
        // Two earlier views triple a single table roll.
        return (views + 1) * rollWeighted(videoChances, videoValues);
    }

    public static int lookupLevelValue(int index) {
        // Negative indexes clamp to the first cost and oversized ones to the last, so any int is
        // accepted.
        if (index < 0) {
            index = 0;
        }
        return GameConstants.tierCosts[index >= GameConstants.tierCosts.length ? GameConstants.tierCosts.length - 1 : index];
    }

    public static int calcLevelBonus(int tier) {
        int baseValue = ((GameData.getLevelBase() + ((GameData.getLevelBase() * (GameData.getInstance().getLevel() - 1)) / 2)) + (((GameData.getLevelBase() * (GameData.getInstance().getLevel() - 1)) * (GameData.getInstance().getLevel() - 2)) / 40));
        // Tiers past the end of tierScales reuse the last scale. The result is then rounded to 50
        // with a floor of 500.
        baseValue = tier < GameConstants.tierScales.length ? (int) (((float) baseValue) * GameConstants.tierScales[tier]) : (int) (((float) baseValue) * GameConstants.tierScales[GameConstants.tierScales.length - 1]);
        return baseValue > 500 ? Math.round(((float) baseValue) / 50.0F) * 50 : 500;
    }

    public static int rollBaseReward() {
        // The active handler's max level drives the base; with no MissionManager instance the
        // multiplier is 1.
        int multiplier = MissionManager.getInstance() != null ? MissionManager.getInstance().getCurrentHandler().getMaxLevel() : 1;
        // Adds a tenth of the unit per level above 1, capped at the rate cap. Unit 100 at level 6
        // gives 150, and the ±20% spread then yields 120..180.
        int base = GameData.getBaseRateUnit() + (((multiplier - 1) * GameData.getBaseRateUnit()) / 10);
        if (base > GameData.getRateCap()) {
            base = GameData.getRateCap();
        }
        int variance = (int) (((float) base) * 0.2f);
        return base + MathUtils.random(-variance, variance);
    }

    public static int getStatValue(int tier) {
        // Tier 1 maps to value A and tier 2 to value B; every other tier, including 0 and
        // negatives, gets value C.
        if (tier == 1) {
            return GameData.getLevelValueA();
        }
        if (tier == 2) {
            return GameData.getLevelValueB();
        }
        return GameData.getLevelValueC();
    }

    public static boolean isBelowThreshold(int moduleId, int perceptId, int totalElements) {
        // The result depends only on totalElements compared with the max level.
        return totalElements < GameData.getMaxLevel();
    }

    public static void scaleMissionRewards(Quest2 mission) {
        capRewardAmounts(mission.getRewards());
    }

    public static void capRewardAmounts(Array<Quest3> rewards) {
        int i = 0;
        int n = rewards.size;
        while (i < n) {
            int value;
            com.zensarel.game.zombieage3.data.Gun entry;
            Gun gun;
            Quest3 reward = rewards.get(i);
            // Only rewards with a positive amount are examined. For types 4 and 5 the amount is
            // used as an id to look up the entry.
            if (reward.getAmount() > 0) {
                switch (reward.getType()) {
                    case 4:
                        entry = GameData.getInstance().getZombieCollection().findById(reward.getAmount());
                        if (entry.isHeavyType()) {
                            // Qualifying entries are converted at one and a half times their max
                            // damage (type 4) or max clip (type 5); others give 0 and are left
                            // unchanged.
                            value = (entry.getMaxDamage() * 3) / 2;
                            break;
                        }
                        value = 0;
                        break;
                    case 5:
                        gun = GameData.getInstance().getInventory().getGunById(reward.getAmount());
                        if (gun.hasCosts()) {
                            value = (gun.getMaxClip() * 3) / 2;
                            break;
                        }
                        value = 0;
                        break;
                    default:
                        value = 0;
                        break;
                }
                if (value > 0) {
                    int step;
                    // Rounds to steps of 5000, 50000 or 500000 by magnitude. 7400 becomes 5000 and
                    // 123456 becomes 100000. Values under 2500 round to 0 but are still replaced.
                    if (value < 100000) {
                        step = 5000;
                        value = Math.round(value / (float) step) * step;
                    } else if (value < 1000000) {
                        step = 50000;
                        value = Math.round(value / (float) step) * step;
                    } else {
                        step = 500000;
                        value = Math.round(value / (float) step) * step;
                    }
                    // Replaces the reward with a coin reward that keeps the same id.
                    reward.setReward(Quest3.ofCoins(reward.getId(), value));
                }
            }
            i++;
        }
    }

    public static int getDelayedBonus(int count) {
        int result;
        int beyond = count - 5;
        // Clamps stepValue*(count-5) into 50..500. Step 20 with count 12 gives 140, and counts at
        // or below 5 give 50.
        if (GameData.getStepValue() * beyond >= 50) {
            result = 500;
            if (GameData.getStepValue() * beyond <= 500) {
                result = GameData.getStepValue() * beyond;
            }
        } else {
            result = 50;
        }
        return result;
    }

    public static int calcBonusReward(int moduleId, int entryId) {
        int value;
        if (moduleId > 0) {
            // The factor is m + m(m-1)/4, so moduleId 3 gives 25*4.5 = 112.5 times a base roll.
            value = (int) (((float) (rollBaseReward() * 25)) * (((float) moduleId) + (moduleId - 1) * 0.5f * moduleId / 2.0f));
        } else {
            value = 0;
        }
        // Each rollBaseReward call rolls independently, so the two terms get different jitter.
        return value + (rollBaseReward() * entryId);
    }

    public static int zeroReward(int moduleId, int perceptId, int totalElements) {
        return 0;
    }

    public static int sumReward(int moduleId, int perceptId, int totalElements) {
        int value;
        if (moduleId > 0) {
            // Each of the three terms uses its own base roll: a tenth of it per module, 25 of it
            // per percept, and one per element.
            value = (rollBaseReward() * moduleId) / 10;
        } else {
            value = 0;
        }
        if (perceptId > 0) {
            value += rollBaseReward() * 25 * perceptId;
        }
        if (totalElements > 0) {
            return value + (rollBaseReward() * totalElements);
        }
        return value;
    }

    public static float zeroScaleX(float centerX) {
        return 0.0f;
    }

    public static float zeroScaleY(float centerY) {
        return 0.0f;
    }

    public static float zeroScaleZ(float depth) {
        return 0.0f;
    }

    public static int coinRewardFor(int moduleId, int perceptId) {
        int i = 0;
        if (moduleId > 0) {
            i = GameData.getCoinMultiplier() * moduleId;
        }
        // perceptId contributes in whole hundreds through int division, so 250 adds 2.
        return i + (perceptId / 100);
    }

    public static class Cache {
        public static final int TYPE_COIN   = 1;
        public static final int TYPE_GEM    = 2;
        public static final int TYPE_ITEM   = 3;
        public static final int TYPE_GUN    = 4;
        public static final int TYPE_NONE   = 0;

        /**
         * Only cachedReward is reset by clearCache; cachedCount keeps its value.
         */
        public static int cachedCount;
        public static Quest3 cachedReward;

        public static void clearCache() {
            cachedReward = null;
        }
    }

    public static int randomTierCount() {
        int level = GameData.getInstance().getLevel();
        // Random counts are inclusive and widen with level bands; level 12 yields 2..4.
        if (level < 10) {
            return MathUtils.random(1, 3);
        }
        if (level < 15) {
            return MathUtils.random(2, 4);
        }
        if (level < 20) {
            return MathUtils.random(3, 5);
        }
        if (level < 25) {
            return MathUtils.random(3, 6);
        }
        return MathUtils.random(3, 7);
    }

    public static Array<Quest3> createChestRewards() {
        Array<Quest3> rewards = new Array<>();

        int baseValue = GameData.getTierBase();
        int baseGem = GameData.getCashBase();
        int level = GameData.getInstance().getLevel();

        // Level curve over the tier base with divisors 4 and 8.
        int value = baseValue + ((baseValue * (level - 1)) / 4)
                + (((baseValue) * (level - 1)) * (level - 2) / 8);

        // Clamps to 100000..3000000, then rounds to 20000 below one million and to 100000 above
        // it. For example, 1230000 becomes 1200000.
        if (value < 100000) {
            value = 100000;
        } else if (value > 3000000) {
            value = 3000000;
        }

        if (value < 1000000) {
            value = Math.round(value / 20000f) * 20000;
        } else {
            value = Math.round(value / 100000f) * 100000;
        }

        // Seven slots, indexed 0–6, alternate items and currency. The coins split into one quarter
        // and three quarters, and the gems into one third and two thirds, with int division
        // dropping remainders.
        rewards.add(createWeightedItem(0, 0, 30));
        rewards.add(Quest3.ofCoins(1, value/4));
        rewards.add(createWeightedItem(2, 1, 45));
        rewards.add(Quest3.ofGems(3, baseGem / 3));
        rewards.add(createWeightedItem(4, 2, 60));
        rewards.add(Quest3.ofCoins(5, value*3/4));
        rewards.add(Quest3.ofGems(6, baseGem * 2 / 3));

        return rewards;
    }

    private static Quest3 createWeightedItem(int index, int groupIdx, int base) {
        // Picks a random category from the group and divides the base by that item's minimum, with
        // a floor of 1. Base 45 with a minimum of 10 gives 4.
        int cat = itemGroups[groupIdx][MathUtils.random(0, itemGroups[groupIdx].length - 1)];
        int minCount = GameData.getInstance().getItemBag().getItem(cat).getMinimum();
        int count = base / minCount;
        if (count < 1) count = 1;
        return Quest3.ofItem(index, cat, count);
    }

    public static int applyMissionRewards(Quest2 mission, int tier, boolean isSpecial) {
        int coinReward = 10;

        if (!isSpecial) {
            WeaponBag bag = GameData.getInstance().getInventory();
            boolean noAmmo = true;
            // The first three slots are checked; noAmmo stays true unless a gun holds more than
            // half its raw fire rate in ammo.
            for (int i = 0; i < 3; i++) {
                if (bag.getSlots()[i] != null && bag.getSlots()[i].getAmmo() > (bag.getSlots()[i].getRawFireRate() * 0.5f)) {
                    noAmmo = false;
                    break;
                }
            }
            // Tier 0 adds the id-5 reward only when no slot passed the ammo check. Higher tiers
            // always include it or id 10, and return 20 or 30 coins.
            if (tier == 0) {
                mission.addReward(3, 1)
                        .addReward(8, 1);
                if (noAmmo) {
                    mission.addReward(5, 1);
                }
                coinReward = 10;
            } else if (tier == 1) {
                mission.addReward(5, 1)
                        .addReward(8, 1)
                        .addReward(1, 1);
                coinReward = 20;
            } else {
                mission.addReward(10, 1)
                        .addReward(8, 1)
                        .addReward(1, 1);
                coinReward = 30;
            }
        } else {
            QuickSlots bag = GameData.getInstance().getItemBag();
            float range = CharacterActor.nearRange + CharacterActor.maxRange;
            int statValue = getStatValue(tier);
            // Converts the tier's stat value to distance units as a fraction of near plus max
            // range, and applies it to item 13 before adding it as a reward.
            float scale = toDistanceUnits(statValue) / range;
            bag.getItem(13).setStarLevel(statValue)
                    .setDamageScale(scale)
                    .setRangeScale(scale);

            mission.addReward(11, 1)
                    .addReward(8, 1)
                    .addReward(13, 1);
            // Special missions return 10 coins per tier step, starting at 10 for tier 0.
            coinReward = 10 * (1 + tier);
        }
        return coinReward;
    }

    public static Array<Quest2> createMissions() {
        Array<Quest2> rewards = new Array<>();

        int level = GameData.getInstance().getLevel();
        // Level curve over reward unit A with divisor 80.
        int baseValue = GameData.getRewardUnitA() + (GameData.getRewardUnitA() * (level - 1)) / 2 + ((GameData.getRewardUnitA() * (level - 1)) * (level - 2)) / 80;

        // Values above 7500 round to 500; everything at or below becomes 7500.
        if (baseValue > 7500)
            baseValue = Math.round(baseValue / 500f) * 500;
        else
            baseValue = 7500;

        int baseGem = GameData.getRewardUnitB();
        int baseAmmo = 3 * baseGem;
        int baseGun = GameData.getRewardUnitC();

        // Amounts of 2, 5, 10, 15 and 25 times the base. A base of 8240 rounds to 8000, which
        // gives 16000 up to 200000.
        int rs[] = new int[]
                {baseValue * 2, baseValue * 5, baseValue * 10, baseValue * 15, baseValue * 25,};

        // Each of the four later missions takes one random item from the matching tier. Its count
        // is baseGun times the tier number divided by the item minimum, with a floor of 1.
        int item1 = itemTiers[0][MathUtils.random(0, itemTiers[0].length - 1)];
        int count1 = baseGun / GameData.getInstance().getItemBag().getItem(item1).getMinimum();
        if (count1 < 1) count1 = 1;
        int item2 = itemTiers[1][MathUtils.random(0, itemTiers[1].length - 1)];
        int count2 = baseGun * 2 / GameData.getInstance().getItemBag().getItem(item2).getMinimum();
        if (count2 < 1) count2 = 1;
        int item3 = itemTiers[2][MathUtils.random(0, itemTiers[2].length - 1)];
        int count3 = baseGun * 3 / GameData.getInstance().getItemBag().getItem(item3).getMinimum();
        if (count3 < 1) count3 = 1;
        int item4 = itemTiers[3][MathUtils.random(0, itemTiers[3].length - 1)];
        int count4 = baseGun * 4 / GameData.getInstance().getItemBag().getItem(item4).getMinimum();
        if (count4 < 1) count4 = 1;

        rewards.add(Quest2.create(0).withAmount(rs[0]));
        rewards.add(Quest2.create(0).addReward(item1, count1).withAmount(rs[1]));
        rewards.add(Quest2.create(0).addReward(item2, count2).withAmount(rs[2]));
        // The last two missions also carry a bonus of baseGem and three times baseGem.
        rewards.add(Quest2.create(0).withBonus(baseGem).addReward(item3, count3).withAmount(rs[3]));
        rewards.add(Quest2.create(0).withBonus(baseAmmo).addReward(item4, count4).withAmount(rs[4]));

        return rewards;
    }

    public static Array<Quest3> createGemChests() {
        Array<Quest3> rewards = new Array<>();

        int baseValue = GameData.getFloorBase();
        int baseGem = GameData.getFloorCount();
        int level = GameData.getInstance().getLevel();

        // Level curve over the floor base with divisors 4 and 80.
        int value = baseValue + ((baseValue * (level - 1)) / 4)
                + (((baseValue) * (level - 1)) * (level - 2) / 80);

        // Clamps to 40000..1200000, then rounds to 20000 below 400000 and to 40000 above. Coins
        // split one eighth and seven eighths, so 1000000 gives 125000 and 875000.
        if (value < 40000) {
            value = 40000;
        } else if (value > 1200000) {
            value = 1200000;
        }

        if (value < 400000) {
            value = Math.round(value / 20000f) * 20000;
        } else {
            value = Math.round(value / 40000f) * 40000;
        }

        rewards.add(Quest3.ofCoins(0, value / 8));
        rewards.add(createWeightedItem(1, 0, 20));
        rewards.add(Quest3.ofGems(2, baseGem / 3));
        rewards.add(createWeightedItem(3, 1, 30));
        rewards.add(Quest3.ofCoins(4, value * 7 / 8));
        rewards.add(createWeightedItem(5, 2, 40));
        rewards.add(Quest3.ofGems(6, baseGem * 2 / 3));

        return rewards;
    }

    public static Array<Quest2> createMissionsAlt() {
        Array<Quest2> rewards = new Array<>();

        int level = GameData.getInstance().getLevel();
        // Same structure as createMissions, using unit C, unit D and the fire-rate base, with a
        // floor of 5000 instead of 7500.
        int baseValue = GameData.getUnitC() + (GameData.getUnitC() * (level - 1)) / 2 + ((GameData.getUnitC() * (level - 1)) * (level - 2)) / 80;

        if (baseValue > 5000) {
            baseValue = Math.round(baseValue / 500f) * 500;
        } else
            baseValue = 5000;

        int baseGem = GameData.getUnitD();
        int baseAmmo = 3 * baseGem;
        int baseGun = GameData.getFireRateBase();

        int rs[] = new int[]
                {baseValue * 2, baseValue * 5, baseValue * 10, baseValue * 15, baseValue * 25,};

        int item1 = itemTiers[0][MathUtils.random(0, itemTiers[0].length - 1)];
        int count1 = baseGun / GameData.getInstance().getItemBag().getItem(item1).getMinimum();
        if (count1 < 1) count1 = 1;
        int item2 = itemTiers[1][MathUtils.random(0, itemTiers[1].length - 1)];
        int count2 = baseGun * 2 / GameData.getInstance().getItemBag().getItem(item2).getMinimum();
        if (count2 < 1) count2 = 1;
        int item3 = itemTiers[2][MathUtils.random(0, itemTiers[2].length - 1)];
        int count3 = baseGun * 3 / GameData.getInstance().getItemBag().getItem(item3).getMinimum();
        if (count3 < 1) count3 = 1;
        int item4 = itemTiers[3][MathUtils.random(0, itemTiers[3].length - 1)];
        int count4 = baseGun * 4 / GameData.getInstance().getItemBag().getItem(item4).getMinimum();
        if (count4 < 1) count4 = 1;

        rewards.add(Quest2.create(0).withAmount(rs[0]));
        rewards.add(Quest2.create(0).addReward(item1, count1).withAmount(rs[1]));
        rewards.add(Quest2.create(0).addReward(item2, count2).withAmount(rs[2]));
        rewards.add(Quest2.create(0).withBonus(baseGem).addReward(item3, count3).withAmount(rs[3]));
        rewards.add(Quest2.create(0).withBonus(baseAmmo).addReward(item4, count4).withAmount(rs[4]));

        return rewards;
    }

    public static Quest3 createRewardItem(int index, int rarity) {
        int level = GameData.getInstance().getLevel();
        // Level curve over the talent base with divisor 40, starting from twice the base. Rarity
        // above 1 multiplies the value by 1.5 and doubles the rank.
        int value = GameData.getTalentBase() * 2 + (GameData.getTalentBase() * (level - 1)) / 2 + ((GameData.getTalentBase() * (level - 1)) * (level - 2)) / 40;
        if (rarity > 1) {
            value = value * 3 / 2;
        }
        int rank = GameData.getStrongRank();

        if (rarity > 1) {
            rank = 2 * rank;
        }

        // Step size shrinks with magnitude: 2500 above 10000, 500 above 1000, 250 above 500;
        // anything else becomes 500. For example, 1240 becomes 1000.
        if (value > 10000) {
            value = Math.round(value / 2500f) * 2500;
        } else if (value > 1000) {
            value = Math.round(value / 500f) * 500;
        } else if (value > 500) {
            value = Math.round(value / 250f) * 250;
        } else
            value = 500;

        // Index 0 gives the value, 1 gives twice the value, 2 gives the rank; any other index
        // returns null.
        if (index == 0) {
            return Quest3.ofReward(index, 0, -1, value);
        } else if (index == 1) {
            return Quest3.ofReward(index, 0, -1, value * 2);
        } else if (index == 2) {
            return Quest3.ofReward(index, 1, -1, rank);
        }
        return null;
    }

    public static TaggedValue rollKillReward() {
        int rate = MathUtils.random(0, 99);
        WeaponBag bag = GameData.getInstance().getInventory();
        Gun primary = bag.getSlotGun(0);
        Gun tertiary = bag.getSlotGun(1);
        Gun secondary = bag.getSlotGun(2);
        float threshold = 0.0F;
        float count = 0.0F;

        if (primary != null) {
            // Sums each equipped slot gun's ammo relative to its raw fire rate times the score
            // multiplier, then averages over the guns present.
            threshold += primary.getAmmo() / (primary.getRawFireRate() * GameData.getInstance().getScoreMultiplier());
            count++;
        }

        if (tertiary != null) {
            threshold += tertiary.getAmmo() / (tertiary.getRawFireRate() * GameData.getInstance().getScoreMultiplier());
            count++;
        }

        if (secondary != null) {
            threshold += secondary.getAmmo() / (secondary.getRawFireRate() * GameData.getInstance().getScoreMultiplier());
            count++;
        }

        int gunChance = 0;
        // An average above 0.75 gives chance 0, above 0.5 gives 4, and otherwise 8. An exact total
        // of 0, including when no guns are equipped, gives 12.
        if (threshold > 0 && count > 0) {
            float finalResult = threshold / count;
            if (finalResult > 0.75f) {
                finalResult = 0.0f;
            } else if (finalResult > 0.5f) {
                finalResult = 4;
            } else {
                finalResult = 8;
            }
            gunChance = (int) finalResult;
        } else if (threshold == 0.0f) {
            gunChance = 12;
        }

        // Out of the 0–99 roll: below gunChance gives coins (100 for draws 0 or 1 of 0..9, a 20%
        // chance, otherwise 50), below 60 gives nothing, 60–64 tries an item, and 65 and above may
        // drop a gun.
        if (rate < gunChance) {
            count = MathUtils.random(0, 9);
            return new TaggedValue(1, null, 2 > count ? 100 : 50);
        } else if (rate < 60) {
            return null;
        } else if (rate < 65) {
            ItemData data = ItemLogic.pickRandomItem();
            if (data != null) {
                boolean valid = true;
                if (data.getItemId() == 3) {
                    GunnerActor slave = BackupPool.getInstance().getPlayer();
                    // Item 3 stays valid if the player, or else the current backup, holds less
                    // than three quarters of its data damage. Otherwise a protection mission's
                    // protected survivor must be below three quarters of its max health.
                    if (slave == null || !(slave.getResourceId() < slave.getData().getDamage() * (3f / 4))) {
                        slave = BackupPool.getInstance().getCurrent();
                        if (slave == null || slave.isRemovable() || !(slave.getResourceId() < slave.getData().getDamage()
                                * (3f / 4))) {
                            ZombieSpawnHandler handler = MissionManager.getInstance().getCurrentHandler();
                            if (handler instanceof MissionProtection) {
                                Survivor human = ((MissionProtection) handler).getProtectedActor();
                                if (human == null || human.isRemovable() || !(human.getHealth() < human.getMaxHealth() * (3f / 4))) {
                                    valid = false;
                                }
                            } else {
                                valid = false;
                            }
                        }
                    }
                    // Item 3 is also refused below level 4 when slot 5 is unlocked.
                    if (GameData.getInstance().getLevel() < 4 && GameData.getInstance().getPlayerStats().isSlotUnlocked(5))
                        valid = false;
                } else if (data.getItemId() == 9)
                    valid = ZombiePool.getInstance().getWalkingZombies().size > 3;
                else if (data.getItemId() == 2)
                    valid = !BackupPool.getInstance().getPlayer().isKnockedBack();
                else if (data.getItemId() == 5)
                    valid = !BackupPool.getInstance().getPlayer().isScaledUp();
                else if (data.getItemId() == 4)
                    valid = !BackupPool.getInstance().getPlayer().hasStamina();
                else if (data.getItemId() == 10)
                    valid = !BackupPool.getInstance().getPlayer().isFiring();
                // Ids without a listed check stay valid and are returned with count 1.
                if (valid) {
                    return new TaggedValue(0, data, 1);
                }
            }
            return null;
        } else if (MultiplayerConstants.sendTarget == 0) {
            float missionProgress = MissionManager.getInstance().getCurrentHandler().getProgressPercent();
            Logger.info("LogicGeneral::calcRewardForBreakingAnObstacle() - missionProgress = ", missionProgress);
            // Gun drops happen only while mission progress is strictly between 5 and 95, and only
            // when sendTarget is 0.
            if (missionProgress > 5 && missionProgress < 95) {
                Gun weapon = GameData.getInstance().getInventory().rollGunDrop();
                if (weapon != null) {
                    return new TaggedValue(3, weapon, 1);
                }
            }
        }

        return null;
    }

    public static TaggedValue rollBreakReward() {
        int rate = MathUtils.random(0, 99);
        WeaponBag bag = GameData.getInstance().getInventory();
        Gun primary = bag.getSlotGun(0);
        Gun tertiary = bag.getSlotGun(1);
        Gun secondary = bag.getSlotGun(2);
        float threshold = 0.0F;
        float count = 0.0F;

        if (primary != null) {
            threshold += primary.getAmmo() / (primary.getRawFireRate() * GameData.getInstance().getScoreMultiplier());
            count++;
        }

        if (tertiary != null) {
            threshold += tertiary.getAmmo() / (tertiary.getRawFireRate() * GameData.getInstance().getScoreMultiplier());
            count++;
        }

        if (secondary != null) {
            threshold += secondary.getAmmo() / (secondary.getRawFireRate() * GameData.getInstance().getScoreMultiplier());
            count++;
        }

        int gunChance = 0;
        if (threshold > 0 && count > 0) {
            float finalResult = threshold / count;
            if (finalResult > 0.75f) {
                finalResult = 0.0f;
            } else if (finalResult > 0.5f) {
                finalResult = 4;
            } else {
                finalResult = 8;
            }
            gunChance = (int) finalResult;
        } else if (threshold == 0.0f) {
            gunChance = 12;
        }

        // Below level 4 with slot 4 unlocked, the coin outcome is disabled.
        if (GameData.getInstance().getLevel() < 4 && GameData.getInstance().getPlayerStats().isSlotUnlocked(4))
            gunChance = 0;

        // Before the tutorial is done the roll is fixed at 55. Since gunChance is at most 12, that
        // always lands in the base-reward band.
        if (!GameData.getInstance().isTutorialDone())
            rate = 55;

        if (rate < gunChance) {
            count = MathUtils.random(0, 9);
            return new TaggedValue(1, null, 2 > count ? 100 : 50);
        } else if (rate < 60) {
            // Unlike the kill and chest rollers, this band gives a base reward instead of nothing.
            return new TaggedValue(2, null, rollBaseReward());
        } else if (rate < 67) {
            ItemData data = ItemLogic.pickRandomItem();
            boolean valid = false;
            // The item window here is 60–66. A null item stays invalid here, which is not the case
            // in the other two rollers.
            if (data != null) {
                valid = true;
                if (data.getItemId() == 3) {
                    GunnerActor slave = BackupPool.getInstance().getPlayer();
                    if (slave == null || !(slave.getResourceId() < slave.getData().getDamage() * (3f / 4))) {
                        slave = BackupPool.getInstance().getCurrent();
                        if (slave == null || slave.isRemovable() || !(slave.getResourceId() < slave.getData().getDamage()
                                * (3f / 4))) {
                            ZombieSpawnHandler handler = MissionManager.getInstance().getCurrentHandler();
                            if (handler instanceof MissionProtection) {
                                Survivor human = ((MissionProtection) handler).getProtectedActor();
                                if (human == null || human.isRemovable() || !(human.getHealth() < human.getMaxHealth() * (3f / 4))) {
                                    valid = false;
                                }
                            } else {
                                valid = false;
                            }
                        }
                    }
                    if (GameData.getInstance().getLevel() < 4 && GameData.getInstance().getPlayerStats().isSlotUnlocked(5))
                        valid = false;
                } else if (data.getItemId() == 9)
                    valid = ZombiePool.getInstance().getWalkingZombies().size > 3;
                else if (data.getItemId() == 2)
                    valid = !BackupPool.getInstance().getPlayer().isKnockedBack();
                else if (data.getItemId() == 5)
                    valid = !BackupPool.getInstance().getPlayer().isScaledUp();
                else if (data.getItemId() == 4)
                    valid = !BackupPool.getInstance().getPlayer().hasStamina();
                else if (data.getItemId() == 10)
                    valid = !BackupPool.getInstance().getPlayer().isFiring();
            }
            if (valid) {
                return new TaggedValue(0, data, 1);
            }
            // Rejected or missing items fall back to a base reward, so this band never returns
            // null.
            return new TaggedValue(2, null, rollBaseReward());
        } else if (MultiplayerConstants.sendTarget == 0) {
            float missionProgress = MissionManager.getInstance().getCurrentHandler().getProgressPercent();
            Logger.info("LogicGeneral::calcRewardForBreakingAnObstacle() - missionProgress = ", missionProgress);
            if (missionProgress > 5 && missionProgress < 95) {
                Gun weapon = GameData.getInstance().getInventory().rollGunDrop();
                if (weapon != null) {
                    return new TaggedValue(3, weapon, 1);
                }
            }
        }

        return null;
    }

    public static TaggedValue rollItemDrop() {
        ItemData data = ItemLogic.pickItem();

        boolean valid = false;
        if (data != null) {
            // Only ids 11 and 13 can become valid. Item 11 needs a gunner below 33% of max energy,
            // or below 67% with a coin flip. Item 13 needs the player not hidden.
            if (data.getItemId() == 11) {
                GunnerActor gunner = BackupPool.getInstance().getPlayer();
                valid = gunner != null && ((gunner.getResourceId() < gunner.getMaxEnergy() * 0.33F) ||
                        ((gunner.getResourceId() < gunner.getMaxEnergy() * 0.67F) && MathUtils.randomBoolean()));
            } else if (data.getItemId() == 13)
                valid = !BackupPool.getInstance().getPlayer().isHidden();
            return valid ? new TaggedValue(0, data, 1) : null;
        }
        return null;
    }

    public static TaggedValue rollChestReward() {
        int rate = MathUtils.random(0, 99);
        WeaponBag bag = GameData.getInstance().getInventory();
        Gun primary = bag.getSlotGun(0);
        Gun tertiary = bag.getSlotGun(1);
        Gun secondary = bag.getSlotGun(2);
        float threshold = 0.0F;
        float count = 0.0F;

        if (primary != null) {
            threshold += primary.getAmmo() / (primary.getRawFireRate() * GameData.getInstance().getScoreMultiplier());
            count++;
        }

        if (tertiary != null) {
            threshold += tertiary.getAmmo() / (tertiary.getRawFireRate() * GameData.getInstance().getScoreMultiplier());
            count++;
        }

        if (secondary != null) {
            threshold += secondary.getAmmo() / (secondary.getRawFireRate() * GameData.getInstance().getScoreMultiplier());
            count++;
        }

        int gunChance = 0;
        if (threshold > 0 && count > 0) {
            float finalResult = threshold / count;
            if (finalResult > 0.75f) {
                finalResult = 0.0f;
            } else if (finalResult > 0.5f) {
                finalResult = 4;
            } else {
                finalResult = 8;
            }
            gunChance = (int) finalResult;
        } else if (threshold == 0.0f) {
            gunChance = 12;
        }

        if (rate < gunChance) {
            count = MathUtils.random(0, 9);
            return new TaggedValue(1, null, 2 > count ? 100 : 50);
        } else if (rate < 60) {
            return null;
        } else if (rate < 65) {
            // Same bands as rollKillReward, but the item band draws from pickRareItem.
            ItemData data = ItemLogic.pickRareItem();
            if (data != null) {
                boolean valid = true;
                if (data.getItemId() == 3) {
                    GunnerActor slave = BackupPool.getInstance().getPlayer();
                    if (slave == null || !(slave.getResourceId() < slave.getData().getDamage() * (3f / 4))) {
                        slave = BackupPool.getInstance().getCurrent();
                        if (slave == null || slave.isRemovable() || !(slave.getResourceId() < slave.getData().getDamage()
                                * (3f / 4))) {
                            ZombieSpawnHandler handler = MissionManager.getInstance().getCurrentHandler();
                            if (handler instanceof MissionProtection) {
                                Survivor human = ((MissionProtection) handler).getProtectedActor();
                                if (human == null || human.isRemovable() || !(human.getHealth() < human.getMaxHealth() * (3f / 4))) {
                                    valid = false;
                                }
                            } else {
                                valid = false;
                            }
                        }
                    }
                    if (GameData.getInstance().getLevel() < 4 && GameData.getInstance().getPlayerStats().isSlotUnlocked(5))
                        valid = false;
                } else if (data.getItemId() == 9)
                    valid = ZombiePool.getInstance().getWalkingZombies().size > 3;
                else if (data.getItemId() == 2)
                    valid = !BackupPool.getInstance().getPlayer().isKnockedBack();
                else if (data.getItemId() == 5)
                    valid = !BackupPool.getInstance().getPlayer().isScaledUp();
                else if (data.getItemId() == 4)
                    valid = !BackupPool.getInstance().getPlayer().hasStamina();
                else if (data.getItemId() == 10)
                    valid = !BackupPool.getInstance().getPlayer().isFiring();
                if (valid) {
                    return new TaggedValue(0, data, 1);
                }
            }
            return null;
        } else if (MultiplayerConstants.sendTarget == 0) {
            float missionProgress = MissionManager.getInstance().getCurrentHandler().getProgressPercent();
            Logger.info("LogicGeneral::calcRewardForBreakingAnObstacle() - missionProgress = ", missionProgress);
            if (missionProgress > 5 && missionProgress < 95) {
                Gun weapon = GameData.getInstance().getInventory().rollGunDrop();
                if (weapon != null) {
                    return new TaggedValue(3, weapon, 1);
                }
            }
        }

        return null;
    }

}
