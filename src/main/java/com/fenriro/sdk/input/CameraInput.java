package com.fenriro.sdk.input;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.FrameProcessor;
import com.fenriro.sdk.effect_player.ProcessorConfiguration;
import com.fenriro.sdk.effect_player.RealtimeProcessorMode;
import com.fenriro.sdk.types.FrameData;

import java.util.Objects;

/**
 * Entity that provides images for processing from a video using an instance of {@link CameraDevice}.
 *
 * Please make sure to call {@link CameraInput#attach()} and {@link CameraInput#detach()} methods of this
 * object when you need to start / stop processing the video stream.
 * Also you should call {@link CameraInput#getFrameTimeNanos()} to get
 * a timestamp related to the video frame that is currently being processed.
 *
 * @see CameraDevice
 */
public class CameraInput implements IInput {

    private final CameraDevice mCameraDevice;
    private final FrameProcessor mFrameProcessor;

    /**
     * Kept in a field so that attach() and detach() pass the same listener instance; a new lambda
     * on each call would not be the one that was added.
     */
    private final CameraDevice.ICapturedFrameInput mCapturedFrameCallback =
        frameProvider -> CameraInput.this.push(frameProvider);

    private long mTimestamp;

    /**
     * Create a new instance that will read images for processing from a camera stream.
     *
     * @param cameraDevice instance of {@link CameraDevice}.
     */
    public CameraInput(@NonNull CameraDevice cameraDevice) {
        mTimestamp = 0;
        mCameraDevice = cameraDevice;

        // Realtime processor in ASYNC mode with the default configuration; a null result fails
        // here rather than on the first push.
        mFrameProcessor = Objects.requireNonNull(FrameProcessor.createRealtimeProcessor(
            RealtimeProcessorMode.ASYNC, ProcessorConfiguration.create())
        );
    }

    /**
     * Call this method when you want to start processing the video stream from a camera.
     */
    @Override
    public void attach() {
        mCameraDevice.addVideoCaptureListener(mCapturedFrameCallback);
    }

    /**
     * Call this method when you want to stop processing of the video stream from a camera.
     */
    @Override
    public void detach() {
        mCameraDevice.removeVideoCaptureListener(mCapturedFrameCallback);
    }

    @Override
    @NonNull
    public FrameProcessor frameProcessor() {
        return mFrameProcessor;
    }

    /**
     * Get a timestamp related to the video frame that is currently being processed.
     *
     * @return timestamp value related to the video frame that is currently being processed.
     */
    @Override
    public long getFrameTimeNanos() {
        return mTimestamp;
    }

    /**
     * Called for each captured frame while this input is attached.
     */
    private void push(@NonNull CameraDevice.FrameProvider frameProvider) {
        final var frame = Objects.requireNonNull(FrameData.create());

        // The time is taken when the frame arrives here, not from the camera, and is set before
        // the push so getFrameTimeNanos() already reports this frame.
        mTimestamp = System.nanoTime();

        frame.addFullImg(frameProvider.getFullImageData());
        mFrameProcessor.push(frame);
    }
}
