/* Stand-in for the AndEngine GLES2 engine: math helpers. */
package org.andengine.util.math;

public final class MathUtils {
	private MathUtils() {
	}

	public static float radToDeg(final float pRad) {
		return (float) Math.toDegrees(pRad);
	}
}
