/* Stand-in for the AndEngine GLES2 engine: stream helpers. */
package org.andengine.util;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {
	private StreamUtils() {
	}

	/** Closes the stream if there is one, ignoring a failure to close. */
	public static void close(final Closeable pCloseable) {
		if (pCloseable != null) {
			try {
				pCloseable.close();
			} catch (final IOException e) {
			}
		}
	}
}
