/*
 * Tracks a named snapshot's open state and timestamp, and receives Google Play Games snapshot load
 * and save callbacks.
 */
package app.platform;

import com.google.android.gms.games.snapshot.Snapshot;

public interface SnapshotManager {
    void setTimestamp(long timestamp);

    void open();

    void close();

    boolean isOpen();

    void onSnapshotLoaded(Snapshot snapshot);

    void onSnapshotSaved(Snapshot snapshot);

    void reset();

    String getName();
}
