/*
 * Immutable pixel size that also carries a rotation and a bitmap config. Width and height are the
 * size as shown, and the real getters swap them when the rotation is a quarter turn. Equality and
 * hashing cover all four fields.
 */
package ly.img.android.pesdk.backend.model;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

/**
 * A size in pixels as shown: width and height are turned by the rotation (0, 90, 180, 270) that
 * the source asks for, the real size is the stored one.
 */
public final class ImageSize implements Serializable {
    /**
     * A shared zero size: isZero is true for it and getAspect returns 0.
     */
    public static final ImageSize ZERO = new ImageSize(0, 0);

    public final int width;
    public final int height;
    public final int rotation;
    @NonNull
    public final Bitmap.Config config;

    public ImageSize(int width, int height) {
        this(width, height, 0);
    }

    public ImageSize(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        // The constructors without a config default to ARGB_8888; the config constructor always
        // sets rotation to 0.
        this.config = Bitmap.Config.ARGB_8888;
    }

    public ImageSize(int width, int height, @NonNull Bitmap.Config config) {
        this.width = width;
        this.height = height;
        this.rotation = 0;
        this.config = config;
    }

    private boolean isTurned() {
        // Any rotation that is not a multiple of 180 counts as turned, for example 90, 270 or -90.
        return rotation % 180 != 0;
    }

    public int getRealWidth() {
        // Example: 100x200 at rotation 90 gives a real width of 200 and a real height of 100.
        return isTurned() ? height : width;
    }

    public int getRealHeight() {
        return isTurned() ? width : height;
    }

    public double getAspect() {
        // Uses the shown size; a zero height yields 0 instead of infinity or NaN.
        return height == 0 ? 0 : width / (double) height;
    }

    public boolean isZero() {
        return width == 0 || height == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageSize)) {
            return false;
        }
        ImageSize other = (ImageSize) o;
        return width == other.width && height == other.height && rotation == other.rotation && config == other.config;
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height, rotation, config);
    }

    @NonNull
    @Override
    public String toString() {
        // The config is left out, so sizes that differ only in config print the same text.
        return "ImageSize{" + width + "x" + height + ", rotation=" + rotation + "}";
    }
}
