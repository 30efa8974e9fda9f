/* Stand-in for the AndEngine GLES2 engine: the view the game is shown on. It keeps the engine but starts no GL
 * renderer; its size becomes the camera's surface size, so touches can be scaled to the camera. */
package org.andengine.opengl.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import org.andengine.engine.Engine;

public class RenderSurfaceView extends GLSurfaceView
{
	private Engine mEngine;
	private IRendererListener mRendererListener;

	public RenderSurfaceView(final Context pContext)
	{
		super(pContext);
	}

	public RenderSurfaceView(final Context pContext, final AttributeSet pAttrs)
	{
		super(pContext, pAttrs);
	}

	public void setRenderer(final Engine pEngine, final IRendererListener pRendererListener)
	{
		// Only stores both; AndEngine hands GLSurfaceView a renderer here, which starts the GL
		// thread.
		this.mEngine = pEngine;
		this.mRendererListener = pRendererListener;
	}

	public Engine getEngine()
	{
		return this.mEngine;
	}

	@Override
	protected void onSizeChanged(final int pWidth, final int pHeight, final int pOldWidth, final int pOldHeight)
	{
		super.onSizeChanged(pWidth, pHeight, pOldWidth, pOldHeight);
		if (this.mEngine != null && pWidth > 0 && pHeight > 0)
		{
			this.mEngine.getCamera().setSurfaceSize(0, 0, pWidth, pHeight);
			if (this.mRendererListener != null)
			{
				this.mRendererListener.onSurfaceChanged(this, pWidth, pHeight);
			}
		}
	}
}
