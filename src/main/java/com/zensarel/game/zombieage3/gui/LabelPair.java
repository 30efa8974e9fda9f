/*
 * Lays out a name text and a value text side by side, the name in the small font and the value in
 * the big one. setTexts chooses which part of a label goes where, based on which font can render
 * it, then puts the value right after the name's width. getWidth and getHeight report the pair's
 * combined size. Instances come only from create, which builds both texts before attaching the
 * pair to root.
 */
package com.zensarel.game.zombieage3.gui;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.utils.MultiLanguageManager;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;

/**
 * Two texts laid out side by side: a name text in a smaller font followed by a
 * value text in a bigger font.
 */
public class LabelPair extends Entity {
    private Text nameText;
    private Text valueText;

    private LabelPair() {
        super();
    }

    public static LabelPair create(SizedFont smallFont, SizedFont bigFont, IEntity root, int color) {
        LabelPair labelPair = new LabelPair();
        labelPair.init(smallFont, bigFont, color);

        if (root != null) {
            root.attachChild(labelPair);
        }
        return labelPair;
    }

    private void init(SizedFont smallFont, SizedFont bigFont, int color) {
        MiscUtils.tintEntity(this, color);

        nameText = EntityHelper.createTextColored("", 10, smallFont, this, color);

        // The name text is shifted down by a per-language number of scaled units: 2 for RU, 7.5
        // for VI, 3 for TH and 4 otherwise. With a SCALE_FACTOR of 2, VI gives 15.
        final int lang = RGame.getContext().getGameRef().getLanguage().getIndex();
        final float step;

        if (lang == MultiLanguageManager.Language.RU.getIndex()) {
            step = 2;
        } else if (lang == MultiLanguageManager.Language.VI.getIndex()) {
            step = 7.5f;
        } else if (lang == MultiLanguageManager.Language.TH.getIndex()) {
            step = 3;
        } else {
            step = 4;
        }

        nameText.setY(step * RGame.SCALE_FACTOR);
        valueText = EntityHelper.createTextColored("", 50, bigFont, this, color);
    }

    /**
     * Picks the first layout that fits. First choice is the whole label plus the number in the big
     * font. Next is the label in the small font with the number in the big one. Last is suffix
     * plus number, or just the number when suffix is null. A null or empty whole always goes to
     * the last case. For example, whole "Level " and number "5" show "Level 5" in the big font
     * when that font can render it.
     */
    public LabelPair setTexts(String whole, String number, String suffix) {
        boolean showAll = false;
        boolean nameFits = false;

        if (whole != null && whole.length() > 0) {
            showAll = EntityHelper.canRenderText(valueText.getFont(), whole);
            nameFits = EntityHelper.canRenderText(nameText.getFont(), whole);
        }

        if (showAll) {
            TextUtils.setTextTruncated(nameText, "");
            TextUtils.setTextTruncated(valueText, whole + number);
        } else {
            if (nameFits) {
                TextUtils.setTextTruncated(nameText, whole);
                TextUtils.setTextTruncated(valueText, number);
            } else {
                if (suffix != null) {
                    TextUtils.setTextTruncated(nameText, "");
                    TextUtils.setTextTruncated(valueText, suffix + number);
                } else {
                    TextUtils.setTextTruncated(nameText, "");
                    TextUtils.setTextTruncated(valueText, number);
                }
            }
        }

        // Places the value directly after the name text, whatever the name holds.
        valueText.setX(nameText.getWidth());
        return this;
    }

    public LabelPair setColor(int colorARGB) {
        MiscUtils.tintEntity(nameText, colorARGB);
        MiscUtils.tintEntity(valueText, colorARGB);
        MiscUtils.tintEntity(this, colorARGB);
        return this;
    }

    public float getHeight() {

        return Math.max(nameText.getHeight(), valueText.getHeight());
    }

    public float getWidth() {

        return nameText.getWidth() + valueText.getWidth();
    }
}
