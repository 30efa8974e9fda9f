/*
 * Runs the whole game inside a Robolectric test. Construction routes AsyncTask work into a queue,
 * points HTTP posts at a local stub server and brings MainActivity up with window focus.
 * waitSeconds is the clock: each 1/30 s step drains the background queue, updates the engine
 * unless away, idles the main looper and follows a self-restart, and every input method ends by
 * calling it. Touches go through a sorted map of fingers that touch turns into one multi-pointer
 * MotionEvent, and screen lists what is shown, which tapArea parses to find buttons.
 */
package com.zensarel.game.zombieage3;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zensarel.game.fw.scene.BaseScene;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.utils.HttpPostTask;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.text.Text;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServerStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the device's part for the launcher and the tests: Robolectric creates MainActivity and runs
 * its lifecycle and window focus; the engine is stepped in fixed steps with the main looper and the
 * background tasks run between them; fingers touch the render view in camera coordinates, handed on as
 * the MotionEvents of a touch screen; when the game restarts itself, the started activity goes on.
 */
public class GameDriver {
	/**
	 * Fixed frame of 1/30 s: waitSeconds rounds to whole steps, so 0.1 s is 3 steps and anything
	 * under 1/60 s is none.
	 */
	private static final float STEP = 1f / 30f;

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/** The fingers on the screen: pointer id to camera x, y. */
	private final TreeMap<Integer, float[]> fingers = new TreeMap<>();
	/**
	 * The time of the gesture's first down, reused by every event until all fingers lift, as the
	 * events of one gesture share it on Android.
	 */
	private long downTime;
	/** Left for another app: the engine is stopped, as AndEngine's onPause stops it until the game resumes. */
	private boolean away;
	/** Background tasks started in a frame; they run off the main thread between frames, one at a time. */
	private final ConcurrentLinkedQueue<Runnable> background = new ConcurrentLinkedQueue<>();

	public GameDriver() throws java.io.IOException {
		// Every AsyncTask is queued instead of run at once; settle runs the queued tasks later.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// Port 0 lets the stub pick a free port, which start returns and the URL uses.
		HttpPostTask.serverUrl = "http://127.0.0.1:" + GameServerStub.start(0) + "/";
		// setup drives the activity through create, start and resume before window focus is given.
		controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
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
		// Each step's engine update gets STEP in nanoseconds, while the looper is idled for STEP
		// in whole milliseconds (33 ms), so posted delays advance with game time.
		for (int i = Math.round(seconds / STEP); i > 0; i--) {
			settle();
			// While away, the engine gets no updates, but the looper and the background queue
			// still run.
			if (!away) {
				getEngine().onUpdate((long) (STEP * 1e9f));
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis((long) (STEP * 1000)));
			// A restart is checked after every step, so a test drives a finishing activity for at
			// most one step.
			followRestart();
		}
		// A final settle leaves no queued task or posted message behind, even when the step count
		// is zero.
		settle();
	}

	/**
	 * When the game has finished its activity and started itself again (RGame.restartActivity), the
	 * started one comes up as on a device: the old one pauses, the new one is created and resumed,
	 * then the old one stops and is destroyed.
	 */
	private void followRestart() {
		// Only a finishing activity that started another MainActivity counts; any other started
		// intent is left for the test to inspect.
		Intent next = shadowOf(activity).peekNextStartedActivity();
		if (!activity.isFinishing() || next == null || next.getComponent() == null
				|| !next.getComponent().getClassName().equals(MainActivity.class.getName())) {
			return;
		}
		// Consumes the intent so the same restart is not followed twice.
		shadowOf(activity).getNextStartedActivity();
		ActivityController<MainActivity> old = controller.windowFocusChanged(false).pause();
		// The fingers belonged to the old view, so they are dropped.
		fingers.clear();
		// The new controller is built from the started intent, so its extras reach the new
		// activity.
		controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		activity = controller.get();
		old.stop().destroy();
		controller.windowFocusChanged(true);
	}

	/** Lets the background tasks finish and runs what they post to the main looper. */
	private void settle() {
		// Repeats because a task, or a message it posts, can queue more tasks; each task gets its
		// own thread that is joined at once, so tasks never overlap.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			for (Runnable task; (task = background.poll()) != null;) {
				Thread thread = new Thread(task);
				thread.start();
				try {
					thread.join();
				} catch (InterruptedException e) {
					// An interrupt becomes an unchecked failure, so callers need no throws clause.
					throw new IllegalStateException(e);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (!background.isEmpty());
	}

	/** A finger that is not on the screen yet goes down and up at one place. */
	public void tap(float x, float y) {
		// Finds the lowest id not in use, so a tap while finger 0 is held uses id 1.
		int pointer = 0;
		while (fingers.containsKey(pointer)) {
			pointer++;
		}
		down(x, y, pointer);
		up(x, y, pointer);
	}

	public boolean isDown(int pointer) {
		return fingers.containsKey(pointer);
	}

	/** Finger (pointer id) goes down; the first one starts the gesture, the others are secondary pointers. */
	public void down(float x, float y, int pointer) {
		if (fingers.isEmpty()) {
			// Only the first finger resets downTime; later fingers join the running gesture.
			downTime = SystemClock.uptimeMillis();
		}
		fingers.put(pointer, new float[] { x, y });
		// The finger is added before the event, so a count of 1 means it is the only finger down.
		touch(pointer, fingers.size() == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN);
	}

	public void move(float x, float y, int pointer) {
		fingers.put(pointer, new float[] { x, y });
		touch(pointer, MotionEvent.ACTION_MOVE);
	}

	public void up(float x, float y, int pointer) {
		fingers.put(pointer, new float[] { x, y });
		// The finger is removed only after the event, so it is still listed in its own up event;
		// when it is the last finger the action is a plain UP.
		touch(pointer, fingers.size() == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP);
		fingers.remove(pointer);
	}

	/**
	 * The MotionEvent a touch screen hands the render view: every finger on it, in surface pixels,
	 * the changed one's index in the action; the engine's touch controller makes the touches of it.
	 */
	private void touch(int pointer, int action) {
		Camera camera = getEngine().getCamera();
		int count = fingers.size();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		int i = 0;
		for (Map.Entry<Integer, float[]> finger : fingers.entrySet()) {
			// For down and up, the changed finger's index among the sorted fingers is shifted into
			// the action: a second finger going down gives POINTER_DOWN with index 1. Moves carry
			// no index.
			if (finger.getKey() == pointer && action != MotionEvent.ACTION_MOVE) {
				action |= i << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			}
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = finger.getKey();
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// Camera to surface pixels: with a 640-wide camera on a 1280-wide surface at x 0,
			// camera x 100 becomes 200.
			coords[i].x = camera.getSurfaceX() + finger.getValue()[0] * camera.getSurfaceWidth() / camera.getWidth();
			coords[i].y = camera.getSurfaceY() + finger.getValue()[1] * camera.getSurfaceHeight() / camera.getHeight();
			coords[i].pressure = 1;
			coords[i].size = 1;
			i++;
		}
		// Goes straight to the engine's touch handler with the render view, not through the
		// activity's dispatch.
		getEngine().onTouch(activity.getView(), MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count,
				properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
		// One step follows each touch, so the engine handles it before the next input arrives.
		waitSeconds(STEP);
	}

	/** The id of the scene shown on top (the deepest child scene). */
	public int topSceneId() {
		Scene scene = getEngine().getScene();
		// Follows child scenes down to the last; a top scene that is not a BaseScene throws a
		// ClassCastException.
		while (scene.getChildScene() != null) {
			scene = scene.getChildScene();
		}
		return ((BaseScene) scene).getSceneId();
	}

	/** The id of the engine's scene. */
	public int sceneId() {
		return ((BaseScene) getEngine().getScene()).getSceneId();
	}

	/** Taps the centre of the index-th shown touch area of the given class in the screen listing. */
	public void tapArea(String name, int index) {
		// The pattern matches the lines describe writes, so the two formats must change together.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("area " + name + " at (-?\\d+),(-?\\d+) size (\\d+)x(\\d+)")
				.matcher(screen());
		// find runs index+1 times, so index 0 is the first match; too few matches fail the test.
		for (int i = 0; i <= index; i++) {
			if (!m.find()) {
				throw new AssertionError(name + " " + index + " not shown");
			}
		}
		// Taps the centre: an area at 100,200 of size 40x20 is tapped at 120,210.
		tap(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2f, Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2f);
	}

	/** A returning player: the first-run tutorial is saved as over, and the map shows every point (its reveal dialog tapped away). */
	public void returningPlayer() {
		GameData.getInstance().clearPending();
		GameData.getInstance().getPlayerProfile().getProgressSaver().setTutorialState(1);
		SceneManager.showSceneById(17);
		waitSeconds(5);
		tap(300, 200);
		waitSeconds(2);
	}

	/** After play: waits for the game scene, declines the backup offer and waits for the walk-in and the start signal. */
	public GameScene startPlay() {
		// Gives up after 20 one-second waits for scene 10 and after 30 half-second waits for
		// readiness, so a scene that never becomes ready is returned as it is.
		for (int i = 0; i < 20 && sceneId() != 10; i++) {
			waitSeconds(1);
		}
		waitSeconds(1);
		if (topSceneId() == 99) {
			tapArea("StateButton", 1); // no backup
		}
		GameScene scene = (GameScene) SceneManager.getScene(10);
		for (int i = 0; i < 30 && !scene.isReady(); i++) {
			waitSeconds(0.5f);
		}
		return scene;
	}

	/** The live zombie nearest the hero, or null. */
	public Zombie nearestZombie(GunnerActor hero) {
		Zombie nearest = null;
		// Compares only horizontal distance, so a zombie close in x but far in y still counts as
		// nearest.
		for (int i = 0; i < ZombiePool.getInstance().getZombies().size(); i++) {
			Zombie z = ZombiePool.getInstance().getZombies().valueAt(i);
			if (z.isAlive() && (nearest == null || Math.abs(z.getX() - hero.getX()) < Math.abs(nearest.getX() - hero.getX()))) {
				nearest = z;
			}
		}
		return nearest;
	}

	public void back() {
		// Calls onKeyDown directly, bypassing dispatchKeyEvent, and sends no up event.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitSeconds(STEP);
	}

	/** A key by its KeyEvent name (DPAD_LEFT, BUTTON_A, ...) pressed and released through the activity, as a device dispatches it. */
	public void key(String name) {
		int code = KeyEvent.keyCodeFromString(name);
		// A 0.1 s hold of three steps lies between down and up, so the game sees the key held
		// across frames.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		waitSeconds(0.1f);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		waitSeconds(STEP);
	}

	/** The player goes to another app: the window loses focus, the activity pauses and stops, the engine stops. */
	public void leave() {
		controller.windowFocusChanged(false).pause().stop();
		// The flag keeps waitSeconds from updating the engine until comeBack clears it.
		away = true;
		waitSeconds(STEP);
	}

	/**
	 * The player comes back from the pages the game opened: the activity restarts and resumes, then
	 * its window gets focus.
	 */
	public void comeBack() {
		// Pending started intents are discarded first, so the next restart check sees only new
		// ones.
		shadowOf(activity).clearNextStartedActivities();
		controller.restart().resume().windowFocusChanged(true);
		away = false;
		waitSeconds(STEP);
	}

	/** The device now has the app of this package, with a launcher activity. */
	public void install(String packageName) {
		// Registers the package, a MainActivity in it and a launcher filter with the shadow
		// package manager, so launch-intent lookups for it succeed.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).installPackage(info);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	/**
	 * The scene stack, then each shown scene's visible texts and touch areas in camera coordinates (the
	 * coordinates touches take), then the newest toast.
	 */
	public String screen() {
		StringBuilder out = new StringBuilder();
		Camera camera = getEngine().getCamera();
		float x = camera.getXMin();
		float y = camera.getYMin();
		Scene scene = getEngine().getScene();
		while (scene != null) {
			// A CameraScene with its own camera is placed in screen space, so the offset drops to
			// zero and stays zero for the child scenes below it.
			if (scene instanceof CameraScene && ((CameraScene) scene).getCamera() != null) {
				x = 0;
				y = 0;
			}
			describe(scene, x, y, out);
			scene = scene.getChildScene();
		}
		// The HUD is listed after the scenes, at zero offset.
		if (camera.getHUD() != null) {
			describe(camera.getHUD(), 0, 0, out);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			out.append("toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
		}
		return out.toString();
	}

	/** A scene whose children lie offset x, y from the camera's view. */
	private void describe(Scene scene, float x, float y, StringBuilder out) {
		out.append("scene ").append(scene.getClass().getSimpleName());
		if (scene instanceof BaseScene) {
			out.append(" id ").append(((BaseScene) scene).getSceneId());
		}
		out.append('\n');
		texts(scene, x, y, out);
		for (ITouchArea area : scene.getTouchAreas()) {
			// Only rectangular areas whose whole parent chain is visible are listed.
			if (area instanceof RectangularShape && isShown((IEntity) area)) {
				RectangularShape shape = (RectangularShape) area;
				// The area's local 0,0 in scene coordinates, minus the offset, gives its top-left
				// corner on screen.
				float[] xy = shape.convertLocalToSceneCoordinates(0, 0);
				out.append(String.format("  area %s at %.0f,%.0f size %.0fx%.0f%n", area.getClass().getSimpleName(),
						xy[0] - x, xy[1] - y, shape.getWidthScaled(), shape.getHeightScaled()));
			}
		}
	}

	private void texts(IEntity entity, float x, float y, StringBuilder out) {
		// An invisible entity hides its whole subtree, so the recursion stops there.
		if (!entity.isVisible()) {
			return;
		}
		// Null or empty texts are skipped, but their children are still searched.
		if (entity instanceof Text && ((Text) entity).getText() != null && ((Text) entity).getText().length() > 0) {
			float[] xy = entity.convertLocalToSceneCoordinates(0, 0);
			out.append(String.format("  text \"%s\" at %.0f,%.0f%n", ((Text) entity).getText(), xy[0] - x, xy[1] - y));
		}
		for (int i = 0; i < entity.getChildCount(); i++) {
			texts(entity.getChildByIndex(i), x, y, out);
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
		// Tears the activity down in device order, then stops the stub server.
		controller.windowFocusChanged(false).pause().stop().destroy();
		GameServerStub.stop();
	}
}
