/*
 * Immutable serializable record of a key, a label, a visibility flag and a boxed limit that may be
 * null.
 */
package app.resources;

import java.io.Serializable;

public final class MessageInfo implements Serializable {
    public final String key;
    public final String label;
    public final boolean visible;
    public final Integer limit;

    public MessageInfo(String key, String label, boolean visible, Integer limit) {
        this.key = key;
        this.label = label;
        this.visible = visible;
        this.limit = limit;
    }
}
