/* Stand-in for the AndEngine GLES2 engine: told when the render surface is made or resized. */
package org.andengine.opengl.view;

public interface IRendererListener
{
	/**
	 * Only the size change is reported here; AndEngine's listener also has onSurfaceCreated.
	 */
	public void onSurfaceChanged(RenderSurfaceView pRenderSurfaceView, int pWidth, int pHeight);
}
