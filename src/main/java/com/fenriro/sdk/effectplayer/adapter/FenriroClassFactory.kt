/*
 * Converts the core SDK's parameter types into the effect player library's types and builds the
 * objects this adapter needs: resource and utility managers, camera and offline video effect
 * players, image data, pixel formats, touches and rects. Enum conversions use exhaustive when
 * expressions with one case per source constant, so a new constant in a core enum fails to compile
 * until it is mapped. Image data is chosen by FullImageDataParams.type, and every variant gets its
 * camera orientation through the same conversion.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.content.Context
import android.graphics.Rect
import android.util.Size
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.PixelFormatType
import com.fenriro.sdk.core.params.TouchParams
import com.fenriro.sdk.effect_player.CameraOrientation
import com.fenriro.sdk.effect_player.ConsistencyMode
import com.fenriro.sdk.effect_player.EffectPlayer
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration
import com.fenriro.sdk.types.FullImageData
import com.fenriro.sdk.types.PixelFormat
import com.fenriro.sdk.types.PixelRect
import com.fenriro.sdk.types.Touch

@Suppress("TooManyFunctions")
object FenriroClassFactory {

    /**
     * Resources come from the app's assets and its private files directory.
     */
    fun createEffectResourceManager(context: Context) =
        EffectPlayerResourceManager(context.assets, context.filesDir)

    fun createConsistencyMode(
        consistencyMode: com.fenriro.sdk.core.params.ConsistencyMode
    ): ConsistencyMode {
        // Each mode maps to the mode with the same name, except DEFAULT_SYNCHRONOUS_WHEN_TRACKING,
        // which becomes SYNCHRONOUS_WHEN_EFFECT_LOADED.
        return when (consistencyMode) {
            com.fenriro.sdk.core.params.ConsistencyMode.SYNCHRONOUS -> ConsistencyMode.SYNCHRONOUS
            com.fenriro.sdk.core.params.ConsistencyMode.ASYNCHRONOUS_CONSISTENT -> ConsistencyMode.ASYNCHRONOUS_CONSISTENT
            com.fenriro.sdk.core.params.ConsistencyMode.ASYNCHRONOUS_INCONSISTENT -> ConsistencyMode.ASYNCHRONOUS_INCONSISTENT
            com.fenriro.sdk.core.params.ConsistencyMode.DEFAULT_SYNCHRONOUS_WHEN_TRACKING -> ConsistencyMode.SYNCHRONOUS_WHEN_EFFECT_LOADED
        }
    }

    /**
     * Builds a player sized to the video with the face limit applied; a null from
     * EffectPlayer.create ends in an IllegalStateException through error. Unlike the camera
     * player, this one gets no render consistency mode.
     */
    fun createOfflineVideoEffectPlayer(size: Size, maxFaces: Int): EditorEffectPlayer {
        val effectPlayer = FenriroEffectPlayer(
            EffectPlayer.create(EffectPlayerConfiguration.create(size.width, size.height))
                ?.also { it.setMaxFaces(maxFaces) }
                ?: error("EffectPlayer for offline video must be initialized!"),
            EffectConfigParser()
        )

        return effectPlayer
    }

    fun createCameraEffectPlayer(size: Size, maxFaces: Int): EditorEffectPlayer {
        // Uses the same creation and failure path as the offline player, but the camera player
        // also gets SYNCHRONOUS_WHEN_EFFECT_LOADED as its consistency mode.
        val player = EffectPlayer.create(EffectPlayerConfiguration.create(size.width, size.height))
            ?: error("Instance must be initialized!")
        player.setMaxFaces(maxFaces)
        player.setRenderConsistencyMode(
            ConsistencyMode.SYNCHRONOUS_WHEN_EFFECT_LOADED
        )

        return FenriroEffectPlayer(
            effectPlayer = player,
            EffectConfigParser()
        )
    }

    /**
     * Only PUSH_FRAME reads the plane and stride fields; HQ_PHOTO passes the image field, and
     * PLAY_VIDEO derives its stride from the width.
     */
    fun createFullImageData(fullImageDataParams: FullImageDataParams): FullImageData {

        return when (fullImageDataParams.type) {
            FullImageDataParams.Type.PUSH_FRAME -> asPushFrameFullImageData(fullImageDataParams)
            FullImageDataParams.Type.HQ_PHOTO -> asHqPhotoFullImageData(fullImageDataParams)
            FullImageDataParams.Type.PLAY_VIDEO -> asPlayVideoFullImageData(fullImageDataParams)
        }
    }

    /**
     * Builds a fresh resource manager for the context and hands it, with the token, to the utility
     * manager.
     */
    fun createUtilityManager(context: Context, faceArToken: String): FenriroUtilityManager {
        val effectPlayerResourceManager = createEffectResourceManager(context)

        return FenriroUtilityManager(context, effectPlayerResourceManager, faceArToken)
    }

    /**
     * A thin public wrapper over getPixelFormat, which maps each format to its counterpart with
     * the same name.
     */
    fun createPixelFormat(pixelFormatType: PixelFormatType): PixelFormat =
        getPixelFormat(pixelFormatType)

    fun createBunubaTouch(touchParams: TouchParams): Touch = asFenriroTouch(touchParams)

    /**
     * Converts corner coordinates to an origin plus a size: Rect(10, 20, 110, 70) becomes
     * PixelRect(10, 20, 100, 50).
     */
    fun createPixelRect(rect: Rect): PixelRect =
        PixelRect(rect.left, rect.top, rect.width(), rect.height())

    /**
     * Copies x, y and the touch id unchanged.
     */
    private fun asFenriroTouch(touchParams: TouchParams): Touch =
        Touch(touchParams.x, touchParams.y, touchParams.id)

    private fun asPushFrameFullImageData(fullImageDataParams: FullImageDataParams): FullImageData {
        // Pixel format 1 is a single-plane image; everything else is passed as three planes
        if (fullImageDataParams.pixelFormat == 1) {
            // Only plane0 and rowStride0 are used; the other planes and the pixel strides are
            // ignored.
            return FullImageData(
                fullImageDataParams.plane0,
                Size(fullImageDataParams.width, fullImageDataParams.height),
                fullImageDataParams.rowStride0,
                FullImageData.Orientation(
                    getFenriroCameraOrientation(fullImageDataParams),
                    fullImageDataParams.isRequireMirroring,
                    fullImageDataParams.faceOrientation
                )
            )
        } else {
            // Passes the three planes with their row and pixel strides index by index, so plane N
            // pairs with rowStride N and pixelStride N.
            return FullImageData(
                Size(fullImageDataParams.width, fullImageDataParams.height),
                fullImageDataParams.plane0,
                fullImageDataParams.plane1,
                fullImageDataParams.plane2,
                fullImageDataParams.rowStride0,
                fullImageDataParams.rowStride1,
                fullImageDataParams.rowStride2,
                fullImageDataParams.pixelStride0,
                fullImageDataParams.pixelStride1,
                fullImageDataParams.pixelStride2,
                FullImageData.Orientation(
                    getFenriroCameraOrientation(fullImageDataParams),
                    fullImageDataParams.isRequireMirroring,
                    fullImageDataParams.faceOrientation
                )
            )
        }
    }

    private fun asPlayVideoFullImageData(fullImageDataParams: FullImageDataParams): FullImageData {
        // The row stride is the width times four, so a frame 1280 wide gives 5120. The face
        // orientation is fixed at 0 instead of being read from the params.
        return FullImageData(
            fullImageDataParams.plane0,
            Size(fullImageDataParams.width, fullImageDataParams.height),
            fullImageDataParams.width * 4,
            FullImageData.Orientation(
                getFenriroCameraOrientation(fullImageDataParams),
                fullImageDataParams.isRequireMirroring,
                0
            )
        )
    }

    private fun asHqPhotoFullImageData(fullImageDataParams: FullImageDataParams): FullImageData {
        // Passes only the image and the orientation; the width, height, planes and strides in the
        // params are not used.
        return FullImageData(
            fullImageDataParams.image,
            FullImageData.Orientation(
                getFenriroCameraOrientation(fullImageDataParams),
                fullImageDataParams.isRequireMirroring,
                fullImageDataParams.faceOrientation
            )
        )
    }

    private fun getFenriroCameraOrientation(fullImageDataParams: FullImageDataParams): CameraOrientation {
        // Each of the four core rotations maps to the player rotation with the same name.
        return when (fullImageDataParams.cameraOrientation) {
            com.fenriro.sdk.core.params.CameraOrientation.DEG_0 -> CameraOrientation.DEG_0
            com.fenriro.sdk.core.params.CameraOrientation.DEG_90 -> CameraOrientation.DEG_90
            com.fenriro.sdk.core.params.CameraOrientation.DEG_180 -> CameraOrientation.DEG_180
            com.fenriro.sdk.core.params.CameraOrientation.DEG_270 -> CameraOrientation.DEG_270
        }
    }

    private fun getPixelFormat(pixelFormatType: PixelFormatType): PixelFormat {
        return when (pixelFormatType) {
            PixelFormatType.RGB -> PixelFormat.RGB
            PixelFormatType.RGBA -> PixelFormat.RGBA
            PixelFormatType.BGR -> PixelFormat.BGR
            PixelFormatType.BGRA -> PixelFormat.BGRA
            PixelFormatType.ARGB -> PixelFormat.ARGB
        }
    }
}
