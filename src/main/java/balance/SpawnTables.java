/*
 * Rolls reward and damage tiers into one shared WeightedItem, and picks a paid gun to upgrade from
 * the weapon bag. Both fill methods choose a tier from pRandomRate using the same three cut points
 * and write into tierHolder. The object one call returns is therefore changed by the next call, so
 * callers must read it before calling again. scaleTierDamages rescales the damage table that
 * fillStatsByChance reads.
 */
package balance;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.WeaponBag;
import com.zensarel.game.zombieage3.data.WeightedItem;
import com.zensarel.game.zombieage3.data.gun.Gun;

public class SpawnTables {

    public static final int MAX_TIER = 10;
    public static final int MID_TIER = MAX_TIER / 2;
    public static final int MIN_TIER = 0;

    private static WeightedItem tierHolder = new WeightedItem();
    /**
     * Index 0 belongs to the band reached by the smallest pRandomRate, and every table is read at
     * the index of the chosen band.
     */
    private static int[] tierDamages = new int[]{120, 100, 80, 60};
    private static float[] tierChances = new float[]{1f, 0.75f, 0.5f, 0.25f};
    private static float[] tierRates = new float[]{1f, 0.5f, 0.25f, 0f};
    private static float[] tierBonuses = new float[]{1.5f, 1.333f, 1.167f, 1f};

    /**
     * Sets count to 0, id to the base times the tier rate (truncated), and weight to pFromRate
     * times the tier bonus. A pRandomRate of 0.3 lands in the third band, so a base of 100 gives
     * id 25 and a pFromRate of 2 gives weight 2.334. Above 0.5625 the rate is 0, so id is 0.
     */
    public static WeightedItem fillStatsByRate(int pBaseReward, float pFromRate, float pRandomRate) {
        tierHolder.setCount(0);
        tierHolder.setWeight(pFromRate);

        if (pRandomRate <= 0.0625) {
            tierHolder
                    .setId(
                            (int) (pBaseReward * tierRates[0]));
            tierHolder.setWeight(pFromRate * tierBonuses[0]);
        } else if (pRandomRate <= 0.25f) {
            tierHolder.setId(
                    (int) (pBaseReward * tierRates[1]));
            tierHolder.setWeight(pFromRate * tierBonuses[1]);
        } else if (pRandomRate <= 0.5625f) {
            tierHolder.setId(
                    (int) (pBaseReward * tierRates[2]));
            tierHolder.setWeight(pFromRate * tierBonuses[2]);
        } else {
            tierHolder.setId(
                    (int) (pBaseReward * tierRates[3]));
            tierHolder.setWeight(pFromRate * tierBonuses[3]);
        }

        return tierHolder;
    }

    /**
     * Zeroes the weight, sets id from pFromChance times the tier chance, and sets count from
     * tierDamages. Chance 10 with rate 0.2 gives id 7 (from 7.5) and count 100, or the scaled
     * value after scaleTierDamages.
     */
    public static WeightedItem fillStatsByChance(int pFromChance, float pRandomRate) {

        tierHolder.setWeight(0f);

        if (pRandomRate <= 0.0625) {
            tierHolder
                    .setId(
                            (int) (pFromChance * tierChances[0]));
            tierHolder.setCount(tierDamages[0]);
        } else if (pRandomRate <= 0.25f) {
            tierHolder.setId(
                    (int) (pFromChance * tierChances[1]));
            tierHolder.setCount(tierDamages[1]);
        } else if (pRandomRate <= 0.5625f) {
            tierHolder.setId(
                    (int) (pFromChance * tierChances[2]));
            tierHolder.setCount(tierDamages[2]);
        } else {
            tierHolder.setId(
                    (int) (pFromChance * tierChances[3]));
            tierHolder.setCount(tierDamages[3]);
        }

        return tierHolder;
    }

    /**
     * Scans paid guns from the end and skips those below level 1. The first gun with no record or
     * no remaining time is returned if it has no slot; otherwise its index ends the scan. Guns
     * with time left update lockingIndex, which ends as the lowest such index seen.
     */
    public static Gun pickGunToUpgrade() {
        final WeaponBag weapons = GameData.getInstance().getInventory();
        final Array<Gun> results = weapons.getPaidGuns();

        Gun gun;
        int workingIndex = 0;
        int lockingIndex = 0;
        // If the list is empty, lastIndex is -1 and null is returned.
        int lastIndex = results.size - 1;
        Gun returnGun = null;

        for (int i = lastIndex; i >= 0; i--) {
            gun = results.get(i);
            if (gun.getLevel() < 1) {
                continue;
            }

            if (gun.getRecord() == null || gun.getRecord().getRemainingMillis() <= 0) {
                // a free gun: take it unless it is already in a slot
                if (weapons.getSlotIndexOf(gun.getId()) == -1) {
                    returnGun = gun;
                } else {
                    workingIndex = i;
                }
                break;
            } else {
                lockingIndex = i;
            }
        }

        // Fallback: the index after the slotted free gun caps lastIndex, and lockingIndex wins if
        // it is higher. With five guns where gun 4 has time left and gun 3 is free but slotted,
        // workingIndex becomes 4, lastIndex stays 4, and gun 4 is returned.
        if (returnGun == null && results.size > 0) {
            workingIndex++;
            if (workingIndex < lastIndex) {
                lastIndex = workingIndex;
            }

            if (lastIndex < lockingIndex) {
                gun = results
                        .get(lockingIndex);
            } else {
                gun = results.get(lastIndex);
            }
        } else {
            gun = returnGun;
        }

        return gun;
    }

    /**
     * Starts from the base values each time, so repeated calls do not compound. A SCALE_FACTOR of
     * 1.5 gives 180, 150, 120 and 90 after truncation.
     */
    public static void scaleTierDamages() {
        tierDamages = new int[]{120, 100, 80, 60};
        for (int i = 0, l = tierDamages.length; i < l; i++) {
            tierDamages[i] = (int) (tierDamages[i] * RGame.SCALE_FACTOR);
        }
    }
}
