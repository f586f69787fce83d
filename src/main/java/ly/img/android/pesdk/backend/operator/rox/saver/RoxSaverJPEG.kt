package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.media.ExifInterface
import android.opengl.GLES20.GL_NEAREST
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.roundToInt
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.encoder.Encoder
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.kotlin_extension.butMax

/**
 * Exports the cropped image as a JPEG at the save settings' quality, with the exif tags the save
 * settings' exif mode takes from the source.
 */
class RoxSaverJPEG(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {

    private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    private val saveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val saveSettings: PhotoEditorSaveSettings by lazy { stateHandler.getStateModel(PhotoEditorSaveSettings::class.java) }

    private var exportWidth: Int = 0
    private var exportHeight: Int = 0

    private val exportTexture: GlFrameBufferTexture by SetupInit(true) {
        GlFrameBufferTexture().apply { setBehave(GL_NEAREST) }
    }

    private val drawProgram: GlProgramShapeDraw by SetupInit(true) { GlProgramShapeDraw() }

    override fun startExport() {
        val cropRegion = showState.obtainCropRegion()
        val fitRegion = MultiRect.generateCenteredRect(
            cropRegion.width.toDouble(), cropRegion.height.toDouble(),
            cropRegion.width.toDouble() butMax GlTexture.maxFrameBufferSize.toDouble(),
            cropRegion.height.toDouble() butMax GlTexture.maxFrameBufferSize.toDouble()
        )
        if (transformSettings.aspectConfig.isHasFixedSize) {
            exportWidth = transformSettings.aspectConfig.cropWidth
            exportHeight = transformSettings.aspectConfig.cropHeight
        } else {
            exportWidth = fitRegion.width.roundToInt()
            exportHeight = fitRegion.height.roundToInt()
        }
        fitRegion.recycle()
        cropRegion.recycle()
    }

    override fun interruptChunkBench() = Unit

    override fun startChunkBench() = Unit

    override fun processChunk(step: Int): ProcessResult {
        val sourceRect = transformSettings.getCropRect(MultiRect.obtain())
        val sourceTexture = requestTile(sourceRect)
        sourceRect.recycle()
        if (sourceTexture == null) {
            return ProcessResult.INIT_PHASE
        }
        updatePreviewTexture(sourceTexture)

        exportTexture.changeSize(exportWidth, exportHeight)
        try {
            exportTexture.startRecord(true, 0)
            drawProgram.use()
            drawProgram.setUniformImage(sourceTexture)
            drawProgram.blitToViewPort()
        } finally {
            exportTexture.stopRecord()
        }

        val output = saveState.outputUri ?: return ProcessResult.DONE
        val bitmap = Bitmap.createBitmap(exportTexture.copyToRaw().data, exportWidth, exportHeight, Bitmap.Config.ARGB_8888)
        val jpeg = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, saveSettings.jpegQuality, jpeg)
        bitmap.recycle()
        Encoder.createOutputStream(output)?.use { it.write(withExif(jpeg.toByteArray())) }
        return ProcessResult.DONE
    }

    /** The JPEG with the exif tags the exif mode takes from the source, if the source has any. */
    private fun withExif(jpeg: ByteArray): ByteArray {
        val source = stateHandler.getStateModel(LoadSettings::class.java).source ?: return jpeg
        return try {
            val sourceExif = ly.img.android.BRIVATIX.getAppContext().contentResolver.openInputStream(source)?.use { ExifInterface(it) }
            val temp = File.createTempFile("brivatix_exif", ".jpg")
            try {
                temp.writeBytes(jpeg)
                val resultExif = ExifInterface(temp.absolutePath)
                saveSettings.exifMode.apply(sourceExif, resultExif)
                resultExif.saveAttributes()
                temp.readBytes()
            } finally {
                temp.delete()
            }
        } catch (e: Exception) {
            jpeg
        }
    }

    override fun finishingExport() = Unit
}
