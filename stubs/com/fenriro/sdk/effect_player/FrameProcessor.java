// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.effect_player;

import com.fenriro.sdk.types.FrameData;

/** Holds the frames pushed to it; pop() hands out the newest one (none when nothing is pending). */
public final class FrameProcessor {

    /** What pop() gives: the frame to draw, or null. */
    public static final class Result {
        private final FrameData frameData;

        Result(FrameData frameData) {
            this.frameData = frameData;
        }

        public FrameData getFrameData() {
            return frameData;
        }
    }

    private FrameData pending;

    private FrameProcessor() {
    }

    public static FrameProcessor createRealtimeProcessor(RealtimeProcessorMode mode, ProcessorConfiguration configuration) {
        return new FrameProcessor();
    }

    public static FrameProcessor createPhotoProcessor(ProcessorConfiguration configuration) {
        return new FrameProcessor();
    }

    public static FrameProcessor createVideoProcessor(ProcessorConfiguration configuration) {
        return new FrameProcessor();
    }

    public synchronized void push(FrameData frameData) {
        pending = frameData;
    }

    public synchronized Result pop() {
        final Result result = new Result(pending);
        pending = null;
        return result;
    }
}
