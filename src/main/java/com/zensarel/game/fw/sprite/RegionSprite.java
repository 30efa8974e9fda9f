/*
 * Wraps a sprite so its texture region can be swapped after construction. The constructors chain
 * down to the last one, filling in defaults where an argument is not given: the region's own size,
 * a static draw type, the position-colour-texture shader and a
 * HighPerformanceSpriteVertexBufferObject. That last constructor records the region.
 * setTextureRegion replaces the region, resizes the sprite to it and rebuilds its vertex data. The
 * getTextureRegion override lets later buffer updates read the replacement instead of the region
 * first given to the parent.
 */
package com.zensarel.game.fw.sprite;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.vbo.HighPerformanceSpriteVertexBufferObject;
import org.andengine.entity.sprite.vbo.ISpriteVertexBufferObject;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class RegionSprite extends Sprite
{
	/**
	 * Region currently shown. The last constructor sets it, and setTextureRegion replaces it.
	 */
	protected ITextureRegion textureRegion;
	
	public RegionSprite(ITextureRegion pTextureRegion, VertexBufferObjectManager vertexBufferObjectManager)
	{
		// Places the sprite at (0, 0), sized to the region.
		this(0, 0, pTextureRegion, vertexBufferObjectManager);
	}
	
	public void setTextureRegion(ITextureRegion pTextureRegion) {
		// Passing the same region again returns early, so no rebuild happens.
		if (textureRegion == pTextureRegion) {
			return;
		}
		textureRegion = pTextureRegion;
		// The size follows the new region; a 32x48 region, for example, makes the sprite 32x48.
		setSize(textureRegion.getWidth(), this.textureRegion.getHeight());
		// Blending is switched on, and the blend function is chosen to suit the new region's
		// texture.
		setBlendingEnabled(true);
		initBlendFunction(pTextureRegion);
		// These three updates rewrite the vertex buffer's positions for the new size, its colour
		// and its texture coordinates. They run after the field is assigned, so the texture
		// coordinates read the new region through getTextureRegion.
		this.onUpdateVertices();
        this.onUpdateColor();
        this.onUpdateTextureCoordinates();
	}
	
	@Override
	public ITextureRegion getTextureRegion() {
		// Until this class has assigned a region, for example while the parent constructor runs,
		// the parent's region is returned.
		return textureRegion == null ? super.getTextureRegion() : textureRegion;
	}

	public RegionSprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final VertexBufferObjectManager vertexBufferObjectManager)
	{
		// Uses the region's own width and height and a static draw type.
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, vertexBufferObjectManager, DrawType.STATIC);
	}
	
	public RegionSprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final VertexBufferObjectManager vertexBufferObjectManager, final ShaderProgram pShaderProgram)
	{
		// Same defaults as above, with a caller-chosen shader.
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, vertexBufferObjectManager, DrawType.STATIC, pShaderProgram);
	}

	public RegionSprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final DrawType pDrawType)
	{
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObjectManager, pDrawType);
	}

	public RegionSprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final DrawType pDrawType, final ShaderProgram pShaderProgram)
	{
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObjectManager, pDrawType, pShaderProgram);
	}

	public RegionSprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final ISpriteVertexBufferObject pVertexBufferObject)
	{
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObject);
	}

	public RegionSprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final ISpriteVertexBufferObject pVertexBufferObject, final ShaderProgram pShaderProgram)
	{
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObject, pShaderProgram);
	}

	public RegionSprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager)
	{
		// A static draw type is filled in when none is given.
		this(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager, DrawType.STATIC);
	}

	public RegionSprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final ShaderProgram pShaderProgram)
	{
		this(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager, DrawType.STATIC, pShaderProgram);
	}

	public RegionSprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final DrawType pDrawType)
	{
		// The default position-colour-texture shader is filled in when none is given.
		this(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager, pDrawType, PositionColorTextureCoordinatesShaderProgram.getInstance());
	}

	public RegionSprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final DrawType pDrawType, final ShaderProgram pShaderProgram)
	{
		// Builds a high-performance buffer sized Sprite.SPRITE_SIZE with the sprite's default
		// vertex attributes.
		this(pX, pY, pWidth, pHeight, pTextureRegion, new HighPerformanceSpriteVertexBufferObject(pVertexBufferObjectManager, Sprite.SPRITE_SIZE, pDrawType, true, VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT), pShaderProgram);
	}

	public RegionSprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion, final ISpriteVertexBufferObject pVertexBufferObject)
	{
		// Supplies the default shader for a caller-provided buffer.
		this(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObject, PositionColorTextureCoordinatesShaderProgram.getInstance());
	}

	public RegionSprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion, final ISpriteVertexBufferObject pVertexBufferObject, final ShaderProgram pShaderProgram)
	{
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObject, pShaderProgram);
		// Assigned after the parent constructor, which is why getTextureRegion falls back while
		// this field is null.
		this.textureRegion = pTextureRegion;
	}
}
