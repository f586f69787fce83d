/*
 * Wraps an Android LogSessionId; its static block sets UNSET_VALUE to 0 and reads
 * LOG_SESSION_ID_NONE without keeping it.
 */
package app.callbacks;

import android.media.metrics.LogSessionId;

public final class SessionIdHolder {
    public static final int UNSET_VALUE;

    public final LogSessionId logSessionId;

    static {
        UNSET_VALUE = 0;
        LogSessionId id = LogSessionId.LOG_SESSION_ID_NONE;
    }

    public SessionIdHolder(LogSessionId logSessionId) {
        this.logSessionId = logSessionId;
    }
}
