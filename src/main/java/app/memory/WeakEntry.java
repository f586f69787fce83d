/*
 * Holds an object through a WeakReference, together with an id, metadata and size. The entry can
 * outlive the object once the garbage collector clears the reference.
 */
package app.memory;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class WeakEntry {
    public final int id;
    public final WeakReference reference;
    public final Map metadata;
    public final int size;

    public WeakEntry(int id, WeakReference reference, Map metadata, int size) {
        this.id = id;
        this.reference = reference;
        this.metadata = metadata;
        this.size = size;
    }

}
