/*
 * Shows an energy group as a tiled sprite with a text label. The sprite's frame follows the
 * group's energy, and the label shows its refill text. All counters share static state set up by
 * initStatics. initStatics must run before create, because create adds the counter to the shared
 * instances list and init registers the shared blink timer on it. A StateListener, if set, hears
 * each applied or empty state.
 */
package com.zensarel.game.zombieage3.gui;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.EntityHelper;
import com.zensarel.game.fw.utils.SizedFont;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.zombieage3.datasaver.GameEnergyGroup;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * An animated sprite with a text label that shows the state of a
 * {@link GameEnergyGroup}.
 */
public class AnimatedCounter extends Entity {
    /**
     * Every counter made through create.
     */
    private static Array<AnimatedCounter> instances;
    /**
     * One 0.5-second timer shared by all counters; it is registered as an update handler on each
     * one.
     */
    private static TimerHandler blinkTimer;
    private static int animMode;
    private static boolean active;

    private StateListener listener;

    public static void initStatics() {
        animMode = -1;
        instances = new Array<AnimatedCounter>();
        // The callback resets the timer so it fires again every 0.5 seconds, then calls
        // setBlinking(false).
        blinkTimer = new TimerHandler(0.5f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler timerHandler) {
                timerHandler.reset();
                setBlinking(false);
            }
        });
    }

    public static interface StateListener {
        public void onStateApplied(GameEnergyGroup group);

        public void onStateEmpty(GameEnergyGroup group);

    }

    private Text label;
    private AnimatedSprite sprite;
    private String[] frameNames;

    public static AnimatedCounter create(String[] frameNames, SizedFont font, IEntity root) {
        AnimatedCounter counter = new AnimatedCounter();
        counter.init(frameNames, font, root);
        instances.add(counter);
        return counter;
    }

    /**
     * frameNames must hold at least one name, since regions[0] supplies the texture for the tiled
     * region; each name becomes one tile, in array order.
     */
    private void init(String[] frameNames, SizedFont font, IEntity root) {
        this.frameNames = frameNames;
        ITextureRegion[] regions = new ITextureRegion[frameNames.length];
        for (int i = 0; i < regions.length; ++i) {
            regions[i] = EntityHelper.loadRegion(this.frameNames[i]);
        }

        TiledTextureRegion tiledRegion = new TiledTextureRegion(regions[0].getTexture(), regions);
        sprite = new AnimatedSprite(0, 0, tiledRegion, RGame.vbo);

        attachChild(sprite);

        // Starts on the last tile, the same frame applyState shows for a full group when it does
        // not animate.
        sprite.setCurrentTileIndex(frameNames.length - 1);
        label = EntityHelper.createTextColored("1120", 20, font, this, 0);

        if (root != null) {
            root.attachChild(this);
        }

        registerUpdateHandler(blinkTimer);
    }

    /**
     * A full group either animates at 50 ms per frame (when animMode is 0) or shows the last tile,
     * and its label shows the refill text. Otherwise the tile is the energy clamped to the last
     * index: with 4 frames, an energy of 2 shows tile 2 and an energy of 9 shows tile 3.
     */
    private void applyState(GameEnergyGroup group) {
        if (group.isFull()) {
            if (animMode == 0) {
                sprite.animate(50, 0);
            } else {
                sprite.stopAnimation();
                sprite.setCurrentTileIndex(frameNames.length - 1);
            }

            TextUtils.setTextTruncated(label, group.getRefillText());
        } else {
            sprite.stopAnimation();
            sprite.setCurrentTileIndex(Math.min(group.getEnergy(), frameNames.length - 1));
        }

        if (listener != null) {
            listener.onStateApplied(group);
        }
    }

    /**
     * Only a group that is not full updates the label and notifies onStateEmpty; a full group
     * changes nothing.
     */
    private void applyEmpty(GameEnergyGroup group) {
        if (!group.isFull()) {
            TextUtils.setTextTruncated(label, group.getRefillText());
            if (listener != null) {
                listener.onStateEmpty(group);
            }
        }
    }

    private static void setBlinking(boolean enabled) {
    }

    public AnimatedSprite getSprite() {
        return sprite;
    }

    public Text getLabel() {
        return label;
    }

    public boolean isBlinking() {
        return active;
    }

    public void startBlinking() {
        setBlinking(true);
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }
}
