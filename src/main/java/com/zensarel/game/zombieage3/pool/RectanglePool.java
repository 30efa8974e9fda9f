/*
 * Keeps one shared pool of small rectangles, used as colored markers. Each rectangle is attached
 * to the parent entity when it is first created and stays attached; recycling only hides it and
 * parks it off-screen. init must run before getInstance returns anything but null.
 */
package com.zensarel.game.zombieage3.pool;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.util.color.Color;

public class RectanglePool {
	private static RectanglePool instance;

	private Pool<Rectangle> pool;

	private Array<Rectangle> activeRectangles;

	private RectanglePool(final IEntity parent) {
		activeRectangles = new Array<Rectangle>();
		pool = new Pool<Rectangle>() {

			@Override
			protected Rectangle newObject() {
				// Every new rectangle is six scale units square and starts red; obtain overwrites
				// the color anyway.
				Rectangle rect = new Rectangle(0, 0, RGame.SCALE_FACTOR * 6, RGame.SCALE_FACTOR * 6, RGame.vbo);
				rect.setColor(Color.RED);
				parent.attachChild(rect);
				return rect;
			}

		};
	}

	public static RectanglePool getInstance() {
		return instance;
	}

	public static RectanglePool init(final IEntity parent) {
		instance = new RectanglePool(parent);
		return instance;
	}

	public void recycle(Rectangle rect) {
		rect.setVisible(false);
		rect.setPosition(-500, -500);

		// Removal compares by identity. A rectangle that is not listed as active is still hidden
		// but is never freed twice into the pool.
		if (activeRectangles.removeValue(rect, false)) {
			pool.free(rect);
		}
	}

	public void freeAll() {
		// Iterates backwards because recycle removes each entry from activeRectangles while the
		// loop runs.
		for (int i = activeRectangles.size - 1; i >= 0; i--) {
			recycle(activeRectangles.get(i));
		}
	}

	public int getActiveCount() {
		return activeRectangles.size;
	}

	public Rectangle obtain(Color color) {
		Rectangle rect = pool.obtain();
		rect.setVisible(true);
		activeRectangles.add(rect);
		rect.setColor(color);
		return rect;
	}

}
