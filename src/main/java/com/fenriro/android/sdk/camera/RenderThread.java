/*
 * Runs a dedicated GL worker thread that renders camera effect frames to a window surface and
 * feeds them to recording, snapshot, photo, texture and YUV outputs. preRunInit builds the shared
 * EglCore, framebuffers, drawers, encoder thread and PiP player, and prepareGl (through
 * surfaceCreated) attaches the window surface and an external texture. Each renderFrame chains the
 * passes: the effect player draws into drawBuffer, the LUT drawer writes lutOutputBuffer, and the
 * PiP player composites into cameraFrameBuffer. cameraFrameBuffer is then drawn to the screen and
 * reused by the outputs. Recording moves NO_RECORDING to RECORD_PENDING in startRecording, then to
 * RECORD_IN_PROGRESS after the first submitted frame, and back in stopRecording. shutdown stops
 * the encoder, muxer and snapshot workers, and postRunClear joins the encoder thread before
 * releasing GL.
 */
package com.fenriro.android.sdk.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLES31Ext;
import android.os.Process;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenriro.sdk.core.EditorEffectPlayer;
import com.fenriro.sdk.core.HardwareClass;
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams;
import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.core.gl.WindowSurface;
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB;
import com.fenriro.sdk.core.gl.draw.GLDrawerLUTOrDefault;
import com.fenriro.sdk.core.lut.LutUtils;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.PixelFormatType;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.pip.PictureInPictureProvider;
import com.fenriro.sdk.core.pip.PictureInPictureSource;
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;
import com.fenriro.sdk.core.threads.BaseWorkThread;

import com.fenriro.android.sdk.camera.EncodeHandler;
import com.fenriro.android.sdk.camera.MuxerThread;
import com.fenriro.android.sdk.camera.PiPPlayer;
import com.fenriro.android.sdk.camera.SnapshotThread;
import com.fenriro.android.sdk.camera.SnapshotWriter;
import com.fenriro.android.sdk.camera.VideoRecorder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RenderThread extends BaseWorkThread<RenderHandler> {

    private static final String TAG = "RenderThread";

    /**
     * Null until preRunInit assigns it from pipProvider, so addPipSource and setPipVolume do
     * nothing before then.
     */
    public PictureInPictureSource pipSource;

    public final Size surfaceSize;
    public final HardwareClass hardwareClass;

    public final Context context;
    public final CallbackWrapper callbackWrapper;
    public final FrameOutput frameOutput;
    public final YuvFrameListener yuvFrameListener;
    public final CameraFpsMode frameCallback;
    public final EditorEffectPlayer effectPlayer;
    public final PictureInPictureProvider pipProvider;
    public final RecordingCallback recordingCallback;
    public final PiPPlayer pipPlayer;
    public final EncodeHandler muxerHandler;
    public final Surface surface;
    public EncoderThread encoderThread;
    public VideoRecorder videoRecorder;
    public EglCore eglCore;

    public SurfaceTexture surfaceTexture;
    public WindowSurface displaySurface;
    public RenderBuffer cameraFrameBuffer;
    public RenderBuffer drawBuffer;
    public RenderBuffer lutOutputBuffer;
    public int surfaceWidth;
    public int surfaceHeight;
    public long recordingStartNanos;
    /**
     * Kept separately so that a value set before preRunInit creates lutDrawer is applied when the
     * drawer is built.
     */
    public float lutIntensity = 1.0f;
    /**
     * Reciprocal of the recording speed factor; for example timeFactor 2 gives 0.5, which halves
     * elapsed presentation time in drawToSurface.
     */
    public double timeScale = 1.0;

    public int externalTextureId;
    public RecordingHandler encoderHandler;
    /**
     * Volatile because the toggles can be written from another thread while renderFrame reads them
     * on this one.
     */
    public volatile boolean textureRecordEnabled = false;
    public volatile boolean frameReadbackEnabled = false;

    /**
     * Starts at 720 by 1280 and is recomputed by surfaceChanged from the window size and
     * surfaceSize.
     */
    public final GlViewport viewport = new GlViewport(720, 1280);

    /**
     * Second-of-minute of the last FPS report; renderFrame compares it with the current second to
     * decide when to publish frameCount.
     */
    public int lastSecond;
    public int frameCount;

    public GLDrawTextureRGB textureDrawer;
    public GLDrawerLUTOrDefault lutDrawer;

    public String lutPath;

    public WindowSurface textureSurface;

    public RenderBuffer snapshotBuffer;

    public SnapshotWriter snapshotWriter;

    /**
     * Set by requestPhoto and cleared by renderFrame after one readback, so each request yields
     * one photo.
     */
    public boolean photoRequested;

    /**
     * Set by startSnapshot and cleared by saveSnapshot once a snapshot is handed to the writer.
     */
    public boolean snapshotPending;

    /**
     * NO_RECORDING is idle, RECORD_PENDING means the encoder was started but no frame has been
     * submitted yet, and RECORD_IN_PROGRESS means at least one frame was submitted.
     */
    public enum RecordingState {
        NO_RECORDING, RECORD_PENDING, RECORD_IN_PROGRESS
    }

    public RecordingState recordingState = RecordingState.NO_RECORDING;
    /**
     * When false, renderFrame returns at once without counting or drawing the frame.
     */
    public boolean renderingEnabled = true;

    public RenderThread(@NonNull Context context,
                 Surface surface,
                 EditorEffectPlayer effectPlayer,
                 RecordingCallback recordingCallback,
                 FrameSink frameSink,
                 @NonNull Size surfaceSize,
                 @NonNull HardwareClass hardwareClass,
                 @Nullable YuvFrameListener yuvFrameListener,
                 @NonNull CameraFpsMode frameCallback,
                 @NonNull PictureInPictureProvider pipProvider) {
        super(TAG);

        this.context = context;
        this.effectPlayer = effectPlayer;
        this.surfaceSize = surfaceSize;
        this.hardwareClass = hardwareClass;
        // All photo, FPS, recording-progress and texture callbacks leave through this wrapper
        // around frameSink.
        this.frameOutput = new FrameOutput(frameSink);
        this.yuvFrameListener = yuvFrameListener;
        this.frameCallback = frameCallback;
        this.surface = surface;
        this.recordingCallback = recordingCallback;

        callbackWrapper = new CallbackWrapper(recordingCallback);

        // Create new MuxerThread and acquires its handler
        muxerHandler = new MuxerThread().startAndGetHandler();

        this.pipProvider = pipProvider;

        // Created with the surface size before any GL context exists; its sources are set and it
        // is initialised later in preRunInit.
        pipPlayer = new PiPPlayer(surfaceSize);
    }

    /**
     * Registered in prepareGl as the frame-available listener; its body is empty, so frame arrival
     * does no work here.
     */
    public static void onSurfaceTextureFrame(SurfaceTexture texture) {
    }

    /**
     * Stores the value for a drawer created later and forwards it at once if the drawer already
     * exists.
     */
    public void setLutIntensity(float intensity) {
        lutIntensity = intensity;
        if (lutDrawer != null) {
            lutDrawer.setLutIntensity(intensity);
        }
    }

    public void setPipComposition(@NonNull PiPParamsComposition pipComposition) {
        pipPlayer.setComposition(pipComposition);
    }

    public void addPipSource(@NonNull PictureInPictureSourceParams pipSourceParams) {
        // Ignored until preRunInit sets pipSource, and when the URI is the shared Uri.EMPTY
        // instance.
        if (pipSource == null || pipSourceParams.getUri() == Uri.EMPTY) {
            return;
        }

        pipSource.input(Collections.singletonList(pipSourceParams));
    }

    public void setPipVolume(float volume) {
        if (pipSource != null) {
            pipSource.setVolume(volume);
        }
    }

    /**
     * Process Image using LUT
     */
    @WorkerThread
    public void processPhoto(FullImageDataParams fullImageDataParams, PixelFormatType inputType, ProcessImageParams processImageParams) {
        // Start of the whole photo pass, used for the total-time log after the LUT step.
        final long start = System.currentTimeMillis();
        final ByteBuffer cameraBuffer = effectPlayer.processImage(
                Objects.requireNonNull(fullImageDataParams),
                Objects.requireNonNull(inputType),
                Objects.requireNonNull(processImageParams)
        );
        // A null result from processImage ends the method without any onPhotoReady call.
        if (cameraBuffer != null) {
            final int imageWidth;
            final int imageHeight;
            // Quarter-turn orientations swap the dimensions; for example a 1280x720 image at
            // DEG_90 is reported as 720 wide and 1280 high.
            if (fullImageDataParams.getCameraOrientation() == CameraOrientation.DEG_90
                    || fullImageDataParams.getCameraOrientation() == CameraOrientation.DEG_270) {
                imageWidth = fullImageDataParams.getHeight();
                imageHeight = fullImageDataParams.getWidth();
            } else {
                imageWidth = fullImageDataParams.getWidth();
                imageHeight = fullImageDataParams.getHeight();
            }

            if (lutPath != null) {
                try {
                    final Bitmap lutBitmap = BitmapFactory.decodeFile(lutPath);
                    // A side of 0 is treated as an unsupported LUT layout, and the unprocessed
                    // buffer is delivered instead.
                    final int lutSize = LutUtils.getLutSide(lutBitmap.getWidth(), lutBitmap.getHeight());
                    if (lutSize == 0) {
                        Log.e(TAG, "Invalid color effect size, path = " + lutPath);
                        frameOutput.onPhotoReady(cameraBuffer, imageWidth, imageHeight);
                    } else {
                        // The output has the same capacity as the camera buffer, so processLut
                        // writes a frame of the same layout and size.
                        final ByteBuffer resultBuffer = ByteBuffer.allocateDirect(cameraBuffer.capacity());
                        // Four bytes per bitmap pixel; the buffer is rewound after
                        // copyPixelsToBuffer so its position is back at zero for the native call.
                        final ByteBuffer lutBuffer = ByteBuffer.allocateDirect(lutBitmap.getWidth() * lutBitmap.getHeight() * 4);
                        lutBitmap.copyPixelsToBuffer(lutBuffer);
                        ((Buffer) lutBuffer).rewind();

                        final long startTime = System.currentTimeMillis();
                        processLut(
                                lutBitmap.getWidth(),
                                lutBitmap.getHeight(),
                                imageWidth,
                                imageHeight,
                                lutSize,
                                lutBuffer,
                                cameraBuffer,
                                resultBuffer
                        );
                        Log.d(TAG, "Time to process color effect = " + (System.currentTimeMillis() - startTime) + "ms, path = " + lutPath);

                        ((Buffer) resultBuffer).rewind();
                        frameOutput.onPhotoReady(resultBuffer, imageWidth, imageHeight);
                        Log.d(TAG, "Total time to process color effect = " + (System.currentTimeMillis() - start) + "ms, path = " + lutPath);
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "Cannot apply color effect = " + lutPath);
                    frameOutput.onPhotoReady(cameraBuffer, imageWidth, imageHeight);
                }
            } else {
                Log.d(TAG, "Color effect path is not set for taken photo");
                frameOutput.onPhotoReady(cameraBuffer, imageWidth, imageHeight);
            }
        }
    }

    /**
     * Process Image using LUT
     * Applies the LUT image in 'lutData' to the frame in 'i420Data' and stores the result in 'outData'
     *
     * @param lutWidth      LUT width
     * @param lutHeight     LUT height
     * @param imageWidth    frame width
     * @param imageHeight   frame height
     * @param lutSize       LUT side
     * @param lutData       LUT image pixels, 4 bytes per pixel
     * @param i420Data      frame data
     * @param outData       output data
     */
    public static native void processLut(int lutWidth,
                                         int lutHeight,
                                         int imageWidth,
                                         int imageHeight,
                                         int lutSize,
                                         @NonNull ByteBuffer lutData,
                                         @NonNull ByteBuffer i420Data,
                                         @NonNull ByteBuffer outData);

    /**
     * Stores the recorder that renderFrame feeds, and readies PiP playback before listeners are
     * told recording has changed.
     */
    public void startRecordingSession(@NonNull VideoRecorder videoRecorder) {
        this.videoRecorder = videoRecorder;
        pipPlayer.prepareToPlay();
        if (recordingCallback != null) {
            recordingCallback.onRecordingChanged(true);
        }
    }

    public void seekPip(long position) {
        pipPlayer.seekTo(position);
    }

    public void unloadEffect() {
        effectPlayer.unloadEffectAsync();
    }

    /**
     * Releases and clears the recorder, so renderFrame stops calling playRecordingFrame, and stops
     * PiP playback.
     */
    public void stopEncoder() {
        if (videoRecorder != null) {
            videoRecorder.release();
        }
        videoRecorder = null;
        pipPlayer.stop();
    }

    /**
     * Needs eglCore from preRunInit and makes the new window surface current for all later drawing
     * on this thread. It then creates the external texture and its SurfaceTexture at surfaceSize,
     * with the listener on this thread's handler. textureSurface wraps that SurfaceTexture as an
     * EGL surface, which drawToSurface renders into.
     */
    @WorkerThread
    public final void prepareGl(Surface s) {
        Log.d("EglCore", "createWindowSurfaceBase, prepareGl = " + s);
        displaySurface = new WindowSurface(eglCore, s, false);
        displaySurface.makeCurrent();

        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        BnBGLUtils.checkGlError("prepareGl");

        // Zero size here; the real size reaches the effect player later through surfaceChanged.
        effectPlayer.surfaceCreated(0, 0);

        externalTextureId = BnBGLUtils.createExternalTextureObject();
        surfaceTexture = new SurfaceTexture(externalTextureId);
        surfaceTexture.setDefaultBufferSize(surfaceSize.getWidth(), surfaceSize.getHeight());
        surfaceTexture.setOnFrameAvailableListener(
                RenderThread::onSurfaceTextureFrame,
                getHandler()
        );
        textureSurface = new WindowSurface(eglCore, surfaceTexture);
    }

    public void enableRendering() {
        renderingEnabled = true;
    }

    public void setTextureRecording(boolean enable) {
        textureRecordEnabled = enable;
    }

    public void setFrameReadback(boolean enable) {
        this.frameReadbackEnabled = enable;
    }

    public final void startEncoder(@NonNull String filename,
                              @NonNull RecordingOptions recordAudioOf,
                              float timeFactor,
                              boolean useHevcIfPossible) {
        try {
            Log.d(TAG, "startEncoder, filename = " + filename
                    + ", recordAudio = " + recordAudioOf
                    + ", speed = " + timeFactor
                    + ", useHevcIfPossible = " + useHevcIfPossible
            );
            // Stored as 1 divided by the speed factor, so a timeFactor of 0 gives an infinite
            // scale.
            this.timeScale = 1d / timeFactor;
            // Base time from which drawToSurface scales frame timestamps.
            recordingStartNanos = System.nanoTime();
            List<AudioEncodeSourceParams> audioEncodeSources = new ArrayList<>();
            if (recordAudioOf.isMicEnabled()) {
                audioEncodeSources.add(new AudioEncodeSourceParams.Mic(recordAudioOf.getMicParams()));
            }
            // This local shadows the field; the field is assigned only in startRecordingSession,
            // and this instance goes straight to the muxer thread.
            VideoRecorder videoRecorder = new VideoRecorder(filename, timeFactor, mHandler, frameOutput, surfaceSize,
                    pipPlayer.getEncodeParams(), audioEncodeSources, useHevcIfPossible
            );
            muxerHandler.startRecorder(videoRecorder);

        } catch (Exception e) {
            // Any failure while building or starting the recorder is reported through
            // callbackWrapper; recordingState stays as startRecording set it.
            callbackWrapper.onError(e);
        }
    }

    public void startRecording(String filename,
                        @NonNull RecordingOptions recordAudioOf,
                        float timeFactor,
                        boolean useHevcIfPossible) {
        // Only an idle thread starts a recording, so repeated calls while pending or recording are
        // ignored. encoderHandler exists only after preRunInit.
        if (recordingState == RecordingState.NO_RECORDING) {
            recordingState = RecordingState.RECORD_PENDING;
            startEncoder(filename, recordAudioOf, timeFactor, useHevcIfPossible);
            encoderHandler.setRecording(true);
        }
    }

    public void disableRendering() {
        renderingEnabled = false;
    }

    /**
     * Handles a frame coming in:
     * - draw the effect and apply the LUT
     * - add optional picture in picture
     * - draw result to the screen
     * - pass the frame to the recorder, snapshot, photo, texture and YUV outputs when they are active
     *
     * @param timestampNanos frame time stamp in nanoseconds
     */
    @WorkerThread
    public void renderFrame(long timestampNanos) {
        Trace.beginSection("RenderThreadIteration");

        try {
            // Returning inside try still runs the finally block, so the trace section is always
            // closed.
            if (!renderingEnabled) {
                return;
            }

            // Second within the current minute from elapsed realtime; for example 125.3 s gives 5.
            // When it changes, the frames counted during the previous second are published as the
            // FPS.
            final int newSecond = (int) (SystemClock.elapsedRealtimeNanos() / TimeUnit.SECONDS.toNanos(1) % 60);
            final boolean isNewSecond = newSecond != lastSecond;
            if (isNewSecond) {
                frameOutput.onFpsChanged(frameCount);
                lastSecond = newSecond;
                frameCount = 0;
            }
            frameCount++;

            displaySurface.makeCurrent(); // сразу сделать дисплейную поверхность - текущей
            // The effect player's draw goes into drawBuffer, not the screen.
            BnBGLUtils.bindFrameBuffer(surfaceSize, drawBuffer);

            long effectTimestamp = effectPlayer.draw();

            // A timestamp of -1 means the effect player produced no frame, so nothing is
            // composited, swapped or sent to any output.
            if (effectTimestamp != -1) {

                BnBGLUtils.bindFrameBuffer(surfaceSize, lutOutputBuffer);
                // LUT pass: reads the effect result from drawBuffer and writes the graded image
                // into lutOutputBuffer.
                lutDrawer.draw(true, drawBuffer.getTextureId());

                BnBGLUtils.bindFrameBuffer(surfaceSize, cameraFrameBuffer);
                // PiP pass: composites into cameraFrameBuffer, using lutOutputBuffer's texture as
                // its first source as set up in preRunInit.
                pipPlayer.draw(timestampNanos);

                BnBGLUtils.bindScreenFrameBuffer(viewport);
                // cameraFrameBuffer now holds the final frame and is drawn to the screen with the
                // aligned viewport; the outputs below reuse it or the effect player.
                textureDrawer.draw(false, cameraFrameBuffer.getTextureId());

                displaySurface.swapBuffers();

                if (videoRecorder != null) {
                    playRecordingFrame(videoRecorder, effectTimestamp);
                }

                if (snapshotPending) {
                    saveSnapshot();
                }

                // Reads cameraFrameBuffer and clears the flag, so only one photo comes from each
                // request.
                if (photoRequested) {
                    readFrameBuffer();
                    photoRequested = false;
                }

                if (textureRecordEnabled) {
                    drawTextureRecording(timestampNanos);
                }

                if(yuvFrameListener != null) {
                    if (frameReadbackEnabled) {
                        final int w = surfaceSize.getWidth();
                        final int h = surfaceSize.getHeight();
                        final ByteBuffer rgba32 = effectPlayer.readPixels(w, h);
                        if (rgba32 != null) {
                            // I420 plane sizes: for a 720x1280 surface, Y is 921,600 bytes and U
                            // and V are 230,400 each.
                            final ByteBuffer y420 = ByteBuffer.allocateDirect(w * h);
                            final ByteBuffer u420 = ByteBuffer.allocateDirect((w * h) / 4);
                            final ByteBuffer v420 = ByteBuffer.allocateDirect((w * h) / 4);
                            // Row stride of the RGBA source is w*4 bytes.
                            Camera2.setCameraRGBATo420(w, w * 4, h, rgba32, y420, u420, v420);
                            final ByteBuffer ry420 = ByteBuffer.allocateDirect(w * h);
                            final ByteBuffer ru420 = ByteBuffer.allocateDirect((w * h) / 4);
                            final ByteBuffer rv420 = ByteBuffer.allocateDirect((w * h) / 4);
                            Camera2.rotate420(w, h, y420, u420, v420, ry420, ru420, rv420);
                            // the rotated frame is h wide and w high
                            yuvFrameListener.onFrame(
                                    ry420, h,
                                    ru420, h / 2,
                                    rv420, h / 2,
                                    h,
                                    w,
                                    null
                            );
                        }
                    }
                }

            }
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Makes the encoder surface current, blits the effect output at the given size, and stamps the
     * presentation time. The stamp is scaled relative to recording start; for example a start of 1
     * s, frame time 3 s and timeScale 0.5 give 2 s.
     */
    public final void drawToSurface(WindowSurface encoderSurface, int viewportWidth, int viewportHeight, long timestampNanos) {
        GLES31Ext.glPushDebugGroupKHR(GLES31Ext.GL_DEBUG_SOURCE_APPLICATION_KHR, 1, -1, "createExtTextureTum");

        encoderSurface.makeCurrent();
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        effectPlayer.captureBlit(viewportWidth, viewportHeight);
        long modifiedTimestamp = recordingStartNanos + (long) (timeScale * (timestampNanos - recordingStartNanos));
        encoderSurface.setPresentationTime(modifiedTimestamp);
        encoderSurface.swapBuffers();
        // updateTexImage latches the frame just swapped into surfaceTexture, so the texture
        // callback gets that image with its transform matrix and timestamp.
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
            float[] transformMatrix = new float[16];
            surfaceTexture.getTransformMatrix(transformMatrix);
            frameOutput.onTextureFrame(externalTextureId, viewportWidth, viewportHeight, surfaceTexture.getTimestamp(), transformMatrix);
        }
        GLES31Ext.glPopDebugGroupKHR();
    }


    @WorkerThread
    public void surfaceChanged(int width, int height) {
        // The effect player always gets surfaceSize; the window size only affects the on-screen
        // viewport.
        effectPlayer.surfaceChanged(surfaceSize.getWidth(), surfaceSize.getHeight());
        surfaceWidth = width;
        surfaceHeight = height;
        GlViewport.setViewportHeightAlign(viewport, width, height, surfaceSize.getWidth(), surfaceSize.getHeight());
    }

    public void surfaceCreated() {
        Log.d(TAG, "surfaceCreated");
        prepareGl(surface);
    }

    @WorkerThread
    public void surfaceDestroyed() {
        Log.d(TAG, "surfaceDestroyed");

        // Stops PiP playback and notifies the effect player; GL objects stay alive until releaseGl
        // in postRunClear.
        pipPlayer.stop();

        effectPlayer.surfaceDestroyed();
    }

    /**
     * A writer is created only while none exists, so a later filename is ignored until
     * saveSnapshot clears the writer. A new snapshotBuffer is allocated on every call.
     */
    public void startSnapshot(String filename) {
        snapshotPending = true;
        if (snapshotWriter == null) {
            snapshotWriter = new SnapshotThread(eglCore, getHandler(), frameOutput, filename).startAndGetHandler();
        }
        snapshotBuffer = RenderBuffer.prepareFrameBuffer(720, 1280, false);
    }

    public void requestPhoto() {
        photoRequested = true;
    }

    /**
     * cameraFrameBuffer is null after releaseGl, in which case no photo is produced.
     */
    public final void readFrameBuffer() {
        RenderBuffer frameBuffer = cameraFrameBuffer;
        if (frameBuffer != null) {
            final int width = frameBuffer.getWidth();
            final int height = frameBuffer.getHeight();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
            captureFrame(width, height);
            // unbind framebuffers
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    public final void captureFrame(int width, int height) {
        // Four bytes per RGBA pixel; for example 720x1280 needs 3,686,400 bytes.
        final ByteBuffer readBuffer = ByteBuffer.allocateDirect(width * height * 4);
        int format = GLES20.GL_RGBA;
        int type = GLES20.GL_UNSIGNED_BYTE;
        GLES20.glReadPixels(0, 0, width, height, format, type, readBuffer);
        final Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ARGB_8888 bitmaps store pixels as RGBA bytes in memory, matching the GL_RGBA and
        // GL_UNSIGNED_BYTE readback layout.
        snapshot.copyPixelsFromBuffer(readBuffer);
        callbackWrapper.onPhotoTaken(snapshot);
    }

    @Override
    public void postRunClear() {
        try {
            // Wait until all of EncoderThread tasks are finished
            //  to prevent using already deleted OpenGL context
            encoderThread.join();
        } catch (InterruptedException e) {
            // An interrupted join is rethrown, which skips the GL release below; failures inside
            // the release are only logged.
            throw new RuntimeException("join was interrupted", e);
        }

        try {
            releaseGl();
            eglCore.release();
        } catch (Exception e) {
            Log.w(TAG, "Cannot perform post clear", e);
        }
    }

    /**
     * Releases framebuffers and surfaces before deleting the external texture, then detaches the
     * context so that eglCore.release in postRunClear can run.
     */
    public final void releaseGl() {
        Log.d(TAG, "releaseGL");
        pipPlayer.release();

        if (cameraFrameBuffer != null) {
            cameraFrameBuffer.release();
            cameraFrameBuffer = null;
        }

        if (lutOutputBuffer != null) {
            lutOutputBuffer.release();
            lutOutputBuffer = null;
        }

        if (drawBuffer != null) {
            drawBuffer.release();
            drawBuffer = null;
        }

        if (textureSurface != null) {
            textureSurface.release();
            textureSurface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (displaySurface != null) {
            displaySurface.release();
            displaySurface = null;
        }


        int[] textures = new int[1];
        textures[0] = externalTextureId;
        GLES20.glDeleteTextures(1, textures, 0);

        eglCore.makeNothingCurrent();
    }

    @Override
    public void preRunInit() {
        // Raises the thread to display priority before any GL setup.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);

        // Recordable configs allow window surfaces for video encoders on this context; GLES3 is
        // tried first.
        eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3);

        // A 1x1 offscreen surface makes the context current before any window exists, so the
        // framebuffers and drawers below can be created.
        final OffscreenSurface fakeSurface = new OffscreenSurface(eglCore, 1, 1);
        fakeSurface.makeCurrent();

        // The encoder thread shares this eglCore, which is why postRunClear joins it before
        // releasing the context.
        encoderThread = new EncoderThread(eglCore, callbackWrapper, mHandler, context, effectPlayer, surfaceSize, hardwareClass, yuvFrameListener, frameCallback);

        cameraFrameBuffer = RenderBuffer.prepareFrameBuffer(surfaceSize);
        drawBuffer = RenderBuffer.prepareFrameBuffer(surfaceSize);
        lutOutputBuffer = RenderBuffer.prepareFrameBuffer(surfaceSize);
        textureDrawer = new GLDrawTextureRGB(false);
        lutDrawer = new GLDrawerLUTOrDefault();
        lutDrawer.setLutIntensity(lutIntensity);
        // Applies a LUT path that was set before the drawer existed.
        if (lutPath != null) {
            lutDrawer.loadFromPath(lutPath);
        }

        encoderHandler = encoderThread.startAndGetHandler();

        // PiP's primary source is the LUT output texture, so composition works on the graded
        // frame.
        final TextureSource pipTextureSource = new TextureSource(lutOutputBuffer.getTextureId(), surfaceSize);

        pipSource = pipProvider.providePictureInPictureVideoSource(context, eglCore);
        pipPlayer.setSources(pipTextureSource, pipSource);
        pipPlayer.init();
    }

    @NonNull
    @Override
    public RenderHandler constructHandler() {
        return new RenderHandler(this);
    }

    public final void playRecordingFrame(@NonNull VideoRecorder recorder, long timestamp) {

        // Nothing is recorded until the PiP player reports ready, so the first frames of a session
        // can be dropped.
        if (!pipPlayer.isReadyToPlay())
            return;

        try {
            // If the recorder is in a bad state, the error is reported and the recording stopped,
            // which resets recordingState.
            recorder.checkState();
        } catch (IllegalStateException e) {
            if (callbackWrapper != null) {
                callbackWrapper.onError(e);
            }
            stopRecording();
            return;
        }

        // A false result skips this frame without any submit or state change.
        final boolean isRecodringStarted = recorder.prepareFrame(eglCore, timestamp);
        if (!isRecodringStarted) {
            return;
        }

        pipPlayer.play(recorder.getPlaybackTarget(), timestamp);
        // Draws the composited cameraFrameBuffer at surfaceSize into the default framebuffer of
        // the surface current at this point.
        BnBGLUtils.bindScreenFrameBuffer(surfaceSize);
        textureDrawer.draw(false, cameraFrameBuffer.getTextureId());
        final long presentationTimeNs = recorder.submitFrame(timestamp);
        frameOutput.onRecordingProgress(CoreTimeUtils.nano2milli(presentationTimeNs));

        // The first submitted frame moves PENDING to IN_PROGRESS, which makes stopRecording finish
        // the file instead of cancelling it.
        if (recordingState == RecordingState.RECORD_PENDING) {
            recordingState = RecordingState.RECORD_IN_PROGRESS;
        }
    }

    /**
     * Stops the encoder and snapshot handlers, releases the buffers
     * and shuts the thread down.
     */
    @Override
    public void shutdown() {

        // Blocks until the encoder thread runs its shutdown callback; without an encoder handler
        // the latch is released at once. An interrupt is only logged and shutdown continues.
        CountDownLatch recordingDone = new CountDownLatch(1);

        Log.d(TAG, "Render shutdown");

        RecordingHandler recordingHandler = getEncoderHandler();
        if (recordingHandler != null) {
            recordingHandler.sendStop();
            recordingHandler.sendShutdown(recordingDone::countDown);
        } else {
            recordingDone.countDown();
        }

        try {
            recordingDone.await();
        } catch (InterruptedException e) {
            Log.w(TAG, "Something went wrong while shutting down render", e);
        }

        // The muxer shuts down only after the encoder has finished.
        muxerHandler.sendShutdown();

        // before quitting, clear all messages of the render handler
        final RenderHandler handler = getHandler();
        if (handler != null) {
            // Drops queued render messages so none run after the shutdown below.
            handler.removeCallbacksAndMessages(null);
        }

        if (snapshotWriter != null) {
            snapshotWriter.sendShutdown();
        }
        snapshotWriter = null;

        if (snapshotBuffer != null) {
            snapshotBuffer.release();
        }

        snapshotBuffer = null;
        super.shutdown();
    }

    public void releaseBuffer(@NonNull RenderBuffer buffer) {
        buffer.release();
    }

    /**
     * Listeners are notified first, then the encoder stops recording. A started recording is
     * finished, a pending one is reported cancelled, and the state always returns to NO_RECORDING.
     */
    public void stopRecording() {
        callbackWrapper.notifyRecordingChanged(false);
        encoderHandler.setRecording(false);

        if (recordingState == RecordingState.RECORD_IN_PROGRESS) {
            finishRecording();
        } else if (recordingState == RecordingState.RECORD_PENDING) {
            frameOutput.onRecordingCancelled();
        }
        recordingState = RecordingState.NO_RECORDING;
    }

    public final void finishRecording() {
        if (videoRecorder != null) {
            videoRecorder.stop();
        }
    }

    public final void saveSnapshot() {
        // Both a pending buffer and a writer from startSnapshot are required; otherwise
        // snapshotPending stays set and the call repeats on the next frame.
        if (snapshotBuffer == null || snapshotWriter == null) {
            return;
        }
        snapshotPending = false;
        // create snapshot rendering buffer with snapshot aspect ratio
        int snapshotWidth = surfaceSize.getWidth();
        int snapshotHeight = surfaceSize.getHeight();
        // A fresh framebuffer at surfaceSize receives the effect blit; ownership passes to the
        // writer with saveSnapshot.
        RenderBuffer frameBuffer = RenderBuffer.prepareFrameBuffer(snapshotWidth, snapshotHeight, false);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
        // draw current frame
        GLES20.glViewport(0, 0, snapshotWidth, snapshotHeight);
        effectPlayer.captureBlit(snapshotWidth, snapshotHeight);
        // glFinish makes sure the blit has completed before another thread reads the framebuffer.
        GLES20.glFinish();
        // Save snapshot asynchronously.
        snapshotWriter.saveSnapshot(frameBuffer);
        // Clearing the writer makes the next startSnapshot create a new SnapshotThread;
        // snapshotBuffer is not drawn into and is only released here.
        snapshotWriter = null;
        snapshotBuffer.release();
        snapshotBuffer = null;
    }

    public final void drawTextureRecording(long timestampNanos) {
        // textureSurface exists only after prepareGl, so frames before that are skipped.
        if (textureSurface != null) {
            drawToSurface(textureSurface, surfaceSize.getWidth(), surfaceSize.getHeight(), timestampNanos);
        }
    }

    public void loadEffect(@NonNull String path) {
        effectPlayer.loadEffectAsync(path, null);
    }

    /**
     * A null path is also passed to an existing drawer; processPhoto reads the same field for
     * still photos.
     */
    public void setLutPath(@Nullable String path) {
        lutPath = path;
        if (lutDrawer != null) {
            lutDrawer.loadFromPath(path);
        }
    }


    @Nullable
    public RecordingHandler getEncoderHandler() {
        return encoderHandler;
    }

}
