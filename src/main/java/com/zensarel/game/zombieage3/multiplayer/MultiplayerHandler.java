/*
 * Base for an online session: subclasses implement onConnected and onDisconnected and may override
 * onMessage, onIdle and onInvitationReceived, which do nothing here. Requests for UI are forwarded
 * to the GSActivity; showOnUi and showLeaveOnUi go through runOnUiThread, while leaveRoom and
 * dismissDialogs call the activity on the caller's thread.
 */
package com.zensarel.game.zombieage3.multiplayer;

import com.zensarel.game.fw.activity.GSActivity;
import com.zensarel.game.multiplayer.google.GoogleMessage;
import com.zensarel.game.multiplayer.google.MessageFactory;
import com.zensarel.game.multiplayer.google.MessageRouter;

/**
 * Holds the router of message listeners and the pool of received messages, plus the current room and player
 * ids, which stay null until they are set.
 */
public abstract class MultiplayerHandler {

    private GSActivity activity;

    private MessageRouter<GoogleMessage> messageRouter;
    private MessageFactory<GoogleMessage> messagePool;

    protected String playerId = null;
    protected String roomId = null;

    public MultiplayerHandler(GSActivity activity) {
        this.activity = activity;

        messageRouter = new MessageRouter<GoogleMessage>();
        messagePool = new MessageFactory<GoogleMessage>();
    }

    public abstract void onConnected();

    public abstract void onDisconnected();

    private void onCleanup() {
    }

    public void recycleMessage(GoogleMessage message) {
        // Returns the message to the receive pool; MessageDispatcher calls
        // it after onMessage has handled the message.
        messagePool.recycle(message);
    }

    // ///////////////////////////////////
    // Public Methods
    // ///////////////////////////////////

    public MessageRouter<GoogleMessage> getMessageRouter() {
        return messageRouter;
    }

    public MessageFactory<GoogleMessage> getMessagePool() {
        return messagePool;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    /**
     * MessageDispatcher.sendMessage passes its own outgoing messages here with reliable false,
     * then recycles them.
     */
    public void onMessage(GoogleMessage data, boolean reliable) {
    }

    public void onIdle() {
    }

    public void onInvitationReceived() {
    }

    /**
     * MessageDispatcher.createMessage uses this in connection mode 1; messages obtained here go
     * back through recycleMessage.
     */
    public GoogleMessage findMessage(byte what) {
        return messagePool.obtain(what);
    }

    public void showOnUi() {
        // runOnUiThread runs the action at once when already on the UI thread and posts it
        // otherwise, so this can be called from network threads.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                activity.showMultiplayerUi();
            }
        });
    }

    public void showLeaveOnUi() {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                activity.showLeaveUi();
            }
        });
    }

    /**
     * Unlike showOnUi, this is not moved to the UI thread.
     */
    public void leaveRoom() {
        activity.leaveRoom();
    }

    public void reset() {
        onCleanup();
    }

    public void dismissDialogs() {
        activity.dismissDialogs();
    }
}
