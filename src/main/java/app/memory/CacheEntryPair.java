/*
 * Groups a BitmapCache with a WeakCache so both can be passed as one value.
 */
package app.memory;

public final class CacheEntryPair {
    public final BitmapCache cache;
    public final WeakCache entry;

    public CacheEntryPair(BitmapCache cache, WeakCache entry) {
        this.cache = cache;
        this.entry = entry;
    }
}
