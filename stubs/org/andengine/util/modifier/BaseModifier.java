/* Stand-in for the AndEngine GLES2 engine: common state of a modifier (finished flag, listener). */
package org.andengine.util.modifier;

public abstract class BaseModifier<T> implements IModifier<T> {
	protected boolean mStarted;
	protected boolean mFinished;
	private boolean mAutoUnregisterWhenFinished = true;
	/**
	 * One listener fixed at construction; AndEngine's modifiers keep a list that listeners can be
	 * added to and removed from.
	 */
	protected final IModifierListener<T> mModifierListener;

	public BaseModifier(final IModifierListener<T> pModifierListener) {
		this.mModifierListener = pModifierListener;
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public boolean isAutoUnregisterWhenFinished() {
		return this.mAutoUnregisterWhenFinished;
	}

	@Override
	public void setAutoUnregisterWhenFinished(final boolean pAutoUnregisterWhenFinished) {
		this.mAutoUnregisterWhenFinished = pAutoUnregisterWhenFinished;
	}

	@Override
	public void reset() {
		this.mStarted = false;
		this.mFinished = false;
	}

	/** Tells the listener once, at the first update. */
	protected void onModifierStarted(final T pItem) {
		if (!this.mStarted) {
			this.mStarted = true;
			if (this.mModifierListener != null) {
				this.mModifierListener.onModifierStarted(this, pItem);
			}
		}
	}

	/** Marks the modifier finished and tells the listener. */
	protected void onModifierFinished(final T pItem) {
		this.mFinished = true;
		if (this.mModifierListener != null) {
			this.mModifierListener.onModifierFinished(this, pItem);
		}
	}
}
