/* Stand-in for the AndEngine GLES2 engine: a rectangle showing a texture region, sized from the region unless a size
 * is given. Its vertex buffer is told about changes but nothing reaches GL. */
package org.andengine.entity.sprite;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.vbo.HighPerformanceSpriteVertexBufferObject;
import org.andengine.entity.sprite.vbo.ISpriteVertexBufferObject;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.shader.constants.ShaderProgramConstants;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributesBuilder;

import android.opengl.GLES20;

public class Sprite extends RectangularShape
{
	/** x, y, packed colour, u, v. */
	public static final int VERTEX_SIZE = 2 + 1 + 2;
	public static final int VERTICES_PER_SPRITE = 4;
	public static final int SPRITE_SIZE = VERTEX_SIZE * VERTICES_PER_SPRITE;

	public static final VertexBufferObjectAttributes VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT = new VertexBufferObjectAttributesBuilder(3)
			.add(ShaderProgramConstants.ATTRIBUTE_POSITION_LOCATION, ShaderProgramConstants.ATTRIBUTE_POSITION, 2, GLES20.GL_FLOAT, false)
			.add(ShaderProgramConstants.ATTRIBUTE_COLOR_LOCATION, ShaderProgramConstants.ATTRIBUTE_COLOR, 4, GLES20.GL_UNSIGNED_BYTE, true)
			.add(ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES_LOCATION, ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES, 2, GLES20.GL_FLOAT, false)
			.build();

	protected final ITextureRegion mTextureRegion;
	protected final ISpriteVertexBufferObject mSpriteVertexBufferObject;
	protected boolean mFlippedVertical;
	protected boolean mFlippedHorizontal;

	public Sprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager)
	{
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObjectManager);
	}

	public Sprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager)
	{
		this(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager, DrawType.STATIC, PositionColorTextureCoordinatesShaderProgram.getInstance());
	}

	public Sprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final DrawType pDrawType, final ShaderProgram pShaderProgram)
	{
		this(pX, pY, pWidth, pHeight, pTextureRegion, new HighPerformanceSpriteVertexBufferObject(pVertexBufferObjectManager, SPRITE_SIZE, pDrawType, true,
				VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT), pShaderProgram);
	}

	public Sprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final ISpriteVertexBufferObject pSpriteVertexBufferObject,
			final ShaderProgram pShaderProgram)
	{
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pSpriteVertexBufferObject, pShaderProgram);
	}

	public Sprite(final float pX, final float pY, final float pWidth, final float pHeight, final ITextureRegion pTextureRegion,
			final ISpriteVertexBufferObject pSpriteVertexBufferObject, final ShaderProgram pShaderProgram)
	{
		super(pX, pY, pWidth, pHeight, pShaderProgram);
		this.mTextureRegion = pTextureRegion;
		this.mSpriteVertexBufferObject = pSpriteVertexBufferObject;
		// AndEngine's Sprite then calls onUpdateVertices, onUpdateColor and
		// onUpdateTextureCoordinates to fill its buffer, but this stub makes none of those calls
		// when it is built.
		this.setBlendingEnabled(true);
		this.initBlendFunction(pTextureRegion);
	}

	public ITextureRegion getTextureRegion()
	{
		return this.mTextureRegion;
	}

	@Override
	public ISpriteVertexBufferObject getVertexBufferObject()
	{
		return this.mSpriteVertexBufferObject;
	}

	/** Premultiplied-alpha textures blend with GL_ONE as the source factor. */
	protected void initBlendFunction(final ITextureRegion pTextureRegion)
	{
		if (pTextureRegion.getTexture().getTextureOptions().mPreMultiplyAlpha)
		{
			this.setBlendFunction(BLENDFUNCTION_SOURCE_PREMULTIPLYALPHA_DEFAULT, BLENDFUNCTION_DESTINATION_DEFAULT);
		}
	}

	public boolean isFlippedHorizontal()
	{
		return this.mFlippedHorizontal;
	}

	public void setFlippedHorizontal(final boolean pFlippedHorizontal)
	{
		if (this.mFlippedHorizontal != pFlippedHorizontal)
		{
			this.mFlippedHorizontal = pFlippedHorizontal;
			this.onUpdateTextureCoordinates();
		}
	}

	public boolean isFlippedVertical()
	{
		return this.mFlippedVertical;
	}

	public void setFlippedVertical(final boolean pFlippedVertical)
	{
		if (this.mFlippedVertical != pFlippedVertical)
		{
			this.mFlippedVertical = pFlippedVertical;
			this.onUpdateTextureCoordinates();
		}
	}

	@Override
	protected void onUpdateVertices()
	{
		this.mSpriteVertexBufferObject.onUpdateVertices(this);
	}

	@Override
	protected void onUpdateColor()
	{
		this.mSpriteVertexBufferObject.onUpdateColor(this);
	}

	protected void onUpdateTextureCoordinates()
	{
		this.mSpriteVertexBufferObject.onUpdateTextureCoordinates(this);
	}

	@Override
	protected void draw(final GLState pGLState, final Camera pCamera)
	{
		// AndEngine's Sprite binds the region's texture and this buffer with its shader before
		// this draw, but this stub binds neither.
		this.mSpriteVertexBufferObject.draw(GLES20.GL_TRIANGLE_STRIP, VERTICES_PER_SPRITE);
	}
}
