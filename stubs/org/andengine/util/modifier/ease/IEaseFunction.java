/* Stand-in for the AndEngine GLES2 engine: maps elapsed time to a 0..1 share of a modifier's span. */
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	/** Linear, used when a modifier is given no ease function. */
	public static final IEaseFunction DEFAULT = (pSecondsElapsed, pDuration) -> pSecondsElapsed / pDuration;

	public float getPercentage(final float pSecondsElapsed, final float pDuration);
}
