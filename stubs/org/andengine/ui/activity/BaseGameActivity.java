/* Stand-in for the AndEngine GLES2 engine: the game activity. onCreate builds the engine and its view, then
 * the resources, the first scene and its population, each step started from the previous one's callback. */
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.IRendererListener;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.IGameInterface;

public abstract class BaseGameActivity extends Activity implements IGameInterface, IRendererListener
{
	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;

	@Override
	protected void onCreate(final Bundle pSavedInstanceState)
	{
		super.onCreate(pSavedInstanceState);
		this.mEngine = this.onCreateEngine(this.onCreateEngineOptions());
		this.onSetContentView();
		// Runs the create chain at once, on the UI thread; AndEngine starts it from
		// onSurfaceCreated on the GL thread.
		this.onCreateGame();
	}

	protected void onSetContentView()
	{
		this.mRenderSurfaceView = new RenderSurfaceView(this);
		this.mRenderSurfaceView.setRenderer(this.mEngine, this);
		this.setContentView(this.mRenderSurfaceView);
	}

	private void onCreateGame()
	{
		final OnPopulateSceneCallback onPopulateSceneCallback = new OnPopulateSceneCallback()
		{
			// Does nothing in this stub; AndEngine goes on to onGameCreated here.
			@Override
			public void onPopulateSceneFinished()
			{
			}
		};
		final OnCreateSceneCallback onCreateSceneCallback = new OnCreateSceneCallback()
		{
			@Override
			public void onCreateSceneFinished(final Scene pScene)
			{
				BaseGameActivity.this.mEngine.setScene(pScene);
				try
				{
					BaseGameActivity.this.onPopulateScene(pScene, onPopulateSceneCallback);
				}
				catch (final Exception e)
				{
					throw new RuntimeException("onPopulateScene failed", e);
				}
			}
		};
		final OnCreateResourcesCallback onCreateResourcesCallback = new OnCreateResourcesCallback()
		{
			@Override
			public void onCreateResourcesFinished()
			{
				try
				{
					BaseGameActivity.this.onCreateScene(onCreateSceneCallback);
				}
				catch (final Exception e)
				{
					throw new RuntimeException("onCreateScene failed", e);
				}
			}
		};
		try
		{
			this.onCreateResources(onCreateResourcesCallback);
		}
		catch (final Exception e)
		{
			throw new RuntimeException("onCreateResources failed", e);
		}
	}

	@Override
	public void onSurfaceChanged(final RenderSurfaceView pRenderSurfaceView, final int pWidth, final int pHeight)
	{
	}

	public Engine getEngine()
	{
		return this.mEngine;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager()
	{
		return this.mEngine.getVertexBufferObjectManager();
	}

	public TextureManager getTextureManager()
	{
		return this.mEngine.getTextureManager();
	}

	public void runOnUpdateThread(final Runnable pRunnable)
	{
		this.mEngine.runOnUpdateThread(pRunnable);
	}

	public void toastOnUIThread(final CharSequence pText)
	{
		this.toastOnUIThread(pText, Toast.LENGTH_LONG);
	}

	public void toastOnUIThread(final CharSequence pText, final int pDuration)
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(BaseGameActivity.this, pText, pDuration).show();
			}
		});
	}
}
