package com.zensarel.game.zombieage3;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;

import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.zombieage3.utils.HttpPostTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import gameserver.GameServerStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the device's part for the launcher and the tests: Robolectric creates MainActivity and runs
 * its lifecycle; the engine is stepped in fixed steps with the main looper and the background
 * tasks run between them; taps reach the engine as touches in camera coordinates.
 */
public class GameDriver {
	private static final float STEP = 1f / 30f;

	private final ActivityController<MainActivity> controller;
	private final MainActivity activity;

	public GameDriver() throws java.io.IOException {
		HttpPostTask.serverUrl = "http://127.0.0.1:" + GameServerStub.start(0) + "/";
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	public MainActivity getActivity() {
		return activity;
	}

	public Engine getEngine() {
		return activity.getEngine();
	}

	/** Advances the game by the given seconds. */
	public void waitSeconds(float seconds) {
		for (int i = Math.round(seconds / STEP); i > 0; i--) {
			settle();
			getEngine().onUpdate((long) (STEP * 1e9f));
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis((long) (STEP * 1000)));
		}
		settle();
	}

	/** Lets the background tasks finish and runs what they post to the main looper. */
	private void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			while (pool.getCompletedTaskCount() < pool.getTaskCount()) {
				Thread.yield();
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (pool.getCompletedTaskCount() < pool.getTaskCount());
	}

	public void tap(float x, float y) {
		touch(x, y, TouchEvent.ACTION_DOWN);
		touch(x, y, TouchEvent.ACTION_UP);
	}

	/** One touch of the first pointer, carrying the MotionEvent a device would hand on. */
	private void touch(float x, float y, int action) {
		long now = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent motion = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
		getEngine().onCameraTouchEvent(TouchEvent.obtain(x, y, action, 0, motion));
		waitSeconds(STEP);
	}

	/** Taps the centre of the index-th shown touch area of the given class in the screen listing. */
	public void tapArea(String name, int index) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("area " + name + " at (-?\\d+),(-?\\d+) size (\\d+)x(\\d+)")
				.matcher(screen());
		for (int i = 0; i <= index; i++) {
			if (!m.find()) {
				throw new AssertionError(name + " " + index + " not shown");
			}
		}
		tap(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2f, Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2f);
	}

	public void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitSeconds(STEP);
	}

	/** The scene stack, then each shown scene's visible texts and touch areas. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Scene scene = getEngine().getScene();
		while (scene != null) {
			describe(scene, out);
			scene = scene.getChildScene();
		}
		if (getEngine().getCamera().getHUD() != null) {
			describe(getEngine().getCamera().getHUD(), out);
		}
		return out.toString();
	}

	private void describe(Scene scene, StringBuilder out) {
		out.append("scene ").append(scene.getClass().getSimpleName());
		if (scene instanceof BaseScene) {
			out.append(" id ").append(((BaseScene) scene).getSceneId());
		}
		out.append('\n');
		texts(scene, out);
		for (ITouchArea area : scene.getTouchAreas()) {
			if (area instanceof RectangularShape && isShown((IEntity) area)) {
				RectangularShape shape = (RectangularShape) area;
				float[] xy = shape.convertLocalToSceneCoordinates(0, 0);
				out.append(String.format("  area %s at %.0f,%.0f size %.0fx%.0f%n", area.getClass().getSimpleName(),
						xy[0], xy[1], shape.getWidthScaled(), shape.getHeightScaled()));
			}
		}
	}

	private void texts(IEntity entity, StringBuilder out) {
		if (!entity.isVisible()) {
			return;
		}
		if (entity instanceof Text && ((Text) entity).getText() != null && ((Text) entity).getText().length() > 0) {
			float[] xy = entity.convertLocalToSceneCoordinates(0, 0);
			out.append(String.format("  text \"%s\" at %.0f,%.0f%n", ((Text) entity).getText(), xy[0], xy[1]));
		}
		for (int i = 0; i < entity.getChildCount(); i++) {
			texts(entity.getChildByIndex(i), out);
		}
	}

	private static boolean isShown(IEntity entity) {
		for (IEntity e = entity; e != null; e = e.getParent()) {
			if (!e.isVisible()) {
				return false;
			}
		}
		return true;
	}

	public void quit() {
		controller.pause().stop().destroy();
		GameServerStub.stop();
	}
}
