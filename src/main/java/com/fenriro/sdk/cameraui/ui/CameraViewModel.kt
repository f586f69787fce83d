/*
 * Camera screen logic in a ViewModel, so it outlives view recreation. onCreate hands the content
 * providers a fragment reference, and initCamera attaches a surface on every view creation. The
 * public commands for recording, photos, effects, music and picture-in-picture forward to the
 * camera SDK. Results come out through LiveData fields, most of them one-shot Events. The SDK
 * answers through the RecordingCallback and FrameSink overrides, which share the recording state,
 * the requested duration and the timeline with the commands. onCleared unhooks and releases the
 * SDK.
 */
package com.fenriro.sdk.cameraui.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.SurfaceView
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.android.sdk.camera.CameraFacing
import com.fenriro.android.sdk.camera.FrameSink
import com.fenriro.android.sdk.camera.RecordedVideoInfo
import com.fenriro.android.sdk.camera.RecordingCallback
import com.fenriro.android.sdk.camera.RecordingOptions
import com.fenriro.android.sdk.camera.SdkManager
import com.fenriro.android.sdk.camera.SdkManagerProvider
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.cameraui.data.CameraAREffectHandler
import com.fenriro.sdk.cameraui.data.CameraConfig
import com.fenriro.sdk.cameraui.data.CameraFacingManager
import com.fenriro.sdk.cameraui.data.CameraRecordingModesProvider
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.data.CameraTimerActionProvider
import com.fenriro.sdk.cameraui.data.CameraTimerStateProvider
import com.fenriro.sdk.cameraui.data.CheckableThumbsHolder
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.data.PipLayoutProvider
import com.fenriro.sdk.cameraui.data.SlideshowVideoDurationProvider
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.data.isEnabled
import com.fenriro.sdk.cameraui.domain.CameraMuteMicConfig
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.cameraui.domain.PipLayoutAction
import com.fenriro.sdk.cameraui.domain.PipLayoutSettings
import com.fenriro.sdk.cameraui.domain.PipSourceParams
import com.fenriro.sdk.cameraui.domain.TakePhotoNoSpaceException
import com.fenriro.sdk.cameraui.domain.TakePhotoNoTimeException
import com.fenriro.sdk.cameraui.domain.VideoRecordingTimeline
import com.fenriro.sdk.cameraui.ext.buildCameraVideoRecord
import com.fenriro.sdk.cameraui.ext.release
import com.fenriro.sdk.cameraui.ui.alert.ResetDialogProvider
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.LastMediaResourceProvider
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.ArEffectActionParams
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.BackgroundSeparationActionDataProvider
import com.fenriro.sdk.core.domain.EffectPlayerActionDataProvider
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.nio.ByteBuffer

/** Whether a photo is being taken. */
enum class PhotoState {
    Idle,
    Capture
}

/** Whether a video is being recorded. */
sealed class VideoRecordingState {
    object Idle : VideoRecordingState()
    object Recording : VideoRecordingState()
}

/**
 * The camera screen's state and commands, shared by the camera fragment and its sheets. It drives
 * the camera SDK ([SdkManager]) and takes its events: the recordings it makes are saved to the
 * session and added to the timeline, photos become short clips.
 *
 * Recording time: the timeline holds at most [maxRecordedTotalVideoDurationsMs], the chosen
 * interval of [CameraConfig.videoDurations], shortened to the music track or the
 * picture-in-picture video when they are shorter; what is left is [availableDurationMs].
 */
class CameraViewModel internal constructor(
    pipSourceParams: PictureInPictureSourceParams,
    initialState: Bundle,
    cameraArEffectHandler: CameraAREffectHandler,
    internal val cameraSessionHelper: CameraSessionHelper,
    private val audioPlayer: AudioPlayer,
    internal val lastMediaResourceProvider: LastMediaResourceProvider,
    val cameraConfig: CameraConfig,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    internal val imageToVideoMaker: ImageToVideoMaker,
    private val mediaSizeResolver: MediaSizeResolver,
    private val slideshowVideoDurationProvider: SlideshowVideoDurationProvider,
    private val hardwareClassProvider: HardwareClassProvider,
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    val trackDataValidator: TrackDataValidator,
    cameraTimerActionProvider: CameraTimerActionProvider,
    internal val audioTrackHolder: AudioTrackHolder,
    cameraTimerStateProvider: CameraTimerStateProvider,
    private val cameraFacingManager: CameraFacingManager,
    isTrimAvailable: Boolean,
    internal val checkableThumbsHolder: CheckableThumbsHolder,
    videoDataValidator: MediaDataGalleryValidator,
    private val application: Application,
    private val pipLayoutProvider: PipLayoutProvider,
    private val mediaDataProvider: ContentFeatureProvider<List<Uri>, Fragment>,
    private val selectedMediaCount: Int,
    private val simpleMediaDataProvider: SimpleMediaDataProvider,
    private val cameraMuteMicConfig: CameraMuteMicConfig,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val videoDurationExtractor: DurationExtractor,
    internal val audioDurationExtractor: DurationExtractor,
    private val aspectRatioProvider: AspectRatioProvider,
    val resetDialogProvider: ResetDialogProvider,
    private val cameraRecordingModesProvider: CameraRecordingModesProvider,
) : ViewModel(), KoinComponent, RecordingCallback, FrameSink {

    // The payload of lastGalleryResourceData. It is either the source uri of a gallery item or
    // NotAvailable.
    sealed class LastGalleryResourceResult {
        data class Content(val sourceUri: Uri) : LastGalleryResourceResult()
        object NotAvailable : LastGalleryResourceResult()
    }

    internal val arEffectHandler = cameraArEffectHandler
    internal val videoValidator = videoDataValidator
    // The manager is fetched from Koin during construction, so a SdkManagerProvider must be
    // resolvable when this model is built. The manager is released in onCleared.
    private val sdkManager: SdkManager = get<SdkManagerProvider>().provide()

    /** The picture-in-picture video and its length; null without one. */
    internal val pipSourceParams: PipSourceParams? = pipSourceParams
        .takeIf { it.uri != Uri.EMPTY }
        ?.let { PipSourceParams(it, readDuration(videoDurationExtractor, it.uri)) }

    // This reads the filtered property, so a pip uri equal to Uri.EMPTY counts as no
    // picture-in-picture. The value is fixed for the life of the model.
    val pipApplied: Boolean = this.pipSourceParams != null
    // This becomes true at the first recording started with pip applied. Nothing shown here sets
    // it back to false.
    var pipRecorded = false
        private set

    // The preview size is resolved once, from the provider's optimal preview size and aspect
    // ratio. Every attachSurface call and the initial screenSizeParams then reuse it.
    private val previewSize: Size = mediaSizeResolver.resolveSize(
        mediaResolutionProvider.provideOptimalCameraPreviewSize(),
        aspectRatioProvider.provide()
    )
    // The top offset starts at 0. preparePipLayouts reads topOffset, so layouts built before the
    // offset is updated use 0.
    var screenSizeParams = ScreenSizeParams(0, previewSize)

    // Holds the recorded chunks. recordedDurationMs feeds availableDurationMs and the music and
    // pip seek offset, and whether the timeline is empty decides several overlay buttons.
    internal val videoRecordingTimeline = VideoRecordingTimeline(minDurationMs = cameraConfig.minRecordedTotalVideoDurationMs)
    var videoRecordingState: VideoRecordingState = VideoRecordingState.Idle
        private set
    var photoCapturingState = PhotoState.Idle
        internal set
    // Set by sendStartRecordingWithCountdown. onRecordingProgress compares against it to stop a
    // recording automatically.
    internal var requestedRecordingDurationMs = 0L
    internal var lastBackgroundResource: SimpleGalleryResource? = null
    // A value of zero or less means the track sets no limit, because
    // maxRecordedTotalVideoDurationsMs then leaves it out.
    internal var trackDurationMs = 0L
    private var selectedMusicTrack: TrackData? by SelectedMusicTrackObservable(null, this, application)

    val timerStateProvider = cameraTimerStateProvider
    val timerActionProvider = cameraTimerActionProvider
    // More than one available mode shows the record mode toggle, but only until something has been
    // recorded.
    val supportsAllRecordingMode get() = cameraRecordingModesProvider.availableModes.size > 1
    // Applying pip turns external music off, even when the config allows music.
    val supportsExternalMusic get() = cameraConfig.supportsExternalMusic && !pipApplied
    val supportsGallery get() = cameraConfig.supportsGallery
    val supportsTrimRecordedVideo = isTrimAvailable
    val minRecordedChunkVideoDurationMs get() = cameraConfig.minRecordedChunkVideoDurationMs

    // A duration saved for the session wins over the configured maximum.
    val videoTimeIntervalValue = MutableLiveData(
        cameraSessionHelper.maxCameraVideoDuration ?: cameraConfig.maxRecordedTotalVideoDurationMs
    )

    // This is the smallest of the chosen interval, a positive track length and a positive pip
    // length. For example, a 60000 interval, a 45000 track and no pip give 45000. If the track
    // length is 0, the interval alone decides.
    val maxRecordedTotalVideoDurationsMs: Long
        get() = listOfNotNull(
            videoTimeIntervalValue.value ?: cameraConfig.maxRecordedTotalVideoDurationMs,
            trackDurationMs.takeIf { it > 0 },
            pipSourceParams?.durationMs?.takeIf { it > 0 }
        ).minOrNull()!!

    // Clamped at zero, so a timeline longer than a newly lowered limit gives 0 rather than a
    // negative value. For example, a limit of 45000 with 50000 recorded gives 0.
    val availableDurationMs: Long
        get() = (maxRecordedTotalVideoDurationsMs - videoRecordingTimeline.recordedDurationMs()).coerceAtLeast(0)

    val cameraViewState = MutableLiveData<CameraViewState>()
    val cameraRecordMode = MutableLiveData(Event(RecordMode.Video))
    val timerStateData = MutableLiveData<TimerEntry>()
    val cameraFacing = MutableLiveData<CameraFacing>()
    val videoRecordSpeed = MutableLiveData(Speed.X1)
    val flashlightEnabled = MutableLiveData(false)
    // The starting mute value comes from the pip or the normal setting of the config.
    // toggleEnableMicrophone flips it afterwards.
    val muteMicEnabled = MutableLiveData(
        if (pipApplied) cameraMuteMicConfig.muteInPipMode else cameraMuteMicConfig.muteInNormalMode
    )
    val cameraOpening = MutableLiveData<Boolean>()
    val cameraError = MutableLiveData<Event<Exception>>()
    val renderFpsData = MutableLiveData<Int>()
    val cameraFpsData = MutableLiveData<Int>()
    val debugMessageInfoData = MutableLiveData<String>()
    val captureInfoData = MutableLiveData<Pair<Int, Int>>()
    val videoRecordingChangedData = MutableLiveData<Boolean>()
    val videoRecordingLengthData = MutableLiveData<Long>()
    val keepScreenOnData = MutableLiveData<Event<Boolean>>()
    // Posted only when the requested length ends a recording, not when the user stops it.
    val recordingLengthLimitReached = MutableLiveData<Event<Unit>>()
    val cameraRecordingFinishedData = MutableLiveData<Event<List<Long>>>()
    val finishedVideoRecord = MutableLiveData<Event<VideoDetails>>()
    val generatedVideoData = MutableLiveData<Event<VideoDetails>>()
    val takenPhotoData = MutableLiveData<Event<Bitmap>>()
    val takePhotoAlertReason = MutableLiveData<Event<Exception>>()
    val recordingWithoutMaskError = MutableLiveData<Event<Unit>>()
    val showPipHeadphonesAlertData = MutableLiveData<Event<Boolean>>()
    val lastGalleryResourceData = MutableLiveData<Event<LastGalleryResourceResult>>()
    val currentSessionData = MutableLiveData<Event<Session>>()
    val clearSessionData = MutableLiveData<Event<Unit>>()
    internal val pipLayoutSettingsData = MutableLiveData<List<CheckableData<PipLayoutSettings>>>()

    /** The handler's mask download errors come out here too. */
    val errorToastData = MediatorLiveData<Event<Exception>>().apply {
        // onRecordFinished also writes here directly when no video details could be built.
        addSource(arEffectHandler.effectErrorData) { value = it }
    }

    val activeAudioTrack: LiveData<TrackData?> = audioTrackHolder.audioTrackData
    val maskEffectAppliedData: LiveData<Boolean> = arEffectHandler.maskEffectAppliedData
    val lutEffectAppliedData: LiveData<Boolean> = arEffectHandler.lutEffectAppliedData
    val beautificationEffectsAppliedData: LiveData<Event<Boolean>> = arEffectHandler.beautificationEffectAppliedData
    val checkableLutsData: LiveData<List<CheckableArEffect>> = arEffectHandler.checkableLutsData
    val arEffectActionProvider: LiveData<EffectPlayerActionDataProvider> = arEffectHandler.effectActionProvider
    internal val galleryThumbs: LiveData<List<CheckableSimpleGalleryResource>> = checkableThumbsHolder.checkableThumbs
    // prepareMaskEffects replaces this with a reordering mediator. Observers attached before that
    // keep the old source.
    var checkableMasksData: LiveData<List<CheckableArEffect>> = arEffectHandler.checkableArMasksData
        private set

    /** Touches go to the applied effect while it wants them. */
    val maskTouchListener: View.OnTouchListener? get() = sdkManager.effectManager().getOnTouchListener()

    // Limits the headphones alert to once per view model, although initCamera runs on each view
    // creation.
    private var pipHeadphonesAlertShown = false

    init {
        // Registers this model for SDK callbacks and frames. onCleared sets both back to null.
        sdkManager.recordingCallback = this
        sdkManager.frameSink = this
        // Restores the last used facing. If that is the front camera, the flashlight is also
        // switched off.
        setCameraFacing(cameraFacingManager.lastFacing)
        // This reads the filtered property, so the SDK gets a pip source only when the uri is not
        // empty.
        this.pipSourceParams?.let { sdkManager.setPipSource(it.params) }
    }

    fun onCreate(fragmentRef: WeakReference<Fragment>) {
        musicTrackProvider.init(fragmentRef)
        mediaDataProvider.init(fragmentRef)
        arEffectHandler.prepareData(viewModelScope)
        // The null check keeps the layouts and their selection from being rebuilt when onCreate
        // runs again for a recreated fragment.
        if (pipApplied && pipLayoutSettingsData.value == null) preparePipLayouts()
    }

    // region camera

    /** Called each time the view is made (again after Back from the trimmer), so the session goes out to it each time. */
    fun initCamera(surfaceView: SurfaceView) {
        sdkManager.attachSurface(surfaceView, previewSize, hardwareClassProvider.provideHardwareClass(), cameraConfig.cameraFpsMode)
        // The session update runs on the IO dispatcher in the model's scope and is not awaited, so
        // initCamera returns before it finishes.
        viewModelScope.launch(Dispatchers.IO) { updateCurrentSessionCoroutine() }
        if (pipApplied && !pipHeadphonesAlertShown) {
            pipHeadphonesAlertShown = true
            showPipHeadphonesAlertData.value = Event(true)
        }
    }

    /** Opens the camera; with gallery access the gallery button shows the newest picture. */
    fun openCamera(storageGranted: Boolean) {
        // cameraOpening stays true until onCameraStatus reports the camera as opened, or until
        // closeCamera sets it back to false.
        cameraOpening.value = true
        sdkManager.openCamera()
        if (storageGranted) {
            viewModelScope.launch { loadLastGalleryResourceCoroutine() }
        }
    }

    fun closeCamera() {
        sdkManager.closeCamera()
        cameraOpening.value = false
    }

    fun destroyCamera() {
        sdkManager.detachSurface()
    }

    fun toggleCameraFacing() {
        // A facing not yet set counts as not FRONT, so the first toggle would choose FRONT.
        setCameraFacing(if (cameraFacing.value == CameraFacing.FRONT) CameraFacing.BACK else CameraFacing.FRONT)
    }

    /** The flashlight works with the back camera only, so turning to the front switches it off. */
    fun setCameraFacing(facing: CameraFacing) {
        if (facing == CameraFacing.FRONT) setEnableFlashlight(false)
        sdkManager.setCameraFacing(facing)
        // The facing is remembered in the facing manager, which init reads to restore it.
        cameraFacingManager.lastFacing = facing
        cameraFacing.value = facing
    }

    // A null value counts as off, so the first toggle turns the flashlight on.
    fun toggleEnableFlashlight() = setEnableFlashlight(flashlightEnabled.value != true)

    fun setEnableFlashlight(enabled: Boolean) {
        sdkManager.setFlashEnabled(enabled)
        flashlightEnabled.value = enabled
    }

    /** The microphone is muted while the value is true. */
    fun toggleEnableMicrophone() {
        // A null value counts as unmuted, so the first toggle mutes the microphone.
        muteMicEnabled.value = muteMicEnabled.value != true
    }

    fun applyZoom(zoom: Int) = sdkManager.applyZoom(zoom)

    fun applyExposureAtPoint(x: Float, y: Float, width: Int, height: Int) = sdkManager.setAePoint(x, y, width, height)

    // endregion

    // region state

    fun handleState(state: CameraViewState) {
        // Every incoming state is rebuilt with overlay visibility computed from the current config
        // and recording. Whatever overlay the caller passed is replaced, except for
        // SpeedOptionsOpen.
        cameraViewState.value = withOverlayStates(state)
    }

    fun resetState() = handleState(CameraViewState.Normal())

    // Having no state yet also counts as normal.
    fun isNormalState() = cameraViewState.value.let { it == null || it is CameraViewState.Normal }

    fun containsChanges() = videoRecordingTimeline.isNotEmpty()

    fun setRecordMode(mode: RecordMode) {
        cameraRecordMode.value = Event(mode)
    }

    fun setSpeed(speed: Speed) {
        videoRecordSpeed.value = speed
    }

    fun getVideoRecordingSpeedValue(): Speed = videoRecordSpeed.value ?: Speed.X1

    fun setTimerState(state: TimerEntry) {
        timerStateData.value = state
    }

    /** The next of the configured maximum durations, kept for the session. */
    fun nextVideoTimeInterval() {
        val durations = cameraConfig.videoDurations
        // Cycles through the configured list. With [15000, 60000] and a current value of 60000,
        // indexOf gives 1 and (1 + 1) % 2 = 0, so 15000 comes next. A current value missing from
        // the list gives -1, which leads to the first entry.
        val next = durations[(durations.indexOf(videoTimeIntervalValue.value) + 1) % durations.size]
        // Saved through the session helper, whose maxCameraVideoDuration seeds
        // videoTimeIntervalValue at construction.
        cameraSessionHelper.saveMaxCameraVideoDuration(next)
        videoTimeIntervalValue.value = next
    }

    private fun withOverlayStates(state: CameraViewState): CameraViewState {
        val config = cameraConfig
        val recorded = videoRecordingTimeline.isNotEmpty()
        // The full overlay. The mode toggle and gallery show only before anything is recorded, and
        // delete-last and next only after. Speed is hidden in photo mode, and peekContent reads
        // the mode without consuming the event.
        val normal = OverlayViewsStates(
            recordBtnState = true,
            speedState = config.supportsSpeedRecording && cameraRecordMode.value?.peekContent() != RecordMode.Photo,
            musicState = supportsExternalMusic,
            microphoneState = config.supportsMuteMic,
            pipState = pipApplied,
            recordingModeState = if (supportsAllRecordingMode && !recorded) View.VISIBLE else View.GONE,
            debugInfoState = config.showCameraInfoAndPerformance,
            timerState = timerStateProvider.supportsTimer,
            cameraSwitchState = config.supportsSwitchFacing,
            flashlightState = config.supportsFlashlight,
            timelineRecorderState = View.VISIBLE,
            beautyState = config.supportsBeautificationEffect,
            masksState = config.supportsMasks && arEffectHandler.canApplyAReffects,
            colorsState = config.supportsColorEffects,
            deleteLastState = recorded && config.supportsMultiRecords,
            galleryState = !recorded && supportsGallery,
            nextState = recorded,
            closeState = View.VISIBLE,
            remainingTimeState = true
        )
        // Busy states show only the record button, the timeline and the remaining time. Panel
        // states drop the remaining time and show the close button instead.
        val busy = OverlayViewsStates(recordBtnState = true, timelineRecorderState = View.VISIBLE, remainingTimeState = true)
        val panel = OverlayViewsStates(recordBtnState = true, timelineRecorderState = View.VISIBLE, closeState = View.VISIBLE)
        // SpeedOptionsOpen passes through with whatever overlay it came with, and TimerOpen reuses
        // the normal overlay. The timer states keep their timer entries.
        return when (state) {
            is CameraViewState.Normal -> CameraViewState.Normal(normal)
            is CameraViewState.ToggleMasks -> CameraViewState.ToggleMasks(panel)
            is CameraViewState.ToggleColorEffects -> CameraViewState.ToggleColorEffects(panel)
            is CameraViewState.ApplyingBeauty -> CameraViewState.ApplyingBeauty(panel)
            is CameraViewState.SpeedOptionsOpen -> state
            is CameraViewState.TimerOpen -> CameraViewState.TimerOpen(normal)
            is CameraViewState.PipSettingsOpen -> CameraViewState.PipSettingsOpen(busy)
            is CameraViewState.RecordingVideo -> CameraViewState.RecordingVideo(busy)
            is CameraViewState.RecordingWithTimerVideo -> CameraViewState.RecordingWithTimerVideo(state.timerEntry, busy)
            is CameraViewState.CapturingPhoto -> CameraViewState.CapturingPhoto(busy)
            is CameraViewState.CapturingWithTimerPhoto -> CameraViewState.CapturingWithTimerPhoto(state.timerEntry, busy)
        }
    }

    // endregion

    // region recording

    /** The record button: stops a running recording, or starts one (after the timer) if time and space allow. */
    fun tryRecordVideo() {
        if (videoRecordingState == VideoRecordingState.Recording) {
            stopVideoRecording()
        } else {
            // Asks for all the remaining time. The time and space checks happen in
            // sendStartRecordingWithCountdown.
            sendStartRecordingWithCountdown(availableDurationMs)
        }
    }

    /** Starts a recording of at most [requestedDurationMs], through the timer when one is set. */
    fun sendStartRecordingWithCountdown(requestedDurationMs: Long) {
        when {
            // Time is checked before space. For example, with 2000 ms left and a 3000 ms minimum
            // chunk, the no-time alert is posted and nothing starts.
            availableDurationMs < minRecordedChunkVideoDurationMs ->
                takePhotoAlertReason.value = Event(TakePhotoNoTimeException())
            // Space is estimated for all remaining time at the current speed, not only for the
            // requested duration.
            !cameraSessionHelper.hasEnoughSpace(availableDurationMs, getVideoRecordingSpeedValue().value) ->
                takePhotoAlertReason.value = Event(TakePhotoNoSpaceException())
            else -> {
                // Never asks for more time than is left. For example, a request of 30000 with
                // 12000 available becomes 12000.
                requestedRecordingDurationMs = requestedDurationMs.coerceAtMost(availableDurationMs)
                // A timer entry that isn't enabled is treated the same as no timer.
                val timer = timerStateData.value?.takeIf { it.isEnabled() }
                handleState(
                    if (timer != null) CameraViewState.RecordingWithTimerVideo(timer) else CameraViewState.RecordingVideo()
                )
            }
        }
    }

    /** Called by the overlay once the record button starts; throws when the SDK can't record. */
    @Throws(IOException::class)
    fun startVideoRecording() {
        // A second call while a recording is running does nothing.
        if (videoRecordingState == VideoRecordingState.Recording) return
        // The recordings folder is created if it is missing, and each chunk gets a timestamped
        // .mp4 name inside it.
        val dir = cameraSessionHelper.cameraRecordingsStorage.apply { mkdirs() }
        val file = File(dir, MediaFileNameHelper().generateTimestampName() + ".mp4")
        val speed = getVideoRecordingSpeedValue().value
        // The microphone records unless muted, and micParams receives the pip flag.
        val options = RecordingOptions(isMicEnabled = muteMicEnabled.value != true, micParams = pipApplied)
        if (!sdkManager.startVideoRecording(file.path, options, speed)) {
            // The overlay state is reset before throwing, so the screen leaves the recording state
            // even though the caller gets the exception.
            resetState()
            throw IOException("The camera has no preview to record")
        }
        videoRecordingState = VideoRecordingState.Recording
        pipRecorded = pipRecorded || pipApplied
        // The pip video seeks to the length already recorded, for example 8000 after an 8000 ms
        // chunk. The same value goes to the music player, after the player's speed is set to the
        // recording speed.
        val recordedMs = videoRecordingTimeline.recordedDurationMs()
        selectedMusicTrack?.let {
            audioPlayer.setSpeed(speed)
            audioPlayer.play(false, recordedMs)
        }
        pipSourceParams?.let { sdkManager.seekPip(recordedMs) }
        viewModelScope.launch { startVideoRecordingCoroutine() }
    }

    fun stopVideoRecording() {
        // The state flips to Idle before the SDK is told to stop, so a second call can't stop or
        // pause again. resetState still runs on every call.
        if (videoRecordingState == VideoRecordingState.Recording) {
            videoRecordingState = VideoRecordingState.Idle
            sdkManager.stopVideoRecording()
            audioPlayer.pause()
            viewModelScope.launch { stopVideoRecordingCoroutine() }
        }
        resetState()
    }

    /** The photo button: takes a photo (after the timer) if its clip still fits. */
    fun tryTakePhoto() {
        // Photos check space first and then time, the reverse of the video order. The clip length
        // from the provider is what has to fit.
        val clipMs = slideshowVideoDurationProvider.getSlideshowVideoDuration()
        when {
            !cameraSessionHelper.hasEnoughSpace(clipMs) -> takePhotoAlertReason.value = Event(TakePhotoNoSpaceException())
            availableDurationMs < clipMs -> takePhotoAlertReason.value = Event(TakePhotoNoTimeException())
            else -> {
                val timer = timerStateData.value?.takeIf { it.isEnabled() }
                handleState(
                    if (timer != null) CameraViewState.CapturingWithTimerPhoto(timer) else CameraViewState.CapturingPhoto()
                )
            }
        }
    }

    /** Called once the capture animation ends; the photo arrives at [onPhotoReady]. */
    fun takePhoto() {
        photoCapturingState = PhotoState.Capture
        // If the SDK refuses, the capture state and the overlay roll back at once.
        if (!sdkManager.takePhoto()) {
            photoCapturingState = PhotoState.Idle
            resetState()
        }
    }

    internal fun makeVideoFromBitmap(bmp: Bitmap) {
        viewModelScope.launch { makeVideoFromBitmapCoroutine(bmp) }
    }

    fun notifyVideoLengthChanged() {
        // Posting 0 resets the shown recording length.
        videoRecordingLengthData.value = 0L
    }

    fun deleteRecording(videoDetails: VideoDetails) = deleteRecordingBody(videoDetails)

    fun clearLastSession() {
        viewModelScope.launch(Dispatchers.IO) { clearLastSessionBody() }
    }

    fun updateCurrentSession() = updateCurrentSessionCoroutine()

    fun getListOfMedias(): List<Uri> = videoRecordingTimeline.list().map { it.sourceUri }

    // Lists the names of effects in use: the last LUT only while a LUT is applied, and the mask
    // path only while a mask is applied. With neither applied, the list is empty.
    internal fun prepareEffectsForSerialization(): List<String> = listOfNotNull(
        arEffectHandler.lastLutEffect.takeIf { arEffectHandler.isLutEffectApplied() }?.name,
        arEffectActionProvider.value?.effectInfo?.path?.takeIf { arEffectHandler.isMaskApplied }
    )

    private fun onRecordFinished(info: RecordedVideoInfo) {
        // The pip video's uri serves as additional audio. Without pip it is Uri.EMPTY.
        val additionalAudio = pipSourceParams?.params?.uri ?: Uri.EMPTY
        viewModelScope.launch {
            // Saving and building the details run on IO. The LiveData posts below run back on the
            // main dispatcher of viewModelScope.
            val details = withContext(Dispatchers.IO) {
                saveRecordingBody(info, additionalAudio)
                Uri.fromFile(File(info.path)).buildCameraVideoRecord(
                    application, videoDurationExtractor,
                    if (pipApplied) VideoSourceType.PIP else VideoSourceType.CAMERA,
                    info.containsAudio, pipApplied, additionalAudio
                )
            }
            // A null result is reported as an IOException carrying the file path, and none of the
            // success events fire.
            if (details == null) {
                errorToastData.value = Event(IOException(info.path))
                return@launch
            }
            // generatedVideoData and finishedVideoRecord both get the same details. The chunk
            // durations in between are read after the save on IO has finished.
            generatedVideoData.value = Event(details)
            cameraRecordingFinishedData.value = Event(videoRecordingTimeline.list().map { it.durationMs })
            finishedVideoRecord.value = Event(details)
        }
    }

    // endregion

    // region effects

    fun applyLutEffect(colorEffectUri: String) = applyLutEffectBody(colorEffectUri)

    fun applyLutEffectIntensity(intensity: Float) = applyLutEffectIntensityBody(intensity)

    fun cancelLut() = cancelLutBody()

    fun setLastLutEffect(effect: CheckableArEffect) = arEffectHandler.setLastLutEffect(effect)

    fun toggleLastLutEffect(effect: CheckableArEffect) = arEffectHandler.toggleLastLutEffect(effect)

    fun applyMaskEffect(arEffect: ArEffect) = applyMaskEffectBody(arEffect)

    fun cancelMask() = arEffectHandler.cancelMask()

    fun setLastMaskEffect(effect: CheckableArEffect) = arEffectHandler.setLastMaskEffect(effect)

    fun toggleLastMaskEffect(effect: CheckableArEffect) = arEffectHandler.toggleLastMaskEffect(effect)

    fun downloadEffect(effect: CheckableArEffect) = arEffectHandler.downloadEffect(effect, viewModelScope)

    /** Masks keep the order they have now, the downloaded ones first, while the list updates. */
    fun prepareMaskEffects() {
        // Each call builds a new mediator, with the order taken at that moment. The previous
        // mediator is dropped from checkableMasksData.
        val order = arEffectHandler.getSortedMasksNames(LocalEffectFilter)
        checkableMasksData = MediatorLiveData<List<CheckableArEffect>>().apply {
            val updater = MaskEffectsUpdater(this, order)
            addSource(arEffectHandler.checkableArMasksData) { updater(it) }
        }
    }

    fun dispatchExternalAnalyticsMaskEvent(eventName: String, maskName: String) =
        arEffectHandler.dispatchExternalAnalyticsMaskEvent(eventName, maskName)

    fun onEffectActivated() {
        viewModelScope.launch { onEffectActivatedCoroutine() }
    }

    // Only a background separation effect receives the last chosen background. Any other provider,
    // or no chosen background, gets Empty.
    internal fun buildArEffectActionParams(provider: EffectPlayerActionDataProvider): ArEffectActionParams =
        lastBackgroundResource?.takeIf { provider is BackgroundSeparationActionDataProvider }
            ?.let { ArEffectActionParams.BackgroundFile(it) } ?: ArEffectActionParams.Empty

    fun supportsBeautyIntensity() = arEffectHandler.isBeautySupportsIntensity

    // peekContent reads the flag without consuming the event.
    fun isBeautyApplied() = beautificationEffectsAppliedData.value?.peekContent() == true

    fun toggleEnableBeauty() {
        arEffectHandler.toggleBeautyEffect()
    }

    fun handleBeautyMask(enabled: Boolean) {
        if (enabled) arEffectHandler.applyBeautyEffect() else cancelBeautyEffectBody()
    }

    fun applyBeautyIntensity(intensity: Float) = arEffectHandler.applyBeautyIntensity(intensity)

    fun restoreBeautyIntensity() = arEffectHandler.restoreBeautyIntensity()

    fun prepareResourcesForBackground() {
        viewModelScope.launch { prepareResourcesForBackgroundCoroutine() }
    }

    /** A tapped thumb is selected (or unselected) and the selection goes to the effect. */
    fun toggleBgSeparationSelection(resource: SimpleGalleryResource) {
        viewModelScope.launch {
            toggleBgSeparationSelectionCoroutine(resource)
            // lastChecked is read after the toggle has finished. When it is null, no background is
            // applied here.
            checkableThumbsHolder.lastChecked?.let { applySelectedBackground(it) }
        }
    }

    fun selectForBgSeparation(resource: SimpleGalleryResource) {
        viewModelScope.launch {
            selectForBgSeparationCoroutine(resource)
            // The background is applied only after the selection coroutine returns, so the holder
            // is updated first.
            applySelectedBackground(resource)
        }
    }

    fun applySelectedBackground(resource: SimpleGalleryResource) {
        // Stored before the coroutine starts, so buildArEffectActionParams sees the new resource
        // at once.
        lastBackgroundResource = resource
        viewModelScope.launch { applySelectedBackgroundBody(resource) }
    }

    fun convertToSimpleGalleryResource(uri: Uri) = simpleMediaDataProvider.convertToSimpleGalleryResource(uri)

    // endregion

    // region music and gallery

    fun getMusicTrackData(): TrackData? = activeAudioTrack.value

    fun setActiveAudioTrack(track: TrackData?) = setActiveAudioTrackCoroutine(track)

    fun clearMusicTrack() = setActiveAudioTrack(null)

    /** True when the track differs from the one in use; the player then takes the new one. */
    fun updateSelectedMusicTrack(track: TrackData?): Boolean {
        // The equality check keeps the player from preparing the same track again.
        if (track == selectedMusicTrack) return false
        selectedMusicTrack = track
        // A null track resets the player instead of preparing a new one.
        if (track != null) audioPlayer.prepareTrack(track.localUri) else audioPlayer.reset()
        return true
    }

    fun requestTrack(context: Context, trackData: TrackData?): ContentFeatureProvider.Result<TrackData>? =
        musicTrackProvider.requestContent(
            context,
            ProvideTrackContract.createBundle(TrackType.TRACK, trackData, minRecordedChunkVideoDurationMs, maxRecordedTotalVideoDurationsMs)
        )

    fun handleTrack(fragment: WeakReference<Fragment>, intent: Intent, block: (TrackData) -> Unit) =
        musicTrackProvider.handleResult(fragment, intent, block)

    fun requestMediaData(context: Context, mode: OpenGalleryMode): ContentFeatureProvider.Result<List<Uri>>? =
        mediaDataProvider.requestContent(context, ProvideMediaContentContract.createBundle(mode, maxCount = selectedMediaCount))

    fun handleMediaData(fragment: WeakReference<Fragment>, intent: Intent, block: (List<Uri>?) -> Unit) =
        mediaDataProvider.handleResult(fragment, intent, block)

    // endregion

    // region picture in picture

    fun isOpenPipSettings(pipConfig: PipConfig?) = pipApplied && pipConfig?.openPipSettings == true

    private fun preparePipLayouts() {
        val metrics = application.resources.displayMetrics
        // The screen size is the display metrics in pixels, and the top offset is whatever
        // screenSizeParams holds at that moment.
        val layouts = pipLayoutProvider.provide(screenSizeParams.topOffset, Size(metrics.widthPixels, metrics.heightPixels))
        // The first layout is both sent to the SDK and marked as checked. An empty list sends
        // nothing to the SDK and publishes an empty list.
        layouts.firstOrNull()?.let { sdkManager.setPipComposition(it.composition) }
        pipLayoutSettingsData.value = layouts.mapIndexed { index, layout -> CheckableData<PipLayoutSettings>(layout, index == 0) }
    }

    fun selectPipSettings(settings: PipLayoutSettings) {
        val layouts = pipLayoutSettingsData.value ?: return
        sdkManager.setPipComposition(settings.composition)
        // Selection works by equality: each layout equal to settings is checked and the rest are
        // unchecked.
        pipLayoutSettingsData.value = layouts.map { CheckableData(it.data, it.data == settings) }
    }

    /** The selected layout takes the action, and its changed composition goes to the SDK. */
    fun handlePipAction(action: PipLayoutAction) {
        val layouts = pipLayoutSettingsData.value ?: return
        // Nothing happens when there are no layouts or none is checked.
        val selected = layouts.firstOrNull { it.checked }?.data ?: return
        val changed = selected.handleAction(action)
        sdkManager.setPipComposition(changed.composition)
        pipLayoutSettingsData.value = layouts.map {
            // The selected layout is replaced by its changed version and stays checked. All other
            // layouts are unchecked.
            if (it.data == selected) CheckableData(changed, true) else CheckableData(it.data, false)
        }
    }

    // endregion

    // region camera SDK events

    override fun onRecordingChanged(started: Boolean) {
        // The screen is kept on with the same flag, so it stays on only while recording.
        videoRecordingChangedData.value = started
        keepScreenOnData.value = Event(started)
    }

    override fun onCameraStatus(opened: Boolean) {
        // Only an opened status clears cameraOpening. A closed status leaves it as it is.
        if (opened) cameraOpening.value = false
    }

    override fun onCameraError(error: Exception) {
        Log.w(TAG, "Camera error", error)
        cameraError.value = Event(error)
    }

    override fun onCameraInfo(info: String) {
        debugMessageInfoData.value = info
    }

    override fun onCameraFps(fps: Int) {
        cameraFpsData.value = fps
    }

    // Ignored here. Photos are processed in onPhotoReady.
    override fun onHighResPhoto(photo: FullImageDataParams) = Unit

    override fun onPhotoTaken(photo: Bitmap) = Unit

    override fun onPhotoReady(photo: ByteBuffer, width: Int, height: Int) = processPhotoBufferCoroutine(width, height, photo)

    override fun onRenderFps(fps: Int) {
        renderFpsData.value = fps
    }

    /** The recording stops by itself once it reaches the requested length. */
    override fun onRecordingProgress(durationMs: Long) {
        videoRecordingLengthData.value = durationMs
        // For example, with 12000 ms requested, a progress of 12040 stops the recording and posts
        // the limit event. The state check keeps progress reports after a stop from firing this
        // again.
        if (videoRecordingState == VideoRecordingState.Recording && durationMs >= requestedRecordingDurationMs) {
            stopVideoRecording()
            recordingLengthLimitReached.value = Event(Unit)
        }
    }

    override fun onRecordingFinished(info: RecordedVideoInfo) = onRecordFinished(info)

    override fun onRecordingCancelled() {
        // Unlike stopVideoRecording, nothing is sent to the SDK and no stop coroutine runs. Only
        // the state, the music and the overlay go back to idle.
        videoRecordingState = VideoRecordingState.Idle
        audioPlayer.pause()
        resetState()
    }

    override fun onSnapshotSaved(path: String) = Unit

    // endregion

    override fun onCleared() {
        // Callbacks are cleared before the surface is detached and the SDK released, so this model
        // is no longer registered with the SDK by then.
        sdkManager.recordingCallback = null
        sdkManager.frameSink = null
        sdkManager.detachSurface()
        sdkManager.release()
        arEffectHandler.release()
        audioPlayer.reset()
        super.onCleared()
    }

    private companion object {
        const val TAG = "CameraViewModel"

        fun readDuration(extractor: DurationExtractor, uri: Uri): Long =
            try {
                // A null path becomes an empty string. Any exception gives 0, which the positive
                // filter in maxRecordedTotalVideoDurationsMs skips.
                extractor.extractDurationMilliSec(uri.path.orEmpty())
            } catch (e: Exception) {
                0L
            }
    }
}
