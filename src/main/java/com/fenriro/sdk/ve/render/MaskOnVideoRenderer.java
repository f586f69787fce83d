/*
 * Renders mask effects over decoded video frames through an EditorEffectPlayer. A frame arrives
 * either as a YUV byte buffer (setYUVPicture) or as an external texture (setExtTexturePicture),
 * which is drawn into a small framebuffer and converted to YUV. Both paths first call
 * updateRenderTransformation, then store a FullImageDataParams that render pushes to the player
 * before drawing. When the video rotation is non-zero, render draws into an intermediate rotated
 * buffer and copies it, rotated back, into the target framebuffer. applyEffect loads each new
 * effect URI and reports loading to an optional listener, and release tears down the player and
 * the GL resources.
 */
package com.fenriro.sdk.ve.render;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.AspectRatio;
import com.fenriro.sdk.core.EditorEffectPlayer;
import com.fenriro.sdk.core.MediaSizeResolver;
import com.fenriro.sdk.core.VideoResolution;
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable;
import com.fenriro.sdk.core.gl.BnBGLUtils;
import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.core.gl.draw.GLDrawTextureRGB;
import com.fenriro.sdk.core.params.CameraOrientation;
import com.fenriro.sdk.core.params.ConsistencyMode;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.ve.media.DecodeParams;
import com.fenriro.sdk.ve.media.MediaMatrix;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Set;

public class MaskOnVideoRenderer implements IMaskRenderer {
    private static final String TAG = "MaskOnVideoRenderer";
    /**
     * A 9:16 aspect, used only for the initial draw size until a frame reports the real video
     * dimensions.
     */
    private static final AspectRatio DEFAULT_ASPECT = new AspectRatio(9 / 16d);

    /**
     * Rotation in degrees taken from the decode params; 0 means render draws straight into the
     * target framebuffer.
     */
    private int mRotation = 0;
    private RenderBuffer mPushRenderBuffer;
    private YUVConverter mYuvConverter;
    private GLDrawTextureRGB mDrawExt;
    @NonNull
    private final MediaSizeResolver mSizeResolver;
    /**
     * Upper bound for the resolution passed to the size resolver; updateRenderTransformation caps
     * it further by the shorter video side.
     */
    private int mDrawResolution;
    /**
     * The size of main output surface
     */
    @NonNull
    private Size mDrawSize;
    /**
     * The size of internal surface. Rotated
     */
    @NonNull
    private Size mRotatedDrawSize;
    @NonNull
    private final ConsistencyMode mConsistencyMode;
    /**
     * Target the player draws into when mRotation is not 0, sized to mRotatedDrawSize and
     * reallocated whenever the transformation changes.
     */
    @NonNull
    private RenderBuffer mRotatedRenderBuffer;

    /**
     * Rotation by 360 - mRotation, recomputed in updateRenderTransformation and used to copy the
     * rotated buffer back to the target.
     */
    @NonNull
    private final float[] mTextureMatrix = new float[16];
    private final GLDrawTextureRGB mTextureDrawer = new GLDrawTextureRGB(false);

    /**
     * Direct buffer receiving the YUV conversion on the external texture path; mPlaneY, mPlaneU
     * and mPlaneV are views into it.
     */
    private ByteBuffer mSDKPushData;
    private ByteBuffer mPlaneY;
    private ByteBuffer mPlaneU;
    private ByteBuffer mPlaneV;
    /**
     * Texture and size last handed to the player, so setExternalCameraTexture is called again only
     * when one of them changes.
     */
    private int mEffectPlayerExtTex = 0;
    private int mEffectPlayerExtTexWidth = 0;
    private int mEffectPlayerExtTexHeight = 0;
    private boolean mUseEffectPlayerTex = false;
    /**
     * Frame prepared by the latest frame setter; it stays null until the first one, and until then
     * render draws nothing.
     */
    private FullImageDataParams mFullImageData;
    private Uri mUri;
    /**
     * Frames passed since the external texture last changed; setExtTexturePicture reports
     * readiness only from the second one.
     */
    private long mPassedTexFrames = 0;

    /**
     * Paths already reported as loaded; decides whether a loading-start event is sent, and is
     * cleared by release.
     */
    private final Set<String> mLoadedEffects = new HashSet<>();
    @Nullable
    private OnEffectLoadingListener mEffectLoadingListener = null;
    @Nullable
    private EditorEffectPlayer mPlayer;
    private Size mSdkPushSize;


    /**
     * Sizes the draw surface from the resolution and the default aspect, allocates the rotated
     * buffer, then configures the player; errors from player setup are logged instead of thrown.
     */
    public MaskOnVideoRenderer(
            @NonNull EditorEffectPlayer effectPlayer,
            @NonNull MediaSizeResolver sizeResolver,
            int resolution,
            @NonNull ConsistencyMode mode
    ) {
        mDrawResolution = resolution;
        mSizeResolver = sizeResolver;
        mDrawSize = sizeResolver.resolveSize(resolution, DEFAULT_ASPECT);
        mRotatedDrawSize = mDrawSize;
        mRotatedRenderBuffer = RenderBuffer.prepareFrameBuffer(mDrawSize);
        mConsistencyMode = mode;
        try {
            mPlayer = effectPlayer;
            mPlayer.setRenderConsistencyMode(mConsistencyMode);
            mPlayer.surfaceCreated(mDrawSize.getWidth(), mDrawSize.getHeight());
            mPlayer.setEffectSize(mDrawSize.getWidth(), mDrawSize.getHeight());
        } catch (Exception e) {
            Log.e(TAG, "Error while creating EffectPlayer. Size = " + mDrawSize.toString(), e);
        }
        BnBGLUtils.checkGlError("Mask Renderer Create");
    }

    /**
     * Returns a view that starts at start with its limit at capacity, sharing content with data;
     * data is rewound so its position is 0 again afterwards.
     */
    @NonNull
    private ByteBuffer getBufferSlice(@NonNull ByteBuffer data, int start, int capacity) {
        data.position(start);

        ByteBuffer slice = data.slice();
        data.rewind();
        slice.limit(capacity);

        return slice;
    }

    @NonNull
    private CameraOrientation getOrientation(@NonNull DecodeParams params) {
        // Any rotation other than 90, 180 or 270, including negative values, maps to DEG_0.
        switch (params.getRotationInternal()) {
            case 90:
                return CameraOrientation.DEG_90;
            case 180:
                return CameraOrientation.DEG_180;
            case 270:
                return CameraOrientation.DEG_270;
            default:
                return CameraOrientation.DEG_0;
        }
    }

    /**
     * Must run before the push buffer, converter or planes are used, since it creates them on
     * first call. They are reallocated only when the VGA240-resolution size for the buffer's
     * aspect differs from the previous one.
     */
    private void initializeTexIfNeeded(int extTextureId, int bufferWidth, int bufferHeight) {
        if (null == mDrawExt) {
            mDrawExt = new GLDrawTextureRGB(true);
        }

        Size sdkRequestedSize = mSizeResolver.resolveSize(
                VideoResolution.Exact.VGA240,
                new AspectRatio((double) bufferWidth / bufferHeight)
        );
        if (null == mPushRenderBuffer || !sdkRequestedSize.equals(mSdkPushSize)) {
            mSdkPushSize = sdkRequestedSize;
            if (mPushRenderBuffer != null) mPushRenderBuffer.release();
            mPushRenderBuffer = RenderBuffer.prepareFrameBuffer(mSdkPushSize.getWidth(), mSdkPushSize.getHeight(), false);

            if (mYuvConverter != null) mYuvConverter.release();
            mYuvConverter = new YUVConverter(mSdkPushSize.getWidth(), mSdkPushSize.getHeight());

            int alignWidth;
            int alignUvStart;
            int alignU;

            final int width = mSdkPushSize.getWidth();
            final int height = mSdkPushSize.getHeight();

            // Rounds the width up to a multiple of 8, e.g. 180 becomes 184 and 184 stays 184.
            alignWidth = (width + 7) & 0xFFFFFFF8;
            // Room for Y plus half-size chroma at the padded width, e.g. 184 x 320 gives 88320
            // bytes.
            mSDKPushData = ByteBuffer.allocateDirect((alignWidth * 3 * height) / 2);
            // The Y view covers width * height bytes, unpadded, while U starts after the padded Y
            // area at alignWidth * height.
            mPlaneY = getBufferSlice(mSDKPushData, 0, width * height);
            alignUvStart = alignWidth * height;
            alignU = (width * height) / 4;
            mPlaneU = getBufferSlice(mSDKPushData, alignUvStart, alignU);
            // V begins (alignWidth / 8) * 4 bytes after U, e.g. 92 for width 180 or 184.
            mPlaneV = getBufferSlice(mSDKPushData, alignUvStart + (alignWidth / 8) * 4, alignU);
        }

        boolean hasTexChanged = (extTextureId != mEffectPlayerExtTex)
                || bufferWidth != mEffectPlayerExtTexWidth
                || bufferHeight != mEffectPlayerExtTexHeight;

        // With no player the cached values are left unchanged, so the texture is sent once a
        // player exists; resetting the counter makes the first frame after a change report not
        // ready.
        if (mPlayer != null && hasTexChanged) {
            mEffectPlayerExtTex = extTextureId;
            // clear passed frame counter
            mPassedTexFrames = 0;
            mEffectPlayerExtTexWidth = bufferWidth;
            mEffectPlayerExtTexHeight = bufferHeight;
            mPlayer.setExternalCameraTexture(extTextureId, mEffectPlayerExtTexWidth, mEffectPlayerExtTexHeight);
        }
    }

    /**
     * The path is recorded before the listener is told, so a later applyEffect of the same path
     * skips the loading-start event.
     */
    private void sendEffectLoaded(String effectPath) {
        mLoadedEffects.add(effectPath);
        if (mEffectLoadingListener != null) {
            mEffectLoadingListener.onEffectLoaded(effectPath);
        }
    }

    private void sendEffectLoadingStart(String effectPath) {
        if (mEffectLoadingListener != null) {
            mEffectLoadingListener.onEffectLoadingStart(effectPath);
        }
    }

    /**
     * The cached flag changes only when a player exists, so without one the next call tries again.
     */
    private void setUseExtEffectPlayerTex(boolean useTex) {
        if (mUseEffectPlayerTex != useTex) {
            if (mPlayer != null) {
                mPlayer.setUseExtCamTex(useTex);
                mUseEffectPlayerTex = useTex;
            }
        }
    }

    /**
     * Does nothing for a null URI, the currently applied URI, or when no player exists; in the
     * last case mUri stays unchanged, so a later call retries the same URI.
     */
    @Override
    public void applyEffect(@NonNull VisualMaskEffectDrawable visual) {
        Uri uri = visual.getEffectUri();
        if (uri != null && !uri.equals(mUri)) {
            String effectPath = uri.toString();

            if (mPlayer != null) {

                // Synchronous mode blocks in loadEffect, so the loaded event follows directly; an
                // already-loaded path is loaded again without events.
                if (mConsistencyMode == ConsistencyMode.SYNCHRONOUS) {
                    if (!mLoadedEffects.contains(effectPath)) {
                        sendEffectLoadingStart(effectPath);
                        mPlayer.loadEffect(effectPath);
                        sendEffectLoaded(effectPath);
                    } else {
                        mPlayer.loadEffect(effectPath);
                    }
                } else {
                    if (!mLoadedEffects.contains(effectPath)) {
                        sendEffectLoadingStart(effectPath);
                    }
                    // The loaded event comes from the player's callback, with the path it reports,
                    // so it may arrive after this method returns.
                    mPlayer.loadEffectAsync(effectPath, loadedPath -> sendEffectLoaded(loadedPath));
                }

                // Every newly applied effect gets these two actions and playback is restarted.
                mPlayer.invokeAction("hideInteractive()");
                mPlayer.invokeAction("stopMusic()");
                mPlayer.playbackPlay();

                mUri = uri;
            }
        }
    }

    @Override
    @NonNull
    public Size getDrawSize() {
        return mDrawSize;
    }

    /**
     * Playback is stopped only if some effect was applied; unloadEffect sets mUri to Uri.EMPTY,
     * which is not null, so it still counts here. After this the player is null, so render,
     * applyEffect and unloadEffect do nothing.
     */
    @Override
    public void release() {
        if (mUri != null && null != mPlayer) {
            mPlayer.playbackStop();
        }

        if (mPlayer != null) {
            mPlayer.surfaceDestroyed();
            mPlayer.destroy();
            mPlayer = null;
        }

        if (null != mDrawExt) {
            mDrawExt.release();
        }

        if (null != mPushRenderBuffer) {
            mPushRenderBuffer.release();
        }

        // Released without a null check because the constructor always allocates this buffer.
        mRotatedRenderBuffer.release();

        if (null != mYuvConverter) {
            mYuvConverter.release();

            mYuvConverter = null;
        }

        mLoadedEffects.clear();
        mEffectLoadingListener = null;
    }

    @Override
    public void render(
            int tex,
            int targetFrameBuffer,
            @Nullable FloatBuffer triangleVertices,
            float width,
            float height
    ) {
        // Draws nothing until a player exists and a frame setter has stored frame data.
        if (mPlayer != null) {

            if (null != mFullImageData) {
                mPlayer.pushFrame(mFullImageData);
                // With no rotation the player draws straight into the caller's target; otherwise
                // into the rotated buffer, sized to mRotatedDrawSize by the viewport.
                GLES20.glBindFramebuffer(
                        GLES20.GL_FRAMEBUFFER,
                        mRotation == 0 ? targetFrameBuffer : mRotatedRenderBuffer.getFrameBufferId()
                );
                GLES20.glViewport(0, 0, mRotatedDrawSize.getWidth(), mRotatedDrawSize.getHeight());
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                // repeat drawing while the player reports -1 (no frame drawn)
                long result;
                // This loop has no bound, so it keeps calling draw for as long as the player
                // returns -1.
                do {
                    result = mPlayer.draw();
                } while (result == -1L);

                GLES20.glDisable(GLES20.GL_BLEND);
                BnBGLUtils.setupBlend();

                // Copies the rotated buffer into the target at mDrawSize, turning it back by 360 -
                // mRotation degrees.
                if (mRotation != 0) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFrameBuffer);
                    GLES20.glViewport(0, 0, mDrawSize.getWidth(), mDrawSize.getHeight());
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                    mTextureDrawer.draw(
                            true,
                            mRotatedRenderBuffer.getTextureId(),
                            BnBGLUtils.getIdentityMatrix(),
                            mTextureMatrix
                    );
                }
            }

        }
    }

    @Override
    public void setDrawResolution(int drawResolution) {
        // Only stored; it is applied by the next frame setter through updateRenderTransformation,
        // and only if the resulting size changes.
        mDrawResolution = drawResolution;
    }

    @Override
    public void setEffectLoadingListener(@NonNull OnEffectLoadingListener onEffectLoadingListener) {
        mEffectLoadingListener = onEffectLoadingListener;
    }

    @Override
    public boolean setExtTexturePicture(int imageTextureId, @NonNull DecodeParams decodeParams) {
        // The buffers must exist before the framebuffer bind below, so initialization comes first.
        initializeTexIfNeeded(imageTextureId, decodeParams.getDisplayWidth(), decodeParams.getDisplayHeight());
        setUseExtEffectPlayerTex(true);
        updateRenderTransformation(decodeParams.getDisplayWidth(), decodeParams.getDisplayHeight(), decodeParams.getRotationInternal());

        // Scales the external texture into the VGA240-sized push buffer, then converts it to YUV
        // into mSDKPushData.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mPushRenderBuffer.getFrameBufferId());
        GLES20.glViewport(0, 0, mSdkPushSize.getWidth(), mSdkPushSize.getHeight());
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mDrawExt.draw(imageTextureId);

        // The buffer is rewound before conversion so writing starts at 0, and after it so the
        // plane views and later reads see position 0.
        mSDKPushData.rewind();
        mYuvConverter.convert(
                mPushRenderBuffer.getTextureId(),
                mSDKPushData,
                BnBGLUtils.getIdentityMatrix(),
                BnBGLUtils.getIdentityMatrix()
        );
        mSDKPushData.rewind();

        // Same padded width used to lay out the planes in initializeTexIfNeeded, so rows are read
        // at the right offsets for every plane.
        int stride = (mSdkPushSize.getWidth() + 7) & 0xFFFFFFF8;

        CameraOrientation cameraOrientation = getOrientation(decodeParams);
        mFullImageData = new FullImageDataParams(
                mSdkPushSize.getWidth(),
                mSdkPushSize.getHeight(),
                mPlaneY,
                mPlaneU,
                mPlaneV,
                stride,
                stride,
                stride,
                1,
                1,
                1,
                cameraOrientation,
                false,
                0,
                ImageFormat.YUV_420_888
        );

        // the first frame after a texture change is reported as not ready
        ++mPassedTexFrames;
        return mPassedTexFrames > 1;
    }

    @Override
    public void setYUVPicture(@NonNull ByteBuffer pixelsBuffer, @NonNull DecodeParams decodeParams) {
        // Frame layout follows the container size, while the frame size given to the player is the
        // display size.
        setUseExtEffectPlayerTex(false);
        updateRenderTransformation(decodeParams.getDisplayWidth(), decodeParams.getDisplayHeight(), decodeParams.getRotationInternal());
        int stride = decodeParams.getContainerWidth();
        int sizeY = decodeParams.getContainerWidth() * decodeParams.getContainerHeight();
        CameraOrientation orientation = getOrientation(decodeParams);
        int uvStride;
        int uvPixelStride;

        ByteBuffer dataU;
        ByteBuffer dataV;

        switch (decodeParams.getColorFormat()) {

            // Planar: U follows Y and V follows U, e.g. a 1280 x 720 container puts U at 921600
            // and V at 1152000 with a chroma stride of 640.
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                pixelsBuffer.position(sizeY);
                dataU = pixelsBuffer.slice();

                pixelsBuffer.position(sizeY * 5 / 4);
                dataV = pixelsBuffer.slice();

                uvStride = stride / 2;
                uvPixelStride = 1;
                break;

            // Any other color format is treated as semi-planar, with V one byte after U and a
            // stride of the full container width.
            default:
                // semi-planar: U and V samples are interleaved
                pixelsBuffer.position(sizeY);
                dataU = pixelsBuffer.slice();

                pixelsBuffer.position(sizeY + 1);
                dataV = pixelsBuffer.slice();

                uvStride = stride;
                uvPixelStride = 2;
                break;
        }

        // The stored params reference slices of pixelsBuffer, whose contents render pushes on its
        // next call; rewind resets its position to 0 for the Y plane.
        mFullImageData = new FullImageDataParams(
                decodeParams.getDisplayWidth(),
                decodeParams.getDisplayHeight(),
                pixelsBuffer.rewind(),
                dataU,
                dataV,
                stride,
                uvStride,
                uvStride,
                1,
                uvPixelStride,
                uvPixelStride,
                orientation,
                false,
                0,
                ImageFormat.YUV_420_888
        );
    }

    @Override
    public void unloadEffect() {
        // Setting mUri to Uri.EMPTY makes applyEffect treat any non-empty URI, including the
        // previous one, as new and load it again.
        if (mPlayer != null) {
            mPlayer.unloadEffect();
            mUri = Uri.EMPTY;
        }
    }


    /**
     * Render buffer for masks must be with the <b>original</b> size.
     * Output buffer should be rotated by got orientation of video and placed according new size.
     * View can change rotation and size, so every on media size changed (come from view) must
     * update render transformation: rotation, draw resolution, correct draw size
     */
    private void updateRenderTransformation(int videoWidth, int videoHeight, int rotation) {
        if (mPlayer == null) return;

        // current resolution for new render processor
        int resolution = Math.min(mDrawResolution, Math.min(videoWidth, videoHeight));
        // submit new calculated resolution and aspect ratio to getting correct size for the new resolution
        Size size = mSizeResolver.resolveSize(resolution, new AspectRatio((double) videoWidth / videoHeight));

        // For 90 or 270 degrees the player draws an upright frame, so width and height are
        // swapped, e.g. 720 x 1280 becomes 1280 x 720.
        Size rotatedSize = rotation == 90 || rotation == 270
                // inverse size for rotated draw buffer
                ? new Size(size.getHeight(), size.getWidth())
                // original buffer size
                : size;

        // update render params ONLY if any of it changed.
        if (rotation != mRotation || !rotatedSize.equals(mRotatedDrawSize) || !size.equals(mDrawSize)) {
            // new and old sizes are differ so we should update them
            mDrawSize = size;
            mRotatedDrawSize = rotatedSize;
            mRotation = rotation;

            // The old buffer is released before a new one of the rotated size is allocated; the
            // matrix turns back by 360 - rotation, e.g. 270 for 90.
            mRotatedRenderBuffer.release();
            mRotatedRenderBuffer = RenderBuffer.prepareFrameBuffer(mRotatedDrawSize);
            MediaMatrix.calculateCenterRotateTextureMatrix(mTextureMatrix, 360 - mRotation);

            // The player surface takes the rotated size because that is what render's viewport
            // covers while the player draws.
            mPlayer.surfaceChanged(mRotatedDrawSize.getWidth(), mRotatedDrawSize.getHeight());
            mPlayer.setEffectSize(mRotatedDrawSize.getWidth(), mRotatedDrawSize.getHeight());
        }
    }
}
