/* Stand-in for the AndEngine GLES2 engine: gets the touches of a scene that no touch area took. */
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface IOnSceneTouchListener
{
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
}
