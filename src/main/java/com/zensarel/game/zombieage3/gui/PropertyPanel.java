/*
 * Base for panels that build a stack of property rows next to a character frame that can show a
 * countdown. Each row is a slider bar with a label on its left, an animated value text on its
 * right and a signed delta text beyond that. Subclasses add rows in buildRows, which the
 * constructor calls, and later fill them by row index through setRowValue, setPrimaryValue and
 * setSecondaryValue. The three row arrays stay parallel, so one index addresses a bar and both of
 * its texts.
 */
package com.zensarel.game.zombieage3.gui;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.ui.SliderBar;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.FontManager;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.card.card.CharacterCard2;
import com.zensarel.game.zombieage3.utils.AnimatedNumberText;
import com.zensarel.game.zombieage3.utils.TimeCounter;
import com.zensarel.game.zombieage3.utils.TimeUtils;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;

/**
 * Panel of property rows, each with a progress bar, a label and value texts,
 * together with a character frame that can show a countdown.
 */
public abstract class PropertyPanel {

    private Array<SliderBar> rows = new Array<SliderBar>();
    private Array<Text> primaryTexts = new Array<Text>();
    private Array<Text> secondaryTexts = new Array<Text>();
    private IEntity root = new Entity();

    protected CharacterCard2 frame;
    protected TimeCounter countdown;
    protected boolean active = true;

    private float rowWidth;

    private Text primaryText(int index) {
        return primaryTexts.get(index);
    }

    private Text secondaryText(int index) {
        return secondaryTexts.get(index);
    }

    /**
     * Zero hides the text instead of showing 0.
     */
    private void showValue(Text target, int value) {
        if (value == 0) {
            target.setVisible(false);
        } else {
            target.setVisible(true);
            TextUtils.setTextTruncated(target, TimeUtils.formatWithCommas(value));
        }
    }

    /**
     * Nonzero values get an explicit sign before the comma-formatted magnitude: -250 becomes "-"
     * plus the formatted 250, and 40 becomes "+" plus the formatted 40.
     */
    private void showSignedValue(Text target, int value) {
        if (value == 0) {
            target.setVisible(false);
        } else {
            target.setVisible(true);
            TextUtils.setTextFormatted(target, "%s%s", value < 0 ? "-" : "+", TimeUtils.formatWithCommas(Math.abs(value)));
        }
    }

    /**
     * Each new row sits 27 scaled units below the previous one, because its y comes from the count
     * of rows already added. The label's right edge is 9 units left of the bar, the value text
     * starts 9 units right of it, and the delta text starts 66 units after the value. Label and
     * value are vertically centred on the bar, and the delta shares the value's y.
     */
    protected void addRow(String label) {
        SliderBar bar = SliderBar.newFromNames("property_progress1.png", "property_progress_bar.png", "property_progress_bar1.png")
                .addBehindSprite("property_progress", 0, 0);
        bar.setPosition(0, rows.size * 27 * RGame.SCALE_FACTOR);
        bar.setOrigin(0, 0);
        bar.setPercents(0, 0);
        root.attachChild(bar);

        SizedFont font50 = FontManager.getFont("font50.fnt");

        Text text1 = EntityHelper.createTextAutoSizeColored(label, font50, root, 0);
        text1.setPosition(bar.getX() - 9 * RGame.SCALE_FACTOR - text1.getWidth(), bar.getY() + bar.getHeight() / 2 - text1.getHeight() / 2);

        AnimatedNumberText text2 = new AnimatedNumberText(0, 0, font50, "", 6, RGame.vbo);
        MiscUtils.tintEntity(text2, 0);
        root.attachChild(text2);
        Text text3 = EntityHelper.createTextColored("100", 6, font50, root, 0xFF0000);
        text2.setPosition(bar.getX() + 9 * RGame.SCALE_FACTOR + bar.getWidth(), bar.getY() + bar.getHeight() / 2 - text2.getHeight() / 2);
        text3.setPosition(text2.getX() + 66 * RGame.SCALE_FACTOR, text2.getY());

        // Links the bar to its value text; setRowValue fetches the text back through
        // getValueListener.
        bar.setValueListenerChained(text2);
        rows.add(bar);
        primaryTexts.add(text2);
        secondaryTexts.add(text3);
    }

    protected SliderBar getRow(int index) {
        return rows.get(index);
    }

    abstract void buildRows();

    /**
     * buildRows runs inside this constructor, before any subclass field initializers, so it must
     * not rely on subclass fields. It must also add at least one row, since rowWidth is read from
     * row 0.
     */
    public PropertyPanel() {
        frame = new CharacterCard2(TextureCache.getRegion("char_frame2.png"));
        frame.setMode(1);
        buildRows();
        rowWidth = rows.get(0).getWidth();
    }

    public CharacterCard2 getFrame() {
        return frame;
    }

    public IEntity getRoot() {
        return root;
    }

    public float getRowWidth() {
        return rowWidth;
    }

    public boolean isCountdownActive() {
        return countdown != null && countdown.isRunning() && countdown.getRemainingMillis() > 0;
    }

    /**
     * Shows the remaining countdown time on the frame.
     *
     * @param count not used
     * @return true when the countdown has finished and was cleared
     */
    public boolean updateCountdown(float count) {

        // Returns true only once, because the finished countdown is cleared and later calls return
        // false. A countdown with no time left that is not yet finished leaves the frame
        // unchanged.
        if (countdown != null) {
            long remainingMillis = countdown.getRemainingMillis();

            if (remainingMillis > 0) {
                frame.setTitleText(TimeUtils.formatDuration(remainingMillis));
            } else if (countdown.isFinished()) {
                frame.setHighlighted(false);
                countdown = null;
                return true;
            }
        }
        return false;
    }

    public void resetRows() {
        for (int i = 0; i < rows.size; ++i) {
            rows.get(i).setPercents(0, 0);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Wide screens (camera ratio of 1.75 or more) use the compact layout: each row's delta text
     * sits 54 scaled units right of its value instead of 66.
     */
    public void setCompact(boolean compact) {
        // Only each delta text moves, relative to its value text; false restores the 66-unit
        // spacing addRow used.
        float gap = (compact ? 54 : 66) * RGame.SCALE_FACTOR;
        for (int i = 0; i < rows.size; ++i) {
            secondaryText(i).setX(primaryText(i).getX() + gap);
        }
    }

    protected void setPrimaryValue(int rowIndex, int value) {
        showValue(primaryText(rowIndex), value);
    }

    protected void setSecondaryValue(int rowIndex, int value) {
        showSignedValue(secondaryText(rowIndex), value);
    }

    /**
     * Without animation, the bar jumps to the given percents and the text to endValue. With
     * animation, only the text moves, counting from the value the bar resolves for those percents
     * up to endValue, and the bar is not touched here. isVertical picks text mode 0, otherwise
     * mode 1.
     */
    protected void setRowValue(int rowIndex, float percentCurrent, float percentIncrement, int endValue, boolean isAnim, boolean isVertical) {

        AnimatedNumberText animatedNumberText = getRow(rowIndex).getValueListener();

        animatedNumberText.setMode(isVertical ? 0 : 1);

        if (!isAnim) {
            getRow(rowIndex).setPercents(percentCurrent, percentIncrement);
            animatedNumberText.setValue(endValue);
        } else {
            animatedNumberText.animateTo(getRow(rowIndex).resolveValue(percentCurrent, percentIncrement, false), endValue);
        }
    }
}
