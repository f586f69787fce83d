/*
 * Immutable result holder that pairs an image Data object with a width, a height and a channel
 * count, exposed as public final fields and through getters.
 */
package com.fenriro.sdk.neuro_beauty;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fenriro.sdk.types.Data;

@Keep
public final class NeuroBeautyOutput {

    public final int width;

    public final int height;

    public final int channels;

    @NonNull
    public final Data image;

    /**
     * Stores the values without checking that width, height and channels agree with the size of
     * the image data.
     */
    public NeuroBeautyOutput(
        int width,
        int height,
        int channels,
        @NonNull Data image
    ) {
        this.width = width;

        this.height = height;

        this.channels = channels;

        this.image = image;
    }

    public int getChannels() {
        return channels;
    }

    public int getHeight() {
        return height;
    }

    @NonNull
    public Data getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    @Override
    @NonNull
    public String toString() {
        // The image part of the text comes from Data's own toString.
        return "NeuroBeautyOutput{"
            + "width=" + width + ","
            + "height=" + height + ","
            + "channels=" + channels + ","
            + "image=" + image
            + "}";
    }
}
