/*
 * Connects two multiplayer transports to the game world through one singleton: a local socket link
 * (LocalMultiplayerManager) and a second link built on MultiplayerHandler and its GoogleMessage
 * router. Construction registers the same nineteen message type ids, each with the same class, in
 * both transports' pools. It then binds each id to a shared handle method, so a message from
 * either path and either local role makes the same world change: zombie spawns and kills, backup
 * hero moves and gun swaps, obstacles, pickups and scene switches. Most handlers first check
 * MultiplayerConstants.sendTarget and drop the message when it is 0, the value handleDisconnect
 * writes when a session ends. A repeating timer started by handleStart sends pings whose replies
 * set pingAnswered, and createInstance must run before getInstance returns anything but null.
 */
package com.zensarel.game.zombieage3.multiplayer;

import com.zensarel.game.fw.activity.GSActivity;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.SceneManager;
import com.zensarel.game.multiplayer.google.GoogleMessage;
import com.zensarel.game.multiplayer.google.MessageRouter;
import com.zensarel.game.multiplayer.local.LocalMessagePool;
import com.zensarel.game.multiplayer.local.LocalSocketServer;
import com.zensarel.game.zombieage3.actor.BackupHero;
import com.zensarel.game.zombieage3.actor.CharacterActor;
import com.zensarel.game.zombieage3.actor.Zombie;
import com.zensarel.game.zombieage3.data.GameData;
import com.zensarel.game.zombieage3.data.StageProgress;
import com.zensarel.game.zombieage3.data.VehicleStats;
import com.zensarel.game.zombieage3.data.gun.Gun;
import com.zensarel.game.zombieage3.handler.MissionManager;
import com.zensarel.game.zombieage3.multiplayer.message.ActorStateMessage;
import com.zensarel.game.zombieage3.multiplayer.message.CompositeStateMessage;
import com.zensarel.game.zombieage3.multiplayer.message.FiveIntMessage;
import com.zensarel.game.zombieage3.multiplayer.message.FloatPairFlagMessage;
import com.zensarel.game.zombieage3.multiplayer.message.FloatQuadFlagMessage;
import com.zensarel.game.zombieage3.multiplayer.message.IndexedIntMessage;
import com.zensarel.game.zombieage3.multiplayer.message.IntFlagMessage;
import com.zensarel.game.zombieage3.multiplayer.message.IntFloatMessage;
import com.zensarel.game.zombieage3.multiplayer.message.IntPairMessage;
import com.zensarel.game.zombieage3.multiplayer.message.IntQuadFlagMessage;
import com.zensarel.game.zombieage3.multiplayer.message.IntTripleMessage;
import com.zensarel.game.zombieage3.multiplayer.message.LargeStateMessage;
import com.zensarel.game.zombieage3.multiplayer.message.MixedPositionMessage;
import com.zensarel.game.zombieage3.multiplayer.message.PlayerStateMessage;
import com.zensarel.game.zombieage3.multiplayer.message.QuadIntMessage;
import com.zensarel.game.zombieage3.multiplayer.message.SingleIntMessage;
import com.zensarel.game.zombieage3.multiplayer.message.TrioIntMessage;
import com.zensarel.game.zombieage3.multiplayer.message.TripleValueMessage;
import com.zensarel.game.zombieage3.multiplayer.message.UiEventMessage;
import com.zensarel.game.zombieage3.pool.BackupPool;
import com.zensarel.game.zombieage3.pool.ExplosivePool;
import com.zensarel.game.zombieage3.pool.ObstaclePool;
import com.zensarel.game.zombieage3.pool.SpawnPool;
import com.zensarel.game.zombieage3.pool.ZombiePool;
import com.zensarel.game.zombieage3.scene.GameScene;
import com.zensarel.game.zombieage3.scene.LoadingScene2;
import com.zensarel.game.zombieage3.scene.MultiplayerMenuScene;
import com.zensarel.game.zombieage3.scene.PauseScene;
import com.zensarel.game.zombieage3.sprite.CollectibleSprite;
import com.zensarel.game.zombieage3.sprite.DroppedItemSprite;
import com.zensarel.game.zombieage3.sprite.Obstacle;
import com.zensarel.game.zombieage3.sprite.RocketSprite;

import java.io.IOException;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.client.IServerMessageHandler;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.server.IClientMessageHandler;
import org.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;

/**
 * Holds the one instance, the two transport objects and the ping state; in this code the message
 * handlers are reached only through the handler tables that initMode causes to be built.
 */
public class MultiplayerManager {

    /**
     * Mode selectors for initMode; any value other than MODE_LOCAL takes the second branch, so
     * MODE_GOOGLE works as the "other" mode, and its value 1 comes from adding one to MODE_LOCAL.
     */
    public static final int MODE_LOCAL = 0;
    public static final int MODE_GOOGLE = MODE_LOCAL + 1;

    private static final float HEARTBEAT_TIMEOUT = 2;
    /**
     * Period of the repeating ping timer, in seconds, as AndEngine's TimerHandler counts time in
     * seconds.
     */
    private static final float PING_INTERVAL = 1f;

    /**
     * Second transport; initMode creates it once and never replaces it, because the null check
     * there returns early on later calls.
     */
    private MultiplayerHandler googlePlayManager;
    /**
     * Local socket transport, created once by initMode under the same null check;
     * toggleConnection, stopConnection and the handler-table builders all read it.
     */
    private LocalMultiplayerManager connection;
    /**
     * Set by createInstance; each call replaces it with a fresh manager, and getInstance returns
     * null until the first call.
     */
    private static MultiplayerManager instance;

    /**
     * Wall-clock milliseconds at which sendPing last sent a request, rewritten on every ping.
     */
    private long lastPingTime;
    /**
     * Starts true, drops to false on each timer tick, and returns to true only when handlePing
     * sees a reply with a nonzero value; handleStart also sets it to true so a new session does
     * not begin as unanswered.
     */
    private boolean pingAnswered;
    /**
     * Built in the constructor but does not tick until handleStart registers it with the engine.
     */
    private IUpdateHandler pingTimer;

    /**
     * Both transports are built eagerly, local first, and each initMode call does nothing if its
     * transport already exists. The timer is created with repeat set, so once registered it fires
     * every PING_INTERVAL seconds until it is unregistered.
     */
    private MultiplayerManager() {
        initMode(MODE_LOCAL);
        initMode(MODE_GOOGLE);

        pingAnswered = true;
        pingTimer = new TimerHandler(PING_INTERVAL, true, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                // The request goes out before the flag drops. A reply handled after this tick sets
                // pingAnswered back to true, and without a reply it stays false through the
                // following ticks.
                sendPing();
                pingAnswered = false;
            }
        });
    }

    /**
     * Maps each wire type id to its message class in the second transport's pool. The ids and
     * classes are kept identical to registerLocalMessages and to the three handler tables, so both
     * transports carry the same message set. It reads googlePlayManager, so initMode assigns that
     * field before calling this.
     */
    private void registerGoogleMessages() {
        googlePlayManager.getMessagePool().registerMessageType((byte) 0,
                SingleIntMessage.class);
        googlePlayManager.getMessagePool().registerMessageType((byte) 0,
                SingleIntMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 4, FloatQuadFlagMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 101, ActorStateMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 5, IntPairMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 100, CompositeStateMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 102, TrioIntMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 104, FiveIntMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 12, QuadIntMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 13, IntTripleMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 14, LargeStateMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 15, IntQuadFlagMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 16, MixedPositionMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 17, IndexedIntMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 18, UiEventMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 19, TripleValueMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 20, IntFlagMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 21, IntFloatMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 22, PlayerStateMessage.class);
        googlePlayManager.getMessagePool().registerMessageType(
                (byte) 23, FloatPairFlagMessage.class);
    }

    /**
     * Registers the same nineteen id-to-class pairs in the shared LocalMessagePool singleton,
     * keyed by short instead of byte. The registration order is not id order; each pair only has
     * to match the other pool and the handler tables.
     */
    private void registerLocalMessages() {
        LocalMessagePool.getInstance().registerMessage((short) 0,
                SingleIntMessage.class);
        LocalMessagePool.getInstance().registerMessage((short) 4,
                FloatQuadFlagMessage.class);
        LocalMessagePool.getInstance().registerMessage((short) 101,
                ActorStateMessage.class);
        LocalMessagePool.getInstance().registerMessage((short) 5,
                IntPairMessage.class);
        LocalMessagePool.getInstance().registerMessage((short) 100,
                CompositeStateMessage.class);
        LocalMessagePool.getInstance().registerMessage((short) 102,
                TrioIntMessage.class);
        LocalMessagePool.getInstance().registerMessage((short) 104,
                FiveIntMessage.class);
        LocalMessagePool.getInstance().registerMessage((short) 12,
                QuadIntMessage.class);
        LocalMessagePool.getInstance().registerMessage((short) 13,
                IntTripleMessage.class);
        LocalMessagePool.getInstance().registerMessage((short) 14,
                LargeStateMessage.class);
        LocalMessagePool.getInstance().registerMessage((short) 15,
                IntQuadFlagMessage.class);
        LocalMessagePool.getInstance().registerMessage((short) 16,
                MixedPositionMessage.class);
        LocalMessagePool.getInstance().registerMessage((short) 17,
                IndexedIntMessage.class);
        LocalMessagePool.getInstance().registerMessage((short) 18,
                UiEventMessage.class);
        LocalMessagePool.getInstance().registerMessage((short) 19,
                TripleValueMessage.class);
        LocalMessagePool.getInstance().registerMessage((short) 20,
                IntFlagMessage.class);
        LocalMessagePool.getInstance().registerMessage(
                (short) 21, IntFloatMessage.class);
        LocalMessagePool.getInstance().registerMessage(
                (short) 22, PlayerStateMessage.class);
        LocalMessagePool.getInstance().registerMessage(
                (short) 23, FloatPairFlagMessage.class);
    }

    /**
     * Builds each transport at most once, and the null checks make repeated calls do nothing. In
     * the local branch the message classes are registered before the LocalMultiplayerManager
     * exists, and its callbacks fill a handler table only once a role starts: onBeforeConnect
     * fills the server-side table and onClientStarted the client-side one. In the other branch the
     * handler is assigned first, because registerGoogleMessages and registerGoogleListeners both
     * read googlePlayManager.
     */
    private void initMode(int mode) {
        if (mode == MODE_LOCAL) {
            if (connection != null)
                return;

            registerLocalMessages();
            connection = new LocalMultiplayerManager() {
                @Override
                public void onServerJoined() {
                }

                // On a new local connection, announces this player to the peer with a type 12
                // message. The message carries the primary counter's level and tier, then the
                // current gun's stage id and star count, and the peer reads it in handleHeroData.
                @Override
                public void onClientConnected() {
                    Logger.error("Connected = ", MultiplayerConstants.sendTarget);
                    // createMessage takes the byte id that both pools register, so outgoing
                    // messages use the same numbering on either transport.
                    QuadIntMessage m = (QuadIntMessage) MessageDispatcher.getInstance()
                            .createMessage((byte) 12);
                    VehicleStats data = GameData.getInstance().getPrimaryCounter();
                    StageProgress currentGun = GameData.getInstance().getInventory()
                            .getCurrentGun();
                    Logger.error(
                            "MultiplayerManager::initMutiplayer() - send data to server: currentGun.getID() = ",
                            currentGun.getStageId(), " currentGun.getLevel() = ", currentGun.getStarCount());

                    m.setValues(data.getLevel(), data.getTier(), currentGun.getStageId(), currentGun.getStarCount());
                    MessageDispatcher.getInstance().sendMessage(m);
                }

                // A dropped local link ends the session through the same handleDisconnect that the
                // other transport's connect callback uses.
                @Override
                public void onClientDisconnected() {
                    handleDisconnect();
                }

                // Hands off to registerServerHandlers, which reads connection.getLocalServer() at
                // call time. This callback is the only place in this code that triggers it.
                @Override
                public void onBeforeConnect() {
                    registerServerHandlers();
                }

                // Hands off to registerClientHandlers, which reads connection.getLocalClient() at
                // call time. The client-side table is filled only from here.
                @Override
                public void onClientStarted() {
                    registerClientHandlers();
                }
            };
        } else {
            if (googlePlayManager != null)
                return;

            // Casts the current context to GSActivity, so a context of any other type throws
            // ClassCastException here.
            googlePlayManager = new MultiplayerHandler((GSActivity) RGame.getContext()) {
                @Override
                public void onDisconnected() {
                    Logger.error("GooglePlayManager::onSignInSucessed");

                }

                // handleDisconnect returns false when MultiplayerConstants.active is false, and
                // only then is onInvitationReceived called. With an active session, this connect
                // callback zeroes sendTarget instead.
                @Override
                public void onConnected() {
                    if (!handleDisconnect()) {
                        onInvitationReceived();
                    }
                }

                // After the base reset, resends this player's type 12 announcement with the same
                // four values as the local onClientConnected, so the peer's handleHeroData runs
                // again with current data.
                @Override
                public void reset() {
                    super.reset();
                    QuadIntMessage m = (QuadIntMessage) MessageDispatcher.getInstance()
                            .createMessage((byte) 12);
                    VehicleStats cv = GameData.getInstance().getPrimaryCounter();
                    StageProgress currentGun = GameData.getInstance().getInventory()
                            .getCurrentGun();
                    m.setValues(cv.getLevel(), cv.getTier(), currentGun.getStageId(), currentGun.getStarCount());
                    MessageDispatcher.getInstance().sendMessage(m);

                }
            };

            registerGoogleMessages();
            registerGoogleListeners();
        }
    }

    /**
     * Must run before getInstance is used. A second call builds another manager whose constructor
     * runs initMode on fresh null fields, so the local pool registrations run again as well.
     */
    public static void createInstance() {
        instance = new MultiplayerManager();
    }

    /**
     * Ends a session only when MultiplayerConstants.active is set. Zeroing sendTarget makes every
     * handler guarded by sendTarget == 0 drop later messages, while handlePing keeps answering.
     * The return value tells the caller whether this happened, and the connect callback uses it to
     * choose between this and an invitation.
     */
    private boolean handleDisconnect() {
        Logger.error("MultiplayerManager::onDisconnect");

        if (MultiplayerConstants.active) {
            MultiplayerConstants.sendTarget = 0;
            return true;
        }

        return false;
    }

    /**
     * Spawns a sprite through the current mission handler at the two floats, passing both flags
     * through unchanged. msg can be null only if action was null, because a cast never turns a
     * non-null object into null.
     */
    private void handleHelicopterCall(final IMessage action) {
        // a send target of 0 means there is no active session
        if (MultiplayerConstants.sendTarget == 0)
            return;

        FloatPairFlagMessage msg = (FloatPairFlagMessage) action;
        if (msg == null)
            return;

        Logger.info("MultiplayerManager::onHandleHelicopterGetCalledMessage() !!!!!");
        MissionManager.getInstance().getCurrentHandler()
                .spawnSpriteAt(msg.firstFloat, msg.secondFloat, msg.firstFlag, msg.secondFlag);
    }

    /**
     * Mirrors the peer's movement onto the local BackupHero, with (floatA, floatB) as the peer's
     * position and the enabled flag as its horizontal flip. How the hero follows depends on
     * floatC, floatD and the distance, as the branches below show.
     */
    private void handleHeroMove(final IMessage action) {
        if (MultiplayerConstants.sendTarget == 0)
            return;

        FloatQuadFlagMessage msg = (FloatQuadFlagMessage) action;
        BackupHero hero = BackupPool.getInstance().getCurrent();
        // Skips when there is no backup hero or the current one is already marked removable.
        if (hero == null || hero.isRemovable())
            return;

        // A nonzero floatC or floatD sends the hero walking toward the sent point whatever the
        // distance. Only when both are zero does the gap decide between holding, walking and
        // jumping.
        if (msg.floatC != 0 || msg.floatD != 0) {
            hero.setTargetPosition(msg.floatA, msg.floatB, msg.enabled);
        } else {
            float distX = Math.abs(msg.floatA - hero.getX());
            float distY = Math.abs(msg.floatB - hero.getY());
            // Inner box: x is checked against 20% of nearRange and y against 20% of midRange. For
            // example, with nearRange 100 and midRange 50, gaps of 15 and 8 fall inside and the
            // hero keeps its own position, gaps of 60 and 30 walk, and gaps of 120 and 10 jump.
            if (distX <= CharacterActor.nearRange * 0.2F
                    && distY <= CharacterActor.midRange * 0.2F) {
                hero.setGhost(false);
                hero.dispose();
                hero.setFlippedHorizontal(msg.enabled);
            } else if (distX <= CharacterActor.nearRange && distY <= CharacterActor.midRange) {
                hero.setTargetPosition(msg.floatA, msg.floatB, msg.enabled);
            } else {
                hero.setGhost(false);
                hero.setPosition(msg.floatA, msg.floatB);
                hero.dispose();
                hero.setFlippedHorizontal(msg.enabled);
            }
        }
    }

    /**
     * Launches a rocket from ExplosivePool at the sent position, set up with the sender's player
     * and team indices and the sent velocity, angle and speed. The rocket is always flipped
     * horizontally. Its z index is velocityY truncated toward zero, so 12.7 gives 12 and -3.9
     * gives -3.
     */
    private void handleRocketObtained(IMessage action) {
        if (MultiplayerConstants.sendTarget == 0)
            return;

        PlayerStateMessage msg = (PlayerStateMessage) action;
        if (msg == null)
            return;

        RocketSprite r = ExplosivePool.getInstance().obtainThrowable();
        Logger.info("MultiplayerManager::onHandleRocketObtainedMessage() - msg.mDamage = ",
                msg.playerIndex);
        // A pool that returns null drops the event; the log line above runs either way.
        if (r == null)
            return;

        r.setFlippedHorizontal(true);
        r.setPosition(msg.positionX, msg.positionY);
        r.setup(msg.playerIndex, msg.teamIndex, 0);
        r.launch(msg.velocityX, msg.velocityY, msg.angle, msg.speed);
        r.setZIndex((int) msg.velocityY);
    }

    /**
     * Value 0 marks a request, and the peer's handlePing answers through replyPing with value 1.
     * Like every outgoing message in this class, it goes through MessageDispatcher instead of
     * through either transport object.
     */
    private void sendPing() {
        Logger.error("ping ping ping");
        SingleIntMessage action = (SingleIntMessage) MessageDispatcher.getInstance()
                .createMessage((byte) 0);
        action.setValue(0);
        MessageDispatcher.getInstance().sendMessage(action);
        lastPingTime = System.currentTimeMillis();

    }

    /**
     * Binds each id on the ServerConnector from connection.getLocalServer() to its shared handle
     * method. The id-to-class pairs repeat the pool tables, and the targets repeat
     * registerGoogleListeners and registerClientHandlers, so adding a message means editing all
     * five tables together. The bodies only call methods that declare no checked exceptions, so
     * the IOException in their signatures never comes from this code.
     */
    private void registerServerHandlers() {
        ServerConnector<SocketConnection> localServer = connection.getLocalServer();

        // Type 0 carries pings in both directions; handlePing tells a request from a reply by the
        // value.
        localServer.registerServerMessage((short) 0, SingleIntMessage.class,
                new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handlePing(pServerMessage);
                    }

                });

        localServer.registerServerMessage((short) 4,
                FloatQuadFlagMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleHeroMove(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 5,
                IntPairMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleHeroAction(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 100,
                CompositeStateMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleZombieSpawn(pServerMessage);

                    }

                });

        localServer.registerServerMessage((short) 101,
                ActorStateMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleZombieState(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 102,
                TrioIntMessage.class, new IServerMessageHandler<SocketConnection>() {

                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleZombieShot(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 104,
                FiveIntMessage.class, new IServerMessageHandler<SocketConnection>() {

                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {

                        handleZombieKilled(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 12,
                QuadIntMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleHeroData(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 13,
                IntTripleMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleGunEquip(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 14,
                LargeStateMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleProjectile(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 15,
                IntQuadFlagMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleSpriteUpdate(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 16,
                MixedPositionMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleItemObtained(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 17,
                IndexedIntMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleScoinState(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 18,
                UiEventMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleUiEvent(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 19,
                TripleValueMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleItemState(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 20,
                IntFlagMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleHeroDamage(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 21,
                IntFloatMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleHeroUpdate(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 22,
                PlayerStateMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleRocketObtained(pServerMessage);
                    }
                });

        localServer.registerServerMessage((short) 23,
                FloatPairFlagMessage.class, new IServerMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ServerConnector<SocketConnection> pServerConnector,
                            final IServerMessage pServerMessage) throws IOException {
                        handleHelicopterCall(pServerMessage);
                    }
                });

    }

    /**
     * Builds the same id-to-handler map on the second transport's MessageRouter. Each listener
     * casts the GoogleMessage to IMessage so that the shared handlers accept it, and a registered
     * class that did not implement IMessage would throw ClassCastException at delivery.
     */
    private void registerGoogleListeners() {
        MessageRouter<GoogleMessage> l = googlePlayManager.getMessageRouter();
        l.registerWithListener((byte) 0, SingleIntMessage.class,
                new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {
                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handlePing((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 4,
                FloatQuadFlagMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {
                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleHeroMove((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 5,
                IntPairMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {
                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleHeroAction((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 100,
                CompositeStateMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {
                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleZombieSpawn((IMessage) pMessage);

                    }

                });

        l.registerWithListener((byte) 101,
                ActorStateMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {

                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleZombieState((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 102,
                TrioIntMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {

                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleZombieShot((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 104,
                FiveIntMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {

                    @Override
                    public void onMessage(final GoogleMessage pMessage) {

                        handleZombieKilled((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 12,
                QuadIntMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {

                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleHeroData((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 13,
                IntTripleMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {
                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleGunEquip((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 14,
                LargeStateMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {
                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleProjectile((IMessage) pMessage);
                    }

                });

        l.registerWithListener((byte) 15,
                IntQuadFlagMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {

                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleSpriteUpdate((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 16,
                MixedPositionMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {

                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleItemObtained((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 17,
                IndexedIntMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {

                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleScoinState((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 18,
                UiEventMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {

                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleUiEvent((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 19,
                TripleValueMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {

                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleItemState((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 20,
                IntFlagMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {

                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleHeroDamage((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 21,
                IntFloatMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {

                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleHeroUpdate((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 22,
                PlayerStateMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {

                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleRocketObtained((IMessage) pMessage);
                    }
                });

        l.registerWithListener((byte) 23,
                FloatPairFlagMessage.class, new com.zensarel.game.multiplayer.google.MessageListener<GoogleMessage>() {

                    @Override
                    public void onMessage(final GoogleMessage pMessage) {
                        handleHelicopterCall((IMessage) pMessage);
                    }
                });
    }

    /**
     * Client-side twin of registerServerHandlers, queueing handlers on the LocalSocketServer from
     * connection.getLocalClient(). Its ids and targets match the server table one for one, so a
     * message has the same effect whichever local role receives it.
     */
    private void registerClientHandlers() {
        LocalSocketServer localClient = connection.getLocalClient();

        localClient.queueClientMessage((short) 0, SingleIntMessage.class,
                new IClientMessageHandler<SocketConnection>() {

                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handlePing(pClientMessage);
                    }
                });

        localClient.queueClientMessage((short) 4,
                FloatQuadFlagMessage.class, new IClientMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleHeroMove(pClientMessage);
                    }
                });

        localClient.queueClientMessage((short) 5,
                IntPairMessage.class, new IClientMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleHeroAction(pClientMessage);
                    }
                });

        localClient.queueClientMessage((short) 100,
                CompositeStateMessage.class, new IClientMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleZombieSpawn(pClientMessage);
                    }

                });

        localClient.queueClientMessage((short) 101,
                ActorStateMessage.class, new IClientMessageHandler<SocketConnection>() {

                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleZombieState(pClientMessage);
                    }
                });

        localClient.queueClientMessage((short) 102,
                TrioIntMessage.class, new IClientMessageHandler<SocketConnection>() {

                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleZombieShot(pClientMessage);

                    }
                });

        localClient.queueClientMessage((short) 104,
                FiveIntMessage.class, new IClientMessageHandler<SocketConnection>() {

                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleZombieKilled(pClientMessage);
                    }
                });

        localClient.queueClientMessage((short) 12,
                QuadIntMessage.class, new IClientMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleHeroData(pClientMessage);
                    }
                });

        localClient.queueClientMessage((short) 13,
                IntTripleMessage.class, new IClientMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleGunEquip(pClientMessage);
                    }
                });

        localClient.queueClientMessage((short) 14,
                LargeStateMessage.class, new IClientMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {

                        handleProjectile(pClientMessage);
                    }

                });

        localClient.queueClientMessage((short) 15,
                IntQuadFlagMessage.class, new IClientMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleSpriteUpdate(pClientMessage);
                    }
                });

        localClient.queueClientMessage((short) 16,
                MixedPositionMessage.class, new IClientMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleItemObtained(pClientMessage);
                    }
                });

        localClient.queueClientMessage((short) 17,
                IndexedIntMessage.class, new IClientMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleScoinState(pClientMessage);
                    }
                });

        localClient.queueClientMessage((short) 18,
                UiEventMessage.class, new IClientMessageHandler<SocketConnection>() {

                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleUiEvent(pClientMessage);
                    }
                });

        localClient.queueClientMessage((short) 19,
                TripleValueMessage.class, new IClientMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleItemState(pClientMessage);
                    }
                });

        localClient.queueClientMessage((short) 20,
                IntFlagMessage.class, new IClientMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleHeroDamage(pClientMessage);
                    }
                });

        localClient.queueClientMessage((short) 21,
                IntFloatMessage.class, new IClientMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleHeroUpdate(pClientMessage);
                    }
                });

        localClient.queueClientMessage((short) 22,
                PlayerStateMessage.class, new IClientMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleRocketObtained(pClientMessage);
                    }
                });
        localClient.queueClientMessage((short) 23,
                FloatPairFlagMessage.class, new IClientMessageHandler<SocketConnection>() {
                    @Override
                    public void onHandleMessage(
                            final ClientConnector<SocketConnection> pClientConnector,
                            final IClientMessage pClientMessage) throws IOException {
                        handleHelicopterCall(pClientMessage);
                    }
                });

    }

    /**
     * Answers a ping with value 1. Any nonzero value would count as a reply in handlePing, but 0
     * would be read as a new request and bounce back.
     */
    private void replyPing() {
        SingleIntMessage ans = (SingleIntMessage) MessageDispatcher.getInstance()
                .createMessage((byte) 0);
        ans.setValue(1);
        MessageDispatcher.getInstance().sendMessage(ans);
    }

    /**
     * Returns null until createInstance has run.
     */
    public static MultiplayerManager getInstance() {
        return instance;
    }

    /**
     * Not guarded by sendTarget, so a peer still gets ping replies after handleDisconnect has
     * zeroed it.
     */
    private void handlePing(final IMessage action) {
        SingleIntMessage msg = (SingleIntMessage) action;
        Logger.error("MultiplayerManager::handleActionPing ", msg.getValue());
        // 0 is a ping request from the peer, any other value is its reply
        if (msg.getValue() == 0) {
            replyPing();
        } else {
            pingAnswered = true;
        }
    }

    /**
     * Finds the zombie by msg.entityType and uses msg.count as a command code. -1 clears its
     * target, 1 aims it at the current backup hero, 0 at BackupPool's player, 2 moves it to (posX,
     * posY), and 3 returns it to ZombiePool. Any other count, or an id with no zombie, leaves
     * things unchanged.
     */
    private void handleZombieState(final IMessage action) {
        if (MultiplayerConstants.sendTarget == 0)
            return;

        ActorStateMessage msg = (ActorStateMessage) action;
        if (msg == null)
            return;

        Zombie z = ZombiePool.getInstance().getById(msg.entityType);
        if (z == null)
            return;

        switch (msg.count) {
            case -1:
                z.setTarget(null);
                break;
            case 1:
                z.setTarget(BackupPool.getInstance().getCurrent());
                break;
            case 0:
                z.setTarget(BackupPool.getInstance().getPlayer());
                break;
            case 2:
                z.setPosition(msg.posX, msg.posY);
                break;
            case 3:
                ZombiePool.getInstance().freeZombie(z);
                break;
        }

    }

    /**
     * Chooses which local link to stop from sendTarget: exactly -1 stops the client connections,
     * and every other value, 0 and 1 included, stops the local client.
     */
    public void toggleConnection() {
        if (MultiplayerConstants.sendTarget == -1) {
            connection.stopClientConnections();

        } else {
            connection.stopLocalClient();
        }
    }

    /**
     * Rebuilds the peer's gun from three ints. firstValue selects the gun type in this player's
     * inventory, secondValue becomes the star count and thirdValue the ammo. Both are set on the
     * result of copy() before backup.onGunChanged receives it.
     */
    protected void handleGunEquip(final IMessage action) {
        if (MultiplayerConstants.sendTarget == 0)
            return;

        IntTripleMessage msg = (IntTripleMessage) action;
        BackupHero backup = BackupPool.getInstance().getCurrent();
        if (backup == null || msg == null)
            return;

        Gun g = GameData.getInstance().getInventory().findGunByType(msg.firstValue).copy();
        g.setStarCount(msg.secondValue);
        g.setAmmo(msg.thirdValue);
        backup.onGunChanged(g);
    }

    /**
     * firstValue is an action code. 0 sets ammo from secondValue and then ticks firing, 2 sets
     * ammo and then updates the attack, and 3 attacks without touching ammo. Any other code, 1
     * included, does nothing.
     */
    protected void handleHeroAction(final IMessage action) {
        if (MultiplayerConstants.sendTarget == 0)
            return;

        IntPairMessage msg = (IntPairMessage) action;

        BackupHero h = BackupPool.getInstance().getCurrent();
        if (h != null && msg != null) {
            if (msg.firstValue == 0) {
                // Ammo is written only when the hero holds a gun, but tickFire runs either way.
                if (h.getGun() != null)
                    h.getGun().setAmmo(msg.secondValue);
                h.tickFire();

            } else if (msg.firstValue == 2) {
                if (h.getGun() != null)
                    h.getGun().setAmmo(msg.secondValue);
                h.updateAttack();
            } else if (msg.firstValue == 3) {
                h.attack();
            }
        }

    }

    /**
     * Stores the peer's announcement in the secondary counter and shows the ready state in the
     * multiplayer menu scene. Fields land by position: valueOne as level, valueTwo as tier,
     * valueThree as bike index and valueFour as color index. The senders in this class fill those
     * four slots with level, tier, gun stage id and gun star count.
     */
    protected void handleHeroData(final IMessage action) {
        if (MultiplayerConstants.sendTarget == 0)
            return;

        QuadIntMessage msg = (QuadIntMessage) action;
        if (msg == null)
            return;

        Logger.info("MultiplayerManager::onHandleHeroDataMessage() - action.mHeroLevel = ",
                msg.valueTwo, " - action.mHeroId = ", msg.valueOne, " action.mWeaponId");

        VehicleStats hero = GameData.getInstance().getSecondaryCounter();
        hero.setLevel(msg.valueOne);
        hero.setTier(msg.valueTwo);
        hero.setBikeIndex(msg.valueThree);
        hero.setColorIndex(msg.valueFour);
        SceneManager.getSceneByClass(MultiplayerMenuScene.class).showReadyState();

        // Only a side whose sendTarget is 1 in connectionMode 0 answers with its own announcement.
        // The peer handles that answer in this same method, and it replies again only if its own
        // values pass this same test.
        if (MultiplayerConstants.sendTarget == 1
                && MultiplayerConstants.connectionMode == 0) {
            QuadIntMessage m = (QuadIntMessage) MessageDispatcher.getInstance()
                    .createMessage((byte) 12);
            VehicleStats data = GameData.getInstance().getPrimaryCounter();
            StageProgress currentGun = GameData.getInstance().getInventory()
                    .getCurrentGun();
            Logger.info(
                    "MultiplayerManager::onHandleHeroDataMessage() - send back data to client: currentGun.getID() = ",
                    currentGun.getStageId(), " currentGun.getLevel() = ", currentGun.getStarCount());

            m.setValues(data.getLevel(), data.getTier(), currentGun.getStageId(), currentGun.getStarCount());
            MessageDispatcher.getInstance().sendMessage(m);
        }
    }

    /**
     * msg.first picks the spawn form: 0 a coin, 1 a sprite through spawnSpriteWithId, and 2 a
     * sprite through spawnSpriteNoVelocity. second, third and fourth pass through unchanged, and
     * (floatA, floatB) is the position. Any other form is ignored after the log line.
     */
    protected void handleItemObtained(final IMessage action) {
        if (MultiplayerConstants.sendTarget == 0)
            return;

        MixedPositionMessage msg = (MixedPositionMessage) action;
        Logger.info("MultiplayerManager::onHandleItemObtainedMessage() - action.mType = ",
                msg.second, " -- action.mId = ", msg.third);

        switch (msg.first) {
            case 0:
                SpawnPool.getInstance().spawnCoinWithId(msg.second, msg.third, msg.fourth, msg.floatA,
                        msg.floatB);
                break;
            case 1:
                // The z index is (int)(floatB + 10 * SCALE_FACTOR), and the unary plus changes
                // nothing. For example, floatB 200 with SCALE_FACTOR 1.5 gives 215.
                SpawnPool.getInstance().spawnSpriteWithId(msg.second, msg.third, msg.fourth,
                        msg.floatA, msg.floatB)
                        .setZIndex((int) (msg.floatB + 10 * + RGame.SCALE_FACTOR));
                break;
            case 2:
                SpawnPool.getInstance().spawnSpriteNoVelocity(msg.second, msg.third, msg.fourth, msg.floatA,
                        msg.floatB);
                break;

            default:
                break;
        }
    }

    /**
     * Damages the obstacle whose id is msg.first, passing second, third, fourth and the flag
     * through and 0 as the last argument. An id that ObstaclePool does not return is ignored.
     */
    protected void handleSpriteUpdate(final IMessage action) {
        if (MultiplayerConstants.sendTarget == 0)
            return;

        IntQuadFlagMessage msg = (IntQuadFlagMessage) action;
        Obstacle temp = ObstaclePool.getInstance().getSprite(msg.first);
        if (temp != null) {
            temp.takeDamage(msg.second, msg.third, msg.fourth, msg.enabled, 0);
        }
    }

    /**
     * Delegates to connection.discoverServers() and does nothing to the second transport or the
     * ping timer.
     */
    public void stopConnection() {
        connection.discoverServers();

    }

    /**
     * Restarts the ping cycle. pingAnswered is reset first, then the timer is unregistered before
     * it is registered, so calling this at each session start leaves one registration instead of
     * several that would each send pings.
     */
    public void handleStart() {
        pingAnswered = true;
        RGame.getContext().getEngine().unregisterUpdateHandler(pingTimer);
        RGame.getContext().getEngine().registerUpdateHandler(pingTimer);
    }

    /**
     * Calls terminateAll on the local transport. The second transport and the ping timer are left
     * as they are, and a null connection makes this do nothing.
     */
    public void closeConnection() {

        if (connection != null) {
            connection.terminateAll();
        }

    }

    /**
     * Exposes the second transport, which the constructor has created by the time createInstance
     * returns.
     */
    public MultiplayerHandler getGooglePlayManager() {
        return googlePlayManager;
    }

    /**
     * Exposes the local transport, also created by the constructor.
     */
    public LocalMultiplayerManager getConnection() {
        return connection;
    }

    /**
     * Applies a kill reported by the peer to the zombie with id msg.first, passing the other four
     * ints to applyKill. A zombie that is missing or already removable is skipped.
     */
    protected void handleZombieKilled(final IMessage action) {
        if (MultiplayerConstants.sendTarget == 0)
            return;

        FiveIntMessage msg = (FiveIntMessage) action;
        Zombie z = ZombiePool.getInstance().getById(msg.first);
        if (z == null || z.isRemovable()) {
            return;
        }
        Logger.info("MultiplayerManager::handleActionGetKilldZombie() - action.type = ", msg.second);

        z.applyKill(msg.second, msg.third, msg.fourth, msg.fifth);
    }

    /**
     * Uses the same lookup and removable check as handleZombieKilled, then passes second and third
     * to applyShotDamage.
     */
    protected void handleZombieShot(final IMessage action) {
        if (MultiplayerConstants.sendTarget == 0)
            return;

        TrioIntMessage msg = (TrioIntMessage) action;
        if (msg == null)
            return;

        Logger.info("MultiplayerManager::handleActionGetShotZombie() - action.id = ", msg.first);
        Zombie z = ZombiePool.getInstance().getById(msg.first);
        if (z != null && !z.isRemovable()) {
            z.applyShotDamage(msg.second, msg.third);
        }

    }

    /**
     * msg.stateB selects what ObstaclePool builds, with stateA as the first argument in every
     * case. 0 builds an obstacle from stateC through stateF plus both ratios, 1 a barrier row
     * relative to BackupPool's player with ratioG, 2 a rock barrier, 3 a lucky slot and 4 a TNT.
     * Any other value spawns nothing.
     */
    protected void handleProjectile(final IMessage action) {
        if (MultiplayerConstants.sendTarget == 0)
            return;

        LargeStateMessage msg = (LargeStateMessage) action;

        switch (msg.stateB) {
            case 0:
                ObstaclePool.getInstance().obtainObstacleAt(msg.stateA, msg.stateC, msg.stateD,
                        msg.stateE, msg.stateF, msg.ratioG, msg.ratioH);
                break;
            case 1:
                ObstaclePool.getInstance().spawnBarrierRowAt(msg.stateA,
                        BackupPool.getInstance().getPlayer(), msg.ratioG);
                break;
            case 2:
                ObstaclePool.getInstance().spawnRockBarrierAt(msg.stateA, msg.stateD, msg.ratioG,
                        msg.stateC);
                break;
            case 3:
                ObstaclePool.getInstance().obtainLuckySlotById(msg.stateA, msg.stateD, msg.ratioG,
                        msg.ratioH);
                break;
            case 4:
                ObstaclePool.getInstance().obtainTNTById(msg.stateA, msg.stateD, msg.ratioG,
                        msg.ratioH);
                break;
        }
    }

    /**
     * Passes msg.value to the backup hero's applyHealth; with no hero, the message is dropped
     * after logging.
     */
    protected void handleHeroDamage(final IMessage action) {
        if (MultiplayerConstants.sendTarget == 0)
            return;

        IntFlagMessage msg = (IntFlagMessage) action;
        if (msg == null)
            return;

        Logger.error("MultiplayerManager::handleActionTakeDamageHero() + ", msg.value);
        BackupHero hero = BackupPool.getInstance().getCurrent();
        if (hero == null) {
            return;
        }

        hero.applyHealth(msg.value);
    }

    /**
     * eventId selects a scene action. 0 starts and shows the game level, 5 opens the pause menu, 6
     * resumes from PauseScene, 2 starts the loading scene stored under id 26, and 1 takes the
     * backup hero out of play. 3, 4 and any other value do nothing.
     */
    protected void handleUiEvent(final IMessage action) {
        if (MultiplayerConstants.sendTarget == 0)
            return;

        UiEventMessage msg = (UiEventMessage) action;

        switch (msg.eventId) {
            // If no GameScene is found, both the level start and the scene switch are skipped.
            case 0:
                GameScene gMap = SceneManager.getSceneByClass(GameScene.class);
                if (gMap != null) {
                    gMap.startLevel();
                    SceneManager.showScene(gMap);

                }
                break;

            case 5:
                SceneManager.getSceneByClass(GameScene.class).showPauseMenu();
                break;
            case 6:
                SceneManager.getSceneByClass(PauseScene.class).resumeGame();
                break;
            case 2:
                ((LoadingScene2) SceneManager.getScene(26))
                        .onHandlerStart();
                break;
            case 1:
                // Sets the mission handler's paused flag, puts the hero in state 4, stops it,
                // hides it and removes it from ZombiePool's blockers. A missing or removable hero
                // skips all of this.
                BackupHero h = BackupPool.getInstance().getCurrent();
                if (h != null && !h.isRemovable()) {
                    MissionManager.getInstance().getCurrentHandler().setPausedFlag(true);

                    h.setState(4);
                    h.setVelocity(0, 0);
                    h.setVisible(false);
                    ZombiePool.getInstance().removeBlocker(h);

                }
                break;

        }
    }

    protected void handleItemState(final IMessage action) {
        // Unlike most handlers, this one runs only when sendTarget is exactly -1, so it is skipped
        // at 0 and at 1 alike.
        if (MultiplayerConstants.sendTarget != -1)
            return;

        TripleValueMessage msg = (TripleValueMessage) action;
        DroppedItemSprite temp = SpawnPool.getInstance().getCoin(msg.firstValue);
        if (temp == null)
            return;

        int state = msg.secondValue;
        // The coin with id firstValue is collected with thirdValue when the state is 0, recycled
        // when it is 1, and left as it is for any other state.
        if (state == 0) {
            temp.collect(msg.thirdValue);

        } else if (state == 1) {
            SpawnPool.getInstance().recycleCoin(temp);
        }
    }

    /**
     * Uses the same -1 guard as handleItemState, for SpawnPool sprites. State 0 points the sprite
     * at target thirdValue, states 1 and 2 both recycle it, and other states or unknown ids do
     * nothing.
     */
    protected void handleScoinState(final IMessage action) {
        if (MultiplayerConstants.sendTarget != -1)
            return;

        IndexedIntMessage msg = (IndexedIntMessage) action;

        Logger.info("MultiplayerManager::handleActionTranferStateScoin() - action.mState = ",
                msg.secondValue);
        CollectibleSprite scoin = SpawnPool.getInstance().getSprite(msg.firstValue);

        if (scoin == null)
            return;

        int state = msg.secondValue;
        if (state == 0) {
            scoin.selectTarget(msg.thirdValue);
        } else if (state == 1) {
            SpawnPool.getInstance().recycleSprite(scoin);

        } else if (state == 2) {
            SpawnPool.getInstance().recycleSprite(scoin);
        }
    }

    /**
     * Passes count and ratio to the backup hero's applyItemEffect, but only when both the hero and
     * the message exist.
     */
    protected void handleHeroUpdate(final IMessage action) {
        if (MultiplayerConstants.sendTarget == 0)
            return;

        IntFloatMessage msg = (IntFloatMessage) action;

        BackupHero h = BackupPool.getInstance().getCurrent();
        if (h != null && msg != null) {
            h.applyItemEffect(msg.count, msg.ratio);
        }

    }

    /**
     * Forwards ten message fields to spawnWithRise in a fixed order, with no field checked. The
     * argument order here must therefore match how the sender filled the CompositeStateMessage.
     */
    protected void handleZombieSpawn(final IMessage action) {
        if (MultiplayerConstants.sendTarget == 0)
            return;

        CompositeStateMessage msg = (CompositeStateMessage) action;

        if (msg == null)
            return;

        ZombiePool.getInstance().spawnWithRise(msg.first, msg.second, msg.third, msg.floatD,
                msg.floatE, msg.count, msg.floatG, msg.floatH, msg.floatI, msg.active);

    }

}
