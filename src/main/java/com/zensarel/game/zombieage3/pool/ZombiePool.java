/*
 * Pools, spawns and tracks zombie units and boss units for one game scene. obtainZombie takes a
 * unit from the regular pool or from the boss pool for types 9 to 17, gives it the next id, loads
 * its sprite data and registers it in activeById. The spawn methods pick a position, push it off
 * obstacles, reset the unit from level-scaled data, and then either start it moving or hide it
 * behind a ground-rise effect. updateZombies puts units to sleep or wakes them by the view bounds,
 * and freeZombie returns each unit to its matching pool. The query methods refill one of two
 * shared arrays, so the array returned by an earlier query is cleared by the next query that uses
 * the same buffer.
 */
package com.zensarel.game.zombieage3.pool;

import static com.zensarel.game.fw.activity.RGame.CAMERA_WIDTH;
import static com.zensarel.game.fw.activity.RGame.SCALE_FACTOR;

import android.util.SparseArray;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.sprite.TiledAnimatedSprite;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SoundManager;
import com.zensarel.game.fw.utils.SpriteCache;
import com.zensarel.game.fw.utils.TextureCache;
import com.zensarel.game.zombieage3.actor.Actor;
import com.zensarel.game.zombieage3.actor.BossBigDaddy;
import com.zensarel.game.zombieage3.actor.BossEinstein;
import com.zensarel.game.zombieage3.actor.BossMummy;
import com.zensarel.game.zombieage3.actor.ButcherBoss;
import com.zensarel.game.zombieage3.actor.DraculaBoss;
import com.zensarel.game.zombieage3.actor.FrogMotherBoss;
import com.zensarel.game.zombieage3.actor.GunnerActor;
import com.zensarel.game.zombieage3.actor.SkillActor;
import com.zensarel.game.zombieage3.actor.SkillAttackBoss;
import com.zensarel.game.zombieage3.actor.SkillBoss;
import com.zensarel.game.zombieage3.actor.WalkArea;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.actor.ZombieBoss;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.Mission;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.map.MapInfo;
import com.zensarel.game.zombieage3.multiplayer.MessageDispatcher;
import com.zensarel.game.zombieage3.multiplayer.MultiplayerConstants;
import com.zensarel.game.zombieage3.multiplayer.message.CompositeStateMessage;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.sprite.DebrisSprite;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.sprite.RocketSprite.RocketListener;
import com.zensarel.game.zombieage3.sprite.SimpleSprite;
import com.zensarel.game.zombieage3.sprite.SortingSprite;

import config.DebugFlags;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class ZombiePool {

    /**
     * spawnAtRandomPosition compares its state argument with the literals 1 and -1, which equal
     * STATE_SPAWNING and STATE_NONE. spawnDefault passes 0, which takes neither of those branches.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_SPAWNING = 1;

    /**
     * Only create assigns this field, because the constructor does not. getInstance therefore
     * returns null until create has run.
     */
    private static ZombiePool instance;
    /**
     * Holds the regular units, including the special types 200 to 204. A new unit is attached to
     * parent once, when it is built. freeZombie does not detach it; it hides the unit and parks it
     * far away so the pool can hand it out again.
     */
    private Pool<Zombie> zombiePool;
    /**
     * Maps each boss type from 9 to 17 to its own pool. obtainZombie and freeZombie both look
     * pools up by this key, so the keys must stay the same as the boss cases in obtainZombie's
     * switch.
     */
    private SparseArray<Pool<ZombieBoss>> poolsByType;
    /**
     * Incremented before each obtain, so the first unit gets id 1. freeAll sets it back to 0.
     */
    private int nextId = 0;
    /**
     * Id to live unit. Entries are added in obtainZombie and removed in freeZombie through
     * zombie.getId(). Every sleep, wake and query pass walks this map.
     */
    private final SparseArray<Zombie> activeById = new SparseArray<>();
    /**
     * Shared result array for countLiving, updateZombies and every query that returns
     * Array<Zombie>.
     */
    private final Array<Zombie> resultBuffer = new Array<>();
    /**
     * Shared result array for getLiveActors, getFlyingActors and getGroundActors.
     */
    private final Array<ZombieBoss> resultActors = new Array<>();
    /**
     * Holds no duplicates, because addBlocker calls contains with identity false and so compares
     * with equals. With two or more entries, spawnAtRandomPosition centers its spawn bands on one
     * of them.
     */
    private Array<Actor> blockers;
    /**
     * Assigned at the end of the constructor. The pools call newObject only when obtain needs a
     * new object, so the units they build read the assigned scene and not null.
     */
    private GameScene sceneBounds;
    /**
     * Set by addBlocker to the latest GunnerActor whose isRunning() was false at the time.
     * spawnAtRandomPosition with state 1, and updateZombies in bike racing, dereference it, so it
     * must be set before either runs.
     */
    private GunnerActor ownerActor;
    private RocketListener listener;

    public ZombiePool(final IEntity parent, final SortingSprite layer, GameScene scene) {
        zombiePool = new Pool<Zombie>() {
            @Override
            protected Zombie newObject() {
                Zombie zombie = new Zombie(layer, parent);
                // Each unit gets the scene before it is attached, so its code can read the scene
                // bounds from its first update on.
                zombie.setGameScene(sceneBounds);
                parent.attachChild(zombie);
                return zombie;
            }
        };

        poolsByType = new SparseArray<>();
        // The keys are appended in rising order, which is the order SparseArray.append handles
        // cheaply. Every boss pool follows the same pattern as the regular pool: build the
        // subclass for its key, give it the scene, attach it to parent.
        poolsByType.append(9, new Pool<ZombieBoss>() {

            @Override
            protected ZombieBoss newObject() {
                BossBigDaddy bossZombie = new BossBigDaddy(layer, parent);
                bossZombie.setGameScene(sceneBounds);
                parent.attachChild(bossZombie);
                return bossZombie;
            }

        });
        poolsByType.append(10, new Pool<ZombieBoss>() {

            @Override
            protected ZombieBoss newObject() {
                SkillBoss bossZombie = new SkillBoss(layer, parent);
                bossZombie.setGameScene(sceneBounds);
                parent.attachChild(bossZombie);
                return bossZombie;
            }

        });
        poolsByType.append(11, new Pool<ZombieBoss>() {

            @Override
            protected ZombieBoss newObject() {
                ButcherBoss bossZombie = new ButcherBoss(layer, parent);
                bossZombie.setGameScene(sceneBounds);
                parent.attachChild(bossZombie);
                return bossZombie;
            }

        });
        poolsByType.append(12, new Pool<ZombieBoss>() {

            @Override
            protected ZombieBoss newObject() {
                // Key 12 builds a SkillActor. Because it goes into a Pool<ZombieBoss>, SkillActor
                // must be a ZombieBoss subtype, and freeZombie casts it the same way.
                SkillActor actor = new SkillActor(layer, parent);
                actor.setGameScene(sceneBounds);
                parent.attachChild(actor);
                return actor;
            }

        });
        poolsByType.append(13, new Pool<ZombieBoss>() {

            @Override
            protected ZombieBoss newObject() {
                BossEinstein einstein = new BossEinstein(layer, parent);
                einstein.setGameScene(sceneBounds);
                parent.attachChild(einstein);
                return einstein;
            }
        });
        poolsByType.append(14, new Pool<ZombieBoss>() {

            @Override
            protected ZombieBoss newObject() {
                SkillAttackBoss boss = new SkillAttackBoss(layer, parent);
                boss.setGameScene(sceneBounds);
                parent.attachChild(boss);
                return boss;
            }

        });
        poolsByType.append(15, new Pool<ZombieBoss>() {

            @Override
            protected ZombieBoss newObject() {
                BossMummy boss = new BossMummy(layer, parent);
                boss.setGameScene(sceneBounds);
                parent.attachChild(boss);
                return boss;
            }

        });
        poolsByType.append(16, new Pool<ZombieBoss>() {

            @Override
            protected ZombieBoss newObject() {
                FrogMotherBoss boss = new FrogMotherBoss(layer, parent);
                boss.setGameScene(sceneBounds);
                parent.attachChild(boss);
                return boss;
            }

        });
        poolsByType.append(17, new Pool<ZombieBoss>() {

            @Override
            protected ZombieBoss newObject() {
                DraculaBoss boss = new DraculaBoss(layer, parent);
                boss.setGameScene(sceneBounds);
                parent.attachChild(boss);
                return boss;
            }

        });

        // sceneBounds is assigned only now, after the pools exist. This is still safe, because no
        // pool builds an object until obtain is called.
        blockers = new Array<>();
        sceneBounds = scene;
    }

    public static ZombiePool getInstance() {
        return instance;
    }

    /**
     * Builds a three-frame region named "m<mapId>_<stage>" from the files with indices 8, 6 and 7,
     * in that order. For example, mapId 2 and stage 1 give m2_8_1.png, m2_6_1.png and m2_7_1.png.
     * The rise effect plays these frames with the durations 250, 250 and 100.
     */
    public static ITiledTextureRegion createTiledRegion(int mapId, int stage) {
        return TextureCache.createTiledRegion("m" + mapId + "_" + stage, new ITextureRegion[]{
            TextureCache.getRegion("m" + mapId + "_8_" + stage + ".png"),
            TextureCache.getRegion("m" + mapId + "_6_" + stage + ".png"),
            TextureCache.getRegion("m" + mapId + "_7_" + stage + ".png")
        });
    }

    /**
     * MathUtils.random(1, 5) includes both ends, so the file is one of m<mapId>_1_<stage>.png to
     * m<mapId>_5_<stage>.png. For example, mapId 2 and stage 1 can give m2_3_1.png.
     */
    private ITextureRegion randomTextureRegion(int mapId, int stage) {
        return TextureCache.getRegion("m" + mapId + "_" + MathUtils.random(1, 5) + "_" + stage + ".png");
    }

    /**
     * Replaces the static instance. The units of any earlier pool are not freed here.
     */
    public static ZombiePool create(IEntity parent, SortingSprite layer, GameScene scene) {
        instance = new ZombiePool(parent, layer, scene);
        return instance;
    }

    /**
     * The first switch only decides which pool to use. The second switch picks the sprite data,
     * and it also covers the special and default types.
     */
    private Zombie obtainZombie(int type) {
        nextId++;
        Zombie zombie;
        boolean isBoss = false;
        switch (type) {
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                isBoss = true;
                break;
        }

        if (isBoss) {
            // For types 9 to 17 this lookup is never null, because the constructor registered a
            // pool for each of those keys.
            zombie = poolsByType.get(type).obtain();
        } else {
            zombie = zombiePool.obtain();
        }

        zombie.setZombieId(nextId);

        switch (type) {

            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                // Boss sprite files are numbered from 1. Type 9 loads b1.json and type 17 loads
                // b9.json.
                zombie.initFromData((SimpleSprite) SpriteCache.getCached("gfx/game/b" + (type - 9 + 1) + ".json"), null);
                break;

            // Types 200 to 204 are not bosses. They come from the regular pool and use their own
            // named sprite files.
            case 200:
                zombie.initFromData((SimpleSprite) SpriteCache.getCached("gfx/game/z_halloween.json"), null);
                break;

            case 201:
                zombie.initFromData((SimpleSprite) SpriteCache.getCached("gfx/game/z1_noel.json"), null);
                break;
            case 203:
                zombie.initFromData((SimpleSprite) SpriteCache.getCached("gfx/game/z2_mummy.json"), null);
                break;
            case 202:
                zombie.initFromData((SimpleSprite) SpriteCache.getCached("gfx/game/z1_nurse.json"), null);
                break;
            case 204:
                zombie.initFromData((SimpleSprite) SpriteCache.getCached("gfx/game/z2_footballer.json"), null);
                break;
            default:
                // Any other type uses z<type+1>.json. For example, type 0 loads z1.json and type 7
                // loads z8.json.
                zombie.initFromData((SimpleSprite) SpriteCache.getCached("gfx/game/z" + (type + 1) + ".json"), null);
                break;
        }

        // The unit is registered under the id it was just given, so getById(nextId) finds it right
        // after this call.
        activeById.put(nextId, zombie);

        if (DebugFlags.isHighlightEnabled()) {
            // In highlight debug mode each unit gets a red tint object from RectanglePool.
            // Otherwise the tint is cleared.
            zombie.setTint(RectanglePool.getInstance().obtain(Color.RED));
        } else {
            zombie.setTint(null);
        }

        // Clears visual state left from the unit's last use: white color, updates switched on,
        // visible, no running modifiers. The rising spawn paths hide the unit again afterwards.
        zombie.setColor(1, 1, 1);
        zombie.setIgnoreUpdate(false);
        zombie.setVisible(true);
        zombie.clearEntityModifiers();

        return zombie;
    }

    public Zombie spawnZombie(int type, int difficultyLevel, int zombieLevel, int missionType, float x, float y, float vx, float vy) {
        // Types 100 to 105 are elite variants of base types 0 to 5. For example, 103 becomes type
        // 3 with isElite true. From here on, the data lookup, the pool, the sprite, the rise rules
        // and the network message all use the base type.
        boolean isElite = false;
        switch (type) {
            case 100:
                type = 0;
                isElite = true;
                break;
            case 101:
                type = 1;
                isElite = true;
                break;
            case 102:
                type = 2;
                isElite = true;
                break;
            case 103:
                type = 3;
                isElite = true;
                break;
            case 104:
                type = 4;
                isElite = true;
                break;
            case 105:
                type = 5;
                isElite = true;
                break;
        }

        // Spawn sounds play only when difficultyLevel is above 0. For type 7 the chance is 1 in 2.
        // For other types random(0, 7) has eight outcomes and only 0, 1 and 2 play a sound, a 3 in
        // 8 chance.
        if (difficultyLevel > 0) {
            if (type == 7) {
                // 50-50 chance to play the spawn sound
                if (MathUtils.randomBoolean()) {
                    SoundManager.playSound(63);
                }

            } else {
                int soundNbr = MathUtils.random(0, 7);
                if (soundNbr == 0) {
                    SoundManager.playSound(9);
                } else if (soundNbr == 1) {
                    SoundManager.playSound(10);
                } else if (soundNbr == 2) {
                    SoundManager.playSound(65);
                }
            }
        }
        // The data is scaled to the level after the unit is obtained but before reset, which reads
        // it.
        com.zensarel.game.zombieage3.data.Zombie zombiePrefab = com.zensarel.game.zombieage3.data.Zombie.forId(type);
        Zombie zombie = obtainZombie(type);
        zombiePrefab.setLevelScaled(difficultyLevel, zombieLevel);

        float posX = x;
        float posY = y;

        // The obstacle push compares each obstacle with the camera's center x. An obstacle right
        // of the center pushes the spawn further right, and one left of it pushes the spawn
        // further left.
        float playerX = RGame.getContext().getCamera().getCenterX();

        Array<Obstacle> obstacles = ObstaclePool.getInstance().getAllSprites();
        int countObstacles = obstacles.size;
        float prefW = 95.f * RGame.SCALE_FACTOR;
        float prefH = 35.f * RGame.SCALE_FACTOR;
        // Walks the obstacles from last to first and skips destroyed ones. The first overlap found
        // moves x, and the loop stops; the new x is not tested against other obstacles. y never
        // changes.
        for (int i = countObstacles - 1; i >= 0; i--) {
            Obstacle obstacle = obstacles.get(i);
            if (obstacle.isDestroyed()) {
                continue;
            }
            float[] rect = obstacle.getBounds();
            float deltaX = Math.abs(posX - rect[0]);
            float deltaY = Math.abs(posY - rect[1]);

            // The spawn overlaps when |dx| < 95·S + rect[2] and |dy| < 35·S + rect[3]. For
            // example, with S = 1, an obstacle at x 500 with rect[2] = 40 and a spawn at x 560, dx
            // is 60 < 135. The spawn moves to 635 if 500 lies right of the camera center,
            // otherwise to 365.
            if (deltaX < prefW + rect[2] && deltaY < prefH + rect[3]) {
                if (rect[0] > playerX) {
                    posX = rect[0] + prefW + rect[2];
                } else {
                    posX = rect[0] - prefW - rect[2];
                }
                break;
            }
        }

        zombie.setPosition(posX, posY);
        // The spawn position is recorded as well as the current position, and the draw depth
        // follows the integer y.
        zombie.setSpawnPosition(posX, posY);
        zombie.setZIndex((int) posY);

        zombie.reset(zombiePrefab, missionType);
        zombie.setElite(isElite);

        // The rise effect is used only outside bike racing, only for the listed types, and only
        // when the unit's width overlaps the view. For example, with width 100 and right bound
        // 800, posX 840 gives 790 < 800, so the unit rises. posX 860 gives 810, so it walks in
        // normally instead.
        boolean willSetUpEmerge = false;
        if (!Mission.isBikeRacing(missionType)) {
            switch (type) {
                case 0:
                case 200:
                case 201:
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 203:
                case 202:
                case 204:
                    willSetUpEmerge = posX - zombie.getWidth() * 0.5f < sceneBounds.getRightBound()
                            && posX + zombie.getWidth() * 0.5f > sceneBounds.getLeftBound();
                    break;
            }
        }

        if (willSetUpEmerge) {
            // Type 6 calls emerge right away, without the ground effect.
            if (type == 6) {
                zombie.emerge();
            } else {
                Logger.error("MissionHandler::spawnZombie():: RISE!!!!");
                // The unit stays hidden and dormant until the effect reaches frame 1. It faces
                // left or right at random.
                zombie.setVisible(false);
                zombie.setDormant(true);
                zombie.setFlippedHorizontal(MathUtils.randomBoolean());
                final float rx = posX;
                // y is never changed by the obstacle push, so ry is the same as posY.
                final float ry = y;

                // Explosion sprite kind 8 gets the map's three-frame ground region for this map
                // and stage.
                final TiledAnimatedSprite effectSprite = ExplosionPool.getInstance().obtainExplosionSprite(8, null);
                final int mapId = MissionManager.getInstance().getCurrentHandler().getStage().getMapId();
                final int stage = MapInfo.getStage();
                effectSprite.setTiledRegion(createTiledRegion(mapId, stage));

                // The effect is centered on rx and raised by 65% of its own height above ry.
                effectSprite.setPosition(rx - effectSprite.getWidth() * 0.5f,
                        ry - effectSprite.getHeight() * 0.65f);
                // The effect starts at depth 0. From frame 1 on, and again when the animation
                // finishes, it moves to the unit's depth plus 10·S. For example, with y 300 and S
                // = 1 that depth is 310.
                effectSprite.setZIndex(0);
                final int ZIndexAbove = (int) (zombie.getZIndex() + 10 * RGame.SCALE_FACTOR);

                // Three frames lasting 250, 250 and 100 ms, run with loop count 0.
                final long[] durations = {250, 250, 100};
                effectSprite.animate(durations, 0, new AnimatedSprite.IAnimationListener() {

                    @Override
                    public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                    }

                    @Override
                    public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
                            int pOldFrameIndex, int pNewFrameIndex) {
                        // priority changes sign after each piece that is launched, so consecutive
                        // pieces fly to opposite sides. For example, random(0, 300) = 200 gives vX
                        // = 200·S and then -x·S for the next piece. A null piece is skipped but
                        // still uses up one of the 2 or 3 tries.
                        int priority = 1;
                        if (pNewFrameIndex == 0) {
                            int random = MathUtils.random(2, 3);
                            float _x, _y, _vX, _vY, duration;
                            DebrisSprite debrisSprite;
                            for (int i = 0; i < random; i++) {
                                debrisSprite = ZombiePiecePool.getInstance().obtainPiece(0);
                                if (debrisSprite != null) {
                                    debrisSprite.setTextureRegion(randomTextureRegion(mapId, stage));
                                    // The first burst uses depth + 10 without S, starts 10·S above
                                    // ry and lasts 10·S.
                                    debrisSprite.setZIndex(zombie.getZIndex() + 10);
                                    debrisSprite.setScale(MathUtils.random(1, 1.2f));

                                    _x = rx;
                                    _y = ry - 10 * RGame.SCALE_FACTOR;

                                    _vX = MathUtils.random(0, 300) * priority * RGame.SCALE_FACTOR;
                                    _vY = MathUtils.random(350, 750) * RGame.SCALE_FACTOR;
                                    duration = 10 * RGame.SCALE_FACTOR;

                                    debrisSprite.launch(_x, 24 * RGame.SCALE_FACTOR, _y, 0, _vX, _vY, 0,
                                            duration);
                                    priority *= -1;
                                }
                            }
                        } else if (pNewFrameIndex == 1) {
                            // The isVisible check makes the unit show and call emerge only once,
                            // even if frame 1 is reported again.
                            if (!zombie.isVisible()) {
                                zombie.setVisible(true);
                                zombie.emerge();
                            }

                            int random = MathUtils.random(2, 3);
                            float _x, _y, _vX, _vY, duration;
                            DebrisSprite debrisSprite;
                            for (int i = 0; i < random; i++) {
                                debrisSprite = ZombiePiecePool.getInstance().obtainPiece(0);
                                if (debrisSprite != null) {
                                    debrisSprite.setTextureRegion(randomTextureRegion(mapId, stage));
                                    // The second burst starts higher, at ry - 20·S, lasts 20·S,
                                    // and uses the unit's depth plus 10·S.
                                    debrisSprite.setZIndex((int) (zombie.getZIndex() + 10 * RGame.SCALE_FACTOR));
                                    debrisSprite.setScale(MathUtils.random(1, 1.2f));

                                    _x = rx;
                                    _y = ry - 20 * RGame.SCALE_FACTOR;

                                    _vX = MathUtils.random(0, 300) * priority;
                                    _vX *= RGame.SCALE_FACTOR;
                                    _vY = MathUtils.random(350, 750) * RGame.SCALE_FACTOR;
                                    duration = 20 * RGame.SCALE_FACTOR;

                                    debrisSprite.launch(_x, 24 * RGame.SCALE_FACTOR, _y, 0, _vX, _vY, 0,
                                            duration);
                                    priority *= -1;
                                }
                            }
                        }
                        if (pNewFrameIndex > 0) {
                            effectSprite.setZIndex(ZIndexAbove);
                        }
                    }

                    @Override
                    public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
                            int pRemainingLoopCount, int pInitialLoopCount) {
                    }

                    @Override
                    public void onAnimationFinished(AnimatedSprite spr) {
                        effectSprite.setZIndex(ZIndexAbove);
                    }
                });
                // The effect goes back to ExplosionPool after 2.5 s, well after its 600 ms of
                // frames.
                effectSprite.registerEntityModifier(new DelayModifier(2.5f, new IEntityModifier.IEntityModifierListener() {

                    @Override
                    public void onModifierStarted(IModifier<IEntity> m,
                            IEntity item) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> m,
                            IEntity item) {
                        ExplosionPool.getInstance().freeExplosion(effectSprite);
                    }
                }));
            }
        } else {
            // Units that do not rise are awake at once, and moveIfActive lets them start moving.
            zombie.setDormant(false);
            zombie.moveIfActive();
        }

        // When sendTarget is 1, the spawn is broadcast as message kind 100. It carries nextId,
        // which is this unit's id because nothing has obtained another unit since, the base type,
        // the pushed x, the original y, and the unit's state after reset.
        if (MultiplayerConstants.sendTarget == 1) {
            CompositeStateMessage msg = (CompositeStateMessage) MessageDispatcher.getInstance().createMessage(
                    (byte) 100);
            msg.setValues(nextId, type, difficultyLevel, posX, y, vx, vy, zombie.getState(),
                    zombie.getVelocityX(), zombie.getVelocityY(), zombie.getFadeAlpha(),
                    zombie.isFacingRight());
            MessageDispatcher.getInstance().sendMessage(msg);
        }

        return zombie;
    }

    /**
     * Picks a spawn x in a band left of the view, a band right of it, or the gap between, then
     * calls spawnZombie. state 1 forces the right band and a y near ownerActor. state -1 forces x
     * to 75 units left of the left bound.
     */
    public Zombie spawnAtRandomPosition(int type, int difficultyLevel, int zombieLevel, int missionType, int state) {

        // Spawn areas: the left band runs from leftLimit to leftBound, the right band from
        // rightBound to rightLimit, and the camera x (zombieR0) splits the gap between them.
        float minX = sceneBounds.getLeftLimit();
        float maxX = sceneBounds.getLeftBound();
        float minX2 = sceneBounds.getRightBound();
        float maxX2 = sceneBounds.getRightLimit();
        float zombieR0 = sceneBounds.getCameraX();

        int buffSize = blockers.size;
        // With two or more blockers, the bands are centered on a random blocker's getBlockerX()
        // value. With CAMERA_WIDTH 800 and that value at 1000, the left band is 520 to 680 and the
        // right band is 1400 to 1560.
        if (buffSize > 1) {
            float x = blockers.get(MathUtils.random(0, buffSize - 1)).getBlockerX();
            zombieR0 = x;
            maxX2 = x + CAMERA_WIDTH * 0.7f;
            minX = x - CAMERA_WIDTH * 0.6f;
            maxX = x - CAMERA_WIDTH * 0.4f;
            minX2 = x + CAMERA_WIDTH * 0.5f;
        }

        // Both ends of the left band are raised to at least sceneBounds.getAmmoRatio(), so a left
        // spawn never falls below that value.
        minX = Math.max(minX, sceneBounds.getAmmoRatio());
        maxX = Math.max(maxX, sceneBounds.getAmmoRatio());

        // percent is the chance of a left-side spawn: 15 for mission types 4 and 5, 25 otherwise,
        // and 50 whenever the current handler's extra count is above 0.
        int percent = (missionType == 5 || missionType == 4) ? 15 : 25;

        if (MissionManager.getInstance().getCurrentHandler().getExtraCount() > 0) {
            percent = 50;
        }

        // percentBack is the chance, among the remaining spawns, of using the far right band. For
        // example, with percent 25 and percentBack 60, left spawns are 25%, right-band spawns are
        // 0.75 × 0.6 = 45%, and spawns in the gap right of the camera x are 30%.
        int percentBack = type == 7 ? 85 : 60;

        if (state == 1) {
            // always spawn beyond the right bound
            percentBack = 100;
            percent = 0;
        }

        float x;

        // A left spawn lands half the time in the left band and half the time in the gap between
        // maxX and the camera x.
        if (MathUtils.random(0, 99) < percent) {
            if (50 > MathUtils.random(0, 99)) {
                x = MathUtils.random(minX, maxX);
            } else {
                x = MathUtils.random(maxX, zombieR0);
            }
        } else if (percentBack > MathUtils.random(0, 99)) {
            x = MathUtils.random(minX2, maxX2);
        } else {
            x = MathUtils.random(zombieR0, minX2);
        }
        // For these types, x may not land inside the view or within 60·S of its edge. For example,
        // with S = 1, right bound 800 and camera x 400, x 700 moves to 860. Type 105 is checked
        // here before spawnZombie maps it to 5, and types 15 to 17 are not in the list.
        if (type == 5
                || type == 105
                || type == 9
                || type == 10
                || type == 11
                || type == 12
                || type == 13
                || type == 14) {
            if (x < sceneBounds.getRightBound() + 60f * SCALE_FACTOR
                    && x > sceneBounds.getCameraX()) {
                x = sceneBounds.getRightBound() + 60f * SCALE_FACTOR;
            } else if (x < sceneBounds.getCameraX()
                    && x > sceneBounds.getLeftBound() - 60f * SCALE_FACTOR) {
                x = sceneBounds.getLeftBound() - 60f * SCALE_FACTOR;
            }
        }

        // y is kept 20·S inside the walk area on each side.
        float minY = WalkArea.minY + 20 * SCALE_FACTOR;
        float maxY = WalkArea.maxY - 20 * SCALE_FACTOR;

        // With state 1, y is also kept within 100·S of ownerActor's y. The intersection of the two
        // ranges is what remains.
        if (state == 1) {
            float y = ownerActor.getY();
            float minY2 = y - 100 * SCALE_FACTOR;
            float maxY2 = y + 100 * SCALE_FACTOR;
            minY = Math.max(minY, minY2);
            maxY = Math.min(maxY, maxY2);
        }
        // State -1 overrides every x choice made above, including the push for the listed types.
        if (state == -1) {
            x = sceneBounds.getLeftBound() - 75 * RGame.SCALE_FACTOR;
        }

        return spawnZombie(type, difficultyLevel, zombieLevel, missionType, x, // pos x
                MathUtils.random(minY, maxY), // pos y
                0, 0);
    }

    /**
     * Places a boss 75 units right of the view. Its y is within 30 of the player, or within 60 of
     * the road middle when there is no player. The spawn then goes through the same obstacle push
     * as spawnZombie.
     */
    public Zombie spawnBossOffscreen(int type, int difficultyLevel, int zombieLevel,
            int missionType) {
        float offX = 75 * RGame.SCALE_FACTOR;
        float posX = sceneBounds.getRightBound() + offX;
        float posY;
        float roadHeight = (WalkArea.minY + WalkArea.maxY) / 2.0f;
        int pz1 = MathUtils.random(-60, 60);
        posY = roadHeight + pz1 * SCALE_FACTOR;
        // When a player entity exists, its y ±30·S replaces the road-based y, and that value is
        // not clamped to the walk area. For example, with walk range 200 to 400 and S = 1, the
        // road-based y is 240 to 360.
        Entity player = BackupPool.getInstance().getPlayer();
        if (player != null) {
            posY = player.getY() + MathUtils.random(-30, 30) * SCALE_FACTOR;
        }

        float playerX = RGame.getContext().getCamera().getCenterX();

        // The same one-time obstacle push as in spawnZombie. It only moves x, away from the camera
        // center.
        Array<Obstacle> obstacles = ObstaclePool.getInstance().getAllSprites();
        int countObstacles = obstacles.size;
        float prefW = 95.f * RGame.SCALE_FACTOR;
        float prefH = 35.f * RGame.SCALE_FACTOR;
        for (int i = countObstacles - 1; i >= 0; i--) {
            Obstacle obstacle = obstacles.get(i);
            if (obstacle.isDestroyed()) {
                continue;
            }
            float[] rect = obstacle.getBounds();
            float deltaX = Math.abs(posX - rect[0]);
            float deltaY = Math.abs(posY - rect[1]);

            if (deltaX < rect[2] + prefW && deltaY < rect[3] + prefH) {
                if (rect[0] > playerX) {
                    posX = rect[0] + prefW + rect[2];
                } else {
                    posX = rect[0] - prefW - rect[2];
                }
                break;
            }
        }

        return obtainBoss(type, difficultyLevel, zombieLevel, missionType,
                posX, posY);

    }

    public Zombie obtainBoss(int type, int difficultyLevel, int zombieLevel, int missionType,
            float x, float y) {

        // Plays sound 9 or 10 with equal chance, whatever the level.
        if (MathUtils.randomBoolean()) {
            SoundManager.playSound(9);
        } else {
            SoundManager.playSound(10);
        }

        com.zensarel.game.zombieage3.data.Zombie zombiePrefab = com.zensarel.game.zombieage3.data.Zombie.forId(type);
        Zombie zombie = obtainZombie(type);

        zombie.setPosition(x, y);
        zombie.setZIndex((int) y);
        Logger.info("SObstacles::obtainBoss() - mZIndex = ", zombie.getZIndex());
        zombiePrefab.setLevelScaled(difficultyLevel, zombieLevel);
        zombie.reset(zombiePrefab, missionType);

        // After reset, modifiers are cleared and the unit is woken, and the position is applied
        // again so the unit ends at (x, y).
        zombie.clearEntityModifiers();
        zombie.setDormant(false);
        zombie.setPosition(x, y);

        // For example, with CAMERA_WIDTH 800 and S = 1, player x 100 gives max(640, 580) = 640,
        // and player x 600 gives 1080, capped to 1000. This branch needs a non-null BackupPool
        // player. The depth still follows the earlier y, not the new one.
        if (zombie instanceof DraculaBoss) {
            float playerX = BackupPool.getInstance().getPlayer().getX();
            x = 0.8f * CAMERA_WIDTH;
            playerX += 480 * SCALE_FACTOR;
            x = Math.max(x, playerX);
            float maxX = CAMERA_WIDTH * 1.25f;
            if (x > maxX) {
                x = maxX;
            }
            y = WalkArea.baseY + MathUtils.random(-30, 30) * SCALE_FACTOR;
            zombie.setPosition(x, y);

            ((DraculaBoss) zombie).enterSleep();
        } else if (zombie instanceof BossMummy) {
            ((BossMummy) zombie).enterIdleState();
        } else {
            // Units other than DraculaBoss and BossMummy start moving at once. DraculaBoss enters
            // sleep and BossMummy enters its idle state.
            zombie.moveIfActive();
        }
        return zombie;

    }

    public Zombie spawnFromRight(int type, int missionType, int difficultyLevel, int zombieLevel,
            int bossType) {
        // Plays sound 9 or 10 with equal chance, and takes no elite mapping or obstacle-free rise
        // path.
        if (MathUtils.randomBoolean()) {
            SoundManager.playSound(9);
        } else {
            SoundManager.playSound(10);
        }
        com.zensarel.game.zombieage3.data.Zombie zombiePrefab = com.zensarel.game.zombieage3.data.Zombie.forId(type);
        Zombie zombie = obtainZombie(type);

        float x, y;
        // x lies 150·S to 450·S beyond the right bound, and y lies 12·S inside the walk area.
        x = sceneBounds.getRightBound()
                + MathUtils.random(150 * SCALE_FACTOR, 450 * SCALE_FACTOR);
        y = MathUtils.random(WalkArea.minY + 12 * SCALE_FACTOR, WalkArea.maxY - 12 * SCALE_FACTOR);

        boolean isSetYOnPlayer = MathUtils.randomBoolean();
        // Half the time y follows the player's y ±45·S, clamped to the same range. For example,
        // with maxY 400, S = 1 and player y 395, an offset of 20 gives 415, which is clamped to
        // 388.
        if (isSetYOnPlayer) {
            Entity player = BackupPool.getInstance().getPlayer();
            if (player != null) {
                y = player.getY() + MathUtils.random(-45, 45) * SCALE_FACTOR;
                if (y > WalkArea.maxY - 12 * SCALE_FACTOR) {
                    y = WalkArea.maxY - 12 * SCALE_FACTOR;
                } else if (y < WalkArea.minY + 12 * SCALE_FACTOR) {
                    y = WalkArea.minY + 12 * SCALE_FACTOR;
                }
            }
        }

        float playerX = RGame.getContext().getCamera().getCenterX();

        Array<Obstacle> obstacles = ObstaclePool.getInstance().getAllSprites();
        int countObstacles = obstacles.size;
        float prefW = 95.f * RGame.SCALE_FACTOR;
        float prefH = 35.f * RGame.SCALE_FACTOR;
        // The same one-time obstacle push as in spawnZombie, using this method's x and y.
        for (int i = countObstacles - 1; i >= 0; i--) {
            Obstacle obstacle = obstacles.get(i);
            if (obstacle.isDestroyed()) {
                continue;
            }
            float[] rect = obstacle.getBounds();
            float deltaX = Math.abs(x - rect[0]);
            float deltaY = Math.abs(y - rect[1]);

            if (deltaX < rect[2] + prefW && deltaY < rect[3] + prefH) {
                if (rect[0] > playerX) {
                    x = rect[0] + prefW + rect[2];
                } else {
                    x = rect[0] - prefW - rect[2];
                }
                break;
            }
        }

        zombie.setPosition(x, y);
        zombie.setZIndex((int) y);
        zombiePrefab.setLevelScaled(difficultyLevel, zombieLevel);
        zombie.reset(zombiePrefab, bossType);

        zombie.clearEntityModifiers();
        zombie.setDormant(false);
        zombie.setPosition(x, y);
        zombie.moveIfActive();
        return zombie;
    }

    /**
     * Spawns a lane-based zombie at (x, y) with a speed range and start delay. Level is scaled
     * with zombieLevel 0 and the unit is reset with mission type 10. When isRising is set, it
     * appears through the same ground effect as spawnZombie.
     */
    public Zombie spawnWithRise(int spawnGroup, int type, int difficultyLevel, float x, float y,
            int lane,
            float minSpeed, float maxSpeed, float delay, boolean isRising) {

        // The same 3 in 8 spawn-sound chance as spawnZombie, but with no special case for type 7
        // and no elite mapping of types 100 to 105.
        if (difficultyLevel > 0) {
            int soundNbr = MathUtils.random(0, 7);
            if (soundNbr == 0) {
                SoundManager.playSound(9);
            } else if (soundNbr == 1) {
                SoundManager.playSound(10);
            } else if (soundNbr == 2) {
                SoundManager.playSound(65);
            }
        }
        com.zensarel.game.zombieage3.data.Zombie zombiePrefab = com.zensarel.game.zombieage3.data.Zombie.forId(type);
        Zombie zombie = obtainZombie(type);
        zombiePrefab.setLevelScaled(difficultyLevel, 0);
        zombie.reset(zombiePrefab, 10);
        zombie.setLane(lane);
        zombie.setSpeedRange(minSpeed, maxSpeed);
        zombie.setDelay(delay);
        zombie.setPosition(x, y);
        zombie.setZIndex((int) y);

        // Unlike spawnZombie, the rise does not depend on the view bounds, the type or the
        // mission. A set isRising flag is enough, so type 6 also rises through the effect here.
        if (isRising) {
            zombie.setVisible(false);
            zombie.setDormant(true);
            zombie.setFlippedHorizontal(MathUtils.randomBoolean());
            final float rx = x;
            final float ry = y;

            final TiledAnimatedSprite effectSprite = ExplosionPool.getInstance().obtainExplosionSprite(
                    8, null);

            final int mapId = MissionManager.getInstance().getCurrentHandler()
                    .getStage().getMapId();
            final int stage = MapInfo.getStage();
            effectSprite.setTiledRegion(createTiledRegion(mapId, stage));

            // This uses a 0.6 height offset, while spawnZombie uses 0.65.
            effectSprite.setPosition(rx - effectSprite.getWidth() * 0.5f, ry
                    - effectSprite.getHeight() * 0.6f);
            effectSprite.setZIndex(0);
            // Same depth rule as spawnZombie. The effect starts at depth 0 and moves to the unit's
            // depth plus 10·S from frame 1 on.
            final int ZIndexAbove = (int) (zombie.getZIndex() + 10 * RGame.SCALE_FACTOR);

            effectSprite.animate(new long[]{250, 250, 100}, 0, new AnimatedSprite.IAnimationListener() {

                @Override
                public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
                }

                @Override
                public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
                        int pOldFrameIndex, int pNewFrameIndex) {
                    // Same two bursts as spawnZombie. Frame 0 launches 2 or 3 pieces from 10·S
                    // above ry, and frame 1 reveals the unit and launches more from 20·S above ry.
                    int priority = 1;
                    if (pNewFrameIndex == 0) {
                        int random = MathUtils.random(2, 3);
                        float _x, _y, _vX, _vY, duration;
                        DebrisSprite debrisSprite;
                        for (int i = 0; i < random; i++) {
                            debrisSprite = ZombiePiecePool.getInstance()
                                    .obtainPiece(0);
                            if (debrisSprite != null) {
                                debrisSprite.setTextureRegion(randomTextureRegion(mapId, stage));
                                debrisSprite.setZIndex(zombie.getZIndex() + 10);
                                debrisSprite.setScale(MathUtils.random(1, 1.2f));

                                _x = rx;
                                _y = ry - 10 * RGame.SCALE_FACTOR;

                                _vX = MathUtils.random(0, 300) * priority * RGame.SCALE_FACTOR;
                                _vY = MathUtils.random(350, 750) * RGame.SCALE_FACTOR;
                                duration = 10 * RGame.SCALE_FACTOR;

                                debrisSprite.launch(_x, 24 * RGame.SCALE_FACTOR, _y, 0, _vX, _vY, 0,
                                        duration);
                                priority *= -1;
                            }
                        }
                    } else if (pNewFrameIndex == 1) {
                        if (!zombie.isVisible()) {
                            zombie.setVisible(true);
                            zombie.emerge();
                        }

                        int random = MathUtils.random(2, 3);
                        float _x, _y, _vX, _vY, duration;
                        DebrisSprite debrisSprite;
                        for (int i = 0; i < random; i++) {
                            debrisSprite = ZombiePiecePool.getInstance().obtainPiece(0);
                            if (debrisSprite != null) {
                                debrisSprite.setTextureRegion(randomTextureRegion(mapId, stage));
                                debrisSprite.setZIndex((int) (zombie.getZIndex() + 10 * RGame.SCALE_FACTOR));
                                debrisSprite.setScale(MathUtils.random(1, 1.2f));

                                _x = rx;
                                _y = ry - 20 * RGame.SCALE_FACTOR;

                                _vX = MathUtils.random(0, 300) * priority;
                                _vX *= RGame.SCALE_FACTOR;
                                _vY = MathUtils.random(350, 750) * RGame.SCALE_FACTOR;
                                duration = 20 * RGame.SCALE_FACTOR;

                                debrisSprite.launch(_x, 24 * RGame.SCALE_FACTOR, _y, 0, _vX, _vY, 0,
                                        duration);
                                priority *= -1;
                            }
                        }
                    }
                    if (pNewFrameIndex > 0) {
                        effectSprite.setZIndex(ZIndexAbove);
                    }
                }

                @Override
                public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
                        int pRemainingLoopCount, int pInitialLoopCount) {
                }

                @Override
                public void onAnimationFinished(AnimatedSprite animatedSprite) {
                    effectSprite.setZIndex(ZIndexAbove);
                }
            });
            // The effect goes back to ExplosionPool 2.5 s after the spawn.
            effectSprite.registerEntityModifier(new DelayModifier(2.5f, new IEntityModifier.IEntityModifierListener() {

                @Override
                public void onModifierStarted(IModifier<IEntity> m, IEntity item) {
                }

                @Override
                public void onModifierFinished(IModifier<IEntity> m, IEntity item) {

                    ExplosionPool.getInstance().freeExplosion(effectSprite);
                }
            }));
        } else {
            zombie.setDormant(false);
            zombie.moveIfActive();
        }
        return zombie;
    }

    public void clearBlockers() {
        blockers.clear();
    }

    public void removeBlocker(Actor actor) {
        // Removal compares with equals, matching addBlocker's contains check.
        blockers.removeValue(actor, false);
    }

    public void setListener(RocketListener listener) {
        this.listener = listener;
    }

    /**
     * Calls onMiss only when a listener has been set. Otherwise nothing happens.
     */
    public void fireListener() {
        if (listener != null) {
            listener.onMiss();
        }
    }

    /**
     * A GunnerActor that is not running becomes ownerActor even if it was already in the list. The
     * most recent such call wins.
     */
    public void addBlocker(Actor blocker) {
        if (!blockers.contains(blocker, false)) {
            blockers.add(blocker);
        }

        if (blocker instanceof GunnerActor && !((GunnerActor) blocker).isRunning()) {
            ownerActor = (GunnerActor) blocker;
        }
    }

    /**
     * Counts units that are not ready, not rising and not flying. As a side effect it refills
     * resultBuffer, which clears any array another query returned earlier.
     */
    public int countLiving() {
        resultBuffer.clear();
        int num = activeById.size();
        for (int i = 0; i < num; i++) {
            Zombie zombie = activeById.valueAt(i);
            if (zombie.isReady()) {
                continue;
            }
            if (zombie.isRising()) {
                continue;
            }

            if (zombie.isFlying()) {
                continue;
            }

            resultBuffer.add(zombie);
        }

        return resultBuffer.size;
    }

    /**
     * Runs over all active units. In bike racing it frees units that have left the screen; it
     * sleeps or wakes units by the view; and when the unit cap is reached it can send one dormant
     * unit to attack.
     */
    public void updateZombies() {
        float minX = sceneBounds.getLeftBound();
        float maxX = sceneBounds.getRightBound();

        resultBuffer.clear();
        int num = activeById.size();

        int missionType = MissionManager.getInstance().getCurrentHandler()
                .getID();

        boolean isEventMission = Mission.isBikeRacing(missionType);
        // Walks from last to first, so that freeing the current unit does not shift the entries
        // still to be visited.
        for (int i = num - 1; i >= 0; i--) {
            Zombie zombie = activeById.valueAt(i);
            // The off-screen margin is the full width in bike racing and 0.75 of the width
            // otherwise.
            float etPlayer = isEventMission ? 1f : 0.75f;
            if (isEventMission) {
                // In bike racing a grounded unit, or a flying unit that is removable, is freed
                // once its right edge passes the left bound. A boss freed this way while
                // ownerActor is not removable and the sub-group is at step 3 counts as a boss
                // avoided.
                boolean isRemove = !zombie.isFlying();
                if (zombie.isFlying()) {
                    isRemove = zombie.isFlying() && zombie.isRemovable();
                }
                if (isRemove && zombie.getX() + zombie.getWidth() < minX) {
                    if (!ownerActor.isRemovable()
                            && GameData.getInstance()
                            .getPlayerStats().getSubGroup().isCurrentStep(3)
                            && zombie.isBossUnit()) {
                        GameData.getInstance().getPlayerStats().getSubGroup().onBossAvoidedSuccessful();
                    }

                    getInstance().freeZombie(zombie);
                    continue;
                }
            }
            // Outside bike racing, bosses are never put to sleep or woken here, and removable
            // units are skipped too.
            if (zombie.isBossUnit()
                    && !com.zensarel.game.zombieage3.data.Mission
                    .isBikeRacing(missionType)) {
                continue;
            }

            if (zombie.isRemovable()) {
                continue;
            }

            // With width 100, margin 0.75 and minX 0, an awake unit at x -80 sleeps because -80 +
            // 75 = -5 < 0. A dormant unit at x -70 wakes because -70 + 75 = 5 > 0.
            if (!zombie.isDormant()
                    && (zombie.getX() + etPlayer * zombie.getWidth() < minX || zombie.getX() - etPlayer
                    * zombie.getWidth() > maxX)) {
                zombie.sleep();
            } else if (zombie.isDormant()
                    && zombie.getX() + etPlayer * zombie.getWidth() > minX
                    && zombie.getX() - etPlayer * zombie.getWidth() < maxX) {
                zombie.wakeUp();
            }

            // Units that can be hit but are dormant become the attack candidates.
            if (zombie.canBeHit() && zombie.isDormant()) {
                resultBuffer.add(zombie);
            }
        }

        // When the active count, bosses included, reaches the handler's maximum, one randomly
        // chosen candidate starts an attack.
        if (resultBuffer.size > 0) {
            int maxZombie = MissionManager.getInstance().getCurrentHandler().getMaxZombies();
            if (activeById.size() >= maxZombie) {
                resultBuffer.get(MathUtils.random(0, resultBuffer.size - 1)).startAttack();
            }
        }
    }

    public void freeZombie(Zombie zombie) {
        // Parks the unit far outside any view and hides it, then marks it recycled before
        // onRecycle runs.
        zombie.setPosition(10000, 10000);
        zombie.setVelocity(0, 0);
        zombie.setVisible(false);
        zombie.setRecycled(true);
        zombie.onRecycle();

        if (zombie.isBossUnit()) {
            // The boss pool is chosen by the data id, so that id must be one of the keys 9 to 17.
            if (zombie.getData() != null) {
                poolsByType.get(zombie.getData().getId()).free((ZombieBoss) zombie);
            } else {
                // a boss without data goes back to the first boss pool
                poolsByType.get(9).free((ZombieBoss) zombie);
            }
        } else {
            zombiePool.free(zombie);
        }

        // The map entry is removed by getId() after the unit is back in its pool.
        activeById.remove(zombie.getId());
        Logger.error("ZombiePool::free() - free zombie = ");
    }

    public void freeAll() {
        // Walks backward because freeZombie removes each entry from activeById. ownerActor and
        // listener are kept.
        for (int i = activeById.size() - 1; i >= 0; i--) {
            freeZombie(activeById.valueAt(i));
        }

        blockers.clear();
        nextId = 0;
    }

    public Array<Zombie> getActiveZombies() {
        resultBuffer.clear();
        int count = activeById.size();
        for (int i = 0; i < count; i++) {
            Zombie zombie = activeById.valueAt(i);
            // Bosses are included even when removable. Other units are included only while not
            // removable, and in both cases dormant units are left out.
            if (zombie.isBossUnit() || !zombie.isRemovable()) {
                if (!zombie.isDormant()) {
                    resultBuffer.add(zombie);
                }
            }
        }

        return resultBuffer;
    }

    public Array<ZombieBoss> getLiveActors() {
        resultActors.clear();
        int count = activeById.size();
        for (int i = 0; i < count; i++) {
            Zombie zombie = activeById.valueAt(i);
            // Live bosses are those that are not removable. getFlyingActors and getGroundActors
            // split this set by isFlying.
            if (zombie.isBossUnit() && !zombie.isRemovable()) {
                resultActors.add((ZombieBoss) zombie);
            }
        }

        return resultActors;
    }

    public Array<ZombieBoss> getFlyingActors() {
        resultActors.clear();
        int count = activeById.size();
        for (int i = 0; i < count; i++) {
            Zombie zombie = activeById.valueAt(i);
            if (zombie.isBossUnit() && !zombie.isRemovable() && zombie.isFlying()) {
                resultActors.add((ZombieBoss) zombie);
            }
        }

        return resultActors;
    }

    public Array<ZombieBoss> getGroundActors() {
        resultActors.clear();
        int count = activeById.size();
        for (int i = 0; i < count; i++) {
            Zombie zombie = activeById.valueAt(i);
            if (zombie.isBossUnit() && !zombie.isRemovable() && !zombie.isFlying()) {
                resultActors.add((ZombieBoss) zombie);
            }
        }

        return resultActors;
    }

    public Array<Zombie> getLiveZombies() {
        resultBuffer.clear();
        int count = activeById.size();
        for (int i = 0; i < count; i++) {
            Zombie zombie = activeById.valueAt(i);
            if (zombie.isBossUnit() || !zombie.isRemovable()) {
                resultBuffer.add(zombie);
            }
        }

        return resultBuffer;
    }

    public Array<Zombie> getOnScreenZombies() {
        resultBuffer.clear();
        int count = activeById.size();
        for (int i = 0; i < count; i++) {
            Zombie zombie = activeById.valueAt(i);
            // A unit counts as on screen when its half-width overlap with the left and right
            // bounds holds, using the same inclusion rule as getActiveZombies but without the
            // dormant check.
            if (zombie.isBossUnit() || !zombie.isRemovable()) {
                if (zombie.getX() + 0.5f * zombie.getWidth() > sceneBounds.getLeftBound()
                        && zombie.getX() - 0.5f * zombie.getWidth() < sceneBounds.getRightBound()) {
                    resultBuffer.add(zombie);
                }
            }
        }

        return resultBuffer;
    }

    public Array<Zombie> getReadyZombies() {
        resultBuffer.clear();
        int count = activeById.size();
        for (int i = 0; i < count; i++) {
            Zombie zombie = activeById.valueAt(i);
            // Alive, awake and ready, all three.
            if (zombie.isAlive() && !zombie.isDormant() && zombie.isReady()) {
                resultBuffer.add(zombie);
            }
        }

        return resultBuffer;
    }

    public Array<Actor> getBlockers() {
        // Returns the list itself, so changes made by the caller change the blockers that
        // spawnAtRandomPosition uses.
        return blockers;
    }

    public SparseArray<Zombie> getZombies() {
        // Returns the live map. Removing entries through it skips the pools that freeZombie
        // returns units to.
        return activeById;
    }

    /**
     * To get all zombies that are alive but not dormant.
     *
     * @return resultArray has part of zombies
     */
    public Array<Zombie> getWalkingZombies() {
        resultBuffer.clear();
        int count = activeById.size();
        for (int i = 0; i < count; i++) {

            Zombie zombie = activeById.valueAt(i);
            if (zombie.isAlive() && !zombie.isDormant()) {
                resultBuffer.add(zombie);
            }
        }

        return resultBuffer;
    }

    public Array<Zombie> getMovingZombies() {
        resultBuffer.clear();
        int count = activeById.size();
        for (int i = 0; i < count; i++) {
            Zombie zombie = activeById.valueAt(i);
            // Only isAlive is checked here, so dormant units are included, unlike
            // getWalkingZombies.
            if (zombie.isAlive()) {
                resultBuffer.add(zombie);
            }
        }
        return resultBuffer;
    }

    public Zombie getById(int id) {
        // SparseArray.get returns null for an id that is not active.
        return activeById.get(id);
    }

    public void resetPool() {
        // When hasUnlockedA is false, types 0 to 2 are obtained, which loads z1 to z3.json, and
        // freeAll then returns those units. This leaves at least three built units in the regular
        // pool.
        if (!GameData.getInstance().hasUnlockedA()) {
            for (int i = 0; i < 3; i++) {
                obtainZombie(i);
            }
        }

        // freeAll also clears the blockers and sets nextId back to 0.
        freeAll();
    }

    public Zombie spawnDefault(int type, int difficultyLevel, int zombieLevel, int missionType) {
        // State 0 uses the normal band choice, with no y narrowing and no forced left x.
        return spawnAtRandomPosition(type, difficultyLevel, zombieLevel, missionType, 0);
    }
}
