/*
 * Checks that CameraXVideoCapturer drops frames while its observer field is null and forwards them
 * once a CapturerObserver is set. The same frame is passed twice, and the list must hold it once,
 * from the second call.
 */
package com.solvidor.mltransformers;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.webrtc.CapturerObserver;
import org.webrtc.NV21Buffer;
import org.webrtc.VideoFrame;

public class CameraXVideoCapturerTest {
    @Test
    public void framesReachTheObserverOnlyOnceOneIsSet() {
        CameraXVideoCapturer capturer = new CameraXVideoCapturer();
        // A 2x2 NV21 buffer takes 6 bytes: 4 luma plus 2 interleaved chroma; the frame has
        // rotation 0 and a 1 ns timestamp.
        VideoFrame frame = new VideoFrame(new NV21Buffer(new byte[6], 2, 2, null), 0, 1L);
        capturer.onFrame(frame);

        List<VideoFrame> captured = new ArrayList<>();
        capturer.observer = new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
            }

            @Override
            public void onCapturerStopped() {
            }

            @Override
            public void onFrameCaptured(VideoFrame videoFrame) {
                captured.add(videoFrame);
            }
        };
        capturer.onFrame(frame);
        assertEquals(List.of(frame), captured);
    }
}
