/* Stand-in for the AndEngine GLES2 engine: sine ease-out, sin(t * pi / 2). */
package org.andengine.util.modifier.ease;

public class EaseSineOut implements IEaseFunction {
	private static final EaseSineOut INSTANCE = new EaseSineOut();

	private EaseSineOut() {
	}

	public static EaseSineOut getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float t = pSecondsElapsed / pDuration;
		return (float) Math.sin(t * Math.PI / 2);
	}
}
