/*
 * Shared numeric settings. Interface fields are implicitly public, static and final, so any
 * implementing class can use them unqualified.
 */
package config;

public interface GameConstants {

    int maxScore = 1000;
    int baseCoins = 400;
    int maxLevelCount = 10;
    int bossHealth = 130;
    int comboLimit = 70;
    float defaultScale = 1;
    int xpPerKill = 80;
    int comboStep = 20;
    int startLevel = 1;
    int critChance = 95;
    int dodgeChance = 35;
    int unlockLevel = 1;
    float halfScale = 0.5f;
    int maxLives = 3;
    int maxSlots = 3;
    int roundSeconds = 60;
    int shortSeconds = 30;
    int maxCoinCap = 16000;
    int targetFps = 60;
    int initialBonus = 0;
    int worldWidth = 3200;
    int shotsPerClip = 12;
    int baseOffset = 0;
    int screenWidthRef = 296;
    int screenHeightRef = 236;
    int minCount = 1;
    int respawnTime = 30;
    int extraLives = 0;
    int multiplierStart = 1;
    int dailyCapSeconds = 7200;
    int bonusFlag = 0;
    int bonusFlagAlt = 0;
    int gameWidth = 640;
    int tileSize = 40;
    int cooldownStep = 2;
    int maxTicks = 600;
    int penalty = 0;
    int retryLimit = 2;
    int pauseSeconds = 60;
    int idleAmount = 0;
    int rewardStep = 1;
    /**
     * The two arrays have three entries each. Their references are final, but the elements stay
     * writable, so a change made anywhere is seen by every user.
     */
    float[] tierScales = {1.5f, 3.0f, 4.5f};
    int[] tierCosts = {10, 15, 20};

}
