package com.fenriro.sdk.offscreen;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;
import com.fenriro.sdk.types.FullImageData;

/** The layout of an image the offscreen player takes or gives: packed RGBA or three-plane I420. */
public enum OEPImageFormat {
    RGBA(ColorStd.BT601, ColorRange.FULL),
    I420_BT601_FULL(ColorStd.BT601, ColorRange.FULL),
    I420_BT601_VIDEO(ColorStd.BT601, ColorRange.VIDEO),
    I420_BT709_FULL(ColorStd.BT709, ColorRange.FULL),
    I420_BT709_VIDEO(ColorStd.BT709, ColorRange.VIDEO);

    private final ColorStd mColorStd;
    private final ColorRange mColorRange;

    OEPImageFormat(ColorStd colorStd, ColorRange colorRange) {
        mColorStd = colorStd;
        mColorRange = colorRange;
    }

    /** The format of an Android image: YUV_420_888 (a camera's, full range) or RGBA_8888. */
    @NonNull
    public static OEPImageFormat makeFromImageFormat(int imageFormat) {
        if (imageFormat == ImageFormat.YUV_420_888) {
            return I420_BT601_FULL;
        } else if (imageFormat == PixelFormat.RGBA_8888) {
            return RGBA;
        }
        throw new RuntimeException("Unsupported image format = " + imageFormat);
    }

    /** The format of the image data: RGBA for a packed image, else I420 of its colour standard and range. */
    @NonNull
    public static OEPImageFormat makeFromFullImageData(@NonNull FullImageData fullImageData) {
        if (fullImageData.planeCount == 1) {
            return RGBA;
        }
        final boolean bt709 = fullImageData.colorStd == ColorStd.BT709;
        final boolean video = fullImageData.colorRange == ColorRange.VIDEO;
        if (bt709) {
            return video ? I420_BT709_VIDEO : I420_BT709_FULL;
        }
        return video ? I420_BT601_VIDEO : I420_BT601_FULL;
    }

    public boolean isRGBA() {
        return this == RGBA;
    }

    public boolean isI420() {
        return this != RGBA;
    }

    public int getPlanesCount() {
        return isI420() ? 3 : 1;
    }

    /** Bytes from one pixel to the next in each plane. */
    @NonNull
    public int[] getPixelStrides() {
        return isI420() ? new int[]{1, 1, 1} : new int[]{4};
    }

    @NonNull
    public ColorStd getColorStd() {
        return mColorStd;
    }

    @NonNull
    public ColorRange getColorRange() {
        return mColorRange;
    }
}
