/*
 * Renders one frame of a video into a Bitmap, with its visual and autocut effects applied, using a
 * temporary offscreen EGL surface. extractBitmap sets up the EGL context and GL state, then builds
 * the extractor, which wires a video decoder to the effects drawer. It then seeks to the requested
 * time and decodes until a frame at or just before that time is drawn and read back. The context
 * must be current during construction and release and is torn down last in every case. Any failure
 * ends in a null result.
 */
package com.fenriro.sdk.ve.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.ParcelUuid;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.Rotation;
import com.fenriro.sdk.core.domain.VideoSourceType;
import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.EglCore;
import com.fenriro.sdk.core.gl.EglSurfaceBase;
import com.fenriro.sdk.core.gl.GlViewport;
import com.fenriro.sdk.core.gl.OffscreenSurface;
import com.fenriro.sdk.core.media.DurationExtractor;
import com.fenriro.sdk.core.media.ReleasableObject;
import com.fenriro.sdk.core.params.ConsistencyMode;
import com.fenriro.sdk.ve.data.VideoDrawParams;
import com.fenriro.sdk.ve.domain.TimeBundle;
import com.fenriro.sdk.ve.domain.VideoRecordRange;
import com.fenriro.sdk.ve.effects.Effects;
import com.fenriro.sdk.ve.ext.DurationHelper;
import com.fenriro.sdk.ve.media.DecodeParams;
import com.fenriro.sdk.ve.media.DecoderOutputBuffer;
import com.fenriro.sdk.ve.media.MediaDecoder;
import com.fenriro.sdk.ve.media.MediaGLUtils;
import com.fenriro.sdk.ve.media.VideoDecoder;
import com.fenriro.sdk.ve.media.VideoDecoderFactory;
import com.fenriro.sdk.ve.render.GLEffectsDrawer;
import com.fenriro.sdk.ve.render.IMaskRenderer;
import com.fenriro.sdk.ve.render.IMaskRendererFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.ranges.LongRange;

public class CoverFrameExtractor implements ReleasableObject {
    /**
     * Tolerance of one frame at 30 fps, about 33,333,333 ns, for accepting a frame that lands
     * slightly before the target time.
     */
    private static final long ONE_FRAME_TIME = TimeUnit.SECONDS.toNanos(1) / 30;
    private final IMaskRenderer mMaskRenderer;
    private final VideoDecoder mPlayer;
    private final GLEffectsDrawer mDrawer;
    @NonNull
    private final Size mFrameSize;
    /**
     * Three textures, recreated by makeYUVTextures whenever the decoder reports a format, filled
     * for each decoded buffer and deleted in release.
     */
    private final int[] mTextures = new int[3];
    /**
     * Target time in nanoseconds, set by extractBitmapInternal before decoding starts.
     */
    private long mFrameTimeNs;
    /**
     * Result set by the frame listener; it stays null if no frame was accepted.
     */
    private Bitmap mBitmap;

    /**
     * Must run with the GL context current, as it checks GL errors and creates GL resources
     * through the mask renderer and the drawer.
     */
    private CoverFrameExtractor(
            @NonNull Context context,
            @NonNull IMaskRendererFactory maskRendererFactory,
            @NonNull VideoDecoderFactory videoDecoderFactory,
            @NonNull Uri inputUri,
            @NonNull Effects effects,
            @NonNull EglSurfaceBase surface,
            @NonNull Size frameSize,
            @NonNull VideoDrawParams videoDrawParams) throws Exception {

        mFrameSize = frameSize;
        BnBGLUtils.checkGlError("Prepare GL in Export Thread");

        final DurationHelper durationHelper = new DurationHelper();
        mMaskRenderer = maskRendererFactory.createMaskRenderer(frameSize.getWidth(), frameSize.getHeight(), ConsistencyMode.SYNCHRONOUS);


        mDrawer = GLEffectsDrawer.getEffectsDrawer(mMaskRenderer,
                durationHelper,
                effects.getVisualStack(),
                effects.getAutocutStack(),
                frameSize.getWidth(),
                frameSize.getHeight(),
                true);

        final VideoDecoder.FormatListener formatListener = new VideoDecoder.FormatListener() {
            // Metadata is not used here
            @Override
            public void onMetaReceived(@NonNull LongRange metadata, int clipId) {
            }

            // Seek events are not used here
            @Override
            public void onSeekPerformed(long timeUS) {

            }

            @Override
            public void onVideoFormatLoaded(@NonNull DecodeParams videoDecodeParams) {
                // recreate YUV textures for the new format
                GLES30.glDeleteTextures(mTextures.length, mTextures, 0);
                BnBGLUtils.makeYUVTextures(mTextures);
                MediaGLUtils.createTextureStorage(videoDecodeParams, mTextures);
            }

            @NonNull
            @Override
            public VideoDecoder.FormatListener.FormatDrawParams requestDrawParams() {
                return new VideoDecoder.FormatListener.FormatDrawParams(videoDrawParams, mFrameSize);
            }
        };

        final DecoderOutputBuffer.FrameListener bufferListener = new DecoderOutputBuffer.FrameListener() {
            @Override
            public void onVideoBufferDecoded(DecodeParams videoDecodeParams, int buffIndex, ByteBuffer buffer, long presentationTimeUS, int size) {
                // Example: for a 2 s target (2,000,000,000 ns), a frame at 1.98 s is 20 ms short
                // and is accepted, one at 1.95 s is 50 ms short and is only released, and any
                // frame at or after 2 s is accepted.
                long sourcePTS = CoreTimeUtils.micro2nano(presentationTimeUS);
                if (sourcePTS >= mFrameTimeNs ||
                        Math.abs(sourcePTS - mFrameTimeNs) < ONE_FRAME_TIME) {
                    // Make proper PTS for current time.
                    float position = (float) CoreTimeUtils.nano2sec(sourcePTS);
                    int millis = (int) CoreTimeUtils.nano2milli(sourcePTS);
                    // Draws into the default framebuffer of the offscreen surface over the full
                    // frame size.
                    GlViewport viewport = new GlViewport(0, 0, mFrameSize.getWidth(), mFrameSize.getHeight());
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    MediaGLUtils.updateTexturesData(videoDecodeParams, mTextures, buffer);

                    // The drawer gets the source PTS both in seconds, as position, and in
                    // milliseconds, inside the TimeBundle.
                    mDrawer.drawOnBuffers(position, videoDecodeParams, mTextures, buffer, new TimeBundle(0, millis), viewport, 0, false);
                    surface.swapBuffers();
                    // RGBA needs four bytes per pixel; for example, 720x1280 gives 3,686,400
                    // bytes.
                    byte[] bytes = new byte[mFrameSize.getWidth() * mFrameSize.getHeight() * 4];
                    ByteBuffer buff = ByteBuffer.wrap(bytes);
                    GLES20.glReadPixels(0, 0,
                            mFrameSize.getWidth(),
                            mFrameSize.getHeight(),
                            GLES20.GL_RGBA,
                            GLES20.GL_UNSIGNED_BYTE,
                            buff);
                    Bitmap mBitmapTmp = Bitmap.createBitmap(mFrameSize.getWidth(), mFrameSize.getHeight(), Bitmap.Config.ARGB_8888);
                    mBitmapTmp.copyPixelsFromBuffer(buff);
                    // glReadPixels returns rows starting from the bottom, so the bitmap is flipped
                    // vertically about its centre.
                    Matrix matrix = new Matrix();
                    matrix.postScale(1, -1, mFrameSize.getWidth() / 2, mFrameSize.getHeight() / 2);
                    mBitmap = Bitmap.createBitmap(mBitmapTmp, 0, 0, mFrameSize.getWidth(), mFrameSize.getHeight(), matrix, true);
                    mBitmapTmp.recycle();
                    // Asks the decoder to stop, so that play returns after this frame.
                    mPlayer.requestStop();
                }
                // Every buffer goes back to the decoder, accepted or not, so decoding can
                // continue.
                mPlayer.releaseBuffer(buffIndex);
            }
        };
        DecoderOutputBuffer outputBuffer = new DecoderOutputBuffer(bufferListener);
        mPlayer = videoDecoderFactory.getVideoDecoder(context, inputUri, outputBuffer, formatListener);

        // A single record covering the whole clip, from 0 to its duration in milliseconds, is
        // given to the duration helper the drawer was built with.
        long duration = new DurationExtractor().extractDurationMilliSec(context, inputUri, null);
        VideoRecordRange videoRecord = new VideoRecordRange(
                new ParcelUuid(UUID.randomUUID()),
                duration,
                1f,
                inputUri,
                "video/mp4",
                0L,
                duration,
                Rotation.ROTATION_0,
                videoDrawParams,
                VideoSourceType.GALLERY,
                null,
                false,
                Uri.EMPTY,
                1f,
                true
        );
        durationHelper.setVideoRanges(Collections.singletonList(videoRecord));
    }

    /**
     * Returns null on any exception during setup or decoding, including a play that does not
     * finish; the offscreen context is made current before construction because the constructor
     * and release issue GL calls.
     */
    @Nullable
    public static Bitmap extractBitmap(
            @NonNull Context context,
            @NonNull IMaskRendererFactory maskRendererFactory,
            @NonNull VideoDecoderFactory videoDecoderFactory,
            @NonNull Uri inputUri,
            @NonNull Effects effects,
            long timeMS,
            @NonNull Size frameSize,
            @NonNull VideoDrawParams videoDrawParams) {
        EglCore mEglCore = new EglCore(null, EglCore.FLAG_TRY_GLES3);
        EglSurfaceBase surface = new OffscreenSurface(mEglCore, frameSize.getWidth(), frameSize.getHeight());
        surface.makeCurrent();

        // Blending is disabled and then configured by BnBGLUtils.setupBlend; the clear colour is
        // transparent black.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glViewport(0, 0, frameSize.getWidth(), frameSize.getHeight());
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        BnBGLUtils.setupBlend();

        try {
            CoverFrameExtractor mExporter = new CoverFrameExtractor(context, maskRendererFactory, videoDecoderFactory, inputUri, effects, surface, frameSize, videoDrawParams);
            try {
                return mExporter.extractBitmapInternal(CoreTimeUtils.milli2nano(timeMS));
            } finally {
                // Releases the extractor's GL resources while the context is still current, before
                // the outer finally tears the context down.
                mExporter.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Detaches the context before the surface and the EGL core are released.
            mEglCore.makeNothingCurrent();
            surface.release();
            mEglCore.release();
        }
    }

    @Nullable
    private Bitmap extractBitmapInternal(long frameTimeNs) throws Exception {
        mFrameTimeNs = frameTimeNs;
        mPlayer.seekTo(CoreTimeUtils.nano2micro(frameTimeNs));
        MediaDecoder.PlayResult result = mPlayer.play();
        mPlayer.clear();
        if (result != MediaDecoder.PlayResult.FINISHED) {
            throw new IOException();
        }
        return mBitmap;
    }

    @Override
    public void release() {
        mMaskRenderer.release();
        mDrawer.release();
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }
}
