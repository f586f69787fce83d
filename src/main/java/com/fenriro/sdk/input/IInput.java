package com.fenriro.sdk.input;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.FrameProcessor;

/**
 * A source of frames for the {@link com.fenriro.sdk.player.Player}: it pushes them into its frame
 * processor while attached.
 */
public interface IInput {
    void attach();

    void detach();

    @NonNull
    FrameProcessor frameProcessor();

    /** The time of the frame being processed, in nanoseconds. */
    long getFrameTimeNanos();
}
