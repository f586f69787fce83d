package com.fenriro.sdk.input;

import android.graphics.Bitmap;
import android.media.Image;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
 * Entity that provides images for processing from a photos using
 * an instance of {@link CameraDevice} or images from other input sources.
 */
public class PhotoInput implements IInput {

    /**
     * Photo processor; each take() call pushes exactly one frame to it.
     */
    private final FrameProcessor mFrameProcessor;

    public PhotoInput() {
        // Set up for single images: offline mode is on and the future filter is off.
        final ProcessorConfiguration processorConfiguration = Objects.requireNonNull(
            ProcessorConfiguration.create()
        );
        processorConfiguration.setUseFutureFilter(false);
        processorConfiguration.setUseOfflineMode(true);

        mFrameProcessor = Objects.requireNonNull(
            FrameProcessor.createPhotoProcessor(processorConfiguration)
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
     * Photo processor doesn't use timestamps to manage frame processing.
     * Thus, this method always returns 0.
     */
    @Override
    public long getFrameTimeNanos() {
        return 0;
    }

    /**
     * Use the bitmap as input image for processing.
     *
     * @param bitmap {@link Bitmap} object that will be processed.
     */
    public void take(Bitmap bitmap) {
        // Defaults: upright and not mirrored.
        take(bitmap, Orientation.UP, false);
    }

    /**
     * Use the bitmap as input image for processing.
     *
     * @param bitmap      {@link Bitmap} object that will be processed.
     * @param rotation    rotation of input image that will be applied during processing.
     * @param flipX       horizontal flip of input image that will be applied during processing.
     */
    public void take(Bitmap bitmap, Orientation rotation, boolean flipX) {
        // Rotation and horizontal flip are combined into one orientation value that goes with the
        // image.
        final FullImageData.Orientation orientation =
            CameraUtils.makeFullImageDataOrientation(rotation, flipX);

        final FullImageData fid = new FullImageData(bitmap, orientation);
        push(fid);
    }

    /**
     * Use the {@link Image} as input image for processing.
     *
     * @param image {@link Image} object that will be processed.
     */
    public void take(Image image) {
        take(image, Orientation.UP, false);
    }

    /**
     * Use the {@link Image} as input image for processing.
     *
     * @param image       {@link Image} object that will be processed.
     * @param rotation    rotation of input image that will be applied during processing.
     * @param flipX       horizontal flip of input image that will be applied during processing.
     */
    public void take(Image image, Orientation rotation, boolean flipX) {
        final FullImageData.Orientation orientation =
            CameraUtils.makeFullImageDataOrientation(rotation, flipX);

        final FullImageData fid = new FullImageData(image, orientation);
        push(fid);
    }

    /**
     * Use the {@link FramePixelBuffer} as input image for processing.
     *
     * @param fpb {@link FramePixelBuffer} object that will be processed.
     */
    public void take(FramePixelBuffer fpb) {
        take(fpb, Orientation.UP, false);
    }

    /**
     * Use the {@link FramePixelBuffer} as input image for processing.
     *
     * @param fpb         {@link FramePixelBuffer} object that will be processed.
     * @param rotation    rotation of input image that will be applied during processing.
     * @param flipX       horizontal flip of input image that will be applied during processing.
     */
    public void take(FramePixelBuffer fpb, Orientation rotation, boolean flipX) {
        final FullImageData fid;
        // Only two layouts are accepted: packed 8 bits per channel, or three-plane I420.
        final FramePixelBufferFormat format = fpb.getFormat();

        final FullImageData.Orientation orientation =
            CameraUtils.makeFullImageDataOrientation(rotation, flipX);

        // Packed buffer: a single plane, described by its size and row stride.
        if (format.isBpc8()) {
            fid = new FullImageData(
                fpb.getBuffer(), new Size(fpb.getWidth(), fpb.getHeight()),
                fpb.getBytesPerRow(),
                orientation
            );
        } else if (format.isI420()) {
            // I420: planes 0, 1 and 2 are passed in that order, each with its own row and pixel
            // stride. Colour range and standard come from the buffer's format.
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
            // Any other format throws before anything is pushed, so the processor receives no
            // frame.
            throw new RuntimeException("Unknown format: " + format);
        }

        push(fid);
    }

    /**
     * Use the one photo as input image for processing.
     *
     * @param cameraDevice instance of {@link CameraDevice} object.
     * @param error        callback invoked when an error occurs.
     */
    public void take(@NonNull CameraDevice cameraDevice, @Nullable CameraDevice.IErrorOccurred error) {
        // The push happens inside the camera callback, after this method has returned. Failures go
        // to the error callback, which may be null.
        cameraDevice.takePhoto(frameProvider -> {
            final FullImageData fid = frameProvider.getFullImageData();
            push(fid);
        }, error);
    }

    /**
     * Each image is wrapped in its own new FrameData.
     */
    private void push(@NonNull FullImageData fid) {
        final var frame = Objects.requireNonNull(FrameData.create());
        frame.addFullImg(fid);
        mFrameProcessor.push(frame);
    }
}
