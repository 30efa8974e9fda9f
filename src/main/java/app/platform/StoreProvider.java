/*
 * Exposes a store's reload, its PlatformListener and a market link; DEFAULT_STATE is zero.
 */
package app.platform;

public interface StoreProvider {
    int DEFAULT_STATE = 0;

    void reload();

    PlatformListener getListener();

    String getMarketLink();
}
