package app.callbacks;

import common.Assertions;
import common.Util2;

public final class SessionIdCompat {

    public final SessionIdHolder sessionIdHolder;

    static {
        // Below API 31 an instance without a holder is created; otherwise the holder class is initialised.
        if (Util2.SDK_INT < 31) {
            new SessionIdCompat();
        } else {
            // Reading the constant loads SessionIdHolder, which happens only on API 31 and later.
            int unset = SessionIdHolder.UNSET_VALUE;
        }
    }

    /**
     * Holder-less form. checkState fails on API 31 and later, so this is usable only on older
     * releases.
     */
    public SessionIdCompat() {
        this(null);
        Assertions.checkState(Util2.SDK_INT < 31);
    }

    public SessionIdCompat(SessionIdHolder sessionIdHolder) {
        this.sessionIdHolder = sessionIdHolder;
    }
}
