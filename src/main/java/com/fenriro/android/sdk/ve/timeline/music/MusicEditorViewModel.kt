/*
 * Drives a music and voice-over editing screen on top of the timeline base view model. It keeps
 * the list of music effects, copies every change into effectsRepository and the video player, and
 * exposes LiveData for the view state, trim range, seek position, fade settings and one-shot
 * events. The ViewState values govern recording: startVoiceRecording prepares the recorder,
 * closeWithConfirmation and beginRecording mute playback and launch the start coroutine, and
 * stopVoiceRecording launches the save coroutine and restores volumes. resetToEditMode and
 * cancelRecording return to EDIT_MUSIC. setMusicEffects snapshots the effects into
 * originalEffects, and saveInitialVolumes does the same for the volumes; containsChanges,
 * revertChanges, isEffectFile and saveSession compare against these snapshots.
 */
package com.fenriro.android.sdk.ve.timeline.music

import android.content.Context
import android.content.Intent
import android.os.RemoteException
import android.util.Log
import android.util.Range
import androidx.core.net.toFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.android.sdk.ve.timeline.TimelineBaseViewModel
import com.fenriro.android.sdk.ve.timeline.domain.TimelineEffectEditorAction
import com.fenriro.android.sdk.ve.timeline.music.data.MusicEffectTimelineEditorAction
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.effects.recalculated
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.processing.Equalizer
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.data.VoiceRecorderErrorListener
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.VoiceRecord
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.notEqual
import com.fenriro.sdk.veui.domain.effects.recalculateEffect
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fenriro.android.sdk.ve.timeline.actions.ActionsProvider
import com.fenriro.android.sdk.ve.timeline.equalizer.EqualizerEffectItem
import com.fenriro.android.sdk.ve.timeline.errors.MusicEditorError
import com.fenriro.android.sdk.ve.timeline.model.ActionButtonModel
import com.fenriro.android.sdk.ve.timeline.musiceditor.EqualizerEffectsHandler
import com.fenriro.android.sdk.ve.timeline.musiceditor.MusicEditorConfig
import com.fenriro.android.sdk.ve.timeline.musicplayer.EditMusicPlayer
import com.fenriro.android.sdk.ve.timeline.musicui.RecordingEvent
import com.fenriro.android.sdk.ve.timeline.musicui.toBundle
import com.fenriro.android.sdk.ve.timeline.recording.VoiceRecordingError
import com.fenriro.android.sdk.ve.timeline.timelineui.TimelineAlert
import com.fenriro.android.sdk.ve.timeline.trimmer.TrimmerData

/**
 * Constructor parameters without val or private val are only forwarded to TimelineBaseViewModel;
 * the rest are kept for the editing, recording and equalizer features.
 */
internal class MusicEditorViewModel(
    context: Context,
    videoPlayerProvider: VideoPlayerProvider,
    maskRenderFactory: IMaskRendererFactory,
    effectRepository: EffectsRepository,
    mediaSizeResolver: MediaSizeResolver,
    mediaResolutionProvider: MediaResolutionProvider,
    vibrationManager: VibrationManager,
    timelineDurationFormatter: DurationFormatter,
    sessionHelper: EditorSessionHelper,
    playerScaleType: PlayerScaleType,
    aspectRatioProvider: AspectRatioProvider,
    thumbAspectProvider: ThumbAspectProvider,
    private val musicEditorConfig: MusicEditorConfig,
    val editMusicPlayer: EditMusicPlayer,
    val trimmerDurationFormatter: DurationFormatter,
    private val actionsProvider: ActionsProvider,
    val trackDataValidator: TrackDataValidator,
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    val musicDataExtractor: MusicDataExtractor,
    val voiceRecorder: VoiceRecorder,
    val draftManager: DraftManager,
    val equalizer: Equalizer,
    private val equalizerEffectsHandler: EqualizerEffectsHandler,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    private val audioTrackHolder: AudioTrackHolder,
    thumbCollectorsCache: ThumbCollectorsCache,
    private val pipVolumeParamsProvider: AdvancedAudioVolumeParamsProvider,
) : TimelineBaseViewModel<EditorMusicEffect>(
    context,
    videoPlayerProvider,
    maskRenderFactory,
    effectRepository,
    sessionHelper,
    mediaSizeResolver,
    vibrationManager,
    timelineDurationFormatter,
    mediaResolutionProvider,
    playerScaleType,
    aspectRatioProvider,
    thumbAspectProvider,
    thumbCollectorsCache,
) {
    // Millisecond range inside the selected track's source, derived in setTrimRange from a
    // percentage range.
    private val trimRange = MutableLiveData<LongRange>()
    // Millisecond position inside the selected track's source, derived in setSeekPosition from a
    // percentage.
    private val seekPosition = MutableLiveData<Long>()
    // Timeline position captured by beginRecording; retakeVoiceRecord seeks the player back to it.
    var startPosition = 0
    // Timeline position captured when startRecordingSession begins saving a take.
    var recordingOffset = 0

    /**
     * Is all audio effects applied to the [MusicEditorViewModel] before edit session
     */
    private var originalEffects: List<EditorMusicEffect> = listOf()
    // The current voice take. resetToEditMode moves it onto the timeline; discard, retake, cancel
    // and deleteVoiceRecordAsync clear it. hasVoiceRecord reports whether one is held.
    var voiceRecord: VoiceRecord? = null

    // RecordingEvent(true, offset) is sent when a take starts, and RecordingEvent(false, offset)
    // when it stops.
    private val viewEvents = MutableLiveData<Event<RecordingEvent>>()
    // setViewState writes synchronously, while returnToEditMusic, retakeVoiceRecord and
    // cancelRecording use postValue, so their state arrives on a later main-thread pass.
    private val viewState = MutableLiveData(ViewState.EDIT_MUSIC)
    // Mirrors viewState.
    private val currentViewState: LiveData<ViewState> =
        MediatorLiveData<ViewState>().also { mediatorLiveData ->
            mediatorLiveData.addSource(viewState, ViewStateObserver(mediatorLiveData))
        }

    // Emits true when back is pressed in EDIT_MUSIC.
    private val closeEvent = MutableLiveData<Event<Boolean>>()

    // Both initial volumes stay 1F until saveInitialVolumes reads them from the repository;
    // revertChanges restores them and containsVolumeChanges compares against them.
    private var initialOriginalVolume = 1F
    private var initialAdditionalVolume = 1F
    // Last original video volume set through setOriginalVolume or saveInitialVolumes.
    private val originalVolumeLive = MutableLiveData<Float>()

    // Fade and volume edits from the sheet; setTrimRange and the fade setters write here, and
    // fadeLiveData merges it with the selected track.
    private val fadeState = MutableLiveData<TrimmerData>()
    private val fadeLiveData: MediatorLiveData<TrimmerData>
    // Public so the recording and deletion paths, including the coroutine helpers given this view
    // model, can report errors.
    val errorEvents = MutableLiveData<Event<MusicEditorError>>()

    // Holds the equalizer job that is running; applyEqualizerEffect cancels it before starting a
    // new one.
    private var equalizerJob: Job? = null

    // On a recorder failure it reports StartFailed with postValue, logs a message chosen by
    // exception type, and cancels the recording. Cancelling removes any take and returns to
    // EDIT_MUSIC.
    private val recordErrorListener = object : VoiceRecorderErrorListener {
        override fun onError(e: Throwable) {
            errorEvents.postValue(Event(VoiceRecordingError.StartFailed))
            handleRecordingError(e)
            cancelRecording()
        }

    }
    // Registered with the repository in setMusicEffects and removed in onCleared, so repository
    // changes to music effects reach the player.
    private val musicEffectsCallback: (List<MusicEffect>) -> Unit = { effects ->
        videoPlayer?.setMusicEffects(effects)
    }

    // Null outside a volume gesture; otherwise it holds whether playback was running when the
    // gesture began, so handleVolumeChanges knows whether to resume.
    private var playStateBeforeVolumeChange: Boolean? = null

    // Equalizer presets shown to the view, owned by the equalizer handler.
    private val timelineActions: LiveData<List<EqualizerEffectItem>> =
        equalizerEffectsHandler.getTimelineActions()

    // Runs after the field initializers above, so selectedEffectData and fadeState already exist
    // when they are added as sources.
    init {
        // The fade state follows both the sheet's edits and the selected track.
        fadeLiveData = MediatorLiveData<TrimmerData>().also { mediatorLiveData ->
            mediatorLiveData.addSource(fadeState, PlaybackStateObserver(mediatorLiveData))
            mediatorLiveData.addSource(selectedEffectData, EffectToStateMapper(mediatorLiveData))
        }
    }

    val logTag = "MusicEditorViewModel"
    // Trimming is always offered by this editor.
    val supportsTrimming: Boolean
        get() = true
    // Number of timeline rows comes from the editor config.
    override val timelineCount = musicEditorConfig.timelineCount
    override val collectorKey = "MusicEditor"

    // Choosing a track on the timeline makes it the one the sheets edit.
    override fun applyEffect(effect: EditorMusicEffect) = setSelectedEffect(effect)

    // Leaves recording or editing and returns to the music list: it deselects, frees the recorder,
    // commits any pending take and rewinds playback.
    fun resetToEditMode() {
        clearSelectedEffect()
        releaseRecorder()
        // Done keeps the take: it goes on the timeline.
        voiceRecord?.let { record ->
            voiceRecord = null
            // The take is copied to a local and the field cleared first, so a second call or a
            // later discard cannot add or delete the same take again.
            viewModelScope.launch(CoroutineDispatcherProvider.IO) { addVoiceRecordCoroutine(record) }
        }
        // Moves playback back to position 0 before showing the music list.
        setVideoPosition(0, true, false)
        setViewState(ViewState.EDIT_MUSIC)
    }

    // Adjusts the effect's timing to the speed changes held in the repository.
    fun recalculateEffect(effect: EditorMusicEffect): EditorMusicEffect {
        return effect.recalculateEffect(effectsRepository.effects.speedStack)
    }

    // Reasons why a new track cannot be added at the current position, checked in order; the first
    // match wins and null means adding is allowed. Example with maxTrackCount 3: three effects
    // give TrackLimit. Otherwise, with videoDuration 10000, offset 9500 and minEffectDurationMs
    // 1000, the remaining 500 gives NotEnoughDuration. Otherwise NoFreeLine is returned when no
    // row has minEffectDurationMs free at the offset.
    override val blockingError: TimelineAlert?
        get() {
            // With no known playback position the checks assume the start of the video.
            val offset = videoPosition.value ?: 0
            return when {
                effects.size >= musicEditorConfig.maxTrackCount -> VoiceRecordingError.TrackLimit
                videoDuration - offset < musicEditorConfig.minEffectDurationMs -> TimelineAlert.NotEnoughDuration
                getTimelineIndicesAt(
                    effects,
                    offset.toLong(),
                    musicEditorConfig.minEffectDurationMs
                ).isEmpty() -> TimelineAlert.NoFreeLine
                else -> null
            }
        }

    // Whether the current video ranges use picture-in-picture.
    val isPipApplied: Boolean
        get() {
            return videoRanges.isPipApplied()
        }

    fun releaseRecorder() {
        voiceRecorder.release()
    }

    /**
     * Shifts all audio effects on the timeline by passed [topOffset].
     */
    override fun applyExcessLines(
        topOffset: Int,
        effects: List<EditorMusicEffect>
    ): List<EditorMusicEffect> {

        // Moves every effect up by topOffset rows, for example from row 5 to row 3 with topOffset
        // 2. Results are built with copy, not by changing the inputs.
        return effects.map { effect ->
            effect.copy(timelineIndex = effect.timelineIndex - topOffset)
        }
    }

    // Does nothing without a selected track. A checked preset is switched off, by passing null. An
    // unchecked one is provided and cast, and a provider result that is not an EqualizerEffect
    // also becomes null.
    fun toggleEqualizer(checkableEffect: CheckableEffect) {
        selectedEffect?.let { current ->
            val equalizerEffect = if (checkableEffect.checked) {
                null
            } else {
                checkableEffect.effect.provider?.provide() as? EqualizerEffect
            }
            // The handler learns the selection before the effect is applied, so the preset list
            // reflects the choice at once.
            equalizerEffectsHandler.selectEqualizer(equalizerEffect)
            applyEqualizerEffect(current, equalizerEffect)
        }
    }

    // Back behaviour depends on the mirrored view state. During an active take it stops and keeps
    // the recording. In a recording state with no take running, or after stopping, it cancels.
    // From volume editing it returns to the music list.
    fun onBackPressed() {
        when (currentViewState.value) {
            ViewState.EDIT_MUSIC -> {
                clearSelectedEffect()
                closeEvent.value = Event(true)
            }
            ViewState.START_VOICE_RECORDING -> {
                if (isVoiceRecording()) {
                    stopVoiceRecording()
                    clearSelectedEffect()
                    setViewState(ViewState.STOP_VOICE_RECORDING)
                } else {
                    cancelRecording()
                }
            }
            ViewState.STOP_VOICE_RECORDING -> cancelRecording()
            ViewState.EDIT_VIDEO_VOLUME -> returnToEditMusic()
            // Reached only before the mirror has received a state.
            null -> Log.w("MusicEditorViewModel", "Unhandled state - ${currentViewState.value}")
        }
    }

    // Logs the error with a message chosen by exception type. The branches are tested in order,
    // and any other throwable falls to the buffering message.
    fun handleRecordingError(e: Throwable) {
        logError(
            e,
            when (e) {
                is IllegalArgumentException -> "Set null or wrong AudioAttributes in AudioRecord or set null or wrong AudioFormat in AudioRecord or set wrong  audio source in AudioRecord or set invalid buffer size in AudioRecord or session ID in AudioRecord or unsupported channel configuration in AudioRecord or unsupported deprecated configuration in AudioRecord or set invalid audio source in AudioRecord or set invalid sample rate in AudioRecord or Unsupported sample encoding (Should be ENCODING_PCM_8BIT, ENCODING_PCM_16BIT, or ENCODING_PCM_FLOAT) or no valid capture preset in AudioAttributes argument in AudioRecord"
                is UnsupportedOperationException -> "Parameters set on the AudioRecord.Builder is incompatible, or they are not supported by the device, or the device was not available."
                is IllegalStateException -> "startRecording() called on an uninitialized AudioRecord or stop() called on an uninitialized AudioRecord."
                is RemoteException -> "Error talking to AudioService when handling full submix volume."
                is IOException -> "Error occurs when AudioRecord tried to get active microphones."
                else -> "Error occurs while buffering audio data."
            }
        )
    }

    /**
     * Requests music track content for the passed [action].
     */
    fun requestTrackContent(
        context: Context,
        action: TimelineEffectEditorAction
    ): ContentFeatureProvider.Result<TrackData>? {
        // AddTrack asks for tracks, AddEffect for sound effects, and any other action for all
        // types.
        val trackType = when (action) {
            is MusicEffectTimelineEditorAction.AddTrack -> TrackType.TRACK
            is MusicEffectTimelineEditorAction.AddEffect -> TrackType.EFFECT
            else -> TrackType.ALL
        }

        // Passes the selected track (null when none), the minimum effect length and the video
        // duration so the picker can limit its choices.
        val bundle = ProvideTrackContract.createBundle(
            trackType,
            selectedEffect?.toBundle(),
            musicEditorConfig.minEffectDurationMs,
            videoDuration
        )

        // Returns whatever the provider returns, which may be null.
        return musicTrackProvider.requestContent(context, bundle)
    }

    fun cancelEqualizerJob() {
        equalizerJob?.cancel()
    }

    // Only the latest request stays active: the previous job is cancelled before the new IO job
    // starts.
    fun applyEqualizerEffect(effect: EditorMusicEffect, equalizerEffect: EqualizerEffect?) {
        cancelEqualizerJob()
        equalizerJob = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            applyEqualizerCoroutine(effect, equalizerEffect)
        }
    }

    /**
     * Applies effects that passed to playback
     */
    override fun setMusicEffects(musicEffects: List<MusicEffect>) {
        // Entries that are not EditorMusicEffect are dropped before anything is stored.
        val musicEffects = musicEffects.filterIsInstance<EditorMusicEffect>()
        // Original audio effects are kept to revert changes
        originalEffects = musicEffects
        setEffectListInternal(musicEffects)

        // From here on, repository changes to music effects are pushed to the player.
        effectsRepository.addMusicEffectsCallback(musicEffectsCallback)
        videoPlayer?.setMusicEffects(musicEffects)

        // Wave data is extracted on IO one effect at a time, and each result replaces its effect
        // on the main dispatcher, so the timeline fills in gradually.
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            musicEffects.forEach { musicEffect ->
                val effectWithWaveData = getMusicEffectWithWaveData(musicEffect)
                withContext(CoroutineDispatcherProvider.main) {
                    updateEffect(effectWithWaveData)
                }
            }
        }
    }

    // Clears only the timeline list; the repository and the player keep their effects.
    fun clearEffects() {
        setEffectListInternal(emptyList())
    }

    // Stores the volume for added sources, rebuilds the video ranges with it, and hands the ranges
    // back to the player.
    fun setAdditionalVolume(volume: Float) {
        effectsRepository.additionalAudioVolume = volume
        videoRanges = applyAdditionalAudioVolume(videoRanges, volume)
        videoPlayer?.setVideoRanges(videoRanges, 0)
    }

    // Applies the original video volume to the repository, the player and the observers.
    fun setOriginalVolume(volume: Float) {
        effectsRepository.originalVideoVolume = volume
        videoPlayer?.setVolume(volume)
        originalVolumeLive.value = volume
    }

    val config: MusicEditorConfig get() = musicEditorConfig
    fun getOriginalVolumeLive(): LiveData<Float> = originalVolumeLive
    fun getViewStateLive(): LiveData<ViewState> = currentViewState
    fun getViewEvents(): LiveData<Event<RecordingEvent>> = viewEvents
    fun getCloseEvents(): LiveData<Event<Boolean>> = closeEvent
    fun getTrimRangeLive(): LiveData<LongRange> = trimRange
    fun hasVoiceRecord(): Boolean = voiceRecord != null
    fun getSeekPositionLive(): LiveData<Long> = seekPosition
    fun getFadeLiveData(): MediatorLiveData<TrimmerData> = fadeLiveData
    fun getTimelineActions(): LiveData<List<EqualizerEffectItem>> = timelineActions
    // Computed on each call from the current video ranges.
    fun getPipVolumeParams(): AdvancedAudioVolumeParams = pipVolumeParamsProvider.provide(videoRanges)

    // Minimum effect length as a fraction of the selected source. For example, 2000 ms over a
    // 10000 ms source gives 0.2. It gives 0 when the source is not longer than the minimum or
    // nothing is selected.
    fun getMinDurationRatio(): Float {
        return selectedEffectData.value?.let { effect ->
            if (musicEditorConfig.minEffectDurationMs < effect.sourceDurationMs) {
                musicEditorConfig.minEffectDurationMs.toFloat() / effect.sourceDurationMs
            } else {
                0f
            }
        } ?: 0f
    }

    // Example: 2500 ms in a 10000 ms source gives 0.25. With no selection, or a zero duration, it
    // gives 0.
    fun getRelativePosition(msPos: Long): Float {
        val duration = selectedEffect?.sourceDurationMs?.toFloat() ?: 0F
        return if (duration > 0F) msPos / duration else 0F
    }

    fun onTimelineActionStarted() {
        // Gives haptic feedback when a drag or tap on the timeline begins.
        makeOneShotVibration(musicEditorConfig.vibrationDurationMs)
    }

    // The recorder is prepared only while no take is being recorded; otherwise the call does nothing.
    fun startVoiceRecording() {
        if (!isVoiceRecording()) {
            voiceRecorder.prepare(recordErrorListener)
            setViewState(ViewState.START_VOICE_RECORDING)
        }
    }

    // Deletes the take's file and forgets the take. It does not touch the repository, so
    // retakeVoiceRecord and cancelRecording remove the effect first.
    fun discardVoiceRecord() {
        voiceRecord?.let { deleteRecordedFile(it) }

        voiceRecord = null
    }

    // The previous levels are integer system volumes converted with asSystemAudioVolume. When
    // either is present, the change is wrapped in handleVolumeChanges so playback pauses and then
    // resumes if it was running. With both null nothing happens.
    fun discardVolumes(
        previousOriginalVolume: Int?,
        previousAdditionalVolume: Int?,
    ) {
        val hasChanges = previousOriginalVolume != null || previousAdditionalVolume != null

        if (hasChanges) {
            handleVolumeChanges(true)
        }

        previousOriginalVolume?.let { setOriginalVolume(it.asSystemAudioVolume()) }
        previousAdditionalVolume?.let { setAdditionalVolume(it.asSystemAudioVolume()) }

        if (hasChanges) {
            handleVolumeChanges(false)
        }
    }

    // File.delete reports failure by returning false, not by throwing. Only a RuntimeException
    // such as a SecurityException is caught; it sends DeleteFileFailed and is logged.
    fun deleteRecordedFile(record: VoiceRecord) {
        try {
            File(record.voiceRecordingFilepath).delete()
        } catch (e: RuntimeException) {
            errorEvents.value = Event(VoiceRecordingError.DeleteFileFailed)
            Log.w("MusicEditorViewModel", e)
            logError(e, "Deleting the output file caused an exception")
        }
    }

    // Uses postValue, so it may be called off the main thread.
    fun returnToEditMusic() {
        viewState.postValue(ViewState.EDIT_MUSIC)
    }

    // The field is cleared at once so later calls see no take, and the file is removed on IO.
    // Failures are not reported, unlike deleteRecordedFile.
    fun deleteVoiceRecordAsync() {
        val record = voiceRecord ?: return
        voiceRecord = null

        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            File(record.voiceRecordingFilepath).delete()
        }
    }

    // Throws away the take, including its repository entry and file, and seeks back to where it
    // began so recording can start again.
    fun retakeVoiceRecord() {
        voiceRecord?.let { effectsRepository.removeMusicEffect(it.id) }
        discardVoiceRecord()

        videoPlayer?.seekTo(startPosition)
        viewState.postValue(ViewState.START_VOICE_RECORDING)
    }

    // Progress is rounded to the nearest whole number before seeking the preview player.
    fun seekTo(progress: Float) {
        editMusicPlayer.seekTo(progress.roundToInt())
    }

    // Progress is a percentage: 25 over a 30000 ms source gives 7500 ms. With nothing selected the
    // position is 0.
    fun setSeekPosition(progress: Float) {
        val effect = selectedEffectData.value
        val duration = ((effect?.sourceDurationMs ?: 0L) * progress / 100).roundToLong()
        seekPosition.value = duration
    }

    // contentRange is in percent of the selected source. Example: with a 60000 ms source and a
    // range of 10 to 50, the trim range is 6000..30000 and the fade is recalculated for 24000 ms.
    fun setTrimRange(contentRange: Range<Float>) {
        editMusicPlayer.setTrimRange(contentRange)

        val duration = selectedEffectData.value?.sourceDurationMs ?: 0L
        val start = contentRange.lower * duration / 100
        val end = contentRange.upper * duration / 100
        trimRange.value = LongRange(start.toLong(), end.toLong())

        // The fade is refit only after fadeLiveData has a value; the preview player receives it
        // before fadeState is updated.
        fadeLiveData.value?.let { state ->
            val fadeDuration = (end - start).toLong()
            val calculated = state.fadeEffect.recalculated(fadeDuration)
            editMusicPlayer.setFadeEffect(calculated)

            fadeState.value = state.copy(fadeEffect = calculated, durationMs = fadeDuration)
        }
    }

    // Uses setValue, so callers must be on the main thread.
    fun setViewState(viewState: ViewState) {
        this.viewState.value = viewState
    }

    // Switches to the stopped state, tells the view where the take ended, then saves it.
    fun stopVoiceRecording() {
        setViewState(ViewState.STOP_VOICE_RECORDING)
        val offset = videoPosition.value ?: 0
        viewEvents.value = Event(RecordingEvent(false, offset))
        startRecordingSession()
    }

    // Volume restore runs on Main and saving runs on IO as two separate coroutines.
    fun startRecordingSession() {
        recordingOffset = videoPosition.value ?: 0

        viewModelScope.launch(CoroutineDispatcherProvider.main) {
            applyVolumeMode(false)
        }

        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            SaveVoiceRecordingCoroutine(this@MusicEditorViewModel)(this)
        }
    }

    // The speed-adjusted copy is checked by updateEffect. Only when it is accepted is it stored in
    // the repository; the result tells the caller which happened.
    fun applyEffectIfValid(effect: EditorMusicEffect): Boolean {
        val copied = effect.recalculateEffect(effectsRepository.effects.speedStack)
        val isApplied = updateEffect(copied)

        if (isApplied) {
            effectsRepository.addMusicEffect(copied)
        }
        return isApplied
    }

    // Updates the timeline copy and makes its equalizer the handler's current one.
    fun updateEqualizer(effect: EditorMusicEffect) {
        updateEffect(effect)
        equalizerEffectsHandler.setCurrentEqualizer(effect.equalizerEffect)
    }

    // Ignored until fadeLiveData has a value; the preview player gets the new fade immediately,
    // and setFadeOutDuration follows the same pattern.
    fun setFadeInDuration(duration: Int) {
        fadeLiveData.value?.let { state ->
            val fadeEffect = state.fadeEffect.copy(fadeInDurationMs = duration.toLong())
            fadeState.value = state.copy(fadeEffect = fadeEffect)
            editMusicPlayer.setFadeEffect(fadeEffect)
        }
    }

    fun setFadeOutDuration(duration: Int) {
        fadeLiveData.value?.let { state ->
            val fadeEffect = state.fadeEffect.copy(fadeOutDurationMs = duration.toLong())
            fadeState.value = state.copy(fadeEffect = fadeEffect)
            editMusicPlayer.setFadeEffect(fadeEffect)
        }
    }

    // Stores the volume in the fade state and applies it to the preview player.
    fun setFadeVolume(volume: Float) {
        fadeLiveData.value?.let { state ->
            fadeState.value = state.copy(volume = volume)
            editMusicPlayer.setVolume(volume)
        }
    }

    // True when no original effect has the same uuid, so it was added during this session.
    override fun isEffectFile(effect: EditorMusicEffect): Boolean {
        return originalEffects.firstOrNull { it.uuid == effect.uuid } == null
    }

    /**
     * Sets proper start and end position for the audio effect.
     *
     * @param range - the new range of the audio effect
     */
    fun setPositionOf(range: Range<Float>) {
        // Range is in percent of the source. Example: 25 to 75 of 20000 ms starts at 5000 ms with
        // 10000 ms left, which getTimeToNextEffect turns into the duration for the track's row and
        // start.
        val effect = selectedEffectData.value ?: return
        val newStartPosition = range.lower * effect.sourceDurationMs / 100
        val timeLeft = (range.upper * effect.sourceDurationMs / 100 - newStartPosition).roundToLong()

        val duration = getTimeToNextEffect(
            effect.timelineIndex,
            effect.startOnTimelineMs,
            timeLeft
        )

        // Without fade state, the track gets an empty fade and volume 1F.
        val fadeEffect = fadeLiveData.value?.fadeEffect ?: FadeEffect.EMPTY

        val copied = effect.copy(
                startOnSourceMs = newStartPosition.roundToLong(),
                volume = fadeLiveData.value?.volume ?: 1F,
                normalSpeedEffectDurationMs = duration,
                fadeEffect = fadeEffect,
            ).recalculateEffect(effectsRepository.effects.speedStack)
        // When the effect is accepted, the equalizer handler is synced to it.
        if (applyEffectIfValid(copied)) {
            updateEqualizer(copied)
            effectsRepository.addMusicEffect(copied)
        }
    }

    // Restores the repository's effects and both volumes, and the player's original volume, from
    // the snapshots. It then deletes files of effects that are not among the originals.
    fun revertChanges() {
        effectsRepository.musicEffects = originalEffects
        effectsRepository.originalVideoVolume = initialOriginalVolume
        effectsRepository.additionalAudioVolume = initialAdditionalVolume

        videoPlayer?.setVolume(initialOriginalVolume)

        val originalEffectIds = originalEffects.map(EditorMusicEffect::uuid)
        effects
            .filter { effect -> effect.uuid !in originalEffectIds }
            .forEach { effect -> deleteEffectFile(effect) }
    }

    // Must run before editing so revertChanges and containsVolumeChanges have a baseline.
    fun saveInitialVolumes() {
        initialOriginalVolume = effectsRepository.originalVideoVolume
        initialAdditionalVolume = effectsRepository.additionalAudioVolume
        originalVolumeLive.value = initialOriginalVolume
    }

    // Changes are a volume difference, a different count, or any pair that differs by position.
    // Example: the same two effects in swapped order count as a change when notEqual reports a
    // difference for either pair.
    fun containsChanges(): Boolean {
        if (containsVolumeChanges()) {
            return true
        }
        if (effects.size != originalEffects.size) {
            return true
        }
        return effects.asSequence()
            .zip(originalEffects.asSequence())
            .any { (current, original) -> current.notEqual(original) }
    }

    fun containsVolumeChanges(): Boolean {
        return effectsRepository.originalVideoVolume != initialOriginalVolume ||
            effectsRepository.additionalAudioVolume != initialAdditionalVolume
    }

    // Commits the timeline to the repository and writes the effects and both volumes to the
    // session file.
    fun saveSession() {
        effectsRepository.musicEffects = effects
        val sessionFile = sessionHelper.sessionParamsFile
        val seriazableEffects: List<SerializableMusicEffectParams> =
            SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(
                effects
            )
        SessionJsonSerializer.serializeMusicEffects(sessionFile, seriazableEffects)
        SessionJsonSerializer.serialize(sessionFile, effectsRepository.originalVideoVolume)
        SessionJsonSerializer.serializeAdditionalSourceVolume(
            sessionFile,
            effectsRepository.additionalAudioVolume
        )

        // Originals removed in this session lose their files, except one whose source is the
        // current audio track's local file.
        val currentEffectsUri = effects.map { it.uuid }
        originalEffects.filter { !currentEffectsUri.contains(it.uuid) }
            .forEach {
                if (it.sourceUri != audioTrackHolder.audioTrackData.value?.localUri) {
                    deleteEffectFile(it)
                }
            }
    }

    // Starts a take only when enough video is left: with videoDuration 10000, offset 9000 and
    // minVoiceDurationMs 2000, the 1000 ms left gives InvalidDuration.
    fun closeWithConfirmation() {
        val timelineOffset = videoPosition.value ?: 0
        val cantTrim =
            videoDuration - timelineOffset < musicEditorConfig.minVoiceDurationMs

        if (cantTrim) {
            errorEvents.value = Event(VoiceRecordingError.InvalidDuration)
        } else {
            beginRecording()
            clearSelectedEffect()
            viewEvents.value = Event(RecordingEvent(true, timelineOffset))
        }
    }

    // The start position is recorded and all sound is muted on the calling thread before the IO
    // start coroutine runs.
    fun beginRecording() {
        startPosition = videoPosition.value ?: 0
        applyVolumeMode(true)

        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            StartVoiceRecordingCoroutine(this@MusicEditorViewModel)(this)
        }
    }

    // Removes the take from the repository and deletes its file. It then frees the recorder,
    // rewinds and returns to the music list.
    fun cancelRecording() {
        voiceRecord?.let { effectsRepository.removeMusicEffect(it.id) }
        discardVoiceRecord()
        releaseRecorder()
        setVideoPosition(0, true, false)
        viewState.postValue(ViewState.EDIT_MUSIC)
    }

    // The provider gets only a weak reference, so it does not keep the fragment alive.
    fun onCreate(hostFragment: WeakReference<Fragment>) {
        musicTrackProvider.init(hostFragment)
    }

    // Passes the returned intent to the provider, which calls block with the parsed track.
    fun handleTrack(
        hostFragment: WeakReference<Fragment>,
        intent: Intent,
        block: (TrackData) -> Unit
    ) {
        musicTrackProvider.handleResult(hostFragment, intent, block)
    }

    // The track is placed at the playback position on IO and added on Main, then again with its
    // wave data.
    fun importTrack(track: TrackData) {
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            addToTrackListCoroutine(track)
        }
    }

    // Adds without the validity check of applyEffectIfValid and syncs the equalizer handler.
    fun addEffect(effect: EditorMusicEffect) {
        setEffectListInternal(effects + effect)
        effectsRepository.addMusicEffect(effect)
        updateEqualizer(effect)
    }

    // Wave data, possibly null, is put on the timeline's current copy when one has the same uuid,
    // so edits made while extracting are kept.
    suspend fun getMusicEffectWithWaveData(musicEffect: EditorMusicEffect): EditorMusicEffect {
        val waveData: SoundRawData? = musicDataExtractor.extractRawData(musicEffect.playUri, true)
        val timelineEffect = effects.firstOrNull { it.uuid == musicEffect.uuid }
        return (timelineEffect ?: musicEffect).copy(waveData = waveData)
    }

    // Takes the effect with the greatest title number among those whose path contains containsStr,
    // strips the prefix and adds 1. For prefix "Rec " with last title "Rec 3" and mask "%d", the
    // result is "Rec 4". With no match the number is 1. toInt throws if the rest of the title is
    // not a number.
    fun generateEffectName(maskString: String, namePrefix: String, containsStr: String): String {
        val lastEffect = effects
            .filter { it.sourceUri.path?.contains(containsStr) == true }
            .maxByOrNull { it.sourceTitle.removePrefix(namePrefix).toIntOrNull() ?: 0 }
        val nextNumber = lastEffect?.sourceTitle?.removePrefix(namePrefix)?.toInt()?.plus(1) ?: 1
        return namePrefix + String.format(maskString, nextNumber)
    }

    /*Volume Handling*/
    fun applyVolumeMode(hasVoice: Boolean) {
        // With voice, the player and every music effect are muted using zero-volume copies, while
        // the repository keeps the real volumes. Without voice, the stored volumes and effects are
        // applied again.
        if (hasVoice) {
            applyVolumesInternal(0f, 0f)

            val effectsWithCustomZeroVolume =
                effectsRepository.musicEffects.map { (it as EditorMusicEffect).copy(volume = 0F) }
            videoPlayer?.setMusicEffects(effectsWithCustomZeroVolume)
        } else {
            applyVolumesInternal(
                effectsRepository.originalVideoVolume,
                effectsRepository.additionalAudioVolume
            )
            videoPlayer?.setMusicEffects(effectsRepository.musicEffects)
        }
    }

    // Sets the player's volume and rebuilds the video ranges with the volume for added sources.
    fun applyVolumesInternal(originalVolume: Float, additionalVolume: Float) {
        // Original video volume
        videoPlayer?.setVolume(originalVolume)

        // Additional audio volume
        videoRanges = applyAdditionalAudioVolume(videoRanges, additionalVolume)
        videoPlayer?.setVideoRanges(videoRanges, 0)
    }

    // Only the first call of a gesture records the play state. Example: if playback is running,
    // the start of a drag pauses it and the end resumes it on Main; if playback is paused, it
    // stays paused. The end of a gesture clears the saved state.
    fun handleVolumeChanges(isChanging: Boolean) {
        if (playStateBeforeVolumeChange == null) {
            playStateBeforeVolumeChange = playState.value
        }

        Log.d("MusicEditorViewModel", "handleVolumeChanges. User is changing = $isChanging")

        if (isChanging) {
            setPlayState(false, true)
        } else {
            if (playStateBeforeVolumeChange == true) {
                viewModelScope.launch(Dispatchers.Main) {
                    setPlayState(true, true)
                }
            }

            playStateBeforeVolumeChange = null
        }
    }

    fun getTimelineActions(playing: Boolean): List<ActionButtonModel> {
        // While playing, only actions with category 3 are enabled; when not playing, every action
        // except category 2 is enabled.
        return actionsProvider.provide().map { action ->
            val enabled = if (playing) action.category == 3 else action.category != 2

            ActionButtonModel(action, enabled)
        }
    }

    fun getActionsFor(effect: EditorMusicEffect?): List<MusicEffectTimelineEditorAction> {
        // Tracks can be edited or deleted, voice takes also get effects, and any other type or a
        // null effect gets no actions.
        return when (effect?.type) {
            MusicEffectType.TRACK, MusicEffectType.CAMERA_TRACK -> listOf(
                MusicEffectTimelineEditorAction.Edit(),
                MusicEffectTimelineEditorAction.Delete()
            )
            MusicEffectType.VOICE -> listOf(
                MusicEffectTimelineEditorAction.Effects(),
                MusicEffectTimelineEditorAction.Edit(),
                MusicEffectTimelineEditorAction.Delete()
            )
            else -> emptyList()
        }
    }

    // Screen modes; onBackPressed and the recording methods move between them.
    enum class ViewState {
        EDIT_MUSIC,
        START_VOICE_RECORDING,
        STOP_VOICE_RECORDING,
        EDIT_VIDEO_VOLUME
    }

    /**
     * Checks that record source is not duplicated. Because different effects can have equal
     * record source.
     */
    fun isUniqueSource(effect: EditorMusicEffect): Boolean {
        // True when no other effect, compared by uuid, uses the same source URI.
        val currentEffects = effects
            .filter { it.uuid != effect.uuid }

        if (currentEffects.isEmpty()) {
            return true
        }

        return currentEffects.firstOrNull { it.sourceUri == effect.sourceUri } == null
    }

    /**
     * Checks that the trim selection is not less than the configured minimum duration
     */
    fun isRangeValid(range: Range<Float>): Boolean {
        // Range is in percent: 10 to 20 of a 20000 ms source leaves 2000 ms, which is valid when
        // it is at least minEffectDurationMs. With nothing selected the range is invalid.
        val effect = selectedEffectData.value ?: return false

        val start = range.lower * effect.sourceDurationMs
        val timeLeft = (range.upper * effect.sourceDurationMs / 100 - start / 100).roundToLong()

        return timeLeft >= musicEditorConfig.minEffectDurationMs
    }

    // The repository entry is removed before the base class drops the effect from the timeline.
    override fun removeSelectedEffect() {
        val effect = selectedEffect ?: return
        effectsRepository.removeMusicEffect(effect.uuid)

        super.removeSelectedEffect()
    }

    // Stopping when the screen is left keeps the take instead of losing it.
    fun stopRecordingIfActive() {
        if (isVoiceRecording()) {
            stopVoiceRecording()
        }
    }

    // Reads the recorder's own flag.
    fun isVoiceRecording() = voiceRecorder.isRecordingInProgress

    // Unregisters the repository callback so the repository no longer calls into this view model's
    // player.
    override fun onCleared() {
        effectsRepository.removeMusicEffectsCallback(musicEffectsCallback)
        super.onCleared()
    }

    // Removes files only when no other effect shares the source. Every file in the draft folder
    // tree whose name without extension equals the source name, or that name with the transformed_
    // prefix, is deleted. The cast throws for other effect types, and toFile throws for a URI that
    // is not a file URI.
    override fun deleteEffectFile(effect: TimedEffect) {
        (effect as EditorMusicEffect).also { musicEffect ->
            /*check that we are not going to delete sound effect file which is used more then one time */
            if (isUniqueSource(musicEffect)) {
                val sourceFileName = musicEffect.sourceUri.toFile().nameWithoutExtension
                draftManager.current.value.dir.walkTopDown().forEach { file ->
                    if (file.nameWithoutExtension == sourceFileName ||
                        file.nameWithoutExtension == "transformed_$sourceFileName"
                    ) {
                        file.delete()
                    }
                }
            }
        }
    }

    companion object
}
