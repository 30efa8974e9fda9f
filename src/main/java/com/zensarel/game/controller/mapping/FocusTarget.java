/*
 * Wraps a Focusable for FocusManager, tracking its camera-relative position, its active state and
 * the listener hooks that run on enter, exit and keys. The static helpers build decorations that
 * draw only in TV mode. Some attach to a CardScroller through setFocusEntity; others are marker
 * sprites that live as the tag-404 child of a shape. The position getters return reused PointF
 * fields, so each call overwrites the last result.
 */
package com.zensarel.game.controller.mapping;

import android.graphics.PointF;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.DisplayUtils;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.zombieage3.card.ItemSelector;
import com.zensarel.game.zombieage3.utils.CardScroller;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.shader.PositionColorShaderProgram;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;

/**
 * Visual focus wrapper that decorates focusable shapes with markers and
 * exposes helpers that translate focus targets into scene coordinates used
 * during controller navigation.
 */
public class FocusTarget {

	public interface CardHolderProvider<T extends ItemSelector> {
		public CardScroller<T> get();
	}

	private static final int STATE_NONE = 0;
	/**
	 * isLocked reports a value only while state equals this constant's value.
	 */
	private static final int STATE_BLOCKABLE = 1;
	private static final int MARK_COLOR = 65535;
	private static final int BORDER_COLOR = 65535;

	public CardScroller<ItemSelector> holder;
	/**
	 * Reused result holders: the getters return these same objects, so a later call overwrites
	 * what an earlier caller holds.
	 */
	private PointF offsetPoint;
	private PointF scenePoint;
	private Focusable shape;
	/**
	 * When set, FocusManager confirms this target right after focusing it.
	 */
	private boolean wrapAround;
	private int state;
	/**
	 * True from notifyEnter until notifyExit or deactivate; handleKey passes keys to the listener
	 * only while this is set.
	 */
	private boolean active;
	private FocusListener listener;
	private boolean enabled;
	private float offsetX, offsetY;

	protected FocusTarget(Focusable shape) {
		setShape(shape);
	}

	private FocusTarget setShape(Focusable shape) {
		this.shape = shape;
		return this;
	}

	/**
	 * Toggles the child tagged 404, the tag addMarkerSprite gives its marker.
	 */
	public static void setFocusMarkVisible(RectangularShape shape,
			boolean isVisible) {
		if (shape != null) {
			IEntity mark = shape.getChildByTag(404);

			if (mark != null) {
				mark.setVisible(isVisible);
			}
		}
	}

	/**
	 * Places four tinted copies of mark at the corners, inset by pad_h and pad_v. Example: w 100,
	 * mark width 10 and pad_h 5 put the right-hand marks at x 85. Negative scale mirrors the
	 * top-right copy horizontally, the bottom-left vertically and the bottom-right both ways.
	 */
	public static <T extends ItemSelector> void addCornerMarks(CardScroller<T> box,
			ITextureRegion mark, float w, float h, float pad_h, float pad_v) {
		// The root skips drawing its children unless TV mode is on, so the marks exist but are
		// shown only there.
		Entity root = new Entity() {
			@Override
			protected void onManagedDraw(GLState arg0, Camera arg1) {
				if (DisplayUtils.isTvModeEnabled()) {
					super.onManagedDraw(arg0, arg1);
				}
			}
		};
		Entity fore = new Entity();
		MiscUtils.tintEntity(EntityHelper.createSpriteFromRegionAt(mark,
				fore, pad_h, pad_v), MARK_COLOR);

		RectangularShape s = MiscUtils.tintEntity(EntityHelper.createSpriteFromRegionAt(mark,
				fore, w - mark.getWidth() - pad_h, pad_v), MARK_COLOR);
		s.setScaleX(-1);

		s = MiscUtils.tintEntity(EntityHelper.createSpriteFromRegionAt(mark,
				fore, pad_h, h - mark.getHeight() - pad_v), MARK_COLOR);
		s.setScaleY(-1);

		s = MiscUtils.tintEntity(EntityHelper.createSpriteFromRegionAt(mark,
				fore, w - mark.getWidth() - pad_h,
				h - mark.getHeight() - pad_v), MARK_COLOR);
		s.setScale(-1);

		root.attachChild(fore);
		box.setFocusEntity(root);
	}

	public static <T extends ItemSelector> void addBorder(CardScroller<T> box,
			float w, float h) {
		Entity root = new Entity() {
			@Override
			protected void onManagedDraw(GLState arg0, Camera arg1) {
				if (DisplayUtils.isTvModeEnabled()) {
					super.onManagedDraw(arg0, arg1);
				}
			}
		};

		// Example with SCALE_FACTOR 1, w 100 and h 50: the frame is 104 by 54 with 4.5-wide bars
		// and 45-tall sides. Shifted by -2, it spans -2 to 102, so each bar reaches 2.5 into the
		// box.
		float bw = RGame.SCALE_FACTOR * 2;
		float camW = w + bw * 2;
		float camH = h + bw * 2;
		float thickness = RGame.SCALE_FACTOR * 4.5f;

		final RectangularShape top = new Rectangle(0, 0, camW, thickness, RGame.vbo);
		final RectangularShape bottom = new Rectangle(0, camH - thickness, camW, thickness,
				RGame.vbo);
		final RectangularShape left = new Rectangle(0, thickness, thickness, camH - 2 * thickness,
				RGame.vbo);
		final RectangularShape right = new Rectangle(camW - thickness, thickness, thickness,
				camH - 2 * thickness, RGame.vbo);

		MiscUtils.tintEntity(top, BORDER_COLOR);
		MiscUtils.tintEntity(bottom, BORDER_COLOR);
		MiscUtils.tintEntity(left, BORDER_COLOR);
		MiscUtils.tintEntity(right, BORDER_COLOR);

		Entity bolder = new Entity();
		bolder.attachChild(top);
		bolder.attachChild(bottom);
		bolder.attachChild(left);
		bolder.attachChild(right);
		bolder.setPosition(-bw, -bw);

		root.attachChild(bolder);

		box.setFocusEntity(root);
	}

	public static <T extends ItemSelector> void addCenteredMark(
			CardScroller<T> box, ITextureRegion mark, float w, float h) {
		Entity root = new Entity() {
			@Override
			protected void onManagedDraw(GLState arg0, Camera arg1) {
				if (DisplayUtils.isTvModeEnabled()) {
					super.onManagedDraw(arg0, arg1);
				}
			}
		};

		Entity fore = new Entity();
		RectangularShape s = EntityHelper.createSpriteFromRegionOn(mark, fore);

		MiscUtils.tintEntity(s, MARK_COLOR);

		// Example: w 100 and a sprite 20 wide give x 40.
		fore.setPosition((w - s.getWidth()) * 0.5f, (h - s.getHeight()) * 0.5f);
		root.attachChild(fore);

		box.setFocusEntity(root);
	}

	public static RegionSprite getMarker(final ITextureRegion mark, RectangularShape shape) {
		return findMarker(mark, shape, true);
	}

	/**
	 * Reconfigures an existing tag-404 RegionSprite child with the texture shader, the region, the
	 * tint and centring. It returns null when the shape is null or has no such child.
	 */
	public static RegionSprite findMarker(final ITextureRegion mark, RectangularShape shape, boolean isCreate) {
		RegionSprite m = null;

		if (shape != null) {
			IEntity p = shape.getChildByTag(404);

			if (p != null && p instanceof RegionSprite) {
				m = (RegionSprite) p;
				m.setShaderProgram(PositionColorTextureCoordinatesShaderProgram
						.getInstance());
				m.setTextureRegion(mark);
				MiscUtils.tintEntity(m, MARK_COLOR);
				EntityHelper.centerOn(m, shape);
			}
		}

		return m;
	}

	public static FocusTarget createFocus(Focusable s) {
		return createFocusWithFlag(s, false);
	}

	public static FocusTarget createFocusWithFlag(Focusable shape, boolean wrap) {
		FocusTarget focus = new FocusTarget(shape);
		focus.init(wrap);
		return focus;
	}

	/**
	 * The new marker is hidden, drawn only in TV mode and tagged 404, so setFocusMarkVisible and
	 * findMarker can reach it later.
	 */
	public static RegionSprite addMarkerSprite(final ITextureRegion mark, RectangularShape shape) {
		RegionSprite m = new RegionSprite(0, 0, mark, RGame.vbo,
				PositionColorShaderProgram.getInstance()) {
			@Override
			protected void onManagedDraw(GLState arg0, Camera arg1) {
				if (DisplayUtils.isTvModeEnabled()) {
					super.onManagedDraw(arg0, arg1);
				}
			}
		};

		MiscUtils.tintEntity(m, MARK_COLOR);
		EntityHelper.centerOn(m, shape);
		m.setTag(404);
		m.setVisible(false);
		shape.attachChild(m);
		shape.sortChildren(true);
		return m;
	}

	/**
	 * Converts the shape origin to scene coordinates and subtracts the camera's left and top
	 * edges. Example: a camera centred at (400, 240) that is 800 by 480 subtracts (0, 0). A null
	 * shape leaves res untouched.
	 */
	public static PointF toSceneCoords(Focusable shape, final PointF res) {
		if (shape != null) {
			float[] loc = shape.convertLocalToSceneCoordinates(new float[] { 0, 0 });

			Camera camera = RGame.getContext().getCamera();

			float camX = camera.getCenterX() - camera.getWidth() * 0.5f;
			float camY = camera.getCenterY() - camera.getHeight() * 0.5f;

			res.set(loc[0] - camX, loc[1] - camY);
		}

		return res;
	}

	/**
	 * Writes the camera-relative origin into temp, then stores the shape centre plus the offsets
	 * in res.
	 */
	public static PointF computeOffset(Focusable shape, final PointF res,
			final PointF temp, float offsetX, float offsetY) {
		if (shape != null) {
			toSceneCoords(shape, temp);
			res.set(temp.x + shape.getWidth() * 0.5f + offsetX, temp.y
					+ shape.getHeight() * 0.5f + offsetY);

		}

		return res;
	}

	private void init(boolean wrap) {
		setEnabled(true);

		// Placeholders that toSceneCoords overwrites once a shape exists; with a null shape they
		// stay as they are.
		offsetPoint = new PointF(-10000, -10000);
		scenePoint = new PointF(-10000, -10000);
		wrapAround = wrap;
		listener = null;
		state = 0;
	}

	public FocusTarget setOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
		return this;
	}

	/**
	 * Euclidean distance between the camera-relative origins; each side writes into its own
	 * scenePoint.
	 */
	public float distance(FocusTarget other) {
		PointF from = getScenePosition();
		PointF to = other.getScenePosition();
		float dx = from.x - to.x;
		float dy = from.y - to.y;
		float dist = (float) Math.sqrt(dx * dx + dy * dy);

		return dist;
	}

	/**
	 * Signed difference on x for MODE_DEFAULT and on y for any other mode. Example: x 50 against x
	 * 80 gives -30.
	 */
	public float axisDistance(FocusTarget other, int controlMode) {
		PointF from = getScenePosition();
		PointF to = other.getScenePosition();
		float a = controlMode == ControllerMapping.MODE_DEFAULT ? from.x : from.y;
		float b = controlMode == ControllerMapping.MODE_DEFAULT ? to.x : to.y;
		float s = (a - b);

		return s;
	}

	public void setShapeSelected(boolean selected) {
		if (getShape() != null) {
			getShape().setSelected(selected);
		}
	}

	public PointF getScenePosition() {
		return toSceneCoords(shape, scenePoint);
	}

	public Focusable getShape() {
		return shape;
	}

	/**
	 * Uses scenePoint as scratch, so it also overwrites the point last returned by
	 * getScenePosition.
	 */
	public PointF getOffsetPosition() {
		return computeOffset(shape, offsetPoint, scenePoint, offsetX, offsetY);
	}

	public boolean isWrapAround() {
		return wrapAround;
	}

	/**
	 * A null shape counts as valid, so only enabled decides.
	 */
	public boolean isFocusable() {
		Focusable shape = getShape();
		boolean isValid = shape == null || (shape.isVisible() && shape.isFocusable());
		return enabled && isValid;
	}

	public void notifyEnter(Boolean movingForward, int controlMode) {
		active = true;

		if (listener != null) {
			listener.onEnter(movingForward, controlMode);
		}
	}

	public void notifyExit() {
		active = false;

		if (listener != null) {
			listener.onExit();
		}
	}

	public boolean handleKey(boolean nxtOrPrev, int controlMode) {
		return active && listener != null
				&& listener.canHandleKey(nxtOrPrev, controlMode);
	}

	/**
	 * Tri-state: null unless state is 1 or when there is no listener, otherwise the listener's
	 * isBlocked.
	 */
	public Boolean isLocked() {
		Boolean isBlocked = listener != null ? listener.isBlocked() : null;

		if (state != 1)
			return null;

		return isBlocked;
	}

	/**
	 * Clears active without calling onExit.
	 */
	public void deactivate() {
		active = false;
	}

	public FocusTarget setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public FocusTarget setListener(FocusListener focusListener) {
		this.listener = focusListener;
		return this;
	}

	public interface FocusListener {
		boolean canHandleKey(boolean nxtOrPrev, int controlMode);

		boolean isBlocked();

		void onExit();

		void onEnter(Boolean movingForward, int controlMode);
	}
}
