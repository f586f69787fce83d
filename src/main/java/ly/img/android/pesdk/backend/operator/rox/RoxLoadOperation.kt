/*
 * Loads the editor's source image into a tiled GL texture and renders each requested region of it
 * into a temporary frame buffer. glSetup creates the tile texture and a shared square preview
 * texture once, then uploads the source as soon as the load state reports source info ready.
 * uploadImageToTexture also runs on the image-rect event and swaps the source only when the
 * settings URI differs from the last one seen. doOperation returns a supplied source texture
 * directly (composition mode); otherwise it reads tiles, flags incomplete or dirty results, and
 * notifies the load state once per new picture.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.net.Uri
import android.opengl.GLES20

import androidx.annotation.WorkerThread

import kotlin.math.min
import kotlin.math.roundToInt

import ly.img.android.R
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlSourceTileTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.operator.rox.models.Requested

open class RoxLoadOperation : RoxGlOperation() {

    private val loadState: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }

    private val saveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val loadSettings: LoadSettings by lazy { stateHandler.getStateModel(LoadSettings::class.java) }
    val previewShape: GlRect by RoxOperation.SetupInit { GlRect() }

    private lateinit var sourceTileTexture: GlSourceTileTexture
    var isNewSource = true

    private var sourceUri: Uri? = null
    var compositionMode = false
    private var reloadNeeded = false

    override val estimatedMemoryConsumptionFactor = 1f

    override fun glSetup(): Boolean {
        if (!::sourceTileTexture.isInitialized) {
            // Tile updates mark the operation dirty so the new tiles get rendered, except during
            // export.
            sourceTileTexture = GlSourceTileTexture().apply { setOnUpdate { if (!saveState.isInExportMode) flagAsDirty() } }
            // The preview is 72 density units square; for example, a uiDensity of 2 gives a 144 by
            // 144 texture.
            previewTexture = GlFrameBufferTexture((uiDensity * 72).roundToInt(), (uiDensity * 72).roundToInt()).apply { setBehave(GLES20.GL_LINEAR) }
        }

        // Returning false reports that setup is not finished while the source info is still
        // missing.
        return if (loadState.isSourceInfoReady) {
            uploadImageToTexture()
            true
        } else {
            false
        }
    }

    private var pictureLoaded = false

    override fun doOperation(requested: Requested): GlTexture {
        // When the request already carries a matching source texture, it is returned unchanged.
        // Setting compositionMode makes the next ordinary call recompute pictureLoaded.
        sourceTextureAsRequestedOrNull(requested)?.let { source ->
            compositionMode = true
            if (requested.isPreviewMode) {
                previewTexture?.let { previewTexture ->
                    MultiRect.obtain(0, 0, requested.width, requested.height).let { rect ->
                        val size = min(rect.width, rect.height)

                        // The copy is cropped to a square of the shorter side, so an 800 by 600
                        // request becomes 600 by 600.
                        rect.setSize(size, size, null)
                        previewTexture.copyChunkOf(source, rect, requested.width, requested.height)
                        rect.recycle()
                    }
                }
            }

            return source
        }

        // Outside of the preview, a result rendered before the picture is loaded is incomplete.
        if (!requested.isPreviewMode && !pictureLoaded) {
            flagAsIncomplete()
        }

        if (compositionMode) {
            compositionMode = false
            // On leaving composition mode, pictureLoaded is true only when the tile texture has a
            // source and that source is an image.
            pictureLoaded = sourceTileTexture.hasSource() && loadState.sourceType == LoadState.SourceType.IMAGE
        }

        if (!requested.isPreviewMode) {
            if (!sourceTileTexture.hasSource()) {
                // Export requests upload the source here if none is set yet, while preview
                // rendering waits for glSetup or the event.
                uploadImageToTexture()
            }
        } else if (reloadNeeded) {
            reloadNeeded = false
        }

        val result = GlFrameBufferTexture.tempFrameBufferTexture(requested.width, requested.height)
        result.setBehave(GLES20.GL_LINEAR)

        // The last argument is true outside preview. A failed load leaves the result marked
        // incomplete.
        if (!sourceTileTexture.loadBufferedTexture(requested.region, result, !requested.isPreviewMode)) {
            flagAsIncomplete()
        } else {
            // isNewSource is cleared here and set again in uploadImageToTexture, so
            // notifySourcePreloaded fires once per new picture.
            if (isNewSource && pictureLoaded) {
                isNewSource = false
                loadState.notifySourcePreloaded()
            }
        }

        if (requested.isPreviewMode) {
            previewTexture?.let { previewTexture ->
                MultiRect.obtain(requested.region).let { rect ->
                    val size = min(rect.width, rect.height)

                    rect.setSize(size, size, null)
                    // In preview mode, the square thumbnail is refreshed from the same region's
                    // tiles.
                    sourceTileTexture.loadBufferedTexture(rect, previewTexture, false)
                    rect.recycle()
                }
            }
        }


        // Without caching, flagging dirty forces a render again on the next pass; canCache becomes
        // true for image sources.
        if (!canCache) {
            flagAsDirty()
        }
        return result
    }

    override fun onRelease() {
        super.onRelease()
        // Clearing sourceUri makes the next upload set the source again even when the URI is
        // unchanged.
        reloadNeeded = true
        sourceUri = null
    }

    @OnEvent("EditorShowState.IMAGE_RECT", doInitCall = false, ignoreReverts = true)
    @WorkerThread
    open fun uploadImageToTexture() {
        if (::sourceTileTexture.isInitialized) {
            val uri = loadSettings.source
            // For a new URI, a broken source shows a placeholder drawable, and a video only clears
            // pictureLoaded without setting a source.
            if (sourceUri != uri) {
                when (loadState.sourceType) {
                    LoadState.SourceType.BROKEN -> {
                        sourceTileTexture.setSource(ImageSource.create(R.drawable.brivatix_broken_or_missing_file), false)
                    }
                    LoadState.SourceType.VIDEO -> pictureLoaded = false
                    else -> {
                        pictureLoaded = true
                        sourceTileTexture.setSource(ImageSource.create(loadSettings.source), saveState.isInExportMode)
                        canCache = true
                    }
                }

                isNewSource = true
                sourceUri = uri
            }
        }
    }

    companion object {
        /**
         * The companion holds the preview texture, so all instances share it, bound to the GL
         * context.
         */
        var previewTexture by GlObject.GlContextBound { null as GlFrameBufferTexture? }
    }
}
