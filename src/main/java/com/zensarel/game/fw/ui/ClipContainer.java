/*
 * Clips drawing of this entity and its children to a rectangle given in its local units, using the
 * GL scissor test. The rectangle is set directly through setClipBounds and the setters, or derived
 * by applyAnchor from a scale and a full size. Each frame, onManagedDraw converts the rectangle to
 * surface pixels, draws, then restores the previous scissor box and test state.
 * setClipEnabled(false) makes drawing pass straight through.
 */
package com.zensarel.game.fw.ui;

import android.opengl.GLES20;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.opengl.util.GLState;
import org.andengine.util.Constants;

public class ClipContainer extends Entity
{
	public static final int SCALE_NONE = 0;
	public static final int SCALE_FIT = 1;

	public static final int ANCHOR_BOTTOM = 0;
	public static final int ANCHOR_RIGHT = 1;
	public static final int ANCHOR_LEFT = 2;
	public static final int ANCHOR_TOP = 3;

	protected int clipX;
	protected int clipY;
	protected int clipWidth;
	protected int clipHeight;
	private boolean clipEnabled = true;

	// The scissor box in force before this container's draw, restored after its children.
	private final int[] previousBox = new int[4];

	protected int anchor = 1; // default is ANCHOR_RIGHT
	/**
	 * Any nonzero value makes applyAnchor leave the clip rectangle unchanged.
	 */
	private int anchorLocked = 0;

	public ClipContainer(int x, int y, int width, int height)
	{
		super();
		setClipBounds(x, y, width, height);
	}

	/**
	 * Lets subclasses draw through the plain Entity path, with no scissor box set by this class.
	 */
	protected void drawUnclipped(GLState pGLState, Camera pCamera)
	{
		super.onManagedDraw(pGLState, pCamera);
	}

	public int getClipHeight()
	{
		return clipHeight;
	}

	public int getClipWidth()
	{
		return clipWidth;
	}

	public void setClipBounds(int x, int y, int width, int height)
	{
		this.clipX = x;
		this.clipY = y;
		this.clipWidth = width;
		this.clipHeight = height;
	}

	public void setClipEnabled(boolean clipEnabled)
	{
		this.clipEnabled = clipEnabled;
	}

	public void setAnchor(int anchor)
	{
		this.anchor = anchor;
	}

	public void setClipHeight(int height)
	{
		this.clipHeight = height;
	}

	public void setAnchorLocked(int anchorLock)
	{
		this.anchorLocked = anchorLock;
	}

	/**
	 * Keeps the full originalWidth x originalHeight area on one axis and shrinks the other axis by
	 * scale, keeping the anchor's side. Example: scale 0.5 on 400x300 gives 200x150. ANCHOR_RIGHT
	 * then yields x 200, width 200, height 300. ANCHOR_BOTTOM yields y 150, width 400, height 150.
	 * Any other anchor value changes nothing.
	 */
	public void applyAnchor(float scale, int orignalWidth, int originalHeight)
	{
		int newWidth = (int) (scale * orignalWidth);
		int newHeight = (int) (scale * originalHeight);

		switch (anchor)
		{
		case ANCHOR_BOTTOM:
			if (anchorLocked == 0)
			{
				clipX = 0;
				clipY = originalHeight - newHeight;

				clipWidth = orignalWidth;
				clipHeight = newHeight;
			}
			break;
		case ANCHOR_RIGHT:
			if (anchorLocked == 0)
			{
				clipX = orignalWidth - newWidth;
				clipY = 0;

				clipWidth = newWidth;
				clipHeight = originalHeight;
			}
			break;
		case ANCHOR_LEFT:
			if (anchorLocked == 0)
			{
				clipX = 0;
				clipY = 0;

				clipWidth = newWidth;
				clipHeight = originalHeight;
			}
			break;
		case ANCHOR_TOP:
			if (anchorLocked == 0)
			{
				clipX = 0;
				clipY = 0;

				clipWidth = orignalWidth;
				clipHeight = newHeight;
			}
			break;
		default:
			break;
		}
	}

	public void setClipWidth(int width)
	{
		this.clipWidth = width;
	}

	public void setClipX(int clipX)
	{
		this.clipX = clipX;
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera)
	{
		if (clipEnabled)
		{
			boolean wasEnabled = pGLState.enableScissorTest();

			// Only the local origin is converted. The clip size stays in scene units, so this
			// entity's own scale and rotation do not resize the box.
			float[] position = convertLocalToSceneCoordinates(0, 0);

			position[Constants.VERTEX_INDEX_X] -= pCamera.getXMin();
			position[Constants.VERTEX_INDEX_Y] -= pCamera.getYMin();

			// Scene-to-pixel factors. For example, an 800x480 camera on a 1600x960 surface gives 2
			// on each axis.
			float multFactorX = pCamera.getSurfaceWidth() / pCamera.getWidth();
			float multFactorY = pCamera.getSurfaceHeight() / pCamera.getHeight();

			int scissorX = (int) ((position[Constants.VERTEX_INDEX_X] + clipX) * multFactorX);
			// GL scissor coordinates start at the bottom-left, so Y is flipped against the camera
			// height. With factor 2, a 480-high camera, origin (100,50) and clip (10,20,200,100):
			// x=(100+10)*2=220, y=(480-50-20-100)*2=620, w=400, h=200.
			int scissorY = (int) ((pCamera.getHeight() - position[Constants.VERTEX_INDEX_Y] - clipY - clipHeight) * multFactorY);
			int scissorW = (int) (clipWidth * multFactorX);
			int scissorH = (int) (clipHeight * multFactorY);

			// The box is saved before the new one is set so the surrounding box can be put back
			// after the children draw. The new box replaces an outer one rather than intersecting
			// it.
			GLES20.glGetIntegerv(GLES20.GL_SCISSOR_BOX, previousBox, 0);

			GLES20.glScissor(scissorX, scissorY, scissorW, scissorH);

			super.onManagedDraw(pGLState, pCamera);

			GLES20.glScissor(previousBox[0], previousBox[1], previousBox[2], previousBox[3]);
			// Puts the scissor test back to its earlier on or off state, so a container drawn
			// inside another leaves the outer test as it found it.
			pGLState.setScissorTestEnabled(wasEnabled);
		}
		else
		{
			super.onManagedDraw(pGLState, pCamera);
		}

	}
}
