/* Stand-in for the AndEngine GLES2 engine: the root of an entity tree, with a child scene shown above it, touch areas
 * and a touch listener. */
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.HashMap;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;

public class Scene extends Entity
{
	protected Scene mParentScene;
	protected Scene mChildScene;
	private boolean mChildSceneModalDraw;
	private boolean mChildSceneModalUpdate;
	private boolean mChildSceneModalTouch;

	private Background mBackground = new Background(0, 0, 0);
	private boolean mBackgroundEnabled = true;

	protected final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private IOnSceneTouchListener mOnSceneTouchListener;
	private IOnAreaTouchListener mOnAreaTouchListener;
	private boolean mOnAreaTouchTraversalBackToFront = true;
	private boolean mTouchAreaBindingOnActionDownEnabled;
	private boolean mTouchAreaBindingOnActionMoveEnabled;
	private boolean mOnSceneTouchListenerBindingOnActionDownEnabled;
	/** Per pointer id: the touch area, or the scene listener, that keeps the pointer until it goes up. */
	private final HashMap<Integer, ITouchArea> mTouchAreaBindings = new HashMap<Integer, ITouchArea>();
	private final HashMap<Integer, IOnSceneTouchListener> mOnSceneTouchListenerBindings = new HashMap<Integer, IOnSceneTouchListener>();

	public Scene()
	{
	}

	// ===== child scenes =====

	public boolean hasChildScene()
	{
		return this.mChildScene != null;
	}

	public Scene getChildScene()
	{
		return this.mChildScene;
	}

	/** Shows pChildScene above this one. A modal child stops this scene from drawing, updating or taking touches. */
	public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch)
	{
		pChildScene.mParentScene = this;
		this.mChildScene = pChildScene;
		this.mChildSceneModalDraw = pModalDraw;
		this.mChildSceneModalUpdate = pModalUpdate;
		this.mChildSceneModalTouch = pModalTouch;
	}

	public void clearChildScene()
	{
		this.mChildScene = null;
	}

	/** Closes this scene: drops its own child scene and takes itself off its parent scene. */
	public void back()
	{
		this.clearChildScene();
		if (this.mParentScene != null)
		{
			this.mParentScene.clearChildScene();
			this.mParentScene = null;
		}
	}

	// ===== background =====

	public void setBackground(final Background pBackground)
	{
		this.mBackground = pBackground;
	}

	public void setBackgroundEnabled(final boolean pEnabled)
	{
		this.mBackgroundEnabled = pEnabled;
	}

	// ===== update and draw =====

	@Override
	public void onUpdate(final float pSecondsElapsed)
	{
		final Scene childScene = this.mChildScene;
		if (childScene == null || !this.mChildSceneModalUpdate)
		{
			super.onUpdate(pSecondsElapsed);
		}
		if (childScene != null)
		{
			childScene.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * The background held by this scene is never drawn here; AndEngine draws it first when it is
	 * enabled.
	 */
	@Override
	public void onDraw(final GLState pGLState, final Camera pCamera)
	{
		final Scene childScene = this.mChildScene;
		if (childScene == null || !this.mChildSceneModalDraw)
		{
			super.onDraw(pGLState, pCamera);
		}
		if (childScene != null)
		{
			childScene.onDraw(pGLState, pCamera);
		}
	}

	// ===== touch =====

	public void registerTouchArea(final ITouchArea pTouchArea)
	{
		this.mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea)
	{
		this.mTouchAreaBindings.values().remove(pTouchArea);
		return this.mTouchAreas.remove(pTouchArea);
	}

	public ArrayList<ITouchArea> getTouchAreas()
	{
		return this.mTouchAreas;
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener)
	{
		this.mOnSceneTouchListener = pOnSceneTouchListener;
		this.mOnSceneTouchListenerBindings.clear();
	}

	public void setOnAreaTouchListener(final IOnAreaTouchListener pOnAreaTouchListener)
	{
		this.mOnAreaTouchListener = pOnAreaTouchListener;
	}

	/** Areas are tried last registered first, i.e. the one added on top first. */
	public void setOnAreaTouchTraversalFrontToBack()
	{
		this.mOnAreaTouchTraversalBackToFront = false;
	}

	/** A touch area that takes a down keeps the pointer's later events until it goes up, wherever they are. */
	public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled)
	{
		if (!pEnabled)
		{
			this.mTouchAreaBindings.clear();
		}
		this.mTouchAreaBindingOnActionDownEnabled = pEnabled;
	}

	/** The same for a touch area that takes a move. */
	public void setTouchAreaBindingOnActionMoveEnabled(final boolean pEnabled)
	{
		if (!pEnabled)
		{
			this.mTouchAreaBindings.clear();
		}
		this.mTouchAreaBindingOnActionMoveEnabled = pEnabled;
	}

	/** The scene listener, when it takes a down, keeps the pointer's later events until it goes up. */
	public void setOnSceneTouchListenerBindingOnActionDownEnabled(final boolean pEnabled)
	{
		if (!pEnabled)
		{
			this.mOnSceneTouchListenerBindings.clear();
		}
		this.mOnSceneTouchListenerBindingOnActionDownEnabled = pEnabled;
	}

	/**
	 * Offers a touch (in this scene's coordinates) to the child scene first, then to the touch areas under it
	 * (with the area's local coordinates), then to the scene touch listener.
	 * @return whether someone handled it.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent)
	{
		final Scene childScene = this.mChildScene;
		if (childScene != null)
		{
			// A modal child that leaves the touch unhandled makes this return true here, whereas
			// AndEngine returns false without offering the touch to this scene.
			if (childScene.onSceneTouchEvent(pSceneTouchEvent) || this.mChildSceneModalTouch)
			{
				return true;
			}
		}

		final Integer pointerID = pSceneTouchEvent.getPointerID();
		final boolean ends = pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel();
		final float sceneX = pSceneTouchEvent.getX();
		final float sceneY = pSceneTouchEvent.getY();

		if (pSceneTouchEvent.isActionDown())
		{
			this.mTouchAreaBindings.remove(pointerID);
			this.mOnSceneTouchListenerBindings.remove(pointerID);
		}
		final ITouchArea boundArea = this.mTouchAreaBindings.get(pointerID);
		if (boundArea != null)
		{
			if (ends)
			{
				this.mTouchAreaBindings.remove(pointerID);
			}
			if (this.onAreaTouchEvent(pSceneTouchEvent, sceneX, sceneY, boundArea))
			{
				return true;
			}
		}
		final IOnSceneTouchListener boundListener = this.mOnSceneTouchListenerBindings.get(pointerID);
		if (boundListener != null)
		{
			if (ends)
			{
				this.mOnSceneTouchListenerBindings.remove(pointerID);
			}
			return boundListener.onSceneTouchEvent(this, pSceneTouchEvent);
		}

		final ITouchArea[] areas = this.mTouchAreas.toArray(new ITouchArea[0]);
		final int count = areas.length;
		for (int j = 0; j < count; j++)
		{
			final ITouchArea area = areas[this.mOnAreaTouchTraversalBackToFront ? j : count - 1 - j];
			if (area != boundArea && area.contains(sceneX, sceneY) && this.onAreaTouchEvent(pSceneTouchEvent, sceneX, sceneY, area))
			{
				if ((this.mTouchAreaBindingOnActionDownEnabled && pSceneTouchEvent.isActionDown())
						|| (this.mTouchAreaBindingOnActionMoveEnabled && pSceneTouchEvent.isActionMove()))
				{
					this.mTouchAreaBindings.put(pointerID, area);
				}
				return true;
			}
		}

		final IOnSceneTouchListener listener = this.mOnSceneTouchListener;
		if (listener != null && listener.onSceneTouchEvent(this, pSceneTouchEvent))
		{
			if (this.mOnSceneTouchListenerBindingOnActionDownEnabled && pSceneTouchEvent.isActionDown())
			{
				this.mOnSceneTouchListenerBindings.put(pointerID, listener);
			}
			return true;
		}
		return false;
	}

	private boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final float pSceneX, final float pSceneY, final ITouchArea pTouchArea)
	{
		final float[] local = pTouchArea.convertSceneToLocalCoordinates(pSceneX, pSceneY);
		if (pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1]))
		{
			return true;
		}
		return this.mOnAreaTouchListener != null && this.mOnAreaTouchListener.onAreaTouched(pSceneTouchEvent, pTouchArea, local[0], local[1]);
	}
}
