/*
 * A pressable sprite that shows one of two textures, on or off, with isOn reporting the state
 * setSelected last chose. It carries a white, centred text label. create starts it on the off
 * texture in the off state and attaches the press listener.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.PressableSprite;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;

import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.HorizontalAlign;

/**
 * A sprite button that switches between an on and an off texture and carries a
 * text label.
 */
public class ToggleButton extends PressableSprite {
    private ITextureRegion onRegion;
    private ITextureRegion offRegion;
    private boolean stateOn;
    private Text label;

    public ToggleButton(ITextureRegion region) {
        super(0, 0, region, 1f, 1f, RGame.vbo);
    }

    public static ToggleButton create(String onName, String offName, String defaultLabel, SizedFont font,
            PressableSprite.PressListener listener) {
        ToggleButton radioButton = new ToggleButton(EntityHelper.loadRegion(offName));
        radioButton.init(onName, offName, defaultLabel, font);
        radioButton.setListener(listener);

        return radioButton;
    }

    private void init(String onName, String offName, String label, SizedFont font) {
        this.onRegion = EntityHelper.loadRegion(onName);
        this.offRegion = EntityHelper.loadRegion(offName);

        this.label = EntityHelper.createTextFull(label, 50, font, this, 0xFFFFFF, new TextOptions(HorizontalAlign.CENTER));
    }

    public boolean isOn() {
        return stateOn;
    }

    /**
     * Reads the current state from which texture is showing, before the regions are replaced. It
     * then reapplies that state, so the button keeps its on or off look with the new textures.
     */
    public ToggleButton setTextures(String onName, String offName) {
        boolean selected = getTextureRegion() == this.onRegion;
        this.onRegion = EntityHelper.loadRegion(onName);
        this.offRegion = EntityHelper.loadRegion(offName);
        setSelected(selected);
        return this;
    }

    /**
     * When centred, the label is aligned to the button. Otherwise its bottom-right corner sits 6
     * scaled units from the right edge and 4.5 from the bottom: a 100-wide button with a 30-wide
     * label at SCALE_FACTOR 1 puts it at x 64.
     */
    public ToggleButton setLabel(String labelText, boolean centered) {
        TextUtils.setTextTruncated(label, labelText);

        if (centered) {
            EntityHelper.alignTo(label, this, 0);
        } else {
            label.setPosition(this.getWidth() - label.getWidth() - 6 * RGame.SCALE_FACTOR, this.getHeight() - label.getHeight() - 4.5f
                    * RGame.SCALE_FACTOR);
        }

        return this;
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            setTextureRegion(onRegion);
            stateOn = true;
        } else {
            setTextureRegion(offRegion);
            stateOn = false;
        }
    }
}
