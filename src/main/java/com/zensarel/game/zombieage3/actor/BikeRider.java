/*
 * BikeRider animates a rider on a bike, built from a cached sprite sheet whose parts are shown or
 * hidden from the gun and bike data handed to init. Its state lives in the name of the animation
 * that is playing: "rider" is the normal loop, "up" rises into the raised "rider1" pose, and
 * "down" returns to "rider". Hit, death and revive animations run on top of that loop and hand
 * control back through frame listeners. A looping engine sound is tracked by flags that
 * updateAnimationSpeed, setPaused and playDeath share. init must run before anything else, because
 * region loading reads both data objects.
 */
package com.zensarel.game.zombieage3.actor;

import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.FrameAnimationEntity;
import com.zensarel.game.fw.sprite.SpritePool;
import com.zensarel.game.fw.sprite.SpriteSheetData;
import com.zensarel.game.fw.sprite.TextureSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.MiscUtils;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.data.Bike;
import com.zensarel.game.zombieage3.data.Gun;
import com.zensarel.game.zombieage3.data.GunStats;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.call.Callback;
import org.andengine.util.texturepack.TexturePackTextureRegionLibrary;

public class BikeRider extends FrameAnimationEntity {

    private static final String RIDER_ANIM = "rider";
    private static final String UP_ANIM = "up";
    private static final String DOWN_ANIM = "down";
    private static final String DEAD_ANIM = "dead";
    private static final String RIDER1_ANIM = "rider1";
    private static final String REVIVE_ANIM = "revive";
    private static final String GET_HIT_2_ANIM = "get_hit_2";
    private static final String GET_HIT_1_ANIM = "get_hit_1";

    /**
     * Set by init from the GunStats argument; applyRiderData and load read it for sprite
     * visibility and gun level.
     */
    private Gun riderData;
    private Bike riderConfig;
    /**
     * True once updateAnimationSpeed has started the looping engine sound, so it starts only once
     * until playDeath or setPaused clears it.
     */
    private boolean engineSoundOn;
    private int engineSoundId;
    /**
     * Set by recoverToRider while "up" is still playing; raiseUp's listener reads it when "up"
     * ends to choose "down" instead of "rider1".
     */
    private boolean returnPending;
    /**
     * Death progress from 0 to 6, reported through playDeath's callback.
     */
    private int deathStage;
    /**
     * Guards playRevive's callback so it fires once per revive.
     */
    private boolean reviveDone;
    private boolean paused;

    public BikeRider(SpritePool spritePool, IEntity pParent) 
    {
        super(spritePool);
        // The rider attaches itself to the given parent as soon as it is built.
        pParent.attachChild(this);
    }

    /**
     * Wraps a tiled region in an AnimatedSprite cycling at 100 ms per frame and attaches it to the
     * part. It sets skipBase to true, which load reverses for non-fire parts.
     */
    private AnimatedSprite createAnimatedSprite(TextureSprite sprite, ITiledTextureRegion region) {
        AnimatedSprite animSprite = new AnimatedSprite(0, 0, region, RGame.vbo);
        animSprite.animate(100);
        sprite.attachEntity(animSprite);
        sprite.setSkipBase(true);
        return animSprite;
    }

    /**
     * Runs after load, because every pass works on the sprites list that load fills.
     */
    private void applyRiderData() {
        
        if(riderData != null){
            String [] hiddenSounds = riderData.getSounds();
            for (int i = 0; i < hiddenSounds.length; i++) {
                // Each name from getSounds is handed back to the gun with the index of the sprite
                // of that name and its position i.
                riderData.setAmmoCount(hiddenSounds[i], MiscUtils.indexOfSpriteName(hiddenSounds[i], sprites), i);
            }
            
            
            // check gun sprites
            int [] hiddenGunParts = riderData.getAmmoCounts();
            for (int i = 0; i < hiddenGunParts.length; i++) {
                // Entries of -1 are skipped; any other value is an index into sprites, and that
                // part is hidden.
                if(hiddenGunParts[i] != -1){
                    sprites.get(hiddenGunParts[i]).active = false;
                }
            }

            // check talents
           int [] talentParts = riderData.getTalentValues();
            // Talent parts are switched on after the gun pass, so a sprite listed in both ends up
            // active.
            for (int i = 0; i < talentParts.length; i++) {
                if(talentParts[i] != -1){
                    sprites.get(talentParts[i]).active = true;
                }
            }
        }

        if (riderConfig != null) {
            // check bike sprites
            String[] accessories = riderConfig.getAccessories();
            // Only parts that exist on this sheet are touched; each one is active exactly when its
            // name appears in the bike's accessories.
            for (int i = 0; i < CharacterActor.ALL_PARTS.length; i++) {
                String parName = CharacterActor.ALL_PARTS[i];
                TextureSprite sprite = getSpriteByName(parName);
                if (sprite != null) {
                    int idx = MiscUtils.indexOfString(parName, accessories);
                    sprite.active = idx != -1;
                }
            }
        }
    }

    private ITextureRegion getRiderRegion(String name) {
        // Both riderData and riderConfig are dereferenced here, so init must have set them before
        // any region is loaded.
        int bikeSkinId = riderData.getId();
        int accessorySkinId = riderConfig.getId();
        int ammoId = -1;
        int gunLevel = 0;
        
        if (riderData != null) {
            gunLevel = riderData.getLevel();
        }
        
        // The region comes from CharacterActor's shared loader, using the part name, the skin ids,
        // the gun level and the inherited texture library.
        ITextureRegion pRegion = CharacterActor.loadTextureRegion(name, bikeSkinId, ammoId, accessorySkinId, gunLevel, textureLibrary);

        return pRegion;
    }

    public Bike getRiderConfig() {
        return riderConfig;
    }

    public void playHit(boolean pHeavyHit) {
        String animName = getAnimationName();
        // Hits are ignored while the rider is raised or moving between poses.
        if (animName.equals(RIDER1_ANIM) || animName.equals(UP_ANIM) || animName.equals(DOWN_ANIM)) {
            return;
        }

        // Recovery is started from onRepeatFinished rather than onAnimationFinished, and
        // recoverToRider chooses the next animation.
        playTimesWithListener(pHeavyHit ? GET_HIT_2_ANIM : GET_HIT_1_ANIM, 0, new FrameListener() {

            @Override
            public void onFrameChanged(FrameAnimationEntity animation, int frameIndex) {
            }

            @Override
            public void onAnimationFinished(FrameAnimationEntity animation) {
            }

            @Override
            public void onAnimationStarted(FrameAnimationEntity animation) {
            }

            @Override
            public void onRepeatFinished(FrameAnimationEntity animation, int repeatCount) {
                recoverToRider();
            }
        });

    }

    

    public void playDeath(final Callback<Integer> onStage) {
        // Clearing engineSoundOn lets updateAnimationSpeed start the engine again later, once the
        // animation is no longer "dead".
        SoundManager.stopSound(engineSoundId);
        engineSoundOn = false;

        float fr = getDefaultFrameRate();
        // Death plays 20% faster than the default rate: for example, 20 fps becomes 24 fps.
        fr *= 1.2f;
        setFrameRate(fr);

        deathStage = 0;

        playTimesWithListener(DEAD_ANIM, 0, new FrameListener() {
            @Override
            public void onFrameChanged(FrameAnimationEntity animation, int frameIndex) {
                // Each branch also needs the previous stage, so stages fire one by one and none is
                // skipped. For example, if frames jump from 17 to 40, only stage 1 fires then, and
                // stage 2 fires on the next frame change because 41 > 38.
                if (frameIndex > 18 && deathStage == 0) {
                    deathStage = 1;
                    onStage.onCallback(deathStage);
                    SoundManager.playSound(75);
                } else if (frameIndex > 38 && deathStage == 1) {
                    SoundManager.playSound(76);
                    deathStage = 2;
                    onStage.onCallback(deathStage);
                } else if (frameIndex > 50 && deathStage == 2) {
                    deathStage = 3;
                    onStage.onCallback(deathStage);
                } else if (frameIndex > 56 && deathStage == 3) {
                    SoundManager.playSound(75);
                    deathStage = 4;
                    onStage.onCallback(deathStage);
                } else if (frameIndex > 60 && deathStage == 4) {
                    deathStage = 5;
                    onStage.onCallback(deathStage);
                }
            }

            @Override
            public void onAnimationFinished(FrameAnimationEntity animation) {
                // Stage 6 marks the end of the animation even if some middle stages never fired.
                deathStage = 6;
                onStage.onCallback(deathStage);
            }

            @Override
            public void onAnimationStarted(FrameAnimationEntity animation) {
            }

            @Override
            public void onRepeatFinished(FrameAnimationEntity animation, int repeatCount) {
            }
        });
    }

    @Override
    public void load(SpriteSheetData data, TexturePackTextureRegionLibrary library) {
        // After the base load, fire parts get an animated overlay and all other parts drop any
        // overlay from an earlier load.
        super.load(data, library);

        TextureSprite sprite;
        for (int i = 0; i < sprites.size; i++) {
            sprite = (TextureSprite) sprites.get(i);
            if (sprite == null) {
                continue;
            }
            String name = sprite.getName();
            if (MiscUtils.indexOfString(name, CharacterActor.FIRE_PARTS) != -1) {
                TiledTextureRegion region = null;
                int gunLevel = 0;
                if (riderData != null) {
                    gunLevel = riderData.getLevel();
                }
                // Lookup falls back from level-specific to level 0 to the bare name. For example,
                // a part "fire" at gun level 2 tries "fire_2", then "fire_0", then "fire".
                region = TextureCache.getTiledRegion(name + "_" + gunLevel);
                if (region == null) {
                    region = TextureCache.getTiledRegion(name + "_0");
                }
                if(region == null){
                    region = TextureCache.getTiledRegion(name);
                }
                createAnimatedSprite(sprite, region);
            } else {
                // Other parts are reset, so calling load again does not leave stale animated
                // children attached.
                sprite.detachAll();
                sprite.setSkipBase(false);
            }
        }
    }

    public boolean isRaised() {
        String animationName = getAnimationName();
        // "up" counts as raised while it is still rising, not only once "rider1" is reached.
        if (animationName.equals(UP_ANIM) || animationName.equals(RIDER1_ANIM)) {
            return true;
        }
        return false;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        // Pausing stops the engine sound. Resuming does not restart it here; the next
        // updateAnimationSpeed call does, because engineSoundOn is now false.
        if (paused) {
            Logger.info("SBikeRider::onPause() - engine sound off ");

            SoundManager.stopSound(engineSoundId);
            engineSoundOn = false;
        } else {
            Logger.info("SBikeRider::onPause() - engine sound on ");
        }
    }

    public void playRevive(final Callback<Void> onRevived) {
        // Reset before each revive so onRevived can fire again.
        reviveDone = false;

        float fr = getDefaultFrameRate();
        setFrameRate(fr);

        playTimesWithListener(REVIVE_ANIM, 0, new FrameListener() {
            @Override
            public void onFrameChanged(FrameAnimationEntity animation, int frameIndex) {
                // The reviveDone flag makes sure onRevived runs only once. It runs at frame 32 or
                // from onAnimationFinished, whichever comes first.
                if (!reviveDone && frameIndex >= 32) {
                    reviveDone = true;
                    if (onRevived != null) {
                        onRevived.onCallback(null);
                    }
                }

                // Sound 35 plays on four evenly spaced frames, and sound 74 plays once at frame
                // 28.
                if (frameIndex == 9 || frameIndex == 15 || frameIndex == 21 || frameIndex == 27) {
                    SoundManager.playSound(35);
                } else if(frameIndex == 28) {
                    SoundManager.playSound(74);
                }

            }

            @Override
            public void onAnimationFinished(FrameAnimationEntity animation) {
                if (!reviveDone) {
                    reviveDone = true;
                    if (onRevived != null) {
                        onRevived.onCallback(null);
                    }
                }
                // A revive always ends in the raised "rider1" pose, not in the plain "rider" loop.
                play(RIDER1_ANIM);
            }

            @Override
            public void onAnimationStarted(FrameAnimationEntity animation) {
            }

            @Override
            public void onRepeatFinished(FrameAnimationEntity animation, int repeatCount) {

            }
        });
    }

    public void init(GunStats sent, Bike bike) {
        // The cast throws ClassCastException if the stats are not a Gun.
        riderData = (Gun) sent;
        riderConfig = bike;

        // Both fields are assigned before load, because load and loadRegion read them.
        load(SpriteCache.getCached("gfx/game/bike_rider.json"), null);
        applyRiderData();
        play(RIDER_ANIM);

        engineSoundOn = false;
        // The id is only stored here; updateAnimationSpeed starts the sound.
        engineSoundId = riderConfig.getEngineSoundId();
        paused = false;
    }
 

    /**
     * From "rider1" it plays "down" and then "rider". During "up" it only sets returnPending, and
     * raiseUp's listener does the return. "rider", "revive" and "down" are left to finish; any
     * other animation switches straight to "rider".
     */
    public void recoverToRider() {
        float fr = getDefaultFrameRate();
        setFrameRate(fr);

        returnPending = false;

        String animationName = getAnimationName();

        if (animationName.equals(RIDER1_ANIM)) {
            playTimesWithListener(DOWN_ANIM, 0, new FrameListener() {
                @Override
                public void onFrameChanged(FrameAnimationEntity animation, int frameIndex) {
                }

                @Override
                public void onAnimationFinished(FrameAnimationEntity animation) {
                    play(RIDER_ANIM);
                }

                @Override
                public void onAnimationStarted(FrameAnimationEntity animation) {
                }

                @Override
                public void onRepeatFinished(FrameAnimationEntity animation, int repeatCount) {
                }
            });
        } else if (animationName.equals(UP_ANIM)) {
            returnPending = true;
        } else if (!animationName.equals(RIDER_ANIM)
                && !animationName.equals(REVIVE_ANIM)
                && !animationName.equals(DOWN_ANIM)) {
            play(RIDER_ANIM);
        }
    }

    /**
     * Returns true only when a new "up" animation starts. It is refused while raised, already
     * rising, lowering or reviving.
     */
    public boolean raiseUp() {
        float fr = getDefaultFrameRate();
        setFrameRate(fr);

        boolean raised = false;
        // Clears any return requested by an earlier rise, so this rise ends in "rider1" unless
        // recoverToRider runs again before "up" finishes.
        returnPending = false;

        String animationName = getAnimationName();
        if (!(animationName.equals(RIDER1_ANIM)
                || animationName.equals(DOWN_ANIM)
                || animationName.equals(UP_ANIM)
                || animationName.equals(REVIVE_ANIM))) {
            SoundManager.playSoundLooping(74, false);
            playTimesWithListener(UP_ANIM, 0, new FrameListener() {

                @Override
                public void onFrameChanged(FrameAnimationEntity animation, int frameIndex) {
                }

                @Override
                public void onAnimationFinished(FrameAnimationEntity animation) {
                    // Reading returnPending at the end of "up" lets a recover request made during
                    // the rise take effect without cutting the rise short.
                    if (returnPending) {
                        playTimesWithListener(DOWN_ANIM, 0, new FrameListener() {
                            @Override
                            public void onFrameChanged(FrameAnimationEntity animation, int frameIndex) {
                            }

                            @Override
                            public void onAnimationFinished(FrameAnimationEntity animation) {
                                play(RIDER_ANIM);
                            }

                            @Override
                            public void onAnimationStarted(FrameAnimationEntity animation) {
                            }

                            @Override
                            public void onRepeatFinished(FrameAnimationEntity animation, int repeatCount) {
                            }
                        });
                    } else {
                        play(RIDER1_ANIM);
                    }

                }

                @Override
                public void onAnimationStarted(FrameAnimationEntity animation) {
                }

                @Override
                public void onRepeatFinished(FrameAnimationEntity animation, int repeatCount) {
                }
            });

            raised = true;
        }

        return raised;
    }

    /**
     * Called each update with a vertical speed and a threshold. It scales the riding rate and
     * starts the engine sound if needed.
     */
    public void updateAnimationSpeed(float vy, float maxHeight) {
        float fr = getDefaultFrameRate();
        String animationName = getAnimationName();

        boolean rider = animationName.equals(RIDER_ANIM);
        boolean rider1 = animationName.equals(RIDER1_ANIM);
        // Any animation other than the two riding ones gets the default rate on each call,
        // including "dead", which overrides the 1.2x rate set by playDeath.
        boolean dead = animationName.equals(DEAD_ANIM);
        boolean revive = animationName.equals(REVIVE_ANIM);

        if (rider || rider1) {
            // speed up the riding animation above the threshold, by at most 2.5x
            if (vy > maxHeight) {
                // For example, with SCALE_FACTOR 1, maxHeight 100 and vy 400, the factor is 1 +
                // 300/600 = 1.5. With vy 1300 the factor is 3, which is capped to 2.5.
                float factor = 1f + (vy - maxHeight) / (RGame.SCALE_FACTOR * 600f);
                fr *= factor > 2.5f ? 2.5f : factor;
            }
            setFrameRate(fr);
        } else {
            setFrameRate(fr);
        }

        // The engine loop starts only when not paused, not already playing, and not dying or
        // reviving.
        if (!paused && !engineSoundOn && !dead && !revive) {
            engineSoundOn = true;
            Logger.info("SBikeRider::updateFps() - engine sound on ");

            SoundManager.playSoundLooping(engineSoundId, true);
        }
    }

    public void onTick(float pSecondsElapsed) {
        
    }

    @Override
    protected ITextureRegion loadRegion(String name) {
        return getRiderRegion(name);
    }

    @Override
    protected ITextureRegion findGlobalRegion(String name) {
        return getRiderRegion(name);
    }

}
