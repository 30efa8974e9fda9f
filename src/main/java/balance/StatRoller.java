/*
 * Rolls a random stat multiplier. Types 9 to 17 return -1 before any draw. For other types, the
 * chance of the middle band grows with stage level and pPercent, and the chosen band's value is
 * then spread by ±50%.
 */
package balance;

import com.badlogic.gdx.math.MathUtils;

public class StatRoller {

    public static final float rollRandomStat(int pType, int pStageLevel, int pBaseStat, int pPercent) {

        switch (pType) {
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return -1;
            case 15:
            case 16:
            case 17:
                return -1;
        }

        final int savedNumber = MathUtils.random(0, 99);
        final int processedNumber;

        // The step climbs from 5 to 75 by stage band and is scaled by pPercent. Stage 50 with
        // pPercent 100 gives 25, so stage2 is 33: rolls below 25 pick 6–9, rolls from 25 to 32
        // pick 2–3, and the rest pick 12–18.
        if (pStageLevel < 20) {
            processedNumber = 5 * pPercent / 100;
        } else if (pStageLevel < 40) {
            processedNumber = 15 * pPercent / 100;
        } else if (pStageLevel < 80) {
            processedNumber = 25 * pPercent / 100;
        } else if (pStageLevel < 140) {
            processedNumber = 35 * pPercent / 100;
        } else if (pStageLevel < 220) {
            processedNumber = 45 * pPercent / 100;
        } else if (pStageLevel < 320) {
            processedNumber = 55 * pPercent / 100;
        } else if (pStageLevel < 440) {
            processedNumber = 65 * pPercent / 100;
        } else {
            processedNumber = 75 * pPercent / 100;
        }

        final int stage1, stage2;

        // Capped at 75, which makes stage2 100. Every roll from 0 to 99 then falls below it, and
        // the 12–18 band cannot occur.
        if (processedNumber > 75) {
            stage1 = 75;
        } else {
            stage1 = processedNumber;
        }
        stage2 = stage1 * 4 / 3;

        final float result;
        if (savedNumber < stage1) {
            result = MathUtils.random(6f, 9f);
        } else if (savedNumber < stage2) {
            result = MathUtils.random(2f, 3f);
        } else {
            result = MathUtils.random(12f, 18f);
        }

        float wideRate = result * 0.5f;
        return result + MathUtils.random(-wideRate, wideRate);
    }
}
