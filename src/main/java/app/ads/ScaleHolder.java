package app.ads;

// Holds a scale value; negative values fall back to 1.
public final class ScaleHolder {
    public boolean enabled;
    public float scale;

    public float getScale() {
        synchronized (this) {
            // Zero is returned as is; only negative values become 1, read under this object's
            // lock.
            return scale >= 0 ? scale : 1;
        }
    }
}
