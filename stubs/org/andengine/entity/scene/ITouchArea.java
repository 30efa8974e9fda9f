/* Stand-in for the AndEngine GLES2 engine: something a scene offers touches to. */
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface ITouchArea
{
	/** Whether the scene point lies on this area. */
	public boolean contains(float pX, float pY);

	public float[] convertSceneToLocalCoordinates(float pX, float pY);

	public float[] convertLocalToSceneCoordinates(float pX, float pY);

	/** @return whether the touch was handled. */
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
}
