/* Stand-in for the AndEngine GLES2 engine: quadratic ease-out, 1 - (1 - t)^2. */
package org.andengine.util.modifier.ease;

public class EaseQuadOut implements IEaseFunction {
	private static final EaseQuadOut INSTANCE = new EaseQuadOut();

	private EaseQuadOut() {
	}

	public static EaseQuadOut getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float t = pSecondsElapsed / pDuration;
		return -t * (t - 2);
	}
}
