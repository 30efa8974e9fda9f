/*
 * Extends AndEngine's AnimatedSprite so its tiled texture region can be swapped after
 * construction. setTiledRegion stores the new region, stops the animation, resizes the sprite to
 * the region and refreshes blending, vertices, color and texture coordinates; the
 * getTiledTextureRegion override then reports the stored region in place of the one given to the
 * superclass. The constructors only forward to AnimatedSprite, with the DYNAMIC draw type whenever
 * none is passed, and only the last one also stores its region as the override.
 */
package com.zensarel.game.fw.sprite;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.vbo.ITiledSpriteVertexBufferObject;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TiledAnimatedSprite extends AnimatedSprite
{
	/**
	 * Null until setTiledRegion or the last constructor sets it; while null the superclass region
	 * is used.
	 */
	private ITiledTextureRegion tiledRegion;

	public TiledAnimatedSprite(float pX, float pY, final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager, DrawType.DYNAMIC);
	}

	/**
	 * Passing the current region returns at once, so repeated calls do not stop a running
	 * animation. Otherwise the animation stops on tile 0, the size becomes the new region's, and
	 * blending and all three vertex buffers are refreshed so the next draw uses the new texture.
	 */
	public void setTiledRegion(ITiledTextureRegion region)
	{
		if (this.tiledRegion == region)
			return;

		this.stopAnimation(0);
		this.tiledRegion = region;
		this.setSize(region.getWidth(), this.tiledRegion.getHeight());
		this.setBlendingEnabled(true);
		this.initBlendFunction(tiledRegion);
		this.onUpdateVertices();
		this.onUpdateColor();
		this.onUpdateTextureCoordinates();
	}

	@Override
	public ITiledTextureRegion getTiledTextureRegion()
	{
		if (this.tiledRegion != null)
			return this.tiledRegion;
		else
			return super.getTiledTextureRegion();
	}

	public TiledAnimatedSprite(float pX, float pY, final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager,
			final ShaderProgram pShaderProgram)
	{
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager, DrawType.DYNAMIC,
				pShaderProgram);
	}

	public TiledAnimatedSprite(float pX, float pY, final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final DrawType pDrawType)
	{
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager, pDrawType);
	}

	public TiledAnimatedSprite(float pX, float pY, final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final DrawType pDrawType,
			final ShaderProgram pShaderProgram)
	{
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager, pDrawType, pShaderProgram);
	}

	public TiledAnimatedSprite(float pX, float pY,
			final ITiledTextureRegion pTextureRegion,
			final ITiledSpriteVertexBufferObject pTiledSpriteVertexBufferObject)
	{
		super(pX, pY, pTextureRegion, pTiledSpriteVertexBufferObject);
	}

	public TiledAnimatedSprite(float pX, float pY,
			final ITiledTextureRegion pTextureRegion,
			final ITiledSpriteVertexBufferObject pTiledSpriteVertexBufferObject,
			final ShaderProgram pShaderProgram)
	{
		super(pX, pY, pTextureRegion, pTiledSpriteVertexBufferObject, pShaderProgram);
	}

	public TiledAnimatedSprite(float pX, float pY, float pWidth, float pHeight,
			final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager, DrawType.DYNAMIC);
	}

	public TiledAnimatedSprite(float pX, float pY, float pWidth, float pHeight,
			final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final ShaderProgram pShaderProgram)
	{
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager, DrawType.DYNAMIC,
				pShaderProgram);
	}

	public TiledAnimatedSprite(float pX, float pY, float pWidth, float pHeight,
			final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final DrawType pDrawType)
	{
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager, pDrawType);
	}

	public TiledAnimatedSprite(float pX, float pY, float pWidth, float pHeight,
			final ITiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final DrawType pDrawType,
			final ShaderProgram pShaderProgram)
	{
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager, pDrawType,
				pShaderProgram);
	}

	/**
	 * The shader defaults to the shared PositionColorTextureCoordinatesShaderProgram instance.
	 */
	public TiledAnimatedSprite(float pX, float pY, float pWidth, float pHeight,
			final ITiledTextureRegion pTextureRegion,
			final ITiledSpriteVertexBufferObject pTiledSpriteVertexBufferObject)
	{
		super(pX, pY, pWidth, pHeight, pTextureRegion, pTiledSpriteVertexBufferObject,
				PositionColorTextureCoordinatesShaderProgram.getInstance());
	}

	public TiledAnimatedSprite(float pX, float pY, float pWidth, float pHeight,
			final ITiledTextureRegion pTextureRegion,
			final ITiledSpriteVertexBufferObject pTiledSpriteVertexBufferObject, final ShaderProgram pShaderProgram)
	{
		super(pX, pY, pWidth, pHeight, pTextureRegion, pTiledSpriteVertexBufferObject, pShaderProgram);
		// Stores the constructor's region as the override, so a later setTiledRegion with this
		// same region returns early.
		this.tiledRegion = pTextureRegion;
	}

}
