/* Stand-in for the AndEngine GLES2 engine: the scene a camera holds above the shown scene, in camera coordinates. */
package org.andengine.engine.camera.hud;

import org.andengine.entity.scene.CameraScene;

public class HUD extends CameraScene
{
	public HUD()
	{
		this.setBackgroundEnabled(false);
	}
}
