/*
 * A state button that can hold a frame sprite under a count badge. They are stacked by z-index
 * (frame 0, badge 10) and positioned in the slot's own coordinates.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.sprite.RegionSprite;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A {@link StateButton} that can hold an extra sprite and a count badge.
 */
public class CardSlot extends StateButton {
    private CountBadge tab;

    private RegionSprite frameSprite;

    /**
     * Passes a null disabled region to the full constructor.
     */
    public CardSlot(float pX, float pY, ITextureRegion normalRegion, ITextureRegion pressedRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        this(pX, pY, normalRegion, pressedRegion, null, pVertexBufferObjectManager);

    }

    public CardSlot(float pX, float pY, ITextureRegion normalRegion, ITextureRegion pressedRegion, ITextureRegion disabledRegion,
            VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, normalRegion, pressedRegion, disabledRegion, pVertexBufferObjectManager);
    }

    /**
     * Does nothing until attachSprite has supplied a frame sprite.
     */
    public void setFrameRegion(ITextureRegion region) {
        if (frameSprite != null) {
            frameSprite.setTextureRegion(region);
        }
    }

    public void attachSprite(float x, float y, RegionSprite sprite) {
        this.frameSprite = sprite;

        attachChild(frameSprite);
        frameSprite.setZIndex(0);
        // sortChildren applies the new z-index now, so the frame draws below children with a
        // higher index such as the badge wrapper.
        sortChildren();
        frameSprite.setPosition(x, y);
    }

    public void attachTab(float x, float y, CountBadge tab) {
        this.tab = tab;

        attachChild(tab.wrapper);
        this.tab.wrapper.setZIndex(10);
        sortChildren();
        this.tab.wrapper.setPosition(x, y);
    }

    /**
     * Ignored when no badge has been attached.
     */
    public void setTabQuantity(int quantity) {
        if (tab != null) {
            tab.setCount(quantity);
        }
    }

}
