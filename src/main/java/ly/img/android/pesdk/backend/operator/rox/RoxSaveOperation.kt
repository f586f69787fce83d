/*
 * Runs at the end of a render chain, with two modes. Outside export mode it returns the source
 * rendered over the whole stage. In export mode it drives a saver chunk by chunk, shows each chunk
 * result in the preview, and calls flagAsDirty until the saver reports it is finished. The saver
 * is stored in EditorSaveState, and from the first export pass until completion the GL render is
 * held unless rendering headless. GL context loss is passed to the saver in onRelease and restored
 * at the next doOperation.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.annotation.SuppressLint
import androidx.annotation.Keep
import java.util.concurrent.atomic.AtomicInteger
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RecyclerMark
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverJPEG
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverPNG
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo
import ly.img.android.pesdk.utils.ThreadUtils

@Keep
@SuppressLint("Recycle")
open class RoxSaveOperation : RoxGlOperation() {

    /**
     * Program to draw the screen texture onscreen.
     */
    private val drawToScreenProgram by SetupInit { GlProgramShapeDraw() }
    override val estimatedMemoryConsumptionFactor = 0f

    private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val saveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val saveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }
    private val editorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }

    private val screenShape by SetupInit { GlRect() }

    /**
     * Set by onRelease and cleared by the next doOperation, which first calls onGlContextCreated
     * on the current saver.
     */
    private var contextLost = false
    /**
     * True from the first export pass until the saver finishes, so initSaver and acquireGlRender
     * run once per export and saveReleaseGlRender runs once.
     */
    private var isStarted = false

    /**
     * Keeps an existing saver. For video it builds RoxSaverVideo reflectively and falls back to
     * RoxSaverPNG on any exception. For images it follows the determined export format, and any
     * format other than JPEG or PNG throws.
     */
    private fun initSaver() {
        if (saveState.currentSaver == null) {
            saveState.currentSaver = if (loadState.sourceType == LoadState.SourceType.VIDEO) {
                try {
                    val constructor = RoxSaverVideo::class.java.getConstructor(RoxSaveOperation::class.java)
                    constructor.newInstance(this) as AbstractRoxSaver
                } catch (e: Exception) {
                    RoxSaverPNG(this)
                }
            } else {
                when (editorSaveState.determineExportFormat()) {
                    ExportFormat.IMAGE_JPEG -> RoxSaverJPEG(this)
                    ExportFormat.IMAGE_PNG -> RoxSaverPNG(this)
                    else -> throw RuntimeException("Can not save unknown format")
                }
            }
        }
    }

    /**
     * Draws nothing when no preview display is set. A non-null size skips the shape recompute, so
     * the shape set by an earlier call is reused.
     */
    fun showTextureInPreview(texture: GlTexture, size: MultiRect? = null) {
        if (showState.currentPreviewDisplay != null) {
            if (size == null) {
                // Every rect obtained here is chained to the mark and recycled together with it
                val mark = RecyclerMark.obtain()
                val region = showState.obtainVisibleImageRegion()
                mark.last.setAlsoRecyclable(region)
                mark.last = region
                val rec = screenShape
                // Fits the visible region's dimensions inside the stage dimensions, and the result
                // becomes the draw shape.
                val centeredRect = MultiRect.generateCenteredRect(
                        region.width, region.height,
                        showState.stageWidth, showState.stageHeight
                )
                mark.last.setAlsoRecyclable(centeredRect)
                mark.last = centeredRect
                centeredRect.flipVertical()
                rec.setShapeInViewport(centeredRect)
                // Recycles the region and the centered rect chained above, after the shape has
                // taken the rect's values.
                mark.recycle()
            }
            screenShape.enable(drawToScreenProgram)
            drawToScreenProgram.setUniformImage(texture)
            screenShape.draw()
            screenShape.disable()
        }
    }

    @SuppressLint("Recycle")
    override fun doOperation(requested: Requested): GlTexture? {
        if (contextLost) {
            contextLost = false
            saveState.currentSaver?.onGlContextCreated()
        }
        if (editorSaveState.isInExportMode) {
            if (!isStarted) {
                isStarted = true
                if (!isHeadlessRendered) {
                    ThreadUtils.acquireGlRender()
                }
                initSaver()
            }

            val saver =
                    saveState.currentSaver ?: throw RuntimeException("Export Saver lost")

            // Low priority only when the editor is not in the foreground and both static counters
            // are above zero. For example, a backgrounded editor with counts 1 and 1 gives true,
            // while counts 1 and 0 give false.
            saver.lowPriority = (!(showState.isForeground() || instancedForceLowPriority.get() <= 0 || backgroundTaskCount.get() <= 0))

            val lastWorkResult = saver.doAChunkOfWork()
            // A chunk may yield no texture, and then the preview is left as it was.
            if (lastWorkResult != null) showTextureInPreview(lastWorkResult)

            if (saver.isFinished) {
                saveSettings.product?.saveEdit()
                editorSaveState.notifyExportDone()

                if (isStarted) {
                    isStarted = false
                    if (!isHeadlessRendered) {
                        ThreadUtils.saveReleaseGlRender()
                    }
                }

                // Clearing the saver lets the next export's initSaver create a fresh one.
                saveState.currentSaver = null
            } else {
                flagAsDirty()
            }

            // Export passes produce no output texture.
            return null
        }

        // Outside export, asks for the non-preview source over the full stage area, from 0,0 to
        // stageWidth by stageHeight.
        val request = Request.generateSourceRequest(requested)
        request.setIsPreviewMode(false)
        request.setRegion(MultiRect.obtain(0, 0, showState.stageWidth, showState.stageHeight))
        val gpuTextureResult = requestSourceAsTexture(request)
        // The request is recycled only after the texture has been obtained from it.
        request.recycle()
        return gpuTextureResult
    }

    override fun onRebound() {
        super.onRebound()
    }

    override fun onRelease() {
        super.onRelease()
        contextLost = true
        // The saver is told of the loss at once, while recovery waits until the next doOperation.
        saveState.currentSaver?.onGlContextDestroyed()
    }

    override fun glSetup(): Boolean {
        return true
    }

    companion object {
        /**
         * Counters are never clamped, so an unmatched release drives them below zero, which the
         * priority check treats like zero.
         */
        private val instancedForceLowPriority = AtomicInteger()
        private val backgroundTaskCount = AtomicInteger()
        @JvmStatic
        fun acquireBackgroundEncoding() {
            backgroundTaskCount.incrementAndGet()
        }

        @JvmStatic
        fun acquireLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.incrementAndGet()
        }

        @JvmStatic
        fun backgroundEncodingIsRunning() = backgroundTaskCount.toInt() > 0

        @JvmStatic
        fun releaseBackgroundEncoding() {
            backgroundTaskCount.decrementAndGet()
        }

        @JvmStatic
        fun releaseLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.decrementAndGet()
        }
    }
}
