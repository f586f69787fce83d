/*
 * Builds and plays auto-cut edits of recorded video ranges. It either restores themes saved in the
 * session file or asks the themes repository to generate them, then downloads the chosen theme's
 * music track and pushes the theme's visual effects and music into a shared video player. The
 * screen moves through AutoCutState values (Loading, Restoring, Presenting, Error), while
 * progress, download and retry dialogs are driven by flows and one-shot LiveData events. init must
 * run first, because it sets videos and the lateinit durationHelper that restoring effects needs.
 * prepare binds a player to a surface, releaseResources unbinds it and stops generation, and
 * saveSelectedTheme writes the result into the session and the effects repository.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import androidx.core.net.toUri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.EffectProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.toStack
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.autocut.AutoCutLoadingState
import com.fenriro.sdk.ve.data.autocut.AutoCutProcessDisposable
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutTheme
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.toMusicEffect
import com.fenriro.sdk.veui.ui.PlayState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID

/**
 * sessionHelper and editorSessionHelper have the same type; saveSelectedTheme uses
 * editorSessionHelper only for the trimmer session and sessionHelper for everything else.
 */
internal class AutoCutViewModel(
    application: Application,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val effectsRepository: EffectsRepository,
    private val autoCutThemesRepository: AutoCutThemesRepository,
    private val sessionHelper: EditorSessionHelper,
    private val aspectRatioProvider: AspectRatioProvider,
    private val editorSessionHelper: EditorSessionHelper,
    private val editorEffects: EditorEffects,
    val confirmationDialogProvider: ConfirmationDialogProvider
) : AndroidViewModel(application) {

    /**
     * Null until prepare and again after releaseResources; every use goes through a safe call, so
     * theme and music changes made without a player are only stored in fields and are pushed to
     * the next player in prepare.
     */
    private var videoPlayer: VideoPlayer? = null

    /**
     * Filled by a timer flow counting 0..100, not by the real progress of theme generation.
     */
    private val _progressState = MutableStateFlow(0)
    val progressState: StateFlow<Int> = _progressState

    private val _screenState = MutableStateFlow<AutoCutState>(AutoCutState.Loading)
    val screenState: StateFlow<AutoCutState> = _screenState
    /**
     * Starts as PLAYING and changes only on user-initiated play or pause, so the pause in onStop
     * leaves it PLAYING and restoreState can resume playback on the next onStart.
     */
    private val _playState = MutableLiveData(PlayState.PLAYING)
    val playStateData: MutableLiveData<PlayState>
        get() = _playState
    private val _downloadingDialogState = MutableLiveData<DownloadingDialogState>(DownloadingDialogState.Started)
    val downloadingDialogState: LiveData<DownloadingDialogState> = _downloadingDialogState

    /**
     * Written only by applyTheme, so it names the theme whose visual effects were last applied,
     * not one still downloading.
     */
    var selectedTheme: AutoCutTheme? = null
        private set

    /**
     * Throws NoSuchElementException if init was never called or was called with an empty list.
     */
    val firstVideoUri: Uri
        get() = videos.value.first().sourceUri

    val secondVideoUri: Uri?
        get() = videos.value.getOrNull(1)?.sourceUri

    private var _videos = MutableStateFlow<List<VideoRecordRange>>(emptyList())
    val videos: StateFlow<List<VideoRecordRange>>
        get() = _videos
    private lateinit var durationHelper: DurationHelper

    /**
     * Themes shown in the list; on restore it holds at most the first 10 saved themes, while the
     * repository keeps the full saved list.
     */
    private var autoCutThemes: List<AutoCutTheme> = emptyList()
    /**
     * Music currently given to the player and later serialized by saveSelectedTheme; replaced with
     * a single track each time a theme's download succeeds.
     */
    private var selectedMusicEffectsList: List<MusicEffect> = emptyList()

    /**
     * Generation coroutine; the progress and download jobs beside it are cancelled and replaced
     * independently.
     */
    private var processingJob: Job? = null
    private var progressJob: Job? = null
    private var downloadingJob: Job? = null

    private val _showLoadingDialog = MutableLiveData<Event<Unit>>()
    val showLoadingDialog: LiveData<Event<Unit>> = _showLoadingDialog

    private val _showTryAgainDialog = MutableLiveData<Event<Unit>>()
    val showTryAgainDialog: LiveData<Event<Unit>> = _showTryAgainDialog
    /**
     * Last theme passed to the public applyThemeWithMusic, kept so retryTheme can start its
     * download again after an error.
     */
    private var previousTheme: AutoCutTheme? = null

    private val _scrollAutoCutThemePosition = MutableLiveData<Event<Int>>()
    val scrollAutoCutThemePosition: LiveData<Event<Int>> = _scrollAutoCutThemePosition
    /**
     * Kept so stopProcessing can dispose the running generation as well as cancelling its
     * coroutine.
     */
    private var autoCutProcessDisposable: AutoCutProcessDisposable? = null

    private val context: Context
        get() = getApplication<Application>().applicationContext

    /**
     * Prefers the aspect ratio stored in the session and falls back to the provider's default when
     * none is stored.
     */
    private val aspectRatio: AspectRatio
        get() = sessionHelper.getAspectSettings()?.aspectRatio ?: aspectRatioProvider.provide()

    /**
     * durationHelper must be set before restoring, because convertToVisualTimedEffect maps saved
     * effect times through it.
     */
    fun init(video: List<VideoRecordRange>) {
        _videos.value = video
        durationHelper = DurationHelper().also {
            it.setVideoRanges(video)
        }

        val restoredThemes = SessionJsonSerializer.deserializeAutoCutThemes(sessionHelper.sessionParamsFile)
        Log.d(TAG, "Init: contains restored themes = ${restoredThemes != null}")
        if (restoredThemes != null) {
            val restoredAutoCutThemes = restoredThemes.themes.map { theme ->
                AutoCutTheme(
                    theme.trackId,
                    theme.trackName,
                    theme.subtitle,
                    theme.trackArtist,
                    theme.trackCoverUrl,
                    theme.trackUrl,
                    theme.trackDuration,
                    theme.effects.mapNotNull { convertToVisualTimedEffect(it) }
                )
            }
            autoCutThemesRepository.savedAutoCutThemes = restoredAutoCutThemes
            // Example: with 15 saved themes, the repository keeps all 15 but the list shows only
            // themes 0..9.
            autoCutThemes = restoredAutoCutThemes.take(10)
            if (autoCutThemes.isNotEmpty()) {
                // A saved index outside the shown list, such as -1 written when no theme was
                // selected, falls back to the first theme.
                val restoredTheme = autoCutThemes.getOrNull(restoredThemes.selectedThemeIndex)
                    ?: autoCutThemes.first()
                val themes = autoCutThemes.map {
                    CheckableData(it, it == restoredTheme)
                }
                // Entering Restoring before the download makes applyThemeWithMusic use its dialog
                // branch, so the user sees loading progress and errors.
                _screenState.value = AutoCutState.Restoring(themes)

                // Keep only editor music effects, starting at 0 on the timeline with full volume
                selectedMusicEffectsList = effectsRepository.musicEffects.filterIsInstance<EditorMusicEffect>()
                    .map { it.copy(startOnTimelineMs = 0L, volume = 1f) }
                _scrollAutoCutThemePosition.postValue(Event(autoCutThemes.indexOf(restoredTheme)))
                // If the first stored editor music track has the theme's trackId as its UUID, the
                // music is already local, so only the visuals are applied and the adjusted stored
                // music is kept; otherwise the track is downloaded again.
                if (restoredTheme.trackId == selectedMusicEffectsList.firstOrNull()?.uuid?.toString()) {
                    applyTheme(restoredTheme)
                } else {
                    applyThemeWithMusic(restoredTheme)
                }
                // Skips generation, because restored themes replace a fresh run of the repository.
                return
            }
        }

        // Reached when the session holds no themes or an empty list, so themes are generated from
        // scratch.
        startProcessing()
    }

    fun onStart() {
        Log.d(TAG, "onStart")
        restoreState()
    }

    /**
     * Rebuilds the checked list so exactly the themes equal to selectedTheme are marked, resets
     * the player's visual stack and rewinds it to 0 before presenting.
     */
    private fun applyTheme(selectedTheme: AutoCutTheme) {
        Log.d("AutoCutThemes", "applyTheme $selectedTheme")
        this.selectedTheme = selectedTheme
        val checkedThemes: List<CheckableData<AutoCutTheme>> = autoCutThemes.map {
            val isChecked = it == selectedTheme
            CheckableData(it, isChecked)
        }
        videoPlayer?.let {
            it.setEffects(Effects(visualStack = selectedTheme.effects.toStack()))
            it.seekTo(0)
        }
        _screenState.value = AutoCutState.Presenting(checkedThemes)
    }

    /**
     * trackId must be a UUID string, since UUID.fromString throws IllegalArgumentException
     * otherwise; the track plays from its start up to theme.trackDuration.
     */
    private fun applyThemeWithMusic(theme: AutoCutTheme, trackId: String, file: File) {
        Log.d("AutoCutThemes", "Apply theme = $theme, track = $file")
        val musicEffectsList = listOf(
            TrackData(
                id = UUID.fromString(trackId),
                title = theme.trackName,
                localUri = file.toUri(),
                artist = theme.trackArtist,
                toMs = theme.trackDuration
            ).toMusicEffect()
        )
        // Stored before touching the player, so a later prepare still receives this music if no
        // player exists yet.
        selectedMusicEffectsList = musicEffectsList
        videoPlayer?.setMusicEffects(musicEffectsList)
        applyTheme(theme)
    }

    fun onStop() {
        Log.d(TAG, "onStop")
        pause()
    }

    /**
     * Only the Presenting state resumes playback, and only if the user had not paused; loading,
     * restoring and error states are left as they are.
     */
    private fun restoreState() {
        val curState = screenState.value
        Log.d(TAG, "Restore state = state")
        when (curState) {
            is AutoCutState.Presenting -> {
                if (playStateData.value == PlayState.PLAYING) {
                    play()
                }
            }

            else -> Log.w(TAG, "Unhandled restore state = state")
        }
    }

    /**
     * Generates themes again from the current videos, restarting the progress counter at 0.
     */
    fun restart() {
        Log.d(TAG, "Restart")
        startProcessing()
    }

    fun retryTheme() {
        Log.d(TAG, "Retry previous theme = $previousTheme")
        previousTheme?.let {
            applyThemeWithMusic(it)
        }
    }

    /**
     * Emits 101 values 80 ms apart, so it reaches 100 after about 8 seconds whatever the real work
     * takes.
     */
    private fun startCountingProgress() = flow {
        // emits 0..100 with 80 ms between values
        for (counterValue in 0..100) {
            emit(counterValue)
            delay(80)
        }
    }

    private fun startProcessing() {
        Log.d(TAG, "Start processing")
        // Cancelling the earlier counter stops two collectors from writing progressState at once.
        progressJob?.cancel()
        progressJob = viewModelScope.launch {
            startCountingProgress().collect { counterValue ->
                _progressState.value = counterValue
            }
        }

        processingJob = viewModelScope.launch {
            _screenState.emit(AutoCutState.Loading)
            val disposable = AutoCutProcessDisposable()
            autoCutProcessDisposable = disposable
            autoCutThemesRepository.loadAutoCutThemes(context, videos.value, disposable).collect { state ->
                Log.d(TAG, "Received new state = $state")
                // States other than Success and Error are ignored; on Success the first theme is
                // applied automatically.
                if (state is AutoCutLoadingState.Success) {
                    Log.d(TAG, "Themes received")
                    handleThemes(state.themes)
                } else if (state is AutoCutLoadingState.Error) {
                    Log.e(TAG, "Error while loading themes - ${state.message}")
                    _screenState.value = AutoCutState.Error
                }
            }
        }
    }

    private fun handleThemes(autoCutThemes: List<AutoCutTheme>) {
        Log.d(TAG, "Handle themes = $autoCutThemes")
        // An empty result changes nothing, so the screen stays in Loading.
        if (autoCutThemes.isNotEmpty()) {
            this.autoCutThemes = autoCutThemes
            // At this point the screen is still Loading, so the download runs without the progress
            // dialog and moves to Presenting only on success.
            applyThemeWithMusic(autoCutThemes.first())
        }
    }

    /**
     * Stops only theme generation; the progress counter and any track download keep running.
     */
    private fun stopProcessing() {
        Log.d(TAG, "Stop processing")
        autoCutProcessDisposable?.dispose()
        processingJob?.cancel()
        processingJob = null
    }

    /**
     * A new instance is requested on every call at the current render size; if it is prepared, all
     * stored ranges, music and theme effects are pushed to it, since changes made without a player
     * were only stored.
     */
    fun prepare(surfaceHolder: SurfaceHolder) {
        videoPlayer = videoPlayerProvider.getInstance(renderSize)
        videoPlayer?.let {
            if (it.isPrepared) {
                it.setSurfaceHolder(surfaceHolder)
                it.setVideoRanges(videos.value)
                it.setMusicEffects(selectedMusicEffectsList)
                it.setEffects(Effects(visualStack = (selectedTheme?.effects ?: emptyList()).toStack()))

                // Volume 0 here matches the videoVolume of 0 and originalVideoVolume of 0 written
                // by saveSelectedTheme.
                it.setVolume(0f)
                it.seekTo(0)
            } else {
                Log.e(TAG, "videoPlayer is not prepared")
            }
        }
    }

    /**
     * Example: an optimal editor size is fitted by mediaSizeResolver to the session's aspect
     * ratio, or to the provider's default when the session has none.
     */
    private val renderSize: Size
        get() {
            val optimalSize = mediaResolutionProvider.provideOptimalEditorVideoSize()
            return mediaSizeResolver.resolveSize(optimalSize, aspectRatio)
        }

    /**
     * The surface is cleared and the instance handed back to the provider before release(false),
     * and the field is nulled so later calls skip the player.
     */
    fun releaseResources(holder: SurfaceHolder) {
        Log.d(TAG, "Release resources")
        videoPlayer?.let {
            it.clearSurfaceHolder(holder)
            videoPlayerProvider.releaseInstance(it)
        }
        videoPlayer?.release(false)
        videoPlayer = null

        stopProcessing()
    }

    /**
     * With the default userClick false the remembered play state is left as it is, as onStop
     * relies on.
     */
    fun pause(userClick: Boolean = false) {
        Log.d(TAG, "Pause")
        videoPlayer?.pause()
        changePlayingState(userClick = userClick, PlayState.PAUSED)
    }

    fun play(userClick: Boolean = false) {
        Log.d(TAG, "Play")
        videoPlayer?.play(true)
        changePlayingState(userClick = userClick, PlayState.PLAYING)
    }

    /**
     * postValue updates the LiveData asynchronously, so reading playStateData.value right after a
     * toggle may still give the old state.
     */
    private fun changePlayingState(userClick: Boolean, state: PlayState) {
        if (userClick) {
            playStateData.postValue(state)
        }
    }

    /**
     * A null or PLAYING state counts as playing, so the first toggle always pauses.
     */
    fun togglePlay() {
        Log.d(TAG, "Toggle play")
        if (playStateData.value == PlayState.PAUSED) {
            play(userClick = true)
        } else {
            pause(userClick = true)
        }
    }

    /**
     * With canceled true the trimmer and editor sessions are not saved, but the effects JSON, the
     * theme list and the repository changes below are still written.
     */
    fun saveSelectedTheme(canceled: Boolean) {
        if (!canceled) {
            editorSessionHelper.saveTrimmerSession(videos.value, listOf())
            sessionHelper.setAspectSettings(
                EditorAspectSettings.Original(aspectRatio))
            sessionHelper.saveEditorSession(videos.value)
        }

        val sessionFile = sessionHelper.sessionParamsFile
        // Only the selected music and the theme's auto-cut effects are stored; the original video
        // is muted, the additional source stays at full volume, and the color, object and visual
        // effect lists are empty.
        SessionJsonSerializer.serializeEditorEffects(sessionFile) {
            val effectsParams = selectedMusicEffectsList
            val chromaParams = SerializableColorParams("")
            SessionJsonSerializer.SerializedEditorEffects(
                color = chromaParams,
                videoVolume = 0f,
                additionalSourceVolume = 1f,
                musicEffects = SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(effectsParams),
                objectEffects = listOf(),
                visualEffects = listOf(),
                autoCutEffects = getSerializableAutoCutEffectsParams()
            )
        }

        SessionJsonSerializer.serializeAutoCutThemes(
            sessionFile, SerializableAutoCutThemeParams(
                autoCutThemes.indexOf(selectedTheme),
                getSerializableAutoCutThemes(autoCutThemesRepository.savedAutoCutThemes)
            )
        )

        // set original video volume to 0
        effectsRepository.originalVideoVolume = 0f
        // Adds nothing when no theme was applied.
        effectsRepository.addAutoCutEffects(selectedTheme?.effects ?: listOf())
    }

    private fun getSerializableAutoCutThemes(autoCutThemes: List<AutoCutTheme>) = autoCutThemes.map { theme ->
        SerializableAutoCutTheme(
            theme.trackId,
            theme.trackName,
            theme.trackArtist,
            theme.trackUrl,
            theme.trackCoverUrl,
            theme.subtitle,
            theme.trackDuration,
            effects = SessionJsonSerializerHelper.prepareTimedEffectForSerialization(theme.effects)
        )
    }

    private fun getSerializableAutoCutEffectsParams(): SerializableAutoCutEffectsParams {
        val effects: List<SerializableTimedEffectParams> =
            SessionJsonSerializerHelper.prepareTimedEffectForSerialization(selectedTheme?.effects ?: emptyList())
        return SerializableAutoCutEffectsParams(effects)
    }

    /**
     * Cancelling the earlier download means only the most recent selection can apply its music and
     * visuals.
     */
    fun applyThemeWithMusic(newTheme: AutoCutTheme) {
        previousTheme = newTheme
        Log.d("AutoCutThemes", "Apply theme = $newTheme")
        downloadingJob?.cancel()
        downloadingJob = viewModelScope.launch {
            autoCutThemesRepository.getAudioTrack(newTheme.trackId, newTheme.trackUrl).collect { trackState ->
                Log.d(TAG, "Received downloading state = $trackState")
                // Before the first theme is presented (Loading or Error) the download runs
                // silently: success applies the theme and errors offer a retry. Once the screen is
                // Restoring or Presenting, every state also drives the download dialog.
                if (screenState.value !is AutoCutState.Presenting && screenState.value !is AutoCutState.Restoring) {
                    if (trackState is DownloadState.Success) {
                        applyThemeWithMusic(newTheme, trackState.trackId, trackState.file)
                    }
                    if (trackState is DownloadState.Error) {
                        _showTryAgainDialog.postValue(Event(Unit))
                    }
                } else {
                    when (trackState) {
                        DownloadState.Started -> {
                            // Set with value, not postValue, so Started is in place before the
                            // loading-dialog event is observed.
                            _downloadingDialogState.value = DownloadingDialogState.Started
                            _showLoadingDialog.postValue(Event(Unit))
                        }
                        is DownloadState.Progress -> {
                            _downloadingDialogState.postValue(DownloadingDialogState.Progress(trackState.progress))
                        }
                        is DownloadState.Error -> {
                            _downloadingDialogState.postValue(DownloadingDialogState.Close)
                            _showTryAgainDialog.postValue(Event(Unit))
                        }
                        is DownloadState.Success -> {
                            _downloadingDialogState.postValue(DownloadingDialogState.Close)
                            applyThemeWithMusic(newTheme, trackState.trackId, trackState.file)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only cancels the coroutine; no Close state is posted, so the caller must dismiss the dialog
     * itself.
     */
    fun cancelDownload() {
        Log.d(TAG, "Cancel downloading")
        downloadingJob?.cancel()
        downloadingJob = null
    }

    /**
     * Example: start 1500 ms with duration 500 ms ends at 2000 ms; both ends also get a bundle
     * from durationHelper for that total-timeline position. Returns null when no drawable matches,
     * which the caller's mapNotNull drops.
     */
    private fun convertToVisualTimedEffect(effectInfo: SerializableTimedEffectParams) =
        getEffectDrawable(effectInfo)?.let {
            VisualTimedEffect(
                it,
                durationHelper.getTimeBundleFromTotalPosition(
                    effectInfo.startOnTimelineMs.toInt()
                ),
                effectInfo.startOnTimelineMs.toInt(),
                durationHelper.getTimeBundleFromTotalPosition(
                    (effectInfo.startOnTimelineMs + effectInfo.effectDurationMs).toInt()
                ),
                (effectInfo.startOnTimelineMs + effectInfo.effectDurationMs).toInt()
            )
        }

    /**
     * A provider matches when the simple class name of the drawable it provides equals the saved
     * class name; an unknown type or name gives null.
     */
    private fun getEffectDrawable(effectInfo: SerializableTimedEffectParams): VisualEffectDrawable? {
        val effectName = effectInfo.drawableClassName
        // type 1 is a visual effect, type 8 is a transition
        val effectDrawableProvider: EffectProvider<*>? = when (effectInfo.type) {
            1 -> editorEffects.visual.firstOrNull {
                it.provide().javaClass.simpleName == effectName
            }
            8 -> editorEffects.transitions.firstOrNull {
                it.provide().javaClass.simpleName == effectName
            }
            else -> null
        }
        // Throws ClassCastException if the matched provider yields something other than a
        // VisualEffectDrawable.
        return effectDrawableProvider?.provide() as VisualEffectDrawable?
    }

    companion object {
        /**
         * Theme-applying methods log under the separate tag "AutoCutThemes" instead of this one.
         */
        private const val TAG = "AutoCutViewModel"
    }
}
