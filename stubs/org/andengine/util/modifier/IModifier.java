/* Stand-in for the AndEngine GLES2 engine: a timed change applied to an item on each update. */
package org.andengine.util.modifier;

/**
 * Lacks AndEngine's deepCopy, duration and listener methods.
 */
public interface IModifier<T> {
	public void reset();

	public boolean isFinished();

	public boolean isAutoUnregisterWhenFinished();

	public void setAutoUnregisterWhenFinished(final boolean pAutoUnregisterWhenFinished);

	/** Advances by up to pSecondsElapsed and returns the seconds used (less once the modifier finishes). */
	public float onUpdate(final float pSecondsElapsed, final T pItem);

	public static interface IModifierListener<T> {
		public void onModifierStarted(final IModifier<T> pModifier, final T pItem);

		public void onModifierFinished(final IModifier<T> pModifier, final T pItem);
	}
}
