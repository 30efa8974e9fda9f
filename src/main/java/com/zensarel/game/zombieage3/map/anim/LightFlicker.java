/*
 * Blinks a map lamp on its own: create picks sprites by id, and onManagedUpdate sums frame time
 * and, when the current phase's random duration runs out, starts the opposite phase. Lit shows
 * litSprite and hides darkSprite, and dark does the reverse.
 */
package com.zensarel.game.zombieage3.map.anim;

import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.EntityHelper;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;

public class LightFlicker extends Entity {
    private Sprite litSprite;
    private Sprite darkSprite;
    // true = hiển thị sáng, false = hiển thị tối
    private boolean lit;

    /**
     * Phase lengths in seconds, redrawn at the start of each phase.
     */
    private float onDuration;
    private float offDuration;

    /**
     * Seconds since the current phase began; each phase start resets it to 0, so time past the
     * deadline is dropped, not carried over.
     */
    private float elapsed;

    private LightFlicker() {
    }

    /**
     * Returns null for an id that loadLight does not know, so callers must check before using the
     * result.
     */
    public static LightFlicker create(String id) {
        LightFlicker light = new LightFlicker();
        if (light.loadLight(id)) {
            return light;
        }
        return null;
    }

    private boolean loadLight(String id) {

        boolean loaded = true;

        // Ids are matched ignoring case. Only map120 gets a dark sprite; for the others the dark
        // phase just hides the lit sprite. The map120 lit sprite sits at SCALE_FACTOR times offset
        // / 1.33, e.g. about (-124.8, -9.8) when SCALE_FACTOR is 1.
        if (id.equalsIgnoreCase("map120")) {
            litSprite = EntityHelper.createSpriteOn("map120_2", this);
            float offset_x = -166f;
            float offset_y = -13f;
            litSprite.setPosition(RGame.SCALE_FACTOR * offset_x / 1.33f,
                    RGame.SCALE_FACTOR * offset_y / 1.33f);

            darkSprite = EntityHelper.createSpriteOn("map120", this);
        } else if (id.equalsIgnoreCase("map3_light_0")) {
            litSprite = EntityHelper.createSpriteOn("map3_light_0", this);
        } else if (id.equalsIgnoreCase("map11_light_0")) {
            litSprite = EntityHelper.createSpriteOn("map11_light_0", this);
        } else if (id.equalsIgnoreCase("map1_light_0")) {
            litSprite = EntityHelper.createSpriteOn("map1_light_0", this);
        } else if (id.equalsIgnoreCase("map4_light_0")) {
            litSprite = EntityHelper.createSpriteOn("map4_light_0", this);
        } else if (id.equalsIgnoreCase("map6_light_0")) {
            litSprite = EntityHelper.createSpriteOn("map6_light_0", this);
        } else if (id.equalsIgnoreCase("map13_light_0")) {
            litSprite = EntityHelper.createSpriteOn("map13_light_0", this);
        } else if (id.equalsIgnoreCase("map15_light_0")) {
            litSprite = EntityHelper.createSpriteOn("map15_light_0", this);
        } else if (id.equalsIgnoreCase("map17_light_0")) {
            litSprite = EntityHelper.createSpriteOn("map17_light_0", this);
        } else {
            loaded = false;
        }

        if (loaded) {
            if (MathUtils.randomBoolean()) {
                startOnPhase();
            } else {
                startOffPhase();
            }
        }

        return loaded;
    }

    /**
     * darkSprite is null except for map120, hence both null checks.
     */
    private void updateVisibility() {
        if (litSprite != null) {
            litSprite.setVisible(lit);
        }
        if (darkSprite != null) {
            darkSprite.setVisible(!lit);
        }
    }

    // "tắt đèn"
    public void startOffPhase() {
        // random(0, 9) yields one of 10 integers, so chance < 8 is an 80% case: a 0.1 to 0.2 s
        // flicker; otherwise a 5 to 15 s outage.
        int chance = MathUtils.random(0, 9);
        if (chance < 8) {
            offDuration = MathUtils.random(0.1f, 0.2f);
        } else {
            offDuration = MathUtils.random(5f, 15f);
        }

        elapsed = 0;

        lit = false;
        updateVisibility();

    }

    // "mở đèn"
    public void startOnPhase() {
        // Mirror of the off phase: 80% of the time the light stays on 5 to 15 s, 20% of the time
        // only 0.1 to 0.2 s.
        int chance = MathUtils.random(0, 9);
        if (chance < 8) {
            onDuration = MathUtils.random(5f, 15f);
        } else {
            onDuration = MathUtils.random(0.1f, 0.2f);
        }

        elapsed = 0;

        lit = true;
        updateVisibility();

    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);

        elapsed += pSecondsElapsed;

        // These are separate ifs. After switching to dark here, elapsed is 0 and offDuration is at
        // least 0.1, so the next test cannot flip the light back in the same frame.
        if (lit) { // đang ở trạng thái sáng
            if (elapsed >= onDuration) {
                startOffPhase();
            }
        }

        if (!lit) { // đang ở trạng thái tối
            if (elapsed >= offDuration) {
                startOnPhase();
            }
        }

    }
}
