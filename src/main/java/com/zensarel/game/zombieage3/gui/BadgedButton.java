/*
 * A pressable sprite that swaps among hide, show and disabled textures and dims itself with a
 * translucent black overlay while pressed. It can also carry a CountBadge, whose wrapper is placed
 * at the button's top-right corner and given the count.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.Logger;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A {@link PressableSprite} that can carry a {@link CountBadge}.
 */
public class BadgedButton extends PressableSprite {
    private Rectangle overlay;
    private ITextureRegion showRegion;
    private ITextureRegion hideRegion;
    private ITextureRegion disabledRegion;
    private CountBadge tab;

    public BadgedButton(float pX, float pY, ITextureRegion hideRegion, ITextureRegion showRegion, ITextureRegion disabledRegion,
            VertexBufferObjectManager vbo) {
        super(pX, pY, hideRegion, vbo);

        this.showRegion = showRegion;
        this.hideRegion = hideRegion;
        this.disabledRegion = disabledRegion;

        overlay = new Rectangle(0, 0, hideRegion.getWidth(), hideRegion.getHeight(), RGame.vbo);
        overlay.setColor(0f, 0f, 0f, 0.6f);
        overlay.setVisible(false);
        attachChild(overlay);
    }

    @Override
    protected void applyPressedScale() {
        if (overlay != null) {
            overlay.setVisible(true);
        }

        // Without a show region the texture stays as it is, and only the overlay marks the press.
        if (showRegion == null) {
            return;
        }

        setTextureRegion(showRegion);
    }

    @Override
    protected void applyNormalScale() {
        if (overlay != null) {
            overlay.setVisible(false);
        }

        if (hideRegion == null) {
            return;
        }

        setTextureRegion(hideRegion);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            applyNormalScale();
        } else {
            if (disabledRegion != null) {
                setTextureRegion(disabledRegion);
            }
        }

        super.setEnabled(enabled);
    }

    @Override
    public boolean isFocusable() {
        return isVisible();
    }

    @Override
    public void setMode(int quantity) {
        if (tab != null) {
            tab.wrapper.setX(getX() + getWidth() - tab.getWidth() * 0.5f);
            tab.wrapper.setY(getY() - tab.getHeight() * 0.5f + 6 * RGame.SCALE_FACTOR);
            tab.setCount(quantity);

            Logger.info("Tab::setQuantity() quantity ", quantity, tab.isVisible());
        }
    }

    @Override
    public BadgedButton attachBadge(CountBadge tab) {
        this.tab = tab;
        this.tab.setVisible(false);
        this.tab.setAnimated(false);
        this.tab.wrapper.setZIndex(this.getZIndex() + 1);

        setMode(0);

        return this;
    }

    /**
     * Unlike setEnabled(false), deactivate and activate skip the texture swap and change only the
     * enabled state.
     */
    public void deactivate() {
        super.setEnabled(false);
    }

    public void activate() {
        super.setEnabled(true);
    }

    public void setRegionsDefault(ITextureRegion normal, ITextureRegion press) {
        setRegions(normal, press, null);
    }

    /**
     * Takes effect at once: an enabled button shows the new hide region, and a disabled one
     * reapplies the new disabled region. setRegionsDefault passes null for that region, so a
     * disabled button then keeps its current texture.
     */
    public void setRegions(ITextureRegion hideRegion, ITextureRegion showRegion, ITextureRegion disabledRegion) {
        this.showRegion = showRegion;
        this.hideRegion = hideRegion;
        this.disabledRegion = disabledRegion;
        if (enabled)
            applyNormalScale();
        else setEnabled(enabled);
    }
}
