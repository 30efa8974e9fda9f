/*
 * Sprite pool whose sorting and attaching are handed to its parent entity.
 */
package com.zensarel.game.zombieage3.sprite;

import com.zensarel.game.fw.sprite.SpritePool;
import com.zensarel.game.fw.utils.AttachableEntity;

import org.andengine.entity.IEntity;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SortingSprite extends SpritePool {
	public SortingSprite(AttachableEntity pRegionSprite,
			ITextureRegion pTextureRegion,
			VertexBufferObjectManager pSpriteGroupVBO) {
		super(pRegionSprite, pTextureRegion, pSpriteGroupVBO);
	}

	@Override
	public void sortChildren() {
		// Passing false makes AndEngine mark the sort as pending for the parent's next pass
		// instead of sorting now.
		parentEntity.sortChildren(false);
	}
	
	/**
	 * The cast throws ClassCastException unless parentEntity is an AttachableEntity.
	 */
	public void addEntity(IEntity pEntity) {
		((AttachableEntity)parentEntity).addChild(pEntity);
	}
}
