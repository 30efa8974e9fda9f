/*
 * Drives one pooled air-strike projectile through a climb, a hidden wait, a warning and a dive,
 * then applies its blast. launch starts the climb, and onManagedUpdate moves the sprite each frame
 * until it passes the camera's top edge, then hides it and counts elapsed time against the delay.
 * Three seconds before the delay ends it picks a random target and shows a pulsing marker there.
 * When the delay ends, the sprite reappears above the camera over the target and drops straight
 * down; once its bottom reaches the target Y, onImpact spawns the explosion and damages nearby
 * blockers, and the sprite returns itself to ExplosivePool. Both flight phases leave a trail of
 * fading smoke puffs taken from that pool.
 */
package com.zensarel.game.zombieage3.sprite;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.zensarel.game.fw.activity.RGame;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuartIn;

import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.sprite.FrameAnimationEntity.FrameListener;
import com.zensarel.game.fw.sprite.PhysicsSprite;
import com.zensarel.game.fw.sprite.RegionSprite;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.zombieage3.actor.Actor;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.data.MissionWorld;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.ExplosionPool;
import com.zensarel.game.zombieage3.pool.ExplosivePool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.utils.WeatherManager;

public class AirStrikeSprite extends RegionSprite {

    /**
     * Speed in pixels per second for both the climb and the dive, scaled with the screen.
     */
    private static final float LAUNCH_SPEED = 1400 * RGame.SCALE_FACTOR;
    private float velocityY;
    private float velocityX;
    private float targetX;
    private float targetY;
    private int level;
    /**
     * True during the climb that launch starts; impacting marks the later straight dive.
     */
    private boolean falling;
    private boolean impacting;
    private float strikeDelay;
    /**
     * Seconds to wait after the climb ends before diving; the wait block only runs while this is
     * positive.
     */
    private float warningTime;
    private float elapsed;
    /**
     * Marker from ExplosionPool, held from its creation until onImpact frees it; null also means
     * the target has not been chosen yet.
     */
    private FrameAnimationEntity warningEffect = null;

    public AirStrikeSprite(final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pTextureRegion, pVertexBufferObjectManager);
    }

    /**
     * Frees the marker, plays the sound, queues a delayed explosion at the sprite's horizontal
     * centre and targetY one layer above it, then damages every blocker inside the blast.
     */
    public void onImpact() {
        if (warningEffect != null) {
            ExplosionPool.getInstance().freeAnimation(warningEffect);
            warningEffect = null;
        }
        SoundManager.playSound(7);
        ExplosionPool.getInstance().obtainDelayedExplosion(true, 1.2f, mX + getWidth() * 0.5f, targetY, mZIndex + 1);

        Array<Actor> blockers = ZombiePool.getInstance().getBlockers();
        int size = blockers.size;
        float safePowAreaSqr = (int) (90000 * (RGame.SCALE_FACTOR * RGame.SCALE_FACTOR)); // 300px radius
        Actor actor;
        float distSqr, damage, hit;
        for (int i = size - 1; i >= 0; i--) {
            actor = blockers.get(i);
            damage = actor.getFootX() - targetX;
            hit = actor.getFootY() - targetY;
            // elliptical blast area, flattened vertically
            distSqr = damage * damage / safePowAreaSqr + 4 * hit * hit / safePowAreaSqr;
            // Each axis is normalised by the radius, and the vertical term is multiplied by 4, so
            // the ellipse reaches half as far vertically; with SCALE_FACTOR 1 an actor 150px to
            // the side gives 22500/90000 = 0.25, while 150px straight below gives 4*22500/90000 =
            // 1, on the edge and still hit, since only values above 1 are skipped.
            if (distSqr > 1f) {
                continue;
            }
            // Thresholds are the squares of 0.25, 0.5 and 0.75, giving four rings; hit is level
            // times 5, 3, 2 or 1 and damage is a random roll, reusing the two distance variables.
            // The 0.25 example above falls in the second ring: hit level*3, damage 60 to 90. With
            // level left at 0, every hit is 0.
            if (distSqr <= 0.0625) {
                hit = level * 5;
                damage = MathUtils.random(90, 120);
            } else if (distSqr <= 0.25f) {
                hit = level * 3;
                damage = MathUtils.random(60, 90);
            } else if (distSqr <= 0.5625f) {
                hit = level * 2;
                damage = MathUtils.random(30, 60);
            } else {
                hit = level * 1;
                damage = MathUtils.random(0, 30);
            }

            // The damage roll is scaled by SCALE_FACTOR; the last argument is 1 for actors right
            // of targetX and -1 otherwise, including exactly on it.
            actor.applyDamage((int) hit, 0, 0, damage * RGame.SCALE_FACTOR, actor.getFootX() - targetX > 0 ? 1
                    : -1);
        }
    }

    /**
     * Picks a tilt of 5 to 15 degrees, negated when asRight, and splits LAUNCH_SPEED into a Y
     * component that is always negative, toward the edge tested in onManagedUpdate, and an X
     * component that takes the tilt's sign. delayTime counts from when the climb ends, not from
     * this call.
     */
    public void launch(boolean asRight, float delayTime) {
        setRotationCenter(getWidth() / 2, getHeight() / 2);
        float angle = MathUtils.random(5, 15) * (asRight ? -1 : 1);
        velocityY = -Math.abs(MathUtils.cosDeg(angle) * LAUNCH_SPEED);
        velocityX = MathUtils.sinDeg(angle) * LAUNCH_SPEED;
        setRotation(angle + 180);
        falling = true;
        warningTime = delayTime;
        elapsed = 0;
        impacting = false;
        warningEffect = null;
    }

    /**
     * The level set here scales the hit values in onImpact.
     */
    public void configure(int level, float strikeDelay) {
        this.level = level;
        this.strikeDelay = strikeDelay;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);

        // Climb: the climb ends and the sprite is hidden once it is two of its own heights beyond
        // the camera's top edge (centre Y minus CAMERA_HALF_HEIGHT).
        if (falling) {
            float newX = mX + velocityX * pSecondsElapsed;
            float newY = mY + velocityY * pSecondsElapsed;
            setPosition(newX, newY);
            if (newY + getHeight() * 2 <= RGame.getContext().getCamera().getCenterY() - RGame.CAMERA_HALF_HEIGHT) {
                falling = false;
                setVisible(false);
            }

            // One puff per frame, at the sprite's bottom centre plus up to 12 scaled px, one layer
            // behind; it still spawns on the frame the climb ends.
            final PhysicsSprite smoke = ExplosivePool.getInstance().obtainExplosion();
            smoke.setZIndex(getZIndex() - 1);
            smoke.setPosition(mX + getWidth() * 0.5f - smoke.getWidth() * 0.5f, mY + getHeight() + MathUtils.random(
                    0, 12) * RGame.SCALE_FACTOR);
            smoke.setVisible(false);
            smoke.setScale(MathUtils.random(0.3f, 0.5f));
            smoke.setAlpha(1);

            // The puff stays hidden for 0.01 s, then shows and fades from alpha 1 to 0.25 over 0.2
            // to 0.4 s and goes back to the pool when the fade ends; meanwhile it grows 1.5 to 2
            // times in 0.05 to 0.1 s, then shrinks to 0 in 0.25 to 0.4 s.
            smoke.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.01f,
                    new IEntityModifierListener() {

                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            smoke.setVisible(true);
                            smoke.registerEntityModifier(new AlphaModifier(MathUtils.random(0.2f, 0.4f), 1f, 0.25f,
                                    new IEntityModifierListener() {

                                        @Override
                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                        }

                                        @Override
                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                            ExplosivePool.getInstance().freeEffect((PhysicsSprite) pItem);
                                        }
                                    }, EaseQuartIn.getInstance()));

                            float scaleX = MathUtils.random(1.5f, 2f);
                            smoke.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(MathUtils
                                    .random(0.05f, 0.1f), smoke.getScaleX(), smoke.getScaleX() * scaleX),
                                    new ScaleModifier(MathUtils.random(0.25f, 0.4f), smoke.getScaleX() * scaleX, 0)));
                        }
                    })));
        }

        // elapsed starts counting on the frame the climb ends. With delayTime 5 the marker appears
        // at 2 s and the dive starts at 5 s; with a delay under 3 the marker appears on the first
        // wait frame.
        if (!falling && warningTime > 0) {
            elapsed += pSecondsElapsed;
            if (elapsed >= warningTime - 3 && warningEffect == null) {
                GunnerActor gunnerActor = BackupPool.getInstance().getPlayer();
                float left;
                float right;

                // Mode 3 uses fixed margins inside the camera bounds (150 left, 510 right,
                // scaled). Other modes use a camera-width window centred on the player, kept 60
                // scaled px inside the bounds; for example, with SCALE_FACTOR 1 and cameraMinX 0,
                // a left edge of 20 becomes 60.
                if (MissionManager.getInstance().getCurrentHandler().getMode() == 3) {
                    left = gunnerActor.getCameraMinX() + 150 * RGame.SCALE_FACTOR;
                    right = gunnerActor.getCameraMaxX() - 510 * RGame.SCALE_FACTOR;
                } else {
                    left = gunnerActor.getX() - RGame.CAMERA_HALF_WIDTH;
                    right = gunnerActor.getX() + RGame.CAMERA_HALF_WIDTH;
                    if (left < gunnerActor.getCameraMinX() + 60 * RGame.SCALE_FACTOR) {
                        left = gunnerActor.getCameraMinX() + 60 * RGame.SCALE_FACTOR;
                    }
                    if (right > gunnerActor.getCameraMaxX() - 60 * RGame.SCALE_FACTOR) {
                        right = gunnerActor.getCameraMaxX() - 60 * RGame.SCALE_FACTOR;
                    }
                }

                targetX = MathUtils.random(left, right); // left -> right is damage Area

                // The row falls between middleY plus 30 and topY minus 30 scaled px.
                targetY = MathUtils.random(CharacterActor.middleY + 30 * RGame.SCALE_FACTOR, CharacterActor.topY - 30
                        * RGame.SCALE_FACTOR);

                warningEffect = ExplosionPool.getInstance().obtainAnimation("gfx/game/skill_15.json");
                warningEffect.setScale(1);
                warningEffect.setAlpha(1f);

                if ((WeatherManager.getInstance().getWeatherId() == 2
                        || WeatherManager.getInstance().getWeatherId() == 0)
                        && MissionWorld.getInstance().getCurrentMission().getMapInfo().getId() != 6) {
                    warningEffect.setColor(0.8f, 0, 0);
                } else {
                    warningEffect.setColor(1f, 1f, 1f);
                }

                warningEffect.setColor(0.75f, 0, 0);
                warningEffect.setPosition(targetX, targetY);
                warningEffect.setZIndex(-10);
                warningEffect.setFrameRate(warningEffect.getDefaultFrameRate());
                // After each loop the frame rate rises by 4 until it is at least twice the
                // default, and the scale grows by 0.2, so the marker speeds up and swells while it
                // waits.
                warningEffect.playTimesWithListener("active", -1, new FrameListener() {

                    @Override
                    public void onRepeatFinished(FrameAnimationEntity sprite, int loop) {
                        if (sprite.getFrameRate() < sprite.getDefaultFrameRate() * 2) {
                            sprite.setFrameRate(sprite.getFrameRate() + 4);
                        }
                        warningEffect.setScale(warningEffect.getScaleX() + 0.2f);
                    }

                    @Override
                    public void onFrameChanged(FrameAnimationEntity sprite, int frame) {
                    }

                    @Override
                    public void onAnimationFinished(FrameAnimationEntity sprite) {
                    }

                    @Override
                    public void onAnimationStarted(FrameAnimationEntity sprite) {
                    }
                });
            }

            // Setting warningTime to -1 stops the wait block. The sprite reappears two heights
            // above the camera top over targetX, takes targetY as its z index so it sorts with
            // that row, and falls straight down at LAUNCH_SPEED.
            if (elapsed >= warningTime) {
                warningTime = -1;
                setVisible(true);
                setPosition(targetX - getWidth() / 2, RGame.getContext().getCamera().getCenterY() - RGame.CAMERA_HALF_HEIGHT
                        - getHeight() * 2);
                setZIndex((int) targetY);
                setRotationCenter(getWidth() / 2, getHeight() / 2);

                velocityY = LAUNCH_SPEED;
                velocityX = 0;
                setRotation(0);
                impacting = true;
            }
        }

        if (impacting) {
            float newX = mX + velocityX * pSecondsElapsed;
            float newY = mY + velocityY * pSecondsElapsed;
            setPosition(newX, newY);

            // Impact happens once the bottom edge reaches targetY; the sprite then frees itself,
            // though this frame's puff below is still spawned.
            if (newY + getHeight() >= targetY) {
                onImpact();
                impacting = false;
                ExplosivePool.getInstance().freeBomb(this);
            }

            // Dive puffs sit above the sprite, trailing it as it falls, with up to 3 scaled px of
            // jitter, and animate like the climb puffs.
            final PhysicsSprite smoke = ExplosivePool.getInstance().obtainExplosion();
            smoke.setZIndex(getZIndex() - 1);
            smoke.setVisible(false);
            smoke.setScale(MathUtils.random(0.3f, 0.5f));
            smoke.setPosition(mX + getWidth() * 0.5f - smoke.getWidth() * 0.5f, mY - smoke.getHeightScaled()
                    - MathUtils.random(0, 3) * RGame.SCALE_FACTOR);

            smoke.setRotation(0);
            smoke.setAlpha(1);
            smoke.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.01f,
                    new IEntityModifierListener() {

                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            smoke.setVisible(true);
                            smoke.registerEntityModifier(new AlphaModifier(MathUtils.random(0.2f, 0.4f), 1f, 0.25f,
                                    new IEntityModifierListener() {

                                        @Override
                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                        }

                                        @Override
                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                            ExplosivePool.getInstance().freeEffect((PhysicsSprite) pItem);
                                        }
                                    }, EaseQuartIn.getInstance()));

                            float scaleX = MathUtils.random(1.5f, 2f);
                            smoke.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(MathUtils
                                    .random(0.05f, 0.1f), smoke.getScaleX(), smoke.getScaleX() * scaleX),
                                    new ScaleModifier(MathUtils.random(0.25f, 0.4f), smoke.getScaleX() * scaleX, 0)));
                        }
                    })));

        }
    }

    /**
     * Clearing both phase flags and the wait keeps a pooled sprite idle until launch is called
     * again.
     */
    @Override
    public void reset() {
        falling = false;
        impacting = false;
        warningTime = -1;
        velocityX = 0;

        super.reset();
    }
}
