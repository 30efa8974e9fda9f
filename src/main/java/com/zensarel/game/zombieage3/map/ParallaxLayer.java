package com.zensarel.game.zombieage3.map;

import com.badlogic.gdx.utils.Array;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;

/**
 * One horizontal strip of items placed at equal spacing and scrolled at scaleX/scaleY times the
 * group offset.
 */
public class ParallaxLayer extends Entity {
	private Array<IEntity> items;
	private int type;
	private float spacing;

	private float scaleY = 1.0f;
	private float scaleX = 1.0f;

	public ParallaxLayer() {
		items = new Array<IEntity>();
	}

	public void addItem(IEntity item) {
		items.add(item);
		attachChild(item);
	}

	public void setType(int type) {
		// Detaches children but keeps them in items, so a later scrollTo still moves the detached
		// entities.
		detachChildren();
		this.type = type;
	}

	/**
	 * Arrange the previously added sprites horizontally.
	 * 
	 * @param spacing
	 *            distances between the left-most position of each sprite
	 */
	public void layoutItems(final float spacing) {
		this.spacing = spacing;

		float cursorX = 0.0f;

		for (int i = 0; i < items.size; i++) {
			items.get(i).setPosition(cursorX, 0.0f);
			cursorX += this.spacing;
		}
	}

	public boolean isType(int type) {
		return this.type == type;
	}

	public void setItemScale(final float scaleX, final float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void setItemScaleX(final float scaleX) {
		this.scaleX = scaleX;
	}

	public void setItemScaleY(final float scaleY) {
		this.scaleY = scaleY;
	}

	/**
	 * 
	 * @param spacing
	 *            the spacing to set
	 */
	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}

	/**
	 * Scroll the background layer to a position in pixels.
	 * 
	 * @param xOffset
	 *            the horizontal offset
	 * @param yOffset
	 *            the vertical offset
	 */
	public void scrollTo(float xOffset, float yOffset) {
		float x = xOffset * scaleX;
		final int itemCount = items.size;
		// Needs spacing nonzero and at least one item: itemCount 0 throws on the modulo.
		final int firstIndex = Math.abs((int) (x / spacing)) % itemCount;
		float xOffset$ = 0;

		// Wraps x into (-spacing, 0], e.g. spacing 100 and x -250 gives -50, so the first item
		// starts at or left of the edge.
		while (x < -spacing) {
			x += spacing;
		}
		while (x > 0) {
			x -= spacing;
		}

		// Items are placed left to right from the wrapped x, each one spacing further on.
		for (int i = 0; i < itemCount; i++) {
			final IEntity entity = items.get(i);
			entity.setX(x + xOffset$);
			xOffset$ += spacing;
		}

		setY(yOffset * scaleY);
	}
	
}
