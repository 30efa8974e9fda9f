/* Stand-in for the AndEngine GLES2 engine: ease-out that overshoots the end a little and settles back (overshoot 1.70158). */
package org.andengine.util.modifier.ease;

public class EaseBackOut implements IEaseFunction {
	private static final float OVERSHOOT = 1.70158f;
	private static final EaseBackOut INSTANCE = new EaseBackOut();

	private EaseBackOut() {
	}

	public static EaseBackOut getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float t = pSecondsElapsed / pDuration;
		final float u = t - 1;
		return u * u * ((OVERSHOOT + 1) * u + OVERSHOOT) + 1;
	}
}
