package com.fenriro.sdk.veui.ui.editor

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.captions.CaptionProcessingValidationType
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditorViewModel(
    app: Application,
    internal val effectsRepository: EffectsRepository,
    editorSessionHelper: EditorSessionHelper,
    musicLibraryDownloadManager: MusicLibraryDownloadManager,
    private val audioPlayer: AudioPlayer,
    internal val captionsProcess: CaptionsProcess,
    private val durationHelper: DurationHelper,
) : EditorBaseViewModel(app, editorSessionHelper, musicLibraryDownloadManager), VideoThumbsMessageConsumer {

    internal var actionEffectsHelper: ActionEffectsHelper? = null
    internal var appliedRecommendedSound: EditorMusicEffect? = null
    private var isPipApplied = false
    private var supportsCaptionsProcessing = false

    /** Suppresses applied-effect state updates while effects are being restored. */
    internal val isEffectRestorationInProgress = AtomicBoolean(false)

    private val effectsAppliedData = MutableLiveData(false)
    private val isAudioPlayerPlaying = MutableLiveData(false)
    private val appliedEffectsStateData = MutableLiveData<AppliedEffectsState>()

    private val playState = MutableLiveData<PlayState>()
    internal val mutableAutoCutMusicResult = MutableSharedFlow<List<AutoCutTrackWithState>>(
        replay = 1
    )
    private val transformationMatrix = Matrix()

    /**
     * Set {[ObjectEffect]} of objects and text effects
     */
    private val objectsEffectsData: MutableLiveData<Set<ObjectEffect>> = MutableLiveData()

    /**
     * Maps AutoCut music result with current applied music from Editor
     */
    internal suspend fun mapAutoCutMusicResult(
        autoCutMusicResultList: List<AutoCutTrack>
    ): List<AutoCutTrackWithState> {
        // With no music applied, every track is shown unselected in its default download state,
        // and applied-effect flags are not refreshed.
        return if (effectsRepository.musicEffects.isEmpty()) {
            autoCutMusicResultList.map {
                AutoCutTrackWithState(
                    autoCutTrack = it,
                    isSelected = false,
                    downloadingState = AutoCutDownloadState.Default
                )
            }
        } else {
            buildList(autoCutMusicResultList.size) {
                autoCutMusicResultList.forEach { track ->
                    val isSelected =
                        track.id == effectsRepository.musicEffects.first().uuid.uuid.toString()
                    val selectedTrack = AutoCutTrackWithState(
                        autoCutTrack = track,
                        isSelected = isSelected,
                        downloadingState = if (isSelected) {
                            // A track that matches the applied music counts as already downloaded,
                            // so it is shown as Done.
                            AutoCutDownloadState.Done
                        } else {
                            AutoCutDownloadState.Default
                        }
                    )
                    if (isSelected) {
                        // notifyAppliedEffectsChanged assigns LiveData.value, which must run on
                        // the main thread. This function may be suspended on another dispatcher.
                        // If several tracks share the matching id, this runs once for each of
                        // them.
                        withContext(Dispatchers.Main) {
                            notifyAppliedEffectsChanged()
                        }
                    }
                    add(selectedTrack)
                }
            }
        }
    }

    private suspend fun mapWithDownloadingState(
        downloadingState: DownloadState,
        listOfTracks: List<AutoCutTrackWithState>
    ): List<AutoCutTrackWithState> {
        val currentSelectedTrack = listOfTracks.firstOrNull {
            it.downloadingState is AutoCutDownloadState.Done
        }
        // Once a track is Done, only a new Progress state may change the list. Error, Success and
        // other states return the list as it is, and nothing is emitted.
        if (currentSelectedTrack != null && downloadingState !is DownloadState.Progress) {
            return listOfTracks
        }
        return buildList(listOfTracks.size) {
            when (downloadingState) {
                is DownloadState.Error -> {
                    listOfTracks.forEach {
                        add(
                            AutoCutTrackWithState(
                                autoCutTrack = it.autoCutTrack,
                                isSelected = false,
                                downloadingState = AutoCutDownloadState.Default
                            )
                        )
                    }
                }

                is DownloadState.Progress -> {
                    // While a download is in progress, every track is unselected, including one
                    // that was Done before. Only the track with the downloading id shows
                    // InProgress.
                    listOfTracks.forEach {
                        add(
                            AutoCutTrackWithState(
                                autoCutTrack = it.autoCutTrack,
                                isSelected = false,
                                downloadingState = if (it.autoCutTrack.id == downloadingState.trackId) {
                                    AutoCutDownloadState.InProgress
                                } else {
                                    AutoCutDownloadState.Default
                                }
                            )
                        )
                    }
                }

                is DownloadState.Success -> {
                    // On success, only the track whose id matches the finished download becomes
                    // selected and Done. All other tracks go back to Default.
                    listOfTracks.forEach {
                        add(
                            AutoCutTrackWithState(
                                autoCutTrack = it.autoCutTrack,
                                isSelected = it.autoCutTrack.id == downloadingState.trackId,
                                downloadingState = if (it.autoCutTrack.id == downloadingState.trackId) {
                                    AutoCutDownloadState.Done
                                } else {
                                    AutoCutDownloadState.Default
                                }
                            )
                        )
                    }
                }

                else -> {
                    listOfTracks.forEach {
                        add(
                            AutoCutTrackWithState(
                                autoCutTrack = it.autoCutTrack,
                                isSelected = false,
                                downloadingState = AutoCutDownloadState.Default
                            )
                        )
                    }
                }
            }
        }.also {
            // The flow replays one value, so a collector that subscribes later still receives the
            // latest mapped list.
            mutableAutoCutMusicResult.emit(it)
        }
    }

    private fun notifyAppliedEffectStatesChanged() {
        // No state is posted while effects are being restored. Callers must refresh once
        // restoration ends, or the UI keeps the old flags.
        if (isEffectRestorationInProgress.get()) return

        val editorStates: MutableLiveData<AppliedEffectsState> = getAppliedEffectsStateData()
        val editorEffectsState = AppliedEffectsState(
            isColorApplied = effectsRepository.containsColorEffect(),
            isSpeedApplied = effectsRepository.containsTimeEffect(),
            isFiltersApplied = effectsRepository.containsVisualEffect(),
            isFacesEffectApplied = effectsRepository.containsMaskEffect(),
            isMusicApplied = (getAppliedMusicEffects().isNotEmpty() || effectsRepository.videoVolumeHasChanged()),
            isTextApplied = effectsRepository.containsTextEffect(),
            isStickerApplied = effectsRepository.containsStickerEffect(),
            isInteractionEffectApplied = containsInteractionEffect(),
            isBlurApplied = effectsRepository.containsBlurEffect(),
            isCCApplied = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
            isAutoCutApplied = containsAutoCutEffects(),
            isCanShowCaptions = getCanShowCaptions()
        )
        // postValue allows calls from any thread. If it is called several times before the main
        // thread runs, only the last state is delivered.
        editorStates.postValue(editorEffectsState)
    }

    private fun notifyAppliedEffectsChanged() {
        // A missing helper counts as no applied effects.
        effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffects() ?: false
    }

    private fun notifyPlayState(state: PlayState) {
        playState.value = state
    }

    internal fun pauseAudio() {
        // Pausing is followed by a reset, so the next playback starts from a fresh player state
        // rather than resuming.
        audioPlayer.pause()
        audioPlayer.reset()
        isAudioPlayerPlaying.postValue(false)
    }

    private fun pauseVideoAndAudio() {
        pauseVideo()
        pauseAudio()
    }

    private fun playRecommendedSound(startPlaybackMs: Long, awaitDurationMs: Long) {
        // The video restarts even when no recommended sound is applied. In that case audio is not
        // started.
        restartVideo()
        val recommendedSound = appliedRecommendedSound
        if (recommendedSound != null) {
            startPlayback(recommendedSound, startPlaybackMs, awaitDurationMs)
            audioPlayer.setVolume(recommendedSound.volume)
        }
    }

    private fun playRecommendedSoundAndSeekTo(startPlaybackMs: Long) {
        val recommendedSound = appliedRecommendedSound
        if (recommendedSound != null) {
            startPlayback(
                recommendedSound,
                recommendedSound.getStartOnSourceMs(),
                durationHelper.getTotalDuration()
            )
            audioPlayer.setVolume(recommendedSound.volume)
            // The seek target is an offset into the source audio. For example, a startPlaybackMs
            // of 2000 and a source start of 5000 seek to 7000.
            audioPlayer.seekTo(startPlaybackMs + recommendedSound.getStartOnSourceMs())
        }
    }

    private fun playRecommendedSoundFromCurrentPosition() {
        val recommendedSound = appliedRecommendedSound
        // With no recommended sound, the 0 start is never used for audio, and only the video
        // restarts.
        playRecommendedSound(
            recommendedSound?.getStartOnSourceMs() ?: 0L,
            durationHelper.getTotalDuration()
        )
    }

    private fun prepareInitialCaptions(list: List<VideoRecordRange>) {
        val isProcessingAvailable =
            captionsProcess.captionsProcessor.getCaptionsProcessingValidationType(list) ==
                CaptionProcessingValidationType.AVAILABLE
        // Caption processing runs only if the license allows closed captions, no PiP is applied,
        // the validator reports AVAILABLE for these ranges, and the AutoCut flag for captions is
        // not set.
        supportsCaptionsProcessing = FenriroLicenseManager.license.supportsClosedCaptions &&
            !isPipApplied &&
            isProcessingAvailable &&
            !effectsRepository.isAutoCutFlagUserForClosedCaptionsProcessing()
        Log.d("CaptionsProcessor", "Supports caption processing = $supportsCaptionsProcessing")
        if (supportsCaptionsProcessing) {
            // EmptyCoroutineContext adds nothing, so viewModelScope's own dispatcher is used. The
            // job is cancelled when the view model is cleared.
            viewModelScope.launch(EmptyCoroutineContext) {
                captionsProcess.startProcessing(list)
            }
        }
    }

    internal fun putBlurEffect(
        parcelUuid: ParcelUuid,
        maskBitmap: Bitmap,
        coordinatesParams: ObjectEffectCoordinatesParams,
        startOnTimelineMs: Long,
        effectDurationMs: Long,
        timelineIndex: Int,
        creationTimestampMs: Long,
        title: String,
        titleIndex: Int,
        type: String,
        squareSize: Int,
    ): VisualTimedEffect? {
        // An unrecognised shape type returns null before any effect is recorded or created.
        val blurEffectType = when {
            ObjectEffect.BlurEffect.ShapeType.isCircle(type) -> ObjectEffect.BlurEffect.ShapeType.Circle
            ObjectEffect.BlurEffect.ShapeType.isSquare(type) -> ObjectEffect.BlurEffect.ShapeType.Square
            else -> return null
        }
        val blurEffect = ObjectEffect.BlurEffect(
            parcelUuid,
            startOnTimelineMs,
            effectDurationMs,
            timelineIndex,
            coordinatesParams,
            creationTimestampMs,
            false,
            title,
            titleIndex,
            blurEffectType,
            maskBitmap,
            squareSize
        )
        // plus builds a new set, so observers receive a new instance. Assigning value requires the
        // main thread.
        objectsEffectsData.value = objectsEffectsData.value?.plus(blurEffect)
            ?: setOf(blurEffect)
        val params = RectParams()
        params.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )
        // Timeline values are narrowed to Int, so they must stay within Int range, about 24.8 days
        // in milliseconds.
        return createVisualTypedEffect(
            VideoEffectsHelper.createBlurEffect(parcelUuid.uuid, maskBitmap, params, squareSize),
            startOnTimelineMs.toInt(),
            effectDurationMs.toInt()
        )
    }

    private fun putCaptionsEffect(
        parcelUuid: ParcelUuid,
        caption: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        coordinatesParams: ObjectEffectCoordinatesParams,
        startOnTimelineMs: Long,
        effectDurationMs: Long,
        timelineIndex: Int,
        creationTimestampMs: Long
    ): VisualTimedEffect {
        // This RectParams is handed to the drawable first and filled with coordinates afterwards.
        val captionCoordinates = RectParams()
        val drawable =
            VideoEffectsHelper.createCaptionsEffect(parcelUuid.uuid, caption, captionCoordinates)
        val textEffect = ObjectEffect.TextEffect(
            parcelUuid,
            startOnTimelineMs,
            effectDurationMs,
            timelineIndex,
            coordinatesParams,
            creationTimestampMs,
            appearanceParams,
            caption,
            true
        )
        // transformationMatrix is a single instance, reused by every put call in this view model.
        captionCoordinates.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )
        objectsEffectsData.value = objectsEffectsData.value?.plus(textEffect)
            ?: setOf(textEffect)
        return createVisualTypedEffect(drawable, startOnTimelineMs.toInt(), effectDurationMs.toInt())
    }

    internal fun putStickerEffect(
        parcelUuid: ParcelUuid,
        stickerUri: Uri,
        coordinatesParams: ObjectEffectCoordinatesParams,
        title: String,
        startOnTimelineMs: Long,
        effectDurationMs: Long,
        timelineIndex: Int,
        creationTimestampMs: Long,
        isHiRes: Boolean,
        hiResUrl: String
    ): VisualTimedEffect {
        // The set is copied before it is changed, so the value observers already hold is not
        // mutated. When nothing has been set yet, LinkedHashSet keeps insertion order.
        val effects = objectsEffectsData.value?.toMutableSet() ?: LinkedHashSet()
        val stickerCoordinates = RectParams()
        val drawable =
            VideoEffectsHelper.createGifEffect(parcelUuid.uuid, stickerUri, stickerCoordinates)
        val sticker = ObjectEffect.StickerEffect(
            parcelUuid,
            startOnTimelineMs,
            effectDurationMs,
            timelineIndex,
            coordinatesParams,
            creationTimestampMs,
            stickerUri,
            isHiRes,
            title,
            hiResUrl,
        )
        stickerCoordinates.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )
        effects.add(sticker)
        objectsEffectsData.value = effects
        // A sticker added in low resolution starts loading its high-resolution version from
        // hiResUrl.
        if (!isHiRes) {
            loadHiResGif(parcelUuid, stickerUri, hiResUrl)
        }
        return createVisualTypedEffect(drawable, startOnTimelineMs.toInt(), effectDurationMs.toInt())
    }

}
