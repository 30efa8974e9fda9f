/*
 * Routes game messages by MultiplayerConstants.connectionMode. createMessage takes from the local
 * pool unless the mode is 1, and sendMessage sends over local sockets only in mode 0, otherwise
 * handing the message to the Google Play manager. getInstance returns null until init has run.
 */
package com.zensarel.game.zombieage3.multiplayer;

import com.zensarel.game.multiplayer.local.LocalMessagePool;
import com.zensarel.game.zombieage3.multiplayer.message.BaseGameMessage;

public class MessageDispatcher {

    private static MessageDispatcher instance;

    public static MessageDispatcher getInstance() {
        return instance;
    }

    public static void init() {
        instance = new MessageDispatcher();
    }

    public BaseGameMessage createMessage(byte what) {
        if (MultiplayerConstants.connectionMode != 1) {
            return (BaseGameMessage) LocalMessagePool.getInstance().obtain(what);
        } else {
            return (BaseGameMessage) MultiplayerManager.getInstance()
                    .getGooglePlayManager().findMessage((byte) what);
        }
    }

    /**
     * The message is recycled right after sending in both branches, so callers must not use it
     * afterwards.
     */
    public void sendMessage(BaseGameMessage message) {
        if (MultiplayerConstants.connectionMode == 0) {
            // Any other sendTarget, such as TARGET_NONE, sends nothing but still recycles; send
            // exceptions are printed and swallowed.
            if (MultiplayerConstants.sendTarget == MultiplayerConstants.TARGET_CLIENT) {
                try {
                    MultiplayerManager.getInstance().getConnection().getLocalServer()
                            .sendClientMessage(message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (MultiplayerConstants.sendTarget == MultiplayerConstants.TARGET_BROADCAST) {
                try {
                    MultiplayerManager.getInstance().getConnection()
                            .getLocalClient().sendBroadcastServerMessage(message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            LocalMessagePool.getInstance().recycle(message);
        } else {
            MultiplayerManager.getInstance().getGooglePlayManager().onMessage(message, false);

            MultiplayerManager.getInstance().getGooglePlayManager().recycleMessage(message);
        }

    }
}
