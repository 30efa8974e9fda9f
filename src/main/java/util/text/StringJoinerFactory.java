/*
 * Wraps construction of a java.util.StringJoiner from a delimiter, prefix and suffix.
 */
package util.text;

import java.util.StringJoiner;

public final class StringJoinerFactory {

    public static StringJoiner createJoiner(final CharSequence delimiter,
                                            final CharSequence prefix,
                                            final CharSequence suffix) {
        // The StringJoiner constructor throws NullPointerException if any argument is null.
        return new StringJoiner(delimiter, prefix, suffix);
    }
}
