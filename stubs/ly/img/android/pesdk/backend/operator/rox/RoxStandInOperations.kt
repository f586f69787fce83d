// Stand-ins for render operations of the editor SDK that are missing (parts of its OpenGL renderer,
// which can't run here): each passes its source through and takes the events its accessor routes.
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.sound.AudioSourceMixPlayer
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.models.Request
import ly.img.android.pesdk.backend.operator.rox.models.Requested

/** An operation that hands on its source unchanged. */
abstract class PassThroughOperation : RoxGlOperation() {
    override val estimatedMemoryConsumptionFactor: Float = 0f

    override fun doOperation(requested: Requested): GlTexture? {
        val request = Request.generateSourceRequest(requested)
        val texture = requestSourceAsTexture(request)
        request.recycle()
        return texture
    }
}

/** Colour adjustments (brightness, contrast ...). */
open class RoxAdjustOperation : PassThroughOperation()

/** The filter of the filter settings. */
open class RoxFilterOperation : PassThroughOperation()

/** Draws the layers (stickers, text, brush ...) over the image. */
open class RoxLayerCombineOperation : PassThroughOperation()

/** Shows the result on the preview. */
open class RoxScreenOperation : PassThroughOperation()

/** The watermark of the watermark settings. */
open class RoxWatermarkOperation : PassThroughOperation() {
    fun invalidateImageSize() = flagAsDirty()
    fun invalidateImageSource() = flagAsDirty()
    fun invalidatePosition() = flagAsDirty()
}

/** The frames of the video composition, and its export; its player plays the preview's sound. */
open class RoxVideoCompositionOperation : PassThroughOperation() {
    private val player = lazy { AudioSourceMixPlayer(stateHandler) }

    /** A video's sound plays while it plays: a seek holds it, a stop or an export ends it. */
    fun onAudioStateShouldChange() {
        if (stateHandler.getStateModel(LoadState::class.java).sourceType != LoadState.SourceType.VIDEO) return
        val video = stateHandler.getStateModel(VideoState::class.java)
        val audioPlayer = player.value.apply { onMuteChange() }
        when {
            !video.isPlaying || stateHandler.getStateModel(EditorSaveState::class.java).isInExportMode -> audioPlayer.stop()
            video.inSeekMode -> audioPlayer.pause()
            else -> audioPlayer.run { seek(video.presentationTimeInNanoseconds); play() }
        }
    }

    fun onPauseEditor() { if (player.isInitialized()) player.value.onAppPause() }
    fun onResumeEditor() { if (player.isInitialized()) player.value.onAppResume(); flagAsDirty() }
    fun onShutdownEditor() { if (player.isInitialized()) player.value.onAppStop() }
    fun onVideoExportDone() {}
    fun onVideoExportRequestNextFrame() = flagAsDirty()
    fun onVideoExportStarts() = flagAsDirty()
    fun onVideoReorder() = flagAsDirty()
    fun sourceChanged() = flagAsDirty()
}
