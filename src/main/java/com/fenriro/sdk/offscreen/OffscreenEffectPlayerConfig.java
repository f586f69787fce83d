/*
 * Holds the immutable settings for an offscreen effect player, created through the nested Builder.
 * The Builder fixes the FX width, height and optional buffer allocator when it is constructed, and
 * takes debug and processing options through chained setters. build() copies every Builder field
 * into final fields. The config then turns the FX size into a portrait-shaped
 * EffectPlayerConfiguration, using the smaller side as width and the larger as height. It can also
 * repackage its non-size options into an OffscreenSimpleConfig.
 */
package com.fenriro.sdk.offscreen;

import android.util.Size;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.effect_player.RealtimeProcessorMode;

@Keep
public class OffscreenEffectPlayerConfig {

    /**
     * Kept as given, in either orientation; the dimension getters normalise them, so 1280x720 and
     * 720x1280 yield the same derived values.
     */
    private final int fxWidth;
    private final int fxHeight;
    @Nullable
    private final BufferAllocator bufferAllocator;
    private final boolean debugSaveFrames;
    private final int debugSaveFramesDivider;
    private final RealtimeProcessorMode realtimeProcessorMode;
    private final boolean useFutureFrameFilter;

    private OffscreenEffectPlayerConfig(Builder builder) {
        fxWidth = builder.fxWidth;
        fxHeight = builder.fxHeight;
        bufferAllocator = builder.bufferAllocator;
        debugSaveFrames = builder.debugSaveFrames;
        debugSaveFramesDivider = builder.debugSaveFramesDivider;
        realtimeProcessorMode = builder.realtimeProcessorMode;
        useFutureFrameFilter = builder.useFutureFrameFilter;
    }

    /**
     * Creates a builder for the given FX context width & height
     *
     * @param fxSize The FX context width & height
     * @param bufferAllocator Optional buffer allocator
     */
    public static Builder newBuilder(@NonNull Size fxSize, @Nullable BufferAllocator bufferAllocator) {
        return new Builder(fxSize.getWidth(), fxSize.getHeight(), bufferAllocator);
    }

    @NonNull
    public EffectPlayerConfiguration getEffectPlayerConfig() {
        // The player always gets a vertical picture. For example, fxSize 1280x720 becomes
        // EffectPlayerConfiguration.create(720, 1280).
        return EffectPlayerConfiguration.create(getVerticalPictureWidth(), getVerticalPictureHeight());
    }

    public int getMaxDimension() {
        return Math.max(fxWidth, fxHeight);
    }

    public int getMinDimension() {
        return Math.min(fxWidth, fxHeight);
    }

    public RealtimeProcessorMode getRealtimeProcessorMode() {
        return realtimeProcessorMode;
    }

    @NonNull
    public OffscreenSimpleConfig getSimpleConfig() {
        // Forwards every option except the FX size, and passes the allocator through unchanged
        // even when it is null.
        return OffscreenSimpleConfig.newBuilder(bufferAllocator)
                .setDebugSaveFrames(debugSaveFrames)
                .setDebugSaveFramesDivider(debugSaveFramesDivider)
                .setRealtimeProcessorMode(realtimeProcessorMode)
                .setUseFutureFrameFilter(useFutureFrameFilter)
                .build();
    }

    public boolean getUseFutureFrameFilter() {
        return useFutureFrameFilter;
    }

    /**
     * Same value as getMaxDimension(): width 1920 with height 1080 gives a height of 1920, so the
     * picture is taller than it is wide.
     */
    public int getVerticalPictureHeight() {
        return Math.max(fxWidth, fxHeight);
    }

    /**
     * Same value as getMinDimension(); with 1920x1080 this returns 1080.
     */
    public int getVerticalPictureWidth() {
        return Math.min(fxWidth, fxHeight);
    }

    @Keep
    public static class Builder {

        private final int fxWidth;
        private final int fxHeight;
        @Nullable
        private final BufferAllocator bufferAllocator;
        /**
         * These defaults apply unless a setter runs before build(): frame saving is off, the
         * divider is 100, the realtime mode is SYNC_WHEN_EFFECT_LOADED, and the future frame
         * filter is off.
         */
        private boolean debugSaveFrames = false;
        private int debugSaveFramesDivider = 100;
        private RealtimeProcessorMode realtimeProcessorMode = RealtimeProcessorMode.SYNC_WHEN_EFFECT_LOADED;
        private boolean useFutureFrameFilter = false;

        public Builder(int fxWidth, int fxHeight, @Nullable BufferAllocator bufferAllocator) {
            this.fxWidth = fxWidth;
            this.fxHeight = fxHeight;
            this.bufferAllocator = bufferAllocator;
        }

        @NonNull
        public OffscreenEffectPlayerConfig build() {
            // Reads the Builder's current values at call time. A Builder can therefore be changed
            // and built again, and configs already built keep their own copies.
            return new OffscreenEffectPlayerConfig(this);
        }

        /**
         * Used for debugging particular offscreen processing cases
         *
         * @param saveFrames Whether to save images or not
         */
        @NonNull
        public Builder setDebugSaveFrames(boolean saveFrames) {
            this.debugSaveFrames = saveFrames;
            return this;
        }

        /**
         * Used for debugging particular offscreen processing cases
         *
         * @param divider Divider for the saved images
         */
        @NonNull
        public Builder setDebugSaveFramesDivider(int divider) {
            this.debugSaveFramesDivider = divider;
            return this;
        }

        /**
         * Set a non-default realtime processor mode @see {@link RealtimeProcessorMode}
         *
         * @param mode The mode
         */
        @NonNull
        public Builder setRealtimeProcessorMode(RealtimeProcessorMode mode) {
            this.realtimeProcessorMode = mode;
            return this;
        }

        /**
         * Whether to use the future frame filter
         *
         * @param useFilter Whether to use the filter or not
         */
        @NonNull
        public Builder setUseFutureFrameFilter(boolean useFilter) {
            this.useFutureFrameFilter = useFilter;
            return this;
        }
    }
}
