/* Stand-in for the AndEngine GLES2 engine: a batch of quads from one texture, refilled from its child sprites before
 * each draw (the quads are only counted; nothing reaches GL). */
package org.andengine.entity.sprite.batch;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SpriteGroup extends Entity
{
	protected ITexture mTexture;
	protected final int mCapacity;
	protected final VertexBufferObjectManager mVertexBufferObjectManager;
	/** Quads queued since the last submit, and quads in the last submitted batch. */
	protected int mIndex;
	protected int mSpritesToDraw;

	public SpriteGroup(final ITexture pTexture, final int pCapacity, final VertexBufferObjectManager pVertexBufferObjectManager)
	{
		this.mTexture = pTexture;
		this.mCapacity = pCapacity;
		this.mVertexBufferObjectManager = pVertexBufferObjectManager;
	}

	public ITexture getTexture()
	{
		return this.mTexture;
	}

	public void setTexture(final ITexture pTexture)
	{
		this.mTexture = pTexture;
	}

	/** Queues one quad of the region at (x, y) with the given size, rotation and colour. */
	public void draw(final ITextureRegion pTextureRegion, final float pX, final float pY, final float pWidth, final float pHeight, final float pRotation,
			final float pRed, final float pGreen, final float pBlue, final float pAlpha)
	{
		// Every argument is ignored and only the count grows; AndEngine's SpriteBatch also writes
		// the quad and rejects a region from another texture.
		this.add();
	}

	/** Queues the sprite as it stands (visible or not). */
	public void drawWithoutChecks(final Sprite pSprite)
	{
		this.add();
	}

	private void add()
	{
		if (this.mIndex >= this.mCapacity)
		{
			throw new IllegalStateException("This batch holds at most " + this.mCapacity + " sprites.");
		}
		this.mIndex++;
	}

	/** Closes the queued quads into the batch that is drawn. */
	public void submit()
	{
		this.mSpritesToDraw = this.mIndex;
		this.mIndex = 0;
	}

	/** Queues the visible child sprites; returns whether the batch is to be submitted. */
	protected boolean onUpdateSpriteBatch()
	{
		if (this.mChildren != null)
		{
			for (final IEntity child : this.mChildren)
			{
				if (child.isVisible())
				{
					this.drawWithoutChecks((Sprite) child);
				}
			}
		}
		// This returns true even when there are no children, where AndEngine's SpriteGroup returns
		// false and skips the submit.
		return true;
	}

	/** The children are drawn as part of the batch, not one by one. */
	@Override
	protected void onManagedDraw(final GLState pGLState, final Camera pCamera)
	{
		if (this.onUpdateSpriteBatch())
		{
			this.submit();
		}
	}
}
