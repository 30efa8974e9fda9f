/*
 * Region sprite for a status icon; it adds nothing to RegionSprite beyond its constructor.
 */
package com.zensarel.game.zombieage3.sprite;

import com.zensarel.game.fw.sprite.RegionSprite;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Status icon shown over a hero.
 */
public class StatusSprite extends RegionSprite {

	/**
	 * The region and buffer manager pass straight to RegionSprite.
	 */
	public StatusSprite(ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pTextureRegion, pVertexBufferObjectManager);
	}
}
