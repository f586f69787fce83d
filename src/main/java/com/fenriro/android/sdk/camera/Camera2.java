package com.fenriro.android.sdk.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.EditorEffectPlayer;
import com.fenriro.sdk.core.HardwareClass;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.FullImageDataParams;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;


/**
 * Device state is kept in two fields. cameraOpening is true from the moment openCamera is
 * requested until close, disconnect or error. cameraDevice is non-null only once onOpened has
 * accepted a device. A request can be built only while both are set and a preview reader exists.
 */
class Camera2 implements CameraController {

    private static final String TAG = "CameraSdk";
    /**
     * Zoom progress runs from 0 to this value and maps linearly onto 1x up to the device's maximum
     * digital zoom.
     */
    private static final float ZOOM_LEVEL_MAX = 1000.0f;
    /**
     * A metering rectangle is one tenth of the reference width. Its height is one tenth of the
     * reference height scaled by 16/9.
     */
    private static final float STD_REGION = 10.0f;

    // Native helpers for YUV buffer processing
    static {
        // Must load before any native method below is called. If the library cannot be found,
        // class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("native-camera-sdk");
    }

    /**
     * Read by AeRegionsCaptureCallback: the tap metering region is dropped 3 s after AE and AF
     * settle, or 6 s after the first result if they never settle.
     */
    private static final long aeTimeoutNanos = TimeUnit.SECONDS.toNanos(3L);
    private static final long afTimeoutNanos = TimeUnit.SECONDS.toNanos(6L);
    /**
     * These sizes are in landscape width-by-height order. preferredSize is swapped into the same
     * order, so sizes are compared in the sensor's orientation.
     */
    private static final Size fullHdSize = new Size(1920, 1080);
    private static final Size hdSize = new Size(1280, 720);
    private static final Size vgaSize = new Size(640, 480);
    private static final Size smallSize = new Size(640, 360);
    /**
     * Static, so it is shared by every instance. Each constructor overwrites it from preferences,
     * and the fallbacks overwrite it at run time.
     */
    private static int previewFormat;
    private static final AreaComparator sizeAreaComparator = new AreaComparator();
    private final Context context;
    private final EditorEffectPlayer effectPlayer;
    private final Size preferredSize;
    /**
     * Passed to FrameImageListener as yuvConversionEnabled. When true, each frame's three planes
     * go through the native processBuffers before being pushed.
     */
    private final boolean hasHardwareSupport;
    private final CameraInfoUtils.CameraInfo cameraInfo;
    /**
     * Acts only while the format is RGBA_8888: it switches to YUV, persists that, and reopens the
     * same facing. A failure that happens already in YUV does nothing, so repeated failures cannot
     * loop through reopen.
     */
    private final FallbackListener fallbackListener = new FallbackListener() {
        @Override
        public void onPreviewFailed() {
            if (getPreviewFormat() == PixelFormat.RGBA_8888) {
                setPreviewFormat(ImageFormat.YUV_420_888);
                storePreviewFormatFor(Camera2.this, getPreviewFormat());
                closeCameraFor(Camera2.this);
                openCameraFor(Camera2.this, getCameraFacing(Camera2.this));
            }
        }
    };
    private final HardwareClass hardwareClass;
    private final CameraManager cameraManager;
    private final FrameDispatcher frameDispatcher;
    private final YuvFrameListener auxListener;
    private final Handler handler;
    /**
     * Receives device lifecycle events on the handler passed to openCamera, and keeps cameraDevice
     * and cameraOpening consistent with what the system reports.
     */
    private final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            logCameraEvent("Camera opened successfully with id = " + cameraDevice.getId());
            // The camera was closed while this open was still pending.
            if (!cameraOpening) {
                cameraDevice.close();
                return;
            }
            // The device is stored before the session is built, because createPreviewSession and
            // buildPreviewRequest read cameraDevice. A null device there aborts the request.
            setCameraDevice(Camera2.this, cameraDevice);
            getCameraEvents(Camera2.this).sendCameraStatus(true);
            try {
                // Characteristics are applied again for the id that actually opened, so the
                // preview size, zoom and FPS ranges match it. If reading them throws, no preview
                // session is created and the device stays open.
                CameraCharacteristics cc = getCameraManager(Camera2.this).getCameraCharacteristics(cameraDevice.getId());
                applyCharacteristicsFor(Camera2.this, cc);
                createPreviewSessionFor(Camera2.this);
            } catch (CameraAccessException ex) {
                Log.w(TAG, "Cannot read camera characteristics", ex);
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            logCameraEvent("Camera disconnected with id = " + camera.getId());
            // The opening flag is cleared here only when the open never completed. For a stored
            // device, handleDeviceClosed clears both fields when the device matches.
            if (getCameraDevice(Camera2.this) == null) {
                cameraOpening = false;
            }
            handleDeviceClosedFor(Camera2.this, camera);
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            logCameraError("Cannot open camera, reason = " + error + ", error = " + CameraInfoUtils.errorName(error));
            // An error before onOpened means the pending open has failed, so the flag is reset to
            // let openCameraFacing try again.
            if (getCameraDevice(Camera2.this) == null) {
                cameraOpening = false;
            }
            handleDeviceClosedFor(Camera2.this, cameraDevice);
            getCameraEvents(Camera2.this).sendError("Cannot open camera due to some reason");
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            logCameraEvent("Camera closed with id = " + camera.getId());
            // This also runs after closeCamera's own close, but by then cameraDevice is null.
            // Nothing in the identity check matches, so only the close is repeated.
            handleDeviceClosedFor(Camera2.this, camera);
        }
    };
    private final CameraEventSender cameraEvents;
    /**
     * The default preview callback. A failed capture routes into fallbackListener, which moves
     * from RGBA to YUV.
     */
    private CameraCaptureSession.CaptureCallback previewCaptureCallback = new FallbackCaptureCallback();
    /**
     * Set by applyCharacteristics from the stream map. It stays null until a camera's
     * characteristics have been read, and createPreviewSession refuses to run while it is null.
     */
    private Size previewSize;
    private CameraOrientation sensorOrientation;
    private boolean mirrored;
    /**
     * Holds Configuration.orientation (portrait or landscape), not degrees. FrameImageListener
     * converts landscape to 90 and anything else to 0.
     */
    private int displayRotation;
    private ImageReader previewReader;
    private FrameImageListener imageListener;
    private CameraDevice cameraDevice;
    /**
     * Starts at full HD and is replaced per camera by the largest JPEG size under the pixel limit.
     */
    private Size photoSize = fullHdSize;
    private ImageReader highResReader;
    private CameraCaptureSession captureSession;
    /**
     * NONE blocks openCameraFacing. stopPreviewAndCloseCamera sets it so that later fallback
     * reopens are ignored.
     */
    private CameraFacing cameraFacing = CameraFacing.BACK;
    private boolean aeRegionsSupported;
    private boolean afRegionsSupported;
    private Rect activeArraySize;
    private Float maxDigitalZoom;
    /**
     * Null when the device reports no maximum digital zoom. Otherwise it runs from 1.0 up to
     * maxDigitalZoom.
     */
    private Float zoomFactor;
    private int zoomProgress;
    /**
     * Null means no zoom crop is sent, and the whole active array is used as the reference for
     * metering.
     */
    private Rect zoomCropRegion;
    private boolean flashEnabled;
    /**
     * Null means no AE or AF regions go into requests. Zoom, FPS-mode changes and the AE timeout
     * all clear it.
     */
    private Rect meteringRegion;
    /**
     * Filled from the camera's advertised AE target FPS ranges. selectFpsRange reads it in
     * ADAPTIVE mode.
     */
    private Range<Integer>[] fpsRanges;
    private boolean cameraOpening;

    @NonNull
    private CameraFpsMode fpsMode;
    /**
     * Set by setAeLocked. While true, AeRegionsCaptureCallback never times out, so the tap
     * metering region stays in effect.
     */
    private boolean enabled;
    /**
     * The photo session replaced the preview session, so the preview session is rebuilt as soon as
     * the still capture completes.
     */
    private final CameraCaptureSession.CaptureCallback photoCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            createPreviewSessionFor(Camera2.this);
        }
    };

    public Camera2(CameraEventSender cameraEvents,
            FrameDispatcher frameDispatcher,
            @NonNull Context context,
            @NonNull EditorEffectPlayer effectPlayer,
            @NonNull Size preferredSize,
            @NonNull HardwareClass hardwareClass,
            @Nullable YuvFrameListener auxListener,
            @NonNull CameraFpsMode frameCallback) {

        this.context = context;
        this.effectPlayer = effectPlayer;
        this.hardwareClass = hardwareClass;
        cameraInfo = new CameraInfoUtils.CameraInfo();
        cameraInfo.hardwareClass = hardwareClass;

        // The caller passes portrait sizes, so they are swapped into sensor order. A 360x640
        // request is replaced by VGA 640x480 rather than 640x360, and 720x1280 becomes 1280x720.
        if (preferredSize.getWidth() == smallSize.getHeight() && preferredSize.getHeight() == smallSize.getWidth()) {
            this.preferredSize = vgaSize;
        } else {
            this.preferredSize = new Size(preferredSize.getHeight(), preferredSize.getWidth());
        }

        Log.d(TAG, "Defined preferred size = " + this.preferredSize);
        hasHardwareSupport = DeviceQuirks.hasBufferBug();
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.cameraEvents = cameraEvents;
        this.frameDispatcher = frameDispatcher;
        this.auxListener = auxListener;
        // No Looper is given, so this binds to the constructing thread's Looper. Camera callbacks
        // and session callbacks are delivered there.
        handler = new Handler();

        // The listener sees a clean, closed state before any open is attempted.
        cameraEvents.resetState();
        cameraEvents.sendCameraStatus(false);
        previewFormat = readPreviewFormat();
        logDebug("Camera created with preview format = " + CameraInfoUtils.formatName(previewFormat));
        fpsMode = frameCallback;
        // Fills cameraInfo with the diagnostic text for every camera before any device is opened.
        collectCameraInfo();
    }

    /**
     * These static accessors and forwarders give the anonymous and inner callback classes a path
     * to this instance's fields and methods.
     */
    private static Rect setMeteringRect(Camera2 camera2, Rect value) {
        camera2.meteringRegion = value;
        return value;
    }

    private static CameraCaptureSession.CaptureCallback getPhotoCaptureCallback(Camera2 camera2) {
        return camera2.photoCaptureCallback;
    }

    private static Handler getCallbackHandler(Camera2 camera2) {
        return camera2.handler;
    }

    private static CameraFacing getCameraFacing(Camera2 camera2) {
        return camera2.cameraFacing;
    }

    private static void openCameraFor(Camera2 camera2, CameraFacing cameraFacing) {
        camera2.openCameraFacing(cameraFacing);
    }

    /**
     * Hands the plane buffers, row strides and pixel strides to the native routine, which
     * processes the buffers in place.
     */
    private static void processBuffers(int width, int height,
                                       ByteBuffer yBuffer,
                                       ByteBuffer uBuffer,
                                       ByteBuffer vBuffer,
                                       int yRowStrides,
                                       int uRowStrides,
                                       int vRowStrides,
                                       int yPixelStrides,
                                       int uPixelStrides,
                                       int vPixelStrides) {
        processBufferBug(width, height, yBuffer, uBuffer, vBuffer, yRowStrides, uRowStrides, vRowStrides, yPixelStrides, uPixelStrides, vPixelStrides);
    }

    private static void logCameraException(String msg, Exception ex) {
        logError(msg, ex);
    }

    private static void logCameraEvent(String logString) {
        logDebug(logString);
    }

    private static CameraDevice getCameraDevice(Camera2 camera2) {
        return camera2.cameraDevice;
    }

    private static CameraDevice setCameraDevice(Camera2 camera2, CameraDevice cameraDevice) {
        camera2.cameraDevice = cameraDevice;
        return cameraDevice;
    }

    private static CameraEventSender getCameraEvents(Camera2 camera2) {
        return camera2.cameraEvents;
    }

    private static long getAfTimeoutNanos() {
        return afTimeoutNanos;
    }

    /**
     * ADAPTIVE picks the widest top speed. From [15,30], [30,30], [7,30] and [24,24] it first
     * holds [15,30], skips [30,30] because its lower bound is higher, then takes [7,30], and
     * ignores [24,24]; the result is [7,30]. In ADAPTIVE mode ranges must hold at least one entry,
     * since ranges[0] is read first. FIXED returns 30-30 without looking at the array.
     */
    private static Range<Integer> selectFpsRange(@NonNull Range<Integer>[] ranges, @NonNull CameraFpsMode mode) {
        Range<Integer> range;
        switch (mode) {
            case ADAPTIVE:
                // Highest upper bound; on a tie the lowest lower bound
                range = ranges[0];
                for (Range<Integer> candidate : ranges) {
                    if (range.getUpper() < candidate.getUpper()
                            || range.getUpper().equals(candidate.getUpper()) && range.getLower() > candidate.getLower()) {
                        range = candidate;
                    }
                }
                break;
            case FIXED:
                range = Range.create(30, 30);
                break;
            default:
                throw new IllegalArgumentException("Not supported mode: " + mode);
        }
        return range;
    }

    @Nullable
    private static MeteringRectangle[] toMeteringRectangles(@Nullable Rect rect) {
        if (rect != null) {
            return new MeteringRectangle[]{new MeteringRectangle(rect.left, rect.top, rect.width(), rect.height(),
                    MeteringRectangle.METERING_WEIGHT_MAX)};
        }
        return null;
    }

    @Nullable
    private static CaptureRequest.Builder buildPreviewRequest(@Nullable CameraDevice cameraDevice,
                                                              boolean cameraOpened,
                                                              @Nullable ImageReader reader,
                                                              @Nullable Rect activeArray,
                                                              @Nullable Float maxZoom,
                                                              boolean aeRegions,
                                                              boolean afRegions,
                                                              @Nullable Rect cropRegion,
                                                              @Nullable Rect meteringRect,
                                                              boolean flash,
                                                              @Nullable Integer afTrigger,
                                                              @NonNull Range<Integer>[] ranges,
                                                              @NonNull CameraFpsMode mode) {
        if (cameraDevice == null || reader == null || !cameraOpened) {
            return null;
        }
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(reader.getSurface());
            if (afTrigger != null) {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, afTrigger);
            } else {
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            }
            builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            // fpsRanges must already be set by applyCharacteristics. In FIXED mode the array is
            // not read.
            builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, selectFpsRange(ranges, mode));
            if (flash) {
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            }
            if (maxZoom != null && maxZoom > 1.0f && activeArray != null && cropRegion != null
                    && !activeArray.equals(cropRegion)) {
                builder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
            }
            if (aeRegions && meteringRect != null) {
                builder.set(CaptureRequest.CONTROL_AE_REGIONS, toMeteringRectangles(meteringRect));
            }
            if (afRegions && meteringRect != null) {
                builder.set(CaptureRequest.CONTROL_AF_REGIONS, toMeteringRectangles(meteringRect));
            }
            return builder;
        } catch (CameraAccessException ex) {
            ex.printStackTrace();
            return null;
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Runs on the photo reader's listener. It copies plane 0, which holds the JPEG bytes, decodes
     * them to a Bitmap and sends it with the current orientation and mirroring. The reader is
     * closed after one image, so each photo needs a new reader. If acquireLatestImage returns
     * null, the dereference throws and the catch logs it.
     */
    private void processHighResImage(ImageReader reader) {
        Trace.beginSection("CameraThreadIteration");
        Image image = null;
        try {
            image = reader.acquireLatestImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            int remaining = buffer.remaining();
            byte[] bytes = new byte[remaining];
            buffer.get(bytes);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, remaining);
            FullImageDataParams params = new FullImageDataParams(bitmap, sensorOrientation, mirrored, displayRotation);
            cameraEvents.sendHighResPhoto(params);
        } catch (Exception ex) {
            logError("Error while processing the latest image!", ex);
        } finally {
            if (image != null) {
                try {
                    image.close();
                } catch (Exception ignored) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        Trace.endSection();
        closeHighResReader();
    }

    private static void logError(String msg, @NonNull Exception ex) {
        // logging is disabled in this build
    }

    private static void logWarning(String msg) {
        // logging is disabled in this build
    }

    private static int getPreviewFormat() {
        return previewFormat;
    }

    private static void logDebug(@NonNull final String logMsg) {
        // logging is disabled in this build
    }

    private static int setPreviewFormat(int value) {
        previewFormat = value;
        return value;
    }

    private static void storePreviewFormatFor(Camera2 camera2, int effectiveFormat) {
        camera2.storePreviewFormat(effectiveFormat);
    }

    private static native void processBufferBug(int width, int height,
                                                @NonNull ByteBuffer yBuffer,
                                                @NonNull ByteBuffer uBuffer,
                                                @NonNull ByteBuffer vBuffer,
                                                int yRowStride,
                                                int uRowStride,
                                                int vRowStride,
                                                int yPixelStride,
                                                int uPixelStride,
                                                int vPixelStride);

    private static CameraManager getCameraManager(Camera2 camera2) {
        return camera2.cameraManager;
    }

    private static void applyCharacteristicsFor(Camera2 camera2, CameraCharacteristics cc) {
        camera2.applyCharacteristics(cc);
    }

    private static void createPreviewSessionFor(Camera2 camera2) {
        camera2.createPreviewSession();
    }

    private static void handleDeviceClosedFor(Camera2 camera2, CameraDevice cameraDevice) {
        camera2.handleDeviceClosed(cameraDevice);
    }

    private static void logCameraError(String logErrorMsg) {
        logWarning(logErrorMsg);
    }

    public static native void rotate420(int w, int h,
                                        @NonNull ByteBuffer yIn,
                                        @NonNull ByteBuffer uIn,
                                        @NonNull ByteBuffer vIn,
                                        @NonNull ByteBuffer yOut,
                                        @NonNull ByteBuffer uOut,
                                        @NonNull ByteBuffer vOut);

    private static CameraCaptureSession setCaptureSession(Camera2 camera2, CameraCaptureSession captureSession) {
        camera2.captureSession = captureSession;
        return captureSession;
    }

    public static native void setCameraRGBATo420(int h, int w, int cameraInputStride, @NonNull ByteBuffer rgbaIn, @NonNull ByteBuffer y, @NonNull ByteBuffer u, @NonNull ByteBuffer v);

    private static CaptureRequest.Builder createPreviewRequestFor(Camera2 camera2) {
        return camera2.createPreviewRequest();
    }

    private static CameraCaptureSession.CaptureCallback getPreviewCaptureCallback(Camera2 camera2) {
        return camera2.previewCaptureCallback;
    }

    private static void startRepeatingRequestFor(Camera2 camera2, CaptureRequest.Builder builder, CameraCaptureSession.CaptureCallback callback) {
        camera2.startRepeatingRequest(builder, callback);
    }

    private static void closeCameraFor(Camera2 camera2) {
        camera2.closeCamera();
    }

    private static FallbackListener getFallbackListener(Camera2 camera2) {
        return camera2.fallbackListener;
    }

    private static boolean isEnabledFor(Camera2 camera2) {
        return camera2.enabled;
    }

    private static long getAeTimeoutNanos() {
        return aeTimeoutNanos;
    }

    /**
     * Worked example: with a maximum zoom of 4 and progress 500, the result is 1 + 3 * 500 / 1000
     * = 2.5. Without a maximum it stays at 1.0, so calculateZoomCrop returns no crop.
     */
    private float computeZoomFactor(int progress) {
        return maxDigitalZoom != null ? (1.0f + (maxDigitalZoom - 1.0f) * progress / ZOOM_LEVEL_MAX) : 1.0f;
    }

    /**
     * The order matters. Clearing cameraOpening first makes any onOpened still pending close its
     * late device. Queued handler work is dropped, then the repeating request stops before the
     * session closes. The reader listener is detached before the reader closes, so no frame
     * arrives on a closed reader. highResReader is not touched here.
     */
    private void closeCamera() {
        logDebug("closeCamera");
        cameraEvents.resetState();
        cameraOpening = false;
        handler.removeCallbacksAndMessages(null);

        if (captureSession != null) {
            try {
                captureSession.stopRepeating();
            } catch (CameraAccessException | IllegalStateException e) {
                logError("Error while stopping repeating session!", e);
            }
            captureSession.close();
            captureSession = null;
        }

        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }

        if (previewReader != null) {
            previewReader.setOnImageAvailableListener(null, null);
            previewReader.close();
            imageListener = null;
            previewReader = null;
        }
    }

    /**
     * Closing failures are only logged. The field still refers to the closed reader until
     * requestHighResPhoto assigns a new one.
     */
    private void closeHighResReader() {
        if (highResReader != null) {
            try {
                highResReader.close();
            } catch (Exception ex) {
                logError("Error while closing HI RES image readed", ex);
            }
        }
    }

    /**
     * Requires previewSize (set by applyCharacteristics), a supported hardware class and an opened
     * cameraDevice. Without the device the call throws and is logged by the generic catch.
     * sendCameraInfo still runs whenever the first two checks pass, even if setup threw.
     */
    private void createPreviewSession() {
        String errorMsg = null;
        String logMsg = "Create camera preview session";
        logDebug(logMsg);

        if (previewSize == null) {
            errorMsg = "Cannot create camera preview session. 'preview size' is unknown!";
        } else if (hardwareClass == HardwareClass.PERF_C0_NOT_SUPPORTED) {
            errorMsg = "Cannot create camera preview session. Device is not supported!";
        } else {
            try {
                // A previous reader would otherwise stay open when a session is rebuilt after a
                // photo or a format change.
                if (previewReader != null) {
                    previewReader.close();
                }

                try {
                    // Up to three images can be held at once. acquireLatestImage in the listener
                    // drops older frames when processing lags.
                    previewReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(),
                            previewFormat, 3);
                } catch (UnsupportedOperationException ex) {
                    previewFormat = ImageFormat.YUV_420_888;
                    storePreviewFormat(ImageFormat.YUV_420_888);
                    previewReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(),
                            previewFormat, 3);
                }

                cameraInfo.previewFormat = CameraInfoUtils.formatName(previewFormat);
                cameraInfo.previewSize = previewSize;
                // The listener takes a snapshot of orientation, mirroring, rotation and size. Any
                // later change to these only reaches frames after a new preview session is
                // created.
                imageListener = new FrameImageListener(cameraInfo, frameDispatcher, cameraEvents, hasHardwareSupport,
                        sensorOrientation, mirrored, displayRotation, fallbackListener, effectPlayer, previewSize);
                // A null handler makes ImageReader deliver frames on the calling thread's Looper,
                // which here is the camera handler's thread.
                previewReader.setOnImageAvailableListener(imageListener, null);
                cameraDevice.createCaptureSession(Collections.singletonList(previewReader.getSurface()),
                        new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(@NonNull CameraCaptureSession session) {
                                // A session configured after closeCamera has cleared the device is
                                // ignored, so no request is sent to a closed camera.
                                if (getCameraDevice(Camera2.this) == null) {
                                    return;
                                }

                                setCaptureSession(Camera2.this, session);
                                CaptureRequest.Builder builder = createPreviewRequestFor(Camera2.this);

                                if (builder != null) {
                                    startRepeatingRequestFor(Camera2.this, builder, getPreviewCaptureCallback(Camera2.this));
                                }
                            }

                            @Override
                            public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                                logCameraError("Cannot configure preview session = " + session);

                                // RGBA configuration failures get one retry in YUV. A failure in
                                // YUV is reported to the caller as an error instead.
                                if (getPreviewFormat() == PixelFormat.RGBA_8888) {
                                    setPreviewFormat(ImageFormat.YUV_420_888);
                                    storePreviewFormatFor(Camera2.this, getPreviewFormat());
                                    createPreviewSessionFor(Camera2.this);
                                } else {
                                    getCameraEvents(Camera2.this).sendError("Cannot configure session for preview.");
                                }
                            }
                        }, handler);
            } catch (Exception ex) {
                logError("Error while requesting PREVIEW session!", ex);
            }

            sendCameraInfo();
        }

        if (errorMsg != null) {
            Log.e(TAG, errorMsg);
        }
    }

    /**
     * Shifts a span of the given size inside [lower, upper]. With size 100 in 0..1000, a value of
     * -10 becomes 0 and 950 becomes 900. If size exceeds upper - lower, the upper clamp wins and
     * the result falls below lower.
     */
    private int clampCoordinate(int value, int size, int lower, int upper) {
        int result = value;

        if (result < lower) {
            result = lower;
        }

        if (result + size > upper) {
            result = upper - size;
        }

        return result;
    }

    /**
     * Uses the preferred size if the map lists it; otherwise HD, and VGA when HD is also missing.
     * VGA is not checked against the map.
     */
    private Size selectPreviewSize(@NonNull StreamConfigurationMap config) {
        Size result;
        if (CharacteristicsUtils.supportsSize(config, preferredSize)) {
            Log.d(TAG, "Camera preview supports preferred size = " + preferredSize);
            result = preferredSize;
        } else {
            Log.d(TAG, "Camera preview does not support preferred size. Fall back to HD or VGA");
            result = CharacteristicsUtils.supportsSize(config, hdSize) ? hdSize : vgaSize;
        }

        return result;
    }

    @Nullable
    private Rect createFocusRect(float x, float y, @Nullable Rect inRect) {
        Rect rect = inRect;
        if (rect == null) {
            rect = activeArraySize;
        }
        Rect result;
        if (rect != null) {
            int focusX = Math.round(x * rect.width());
            int focusY = Math.round(y * rect.height());
            int w = Math.round(rect.width() / STD_REGION);
            int h = Math.round(rect.height() / STD_REGION * 16.0f / 9.0f);
            int left = clampCoordinate(focusX + rect.left - w / 2, w, rect.left, rect.right);
            int top = clampCoordinate(focusY + rect.top - h / 2, h, rect.top, rect.bottom);
            result = new Rect(left, top, left + w, top + h);
        } else {
            result = null;
        }

        return result;
    }

    @Nullable
    private Rect calculateZoomCrop(@Nullable Float inFactor) {
        Rect result = null;
        if (maxDigitalZoom != null && activeArraySize != null && inFactor != null && inFactor > 1.0f) {
            float factor = Math.min(inFactor, maxDigitalZoom);
            int w = (int) (activeArraySize.width() / factor);
            int h = (int) (activeArraySize.height() / factor);
            int left = (activeArraySize.width() - w) / 2;
            int top = (activeArraySize.height() - h) / 2;
            result = new Rect(left, top, left + w, top + h);
        }

        return result;
    }

    @Nullable
    private Float computeZoomValue(int from) {
        Float result = null;
        if (maxDigitalZoom != null) {
            result = (maxDigitalZoom - 1.0f) * from / ZOOM_LEVEL_MAX + 1.0f;
        }

        return result;
    }

    /**
     * Devices flagged by DeviceQuirks.requiresYuvFormat always get YUV. Others use the stored
     * value for this app version, defaulting to RGBA_8888. Any stored value other than the two
     * known formats is ignored.
     */
    private int readPreviewFormat() {
        int result = ImageFormat.YUV_420_888;
        if (!DeviceQuirks.requiresYuvFormat()) {
            result = PixelFormat.RGBA_8888;
            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
            int prefFormat = sPref.getInt(buildPrefKey(context), PixelFormat.RGBA_8888);
            if (prefFormat == PixelFormat.RGBA_8888 || prefFormat == ImageFormat.YUV_420_888) {
                result = prefFormat;
            }
        }
        return result;
    }

    @NonNull
    private String buildPrefKey(@NonNull Context context_) {
        long version = 0;
        try {
            PackageInfo pInfo = context_.getPackageManager().getPackageInfo(context_.getPackageName(), 0);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                version = pInfo.getLongVersionCode();
            } else {
                version = pInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            logError("Error while getting previous key", ex);
        }

        return "CAMERA" + version;
    }

    @Nullable
    private CaptureRequest.Builder createPreviewRequest() {
        return createRequestWithTrigger(null);
    }

    @Override
    public void setFpsMode(@NonNull CameraFpsMode frameCallback) {
        logDebug("setFpsMode  mode = " + frameCallback.name());
        fpsMode = frameCallback;
        meteringRegion = null;

        CaptureRequest.Builder builder = createPreviewRequest();
        if (builder != null) {
            startRepeatingRequest(builder, previewCaptureCallback);
        }
    }

    @Nullable
    private CaptureRequest.Builder createRequestWithTrigger(@Nullable Integer trigger) {
        return Camera2.buildPreviewRequest(cameraDevice, cameraOpening, previewReader, activeArraySize, maxDigitalZoom,
                aeRegionsSupported, afRegionsSupported, zoomCropRegion, meteringRegion,
                flashEnabled, trigger, fpsRanges, fpsMode);
    }

    @Override
    public void openCameraAndStartPreview(@NonNull CameraFacing cameraFacing, int zoomPos, boolean useFlash) {
        logDebug("Open camera and start preview");
        zoomProgress = zoomPos;
        this.cameraFacing = cameraFacing;
        flashEnabled = useFlash;
        zoomFactor = computeZoomFactor(zoomPos);
        zoomCropRegion = calculateZoomCrop(zoomFactor);
        meteringRegion = null;
        openCameraFacing(this.cameraFacing);
    }

    @Override
    public void setFlashEnabled(boolean isEnable) {
        logDebug("setFlashEnable enable = " + isEnable);
        flashEnabled = isEnable;
        if (cameraFacing != CameraFacing.BACK) {
            return;
        }

        if (captureSession != null) {
            CaptureRequest.Builder builder = createPreviewRequest();
            if (builder != null) {
                startRepeatingRequest(builder, previewCaptureCallback);
            }
        } else {
            closeCamera();
            openCameraFacing(cameraFacing);
        }
    }

    @Override
    public void setAePoint(float x, float y, int w, int h, boolean lockAE) {
        logDebug("setAEPoint x:y  = " + x + ":" + y + " w:h = " + w + ":" + h + " lockAE = " + lockAE);

        float normX = cameraFacing != CameraFacing.BACK ? (h - y) / h : y / h;
        float normY = (w - x) / w;
        meteringRegion = createFocusRect(normX, normY, zoomCropRegion);

        CaptureRequest.Builder builder = createPreviewRequest();
        if (builder != null) {
            startRepeatingRequest(builder, previewCaptureCallback);
        }

        CaptureRequest.Builder idleTriggerBuilder = createRequestWithTrigger(CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        CameraCaptureSession.CaptureCallback callback = new AeRegionsCaptureCallback();
        if (idleTriggerBuilder != null) {
            startRepeatingRequest(idleTriggerBuilder, callback);
        }

        CaptureRequest.Builder startTriggerBuilder = createRequestWithTrigger(CaptureRequest.CONTROL_AF_TRIGGER_START);
        if (startTriggerBuilder != null) {
            startCaptureRequest(false, startTriggerBuilder, previewCaptureCallback);
        }
    }

    @Override
    public void setOptionEnabled(boolean isEnable) {
        // nothing
    }

    @Override
    public void setAeLocked(boolean isEnable) {
        enabled = isEnable;
    }

    @Override
    public void prepare() {
        // nothing
    }

    private void sendCameraInfo() {
        cameraEvents.sendCameraInfo(cameraInfo.toString());
    }

    @Override
    public void reset() {
        // nothing
    }

    /**
     * The reported device is always closed. Shared state is cleared only when it is the current
     * device, so late callbacks from an earlier device do not reset a newer one.
     */
    private void handleDeviceClosed(@NonNull CameraDevice closedDevice) {
        logDebug("StateCallback.onCameraClosedState " + closedDevice);
        closedDevice.close();

        if (cameraDevice == closedDevice) {
            cameraEvents.sendCameraStatus(false);
            cameraDevice = null;
            cameraOpening = false;
        }
    }

    @Override
    public void applyZoom(int zoomPos) {
        logDebug("applyZoom  progress = " + zoomPos);
        zoomProgress = zoomPos;
        zoomFactor = computeZoomValue(zoomPos);
        meteringRegion = null;
        zoomCropRegion = calculateZoomCrop(zoomFactor);

        CaptureRequest.Builder builder = createPreviewRequest();
        if (builder != null) {
            startRepeatingRequest(builder, previewCaptureCallback);
        }
    }

    @SuppressLint("MissingPermission")
    private void openCameraFacing(CameraFacing requestedFacing) {
        logDebug("Open camera facing = " + requestedFacing);
        cameraFacing = requestedFacing;

        if (cameraFacing == CameraFacing.NONE) {
            logWarning("Cannot open unknown camera facing!");
            return;
        }

        Exception error = null;

        if (cameraDevice == null && !cameraOpening) {
            String cameraId = null;
            CameraCharacteristics cameraCharacteristics = null;
            try {
                if (cameraManager != null) {
                    String[] cameraIds;
                    cameraIds = cameraManager.getCameraIdList();
                    for (String id : cameraIds) {
                        CameraCharacteristics cc = cameraManager.getCameraCharacteristics(id);
                        Integer lensFacing = cc.get(CameraCharacteristics.LENS_FACING);
                        if (lensFacing != null && lensFacing == cameraFacing.getLensFacing()) {
                            cameraId = id;
                            cameraCharacteristics = cc;
                            break;
                        }
                    }
                }

                if (cameraCharacteristics != null) {
                    applyCharacteristics(cameraCharacteristics);
                }
            } catch (Exception ex) {
                error = ex;
                logError("Error while reading camera characteristics", ex);
            }

            if (cameraId != null) {
                try {
                    // Set before openCamera because the state callback checks it. If it were
                    // false, onOpened would close the device straight away.
                    cameraOpening = true;
                    logDebug("Open camera with id = " + cameraId);
                    cameraManager.openCamera(cameraId, deviceStateCallback, handler);
                } catch (Exception ex) {
                    error = ex;
                    cameraOpening = false;
                    logError("Could not open camera", ex);
                }
            }

            // Records null when no camera matched the facing. In that case no error event is sent
            // unless an exception also occurred.
            cameraInfo.cameraId = cameraId;
            if (error != null) {
                cameraEvents.sendError("Cannot open camera.");
            }
        }

        // Read on every call, including when the camera is already open. The value reaches frames
        // only through a new FrameImageListener.
        displayRotation = context.getResources().getConfiguration().orientation;
        sendCameraInfo();
    }

    /**
     * Builds a diagnostic text per camera id: facing, orientation, fields of view, AE region
     * count, maximum zoom, FPS ranges, formats and sizes. When a lookup yields empty text, the
     * substitute string carries its own label instead of the usual one. A CameraAccessException
     * leaves the fields gathered so far in place.
     */
    private void collectCameraInfo() {
        try {
            String[] cameraIds = cameraManager.getCameraIdList();
            cameraInfo.cameraIds = cameraIds;
            cameraInfo.frontCameraIds = CameraInfoUtils.cameraIdsForFacing(cameraManager, cameraIds, CameraFacing.FRONT);
            cameraInfo.backCameraIds = CameraInfoUtils.cameraIdsForFacing(cameraManager, cameraIds, CameraFacing.BACK);
            StringBuilder builder = new StringBuilder();
            for (String id : cameraIds) {
                String fpsRangesInfo = CameraInfoUtils.fpsRangesInfo(cameraManager, id);
                builder.append("\n\n camera id = [").append(id).append(", ")
                        .append(CameraInfoUtils.lensFacingName(CameraInfoUtils.lensFacing(cameraManager, id))).append("]");
                String sensorOrientationInfo = CameraInfoUtils.sensorOrientationInfo(cameraManager, id);
                if (!TextUtils.isEmpty(sensorOrientationInfo)) {
                    builder.append("\n+ sensor orientation = ");
                } else {
                    sensorOrientationInfo = "\n+ sensor orientation = null";
                }
                builder.append(sensorOrientationInfo);
                String fov = CameraInfoUtils.fovInfo(cameraManager, id);
                if (!TextUtils.isEmpty(fov)) {
                    builder.append("\n+ FoVs = ");
                } else {
                    fov = "\n- can't get FoVs ";
                }
                builder.append(fov);
                builder.append("\n+ Max AutoExposure Regions = ").append(CameraInfoUtils.maxAeRegionsInfo(cameraManager, id));
                builder.append("\n+ Max Zoom = ").append(CameraInfoUtils.maxZoomInfo(cameraManager, id));
                if (!TextUtils.isEmpty(fpsRangesInfo)) {
                    builder.append("\n+ fps ranges = ");
                } else {
                    fpsRangesInfo = "\n- does not support fps ranges";
                }
                builder.append(fpsRangesInfo);
                String inputFormats = CameraInfoUtils.inputFormatsInfo(cameraManager, id);
                builder.append("\n+ input formats = ").append(inputFormats);
                String outputFormats = CameraInfoUtils.outputFormatsInfo(cameraManager, id);
                builder.append("\n+ output formats = ").append(outputFormats);
                String imageReaderSize = CameraInfoUtils.imageReaderSizesInfo(cameraManager, id);
                builder.append("\n+ output size for ImageReader = ").append(imageReaderSize);
                int[] formats = CameraInfoUtils.outputFormats(cameraManager, id);
                for (int fmt : formats) {
                    String sOut = CameraInfoUtils.outputSizesInfo(cameraManager, id, fmt);
                    builder.append("\n+ output sizes by ").append(CameraInfoUtils.outputFormatName(fmt))
                            .append(" = ")
                            .append(sOut);
                }
            }
            cameraInfo.details = builder.toString();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            cameraInfo.screenSize = new Size(metrics.widthPixels, metrics.heightPixels);
        } catch (CameraAccessException ex) {
            Log.w(TAG, "Cannot get camera info!");
        }
    }

    /**
     * apply writes asynchronously, so a value read back immediately in this process still comes
     * from the in-memory preferences.
     */
    private void storePreviewFormat(int effectiveFormat) {
        String key = buildPrefKey(context);
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putInt(key, effectiveFormat);
        editor.apply();
    }

    /**
     * Does nothing without a session. An IllegalStateException, thrown when the session is already
     * closed, clears the field, so later calls are skipped until onConfigured stores a new
     * session.
     */
    private void startCaptureRequest(boolean isRepeating, @NonNull CaptureRequest.Builder builder, @NonNull CameraCaptureSession.CaptureCallback callback) {
        logDebug("Start camera request. Repeating = " + isRepeating);
        try {
            if (captureSession != null) {
                CaptureRequest request = builder.build();
                if (isRepeating) {
                    captureSession.setRepeatingRequest(request, callback, handler);
                } else {
                    captureSession.capture(request, callback, handler);
                }
            }
        } catch (CameraAccessException ex) {
            logError("Cannot access to camera", ex);
        } catch (IllegalStateException ex) {
            captureSession = null;
        }
    }

    private void startRepeatingRequest(@NonNull CaptureRequest.Builder builder, @NonNull CameraCaptureSession.CaptureCallback callback) {
        startCaptureRequest(true, builder, callback);
    }

    private void applyCharacteristics(@NonNull CameraCharacteristics cc) {
        // photoSize is reset first, so a camera without a stream map keeps 1920x1080.
        photoSize = fullHdSize;
        Integer aeCount = cc.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        aeRegionsSupported = aeCount != null && aeCount > 0;
        Integer afCount = cc.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        boolean afRegions = afCount != null && afCount > 0;
        int[] afModes = cc.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        boolean afAuto = afModes != null && CameraInfoUtils.supportsAutoFocus(afModes);
        // AF regions are enabled only when the device also supports AUTO focus, because tap focus
        // sends them with AF_MODE_AUTO triggers.
        afRegionsSupported = afRegions && afAuto;

        maxDigitalZoom = cc.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        activeArraySize = cc.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        zoomFactor = computeZoomFactor(zoomProgress);
        zoomCropRegion = calculateZoomCrop(zoomFactor);

        fpsRanges = cc.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        StreamConfigurationMap map = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            previewSize = hdSize;
            Log.w(TAG, "Cannot get camera configuration map. Preview size is = " + previewSize);
        } else {
            // Orientation in degrees divided by 90 indexes the enum: 90 gives index 1 and 270
            // gives index 3.
            int index = CharacteristicsUtils.sensorOrientation(cc) / 90;
            // Front-camera frames are flagged as mirrored.
            mirrored = CharacteristicsUtils.lensFacing(cc) == CameraCharacteristics.LENS_FACING_FRONT;
            sensorOrientation = CameraOrientation.values()[index];
            previewSize = selectPreviewSize(map);
            Log.d(TAG, "Found the best preview size = " + previewSize);

            Size[] sizes = map.getOutputSizes(ImageFormat.JPEG);
            List<Size> lst = new ArrayList<>();
            for (Size sz : sizes) {
                // Keeps JPEG sizes under 8 * 1024 * 1024 = 8,388,608 pixels. 4000x3000
                // (12,000,000) is skipped and 3264x2448 (7,990,272) is kept. The largest remaining
                // area becomes the photo size.
                if (sz.getWidth() * sz.getHeight() < 8 * 1024 * 1024) {
                    lst.add(sz);
                }
            }

            photoSize = Collections.max(lst, sizeAreaComparator);
        }
    }

    @Override
    public void requestHighResPhoto() {
        try {
            captureSession.stopRepeating();
            closeHighResReader();

            Size size = photoSize;
            highResReader = ImageReader.newInstance(size.getWidth(), size.getHeight(),
                    ImageFormat.JPEG, 2);
            // A null handler delivers the JPEG on the calling thread's Looper.
            highResReader.setOnImageAvailableListener(reader -> processHighResImage(reader), null);
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            if (maxDigitalZoom != null && maxDigitalZoom > 1.0f && activeArraySize != null && zoomCropRegion != null &&
                    !activeArraySize.equals(zoomCropRegion)) {
                builder.set(CaptureRequest.SCALER_CROP_REGION, zoomCropRegion);
            }

            if (flashEnabled) {
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            }

            builder.addTarget(highResReader.getSurface());
            cameraDevice.createCaptureSession(Collections.singletonList(highResReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            // A camera closed while the photo session was being configured is left
                            // alone.
                            if (getCameraDevice(Camera2.this) == null) {
                                return;
                            }

                            try {
                                session.capture(builder.build(), getPhotoCaptureCallback(Camera2.this), getCallbackHandler(Camera2.this));
                            } catch (CameraAccessException ex) {
                                logCameraException("Cannot access to camera while capturing!", ex);
                            }
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            Log.e(TAG, "Failed to configure camera to take photo with cameraCaptureSession = " + session);
                            getCameraEvents(Camera2.this).sendError("Cannot create session to take photo");
                            // The photo reader is released and the preview is rebuilt, but only
                            // while a device is still open.
                            closeHighResReader();
                            if (getCameraDevice(Camera2.this) != null) {
                                createPreviewSessionFor(Camera2.this);
                            }
                        }
                    }, handler);
        } catch (Exception ex) {
            logError("Error while requesting HI RES photo", ex);
            cameraEvents.sendError("Cannot take photo");
            CaptureRequest.Builder previewBuilder = createPreviewRequest();
            if (previewBuilder != null) {
                startRepeatingRequest(previewBuilder, previewCaptureCallback);
            }
        }
    }

    @Override
    public void release() {
        //Nothing
    }

    @Override
    public void stopPreviewAndCloseCamera() {
        logDebug("stopPreviewAndCloseCamera");
        closeCamera();
        cameraFacing = CameraFacing.NONE;
    }

    /**
     * Called when preview frames or captures fail. The single implementation swaps the format from
     * RGBA to YUV and reopens the camera.
     */
    private interface FallbackListener {
        void onPreviewFailed();
    }

    /**
     * Used for normal preview requests, so any failed preview capture triggers the format
     * fallback.
     */
    class FallbackCaptureCallback extends BaseCaptureCallback {
        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            getFallbackListener(Camera2.this).onPreviewFailed();
        }
    }

    abstract class BaseCaptureCallback extends CameraCaptureSession.CaptureCallback {
        @Override
        @CallSuper
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
        }
    }

    /**
     * A new instance is made per setAePoint call, so its timers start fresh for each tap. aeLocked
     * makes the reset happen at most once. Once the preview is resubmitted with
     * previewCaptureCallback, this callback stops receiving results.
     */
    class AeRegionsCaptureCallback extends BaseCaptureCallback {
        private boolean aeLocked;
        private long aeStableSince = -1;
        private long firstResultTime = -1;

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            logCameraEvent("AERegionsCaptureCallback.onCaptureCompleted");
            long now = SystemClock.elapsedRealtimeNanos();
            // The first result starts the 6 s window that applies when AE and AF never settle.
            if (firstResultTime == -1) {
                firstResultTime = now;
            }

            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            boolean aeConverged = aeState != null && aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED;
            boolean afConverged = afState != null && (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                    || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED);
            // When both settle, the 3 s window starts and the 6 s window restarts from the same
            // moment.
            if (aeConverged && afConverged && aeStableSince == -1) {
                aeStableSince = now;
                firstResultTime = now;
            }

            boolean aeTimedOut = false;
            // Worked timing: first result at 0 s with no convergence resets metering after 6 s.
            // Convergence at 1 s moves both marks to 1 s, so the reset comes after 4 s.
            if (!isEnabledFor(Camera2.this)) {
                aeTimedOut = aeStableSince != -1 && now - aeStableSince > getAeTimeoutNanos();
                boolean afTimedOut = now - firstResultTime > getAfTimeoutNanos();
                aeTimedOut = aeTimedOut || afTimedOut;
            }

            if (aeTimedOut && !aeLocked) {
                aeLocked = true;
                // Dropping the region and resubmitting the plain preview returns AF to
                // continuous-video mode with no regions.
                setMeteringRect(Camera2.this, null);

                CaptureRequest.Builder builder = createPreviewRequestFor(Camera2.this);
                if (builder != null) {
                    startRepeatingRequestFor(Camera2.this, builder, getPreviewCaptureCallback(Camera2.this));
                }
            }
        }
    }

    static class AreaComparator implements Comparator<Size> {
        @Override
        public int compare(@NonNull Size size1, @NonNull Size size2) {
            // The widths and heights are multiplied as longs so large sizes cannot overflow int.
            // signum reduces the difference to -1, 0 or 1.
            return Long.signum((long) size1.getWidth() * size1.getHeight()
                    - (long) size2.getWidth() * size2.getHeight());
        }
    }

    /**
     * Static, so it holds only the values passed in and no reference to the Camera2 instance. It
     * runs on the thread that delivers reader callbacks.
     */
    private static final class FrameImageListener implements ImageReader.OnImageAvailableListener {
        private final CameraInfoUtils.CameraInfo cameraInfo;
        private final FrameDispatcher frameDispatcher;
        private final CameraEventSender cameraEvents;
        private final boolean yuvConversionEnabled;
        private final CameraOrientation sensorOrientation;
        private final boolean mirrored;
        private final int displayRotation;
        private final FallbackListener fallbackListener;
        private final EditorEffectPlayer effectPlayer;
        private final Size previewSize;
        /**
         * Cleared after the first callback even if that callback got no image, so the first-frame
         * info is sent at most once.
         */
        private boolean firstFrame = true;
        private int frameCount;
        /**
         * Second of the minute (0..59) when fps was last reported. It starts at 0, so the first
         * report comes at the first second change.
         */
        private int lastSecond;
        /**
         * Zero means not yet computed. If the computed offset is exactly zero, it is recomputed on
         * the next frame.
         */
        private long timeOffsetNanos;

        private FrameImageListener(@NonNull CameraInfoUtils.CameraInfo cameraInfo,
                                   @NonNull FrameDispatcher frameDispatcher,
                                   @NonNull CameraEventSender cameraEvents,
                                   boolean yuvConversionEnabled,
                                   @NonNull CameraOrientation sensorOrientation,
                                   boolean mirrored,
                                   int displayRotation,
                                   @NonNull FallbackListener fallbackListener,
                                   @NonNull EditorEffectPlayer effectPlayer,
                                   @NonNull Size previewSize) {
            this.cameraInfo = cameraInfo;
            this.frameDispatcher = frameDispatcher;
            this.cameraEvents = cameraEvents;
            this.yuvConversionEnabled = yuvConversionEnabled;
            this.sensorOrientation = sensorOrientation;
            this.mirrored = mirrored;
            this.displayRotation = displayRotation;
            this.fallbackListener = fallbackListener;
            this.effectPlayer = effectPlayer;
            this.previewSize = previewSize;
        }

        private void processImage(ImageReader imageReader, long systemTimestamp, long elapsedTimestamp, @NonNull Size videoSize) {
            // acquireLatestImage drops any older queued frames, and try-with-resources closes the
            // frame on every path.
            try (Image frame = imageReader.acquireLatestImage()) {
                if (frame != null) {
                    if (firstFrame) {
                        cameraInfo.updateFromImage(frame);
                        cameraEvents.sendCameraInfo(cameraInfo.toString());
                        cameraEvents.onFirstFrame();
                    }

                    long timestamp = frame.getTimestamp();
                    if (timeOffsetNanos == 0) {
                        // Moves sensor timestamps onto the System.nanoTime base. With nanoTime
                        // 5,000,000,000, elapsed 9,000,000,000 and frame 8,990,000,000, diff is
                        // 10,000,000. That is under 1 s, so it is added, giving an offset of
                        // -3,980,000,000 and a frame time of 5,010,000,000.
                        long diff = elapsedTimestamp - timestamp;
                        timeOffsetNanos = systemTimestamp - timestamp + (diff > 0 && diff < TimeUnit.SECONDS.toNanos(1) ? diff : 0);
                    }

                    timestamp += timeOffsetNanos;
                    frameDispatcher.sendDoFrame(timestamp);

                    // Runs only when enabled and the image has at least the three YUV planes. The
                    // native call works on the plane buffers before the frame is pushed.
                    if (yuvConversionEnabled && frame.getPlanes().length >= 3) {
                        Image.Plane planeY = frame.getPlanes()[0];
                        Image.Plane planeU = frame.getPlanes()[1];
                        Image.Plane planeV = frame.getPlanes()[2];
                        Camera2.processBuffers(frame.getWidth(), frame.getHeight(),
                                planeY.getBuffer(), planeU.getBuffer(), planeV.getBuffer(),
                                planeY.getRowStride(), planeU.getRowStride(), planeV.getRowStride(),
                                planeY.getPixelStride(), planeU.getPixelStride(), planeV.getPixelStride());
                    }

                    effectPlayer.pushFrameWithNumber(
                            new FullImageDataParams(frame, sensorOrientation, mirrored,
                                    displayRotation == Configuration.ORIENTATION_LANDSCAPE ? 90 : 0),
                            timestamp);
                }
            } catch (UnsupportedOperationException ex) {
                fallbackListener.onPreviewFailed();
            } catch (Exception ex) {
                Camera2.logCameraException("Error while pushing frame", ex);
            }
        }

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // Both clocks are read before any processing so the timestamp offset does not include
            // this frame's processing time.
            long systemTimestamp = System.nanoTime();
            long elapsedTimestamp = SystemClock.elapsedRealtimeNanos();
            Trace.beginSection("CameraThreadIteration");
            processImage(imageReader, systemTimestamp, elapsedTimestamp, previewSize);
            Trace.endSection();

            long time = SystemClock.elapsedRealtimeNanos();
            // Reports fps whenever elapsed time enters a new second of the minute. The counter
            // then restarts, and the frame that triggered the report counts toward the next
            // second. For example, 29 frames in one second send 29 on the first frame of the next
            // second.
            int currentSecond = (int) (time / TimeUnit.SECONDS.toNanos(1L) % 60);
            if (currentSecond != lastSecond) {
                cameraEvents.sendFps(frameCount);
                lastSecond = currentSecond;
                frameCount = 0;
            }

            firstFrame = false;
            frameCount++;
        }
    }
}
