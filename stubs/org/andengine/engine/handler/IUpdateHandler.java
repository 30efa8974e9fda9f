/* Stand-in for the AndEngine GLES2 engine: something stepped once per engine update. */
package org.andengine.engine.handler;

public interface IUpdateHandler {
	public void onUpdate(final float pSecondsElapsed);

	public void reset();
}
