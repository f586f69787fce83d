/*
 * Defines a bitmap memory cache keyed by Coil's MemoryCache.Key, with lookup, insertion with
 * metadata, and trimming by level.
 */
package app.memory;

import android.graphics.Bitmap;

import coil.memory.MemoryCache;

import java.util.Map;

public interface BitmapCache {
    CachedValue get(MemoryCache.Key key);

    void put(MemoryCache.Key key, Bitmap bitmap, Map metadata);

    void trimMemory(int level);
}
