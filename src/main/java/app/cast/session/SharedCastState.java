/*
 * Holds process-wide state built once when the class loads: a sessions list and a shared lock
 * object.
 */
package app.cast.session;

import java.util.ArrayList;

public abstract class SharedCastState {
    public static final ArrayList sessions;
    public static final Object lock;

    static {
        // Validates the log tag
        com.google.android.gms.common.internal.q_2.g("CastButtonFactory", "The log tag cannot be null or empty.");
        new ArrayList<>();
        sessions = new ArrayList();
        lock = new Object();
    }
}
