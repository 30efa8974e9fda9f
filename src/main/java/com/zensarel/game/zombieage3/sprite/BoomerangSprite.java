/*
 * Region sprite for a thrown boomerang, with stop() putting it back into an idle, hidden state.
 */
package com.zensarel.game.zombieage3.sprite;

import com.zensarel.game.fw.sprite.RegionSprite;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Thrown boomerang kept by BoomerangPool.
 */
public class BoomerangSprite extends RegionSprite {

	public BoomerangSprite(ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pTextureRegion, pVertexBufferObjectManager);
	}

	/**
	 * Ends the flight: the sprite stops moving and is hidden until the pool hands it out again.
	 */
	public void stop() {
		// Modifiers are cleared first so that no running move or spin keeps acting on the sprite
		// once it is hidden and frozen.
		clearEntityModifiers();
		setVisible(false);
		setIgnoreUpdate(true);
	}
}
