/*
 * Runs LAN play in either role and reports events to a subclass through abstract callbacks. To
 * join, discoverServers sends a discovery to the Wi-Fi broadcast address and connects to each
 * reply through connectToServer, or joinDefaultServer connects straight to a set address; the
 * connector is kept in localServer. To host, startClient runs a LocalSocketServer on DEFAULT_PORT,
 * kept in localClient, and ClientConnectorListener records each connecting peer's address. Both
 * roles report connect and disconnect through the same onClientConnected and onClientDisconnected,
 * and joinDefaultServer and startClient call terminateAll first so that only one role is live.
 */
package com.zensarel.game.zombieage3.multiplayer;

import com.badlogic.gdx.utils.Array;
import com.zensarel.game.fw.activity.RGame;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.multiplayer.local.LocalServerConnector;
import com.zensarel.game.multiplayer.local.LocalSocketServer;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.andengine.extension.multiplayer.protocol.client.SocketServerDiscoveryClient;
import org.andengine.extension.multiplayer.protocol.client.SocketServerDiscoveryClient.ISocketServerDiscoveryClientListener;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.client.connector.SocketConnectionServerConnector.ISocketConnectionServerConnectorListener;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer;
import org.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector.ISocketConnectionClientConnectorListener;
import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData.DefaultDiscoveryData;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.extension.multiplayer.protocol.util.IPUtils;
import org.andengine.extension.multiplayer.protocol.util.WifiUtils;
import org.andengine.util.debug.Debug;

public abstract class LocalMultiplayerManager {
    /**
     * Same values as SERVER_PORT, DISCOVERY_PORT and BROADCAST_PORT in MultiplayerConstants.
     */
    public static final int DEFAULT_PORT = 4444;
    public static final int DISCOVERY_PORT = 4445;
    public static final int BROADCAST_PORT = 4446;

    private SocketServerDiscoveryServer<DefaultDiscoveryData> serverDiscovery;
    private SocketServerDiscoveryClient<DefaultDiscoveryData> clientDiscovery;

    /**
     * localServer is the connector this side uses to join a server; localClient is the socket
     * server this side hosts. Each is null before its role starts and after it is stopped.
     */
    private LocalServerConnector localServer;
    private LocalSocketServer localClient;

    /**
     * clientAddresses gets one host address per accepted connection while hosting; startClient
     * clears it.
     */
    private Array<String> serverNames = new Array<String>();
    private Array<String> clientAddresses = new Array<String>();

    private Array<String> messages = new Array<String>();
    private Array<Integer> messageCodes = new Array<Integer>();

    // ===================================
    // Local server, server list
    // ===================================

    /* Client code */
    // join local server or lan remote server
    private void connectToServer(String address, int port) {
        // Order matters: the connector is built, onBeforeConnect runs, the connection thread
        // starts, and onServerJoined runs as soon as start() returns, without waiting for the
        // onStarted callback. If anything throws, the trace is printed and the later callbacks are
        // skipped; a failing constructor leaves localServer unchanged.
        try {
            localServer = new LocalServerConnector(address, port,
                    new ISocketConnectionServerConnectorListener() {

                        @Override
                        public void onStarted(
                                ServerConnector<SocketConnection> pConnector) {
                            Logger.error("Connected!");
                            onClientConnected();
                        }

                        @Override
                        public void onTerminated(
                                ServerConnector<SocketConnection> pConnector) {
                            // Termination reaches the subclass only through here; the rejection
                            // and close callbacks below are empty.
                            onClientDisconnected();
                        }
                    }, new LocalServerConnector.ConnectionListener() {

                        @Override
                        public void onConnectionRejected() {
                        }

                        @Override
                        public void onConnectionClosed() {
                        }
                    });

            onBeforeConnect();

            localServer.getConnection().start();

            onServerJoined();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void startDiscovery() {
        try {
            // The discovery client is built once and kept for reuse by discoverServers; a failure
            // while building or starting it is toasted and logged.
            clientDiscovery = new SocketServerDiscoveryClient<DefaultDiscoveryData>(
                    WifiUtils.getBroadcastIPAddressRaw(RGame.getContext()),
                    DISCOVERY_PORT, BROADCAST_PORT,
                    DefaultDiscoveryData.class,
                    new ISocketServerDiscoveryClientListener<DefaultDiscoveryData>() {

                        @Override
                        public void onDiscovery(
                                final SocketServerDiscoveryClient<DefaultDiscoveryData> pDiscoveryClient,
                                final DefaultDiscoveryData pDiscoveryData) {
                            // Each reply is toasted and connected to right away, with no list for
                            // the user to choose from; an address that cannot be converted only
                            // toasts.
                            try {
                                final String serverIP = IPUtils
                                        .ipAddressToString(pDiscoveryData
                                                .getServerIP());
                                RGame.getContext().toastOnUIThread(
                                        "DiscoveryClient: Server discovered at: "
                                                + serverIP + ":"
                                                + pDiscoveryData.getServerPort());

                                connectToServer(serverIP,
                                        pDiscoveryData.getServerPort());
                            } catch (UnknownHostException e) {
                                RGame.getContext().toastOnUIThread(
                                        "DiscoveryClient: IPException: " + e);
                            }
                        }

                        @Override
                        public void onException(
                                final SocketServerDiscoveryClient<DefaultDiscoveryData> pDiscoveryClient,
                                final Throwable pThrowable) {
                            Debug.e(pThrowable);
                            RGame.getContext().toastOnUIThread(
                                    "DiscoveryClient: Exception: " + pThrowable);
                        }

                        // Exceptions and timeouts only log and toast; nothing retries, so another
                        // search needs a new discoverServers call.
                        @Override
                        public void onTimeout(
                                SocketServerDiscoveryClient<DefaultDiscoveryData> pSocketServerDiscoveryClient,
                                SocketTimeoutException pSocketTimeoutException) {
                            Debug.e(pSocketTimeoutException);
                            RGame.getContext().toastOnUIThread(
                                    "DiscoveryClient: Timeout: "
                                            + pSocketTimeoutException);
                        }
                    });
            clientDiscovery.discoverAsync();
        } catch (final Throwable pThrowable) {
            RGame.getContext().toastOnUIThread(
                    "DiscoveryClient: Exception: " + pThrowable);
            Debug.e(pThrowable);
        }
    }

    public void stopClientConnections() {
        // Nulling localServer makes getLocalServer report that no join is active.
        if (localServer != null) {
            localServer.disconnect();
            localServer = null;
        }

        if (clientDiscovery != null) {
            clientDiscovery.terminate();
        }
    }

    /**
     * Tears down everything: the hosted server, server discovery, the joined connection and client
     * discovery.
     */
    public void terminateAll() {
        stopLocalClient();

        if (serverDiscovery != null) {
            serverDiscovery.terminate();
        }

        stopClientConnections();

        if (clientDiscovery != null) {
            clientDiscovery.terminate();
        }
    }

    public void stopLocalClient() {
        if (localClient != null) {
            localClient.shutdown();
            localClient = null;
        }
    }

    /**
     * Called from both roles: when this side's join connection starts and when a peer connects to
     * the hosted server.
     */
    public abstract void onClientConnected();

    public abstract void onClientDisconnected();

    public abstract void onServerJoined();

    /**
     * Runs after the connector exists but before its connection thread starts, so getLocalServer
     * already returns it.
     */
    public abstract void onBeforeConnect();

    public LocalServerConnector getLocalServer() {
        return localServer;
    }

    /**
     * clientAddresses is not cleared here; startClient does that.
     */
    public void clearLists() {
        messages.clear();
        serverNames.clear();
        messageCodes.clear();
    }

    public LocalSocketServer getLocalClient() {
        return localClient;
    }

    public void discoverServers() {
        // The discovery client is created on first use; startDiscovery also starts the first
        // search.
        if (clientDiscovery == null) {
            startDiscovery();
        } else {
            clientDiscovery.discoverAsync();
        }
    }

    /**
     * Lists are cleared and every role is stopped before connecting, so no earlier server or
     * connection stays open.
     */
    public void joinDefaultServer() {
        messages.clear();
        serverNames.clear();
        messageCodes.clear();

        terminateAll();
        // Connects to the set LAN address on DEFAULT_PORT instead of using discovery.
        this.connectToServer(MultiplayerConstants.serverAddress, DEFAULT_PORT);
    }

    // ===================================
    // Local client, client list
    // ===================================

    public abstract void onClientStarted();

    private class ClientConnectorListener implements
            ISocketConnectionClientConnectorListener {
        @Override
        public void onStarted(final ClientConnector<SocketConnection> pConnector) {
            // Server discovery stops once the first peer connects; later connects find it null.
            if (serverDiscovery != null) {
                serverDiscovery.terminate();
                serverDiscovery = null;
            }

            // Each connect appends the peer's IP text taken from its socket, so a peer that
            // reconnects appears twice.
            clientAddresses.add(pConnector.getConnection().getSocket()
                    .getInetAddress().getHostAddress());

            Logger.error("Client = ", pConnector.getConnection().getSocket()
                    .getInetAddress().getHostAddress());

            onClientConnected();
        }

        @Override
        public void onTerminated(
                final ClientConnector<SocketConnection> pConnector) {
            onClientDisconnected();
        }
    }

    /**
     * Old addresses are cleared and every role stopped before the new server starts on
     * DEFAULT_PORT; onClientStarted runs right after start() returns.
     */
    public void startClient(String serverName) {
        clientAddresses.clear();

        terminateAll();

        localClient = new LocalSocketServer(DEFAULT_PORT,
                new ClientConnectorListener());
        localClient.start();
        onClientStarted();
    }

}
