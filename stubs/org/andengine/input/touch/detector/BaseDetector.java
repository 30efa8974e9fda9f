/* Stand-in for the AndEngine GLES2 engine: a gesture detector fed with touch events, which can be switched off. */
package org.andengine.input.touch.detector;

import org.andengine.input.touch.TouchEvent;

public abstract class BaseDetector
{
	private boolean mEnabled = true;

	public void setEnabled(final boolean pEnabled)
	{
		this.mEnabled = pEnabled;
	}

	/** @return whether the detector used the event (a switched-off detector uses none). */
	public boolean onTouchEvent(final TouchEvent pTouchEvent)
	{
		return this.mEnabled && this.onManagedTouchEvent(pTouchEvent);
	}

	protected abstract boolean onManagedTouchEvent(TouchEvent pTouchEvent);
}
