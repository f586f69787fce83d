/*
 * Holds a bitmap strongly, together with its metadata map and a caller-supplied size value.
 */
package app.memory;

import android.graphics.Bitmap;

import java.util.Map;

public final class BitmapEntry {
    public BitmapEntry(Bitmap bitmap, Map metadata, int size) {
        this.bitmap = bitmap;
        this.metadata = metadata;
        this.size = size;
    }

    public final Bitmap bitmap;
    public final Map metadata;
    public final int size;
}
