/*
 * Recycles TextureSprites for animation entities: new sprites are attached to the parent entity
 * once, when first created, and are later only hidden and reused. obtain hands out sprites with
 * rising z-indices and records them as active; release takes back only sprites it has on record,
 * hides them and gives them falling z-indices from 0 downward, so freed sprites sort below live
 * ones until reset zeroes both counters.
 */
package com.zensarel.game.fw.sprite;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import org.andengine.entity.IEntity;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SpritePool
{
	protected IEntity parentEntity;
	private Pool<TextureSprite> pool;
	private Array<TextureSprite> activeSprites;
	private int createdCount;
	private int releaseZIndex;
	private int nextZIndex;

	public SpritePool(IEntity pEntity, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferManager)
	{
		this.parentEntity = pEntity;
		pool = new Pool<TextureSprite>()
		{
			@Override
			protected TextureSprite newObject()
			{
				TextureSprite sprite = new TextureSprite(pTextureRegion, pVertexBufferManager);
				parentEntity.attachChild(sprite);
				createdCount++;
				return sprite;
			}
		};

		activeSprites = new Array<TextureSprite>();
		releaseZIndex = 0;
		nextZIndex = 0;
	}

	public void attachEntity(IEntity pEntity)
	{
		if (!pEntity.hasParent())
		{
			parentEntity.attachChild(pEntity);
		}
	}

	public void release(TextureSprite sprite)
	{
		sprite.active = true;

		sprite.setIgnoreUpdate(true);
		sprite.detachAll();
		sprite.setSkipBase(false);

		// ensure sprite is actually managed
		if (!activeSprites.removeValue(sprite, true))
			return;

		sprite.setZIndex(releaseZIndex);
		sprite.setVisible(false);
		pool.free(sprite);
		releaseZIndex--;
	}

	public int getCreatedCount()
	{
		return createdCount;
	}

	public IEntity getParentEntity()
	{
		return parentEntity;
	}

	public int getActiveCount()
	{
		return activeSprites.size;
	}

	public TextureSprite obtain()
	{
		TextureSprite sprite = pool.obtain();
		// Clears leftover state from an earlier user before handing the sprite out.
		sprite.setTag(Integer.MIN_VALUE);
		sprite.detachAll();
		sprite.setSkipBase(false);
		sprite.setVisible(true);
		sprite.setZIndex(nextZIndex);
		nextZIndex++;
		activeSprites.add(sprite);
		return sprite;
	}

	public void reset()
	{
		releaseZIndex = 0;
		nextZIndex = 0;
	}

	public void sortChildren()
	{
		parentEntity.sortChildren();
	}
}
