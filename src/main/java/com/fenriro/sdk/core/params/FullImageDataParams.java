/*
 * Holds one image's pixels as up to three plane buffers, each with a row stride and a pixel
 * stride, together with the camera orientation, mirroring flag and face orientation that go with
 * it. Each constructor fills the fields from a different source and tags the result with a Type.
 * Caller-supplied planes and camera Image planes give PUSH_FRAME, and a single caller RGBA buffer
 * gives PLAY_VIDEO. An ARGB_8888 Bitmap is copied into a new direct buffer and gives HQ_PHOTO.
 * Planes that a source does not use are set to null with zero strides, and the getters only read
 * the fields.
 */
package com.fenriro.sdk.core.params;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@Keep
public class FullImageDataParams {
    /**
     * Set once by whichever constructor runs and never changed afterwards; it is the only final
     * field.
     */
    @NonNull
    private final Type type;
    private int width;
    private int height;
    /**
     * First or only plane; the RGBA sources put all four bytes of each pixel here.
     */
    @NonNull
    private Buffer plane0;
    /**
     * Filled only by the component constructor or by an Image with three or more planes; null
     * otherwise.
     */
    @Nullable
    private Buffer plane1;
    @Nullable
    private Buffer plane2;
    /**
     * Bytes from the start of one row to the start of the next in the matching plane; zero for an
     * unused plane.
     */
    private int rowStride0;
    private int rowStride1;
    private int rowStride2;
    /**
     * Bytes between neighbouring pixels within a row; 4 for both RGBA sources, zero for an unused
     * plane.
     */
    private int pixelStride0;
    private int pixelStride1;
    private int pixelStride2;
    /**
     * A format constant: RGBA_8888 for the Bitmap and buffer constructors, image.getFormat() for
     * the Image constructor, and the caller's value otherwise.
     */
    private int pixelFormat;
    @NonNull
    private CameraOrientation cameraOrientation;
    private boolean requireMirroring;
    private int faceOrientation;
    /**
     * Assigned only by the Bitmap constructor, so it is non-null only when type is HQ_PHOTO.
     */
    @Nullable
    private Bitmap image;

    /**
     * Stores the caller's buffers and strides as given, with no checks, and tags the frame
     * PUSH_FRAME. The buffers are kept by reference, so later writes by the caller show through
     * the getters.
     */
    public FullImageDataParams(int width,
                               int height,
                               @NonNull Buffer plane0,
                               @Nullable Buffer plane1,
                               @Nullable Buffer plane2,
                               int rowStride0,
                               int rowStride1,
                               int rowStride2,
                               int pixelStride0,
                               int pixelStride1,
                               int pixelStride2,
                               @NonNull CameraOrientation cameraOrientation,
                               boolean requireMirroring,
                               int faceOrientation,
                               int pixelFormat) {
        this.type = Type.PUSH_FRAME;
        this.width = width;
        this.height = height;
        this.plane0 = plane0;
        this.plane1 = plane1;
        this.plane2 = plane2;
        this.rowStride0 = rowStride0;
        this.rowStride1 = rowStride1;
        this.rowStride2 = rowStride2;
        this.pixelStride0 = pixelStride0;
        this.pixelStride1 = pixelStride1;
        this.pixelStride2 = pixelStride2;
        this.pixelFormat = pixelFormat;

        this.cameraOrientation = cameraOrientation;
        this.requireMirroring = requireMirroring;
        this.faceOrientation = faceOrientation;
    }

    /**
     * Copies an ARGB_8888 bitmap into a fresh direct buffer and also keeps the bitmap itself. Any
     * other config throws a RuntimeException before any field is assigned.
     */
    public FullImageDataParams(@NonNull Bitmap bitmap,
                               @NonNull CameraOrientation cameraOrientation,
                               boolean requireMirroring,
                               int faceOrientation) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new RuntimeException("Only ARGB_8888 Bitmap's supported!");
        }

        this.type = Type.HQ_PHOTO;
        this.image = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.cameraOrientation = cameraOrientation;
        this.faceOrientation = faceOrientation;
        this.requireMirroring = requireMirroring;

        // This reads the height field, so height must be assigned above first. Row bytes times
        // height sizes the buffer to hold every row; for example, a 100x50 bitmap with 400 row
        // bytes gets 20,000 bytes.
        final ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getRowBytes() * height);
        bitmap.copyPixelsToBuffer(buffer);
        this.plane0 = buffer;
        this.plane1 = null;
        this.plane2 = null;
        // Rows are stepped by the bitmap's own row bytes rather than by width times 4.
        this.rowStride0 = bitmap.getRowBytes();
        this.rowStride1 = 0;
        this.rowStride2 = 0;
        this.pixelStride0 = 4;
        this.pixelStride1 = 0;
        this.pixelStride2 = 0;
        // ARGB_8888 pixels sit in memory in R, G, B, A byte order, which is the layout RGBA_8888
        // names.
        this.pixelFormat = PixelFormat.RGBA_8888;
    }

    /**
     * Takes buffers and strides straight from the Image's planes without copying them. Those
     * buffers belong to the Image, so it must stay open while they are read.
     */
    public FullImageDataParams(@NonNull Image image,
                               @NonNull CameraOrientation cameraOrientation,
                               boolean requireMirroring,
                               int faceOrientation) {
        this.type = Type.PUSH_FRAME;

        Image.Plane[] planes = image.getPlanes();
        // Three or more planes, as with YUV images: only the first three are kept, each with its
        // own row and pixel stride.
        if (planes != null && planes.length >= 3) {
            this.width = image.getWidth();
            this.height = image.getHeight();

            this.cameraOrientation = cameraOrientation;
            this.faceOrientation = faceOrientation;
            this.requireMirroring = requireMirroring;

            this.plane0 = planes[0].getBuffer();
            this.plane1 = planes[1].getBuffer();
            this.plane2 = planes[2].getBuffer();

            this.rowStride0 = planes[0].getRowStride();
            this.rowStride1 = planes[1].getRowStride();
            this.rowStride2 = planes[2].getRowStride();

            this.pixelStride0 = planes[0].getPixelStride();
            this.pixelStride1 = planes[1].getPixelStride();
            this.pixelStride2 = planes[2].getPixelStride();

            this.pixelFormat = image.getFormat();
        }

        // A single plane, as with packed formats: planes 1 and 2 are cleared and their strides set
        // to zero.
        if (planes != null && planes.length == 1) {
            this.width = image.getWidth();
            this.height = image.getHeight();

            this.cameraOrientation = cameraOrientation;
            this.faceOrientation = faceOrientation;
            this.requireMirroring = requireMirroring;

            this.plane0 = planes[0].getBuffer();
            this.plane1 = null;
            this.plane2 = null;

            this.rowStride0 = planes[0].getRowStride();
            this.rowStride1 = 0;
            this.rowStride2 = 0;

            this.pixelStride0 = planes[0].getPixelStride();
            this.pixelStride1 = 0;
            this.pixelStride2 = 0;

            this.pixelFormat = image.getFormat();
        }
    }

    /**
     * Wraps one packed RGBA buffer as a PLAY_VIDEO frame. Only the row stride comes from the
     * caller; the pixel stride is fixed at 4. For example, width 720 with rowStride 2880 means
     * rows carry no padding.
     */
    public FullImageDataParams(@NonNull Buffer buffer,
                               final int width, final int height, int rowStride,
                               @NonNull CameraOrientation cameraOrientation,
                               boolean requireMirroring,
                               int faceOrientation) {
        this.type = Type.PLAY_VIDEO;
        this.width = width;
        this.height = height;

        this.cameraOrientation = cameraOrientation;
        this.faceOrientation = faceOrientation;
        this.requireMirroring = requireMirroring;

        this.plane0 = buffer;
        this.plane1 = null;
        this.plane2 = null;

        this.rowStride0 = rowStride;
        this.rowStride1 = 0;
        this.rowStride2 = 0;

        this.pixelStride0 = 4;
        this.pixelStride1 = 0;
        this.pixelStride2 = 0;

        this.pixelFormat = PixelFormat.RGBA_8888;
    }

    @NonNull
    public CameraOrientation getCameraOrientation() {
        return cameraOrientation;
    }

    public int getFaceOrientation() {
        return faceOrientation;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Null for every type except HQ_PHOTO.
     */
    @Nullable
    public Bitmap getImage() {
        return image;
    }

    public int getPixelFormat() {
        return pixelFormat;
    }

    public int getPixelStride0() {
        return pixelStride0;
    }

    public int getPixelStride1() {
        return pixelStride1;
    }

    public int getPixelStride2() {
        return pixelStride2;
    }

    @NonNull
    public Buffer getPlane0() {
        return plane0;
    }

    @Nullable
    public Buffer getPlane1() {
        return plane1;
    }

    @Nullable
    public Buffer getPlane2() {
        return plane2;
    }

    public int getRowStride0() {
        return rowStride0;
    }

    public int getRowStride1() {
        return rowStride1;
    }

    public int getRowStride2() {
        return rowStride2;
    }

    /**
     * Tells which constructor built the object, and so which planes and fields hold data.
     */
    @NonNull
    public Type getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public boolean isRequireMirroring() {
        return requireMirroring;
    }

    /**
     * One value per kind of source; the component and Image constructors share PUSH_FRAME.
     */
    public enum Type {
        PUSH_FRAME,
        PLAY_VIDEO,
        HQ_PHOTO
    }
}
