package ly.img.android.pesdk.backend.model.constant;

/** How a settings value is kept in the history (undo and redo). */
public enum RevertStrategy {
    /** The value is not part of the history. */
    NONE,
    /** The value itself is kept and put back. */
    PRIMITIVE,
    /** The value is a {@link Revertible} that makes and takes its own snapshots. */
    REVERTIBLE_INTERFACE;

    public interface Revertible {
        Object createRevertState();

        void revertTo(Object state);
    }
}
