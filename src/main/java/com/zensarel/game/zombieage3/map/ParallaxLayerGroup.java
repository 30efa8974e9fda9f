/*
 * Holds ParallaxLayer children and scrolls them together: setOffset passes a changed offset to
 * each layer child, and begin resets the group and detaches all layers before they are added
 * again.
 */
package com.zensarel.game.zombieage3.map;

import org.andengine.entity.Entity;

public class ParallaxLayerGroup extends Entity {

	private float offsetY = 0;
	private float offsetX = 0;

	public void addLayer(ParallaxLayer layer) {
		attachChild(layer);
	}

	public void addLayers(ParallaxLayer... layers) {
		for (int i = 0; i < layers.length; i++) {
			addLayer(layers[i]);
		}
	}

	public void setOffset(final float xOffset, final float yOffset) {
		if (offsetX != xOffset || offsetY != yOffset) {
			final int limit = getChildCount();
			for (int i = 0; i < limit; i++) {
				if (getChildByIndex(i) instanceof ParallaxLayer) {
					((ParallaxLayer) getChildByIndex(i)).scrollTo(xOffset,
							yOffset);
				}
			}
			offsetX = xOffset;
			offsetY = yOffset;
		}
	}

	public void begin() {
		reset();
		detachChildren();
	}

	public void end() {

	}

	@Override
	public void reset() {
		super.reset();
		// Both stored offsets get a fixed value, so the next setOffset with any other offset
		// scrolls every layer.
		offsetX = offsetY = -2.1474836E09f;
	}
}
