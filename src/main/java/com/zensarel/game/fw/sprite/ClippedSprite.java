/*
 * Draws a sprite that shows only part of its texture, cut back from one edge by the fraction given
 * to setPercent. setPercent rebuilds the four corners from the full rectangle and moves one edge
 * according to mode and direction. In the FROM_END cases it also shifts the sprite away from its
 * stored origin. It then uploads positions and matching texture coordinates to a
 * SpriteBufferObject, which draw renders as a triangle fan.
 */
package com.zensarel.game.fw.sprite;

import android.opengl.GLES20;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.shader.PositionColorTextureCoordinatesShaderProgram;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ClippedSprite extends Sprite {
	public static final int SHRINK_BOTTOM = 0;
	public static final int SHRINK_LEFT = 1;
	public static final int SHRINK_RIGHT = 2;
	public static final int SHRINK_TOP = 3;

	public static final int FROM_START = 0;
	public static final int FROM_END = 1;
	
	/**
	 * Fraction of the width or height that stays visible; it starts at 0.
	 */
	private float percent;
	/**
	 * Position given to the constructor. The FROM_END cases place the sprite relative to it, so
	 * later moves must go through this origin rather than setPosition.
	 */
	private float originX;
	private float originY;
	
	private float[] vertexXs;
	private float[] vertexYs;
	private int vertexCount = 4;
	
	protected int mode;
	private int direction;

    public ClippedSprite(float pX, float pY, ITextureRegion pTextureRegion, int mode, int direction, VertexBufferObjectManager vertexBufferObjectManager) 
    {
    	// The buffer has room for 100 floats; four points at five floats each use 20.
    	super(0, 0, pTextureRegion, new SpriteBufferObject(vertexBufferObjectManager, 100), PositionColorTextureCoordinatesShaderProgram.getInstance());
    	setRotationCenter(mWidth * 0.5f, mHeight * 0.5f);
    	
    	vertexXs = new float[4];
    	vertexYs = new float[4];
			
    	this.mode = mode;
    	originX = pX;
    	originY = pY;
    	setPosition(originX, originY);
    	percent = 0;
    	this.direction = direction;
	}
    
    private void resetVertices() {
    	vertexXs[0] = 0;
    	vertexXs[1] = mWidth;
    	vertexXs[2] = mWidth;
    	vertexXs[3] = 0;
    	
    	vertexYs[0] = 0;
    	vertexYs[1] = 0;
    	vertexYs[2] = mHeight;
    	vertexYs[3] = mHeight;
    }
    
    private void uploadVertices(float[] vertexXs2, float[] vertexYs2) 
    {
    	vertexCount = vertexXs2.length;
		((SpriteBufferObject) getVertexBufferObject()).writeVertices(vertexXs2, vertexYs2, this.getTextureRegion(), getColor().getABGRPackedFloat());
	}
    
    public void setMode(int pMode) 
    {
    	mode = pMode;
    }

	@Override
	protected void draw(GLState pGLState, Camera pCamera) {
		// Draws only the uploaded points. The corners are stored in order around the rectangle, so
		// a fan of 4 points forms two triangles covering the kept area.
		mSpriteVertexBufferObject.draw(GLES20.GL_TRIANGLE_FAN, vertexCount);
	}
	
	public void setPercent(float pPercent) {
		// An unchanged value returns early, so nothing is recomputed or re-uploaded.
		if (percent == pPercent) {
			return;
		}
		percent = pPercent;
		
		float width = mWidth * percent;
		float height = mHeight * percent;
		
		resetVertices();
		
		// Example with mHeight 100 and percent 0.25, so height is 25. SHRINK_BOTTOM FROM_START
		// moves the top edge to y 75, showing the texture's bottom quarter in place. FROM_END
		// keeps y 0 to 25, the top quarter, and moves the sprite down by 75 so its lower edge
		// stays where the full sprite's edge was.
		switch (mode) {
		case SHRINK_BOTTOM:
			if (direction == FROM_START) {
				vertexYs[1] = vertexYs[0] = mHeight - height;
			} else {
				vertexYs[2] = height;
				vertexYs[3] = height;

				setY(originY + mHeight - height);
			}
			break;
		case SHRINK_LEFT:
			if (direction == FROM_START) {
				vertexXs[3] = vertexXs[0] = mWidth - width;
			} else {
				vertexXs[1] = width;
				vertexXs[2] = width;
				
				setX(originX + mWidth - width);
			}
			break;
		case SHRINK_RIGHT:
			if (direction == FROM_START) {
				vertexXs[1] = width;
				vertexXs[2] = width;
			} else {
				vertexXs[3] = vertexXs[0] = mWidth - width;

				setX(originX - mWidth + width);
			}
			break;
		case SHRINK_TOP:
			if (direction == FROM_START) {
				vertexYs[2] = height;
				vertexYs[3] = height;
			} else {
				vertexYs[1] = vertexYs[0] = mHeight - height;

				setY(originY - mHeight + height);
			}
			break;
		}
			
		// Texture coordinates are derived from these same positions, so moving an edge crops the
		// image instead of squeezing it.
		uploadVertices(vertexXs, vertexYs);
	}
	
	public float getPercent() {
		return percent;
	}
}
