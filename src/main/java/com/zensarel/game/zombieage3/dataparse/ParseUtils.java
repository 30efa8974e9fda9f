/*
 * Turns text cells from data files into numbers, string arrays and XorInt arrays, and looks up
 * Android string resources by name. Each parser treats a null input or the literal text "null" (in
 * any letter case) as absent and returns null. The single-value parsers also return null when the
 * trimmed text does not parse. The list parsers split on commas and leave a zero in any slot whose
 * token fails, so a bad token never shortens the result. The "...At" variants strip double quotes
 * from one line before splitting.
 */
package com.zensarel.game.zombieage3.dataparse;

import android.content.Context;
import android.content.res.Resources;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.XorInt;

public class ParseUtils {
    /**
     * True for null or the word "null" in any letter case; an empty string returns false here.
     */
    private static boolean isBlankOrNullLiteral(String s) {
        return s == null || s.equalsIgnoreCase("null");
    }

    /**
     * Supplies the value for a slot past the copied part of the array, given the original array
     * and the slot's index in the result.
     */
    public interface IndexedValueSource {
        int valueAt(int[] source, int index);
    }

    /**
     * The result holds source.length + newSize slots, so newSize is the number of slots added, not
     * the final length. For example, source {4,7} with newSize 3 and no filler gives {4,7,7,7,7}.
     * A newSize of zero or less returns the same array instance.
     */
    public static int[] extendArray(int[] source, int newSize, IndexedValueSource fillValue) {
        if (newSize <= 0) {
            return source;
        }
        int[] result = new int[source.length + newSize];
        int oldSize = source.length;
        for (int i = 0; i < result.length; i++) {
            if (i < oldSize) {
                result[i] = source[i];
            } else {
                if (fillValue != null) {
                    // Here i is already at or beyond source.length, so the filler receives an
                    // index outside the original array.
                    result[i] = fillValue.valueAt(source, i);
                } else {
                    // Without a filler, each added slot repeats the last original element.
                    result[i] = source[source.length - 1];
                }
            }
        }
        return result;
    }

    public static String getStringByName(String name) {
        Context c = RGame.getContext();
        Resources res = c.getResources();
        // getIdentifier resolves the name among string resources of the running package, and that
        // id goes straight to getString.
        String value = res.getString(res.getIdentifier(name, "string", c.getPackageName()));
        return value;
    }

    public static String trimToNull(String input) {
        // Empty input returns null, but whitespace-only input returns an empty string after
        // trimming.
        return input != null && input.length() > 0 ? input.trim() : null;
    }

    public static String removePattern(String input, String pattern) {
        if (ParseUtils.isBlankOrNullLiteral(input)) {
            return null;
        }
        // The pattern is a regular expression, so callers must escape special characters
        // themselves.
        return input.replaceAll(pattern, "");
    }

    public static Float parseFloatOrNull(String numStr) {
        if (ParseUtils.isBlankOrNullLiteral(numStr)) {
            return null;
        }
        try {
            // Trimming accepts padded cells such as " 2.5 "; any parse failure falls through to
            // null.
            return Float.parseFloat(numStr.trim());
        } catch (Exception ex) {
            return null;
        }
    }

    public static float[] parseFloatArray(String csvStr) {
        if (ParseUtils.isBlankOrNullLiteral(csvStr)) {
            return null;
        }
        // A token that fails to parse leaves its slot at 0; for example, "1.5,x,3" gives {1.5, 0,
        // 3}.
        String[] parts = csvStr.split(",");
        float[] result = new float[parts.length];
        for (int i = 0; i < result.length; i++) {
            Float value = parseFloatOrNull(parts[i]);
            if (value != null) {
                result[i] = value;
            }
        }
        return result;
    }

    public static float[] parseFloatArrayAt(String[] lines, int lineIdx) {
        return parseFloatArray(removePattern(lines[lineIdx], "\""));
    }

    public static Integer parseIntOrNull(String numStr) {
        if (ParseUtils.isBlankOrNullLiteral(numStr)) {
            return null;
        }
        try {
            return Integer.parseInt(numStr.trim());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Each int is multiplied by scale and truncated toward zero; for example, "3,5" with scale 1.5
     * gives {4, 7}.
     */
    public static int[] parseScaledIntArray(String csvStr, float scale) {
        if (ParseUtils.isBlankOrNullLiteral(csvStr)) {
            return null;
        }
        String[] parts = csvStr.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < result.length; i++) {
            Integer value = parseIntOrNull(parts[i]);
            if (value != null) {
                result[i] = (int) (value * scale);
            }
        }
        return result;
    }

    /**
     * Copies each XorInt's value into a new array of the same length and order.
     */
    public static int[] extractValues(XorInt[] items) {
        int[] data = new int[items.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = items[i].getValue();
        }
        return data;
    }

    public static int[] parseScaledIntArrayAt(String[] lines, int lineIdx, float scale) {
        return parseScaledIntArray(removePattern(lines[lineIdx], "\""), scale);
    }

    public static int[] parseIntArray(String... cols) {
        int[] result = new int[cols.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = parseIntOrNull(cols[i]);
        }
        return result;
    }

    public static Long parseLongOrNull(String numStr) {
        if (ParseUtils.isBlankOrNullLiteral(numStr)) {
            return null;
        }
        try {
            return Long.parseLong(numStr.trim());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Inverse of extractValues: wraps each raw int in a new XorInt.
     */
    public static XorInt[] toItemArray(int[] rawValues) {
        XorInt[] result = new XorInt[rawValues.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new XorInt().withValue(rawValues[i]);
        }
        return result;
    }

    public static String[] splitTrimmedStrings(String csvStr) {
        if (ParseUtils.isBlankOrNullLiteral(csvStr)) {
            return null;
        }
        // The length check makes an empty string give a zero-length array rather than the single
        // empty token that String.split returns.
        String[] tokens = csvStr.length() > 0 ? csvStr.split(",") : new String[0];
        String[] result = new String[tokens.length];
        for (int i = 0; i < result.length; i++) {
            // Tokens are trimmed, and empty tokens become null; for example, "a,,b" gives {"a",
            // null, "b"}.
            result[i] = ParseUtils.trimToNull(tokens[i]);
        }
        return result;
    }
}
