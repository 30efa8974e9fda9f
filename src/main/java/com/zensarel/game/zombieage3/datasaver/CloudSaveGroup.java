/*
 * Keeps the timestamp of the last server save in a stored SecureLong and a version counter that
 * lives only in memory. hasNewerServerData compares a server time with the stored one in whole
 * seconds and logs both as dates when logging is on.
 */
package com.zensarel.game.zombieage3.datasaver;

import com.zensarel.game.fw.data.fun.DataGroup;
import com.zensarel.game.fw.data.fun.SecureLong;
import com.zensarel.game.fw.utils.Logger;
import com.zensarel.game.fw.utils.XorInt;

import java.text.SimpleDateFormat;
import java.util.Date;

import config.DebugFlags;

public class CloudSaveGroup extends DataGroup {
    private static final int INITIAL_VERSION = 1;

    private final SecureLong serverTimestamp = append(new SecureLong(0));
    /**
     * It is not appended, so it is not saved with the group; it starts at INITIAL_VERSION on each
     * construction.
     */
    private final XorInt versionCounter = new XorInt();

    public CloudSaveGroup(int id) {
        super(id);
        versionCounter.setValue(INITIAL_VERSION);
    }

    public int getVersionCounter() {
        return versionCounter.decode();
    }

    public boolean hasNewerServerData(long serverTime) {
        long diff = serverTime - serverTimestamp.getValue();
        // Integer division truncates, so the server must be at least 1000 ms ahead. For example, a
        // 999 ms lead gives 0, and the method returns false.
        long seconds = diff / 1000L;
        if (DebugFlags.isLoggingEnabled()) {
            // Dates are formatted only when logging is enabled; "hh" is the 12-hour field.
            String serverDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss")
                    .format(new Date(serverTime));
            String localDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss")
                    .format(new Date(serverTimestamp.getValue()));
            Logger.info("CloudSaveGroup::hasNewDataOnServer() dSeconds (serverTimeStamp-currentTimeStamp)",
                    seconds,
                    seconds > 0,
                    "dMillis",
                    serverTime - serverTimestamp.getValue(),
                    "serverTimeStamp",
                    serverDate,
                    "localTimeStamp",
                    localDate);
        }
        return seconds > 0;
    }

    public boolean matchesVersion(int version) {
        return version == getVersionCounter();
    }

    public void setServerTimestamp(long timestamp) {
        serverTimestamp.setValue(timestamp);
        // Flushed immediately after the set.
        serverTimestamp.flush();
    }
}
