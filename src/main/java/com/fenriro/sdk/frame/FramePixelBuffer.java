package com.fenriro.sdk.frame;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Frame pixels contained in a ByteBuffer.
 */
@SuppressWarnings({"WeakerAccess"})
public class FramePixelBuffer {
    // All arrays are kept as passed, not copied, so later changes by the caller show through the
    // getters. Their lengths are never checked here; an array shorter than the plane count fails
    // only when a getter reads it.
    private final ByteBuffer mData;
    private final int mBytesPerRow[];
    private final int mOffsetOfPlane[];
    private final int mBytesPerPixel[];
    private final int mNumberOfPlanes;
    private final FramePixelBufferFormat mFormat;

    // number of planes, their heights and widths are derived from the format.
    private final int mWidths[];
    private final int mHeights[];

    /**
     * Constructs FramePixelBuffer from ByteBuffer
     *
     * @throws RuntimeException if format is neither 8 bit per channel nor I420
     */
    public FramePixelBuffer(ByteBuffer data,
                            int offsetOfPlane[],
                            int bytesPerRow[],
                            int bytesPerPixel[],
                            int width,
                            int height,
                            FramePixelBufferFormat format) {
        mData = data;
        mFormat = format;

        // The format alone decides the plane count: 1 for 8-bit-per-channel, 3 for I420. The
        // offset, stride and pixel-size arrays are indexed by plane in that order.
        if (format.isBpc8()) {
            mOffsetOfPlane = offsetOfPlane;
            mBytesPerRow = bytesPerRow;
            mBytesPerPixel = bytesPerPixel;
            mNumberOfPlanes = 1;

            mWidths = new int[]{width};
            mHeights = new int[]{height};
        } else if (format.isI420()) {
            mOffsetOfPlane = offsetOfPlane;
            mBytesPerRow = bytesPerRow;
            mBytesPerPixel = bytesPerPixel;
            mNumberOfPlanes = 3;

            // Chroma planes get half the luma size, rounded up. 1280x720 gives 640x360,
            // and an odd width of 641 gives 321.
            mWidths = new int[]{width, (width + 1) / 2, (width + 1) / 2};
            mHeights = new int[]{height, (height + 1) / 2, (height + 1) / 2};
        } else {
            throw new RuntimeException("Unknown format: " + format);
        }
    }

    /**
     * Returns the underlying ByteBuffer
     */
    public ByteBuffer getBuffer() {
        return mData;
    }

    /**
     * Returns buffer's bytes per pixel.
     *
     * @see FramePixelBuffer#getBytesPerPixelOfPlane
     */
    public int getBytesPerPixel() {
        // This and the other plane-less getters read plane 0, which is the luma plane for I420.
        return mBytesPerPixel[0];
    }

    /**
     * returns specific plane's number of bytes per pixel.
     *
     * @param plane index of plane, i of [0; count of planes - 1]
     * @return plane's bytes per pixels
     */
    public int getBytesPerPixelOfPlane(int plane) {
        return mBytesPerPixel[plane];
    }

    /**
     * Returns buffer's bytes per row.
     *
     * @see FramePixelBuffer#getBytesPerRowOfPlane
     */
    public int getBytesPerRow() {
        return mBytesPerRow[0];
    }

    /**
     * Returns specific plane's number of bytes per row.
     *
     * @param plane index of plane, i of [0; count of planes - 1]
     * @return plane's bytes per row
     */
    public int getBytesPerRowOfPlane(int plane) {
        return mBytesPerRow[plane];
    }

    /**
     * Returns format of pixels
     *
     * @see FramePixelBufferFormat
     */
    public FramePixelBufferFormat getFormat() {
        return mFormat;
    }

    /**
     * Returns buffer's pixels height
     */
    public int getHeight() {
        return mHeights[0];
    }

    /**
     * Returns height of specific buffer's plane.
     *
     * @param plane index of plane, i of [0; count of planes - 1]
     * @return plane's height in pixels
     */
    public int getHeightOfPlane(int plane) {
        return mHeights[plane];
    }

    /**
     * Buffers internal planes number.
     *
     * @return planes count
     */
    public int getNumberOfPlanes() {
        return mNumberOfPlanes;
    }

    /**
     * returns specific plane's offset in bytes.
     *
     * @param plane index of plane, i of [0; count of planes - 1]
     * @return plane's offset from buffer's begin in bytes
     */
    public int getOffsetOfPlane(int plane) {
        return mOffsetOfPlane[plane];
    }

    /**
     * Get specified plane from buffer
     *
     * @param plane index of plane, i of [0; count of planes - 1]
     * @return ByteBuffer that starts from plane's first byte
     * @throws IndexOutOfBoundsException if plane index is out of range
     */
    public ByteBuffer getPlane(int plane) {
        // A bad plane index throws ArrayIndexOutOfBoundsException, a subclass of the documented
        // IndexOutOfBoundsException.
        int offset = getOffsetOfPlane(plane);
        int bytesPerRow = getBytesPerRowOfPlane(plane);
        int height = getHeightOfPlane(plane);
        int width = getWidthOfPlane(plane);

        ((Buffer) mData).clear();
        ((Buffer) mData).position(offset);
        // limit to last pixel
        ((Buffer) mData).limit(offset + bytesPerRow * (height - 1) + width * getBytesPerPixelOfPlane(plane));
        // The slice shares the same bytes, and its index 0 is the first byte of the plane.
        return mData.slice();
    }

    /**
     * Returns buffer's pixels width
     */
    public int getWidth() {
        return mWidths[0];
    }

    /**
     * Returns width of specific buffer's plane.
     *
     * @param plane index of plane, i of [0; count of planes - 1]
     * @return plane's width in pixels
     */
    public int getWidthOfPlane(int plane) {
        return mWidths[plane];
    }
}
