package balance;

public class ScoreCalculator {

    /**
     * Bonus = score * r / (1 + r), with r = combo * 0.02, rounded. Example: score 1000, combo 50
     * gives r = 1, so the bonus is 500. It stays below the score for any combo.
     */
    public static int calcBonus(int pScore, int pCombo) {
        if (pCombo <= 0) {
            // no combo, no bonus
            return 0;
        }

        if (pScore <= 0) {
            // no score, no bonus
            return 0;
        }

        float ratio = pCombo * 0.02f;

        return Math.round((pScore * ratio) / (1 + ratio));
    }
}
