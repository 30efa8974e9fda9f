/* Stand-in for the AndEngine GLES2 engine: quartic ease-in, t^4. */
package org.andengine.util.modifier.ease;

public class EaseQuartIn implements IEaseFunction {
	private static final EaseQuartIn INSTANCE = new EaseQuartIn();

	private EaseQuartIn() {
	}

	public static EaseQuartIn getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float t = pSecondsElapsed / pDuration;
		return t * t * t * t;
	}
}
