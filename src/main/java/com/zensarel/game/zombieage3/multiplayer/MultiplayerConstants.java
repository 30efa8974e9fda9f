/*
 * Holds shared multiplayer settings: fixed message and event codes, send targets, LAN ports and
 * the mutable connection state read by MessageDispatcher.
 */
package com.zensarel.game.zombieage3.multiplayer;

public class MultiplayerConstants {
    public static final byte MSG_TYPE_15 = 15;
    public static final byte MSG_TYPE_16 = 16;
    public static final byte MSG_TYPE_17 = 17;
    public static final byte MSG_TYPE_18 = 18;
    public static final byte MSG_TYPE_19 = 19;
    public static final byte MSG_TYPE_20 = 20;
    public static final byte MSG_TYPE_21 = 21;
    public static final byte MSG_TYPE_22 = 22;
    public static final byte MSG_TYPE_23 = 23;

    /**
     * Values for sendTarget: MessageDispatcher sends through getLocalServer for TARGET_CLIENT,
     * through getLocalClient's broadcast for TARGET_BROADCAST, and nowhere for TARGET_NONE.
     */
    public static final int TARGET_NONE = 0;
    public static final int TARGET_BROADCAST = 1;
    public static final int TARGET_CLIENT = -1;

    /**
     * Same numbers as LocalMultiplayerManager's DEFAULT_PORT, DISCOVERY_PORT and BROADCAST_PORT.
     */
    public static final int SERVER_PORT = 4444;
    public static final int DISCOVERY_PORT = 4445;
    public static final int BROADCAST_PORT = 4446;

    /**
     * The host LocalMultiplayerManager.joinDefaultServer connects to; a setting, this machine by
     * default.
     */
    public static String serverAddress = "127.0.0.1";

    /**
     * connectionMode 0 sends over local sockets and 1 uses the Google Play manager; both ints
     * default to 0, so a fresh process uses local sockets with TARGET_NONE.
     */
    public static int connectionMode;
    public static int sendTarget;
    public static boolean active;

    public static final byte EVENT_0 = 0;
    public static final byte EVENT_1 = 1;
    public static final byte EVENT_2 = 2;
    public static final byte EVENT_3 = 3;
    public static final byte EVENT_4 = 4;
    public static final byte EVENT_5 = 5;
    public static final byte EVENT_100 = 100;
    public static final byte EVENT_101 = 101;
    public static final byte EVENT_102 = 102;
    public static final byte EVENT_103 = 103;
    public static final byte EVENT_104 = 104;
    public static final byte EVENT_105 = 105;
    public static final byte EVENT_106 = 106;
    public static final byte EVENT_11 = 11;
    public static final byte EVENT_12 = 12;
    public static final byte EVENT_13 = 13;
    public static final byte EVENT_14 = 14;
}
