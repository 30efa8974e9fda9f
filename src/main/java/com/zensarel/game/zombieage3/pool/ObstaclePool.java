/*
 * Keeps a single pool of reusable Obstacle sprites for the game scene and places them as random
 * obstacles, TNT, lucky slots, barrier rows and rock rows. initBoxes must run before any spawn,
 * because every spawn method reads the static box tables to set bounds and to offset the spawn
 * point. create must run before getInstance returns anything. Each spawn takes a sprite from the
 * libGDX Pool, configures it, and records it by id in spritesById, in allSprites and in at most
 * one category list. When MultiplayerConstants.sendTarget is 1, most spawns also send a
 * LargeStateMessage, and the "ById"/"At" methods rebuild the same sprites from received ids.
 * freeSprite undoes that registration and parks the sprite for reuse.
 */
package com.zensarel.game.zombieage3.pool;

import android.util.SparseArray;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.TextUtils;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.LargeStateMessage;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.sprite.Obstacle;

import balance.ItemLogic;

import org.andengine.entity.IEntity;

public class ObstaclePool {
    /**
     * Set only by create, and each create call replaces it; getInstance returns null until create
     * has run.
     */
    private static ObstaclePool instance;

    private GameScene scene;
    /**
     * Counts Obstacles constructed by the pool's newObject, not sprites in use; nothing decrements
     * it and freeAll6 does not reset it.
     */
    private int createdCount;
    /**
     * Shared tag for the three sprites of one row. spawnBarrierRow and spawnBarrierRowAt increment
     * it before tagging, the rock methods after; freeAll6 leaves it unchanged.
     */
    private int groupCounter;
    /**
     * Last locally allocated id. Pre-increment means the first id after a reset is 1. The "ById"
     * and "At" methods take ids from their caller and leave this counter alone.
     */
    private int lastSpriteId;
    private Pool<Obstacle> spritePool;
    /**
     * Keyed by reward id. A put with an existing key replaces the mapping, which is why freeSprite
     * checks identity before removing.
     */
    private SparseArray<Obstacle> spritesById;
    /**
     * Every registered sprite goes in here, whatever its category; getCollisionSide and
     * snapToSprite scan it in insertion order.
     */
    private Array<Obstacle> allSprites;
    private Array<Obstacle> tntSprites;
    private Array<Obstacle> luckySprites;
    /**
     * Holds rock-row sprites as well as barrier-row sprites, because both spawnRockBarrier
     * variants add every lane to it.
     */
    private Array<Obstacle> barrierSprites;
    /**
     * One row per obstacle type 0..10. Elements 0 and 1 are subtracted from the spawn point when
     * positioning, and the whole row is handed to Obstacle.setBounds.
     */
    private static float[][] obstacleBoxes;
    /**
     * Four rows, read by the stage subtype in obtainTNT and always row 0 in obtainTNTById.
     */
    private static float[][] tntBoxes;
    /**
     * Seven rows, read by the stage subtype in both lucky-slot methods, so the subtype must stay
     * within 0..6 there.
     */
    private static float[][] luckyBoxes;
    /**
     * Three rows, one per lane index i of a barrier or rock row.
     */
    private static float[][] barrierBoxes;
    /**
     * -1 means no obstacle has been chosen yet, so obtainObstacle excludes no type on the first
     * call or after freeAll6.
     */
    private int lastObstacleType = -1;
    /**
     * Scratch list reused across obtainObstacle calls and cleared at the start of each one.
     */
    private Array<Integer> candidateTypes = new Array<Integer>();
    /**
     * Starts true. A flyingOnly call draws ground types when it is true and flying types when it
     * is false; any ground draw sets it false. From a reset, successive flyingOnly calls therefore
     * go ground, flying, ground, flying.
     */
    private boolean nextHalfFlag = true;

    /**
     * Builds all four tables new on each call, so calling it again rescales from the literal
     * values rather than compounding the scale.
     */
    public static void initBoxes() {
        obstacleBoxes = new float[][] {
                { 55f, 67f, 50f, 14f, 0 }, // 0
                { 52f, 81f, 50f, 12f, 0 }, // 1
                { 56f, 101f, 39f, 12f, 0 }, // 2
                { 53f, 91f, 44f, 12f, 0 }, // 3
                { 44f, 77f, 44f, 14f, 0 }, // 4
                { 52f, 90f, 49f, 16f, 0 }, // 5
                { 54f, 114f, 30f, 10f, 0 }, // 6
                { 43f, 105f, 38f, 14f, 0 }, // 7
                { 62f, 70f, 55f, 16f, 0 }, // 8
                { 46f, 105f, 43f, 16f, 0 }, // 9
                { 46f, 104f, 43f, 16f, 0 } // 10
        };
        // Scales every element in place, including the trailing 0, which stays 0. For example, row
        // 0 at SCALE_FACTOR 1.33 gets a first offset of 55 * 1.33 = 73.15.
        for (int i = 0; i < obstacleBoxes.length; i++) {
            for (int j = 0; j < obstacleBoxes[i].length; j++) {
                obstacleBoxes[i][j] *= RGame.SCALE_FACTOR;
            }
        }

        // Indexed by stage theme index in obtainTNT, so the theme index has to stay within 0..3.
        tntBoxes = new float[][] {
                {70f * RGame.SCALE_FACTOR, 207 * RGame.SCALE_FACTOR, 63f * RGame.SCALE_FACTOR,
                        22 * RGame.SCALE_FACTOR, 0 },
                {86f * RGame.SCALE_FACTOR, 187f * RGame.SCALE_FACTOR, 78f * RGame.SCALE_FACTOR,
                        21 * RGame.SCALE_FACTOR, 0 },
                {86f * RGame.SCALE_FACTOR, 187f * RGame.SCALE_FACTOR, 78f * RGame.SCALE_FACTOR,
                        21 * RGame.SCALE_FACTOR, 0 }, {102f * RGame.SCALE_FACTOR, 187 * RGame.SCALE_FACTOR,
                        67f * RGame.SCALE_FACTOR, 19 * RGame.SCALE_FACTOR, 0 } };

        // Every lane gets the same width and height (60 by 60 before scaling); only the first
        // offset differs, 72, 52 and 32 for lanes 0, 1 and 2.
        barrierBoxes = new float[][] {
                { 72f * RGame.SCALE_FACTOR, 145f * RGame.SCALE_FACTOR, 60f * RGame.SCALE_FACTOR,
                        60f * RGame.SCALE_FACTOR, 0 }, { 52f * RGame.SCALE_FACTOR,
                        145f * RGame.SCALE_FACTOR, 60f * RGame.SCALE_FACTOR,
                        60f * RGame.SCALE_FACTOR, 0 }, { 32f * RGame.SCALE_FACTOR,
                        145f * RGame.SCALE_FACTOR, 60f * RGame.SCALE_FACTOR,
                        60f * RGame.SCALE_FACTOR, 0 } };
        // Rows 0-3 and 6 are near-identical; rows 4 and 5 are larger.
        luckyBoxes = new float[][] {
                { 68f * RGame.SCALE_FACTOR, 145f * RGame.SCALE_FACTOR, 60f * RGame.SCALE_FACTOR,
                        15f * RGame.SCALE_FACTOR, 0 }, { 68f * RGame.SCALE_FACTOR,
                        145f * RGame.SCALE_FACTOR, 60f * RGame.SCALE_FACTOR,
                        15f * RGame.SCALE_FACTOR, 0 }, { 69f * RGame.SCALE_FACTOR,
                        139f * RGame.SCALE_FACTOR, 60f * RGame.SCALE_FACTOR,
                        15f * RGame.SCALE_FACTOR, 0 }, { 69f * RGame.SCALE_FACTOR,
                        139f * RGame.SCALE_FACTOR, 60f * RGame.SCALE_FACTOR,
                        15f * RGame.SCALE_FACTOR, 0 }, { 82f * RGame.SCALE_FACTOR,
                        157f * RGame.SCALE_FACTOR, 80f * RGame.SCALE_FACTOR,
                        24f * RGame.SCALE_FACTOR, 0 }, { 68f * RGame.SCALE_FACTOR,
                        172f * RGame.SCALE_FACTOR, 62f * RGame.SCALE_FACTOR,
                        16f * RGame.SCALE_FACTOR, 0 }, { 69f * RGame.SCALE_FACTOR,
                        139f * RGame.SCALE_FACTOR, 60f * RGame.SCALE_FACTOR,
                        15f * RGame.SCALE_FACTOR, 0 } };
    }

    public static ObstaclePool getInstance() {
        return instance;
    }

    /**
     * Private so that instances come only through create. The anonymous pool captures pLayer, so
     * every Obstacle it ever builds is attached, with its progress bar, to that one layer.
     */
    private ObstaclePool(final IEntity pLayer, GameScene scene) {
        this.scene = scene;
        createdCount = 0;
        lastSpriteId = 0;
        spritesById = new SparseArray<Obstacle>();
        allSprites = new Array<Obstacle>();
        tntSprites = new Array<Obstacle>();
        luckySprites = new Array<Obstacle>();
        barrierSprites = new Array<Obstacle>();
        // libGDX Pool.obtain reuses a freed object when one exists and calls newObject only when
        // the free list is empty, so createdCount grows only with peak demand.
        spritePool = new Pool<Obstacle>() {
            @Override
            protected Obstacle newObject() {
                // The obs_0 texture is only a starting image; every spawn method sets its own
                // texture region.
                Obstacle pSprite = new Obstacle(TextureCache.getRegion("obs_0.png"));
                pSprite.attachTo(pLayer);
                pSprite.attachProgressBar(pLayer);
                createdCount++;
                return pSprite;
            }
        };
    }

    public static ObstaclePool create(IEntity pLayer, GameScene scene) {
        instance = new ObstaclePool(pLayer, scene);
        return instance;
    }

    /**
     * Returns null when sendTarget is -1. The id argument is used only in the outgoing message,
     * and the texture, bounds and variant all follow the current stage subtype.
     */
    public Obstacle obtainTNT(final int id, final float spawnX, final float spawnY) {
        if (MultiplayerConstants.sendTarget == -1) {
            return null;
        }

        Logger.info("ObstaclesPool::obtainTNT()");
        Obstacle sprite = spritePool.obtain();
        // freeSprite does not clear entity modifiers, so a reused sprite could still carry the
        // ones from its last use.
        sprite.clearEntityModifiers();

        // The subtype indexes the four-row tntBoxes, so it must be 0..3 here.
        int type = MissionManager.getInstance().getCurrentHandler().getStage().getSubType();
        sprite.setTextureRegion(TextureCache.getRegion(TextUtils.format("tnt%d.png", type)));
        sprite.setVariant(type);
        sprite.setVisible(true);
        sprite.setBounds(tntBoxes[type]);
        sprite.setCollidable(false);
        sprite.setRepairable(true);

        // enable sprite listener
        sprite.setListener(scene);
        sprite.setIgnoreUpdate(false);

        // Type 12 differs from obstacle types 0..10 and from the BARRIER, LUCKY and ROCK codes.
        sprite.setType(12);
        sprite.setBonusEnabled(false);
        sprite.setMaxHealth(ItemLogic.calcBigDamage());
        // Subtracts the box offsets so the given point sits at that offset inside the sprite.
        // Subtype 1 at SCALE_FACTOR 1 places it at (spawnX - 86, spawnY - 187).
        sprite.setPosition(spawnX - tntBoxes[type][0], spawnY - tntBoxes[type][1]);
        // Using y as the z index layers sprites by their vertical position.
        sprite.setZIndex((int) (sprite.getY()));
        // Pre-increment: if lastSpriteId was 4, this sprite gets id 5, and the same 5 goes into
        // the map and the message.
        sprite.setRewardId(++lastSpriteId);

        spritesById.put(lastSpriteId, sprite);
        allSprites.add(sprite);
        tntSprites.add(sprite);

        // Sent after the id is assigned, so the message carries the sprite's own id, as
        // obtainTNTById expects. Its second value, 4, sets this apart from the 0, 1, 2 and 3 used
        // by the obstacle, barrier-row, rock-row and lucky-slot messages. It carries the raw spawn
        // point, not the offset position.
        if (MultiplayerConstants.sendTarget == 1) {
            LargeStateMessage largeStateMessage = (LargeStateMessage) MessageDispatcher.getInstance()
                    .createMessage((byte) 14);
            largeStateMessage.setValues(lastSpriteId, 4, 0, id,
                    0, 0, spawnX, spawnY);
            MessageDispatcher.getInstance().sendMessage(largeStateMessage);
        }

        return sprite;
    }

    /**
     * Peer-side counterpart of obtainTNT. It uses the received id instead of lastSpriteId and
     * always uses box 0 and the "tnt.png" texture, whatever the theme.
     */
    public Obstacle obtainTNTById(final int spriteId, final int groupId, final float spawnX,
                                  final float spawnY) {
        Logger.info("ObstaclesPool::obtainTNT()");

        // Unlike obtainTNT, this neither clears entity modifiers nor sets a variant on the reused
        // sprite.
        Obstacle sprite = spritePool.obtain();
        int type = 0;
        sprite.setTextureRegion(TextureCache.getRegion("tnt.png"));
        sprite.setVisible(true);
        sprite.setBounds(tntBoxes[type]);
        sprite.setCollidable(false);
        sprite.setRepairable(true);

        // enable sprite listener
        sprite.setListener(scene);
        sprite.setIgnoreUpdate(false);

        sprite.setType(12);

        sprite.setBonusEnabled(false);
        sprite.setMaxHealth(ItemLogic.calcBigDamage());
        sprite.setPosition(spawnX - tntBoxes[type][0], spawnY - tntBoxes[type][1]);
        sprite.setZIndex((int) (sprite.getY()));
        // The given id is used as is and lastSpriteId does not change. A put with an id already
        // present replaces that entry in spritesById.
        sprite.setRewardId(spriteId);

        spritesById.put(spriteId, sprite);
        allSprites.add(sprite);
        tntSprites.add(sprite);
        return sprite;
    }

    /**
     * Walks backwards because freeSprite removes entries from spritesById, which would shift
     * indices not yet visited. A sprite at x = 100 with width 50 is freed for leftBound 200, since
     * 150 < 200.
     */
    public void freeOffScreen(float leftBound) {
        for (int i = spritesById.size() - 1; i >= 0; i--) {
            final Obstacle sprite = spritesById.valueAt(i);
            if (sprite.getX() + sprite.getWidth() < leftBound) {
                freeSprite(sprite);
            }
        }
    }

    /**
     * Returns the side of the first sprite in allSprites whose hit box vertically spans py
     * (strictly) and whose centre lies within ph + pw + radiusX horizontally. It returns 1 when
     * that centre is to the right of px, -1 when it is left or level with px, and 0 when no sprite
     * matches. For example, centre 300, px 250 and a reach of 60 give dx = 50 < 60 and return 1.
     */
    public int getCollisionSide(float px, float py, float pw, float ph) {
        for (Obstacle sprite : allSprites) {
            float[] box = sprite.getHitBox();

            float dx = sprite.getCenterX() - px;
            if (py > box[2] && py < box[3]
                    && Math.abs(dx) < ph + pw + sprite.getRadiusX()) {
                return dx > 0 ? 1 : (-1);
            }
        }
        return 0;
    }

    /**
     * Undoes every registration made by the spawn methods and parks the sprite hidden at (-500,
     * -500) with updates ignored. Category lists are searched with equals, not identity.
     */
    public void freeSprite(final Obstacle sprite) {
        tntSprites.removeValue(sprite, false);
        luckySprites.removeValue(sprite, false);
        barrierSprites.removeValue(sprite, false);
        // Removes the id entry only if it still points at this sprite; a later spawn under the
        // same id may have replaced it, and that newer entry must survive.
        if (spritesById.get(sprite.getRewardId()) == sprite) {
            spritesById.remove(sprite.getRewardId());
        }
        allSprites.removeValue(sprite, false);
        spritePool.free(sprite);
        // A freed sprite stops reporting to the scene, and the zombie link set by the barrier-row
        // methods is dropped. The collidable and repairable flags are not reset here.
        sprite.setListener(null);
        sprite.setZombie(null);
        sprite.setFlippedHorizontal(false);
        sprite.setColor(1, 1, 1);
        sprite.setVisible(false);
        sprite.setPosition(-500, -500);
        sprite.setDestroyed(false);
        sprite.setIgnoreUpdate(true);

        sprite.setRepairIcon(null);

    }

    /**
     * Frees everything in allSprites, then clears the lists and resets the type
     * alternation and id counter for a fresh round.
     */
    public void freeAll6() {
        // Captures the size and walks backwards because freeSprite shrinks allSprites during the
        // loop.
        final int size = allSprites.size;
        for (int i = size - 1; i >= 0; i--) {
            final Obstacle sprite = allSprites.get(i);
            freeSprite(sprite);
        }

        Logger.info("ObstaclesPool::freeAll() size = ", size);

        // After the loop these calls drop any entries that were not reached through allSprites.
        barrierSprites.clear();
        tntSprites.clear();
        luckySprites.clear();
        allSprites.clear();
        spritesById.clear();

        nextHalfFlag = true;
        lastObstacleType = -1;
        lastSpriteId = 0;
    }

    /**
     * Walks backwards because freeSprite removes each sprite from barrierSprites; rock-row sprites
     * are in this list too, so they are freed as well.
     */
    public void freeBarriers() {
        for (int i = barrierSprites.size - 1; i >= 0; i--) {
            freeSprite(barrierSprites.get(i));
        }
    }

    /**
     * Frees sprites that are not repairable and start past the scene's right bound: barrier-row
     * sprites, rock lanes, and obtainObstacleAt sprites with spriteType 0 or 2. Walks backwards
     * because freeSprite removes map entries.
     */
    public void freeUnattackableAhead() {
        for (int i = spritesById.size() - 1; i >= 0; i--) {
            final Obstacle sprite = spritesById.valueAt(i);
            if (!sprite.isRepairable() && sprite.getX() > scene.getRightBound()) {
                freeSprite(sprite);
                Logger.info("ObstaclePool::freeUnAttackableObstaclesAHead() --- OHO!!!!!");
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers change the pool's state; the
     * same holds for the other list getters.
     */
    public Array<Obstacle> getBarrierSprites() {
        return barrierSprites;
    }

    /**
     * SparseArray.get returns null when no sprite holds that id.
     */
    public Obstacle getSprite(final int id) {
        return spritesById.get(id);
    }

    public Array<Obstacle> getAllSprites() {
        return allSprites;
    }

    public int getCreatedCount() {
        return createdCount;
    }

    public Array<Obstacle> getLuckySprites() {
        return luckySprites;
    }

    public Array<Obstacle> getTntSprites() {
        return tntSprites;
    }

    /**
     * Hit box elements 0..1 are treated as the x range and 2..3 as the y range, with strict
     * bounds. The first containing sprite wins. A box {100, 200, 50, 80} with point (150, 60)
     * yields {100, 50}; a point inside no box comes back unchanged, and each call returns a new
     * array.
     */
    public float[] snapToSprite(float spawnX, float spawnY) {
        for (Obstacle sprite : allSprites) {
            float[] box = sprite.getHitBox();
            if (spawnX > box[0] && spawnX < box[1] && spawnY > box[2] && spawnY < box[3]) {
                return new float[] { box[0], box[2] };
            }
        }
        return new float[] { spawnX, spawnY };
    }

    /**
     * Returns startX unchanged when level is below 1 or the sub-group step is below 2. Otherwise
     * it may place spike groups in up to three slots and returns startX plus the largest slot
     * offset used, or plus 0 if no slot spawned. None of these spikes is sent in a message.
     */
    public float spawnObstacleWave(int level, float startX) {
        if (level < 1 || GameData.getInstance().getPlayerStats().getSubGroup().getCurrentStep() < 2) {
            return startX;
        }

        float maxX = 0;
        int type = MathUtils.random(0, 2);
        int laneInt = 0;
        // random(0, 99) below 10 happens for 10 of 100 values, so one wave in ten uses an outer
        // lane. The chosen lane serves the whole wave.
        if (10 > MathUtils.random(0, 99)) {
            if (MathUtils.randomBoolean()) {
                laneInt = Obstacle.LANE_Y[0];
            } else {
                laneInt = Obstacle.LANE_Y[Obstacle.LANE_Y.length - 1];
            }

        } else {
            // MathUtils.random with ints is inclusive, so this picks any lane except the first and
            // last.
            laneInt = Obstacle.LANE_Y[MathUtils.random(1, Obstacle.LANE_Y.length - 2)];
        }

        float lane = laneInt;

        int barrierSeed = 0;

        // chance is the roll a slot must beat: level 1 gives 55, so seeds 56..99 spawn, 44
        // percent. barrierSeed picks the barrier slot, but only values 0..2 match a slot. At level
        // 1 that is 3 of 7 outcomes; from level 18 on, every outcome matches.
        int chance = 0;
        if (level < 3) {
            barrierSeed = MathUtils.random(0, 6);
            chance = 55;
        } else if (level < 6) {
            barrierSeed = MathUtils.random(0, 5);
            chance = 50;

        } else if (level < 9) {
            barrierSeed = MathUtils.random(0, 5);
            chance = 45;

        } else if (level < 12) {
            barrierSeed = MathUtils.random(0, 4);
            chance = 40;

        } else if (level < 15) {
            barrierSeed = MathUtils.random(0, 4);
            chance = 35;

        } else if (level < 18) {
            barrierSeed = MathUtils.random(0, 3);
            chance = 30;

        } else {
            barrierSeed = MathUtils.random(0, 2);
            chance = 25;

        }

        int barrierPos = barrierSeed;

        // -1 matches no slot index, so before the tutorial is done every group uses type 4 spikes.
        if (!GameData.getInstance().getPlayerStats().getSubGroup().isTutorialDone()) {
            barrierPos = -1;
        }

        // Slot 0 falls within the first half camera width, and slots 1 and 2 fall at the same
        // spread one and two camera widths further on.
        for (int i = 0; i < 3; i++) {
            int seed = MathUtils.random(0, 99);
            if (seed > chance) {
                type = MathUtils.random(0, 2);
                float x = 0;
                if (i == 0) {
                    x = MathUtils.random(0f, RGame.CAMERA_HALF_WIDTH);
                } else if (i == 1) {
                    x = MathUtils.random(RGame.CAMERA_WIDTH, RGame.CAMERA_WIDTH
                            + RGame.CAMERA_HALF_WIDTH);
                } else {
                    x = MathUtils.random(2 * RGame.CAMERA_WIDTH, 2 * RGame.CAMERA_WIDTH
                            + RGame.CAMERA_HALF_WIDTH);
                }
                if (x > maxX) {
                    maxX = x;
                }

                // The barrier slot calls obtainSpikeObstacle with true (type 9 spikes). Its three
                // layouts are one spike, a diagonal pair offset by 21 on x and ±15 on y, or that
                // pair plus a third spike 90 further on the lane; all offsets are scaled.
                if (i == barrierPos) {
                    int barrierType = MathUtils.random(0, 2);
                    if (barrierType == 0) {
                        obtainSpikeObstacle(true,
                                startX + x, lane);
                    } else if (barrierType == 1) {
                        obtainSpikeObstacle(true,
                                startX + x, lane - 15 * RGame.SCALE_FACTOR);
                        obtainSpikeObstacle(true,
                                startX + x + 21 * RGame.SCALE_FACTOR, lane + 15
                                        * RGame.SCALE_FACTOR);
                    } else if (barrierType == 2) {
                        obtainSpikeObstacle(true,
                                startX + x, lane - 18 * RGame.SCALE_FACTOR);
                        obtainSpikeObstacle(true,
                                startX + x + 21 * RGame.SCALE_FACTOR, lane + 15
                                        * RGame.SCALE_FACTOR);
                        obtainSpikeObstacle(true,
                                startX + x + 90 * RGame.SCALE_FACTOR, lane);
                    }
                } else {
                    // Other slots use type 4 spikes in one, two or three pieces. The three-piece
                    // form steps 21 on x and 30 on y per piece, all scaled.
                    int obsType = MathUtils.random(0, 2);
                    if (obsType == 0) {
                        obtainSpikeObstacle(false,
                                startX + x, lane);
                    } else if (obsType == 1) {
                        obtainSpikeObstacle(false,
                                startX + x, lane - 15 * RGame.SCALE_FACTOR);
                        obtainSpikeObstacle(false,
                                startX + x + 21 * RGame.SCALE_FACTOR, lane + 15
                                        * RGame.SCALE_FACTOR);
                    } else if (obsType == 2) {
                        obtainSpikeObstacle(false,
                                startX + x, lane - 30 * RGame.SCALE_FACTOR);
                        obtainSpikeObstacle(false,
                                startX + x + 21 * RGame.SCALE_FACTOR, lane);
                        obtainSpikeObstacle(false,
                                startX + x + 42 * RGame.SCALE_FACTOR, lane + 30
                                        * RGame.SCALE_FACTOR);
                    }
                }
            }
        }
        startX += maxX;

        return startX;
    }

    /**
     * Returns early when sendTarget is -1. The message is sent before any id is allocated and
     * carries the pre-row lastSpriteId: with lastSpriteId 7 the local ids are 8, 9 and 10, and
     * spawnBarrierRowAt(7, ...) pre-increments to the same 8, 9 and 10.
     */
    public void spawnBarrierRow(GunnerActor zombie, float spawnX) {
        if (MultiplayerConstants.sendTarget == -1) {
            return;
        }

        if (MultiplayerConstants.sendTarget == 1) {
            LargeStateMessage largeStateMessage = (LargeStateMessage) MessageDispatcher.getInstance()
                    .createMessage((byte) 14);
            largeStateMessage.setValues(lastSpriteId, 1, 0,
                    0, 0, 0, spawnX, 0);
            MessageDispatcher.getInstance().sendMessage(largeStateMessage);
        }

        groupCounter++;

        for (int i = 0; i < 3; i++) {
            Obstacle tmp = spritePool.obtain();
            tmp.clearEntityModifiers();

            tmp.setTextureRegion(TextureCache.getRegion("barie_1.png"));
            tmp.setVisible(true);
            float heightScale = 1;
            // Exact float comparison: only a SCALE_FACTOR of exactly 1.33f keeps the full 640
            // offset, and every other scale uses half of it.
            if (RGame.SCALE_FACTOR == 1.33f) {
                heightScale = 1;
            } else {
                heightScale = 0.5f;
            }
            int spawnYAtBottom = (int) (RGame.CAMERA_HEIGHT - 640 * heightScale);

            int position[] = new int[] { -1, 0, 1 };
            tmp.setBounds(barrierBoxes[i]);

            // Lanes 0, 1 and 2 shift x by -20, 0 and +20 (scaled) and sit at y offsets 55, 175 and
            // 295 (scaled) below spawnYAtBottom.
            float barrierX = spawnX + position[i] * 20 * RGame.SCALE_FACTOR;
            float barrierY = spawnYAtBottom + (i * 120 + 55) * RGame.SCALE_FACTOR;
            tmp.setPosition(barrierX, barrierY);
            // Uses a fixed low z index per lane, not the y-based one the other spawns use.
            tmp.setZIndex((int) (10 * RGame.SCALE_FACTOR + i));
            tmp.setCollidable(true);

            tmp.setRepairable(false);
            tmp.setBonusEnabled(true);
            tmp.setMaxHealth(ItemLogic.calcBarrelMaxHP());
            tmp.setType(BARRIER);
            tmp.setGroup(groupCounter);
            tmp.setLane(i);
            tmp.setIgnoreUpdate(false);
            // freeSprite clears this zombie link when the sprite is freed.
            tmp.setZombie(zombie);
            barrierSprites.add(tmp);

            tmp.setRewardId(++lastSpriteId);
            spritesById.put(lastSpriteId, tmp);
            allSprites.add(tmp);
        }

    }

    /**
     * Builds the same row layout from a received starting id without touching lastSpriteId or
     * sending anything. beginSpriteId is the value before the row, as spawnBarrierRow sends it.
     */
    public void spawnBarrierRowAt(int beginSpriteId, GunnerActor zombie,
                                  float spawnX) {
        groupCounter++;
        int currentSpriteId = beginSpriteId;
        for (int i = 0; i < 3; i++) {
            Obstacle tmp = spritePool.obtain();
            tmp.clearEntityModifiers();
            tmp.setTextureRegion(TextureCache.getRegion("barie_1.png"));
            tmp.setVisible(true);
            float heightScale = 1;
            if (RGame.SCALE_FACTOR == 1.33f) {
                heightScale = 1;
            } else {
                heightScale = 0.5f;
            }
            int spawnYAtBottom = (int) (RGame.CAMERA_HEIGHT - 640 * heightScale);

            int position[] = new int[] { -1, 0, 1 };
            tmp.setBounds(barrierBoxes[i]);

            float barrierX = spawnX + position[i] * 20 * RGame.SCALE_FACTOR;
            float barrierY = spawnYAtBottom + (i * 120 + 55) * RGame.SCALE_FACTOR;
            tmp.setPosition(barrierX, barrierY);
            tmp.setZIndex((int) (10 * RGame.SCALE_FACTOR + i));
            tmp.setCollidable(true);

            tmp.setRepairable(false);
            tmp.setBonusEnabled(true);
            tmp.setMaxHealth(ItemLogic.calcBarrelMaxHP());
            tmp.setType(BARRIER);
            tmp.setGroup(groupCounter);
            tmp.setLane(i);
            tmp.setIgnoreUpdate(false);
            tmp.setZombie(zombie);
            barrierSprites.add(tmp);

            currentSpriteId++;
            tmp.setRewardId(currentSpriteId);
            spritesById.put(currentSpriteId, tmp);
            allSprites.add(tmp);
        }
    }

    /**
     * Unlike the other sending methods, this has no early return when sendTarget is -1. rockType
     * picks the one lane that gets the repairable barrier texture and random damage as health; the
     * other two lanes become non-repairable rocks.
     */
    public void spawnRockBarrier(int spawnId, float spawnX) {
        int rockType = MathUtils.random(0, 2);
        if (MultiplayerConstants.sendTarget == 1) {
            LargeStateMessage largeStateMessage = (LargeStateMessage) MessageDispatcher.getInstance()
                    .createMessage((byte) 14);
            // Sent before the ids are allocated, carrying the pre-row lastSpriteId and rockType,
            // so spawnRockBarrierAt can rebuild the same ids 1..3 past it and the same lane
            // choice.
            largeStateMessage.setValues(lastSpriteId, 2,
                    rockType, spawnId, 0, 0,
                    spawnX, 0);
            MessageDispatcher.getInstance().sendMessage(largeStateMessage);
        }

        float heightScale = 1;
        if (RGame.SCALE_FACTOR == 1.33f) {
            heightScale = 1;
        } else {
            heightScale = 0.5f;
        }
        int spawnYAtBottom = (int) (RGame.CAMERA_HEIGHT - 640 * heightScale);
        int position[] = new int[] { -1, 0, 1 };

        for (int i = 0; i < 3; i++) {
            Obstacle rock = spritePool.obtain();
            rock.clearEntityModifiers();
            if (i == rockType) {
                rock.setTextureRegion(TextureCache.getRegion("barie_1.png"));
                rock.setVisible(true);
                rock.setCollidable(false);
                rock.setRepairable(true);
                rock.setMaxHealth(ItemLogic.calcRandomDamage());
                rock.setType(BARRIER);
            } else {
                rock.setTextureRegion(TextureCache.getRegion("rock_1.png"));
                rock.setVisible(true);
                rock.setCollidable(false);
                rock.setRepairable(false);
                rock.setType(ROCK);
            }
            // Every lane, rock or barrier, records rockType as its variant, so the row keeps which
            // lane was chosen.
            rock.setVariant(rockType);
            rock.setBonusEnabled(false);
            rock.setLane(i);
            rock.setBounds(barrierBoxes[i]);
            float barrierX = spawnX + position[i] * 20 * RGame.SCALE_FACTOR;
            float barrierY = spawnYAtBottom + (i * 120 + 55) * RGame.SCALE_FACTOR;
            rock.setPosition(barrierX, barrierY);
            rock.setZIndex((int) (55 * RGame.SCALE_FACTOR + i));
            rock.setGroup(groupCounter);
            rock.setIgnoreUpdate(false);
            barrierSprites.add(rock);

            rock.setRewardId(++lastSpriteId);
            spritesById.put(lastSpriteId, rock);
            allSprites.add(rock);
        }
        // Incremented after tagging, the reverse of the barrier-row methods.
        groupCounter++;

    }

    /**
     * Peer-side counterpart of spawnRockBarrier. Its y value applies the same spawnYAtBottom offset
     * as the host.
     */
    public void spawnRockBarrierAt(int beginSpriteId, int groupId, float spawnX, int type) {
        // Same base offset as spawnRockBarrier, inlined: exactly 1.33f keeps 640, any other scale
        // uses 320.
        int spawnYAtBottom = (int) (RGame.CAMERA_HEIGHT - 640 * (RGame.SCALE_FACTOR == 1.33f ? 1 : 0.5f));
        int position[] = new int[] { -1, 0, 1 };
        int currentSpriteId = beginSpriteId;
        for (int i = 0; i < 3; i++) {
            Obstacle rock = spritePool.obtain();
            rock.clearEntityModifiers();
            // type must equal the sender's rockType for the same lane to get the barrier.
            if (i == type) {
                rock.setTextureRegion(TextureCache.getRegion("barie_1.png"));
                rock.setVisible(true);
                rock.setCollidable(false);
                rock.setRepairable(true);
                rock.setMaxHealth(ItemLogic.calcRandomDamage());
                rock.setType(BARRIER);
            } else {
                rock.setTextureRegion(TextureCache.getRegion("rock_1.png"));
                rock.setVisible(true);
                rock.setCollidable(false);
                rock.setRepairable(false);
                rock.setType(ROCK);
            }
            rock.setVariant(type);
            rock.setBonusEnabled(false);
            rock.setBounds(barrierBoxes[i]);
            float barrierX = spawnX + position[i] * 20 * RGame.SCALE_FACTOR;
            float barrierY = spawnYAtBottom + (i * 120 + 55) * RGame.SCALE_FACTOR;
            rock.setPosition(barrierX, barrierY);
            rock.setZIndex((int) (55 * RGame.SCALE_FACTOR + i));
            rock.setLane(i);
            rock.setGroup(groupCounter);
            rock.setIgnoreUpdate(false);
            barrierSprites.add(rock);
            currentSpriteId++;
            rock.setRewardId(currentSpriteId);
            spritesById.put(currentSpriteId, rock);
            allSprites.add(rock);
        }

        groupCounter++;
    }

    /**
     * Returns null when sendTarget is -1. The stage subtype picks texture, bounds and variant, and
     * indexes the seven-row luckyBoxes. The message is sent after registration with the assigned
     * id and the raw spawn point, and its second value is 3.
     */
    public Obstacle obtainLuckySlot(int id, float spawnX, float spawnY) {
        if (MultiplayerConstants.sendTarget == -1) {
            return null;
        }

        Logger.info("ObstaclesPool::obtainLuckySlot()");
        Obstacle sprite = spritePool.obtain();

        int type = MissionManager.getInstance().getCurrentHandler().getStage().getSubType();
        sprite.setTextureRegion(TextureCache.getRegion(TextUtils.format("lucky%d.png", type)));
        sprite.setVisible(true);
        sprite.setBounds(luckyBoxes[type]);
        sprite.setCollidable(false);
        sprite.setRepairable(true);

        // enable sprite listener
        sprite.setListener(scene);
        sprite.setIgnoreUpdate(false);
        sprite.setVariant(type);
        sprite.setType(LUCKY);

        sprite.setMaxHealth(ItemLogic.calcSpinDamage());

        sprite.setPosition(spawnX - luckyBoxes[type][0], spawnY - luckyBoxes[type][1]);
        sprite.setZIndex((int) (sprite.getY()));
        sprite.setBonusEnabled(false);
        sprite.setRewardId(++lastSpriteId);

        spritesById.put(lastSpriteId, sprite);
        allSprites.add(sprite);
        luckySprites.add(sprite);

        if (MultiplayerConstants.sendTarget == 1) {
            LargeStateMessage largeStateMessage = (LargeStateMessage) MessageDispatcher.getInstance()
                    .createMessage((byte) 14);
            largeStateMessage.setValues(lastSpriteId, 3,
                    0, id, 0, 0, spawnX,
                    spawnY);
            MessageDispatcher.getInstance().sendMessage(largeStateMessage);
        }
        return sprite;
    }

    public Obstacle obtainLuckySlotById(int spriteId, int groupId, float spawnX, float spawnY) {
        Logger.info("ObstaclesPool::obtainLuckySlot()");
        Obstacle sprite = spritePool.obtain();

        // Bounds still follow the local stage subtype, which must be in 0..6.
        int type = MissionManager.getInstance().getCurrentHandler().getStage().getSubType();
        // Uses a different texture-name pattern than obtainLuckySlot and does not set the skin.
        sprite.setTextureRegion(TextureCache.getRegion(TextUtils.format("lucky_%d%d.png", type, 1)));
        sprite.setVisible(true);
        sprite.setBounds(luckyBoxes[type]);
        sprite.setCollidable(false);
        sprite.setRepairable(true);

        // enable sprite listener
        sprite.setListener(scene);
        sprite.setIgnoreUpdate(false);
        sprite.setType(LUCKY);

        sprite.setMaxHealth(ItemLogic.calcSpinDamage());

        sprite.setPosition(spawnX - luckyBoxes[type][0], spawnY - luckyBoxes[type][1]);
        sprite.setZIndex((int) (sprite.getY()));
        sprite.setBonusEnabled(false);
        // Uses the received id without advancing lastSpriteId.
        sprite.setRewardId(spriteId);

        spritesById.put(spriteId, sprite);
        allSprites.add(sprite);
        luckySprites.add(sprite);
        return sprite;
    }

    /**
     * Returns null when sendTarget is -1. Picks a type, lane and health, registers the sprite
     * under a new id, and, when sendTarget is 1, sends the values obtainObstacleAt needs to
     * rebuild it.
     */
    public Obstacle obtainObstacle(boolean flyingOnly, final int id, float startX) {
        if (MultiplayerConstants.sendTarget == -1) {
            return null;
        }

        int type = 0;

        candidateTypes.clear();

        // alternate between flying types (7-10) and ground types (0-6), never repeating the last type
        if (flyingOnly && !nextHalfFlag) {
            for (int i = 7; i <= 10; i++) {
                if (i != lastObstacleType) {
                    candidateTypes.add(i);
                }
            }
            nextHalfFlag = true;
        } else {
            for (int i = 0; i <= 6; i++) {
                if (i != lastObstacleType) {
                    candidateTypes.add(i);
                }
            }
            nextHalfFlag = false;

        }
        // Picks uniformly among 7 ground types (6 if the last type was ground) or 4 flying types
        // (3 if the last was flying). After type 8, a flying draw picks from 7, 9 and 10.
        type = candidateTypes.get(MathUtils.random(0, candidateTypes.size - 1));
        lastObstacleType = type;
        Obstacle sprite = spritePool.obtain();
        sprite.clearEntityModifiers();
        sprite.setTextureRegion(TextureCache.getRegion("obs_" + (type) + ".png"));
        sprite.setVisible(true);

        sprite.setBounds(obstacleBoxes[type]);
        sprite.setCollidable(false);
        sprite.setRepairable(true);
        sprite.setBonusEnabled(false);

        float spawnY = 0;
        // Ten percent of obstacles go to one of the two outer lanes; the rest go to a middle lane.
        if (10 > MathUtils.random(0, 99)) {
            if (MathUtils.randomBoolean()) {
                spawnY = Obstacle.LANE_Y[0];
            } else {
                spawnY = Obstacle.LANE_Y[Obstacle.LANE_Y.length - 1];
            }
        } else {
            spawnY = Obstacle.LANE_Y[MathUtils.random(1, Obstacle.LANE_Y.length - 2)];
        }

        // Until hasUnlockedA is true, the lane choice above is replaced with one that also skips
        // the second and second-to-last lanes.
        if (!GameData.getInstance().hasUnlockedA()) {
            spawnY = Obstacle.LANE_Y[MathUtils.random(2, Obstacle.LANE_Y.length - 3)];
        }
        // Whole-number jitter of up to 15 (scaled) either way. The jittered value is the one sent,
        // so the receiver places its copy on the same y.
        spawnY = spawnY + MathUtils.random(-15, 15) * RGame.SCALE_FACTOR;

        sprite.setPosition(startX - obstacleBoxes[type][0], spawnY - obstacleBoxes[type][1]);
        sprite.setZIndex((int) (sprite.getY()));

        sprite.setType(type);

        int dmgAmount = 0;
        // Flying types report to the scene. Type 10 gets calcMinDamage as health, 7 to 9 get
        // calcDumbZombieHP, and ground types get calcLowDamage.
        if (type == 7 || type == 8 || type == 9 || type == 10) {
            sprite.setListener(scene);
            if (type == 10) {
                dmgAmount = ItemLogic.calcMinDamage();
            } else {
                dmgAmount = ItemLogic.calcDumbZombieHP();
            }
        } else {
            dmgAmount = ItemLogic.calcLowDamage();
        }
        sprite.setMaxHealth(dmgAmount);
        sprite.setIgnoreUpdate(false);

        sprite.setRewardId(++lastSpriteId);

        spritesById.put(lastSpriteId, sprite);
        allSprites.add(sprite);

        // The message carries startX and the jittered spawnY before the box offset is subtracted;
        // obtainObstacleAt subtracts it again on the receiving side.
        if (MultiplayerConstants.sendTarget == 1) {
            Logger.error("SERVER SEND = ", lastSpriteId);
            LargeStateMessage largeStateMessage = (LargeStateMessage) MessageDispatcher.getInstance()
                    .createMessage((byte) 14);
            largeStateMessage.setValues(lastSpriteId, 0, type,
                    id, 1, 0, startX,
                    spawnY);
            MessageDispatcher.getInstance().sendMessage(largeStateMessage);
        }
        return sprite;
    }

    /**
     * Rebuilds an obstacle from received values without advancing lastSpriteId. spriteType 0 to 3
     * set collidable and repairable as none, repairable only, collidable only, or both; any other
     * value leaves both flags as the reused sprite last had them.
     */
    public Obstacle obtainObstacleAt(int spriteId, int type, int groupId, int spriteType, int pos,
                                     float spawnX, float spawnY) {
        Obstacle sprite = spritePool.obtain();
        sprite.clearEntityModifiers();

        sprite.setTextureRegion(TextureCache.getRegion("obs_" + type + ".png"));
        sprite.setVisible(true);
        sprite.setBounds(obstacleBoxes[type]);
        switch (spriteType) {
            case 0:
                sprite.setCollidable(false);
                sprite.setRepairable(false);
                break;
            case 1:
                sprite.setCollidable(false);
                sprite.setRepairable(true);
                break;
            case 2:
                sprite.setCollidable(true);
                sprite.setRepairable(false);
                break;
            case 3:
                sprite.setCollidable(true);
                sprite.setRepairable(true);
                break;
            default:
                break;
        }

        sprite.setBonusEnabled(false);

        sprite.setPosition(spawnX - obstacleBoxes[type][0], spawnY - obstacleBoxes[type][1]);
        sprite.setZIndex((int) (sprite.getY()));

        sprite.setType(type);

        int dmgAmount = 0;
        // All four flying types get calcDumbZombieHP as health here, including type 10.
        if (type == 7 || type == 8 || type == 9 || type == 10) {
            sprite.setListener(scene);

            dmgAmount = ItemLogic.calcDumbZombieHP();

        } else {
            dmgAmount = ItemLogic.calcLowDamage();
        }
        sprite.setMaxHealth(dmgAmount);
        sprite.setIgnoreUpdate(false);

        sprite.setRewardId(spriteId);

        spritesById.put(spriteId, sprite);
        allSprites.add(sprite);
        return sprite;
    }

    /**
     * flyingOnly chooses type 9, otherwise type 4. Health is the base damage scaled up with
     * integer division: type 9 takes calcDumbZombieHP * 5 / 2 * 3 / 2, so a base of 10 gives 25
     * and then 37. It neither sends a message nor checks sendTarget.
     */
    public Obstacle obtainSpikeObstacle(boolean flyingOnly, float spawnX, float spawnY) {
        int type = 0;

        if (flyingOnly) {
            type = 9;
        } else {
            type = 4;
        }

        Obstacle sprite = spritePool.obtain();
        sprite.clearEntityModifiers();

        sprite.setTextureRegion(TextureCache.getRegion("obs_" + (type) + ".png"));
        sprite.setVisible(true);
        sprite.setBounds(obstacleBoxes[type]);
        sprite.setCollidable(false);
        sprite.setRepairable(true);

        sprite.setBonusEnabled(false);

        sprite.setPosition(spawnX - obstacleBoxes[type][0], spawnY - obstacleBoxes[type][1]);
        sprite.setZIndex((int) (sprite.getY()));

        sprite.setType(type);

        int dmgAmount = 0;
        if (type == 7 || type == 8 || type == 9 || type == 10) {
            sprite.setListener(scene);

            if (type == 10) {
                dmgAmount = ItemLogic.calcMinDamage() * 2;
            } else {
                dmgAmount = ItemLogic.calcDumbZombieHP() * 5 / 2;
            }
        } else {
            dmgAmount = ItemLogic.calcLowDamage();
        }
        // The extra * 3 / 2 truncates: a type 4 base of 7 gives 10.
        sprite.setMaxHealth(dmgAmount * 3 / 2);
        sprite.setIgnoreUpdate(false);

        sprite.setRewardId(++lastSpriteId);

        spritesById.put(lastSpriteId, sprite);
        allSprites.add(sprite);
        return sprite;
    }

    /**
     * Type codes passed to setType, kept apart from obstacle types 0..10 and from the 12 used for
     * TNT.
     */
    public static final int BARRIER = 11;

    public static final int LUCKY = 13;

    public static final int ROCK = 14;
}
