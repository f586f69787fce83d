package com.fenriro.sdk.input;

import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.FrameProcessor;
import com.fenriro.sdk.effect_player.ProcessorConfiguration;
import com.fenriro.sdk.frame.FramePixelBuffer;
import com.fenriro.sdk.frame.FramePixelBufferFormat;
import com.fenriro.sdk.internal.utils.CameraUtils;
import com.fenriro.sdk.player.Orientation;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;

import java.util.Objects;

/**
 * Entity that provides images for processing from a video stream from user defined source.
 *
 * @see CameraInput
 * @see PhotoInput
 * @see FrameProcessor
 */
public class StreamInput implements IInput {

    /**
     * Video processor; frames and their timestamps come only from the caller through push().
     */
    private final FrameProcessor mFrameProcessor;

    /**
     * Timestamp of the last frame accepted by push(); 0 until the first push.
     */
    private long mTimestamp = 0;

    /**
     * Create a new instance that reads images from user defined source for processing
     * and sends them to the target {@link #frameProcessor()}
     */
    public StreamInput() {
        // Streaming setup: offline mode is off, and future filtering and interpolation are
        // disabled.
        final ProcessorConfiguration processorConfiguration = Objects.requireNonNull(
            ProcessorConfiguration.create()
        );
        processorConfiguration.setUseOfflineMode(false);
        processorConfiguration.setUseFutureFilter(false);
        processorConfiguration.setUseFutureInterpolate(false);

        mFrameProcessor = Objects.requireNonNull(
            FrameProcessor.createVideoProcessor(processorConfiguration)
        );
    }

    @Override
    public void attach() {}

    @Override
    public void detach() {}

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
     * Push input frame into processing pipeline using user declared input frame source.
     *
     * @param fpb       {@link FramePixelBuffer} object that will be processed.
     * @param timestamp timestamp related to the {@link FramePixelBuffer}
     *                  that is currently being processed.
     */
    public void push(FramePixelBuffer fpb, long timestamp) {
        // Defaults: upright and not mirrored.
        push(fpb, Orientation.UP, false, timestamp);
    }

    /**
     * Push input frame into processing pipeline using user declared input frame source.
     *
     * @param fpb         {@link FramePixelBuffer} object that will be processed.
     * @param rotation    rotation of input image that will be applied during processing.
     * @param flipX       horizontal flip of input image that will be applied during processing.
     * @param timestamp   timestamp related to the {@link FramePixelBuffer}
     *                    that is currently being processed.
     */
    public void push(
        FramePixelBuffer fpb, Orientation rotation, boolean flipX, long timestamp
    ) {
        final FullImageData fid;
        final FramePixelBufferFormat format = fpb.getFormat();

        final FullImageData.Orientation orientation =
            CameraUtils.makeFullImageDataOrientation(rotation, flipX);

        // Same format handling as PhotoInput: packed 8 bits per channel or three-plane I420, and
        // anything else throws.
        if (format.isBpc8()) {
            fid = new FullImageData(
                fpb.getBuffer(), new Size(fpb.getWidth(), fpb.getHeight()),
                fpb.getBytesPerRow(),
                orientation
            );
        } else if (format.isI420()) {
            fid = new FullImageData(
                new Size(fpb.getWidth(), fpb.getHeight()),
                fpb.getPlane(0), fpb.getPlane(1), fpb.getPlane(2),
                fpb.getBytesPerRowOfPlane(0),
                fpb.getBytesPerRowOfPlane(1),
                fpb.getBytesPerRowOfPlane(2),
                fpb.getBytesPerPixelOfPlane(0),
                fpb.getBytesPerPixelOfPlane(1),
                fpb.getBytesPerPixelOfPlane(2),
                orientation, null, format.getColorRange(), format.getColorStandard()
            );
        } else {
            throw new RuntimeException("Unknown format: " + format);
        }

        // A new FrameData is created per call and carries only this image.
        final var frame = Objects.requireNonNull(FrameData.create());
        frame.addFullImg(fid);
        push(frame, timestamp);
    }

    /**
     * Push {@link FrameData} into processing pipeline using user declared input frame source.
     *
     * @param frameData  {@link FrameData} object that will be processed.
     * @param timestamp  timestamp related to the {@link FrameData}
     *                   that is currently being processed.
     */
    public void push(@NonNull FrameData frameData, long timestamp) {
        // The timestamp is updated only after the processor accepts the frame. If push throws, the
        // previous value stays. The value is stored as given, with no check that it increases.
        mFrameProcessor.push(frameData);
        mTimestamp = timestamp;
    }
}
