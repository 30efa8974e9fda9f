/*
 * Sprite for one texture region that is positioned by its center and applies flips by negating
 * scale and rotation rather than through the base flip flags. It also draws a list of attached
 * entities before or after itself according to their z-index. Attached entities are not scene
 * children: onManagedDraw renders them inside this sprite's transform, and onManagedUpdate ticks
 * them while the sprite is visible. The color is kept in a field so that alpha changes on
 * premultiplied textures can rescale it.
 */
package com.zensarel.game.fw.sprite;

import com.badlogic.gdx.utils.Array;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class TextureSprite extends RegionSprite
{
    public boolean colorEnabled = true;
    public boolean active = true;
    public boolean mirrored = false;
    protected Color color;
    protected boolean flippedHorizontal;
    protected boolean flippedVertical;
    protected float textureWidth;
    protected float textureHeight;
    protected float offsetX;
    protected float offsetY;
    /**
     * When true, onManagedDraw skips the sprite itself but still draws the attached entities.
     */
    private boolean skipBase;
    private Array<IEntity> attached;
    private String name;

    public TextureSprite(ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager)
    {
        super(0f, 0f, pTextureRegion, pVertexBufferObjectManager);

        this.textureWidth = pTextureRegion.getWidth();
        this.textureHeight = pTextureRegion.getHeight();

        this.setScaleCenter(getWidth() * 0.5f, getHeight() * 0.5f);
        this.setRotationCenter(getWidth() * 0.5f, getHeight() * 0.5f);

        // Base tint kept unscaled; setAlpha multiplies it for premultiplied-alpha textures.
        color = new Color(1, 1, 1);

        setIgnoreUpdate(true);
    }

    // Draws attached entities with negative z-index (lowerZ) or non-negative z-index
    private void drawAttached(final GLState pGLState, final Camera pCamera, boolean lowerZ)
    {
        if (attached == null)
        {
            return;
        }

        final int attachedSize = attached.size;
        if (attachedSize <= 0)
        {
            return;
        }

        // Pushing the matrix and applying this sprite's transformations makes attached entities
        // draw in its local space; the pop below restores the parent's matrix.
        pGLState.pushModelViewGLMatrix();
        {
            onApplyTransformations(pGLState);

            final Array<IEntity> attached = this.attached;

            for (int i = 0; i < attachedSize; i++)
            {
                IEntity child = attached.get(i);
                if (child != null)
                {
                    if (lowerZ)
                    {
                        if (child.getZIndex() < 0)
                        {
                            child.onDraw(pGLState, pCamera);
                        }
                    }
                    else
                    {
                        if (child.getZIndex() >= 0)
                        {
                            child.onDraw(pGLState, pCamera);
                        }
                    }
                }
            }
        }
        pGLState.popModelViewGLMatrix();
    }

    @Override
    public void setTextureRegion(ITextureRegion pTextureRegion)
    {
        boolean flippedHorizontal = this.flippedHorizontal;
        boolean flippedVertical = this.flippedVertical;
        // Flags are cleared before setScale so the scale is written without flip negation; the
        // saved flags are put back at the end.
        setFlippedHorizontal(false);
        setFlippedVertical(false);
        setScale(1f, 1f);

        super.setTextureRegion(pTextureRegion);

        this.textureWidth = pTextureRegion.getWidth();
        this.textureHeight = pTextureRegion.getHeight();

        this.setScaleCenter(getWidth() * 0.5f, getHeight() * 0.5f);
        this.setRotationCenter(getWidth() * 0.5f, getHeight() * 0.5f);

        setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        this.setFlippedHorizontal(flippedHorizontal);
        this.setFlippedVertical(flippedVertical);
    }

    public void attachEntity(IEntity e)
    {
        if (attached == null)
        {
            attached = new Array<IEntity>();
        }

        attached.add(e);
    }

    public void detachAll()
    {
        if (attached != null)
        {
            attached.clear();
        }
    }

    public String getName()
    {
        return name;
    }

    /**
     * Flip flags and mirrored are cleared before setRotation and setScale so those write unflipped
     * values, and colorEnabled is set before setColor so white is actually applied.
     */
    public void resetState()
    {
        colorEnabled = true;
        active = true;
        mirrored = false;
        setFlippedHorizontal(false);
        setFlippedVertical(false);
        setColor(1f, 1f, 1f);
        setPosition(0f, 0f);
        setRotation(0f);
        setScale(1f, 1f);
        setAlpha(1f);
        setOffset(0, 0);
    }

    public void setOffset(float pX, float pY)
    {
        this.offsetX = pX;
        this.offsetY = pY;
    }

    public TextureSprite setSkipBase(boolean skipBase)
    {
        this.skipBase = skipBase;
        return this;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Both offsets are mirrored on a flipped axis. Example: offsetX 5 and pOffsetX 10 with a
     * horizontal flip give center x = pX - 15.
     */
    public void setPositionWithOffset(float pX, float pY, float pOffsetX, float pOffsetY)
    {
        float offX = offsetX;
        float offY = offsetY;
        if (flippedHorizontal)
        {
            pOffsetX = -pOffsetX;
            offX = -offX;
        }

        if (flippedVertical)
        {
            pOffsetY = -pOffsetY;
            offY = -offY;
        }

        setPosition(pX + pOffsetX + offX, pY + pOffsetY + offY);
    }

    public void translate(float pOffsetX, float pOffsetY)
    {
        // Uses the base setPosition because this class's setPosition subtracts half the texture
        // size, which would shift the sprite by that amount on every call.
        super.setPosition(getX() + pOffsetX, getY() + pOffsetY);
    }

    public float getCenterY()
    {
        // Equals the y passed to setPosition: a 64x32 region set to (100, 50) stores mY 34, so
        // this returns 50.
        return this.mY + this.textureHeight * 0.5f;
    }

    public float getCenterX()
    {
        return this.mX + this.textureWidth * 0.5f;
    }

    @Override
    public boolean isFlippedHorizontal()
    {
        return this.flippedHorizontal;
    }

    @Override
    public boolean isFlippedVertical()
    {
        return this.flippedVertical;
    }

    @Override
    protected void onManagedDraw(final GLState pGLState, final Camera pCamera)
    {
        // Returns before drawing anything, including the attached entities.
        if (mTag == 1001)// no draw
        {
            return;
        }

        // Entities with negative z are drawn under the sprite, and the rest above it.
        drawAttached(pGLState, pCamera, true);

        if (!skipBase)
        {
            super.onManagedDraw(pGLState, pCamera);
        }

        drawAttached(pGLState, pCamera, false);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed)
    {
        // While the sprite is invisible, neither it nor its attached entities are updated.
        if (!isVisible())
        {
            return;
        }

        super.onManagedUpdate(pSecondsElapsed);

        if (attached != null)
        {
            int i = 0;
            int len = attached.size;

            for (; i < len; i++)
            {
                IUpdateHandler handler = attached.get(i);

                if (handler != null)
                {
                    handler.onUpdate(pSecondsElapsed);
                }
            }
        }
    }

    @Override
    public void reset()
    {
        colorEnabled = true;
        setAlpha(1f);
        super.reset();
    }

    @Override
    public void setAlpha(float pAlpha)
    {
        super.setAlpha(pAlpha);

        // With premultiplied alpha, the color channels are scaled by alpha from the stored base
        // color. Example: color (1, 0.5, 0) with alpha 0.5 gives (0.5, 0.25, 0).
        if (this.getTextureRegion().getTexture().getTextureOptions().mPreMultiplyAlpha == true)
        {
            super.setColor(color.getRed() * pAlpha, color.getGreen() * pAlpha, color.getBlue() * pAlpha);
        }
    }

    @Override
    public void setColor(float pRed, float pGreen, float pBlue)
    {
        // With color disabled, every call resets the tint to white, both stored and applied.
        if (!colorEnabled)
        {
            color.set(1, 1, 1);
            super.setColor(1, 1, 1);
            return;
        }

        super.setColor(pRed, pGreen, pBlue);

        color.set(pRed, pGreen, pBlue);
    }

    @Override
    public void setFlippedHorizontal(boolean pFlippedHorizontal)
    {
        // Only the flag is stored; the flip takes effect through the sign applied in setScaleX,
        // setScaleY and setRotation, so those must be called after a flag changes.
        this.flippedHorizontal = pFlippedHorizontal;
    }

    @Override
    public void setFlippedVertical(boolean pFlippedVertical)
    {
        this.flippedVertical = pFlippedVertical;
    }

    @Override
    public void setIgnoreUpdate(boolean pIgnoreUpdate)
    {
        // Any argument is replaced with false, so calls through this method never turn updates
        // off, including the constructor's call with true.
        super.setIgnoreUpdate(false);
    }

    @Override
    public void setPosition(float pX, float pY)
    {
        // Treats (pX, pY) as the sprite's center by shifting the top-left corner back by half the
        // texture size.
        super.setPosition(pX - this.textureWidth * 0.5f, pY - this.textureHeight * 0.5f);
    }

    @Override
    public void setRotation(float pRotation)
    {
        super.setRotation((flippedHorizontal || flippedVertical) ? -pRotation : pRotation);
    }

    @Override
    public void setScale(float pScaleX, float pScaleY)
    {
        setScaleX(pScaleX);
        setScaleY(pScaleY);
    }

    @Override
    public void setScaleX(float pScaleX)
    {
        // Mirroring and a horizontal flip each negate the scale, so the two together cancel: scale
        // 2 with both set stays 2.
        pScaleX = pScaleX * ((mirrored) ? -1 : 1);
        super.setScaleX(flippedHorizontal ? -pScaleX : pScaleX);
    }

    @Override
    public void setScaleY(float pScaleY)
    {
        super.setScaleY(flippedVertical ? -pScaleY : pScaleY);
    }

    @Override
    public void setVisible(boolean pVisible)
    {
        super.setVisible(pVisible);
    }

}
