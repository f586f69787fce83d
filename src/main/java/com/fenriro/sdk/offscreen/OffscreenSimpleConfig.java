/*
 * Holds the offscreen player's settings, built through a Builder whose values are copied into
 * final fields by build. Later builder changes do not reach an already built config. The allocator
 * is fixed when the builder is created and may be null, in which case the player allocates a
 * direct buffer per frame itself.
 */
package com.fenriro.sdk.offscreen;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.RealtimeProcessorMode;

/** The offscreen player's settings other than its size. */
@Keep
public class OffscreenSimpleConfig {
    @Nullable
    private final BufferAllocator bufferAllocator;
    private final boolean debugSaveFrames;
    private final int debugSaveFramesDivider;
    private final RealtimeProcessorMode realtimeProcessorMode;
    private final boolean useFutureFrameFilter;

    private OffscreenSimpleConfig(Builder builder) {
        bufferAllocator = builder.bufferAllocator;
        debugSaveFrames = builder.debugSaveFrames;
        debugSaveFramesDivider = builder.debugSaveFramesDivider;
        realtimeProcessorMode = builder.realtimeProcessorMode;
        useFutureFrameFilter = builder.useFutureFrameFilter;
    }

    @NonNull
    public static Builder newBuilder(@Nullable BufferAllocator bufferAllocator) {
        return new Builder(bufferAllocator);
    }

    @Nullable
    public BufferAllocator getBufferAllocator() {
        return bufferAllocator;
    }

    public boolean isDebugSaveFrames() {
        return debugSaveFrames;
    }

    public int getDebugSaveFramesDivider() {
        return debugSaveFramesDivider;
    }

    public RealtimeProcessorMode getRealtimeProcessorMode() {
        return realtimeProcessorMode;
    }

    public boolean getUseFutureFrameFilter() {
        return useFutureFrameFilter;
    }

    @Keep
    public static class Builder {
        @Nullable
        private final BufferAllocator bufferAllocator;
        private boolean debugSaveFrames = false;
        /**
         * When debug saving is on, every divider-th drawn frame is saved: with the default 100
         * that is frames 0, 100, 200 and so on. The player takes the frame number modulo this
         * value, so it must be non-zero whenever saving is on.
         */
        private int debugSaveFramesDivider = 100;
        /**
         * Passed to FrameProcessor.createRealtimeProcessor when the player thread starts, so
         * changing it affects only threads started afterwards.
         */
        private RealtimeProcessorMode realtimeProcessorMode = RealtimeProcessorMode.SYNC_WHEN_EFFECT_LOADED;
        /**
         * Handed to the processor configuration's setUseFutureFilter in preRunInit, before the
         * processor is created.
         */
        private boolean useFutureFrameFilter = false;

        public Builder(@Nullable BufferAllocator bufferAllocator) {
            this.bufferAllocator = bufferAllocator;
        }

        @NonNull
        public OffscreenSimpleConfig build() {
            return new OffscreenSimpleConfig(this);
        }

        @NonNull
        public Builder setDebugSaveFrames(boolean saveFrames) {
            debugSaveFrames = saveFrames;
            return this;
        }

        @NonNull
        public Builder setDebugSaveFramesDivider(int divider) {
            debugSaveFramesDivider = divider;
            return this;
        }

        @NonNull
        public Builder setRealtimeProcessorMode(RealtimeProcessorMode mode) {
            realtimeProcessorMode = mode;
            return this;
        }

        @NonNull
        public Builder setUseFutureFrameFilter(boolean useFilter) {
            useFutureFrameFilter = useFilter;
            return this;
        }
    }
}
