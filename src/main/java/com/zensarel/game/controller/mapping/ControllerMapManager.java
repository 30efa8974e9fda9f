/*
 * Singleton that keeps one FocusManager per scene id and picks the map for the scene on screen. It
 * also rate-limits controller actions and injects synthetic touch events into the engine. init
 * must run before getInstance, which otherwise returns null. register makes the shared InputMapper
 * each map's change listener and stores the map under its scene id, replacing any earlier map for
 * that id.
 */
package com.zensarel.game.controller.mapping;

import android.graphics.PointF;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.utils.DisplayUtils;
import com.zensarel.game.fw.utils.Logger;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.Scene;

public class ControllerMapManager 
{
	private final static int MIN_INTERVAL_MS = 250;
	
	private InputMapper mapper;
	private long lastTime;
	
	private SparseArray<FocusManager> mapsById;
	
	private static ControllerMapManager instance;
	
	private ControllerMapManager()
	{
		mapsById = new SparseArray<FocusManager>();
		lastTime = 0;
		
		mapper = InputMapper.getInstance();
	}
	
	public static ControllerMapManager getInstance()
	{
		return instance;
	}
	
	public static void init()
	{
		// use this method to create instance of current class
		instance = new ControllerMapManager();
	}
	
	private void refresh()
	{
	}
	
	/**
	 * A null down sends a full press, ACTION_DOWN then ACTION_UP at the same point, while true or
	 * false sends only the matching half. The point is the target's offset position and is used
	 * without camera translation.
	 */
	public static void simulateClick(FocusTarget camera, Boolean down)
	{
		if (camera != null)
		{
			PointF posPair = camera.getOffsetPosition();
			float posX = posPair.x;
			float posY = posPair.y;
			if (down == null)
			{
				simulateTouch(posX, posY, false, 
						MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
			} else 
			{
				simulateTouch(posX, posY, false, 
						down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP);
			}
		}
	}
	
	public static void simulateTouch(float posX, float posY, boolean translateToSurface, int...actions)
	{
		RGame activity = RGame.getContext();
		// We are going to create a simple MotionEvent.
		Camera camera = activity.getCamera();
		// REM: translate to camera base
		if (translateToSurface)
		{
			// Derives the camera's left and top edges from its center; for example, center x 400
			// with width 800 gives 0, so there is no shift.
			float camX = camera.getCenterX() - camera.getWidth() * 0.5f;
			float camY = camera.getCenterY() - camera.getHeight() * 0.5f;
			posX -= camX;
			posY -= camY;
		}
		 // Scale to surface pixels
		posX *= camera.getSurfaceWidth() / camera.getWidth();
		posY *= camera.getSurfaceHeight() / camera.getHeight();
		for (int i = 0; i < actions.length; i++) {
			long eventTime = SystemClock.uptimeMillis();
			MotionEvent event = MotionEvent.obtain(eventTime, eventTime + 1, actions[i], posX, posY, 0);
			// TV mode stays locked only while each injected event is being handled.
			DisplayUtils.setTvModeLocked(true);
			activity.getEngine().onTouch(activity.getView(), event);
			DisplayUtils.setTvModeLocked(false);
		}
	}
	
	public FocusManager register(FocusManager controllerMap)
	{
		controllerMap.setChangeListener(mapper);
		mapsById.put(controllerMap.getScene().getSceneId(), controllerMap);
		return controllerMap;
	}
	
	/**
	 * Returns false if less than MIN_INTERVAL_MS has passed since the last accepted trigger. The
	 * first call after construction or reset only records the time and returns true. Rejected
	 * calls leave lastTime unchanged, so calls 100 ms and 260 ms after the first give false, then
	 * true.
	 */
	public boolean shouldTrigger()
	{
		boolean should = true;
		if(lastTime != 0)
		{
			long curTime = System.currentTimeMillis();
			long diff = curTime - lastTime;
			if(diff < MIN_INTERVAL_MS)
			{
				should = false;
			} else 
			{
				lastTime += diff;
			}
		} else 
		{
			lastTime = System.currentTimeMillis();
		}
		return should;
	}
	
	public FocusManager getMap(int mapId)
	{
		return mapsById.get(mapId);
	}
	
	/**
	 * The cast requires the engine's root scene to be a BaseScene and throws otherwise. Child
	 * scenes that are not BaseScene are skipped, but their own children are still checked.
	 */
	public FocusManager getCurrentMap()
	{
		BaseScene rootScene = (BaseScene) RGame.getContext().getEngine().getScene();
		int sceneId = rootScene.getSceneId();
		// the innermost child scene that is a BaseScene decides the map
		Scene subScene = rootScene.getChildScene();
		while(subScene != null)
		{
			if(subScene instanceof BaseScene)
			{
				sceneId = ((BaseScene) subScene).getSceneId();
			}
			subScene = subScene.getChildScene();
		}
		return getMap(sceneId);
	}

	public void matchController(int playerIndex)
	{
		Logger.info("ControllerMapManager::matchController()", playerIndex);
		refresh();
	}

	/**
	 * Only a registered map gets focusInitial; a scene without a map is only logged.
	 */
	public void onSceneShow(int sceneId)
	{
		Logger.info("ControllerMapManager::onSceneShow()", sceneId);
		FocusManager focusMap = getMap(sceneId);
		if(focusMap != null)
		{
			focusMap.focusInitial();
		}
		refresh();
	}

	public void reset()
	{
		lastTime = 0;
	}
}
