/*
 * Shows a map image that the player can drag and pinch-zoom, holding tappable buttons that are
 * cancelled when a gesture takes over. Scene touches inside the area go to the pinch detector
 * first. While it reports zooming, scrolling is disabled; otherwise the scroll detector moves the
 * map. Both paths clamp the position so the map never moves right of maxX or below maxY, and its
 * scaled far edges never come inside the camera. Buttons and map share the buttonPressed flag: a
 * button sets it on press, and scene touches routed through the pinch detector clear it and
 * deselect held buttons.
 */
package com.zensarel.game.zombieage3.gui;

import android.view.MotionEvent;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.ui.PressableSprite.PressListener;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.TextureCache;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.PinchZoomDetector;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class ZoomableMap extends Entity implements IOnSceneTouchListener, ScrollDetector.IScrollDetectorListener, PinchZoomDetector.IPinchZoomDetectorListener {
	/**
	 * Zoom is clamped between these factors; reset starts at the minimum.
	 */
	public static final float MIN_SCALE = 0.7f;
	public static final float MAX_SCALE = 3.5f;
	/**
	 * ZONE_POINTS has this many groups, each of seven x,y pairs.
	 */
	public static final int GROUP_COUNT = 7;
	public static final int ZONE_COUNT = 7;

	/**
	 * Press-and-release button on the map that fires only when the same touch goes down and then
	 * up inside it.
	 */
	public class MapButton extends RegionSprite {
		protected boolean enabled;
		private boolean allowWhileAnimating;
		protected boolean selected;
		protected float normalScale;
		protected float pressedScale;
		protected PressListener callback;
		protected boolean touchHeld;
		private int id;
		/**
		 * One-shot sound id used on the next press instead of id; -1 means none.
		 */
		private int pendingId;

		public MapButton(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
			super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
			enabled = true;
			allowWhileAnimating = false;
			normalScale = 1f;
			pressedScale = 1.1f;
			restoreScale();
			selected = false;
			pendingId = -1;
		}

		public MapButton(float pX, float pY, ITextureRegion pTextureRegion, float normalScale, float pressedScale, VertexBufferObjectManager pVertexBufferObjectManager) {
			super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
			enabled = true;
			allowWhileAnimating = false;
			// Non-positive scales fall back to the defaults of 1 and 1.1.
			if (normalScale > 0) {
				this.normalScale = normalScale;
			} else {
				this.normalScale = 1f;
			}

			if (pressedScale > 0) {
				this.pressedScale = pressedScale;
			} else {
				this.pressedScale = 1.1f;
			}

			restoreScale();
			selected = false;
			pendingId = -1;
		}

		public MapButton(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
			super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
			enabled = true;
			allowWhileAnimating = false;
			normalScale = 1f;
			pressedScale = 1.1f;
			restoreScale();
			selected = false;
			pendingId = -1;
		}

		public void addTo(IEntity parent, Scene scene) {
			attachTo(parent);
			registerTouch(scene);
		}

		public void attachTo(IEntity parent) {
			parent.attachChild(this);
		}

		public PressListener getCallback() {
			return callback;
		}

		public boolean hasCallback() {
			return callback != null;
		}

		/**
		 * Compares touch-local coordinates against the scaled size, so the bounds grow with the
		 * button's own scale.
		 */
		public boolean isOutside(float pX, float pY) {
			return pX < 0 || pX > getWidthScaled() || pY < 0 || pY > getHeightScaled();
		}

		public boolean isSelected() {
			return selected;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void pressScale() {
			setScale(pressedScale);
		}

		public void restoreScale() {
			setScale(normalScale);
		}

		public void registerTouch(Scene scene) {
			scene.registerTouchArea(this);
		}

		public void setSelected(boolean f) {
			selected = f;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setEnabled(boolean f) {
			enabled = f;
		}

		public void setAllowWhileAnimating(boolean f) {
			allowWhileAnimating = f;
		}

		public void setCallback(PressListener callback) {
			this.callback = callback;
		}

		public void setPendingId(int pendingId) {
			this.pendingId = pendingId;
		}

		public void unregisterTouch(Scene scene) {
			scene.unregisterTouchArea(this);
		}

		@Override
		protected void preDraw(GLState pGLState, Camera pCamera) {
			// Turns on dithering for this button before the normal draw.
			pGLState.enableDither();
			super.preDraw(pGLState, pCamera);
		}

		@Override
		/*
		 * In most cases, you only care about 2 cases basically when user pressed
		 * down, when user pressed up. In small scope If down ~> then up, this
		 * event was handled
		 */
		public boolean onAreaTouched(TouchEvent e, float localX, float localY) {
			// Multi-touch events, hidden buttons and disabled buttons are ignored, so pinches
			// reach the map.
			if (e.getMotionEvent().getPointerCount() > 1 || !isVisible() || !enabled) {
				return false;
			}

			// Touches are ignored while an entity modifier runs, unless setAllowWhileAnimating was
			// set.
			if (!allowWhileAnimating && this.getEntityModifierCount() > 0) {
				return false;
			}

			// Y of the button's upper third in the map's parent space. With map y 100, button y
			// 50, height 30 and scale 2 this is 220, so with maxY 240 the touch is ignored.
			float labelPosY = ZoomableMap.this.getY() + (getY() + this.getHeight() / 3) * ZoomableMap.this.getScaleY();
			if (labelPosY < ZoomableMap.this.maxY) {
				return false;
			}

			// A press grows the button and flags the map, so a following pinch or scroll can
			// cancel it.
			if (e.isActionDown()) {
				pressScale();
				touchHeld = true;
				selected = true;
				ZoomableMap.this.buttonPressed = true;
			} else if (e.isActionUp()) {
				// this is case button pressed before, now we check user
				// released tap
				if (selected) {
					restoreScale();
					// check whether user pressed before, we need to have 2
					// event down && up
					if (touchHeld) {
						selected = false;
						if (callback != null) {
							// The callback receives null rather than an event.
							callback.onPressed(null);
						}

						// A pending sound plays once and is cleared; otherwise the button's own id
						// plays.
						if (pendingId >= 0) {
							SoundManager.playSound(pendingId);
							pendingId = -1;
						} else {
							SoundManager.playSound(id);
						}
						ZoomableMap.this.buttonPressed = false;
						return true;
					}
				}
			} else if (e.isActionMove()) {
				if (selected) {
					// Dragging off the button cancels the press for good, because later moves skip
					// this block once selected is false. Moves that stay inside keep the pressed
					// scale.
					if (isOutside(localX, localY)) {
						restoreScale();
						touchHeld = false;
						selected = false;
						ZoomableMap.this.buttonPressed = false;
					} else {
						pressScale();
						touchHeld = true;
					}
				}
			}

			// Consumes the event only while the button is still selected.
			if (!selected) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Seven groups of seven x,y points; scaleZones overwrites them in place.
	 */
	private static float[][][] ZONE_POINTS = new float[][][] {
			{ { 339, 886 }, { 230, 770 }, { 114, 807 }, { 46, 719 }, { 133, 639 }, { 293, 669 }, { 400, 779 } },
			{ { 733, 551 }, { 573, 573 }, { 437, 618 }, { 303, 530 }, { 152, 421 }, { 320, 412 }, { 470, 508 } },
			{ { 262, 241 }, { 339, 301 }, { 133, 279 }, { 37, 232 }, { 153, 79 }, { 419, 91 }, { 457, 181 } },
			{ { 470, 323 }, { 593, 399 }, { 774, 434 }, { 674, 324 }, { 582, 263 }, { 675, 204 }, { 793, 241 } },
			{ { 1040, 211 }, { 920, 122 }, { 921, 311 }, { 1041, 346 }, { 1147, 280 }, { 1184, 160 }, { 1077, 444 } },
			{ { 793, 661 }, { 640, 749 }, { 766, 846 }, { 951, 647 }, { 941, 540 }, { 1111, 563 }, { 1078, 691 } },
			{ { 1247, 925 }, { 1298, 785 }, { 1476, 868 }, { 1329, 670 }, { 1522, 749 }, { 1448, 606 }, { 1675, 648 } } };

	// Recomputes the zone points from the base values for the current resolution
	public static void scaleZones() {
		// Fresh base values on every call, so repeated calls never compound the scaling.
		float[][][] basePoints = new float[][][] {
				{ { 339, 886 }, { 230, 770 }, { 114, 807 }, { 46, 719 }, { 133, 639 }, { 293, 669 }, { 400, 779 } },
				{ { 733, 551 }, { 573, 573 }, { 437, 618 }, { 303, 530 }, { 152, 421 }, { 320, 412 }, { 470, 508 } },
				{ { 262, 241 }, { 339, 301 }, { 133, 279 }, { 37, 232 }, { 153, 79 }, { 419, 91 }, { 457, 181 } },
				{ { 470, 323 }, { 593, 399 }, { 774, 434 }, { 674, 324 }, { 582, 263 }, { 675, 204 }, { 793, 241 } },
				{ { 1040, 211 }, { 920, 122 }, { 921, 311 }, { 1041, 346 }, { 1147, 280 }, { 1184, 160 }, { 1077, 444 } },
				{ { 793, 661 }, { 640, 749 }, { 766, 846 }, { 951, 647 }, { 941, 540 }, { 1111, 563 }, { 1078, 691 } },
				{ { 1247, 925 }, { 1298, 785 }, { 1476, 868 }, { 1329, 670 }, { 1522, 749 }, { 1448, 606 }, { 1675, 648 } } };
		// Points keep full size when isAutoSave returns true and are halved otherwise.
		float scale = RGame.getContext().getGameRef().isAutoSave() ? 1f : 0.5f;
		for (int i = 0; i < GROUP_COUNT; i++) {
			for (int j = 0; j < basePoints[i].length; j++) {
				for (int k = 0; k < basePoints[i][j].length; k++) {
					ZONE_POINTS[i][j][k] = basePoints[i][j][k] * scale;
				}
			}
		}
	}

	private float startScale;
	/**
	 * Pinch midpoint in camera coordinates, fixed when the pinch starts.
	 */
	private float focusX;
	private float focusY;
	// pinch focus in the map's local coordinates
	private float anchorX;
	private float anchorY;

	private SurfaceScrollDetector scrollDetector;
	private PinchZoomDetector pinchDetector;

	/**
	 * Upper bounds for the map's x and y, and also the top-left corner of the accepted touch area.
	 */
	private float maxX, maxY;
	private float mapWidth, mapHeight;

	/**
	 * Buttons that onSceneTouchEvent deselects when a gesture cancels a press.
	 */
	private Array<MapButton> buttons;
	private boolean buttonPressed;

	public ZoomableMap(float maxX, float maxY) {
		this.maxX = maxX;
		this.maxY = maxY;
		// Scaling about the top-left corner makes a local point p appear at position + p * scale,
		// which the pinch and clamp maths rely on.
		this.setScaleCenter(0, 0);
		Sprite map = new Sprite(0, 0, TextureCache.getRegion("game/map.png"), RGame.vbo);
		attachChild(map);

		buttonPressed = false;
		scrollDetector = new SurfaceScrollDetector(this);
		pinchDetector = new PinchZoomDetector(this);

		mapWidth = map.getWidth();
		mapHeight = map.getHeight();

		buttons = new Array<MapButton>();

		Color[] zoneColor = new Color[] { Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.PINK, Color.CYAN, Color.WHITE };
		// Must come after mapHeight is set, because reset uses it to place the map.
		reset();
	}

	public void registerButtons(Scene scene) {
		for (MapButton btn : buttons) {
			scene.registerTouchArea(btn);
		}
	}

	@Override
	public void onPinchZoom(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent, float pZoomFactor) {
		// Example: startScale 3 and factor 1.5 give 4.5, which is clamped to 3.5.
		float scale = pZoomFactor * startScale;
		if (scale > MAX_SCALE) {
			scale = MAX_SCALE;
		}
		if (scale < MIN_SCALE) {
			scale = MIN_SCALE;
		}
		setScale(scale);
		// Keeps the map point under the pinch midpoint fixed: focusX 400, anchorX 400 and scale
		// 1.5 give newX -200.
		float newX = focusX - anchorX * scale;
		float newY = focusY - anchorY * scale;

		if (newX > maxX) {
			newX = maxX;
		}
		if (newY > maxY) {
			newY = maxY;
		}

		// These lower bounds keep the scaled map's right and bottom edges at or past the camera
		// edge. They are checked last, so they win if they conflict with maxX or maxY.
		float mapWidthSc = mapWidth * scale;
		float mapHeightSc = mapHeight * scale;
		if (newX < RGame.CAMERA_WIDTH - mapWidthSc) {
			newX = RGame.CAMERA_WIDTH - mapWidthSc;
		}
		if (newY < RGame.CAMERA_HEIGHT - mapHeightSc) {
			newY = RGame.CAMERA_HEIGHT - mapHeightSc;
		}
		setPosition(newX, newY);
	}

	@Override
	public void onPinchZoomFinished(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent, float pZoomFactor) {

	}

	@Override
	public void onPinchZoomStarted(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent) {
		// Assumes at least two pointers, reading pointer indices 0 and 1.
		startScale = getScaleX();

		MotionEvent me = pTouchEvent.getMotionEvent();
		// Dividing by ratioX and ratioY brings raw pointer pixels into the same space as getX and
		// getY.
		focusX = (me.getX(0) + me.getX(1)) / 2 / RGame.ratioX;
		focusY = (me.getY(0) + me.getY(1)) / 2 / RGame.ratioY;

		// Map-local point under the midpoint, kept for the whole pinch.
		anchorX = (focusX - getX()) / startScale;
		anchorY = (focusY - getY()) / startScale;
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Refuses touches left of maxX, above maxY, or beyond maxX and maxY plus the unscaled map
		// size.
		if (pSceneTouchEvent.getX() < maxX || pSceneTouchEvent.getY() < maxY || pSceneTouchEvent.getX() > maxX + mapWidth || pSceneTouchEvent.getY() > maxY + mapHeight) {
			return false;
		}

		if (this.pinchDetector != null) {
			this.pinchDetector.onTouchEvent(pSceneTouchEvent);

			// During a pinch, scrolling stops and any held button is deselected and shrunk back,
			// so the gesture does not fire it.
			if (this.pinchDetector.isZooming()) {
				scrollDetector.setEnabled(false);
				if (buttonPressed) {
					buttonPressed = false;
					for (MapButton btn : buttons) {
						if (btn.isSelected()) {
							btn.setSelected(false);
							btn.restoreScale();
						}
					}
				}
			} else {
				// Outside a pinch, a held button is also released before the scroll detector sees
				// the event.
				if (buttonPressed) {
					buttonPressed = false;
					for (MapButton btn : buttons) {
						if (btn.isSelected()) {
							btn.setSelected(false);
							btn.restoreScale();
						}
					}
				}
				scrollDetector.setEnabled(true);
				scrollDetector.onTouchEvent(pSceneTouchEvent);
			}
		} else {
			scrollDetector.onTouchEvent(pSceneTouchEvent);
		}

		// Every touch inside the area is consumed.
		return true;
	}

	@Override
	public void onScroll(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		// The drag distance moves the map directly, clamped the same way as the pinch path.
		float newX = getX() + pDistanceX;
		float newY = getY() + pDistanceY;

		if (newX > maxX) {
			newX = maxX;
		}
		if (newY > maxY) {
			newY = maxY;
		}

		float mapWidthSc = mapWidth * getScaleX();
		float mapHeightSc = mapHeight * getScaleX();
		if (newX < RGame.CAMERA_WIDTH - mapWidthSc) {
			newX = RGame.CAMERA_WIDTH - mapWidthSc;
		}
		if (newY < RGame.CAMERA_HEIGHT - mapHeightSc) {
			newY = RGame.CAMERA_HEIGHT - mapHeightSc;
		}
		setPosition(newX, newY);
	}

	@Override
	public void onScrollStarted(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {

	}

	@Override
	public void onScrollFinished(ScrollDetector pScrollDetector, int pPointerID, float pDistanceX, float pDistanceY) {

	}

	@Override
	public void reset() {
		float scale = MIN_SCALE;
		setScale(scale);
		float mapHeightSc = mapHeight * scale;
		setPosition(0, RGame.CAMERA_HEIGHT - mapHeightSc);
	}
}
