/*
 * Describes how to read planes out of one RGBA or I420 frame buffer. The constructor derives row
 * strides, plane offsets and plane sizes from width, height and format, padding rows to a multiple
 * of 8 pixels, and rejects any other format. The getters return those values, or reposition the
 * shared buffer to expose either the whole frame or one plane.
 */
package com.fenriro.sdk.offscreen;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * A class used to wrap planes, stride and pointers from organized or compressed formats.
 * Describes how planes should be parsed
 */
@Keep
public class ImageProcessResult {
    /**
     * Held without copying; getBuffer and getPlaneBuffer both move its position and limit, so each
     * call replaces the bounds the previous one left.
     */
    private final ByteBuffer buffer;
    private final ImageOrientation orientation;
    private final int[] rowStrides;
    private final int[] planesOffsets;
    private final int[] planesHeights;
    private final int[] planesWidths;
    private final int[] pixelStrides;
    private final int planeCount;
    private final OEPImageFormat format;
    private final long timestamp;

    /**
     * Class constructor
     */
    public ImageProcessResult(
            int width, int height, @NonNull OEPImageFormat format, long timestamp,
            @NonNull ImageOrientation orientation, @NonNull ByteBuffer buffer)
    {
        this.format = format;
        this.timestamp = timestamp;
        this.orientation = orientation;
        this.buffer = buffer;
        // Plane count and pixel strides come from the format rather than from this layout; the
        // per-plane arrays below have three entries for I420 and one for RGBA.
        planeCount = format.getPlanesCount();
        pixelStrides = format.getPixelStrides();

        if (format.isI420()) {
            planesHeights = new int[]{height, height / 2, height / 2};
            planesWidths = new int[]{width, width / 2, width / 2};
            // Rounds width up to a multiple of 8, so width 100 gives 104.
            int bytesPerRow = (width + 7) & ~7; // Align to 8
            rowStrides = new int[]{bytesPerRow, bytesPerRow, bytesPerRow};
            // Planes lie back to back and each uses the full Y stride. With width 100 and height
            // 50, U starts at 5200 and V at 7800.
            planesOffsets = new int[]{0, bytesPerRow * height,
                    bytesPerRow * height + bytesPerRow * height / 2};
        } else if (format.isRGBA()) {
            // Width 100 pads to 104 pixels, which is 416 bytes per row.
            rowStrides = new int[]{((width + 7) & ~7) * 4}; // the reader's rows, aligned to 8 pixels
            planesOffsets = new int[]{0};
            planesHeights = new int[]{height};
            planesWidths = new int[]{width};
        } else {
            throw new RuntimeException("Unknown Image format = " + format.toString());
        }
    }

    /**
     * Get whole buffer
     *
     * @return buffer with RGBA or I420 frame
     */
    @NonNull
    public ByteBuffer getBuffer() {
        // Restores the full range in case getPlaneBuffer narrowed it.
        buffer.position(0);
        buffer.limit(buffer.capacity());
        return buffer;
    }

    public int getBytesPerRow() {
        return rowStrides[0];
    }

    public int getBytesPerRowOfPlane(int planeIndex) {
        return rowStrides[planeIndex];
    }

    @NonNull
    public OEPImageFormat getFormat() {
        return format;
    }

    public int getHeight() {
        return planesHeights[0];
    }

    public int getHeightOfPlane(int planeIndex) {
        return planesHeights[planeIndex];
    }

    public int getOffsetOfPlane(int planeIndex) {
        return planesOffsets[planeIndex];
    }

    @NonNull
    public ImageOrientation getOrientation() {
        return orientation;
    }

    public int getPixelStride(int planeIndex) {
        return pixelStrides[planeIndex];
    }

    @NonNull
    public int[] getPixelStrides() {
        return pixelStrides;
    }

    @NonNull
    public ByteBuffer getPlaneBuffer(int planeIndex) {
        buffer.position(getOffsetOfPlane(planeIndex));
        // The slice covers the plane's stride times its height. For I420 plane 1 at width 100 and
        // height 50, that is 104 * 25 = 2600 bytes from offset 5200. The slice starts at index 0,
        // and the shared buffer keeps these bounds.
        buffer.limit(getOffsetOfPlane(planeIndex) + getBytesPerRowOfPlane(planeIndex)
                * getHeightOfPlane(planeIndex));
        return buffer.slice();
    }

    public int getPlaneCount() {
        return planeCount;
    }

    public int getRowStride(int planeIndex) {
        return rowStrides[planeIndex];
    }

    @NonNull
    public int[] getRowStrides() {
        // Returns the internal array, so a caller writing into it changes this instance.
        return rowStrides;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getWidth() {
        return planesWidths[0];
    }

    public int getWidthOfPlane(int planeIndex) {
        return planesWidths[planeIndex];
    }
}
