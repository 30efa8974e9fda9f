/* Stand-in for the AndEngine GLES2 engine: sine ease-in, 1 - cos(t * pi / 2). */
package org.andengine.util.modifier.ease;

public class EaseSineIn implements IEaseFunction {
	private static final EaseSineIn INSTANCE = new EaseSineIn();

	private EaseSineIn() {
	}

	public static EaseSineIn getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float t = pSecondsElapsed / pDuration;
		return 1 - (float) Math.cos(t * Math.PI / 2);
	}
}
