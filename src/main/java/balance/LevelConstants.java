/*
 * Returns 60 for any level; the argument is ignored.
 */
package balance;

public class LevelConstants {

    public static final int getFixedValue(int pLevel) {
        return 60;
    }
}
