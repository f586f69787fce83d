/*
 * Runs a CameraX camera for a lifecycle owner with two use cases. A still capture takes one-off
 * photos, and an image-analysis stream hands each frame to registered listeners. Settings are
 * staged on the configurator, and its commit rebuilds the affected use case, then rebinds. start
 * and stop flip a flag and rebind; while stopped, a rebind only unbinds. Frames are wrapped in
 * FrameProvider, which turns the YUV planes into FullImageData on first request and carries a
 * mirror flag that is set for the front lens. The constructor blocks until the camera provider is
 * ready and commits the default settings.
 */
package com.fenriro.sdk.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.player.VerifyCloseable;
import com.fenriro.sdk.types.FullImageData;

import java.util.ArrayList;
import java.util.concurrent.Executor;

@SuppressWarnings("unused")
public class CameraDevice extends VerifyCloseable {
    private static final String TAG = "CameraDevice";

    private final Context mContext;
    private final LifecycleOwner mLifecycleOwner;
    /**
     * Guarded by its own monitor for add, remove and dispatch. Entries stay unique because add
     * checks contains first.
     */
    private final ArrayList<ICapturedFrameInput> mListeners = new ArrayList<>();

    /**
     * These hold the last committed configurator values. They are null until the constructor's
     * commit, which fills them all because each default differs from null.
     */
    private CameraDeviceConfigurator.LensSelector mLens;
    private Size mVideoCaptureSize;
    private Size mImageCaptureSize;
    private ImageCapture mImageCapturer;
    private ImageAnalysis mVideoCapturer;
    private ProcessCameraProvider mCameraProvider;
    private final CameraDeviceConfiguratorImpl mConfigurator;
    /**
     * Starts true, so the rebind done by the constructor's commit only unbinds instead of opening
     * the camera.
     */
    private boolean mIsStopped = true;

    public CameraDevice(
            @NonNull Context context,
            @NonNull LifecycleOwner lifecycleOwner
    ) {
        super(TAG);
        mContext = context;
        mLifecycleOwner = lifecycleOwner;
        mConfigurator = new CameraDeviceConfiguratorImpl(this);
        try {
            // Blocks until the camera provider is ready. Failures are logged and rethrown.
            mCameraProvider = ProcessCameraProvider.getInstance(context).get();
            // The provider must be assigned before commit, because commit's rebind calls unbindAll
            // on it.
            mConfigurator.commit();
        } catch (Exception ex) {
            Log.e(TAG, "Exception in camera: " + ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void close() {
        // Stopping first unbinds the use cases before the base close runs.
        stop();
        super.close();
    }

    /**
     * Repeated calls do nothing. The flag is cleared before rebinding because rebindUseCases reads
     * it to choose between binding and unbinding.
     */
    public void start() {
        if (mIsStopped) {
            mIsStopped = false;
            rebindUseCases();
        }
    }

    public void stop() {
        if (!mIsStopped) {
            mIsStopped = true;
            rebindUseCases();
        }
    }

    public CameraDeviceConfigurator getConfigurator() {
        return mConfigurator;
    }

    /**
     * Uses the still-capture use case built by the most recent commit. Both the success and error
     * callbacks run on the main-thread executor.
     */
    public void takePhoto(@NonNull ICapturedFrameInput photoListener, @Nullable IErrorOccurred errorListener) {
        mImageCapturer.takePicture(
            ContextCompat.getMainExecutor(mContext),
            new ImageCapture.OnImageCapturedCallback() {
                @Override
                public void onCaptureSuccess(@NonNull ImageProxy image) {
                    // The image is closed as soon as onFrame returns, so the listener must finish
                    // with the provider, its proxy and any FullImageData inside the callback.
                    try (image) {
                        boolean flipHorizontally = mLens == CameraDeviceConfigurator.LensSelector.FRONT;
                        FrameProvider frameProvider = new FrameProvider(image, flipHorizontally);
                        photoListener.onFrame(frameProvider);
                    }
                    super.onCaptureSuccess(image);
                }

                @Override
                public void onError(@NonNull ImageCaptureException ex) {
                    if (errorListener != null) {
                        errorListener.onError(ex);
                    }
                }
            }
        );
    }

    public void addVideoCaptureListener(@NonNull ICapturedFrameInput videoListener) {
        synchronized (mListeners) {
            if (!mListeners.contains(videoListener)) {
                mListeners.add(videoListener);
            }
        }
    }

    public void removeVideoCaptureListener(@NonNull ICapturedFrameInput videoListener) {
        synchronized (mListeners) {
            mListeners.remove(videoListener);
        }
    }

    @SuppressLint("RestrictedApi")
    private void applyNewImageCaptureConfig() {
        // The target resolution is turned to portrait order when the display is not landscape. The
        // YUV buffer format is the only one createFullImageDataFromImageProxy accepts.
        mImageCapturer = new ImageCapture.Builder()
            .setTargetResolution(getCaptureSizeWithRotation(mImageCaptureSize))
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setBufferFormat(ImageFormat.YUV_420_888)
            .build();
    }

    private void applyNewVideoCaptureConfig() {
        mVideoCapturer = new ImageAnalysis.Builder()
            .setTargetResolution(getCaptureSizeWithRotation(mVideoCaptureSize))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build();

        // The mirror choice is fixed when the analyzer is built, so a lens change needs a new
        // video use case; commit rebuilds it whenever the lens differs.
        boolean flipHorizontally = mLens == CameraDeviceConfigurator.LensSelector.FRONT;

        Executor mainExecutor = ContextCompat.getMainExecutor(mContext);

        ImageAnalysis.Analyzer imageAnalyzer = flipHorizontally
            ? this::pushVideoFrameWithMirroring
            : this::pushVideoFrameWithoutMirroring;

        // Analysis runs on the main thread. With keep-only-latest, frames that arrive while a
        // callback is busy are dropped in favour of the newest one.
        mVideoCapturer.setAnalyzer(mainExecutor, imageAnalyzer);
    }

    /**
     * Swaps width and height unless the display is rotated 90 or 270 degrees. Example: 1280x720 in
     * a portrait rotation becomes 720x1280, and in landscape it is returned unchanged.
     */
    private Size getCaptureSizeWithRotation(Size resolution) {
        if (!isLandscape()) {
            return new Size(resolution.getHeight(), resolution.getWidth());
        }
        return resolution;
    }

    private boolean isLandscape() {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();
        int rotation = display.getRotation();
        return rotation == Surface.ROTATION_90
            || rotation == Surface.ROTATION_270;
    }

    private void pushVideoFrameWithMirroring(@NonNull ImageProxy image) {
        pushVideoFrame(image, true);
    }

    private void pushVideoFrameWithoutMirroring(@NonNull ImageProxy image) {
        pushVideoFrame(image, false);
    }

    private void pushVideoFrame(@NonNull ImageProxy image, boolean flipHorizontally) {
        try (image) {
            // With no listeners, the frame is closed without building a provider. Otherwise one
            // provider is shared by all listeners, so the YUV conversion happens at most once per
            // frame.
            if (!mListeners.isEmpty()) {
                FrameProvider frameProvider = new FrameProvider(image, flipHorizontally);
                synchronized (mListeners) {
                    // The lock is reentrant, so a listener that adds or removes listeners from
                    // inside onFrame would change the list during this iteration. Such calls
                    // belong outside the callback.
                    for (ICapturedFrameInput listener : mListeners) {
                        listener.onFrame(frameProvider);
                    }
                }
            }
        }
    }

    /**
     * When running, it picks the lens facing from the committed lens and binds both use cases
     * together. unbindAll runs first so use cases replaced by a commit are released before the new
     * ones are bound.
     */
    private void rebindUseCases() {
        if (mIsStopped) {
            mCameraProvider.unbindAll();
            return;
        }
        int lens = mLens == CameraDeviceConfigurator.LensSelector.FRONT
            ? CameraSelector.LENS_FACING_FRONT
            : CameraSelector.LENS_FACING_BACK;
        CameraSelector cameraSelector = new CameraSelector.Builder()
            .requireLensFacing(lens)
            .build();

        mCameraProvider.unbindAll();
        mCameraProvider.bindToLifecycle(
            mLifecycleOwner,
            cameraSelector,
            mImageCapturer, mVideoCapturer
        );
    }

    /**
     * Accepts only YUV_420_888 and throws for any other format. The Y, U and V planes are passed
     * in that order, each with its row and pixel stride unchanged. Orientation comes from the
     * proxy's rotation degrees together with the mirror flag.
     */
    private static FullImageData createFullImageDataFromImageProxy(
        @NonNull ImageProxy image,
        boolean flipHorizontally
    ) {
        int rotationDegrees = image.getImageInfo().getRotationDegrees();
        FullImageData.Orientation orientation = new FullImageData.Orientation(
            degreesToCameraOrientation(rotationDegrees),
            flipHorizontally,
            0
        );
        FullImageData fullImageData;
        int imageFormat = image.getFormat();
        if (imageFormat == ImageFormat.YUV_420_888) {
            ImageProxy.PlaneProxy[] planes = image.getPlanes();
            fullImageData = new FullImageData(
                new Size(image.getWidth(), image.getHeight()),
                planes[0].getBuffer(), // Y
                planes[1].getBuffer(), // U
                planes[2].getBuffer(), // V
                planes[0].getRowStride(), // Y stride
                planes[1].getRowStride(), // U stride
                planes[2].getRowStride(), // V stride
                planes[0].getPixelStride(), // Y pixel stride
                planes[1].getPixelStride(), // U pixel stride
                planes[2].getPixelStride(), // V pixel stride
                orientation
            );
        } else {
            throw new RuntimeException("CameraDevice: Unknown image format = " + String.format("0x%X", imageFormat));
        }
        return fullImageData;
    }

    /**
     * Maps exactly 0, 90, 180 and 270 degrees; any other value throws RuntimeException.
     */
    private static CameraOrientation degreesToCameraOrientation(int degrees) {
        CameraOrientation orientation;
        switch (degrees) {
            case 0:
                orientation = CameraOrientation.DEG_0;
                break;
            case 90:
                orientation = CameraOrientation.DEG_90;
                break;
            case 180:
                orientation = CameraOrientation.DEG_180;
                break;
            case 270:
                orientation = CameraOrientation.DEG_270;
                break;
            default:
                throw new RuntimeException("CameraDevice: Unknown degrees value " + degrees);
        }
        return orientation;
    }

    /**
     * Copies staged settings onto the owning device's fields, which it reads and writes directly.
     */
    public static class CameraDeviceConfiguratorImpl extends CameraDeviceConfigurator {
        private final CameraDevice mCameraDevice;

        public CameraDeviceConfiguratorImpl(CameraDevice device) {
            mCameraDevice = device;
        }

        @Override
        public void commit() {
            boolean needRebind = false;
            // Video capture params
            if (mCameraDevice.mVideoCaptureSize != mVideoCaptureSize
                    || mCameraDevice.mLens != mLens) {
                mCameraDevice.mLens = mLens;
                mCameraDevice.mVideoCaptureSize = mVideoCaptureSize;
                mCameraDevice.applyNewVideoCaptureConfig();
                needRebind = true;
            }
            // Image capture params
            if (mCameraDevice.mImageCaptureSize != mImageCaptureSize
                || mCameraDevice.mLens != mLens
            ) {
                mCameraDevice.mLens = mLens;
                mCameraDevice.mImageCaptureSize = mImageCaptureSize;
                mCameraDevice.applyNewImageCaptureConfig();
                needRebind = true;
            }

            // Both changes share one rebind; while the device is stopped, this rebind only
            // unbinds.
            if (needRebind) {
                mCameraDevice.rebindUseCases();
            }
        }
    }

    /**
     * Each FrameProvider belongs to one frame callback. The proxy is closed once the callback
     * returns, so the provider is only usable during onFrame.
     */
    public static class FrameProvider {
        private FullImageData mFullImageData = null;
        private final ImageProxy mImageProxy;
        private final boolean mRequireMirroring;

        public FrameProvider(ImageProxy imageProxy, boolean requireMirroring) {
            mImageProxy = imageProxy;
            mRequireMirroring = requireMirroring;
        }

        /**
         * The first call converts the proxy and caches the result, and later calls return the same
         * object. Conversion throws for a non-YUV format or a rotation outside the four right
         * angles.
         */
        public FullImageData getFullImageData() {
            if (mFullImageData == null) {
                mFullImageData = createFullImageDataFromImageProxy(mImageProxy, mRequireMirroring);
            }
            return mFullImageData;
        }

        public ImageProxy getImageProxy() {
            return mImageProxy;
        }
    }

    public interface ICapturedFrameInput {
        void onFrame(FrameProvider frameProvider);
    }

    public interface IErrorOccurred {
        void onError(@NonNull Exception ex);
    }
}
