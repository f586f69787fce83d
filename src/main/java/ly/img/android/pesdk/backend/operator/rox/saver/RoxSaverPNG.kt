/*
 * Exports the cropped, edited image as one PNG file, finishing in a single successful processChunk
 * call. startExport works out the output size and opens the output stream. processChunk then
 * fetches the crop region as a texture, renders it through the PNG preparation program into a
 * framebuffer of that size and compresses the pixels into the stream. The framebuffer and program
 * are SetupInit blocks with glContextBound true, so the base class rebuilds them whenever the GL
 * context is lost and recreated.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20.GL_NEAREST
import java.io.OutputStream
import kotlin.math.roundToInt
import ly.img.android.opengl.programs.GlProgramPreparePNGData
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.encoder.Encoder
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.kotlin_extension.butMax

/**
 * Saves the edited image as a PNG file.
 */
class RoxSaverPNG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {
    // --------------------------------------------------------------------------------------------

    private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    private val saveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }

    private var outputStream: OutputStream? = null

    private var exportWidth: Int = 0
    private var exportHeight: Int = 0

    /**
     * Set to GL_NEAREST when created, and rebuilt together with the program after each GL context
     * loss.
     */
    private val prepareTexture: GlFrameBufferTexture by SetupInit(true) {
        GlFrameBufferTexture().apply {
            setBehave(GL_NEAREST)
        }
    }

    private val colorShiftGlProgram: GlProgramPreparePNGData by SetupInit(true) {
        GlProgramPreparePNGData()
    }

    // --------------------------------------------------------------------------------------------

    override fun startExport() {
        val cropRegion = showState.obtainCropRegion()
        val originalWidth = cropRegion.width.toDouble()
        val originalHeight = cropRegion.height.toDouble()
        // Each side is clamped with butMax against the largest framebuffer GL allows, and
        // generateCenteredRect derives the usable export region from the original and clamped
        // sizes.
        val maxTextureWidth = cropRegion.width.toDouble() butMax GlTexture.maxFrameBufferSize.toDouble()
        val maxTextureHeight = cropRegion.height.toDouble() butMax GlTexture.maxFrameBufferSize.toDouble()
        val definedMaxRegion = MultiRect.generateCenteredRect(
            originalWidth,
            originalHeight,
            maxTextureWidth,
            maxTextureHeight)

        // A fixed-size aspect overrides the computed region, so its cropWidth and cropHeight
        // become the exact output dimensions.
        if (transformSettings.aspectConfig.isHasFixedSize) {
            exportWidth = transformSettings.aspectConfig.cropWidth
            exportHeight = transformSettings.aspectConfig.cropHeight
        } else {
            exportWidth = definedMaxRegion.width.roundToInt()
            exportHeight = definedMaxRegion.height.roundToInt()
        }

        // Both rects are pooled and only their sizes are needed, so they are released here.
        definedMaxRegion.recycle()
        cropRegion.recycle()

        // outputStream
        val output = saveState.outputUri ?: run {
            // Without an output URI, outputStream stays null; processChunk still renders and
            // returns DONE but writes no file.
            return
        }

        outputStream = Encoder.createOutputStream(output)
    }

    override fun interruptChunkBench() = Unit

    override fun startChunkBench() = Unit

    override fun processChunk(step: Int): ProcessResult {
        val sourceRect = transformSettings.getCropRect(MultiRect.obtain())
        val sourceTexture = requestTile(sourceRect)
        sourceRect.recycle()
        // A null tile means the source is not ready yet, so INIT_PHASE leaves the step unchanged
        // and the base loop retries until its time limit.
        if (sourceTexture == null) {
            return ProcessResult.INIT_PHASE
        }
        updatePreviewTexture(sourceTexture)

        // Resized before recording so the rendered output has exactly the export dimensions.
        prepareTexture.changeSize(exportWidth, exportHeight)
        try {
            prepareTexture.startRecord(true, 0)
            val program = colorShiftGlProgram
            program.use()
            program.setUniformImage(sourceTexture)
            program.blitToViewPort()
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            // Runs even when rendering throws, so the framebuffer is always released before the
            // exception goes on.
            prepareTexture.stopRecord()
        }

        // Write the rendered image into the output stream as PNG
        outputStream?.use {
            // The raw framebuffer pixels become an ARGB_8888 bitmap of the export size; use closes
            // the stream after compression.
            val bitmap = Bitmap.createBitmap(prepareTexture.copyToRaw().data, // Pixel data
                exportWidth, // Width of Bitmap image
                exportHeight, // Height of Bitmap image
                Bitmap.Config.ARGB_8888)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            bitmap.recycle()
        }
        return ProcessResult.DONE
    }

    override fun finishingExport() {
        // The stream was already closed by use, so only the reference is cleared here.
        outputStream = null
    }
}
