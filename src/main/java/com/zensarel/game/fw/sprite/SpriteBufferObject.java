/*
 * Holds vertex data for any number of points supplied by the caller, instead of the four corners a
 * sprite normally derives. writeVertices fills the positions, packed colour and texture
 * coordinates, then marks the buffer for re-upload. onUpdateColor rewrites only the colour slots.
 * The sprite's vertex and texture-coordinate callbacks do nothing, so positions change only
 * through writeVertices.
 */
package com.zensarel.game.fw.sprite;

import android.opengl.GLES20;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.vbo.ISpriteVertexBufferObject;
import org.andengine.opengl.shader.constants.ShaderProgramConstants;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.HighPerformanceVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributesBuilder;

public class SpriteBufferObject extends HighPerformanceVertexBufferObject implements ISpriteVertexBufferObject 
{
	// ===========================================================
	// Constants
	// ===========================================================
	
    public static final VertexBufferObjectAttributes ATTRIBUTES = new VertexBufferObjectAttributesBuilder(3)
	.add(ShaderProgramConstants.ATTRIBUTE_POSITION_LOCATION, ShaderProgramConstants.ATTRIBUTE_POSITION, 2, GLES20.GL_FLOAT, false)
	.add(ShaderProgramConstants.ATTRIBUTE_COLOR_LOCATION, ShaderProgramConstants.ATTRIBUTE_COLOR, 4, GLES20.GL_UNSIGNED_BYTE, true)
	.add(ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES_LOCATION, ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES, 2, GLES20.GL_FLOAT, false)
	.build();

	/**
	 * Each vertex therefore spans five floats, and the OFFSET constants index within one vertex.
	 */
	private static final int VERTEX_SIZE = 2 + 1 + 2;

	private static final int OFFSET_X = 0;
	private static final int OFFSET_Y = 1;
	private static final int OFFSET_COLOR = 2;
	private static final int OFFSET_TEXTURE_X = 3;
	private static final int OFFSET_TEXTURE_Y = 4;

	// ===========================================================
	// Constructors
	// ===========================================================

	public SpriteBufferObject(final VertexBufferObjectManager pVertexBufferObjectManager, int capacity) 
	{
		// Capacity counts floats, so it must be at least five times the number of points later
		// written.
		super(pVertexBufferObjectManager, capacity, DrawType.STATIC, true, ATTRIBUTES);
	}

	protected static void writeVertexData(float[] vertexXs, float[] vertexYs, ITextureRegion textureRegion, float[] glBufferData, final float pColor) {
		// Texture size is scaled by the region's scale so that scaled pixel positions convert to
		// the 0 to 1 texture range.
		float textureWidth = textureRegion.getTexture().getWidth() * textureRegion.getScale();
		float textureHeight = textureRegion.getTexture().getHeight() * textureRegion.getScale();
		// vertexYs must be at least as long as vertexXs, because the loop is driven by the x
		// array.
		for (int i = 0; i < vertexXs.length; i ++) {
			int bufferIndex = i * VERTEX_SIZE;
			glBufferData[bufferIndex + OFFSET_X] = vertexXs[i];
			glBufferData[bufferIndex + OFFSET_Y] = vertexYs[i];
			
			glBufferData[bufferIndex + OFFSET_COLOR] = pColor;
			
			// Positions are treated as pixel offsets inside the region. For example, with a region
			// at x 64 in a 256-wide texture at scale 1, a point at x 32 maps to (32+64)/256 =
			// 0.375.
			glBufferData[bufferIndex + OFFSET_TEXTURE_X] = (vertexXs[i] + textureRegion.getTextureX()  * textureRegion.getScale()) / textureWidth;
			glBufferData[bufferIndex + OFFSET_TEXTURE_Y] = (vertexYs[i] + textureRegion.getTextureY() * textureRegion.getScale()) / textureHeight;
		}
	}
	
	public void writeVertices(float[] vertexXs, float[] vertexYs, ITextureRegion textureRegion, float pColor) {
		writeVertexData(vertexXs, vertexYs, textureRegion, mBufferData, pColor);
		
		// Marks the data dirty so the next draw uploads it to the GPU.
		this.setDirtyOnHardware();
	}
	
	@Override
	public void onUpdateColor(final Sprite pSprite) {
		final float[] bufferData = this.mBufferData;
		final float abgrPackedFloat = pSprite.getColor().getABGRPackedFloat();

		// Steps through every five-float slot in the whole capacity, not only the points last
		// written.
		for(int i = 0; i < bufferData.length; i += VERTEX_SIZE) {
			bufferData[i + OFFSET_COLOR] = abgrPackedFloat;
		}
		this.setDirtyOnHardware();
	}

	// Texture coordinates are written together with the vertices in writeVertices.
	@Override
	public void onUpdateTextureCoordinates(final Sprite pSprite) {
	}

	// Vertices are written explicitly through writeVertices.
	@Override
	public void onUpdateVertices(final Sprite pSprite) {
	}
}
