package com.fenriro.sdk.frame;

import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.ColorRange;
import com.fenriro.sdk.effect_player.ColorStd;
import com.fenriro.sdk.types.PixelFormat;

/**
 * Pixel format of FramePixelBuffer data.
 */
public enum FramePixelBufferFormat {
    BPC8_RGBA(false),
    I420_BT601_FULL(true),
    I420_BT601_VIDEO(true),
    I420_BT709_FULL(true),
    I420_BT709_VIDEO(true);

    private final boolean mIsI420;
    private final PixelFormat mPixelFmt;
    private final ColorStd mStd;
    private final ColorRange mRng;

    /**
     * The standard, range and pixel format come from the constant's name, because toString() is
     * not overridden. Renaming a constant changes them: a name without "BT601" becomes BT709, and
     * one without "VIDEO" becomes FULL.
     */
    FramePixelBufferFormat(boolean isI420) {
        mIsI420 = isI420;
        if (mIsI420) {
            mPixelFmt = null;
            mStd = toString().contains("BT601") ? ColorStd.BT601 : ColorStd.BT709;
            mRng = toString().contains("VIDEO") ? ColorRange.VIDEO : ColorRange.FULL;
        } else {
            // Only RGBA maps to a PixelFormat. I420 constants have a null pixel format, and BPC8
            // constants have a null standard and range.
            mPixelFmt = toString().contains("RGBA") ? PixelFormat.RGBA : null;
            mStd = null;
            mRng = null;
        }
    }

    /**
     * Color range for I420 format.
     *
     * @return ColorRange
     */
    @Nullable
    public ColorRange getColorRange() {
        return mRng;
    }

    /**
     * Color standard for I420 format.
     *
     * @return ColorStd
     */
    @Nullable
    public ColorStd getColorStandard() {
        return mStd;
    }

    /**
     * Returns PixelFormat if exists for format.
     */
    @Nullable
    public PixelFormat getPixelFormat() {
        return mPixelFmt;
    }

    /**
     * True if pixel is 8 bit per channel.
     */
    public boolean isBpc8() {
        return !mIsI420;
    }

    /**
     * True if pixel data is in I420 format.
     */
    public boolean isI420() {
        return mIsI420;
    }
}
