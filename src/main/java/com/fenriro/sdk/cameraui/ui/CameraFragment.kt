/*
 * Runs the camera screen. It inflates the camera layout and wires the overlay buttons, gestures
 * and effect-list callbacks to CameraViewModel. It also mirrors the view model's LiveData back
 * into CameraOverlayView. User actions flow from overlay listeners into view model calls. Results
 * such as generated videos, photos, errors and restored sessions come back through observers
 * registered in onViewCreated and handleStateChanges. The recorded-video timeline held by the view
 * model is the shared state that decides closing, deleting, and moving on to the trimmer or editor
 * through the host's OnActionCallback. onAttach resolves the host callbacks before the view
 * exists, defineTimelineMode must run before initOverlay, and binding is only usable between
 * onCreateView and onDestroyView.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.TooltipCompat
import androidx.core.net.toFile
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.fenriro.android.sdk.camera.CameraFacing

import com.fenriro.sdk.arcloud.data.source.EffectNotFoundException
import com.fenriro.sdk.arcloud.data.source.EffectsServerException
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.NotEnoughDiskSpaceException
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.ext.UnpackFileException
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider
import com.fenriro.sdk.cameraui.data.OnTimerButtonActionHandler
import com.fenriro.sdk.cameraui.data.PipConfig
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.cameraui.databinding.LayoutBgEffectBinding
import com.fenriro.sdk.cameraui.domain.BgEffectVideoException
import com.fenriro.sdk.cameraui.domain.CameraAlertType
import com.fenriro.sdk.cameraui.domain.ResetChangesAlert
import com.fenriro.sdk.cameraui.domain.TakePhotoNoSpaceException
import com.fenriro.sdk.cameraui.domain.TakePhotoNoTimeException
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.alert.ResetAlertType
import com.fenriro.sdk.cameraui.ui.pip.PipSettingsDialog
import com.fenriro.sdk.cameraui.ui.widget.CameraGesturesView
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView
import com.fenriro.sdk.cameraui.ui.widget.TimeLineRecorderView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.BackgroundSeparationActionDataProvider
import com.fenriro.sdk.core.domain.EffectPlayerActionDataProvider
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.MediaNavigationProcessor
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ScannerActionDataProvider
import com.fenriro.sdk.core.domain.handleOneActionPerInterval
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.isFileUrl
import com.fenriro.sdk.core.ext.isNetworkUnavailableError
import com.fenriro.sdk.core.ext.doOnTabSelected
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.ui.ActiveAudioTrackObserver
import com.fenriro.sdk.core.ui.CameraPermissionRequestConsumer
import com.fenriro.sdk.core.ui.CameraPermissionRequestHandler
import com.fenriro.sdk.core.ui.CheckableArEffectsAdapter
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.GalleryPermissionRequestHandler
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.getPermissionsForCamera
import com.fenriro.sdk.core.ui.ext.getPermissionsForStorage
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

import java.io.IOException
import java.lang.ref.WeakReference
import java.text.MessageFormat
import java.util.concurrent.TimeUnit

/**
 * Implements the music, timer, audio-track and permission consumer interfaces so the host and
 * child dialogs can push results back in; permission results arrive through
 * onCameraPermissionsGranted and onGalleryPermissionsGranted.
 */
class CameraFragment : SdkBaseFragment(),
    OnMusicTrackHandler,
    OnTimerButtonActionHandler,
    ActiveAudioTrackObserver,
    GalleryPermissionRequestConsumer,
    CameraPermissionRequestConsumer {

    /**
     * Backing field for binding: set in onCreateView and cleared in onDestroyView, so reading
     * binding outside that window throws.
     */
    private var _binding: FragmentCameraBinding? = null
    /**
     * Host callback resolved in onAttach from the parent fragment or the context, and cleared in
     * onDetach; every call through it is null-safe, so a missing host only skips the notification.
     */
    private var actionCallback: OnActionCallback? = null
    /**
     * Gallery result receiver, resolved and cleared the same way as actionCallback; a null handler
     * drops gallery results.
     */
    private var galleryResultHandler: OnGalleryResultHandler? = null
    /**
     * True while the mask list is shown; single taps then go to the effect touch listener instead
     * of exposure, and overlay exposure is disabled.
     */
    private var isMasksVisible = false
    /**
     * Set from the active effect's usesTouches in prepareUiForArEffect; like isMasksVisible, it
     * routes single taps to the effect.
     */
    private var touchableEffectApplied = false
    /**
     * The effects list currently observed by showEffects; its observers are removed before another
     * list is observed, so LUT and mask updates never both drive the overlay.
     */
    private var observedEffectsData: LiveData<*>? = null

    /**
     * Non-null view of _binding; throws if read before onCreateView or after onDestroyView, which
     * is why observers use viewLifecycleOwner.
     */
    val binding: FragmentCameraBinding get() = _binding!!

    override val layoutId: Int = R.layout.fragment_camera

    /**
     * Stores the top system inset as the first field of screenSizeParams; copy keeps the other
     * fields unchanged.
     */
    override val onApplyInsets: (WindowInsets) -> Unit = { insets ->
        cameraViewModel.screenSizeParams = cameraViewModel.screenSizeParams.copy(
            insets.systemWindowInsetTop
        )
    }

    /**
     * Supplies the views that take insets: every direct child of the camera parent except the
     * surface, the overlay and the wait dialog, plus the overlay's timeline recorder.
     */
    override val viewsToApplyInsets: Sequence<View>
        get() {
            val cameraParentSequence = binding.cameraParentView.children.filter { it ->
                it != binding.surfaceView && it != binding.cameraOverlayView && it != binding.cameraWaitDialog
            }
            val cameraOverlaySequence = binding.cameraOverlayView.cameraOverlayBinding
                .cameraOverlayTimeLineRecorderView
            // Adding a single view to a Sequence appends it as the last element.
            return cameraParentSequence + cameraOverlaySequence
        }

    /**
     * Loads images shown on the camera overlay.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(requireActivity().baseContext) }

    /**
     * [DurationFormatter] for timeline.
     */
    private val timelineDurationFormatter: DurationFormatter by inject(named("cameraTimelineDurationFormatter"))

    /**
     * [DurationFormatter] for galleries.
     */
    private val durationFormatter: DurationFormatter by inject(named("galleryDurationFormatter"))

    /**
     * Mode in which the gallery was last requested.
     */
    private var openGalleryMode: OpenGalleryMode = OpenGalleryMode.NORMAL

    /**
     * Camera screen ViewModel shared with the host activity.
     */
    internal val cameraViewModel: CameraViewModel by sharedViewModel {
        // Runs on the first access of cameraViewModel, so pipConfig is read lazily from the
        // arguments at that moment.
        val config = pipConfig
        // Without a PiP config the view model gets PictureInPictureSourceParams.EMPTY; with one,
        // the config's video becomes the source.
        val pipParams = if (config != null) {
            PictureInPictureSourceParams(config.video)
        } else {
            PictureInPictureSourceParams.EMPTY
        }
        // Extras from newInstance go to the view model, or an empty Bundle when none were stored;
        // requireArguments throws if the fragment has no arguments.
        parametersOf(pipParams, requireArguments().getBundle(EXTRA_BUNDLE) ?: Bundle())
    }

    /**
     * Defines the way [TimeLineRecorderView] draws the timeline
     */
    private lateinit var timeLineMode: TimeLineRecorderView.TimeLineMode

    /**
     * Provides the exposure indicator view that onResume adds to the camera parent and onPause
     * removes; it also animates the view on taps.
     */
    private val animationExposureProvider: CameraExposureAnimationProvider by inject()

    /**
     * Formats the video time interval value.
     */
    internal val videoTimeIntervalFormatter: DurationFormatter by inject(named("videoTimeIntervalFormatter"))

    /**
     * Handler for navigation to trim media.
     */
    private val navigationToTrimHandler: MediaNavigationProcessor by inject()

    /**
     * [CameraOverlayView] callback
     */
    private val overlayViewCallback = object : CameraOverlayView.OnActionCallback {

        // An IOException is logged and swallowed, so the recording simply does not start.
        override fun onStartRecording() {
            try {
                cameraViewModel.startVideoRecording()
            } catch (e: IOException) {
                Log.w(TAG, "cannot record!", e)
            }
        }

        // A speed change also resets the view model's screen state after storing the new speed
        // value.
        override fun onSpeedChanged(cameraSpeed: CameraSpeed) {
            cameraViewModel.setSpeed(cameraSpeed.speed)
            resetState()
        }

        // Runs when the recording countdown ends and switches the view model into the recording
        // state.
        override fun onFinishVideoCountdown() {
            cameraViewModel.handleState(
                CameraViewState.RecordingVideo()
            )
        }

        // These getters read the view model on every access, so the overlay sees current limits
        // after a duration or music change.
        override val availableDurationMs: Long get() {
            return cameraViewModel.availableDurationMs
        }

        override val maxDurationMs: Long get() {
            return cameraViewModel.maxRecordedTotalVideoDurationsMs
        }

        override val minChunkDurationMs: Long get() {
            return cameraViewModel.minRecordedChunkVideoDurationMs
        }

        // Photos are taken only while the fragment is resumed; a callback arriving after onPause
        // is dropped.
        override fun onTakePhoto() {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                cameraViewModel.takePhoto()
            }
        }

        override fun onApplySelectedBackground(galleryResource: SimpleGalleryResource) {
            cameraViewModel.applySelectedBackground(galleryResource)
        }

        override fun onBeautyIntensityChanged(intensity: Float) {
            cameraViewModel.applyBeautyIntensity(intensity)
        }

        override fun onZoomChangedCallback(zoom: Int) {
            cameraViewModel.applyZoom(zoom)
        }

        // Button clicks call the try variants, while onTakePhoto and onStartRecording call the
        // direct capture methods.
        override fun onPhotoCapturingClick() {
            cameraViewModel.tryTakePhoto()
        }

        override fun onVideoRecordingClick() {
            cameraViewModel.tryRecordVideo()
        }

        // Next is available once the timeline reports isPrepared, the same check moveNextScreen
        // uses before leaving the screen.
        override val isNextAvailable: Boolean get() {
            return cameraViewModel.videoRecordingTimeline.isPrepared()
        }

        override fun onGalleryThumbSelected(galleryResource: SimpleGalleryResource) {
            cameraViewModel.toggleBgSeparationSelection(galleryResource)
        }

        override fun onRequestResourcesForBackground() {
            cameraViewModel.prepareResourcesForBackground()
        }

        override fun onLutIntensityChanged(intensity: Float) {
            cameraViewModel.applyLutEffectIntensity(intensity)
        }

    }

    /**
     * Receives taps and download requests from the effect lists that showEffects puts on the
     * overlay.
     */
    private val checkedEffectActionCallback = object : CheckableArEffectsAdapter.ActionCallback {

        // Marks the item as downloading and cancels any applied mask before starting the download.
        // typeId 1000 also records the item as the last LUT and 1001 as the last mask; other types
        // only download.
        override fun onStartDownloading(checkableEffect: CheckableArEffect, index: Int) {
            checkableEffect.isDownloading = true
            cameraViewModel.cancelMask()
            when (checkableEffect.arEffect.typeId) {
                1000 -> {
                    cameraViewModel.setLastLutEffect(checkableEffect)
                }

                1001 -> {
                    cameraViewModel.setLastMaskEffect(checkableEffect)
                }
            }
            cameraViewModel.downloadEffect(checkableEffect)
        }

        override fun onCancelDownloading(checkableEffect: CheckableArEffect) {
        }

        // An unchecked item is applied and a checked one is cancelled, so tapping the active
        // effect turns it off. Analytics events go out only for typeId 1001, and mask_applied also
        // needs a non-empty name.
        override fun onEffectSelected(checkableEffect: CheckableArEffect) {
            val effectName = checkableEffect.arEffect.name
            if (!checkableEffect.checked) {
                onEffectSelected(checkableEffect.arEffect)
                if (effectName.isNotEmpty() && checkableEffect.arEffect.typeId == 1001) {
                    cameraViewModel.dispatchExternalAnalyticsMaskEvent("mask_applied", effectName)
                }
            } else {
                // onCancelEffect chooses what to cancel from the overlay's current effect type,
                // not from the tapped item's type.
                onCancelEffect()
                if (checkableEffect.arEffect.typeId == 1001) {
                    cameraViewModel.dispatchExternalAnalyticsMaskEvent("mask_canceled", effectName)
                }
            }
            // 1000 is a color (LUT) effect, 1001 is a mask
            when (checkableEffect.arEffect.typeId) {
                // After applying or cancelling, the last-effect record for the item's type is
                // toggled; items of other types skip this step.
                1000 -> cameraViewModel.toggleLastLutEffect(checkableEffect)
                1001 -> cameraViewModel.toggleLastMaskEffect(checkableEffect)
            }
        }
    }

    private val cameraGestureCallback = object : CameraGesturesView.CameraGestureCallback {

        // A double tap reuses the switch button's click, so the same one-action-per-interval limit
        // applies; it is ignored unless the camera config enables it.
        override fun onSwitchFacing() {
            if (cameraViewModel.cameraConfig.switchFacingOnDoubleTap) {
                binding.cameraOverlayView.cameraOverlayBinding.cameraOverlaySwitchBtn.performClick()
            }
        }

        override fun onZoomChangedCallback(zoom: Int) {
            cameraViewModel.applyZoom(zoom)
        }

        // With masks shown or a touch effect active, the raw event goes to the view model's mask
        // touch listener, and nothing happens if that listener is null. Otherwise the tap animates
        // and sets exposure at x, y against the surface size, or 0 by 0 without a surface.
        override fun onSingleTapConfirmed(event: MotionEvent, x: Float, y: Float) {
            val bindingCameraRef = binding
            if (isMasksVisible || touchableEffectApplied) {
                cameraViewModel.maskTouchListener?.onTouch(bindingCameraRef.surfaceView, event)
            } else {
                playExposureAnimation(x, y)
                cameraViewModel.applyExposureAtPoint(x, y, bindingCameraRef.surfaceView?.width ?: 0, bindingCameraRef.surfaceView?.height ?: 0)
            }
        }
    }

    /**
     * Indicates type of current call: create new Session or restore from previous one.
     */
    private val sessionType by lazy(LazyThreadSafetyMode.NONE) {
        // Must be present in the arguments; casting a missing value to the non-null type throws.
        requireArguments().getSerializable(EXTRA_SESSION_TYPE) as CameraSessionType
    }

    /**
     * Extra parameters for PictureInPicture use case
     */
    private val pipConfig by lazy(LazyThreadSafetyMode.NONE) {
        // Null when newInstance was given no PiP config.
        requireArguments().getParcelable<PipConfig>(EXTRA_PICTURE_IN_PICTURE_CONFIG)
    }

    /**
     * Enabled from creation and registered in onAttach; finishInternal changes isEnabled.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Delegates to handleBackPressed, which chooses between stopping, resetting, the
            // discard dialog and closing.
            if (!handleBackPressed()) {
                finishInternal()
            }
        }
    }

    /**
     * Adds each stored record, then refreshes the durations once for the whole batch.
     */
    private fun addRestoredVideoSessionToTimeline(session: Session) {
        session.videoRecords.forEach {
            addVideoRecordToTimeline(it)
        }
        onVideoListChange()
    }

    /**
     * The timeline only gains records it does not already contain, while the overlay's recorded
     * duration is added on each call.
     */
    private fun addVideoRecordToTimeline(details: VideoDetails) {
        if (!cameraViewModel.videoRecordingTimeline.contains(details)) {
            cameraViewModel.videoRecordingTimeline.add(details)
        }
        binding.cameraOverlayView.addRecordedDuration(details.durationMs)
    }

    /**
     * Builds the timeline mode from the current maximum total duration. It must run before
     * initOverlay reads timeLineMode, and it runs again after a music-track or time-interval
     * change.
     */
    internal fun defineTimelineMode() {
        timeLineMode = TimeLineRecorderView.TimeLineMode(cameraViewModel.maxRecordedTotalVideoDurationsMs)
    }

    /**
     * Deletes the last video from timeline and notifies [CameraViewModel]
     */
    internal fun deleteLastRecord() {
        // The overlay entry is removed first, then the timeline record. An empty timeline throws,
        // so callers check isEmpty first or act right after a record was added.
        binding.cameraOverlayView.deleteLast()
        val videoDetails = cameraViewModel.videoRecordingTimeline.removeLast()
            ?: throw IllegalStateException("Last record must exist!")
        // Hands the removed details to the view model, then refreshes the overlay durations.
        cameraViewModel.deleteRecording(videoDetails)
        onVideoListChange()
    }

    /**
     * Clears the last session and, once it is cleared, passes the back press on to the host.
     */
    private fun finishInternal(hasChanges: Boolean = true) {
        // With hasChanges true the callback is disabled first, so the observer's back press (to
        // the activity, which ends the flow once nothing is left under the camera) reaches the next
        // handler instead of re-entering this fragment's own callback. With hasChanges false the
        // callback stays enabled and no back press is dispatched: the observer empties the
        // timeline and the screen stays open for a new session.
        backPressedCallback.isEnabled = !hasChanges
        // The observer is bound to the view lifecycle, so it stops receiving once the view is
        // destroyed.
        cameraViewModel.clearLastSession()
        cameraViewModel.clearSessionData.observe(viewLifecycleOwner, FinishInternalObserver(this, hasChanges))
    }

    /**
     * Maps an exception to user text. A network-unavailable error wins over the type checks, known
     * types get fixed strings, and anything else uses its message, or the unknown-error string
     * when the message is null.
     */
    private fun getMessage(exception: Exception): String {
        if (exception.isNetworkUnavailableError()) {
            return getString(R.string.exception_msg_network_unavailable)
        }
        // TakePhotoNoTimeException reports the maximum total duration in whole seconds as a float:
        // 60000 ms gives 60.0, and 59500 ms truncates to 59.0.
        return when (exception) {
            is UnpackFileException, is EffectNotFoundException -> getString(R.string.exception_msg_mask_is_not_found)
            is NotEnoughDiskSpaceException -> getString(R.string.exception_msg_no_space_left)
            is MaskNotFoundException -> getString(R.string.exception_msg_mask_is_not_available)
            is EffectsServerException -> getString(R.string.exception_msg_server_is_not_available)
            is TakePhotoNoSpaceException -> getString(R.string.err_no_space_left)
            is TakePhotoNoTimeException -> getString(
                R.string.err_no_time_left,
                TimeUnit.MILLISECONDS.toSeconds(cameraViewModel.maxRecordedTotalVideoDurationsMs).toFloat()
            )
            is BgEffectVideoException -> getString(R.string.background_effect_unsupported_video)
            else -> exception.message
        } ?: getString(R.string.exception_msg_unknown_error)
    }

    /**
     * Navigates to the next screen.
     */
    private fun goNext() {
        // Single-record mode shows the blurred wait dialog while moving on; multi-record mode
        // moves on without it.
        if (!cameraViewModel.cameraConfig.supportsMultiRecords) {
            binding.cameraWaitDialog.run {
                isVisible = true
                showBlurredBackground()
            }
        }
        // The flashlight is turned off before leaving the camera.
        cameraViewModel.setEnableFlashlight(false)
        moveNextScreen()
    }

    /**
     * Applies the beautification state to the overlay and the view model
     */
    private fun handleBeautification(beautificationEnabled: Boolean) {
        // Keeps the overlay button and the view model's beauty mask in step; updateSession also
        // uses it to restore beauty after a session change.
        binding.cameraOverlayView.enableBeautification(beautificationEnabled)
        cameraViewModel.handleBeautyMask(beautificationEnabled)
    }

    private fun handleClose() {
        // With no recorded videos the screen finishes directly; otherwise the user is asked to
        // discard them.
        if (cameraViewModel.videoRecordingTimeline.isEmpty()) {
            finishInternal()
        } else {
            showDiscardAllChangesDialog()
        }
    }

    private fun handleGalleryResourceResult(result: CameraViewModel.LastGalleryResourceResult) {
        // Content shows the last gallery item as the gallery icon, and NotAvailable shows the
        // empty icon.
        when (result) {
            is CameraViewModel.LastGalleryResourceResult.Content -> binding.cameraOverlayView.prepareGalleryIconWithLastResource(result.sourceUri)
            is CameraViewModel.LastGalleryResourceResult.NotAvailable -> binding.cameraOverlayView.prepareEmptyGalleryIcon()
        }
    }

    private fun handleMicInteractions(isOn: Boolean) {
        // Mic controls change only when PiP recording is active; otherwise the call does nothing.
        if (cameraViewModel.pipRecorded) {
            binding.cameraOverlayView.allowMicInteraction(isOn)
        }
    }

    /**
     * A null track clears the music. A readable local file URI, or storage permission, allows
     * validation against the minimum chunk duration. Acceptable tracks become active and rejected
     * ones show their description if they have one. Without file access or permission, the track
     * is cleared.
     */
    override fun handleMusicTrack(audioTrackData: TrackData?) {
        // Evaluated before the null check; the safe calls make it false for a null track or a null
        // URI.
        val hasLocalTrack =
                audioTrackData?.localUri?.run { isFileUrl() && toFile().canRead() } ?: false
        if (audioTrackData == null) {
            cameraViewModel.clearMusicTrack()
            return
        }
        if (hasLocalTrack ||
                requireActivity().permissionsGranted(getPermissionsForStorage())
        ) {
            val trackValidation = cameraViewModel.trackDataValidator
                    .validateByUri(audioTrackData.localUri, cameraViewModel.minRecordedChunkVideoDurationMs)
            if (trackValidation == TrackDataValidationResult.ACCEPTABLE) {
                cameraViewModel.setActiveAudioTrack(audioTrackData)
            } else {
                // getDescription may return null, in which case no snackbar is shown.
                trackValidation.getDescription(requireContext())?.apply {
                    binding.cameraParentView.showSnackbar(this)
                }
            }
        } else {
            cameraViewModel.clearMusicTrack()
        }
    }

    private fun handlePickMusicFromSource(trackData: TrackData?) {
        // requestTrack returns the track directly, asks for a UI intent, or returns null, which is
        // only logged.
        val requestMusicData = cameraViewModel.requestTrack(requireContext(), trackData)
        when (requestMusicData) {
            is ContentFeatureProvider.Result.RequestUi -> {
                // The view model runs the intent for this fragment, held weakly, and delivers the
                // picked track back to handleMusicTrack.
                cameraViewModel.handleTrack(
                    WeakReference(this),
                    requestMusicData.intent,
                    ::handleMusicTrack
                )
            }
            is ContentFeatureProvider.Result.Content -> {
                val audioTrackData = requestMusicData.content
                handleMusicTrack(audioTrackData)
            }
            null -> {
                Log.w(TAG, "Unhandled state - null")
            }
        }
    }

    /**
     * Connects UI with [CameraViewModel] data.
     */
    private fun handleStateChanges() {
        // Every observer here uses viewLifecycleOwner, so all of them are removed with the view;
        // the binding is captured once for them.
        val bindingCameraRef = binding

        cameraViewModel.maskEffectAppliedData.nonNull()
            .observe(viewLifecycleOwner) { applied ->
                bindingCameraRef.cameraOverlayView.setMaskApplied(applied)
            }

        cameraViewModel.lutEffectAppliedData.nonNull()
            .observe(viewLifecycleOwner) { applied ->
                bindingCameraRef.cameraOverlayView.isLutIntensityEnabled = applied
            }

        // ToggleColorEffects and ToggleMasks go through showEffects, which sets the overlay state
        // itself; other states go straight to the overlay. Only ToggleMasks makes masks visible,
        // and Normal also hides the wait dialog.
        cameraViewModel.cameraViewState.nonNull().observe(viewLifecycleOwner) { state ->
            when (state) {
                is CameraViewState.ToggleColorEffects -> {
                    showEffects(1000, state)
                    setMasksVisible(false)
                }

                is CameraViewState.ToggleMasks -> {
                    showEffects(1001, state)
                    setMasksVisible(true)
                }

                is CameraViewState.Normal -> {
                    binding.cameraWaitDialog.isVisible = false
                    setMasksVisible(false)
                    bindingCameraRef.cameraOverlayView.setCameraViewState(state)
                }

                else -> {
                    setMasksVisible(false)
                    bindingCameraRef.cameraOverlayView.setCameraViewState(state)
                }
            }
        }

        // Event wrappers are acted on only when contentIfNotHandled yields a value.
        cameraViewModel.beautificationEffectsAppliedData.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let {
                handleBeautification(it)
            }
        }

        // In single-record mode the end of a recording leads straight to goNext.
        cameraViewModel.finishedVideoRecord.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let {
                if (!cameraViewModel.cameraConfig.supportsMultiRecords) {
                    goNext()
                }
            }
        }
        // A generated video is added to the timeline, the durations are refreshed and the state is
        // reset. Single-record mode then moves on, while multi-record mode only hides the wait
        // dialog.
        cameraViewModel.generatedVideoData.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let { details ->
                addVideoRecordToTimeline(details)
                onVideoListChange()
                resetState()
                if (!cameraViewModel.cameraConfig.supportsMultiRecords) {
                    goNext()
                } else
                    binding.cameraWaitDialog.isVisible = false
            }
        }

        // A taken photo is shown blurred behind the wait dialog.
        cameraViewModel.takenPhotoData.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let { photo ->
                updateScreenToMakePhoto(photo)
            }
        }

        cameraViewModel.cameraFacing.nonNull()
            .observe(viewLifecycleOwner) { facing ->
                bindingCameraRef.cameraOverlayView.setCameraFacing(facing)
            }

        // Maps the stored numeric speed back to a CameraSpeed for the overlay.
        cameraViewModel.videoRecordSpeed.nonNull()
            .observe(viewLifecycleOwner) { speed ->
                bindingCameraRef.cameraOverlayView.setSpeed(CameraSpeed.fromSpeed(speed))
            }

        cameraViewModel.flashlightEnabled.nonNull()
            .observe(viewLifecycleOwner) { enabled ->
                bindingCameraRef.cameraOverlayView.enableFlashlight(enabled)
            }

        cameraViewModel.muteMicEnabled.nonNull()
            .observe(viewLifecycleOwner) { enabled ->
                bindingCameraRef.cameraOverlayView.setMuteMicEnabled(enabled)
            }
    }

    /**
     * Initializes camera buttons.
     */
    private fun initOverlay() {
        // Applies the capability flags first, then wires each button. Most clicks go through
        // handleOneActionPerInterval with one shared ActionHandler, so fast repeated taps run once
        // per interval.
        binding.cameraOverlayView.apply {
            supportsAllRecordingMode = cameraViewModel.supportsAllRecordingMode
            supportsFlashlight = cameraViewModel.cameraConfig.supportsFlashlight
            supportsMuteMic = cameraViewModel.cameraConfig.supportsMuteMic
            supportsPip = cameraViewModel.pipApplied
            supportsMultiRecords = cameraViewModel.cameraConfig.supportsMultiRecords
            supportsSpeedRecording = cameraViewModel.cameraConfig.supportsSpeedRecording
            supportsSwitchFacing = cameraViewModel.cameraConfig.supportsSwitchFacing
            supportsExternalMusic = cameraViewModel.supportsExternalMusic
            supportsGallery = cameraViewModel.supportsGallery
            supportsMaxDurationSwitcher = cameraViewModel.cameraConfig.supportsVideoDurationSwitcher
            isLutIntensityEnabled = false

            // Injected once and shared by the overlay and every button wired below.
            val onActionPerIntervalHandler by inject<ActionHandler>()
            setActionPerIntervalHandler(onActionPerIntervalHandler)

            val bindingCamera = cameraOverlayBinding

            bindingCamera.cameraOverlaySwitchBtn.handleOneActionPerInterval(onActionPerIntervalHandler) {
                cameraViewModel.toggleCameraFacing()
            }

            bindingCamera.cameraOverlayFlashlightBtn.handleOneActionPerInterval(onActionPerIntervalHandler) {
                cameraViewModel.toggleEnableFlashlight()
            }

            bindingCamera.cameraOverlayMuteMicBtn.handleOneActionPerInterval(onActionPerIntervalHandler) {
                cameraViewModel.toggleEnableMicrophone()
            }

            musicIconView.handleOneActionPerInterval(onActionPerIntervalHandler) {
                handlePickMusicFromSource(cameraViewModel.getMusicTrackData())
            }

            bindingCamera.cameraOverlayMusicDeleteBtn.handleOneActionPerInterval(onActionPerIntervalHandler) {
                cameraViewModel.clearMusicTrack()
            }

            // With intensity support, the beauty panel state is entered, an applied mask is
            // cancelled, and beauty is switched on only if the slider is above 0 and beauty is not
            // yet applied. Without intensity support, beauty is toggled directly and the state
            // reset.
            bindingCamera.cameraOverlayBeautyBtn.handleOneActionPerInterval(onActionPerIntervalHandler) {
                if (cameraViewModel.supportsBeautyIntensity()) {
                    cameraViewModel.handleState(CameraViewState.ApplyingBeauty())
                    if (cameraViewModel.maskEffectAppliedData.value == true) {
                        cameraViewModel.cancelMask()
                    }
                    if (bindingCamera.intensitySeekBar.progress != 0 && !cameraViewModel.isBeautyApplied()) {
                        cameraViewModel.toggleEnableBeauty()
                    }
                } else {
                    cameraViewModel.toggleEnableBeauty()
                    resetState()
                }
            }

            bindingCamera.cameraOverlayColorEffectsBtn.handleOneActionPerInterval(onActionPerIntervalHandler) {
                cameraViewModel.handleState(CameraViewState.ToggleColorEffects())
            }

            bindingCamera.cameraOverlayMasksBtn.handleOneActionPerInterval(onActionPerIntervalHandler) {
                cameraViewModel.handleState(CameraViewState.ToggleMasks())
            }

            // Unlike the other buttons, this uses a plain click listener, so every tap advances
            // the interval; the videoTimeIntervalValue observer then updates the label and the
            // timeline mode.
            bindingCamera.timeIntervalBtn.setOnClickListener {
                cameraViewModel.nextVideoTimeInterval()
            }

            // Acts only when videos are recorded: it marks the last entry and asks for
            // confirmation, passing deleteLastRecord as the first of three callbacks and empty
            // lambdas as the others.
            bindingCamera.cameraOverlayDeleteLastBtn.handleOneActionPerInterval(onActionPerIntervalHandler) {
                if (!cameraViewModel.videoRecordingTimeline.isEmpty()) {
                    binding.cameraOverlayView.markDeletableEntry()
                    cameraViewModel.confirmationDialogProvider.show(
                        WeakReference(context),
                        childFragmentManager, CameraAlertType.DELETE_LAST_VIDEO,
                        false,
                        ::deleteLastRecord,
                        {},
                        {}
                    )
                }
            }

            // Clears the tooltip on each record-mode tab.
            val tabCount = bindingCamera.recordModeTabLayout.tabCount
            for (index in 0 until tabCount) {
                val tab = bindingCamera.recordModeTabLayout.getTabAt(index)
                tab?.let { TooltipCompat.setTooltipText(it.view, null) }
            }

            // Tab 0 is video and tab 1 is photo; any other position throws.
            bindingCamera.recordModeTabLayout.doOnTabSelected { position ->
                val recordMode = when (position) {
                    0 -> RecordMode.Video
                    1 -> RecordMode.Photo
                    else -> throw IllegalStateException("Unknown camera record mode!")
                }
                cameraViewModel.setRecordMode(recordMode)
            }

            // The initial tab comes from the current mode without consuming the event: Photo
            // selects tab 1, and Video or no value selects tab 0.
            val selectedRecordMode = cameraViewModel.cameraRecordMode.value?.peekContent()

            val tabIndex = if (selectedRecordMode == RecordMode.Photo) 1 else 0
            val tab = bindingCamera.recordModeTabLayout.getTabAt(tabIndex)
            tab?.select()

            bindingCamera.cameraOverlayNextBtn.handleOneActionPerInterval(onActionPerIntervalHandler) {
                goNext()
            }

            // The close button follows the same path as the system back button.
            bindingCamera.cameraOverlayCloseView.handleOneActionPerInterval(onActionPerIntervalHandler) {
                if (!handleBackPressed()) {
                    finishInternal()
                }
            }

            // With storage permission the gallery opens at once. Otherwise the mode is stored
            // first, because the permission result comes back through onGalleryPermissionsGranted,
            // which reads openGalleryMode.
            bindingCamera.cameraOverlayGalleryBtn.handleOneActionPerInterval(onActionPerIntervalHandler) {
                if (requireActivity().permissionsGranted(
                        getPermissionsForStorage()
                )) {
                    openGallery(OpenGalleryMode.NORMAL)
                } else {
                    openGalleryMode = OpenGalleryMode.NORMAL
                    (requireActivity() as GalleryPermissionRequestHandler).onGalleryPermissionsRequest()
                }
            }

            // Binds the background-effect layout from the overlay root, so its buttons must live
            // inside that view.
            val savedOpenGalleryBinding = LayoutBgEffectBinding.bind(bindingCamera.root)
            savedOpenGalleryBinding.bgEffectOpenGalleryBtn.setOneFirePerIntervalClickListener {
                if (requireActivity().permissionsGranted(
                        getPermissionsForStorage()
                )) {
                    openGallery(OpenGalleryMode.FEATURE_BACKGROUND)
                } else {
                    openGalleryMode = OpenGalleryMode.FEATURE_BACKGROUND
                    (requireActivity() as GalleryPermissionRequestHandler).onGalleryPermissionsRequest()
                }
            }

            // This button requests permission with the background mode even if it is already
            // granted; the result then reaches setupBackgroundMaskContainer.
            savedOpenGalleryBinding.bgEffectGalleryPermissionBtn.setOneFirePerIntervalClickListener {
                openGalleryMode = OpenGalleryMode.FEATURE_BACKGROUND
                (requireActivity() as GalleryPermissionRequestHandler).onGalleryPermissionsRequest()
            }

            bindingCamera.cameraOverlaySpeedBtn.handleOneActionPerInterval(onActionPerIntervalHandler) {
                cameraViewModel.handleState(CameraViewState.SpeedOptionsOpen)
            }

            // The timer provider gets the current timer state and the button, and then the view
            // model switches to TimerOpen.
            bindingCamera.cameraOverlayTimerBtn.handleOneActionPerInterval(onActionPerIntervalHandler) {
                cameraViewModel.timerActionProvider.handleAction(
                    this@CameraFragment,
                    cameraViewModel.timerStateData.value,
                    bindingCamera.cameraOverlayTimerBtn
                )
                cameraViewModel.handleState(CameraViewState.TimerOpen())
            }

            bindingCamera.cameraOverlayPipBtn.handleOneActionPerInterval(onActionPerIntervalHandler) {
                openPipDialog()
            }

            // The debug button and the viewer's close button only toggle the config viewer's
            // visibility.
            val debugBinding = viewCameraConfigViewerBinding
            bindingCamera.cameraOverlayDebugBtn.handleOneActionPerInterval(onActionPerIntervalHandler) {
                debugBinding.root.isVisible = true
            }

            debugBinding.cameraConfigViewerCloseView.handleOneActionPerInterval(onActionPerIntervalHandler) {
                debugBinding.root.isVisible = false
            }

            setRecordingAnimationProvider(get())
            setTimerAnimationProvider(get())
            setTimerUpdateProvider(get())
            setTimerStateProvider(cameraViewModel.timerStateProvider)
            setTimerActionProvider(cameraViewModel.timerActionProvider)

            // check if timer progress exists and set it
            cameraViewModel.timerStateProvider.getInitialState(bindingCamera.cameraOverlayTimerBtn)?.let {
                // A timer progress found by the state provider is pushed into the view model, so
                // the overlay picks it up again.
                cameraViewModel.setTimerState(it)
            }

            setImageLoader(imageLoader)
            setDurationFormatter(durationFormatter)
            setTimeLineDurationFormatter(timelineDurationFormatter)
            // Reads timeLineMode, so defineTimelineMode must already have run.
            setTimeLineMode(timeLineMode)

            bindingCamera.cameraOverlayCloseView.setDescription(
                this.context.getString(
                    R.string.control_description_camera_normal_close
                )
            )
            // Inside apply, this assigns the overlay's own callback property, not the fragment
            // field of the same name; the two types differ.
            actionCallback = overlayViewCallback

            // PIP SDK Part
            if (cameraViewModel.isOpenPipSettings(pipConfig)) {
                // Opens the PiP settings at start when isOpenPipSettings accepts the PiP config
                // from the arguments.
                openPipDialog()
            }
        }
    }

    /**
     * Example: a 3000 ms minimum becomes 3, which is formatted into the duration text and then
     * into the first-video message; toSeconds truncates, so 3500 ms also shows 3.
     */
    private fun makeRecordedVideoTooShortMessage(): String {
        val minVideoLengthInSeconds =
            TimeUnit.MILLISECONDS.toSeconds(cameraViewModel.cameraConfig.minRecordedTotalVideoDurationMs)
        val durationMessage =
            MessageFormat.format(getString(R.string.message_record_video_duration), minVideoLengthInSeconds)
        return String.format(getString(R.string.message_record_first_video), durationMessage)
    }

    /**
     * Leaves only when shouldGoToTrimmer allows it, the timeline has videos and isPrepared holds;
     * the trimmer is used when trimming recorded video is supported, the editor otherwise. An
     * empty or unprepared timeline hides the wait dialog and shows the too-short message.
     */
    private fun moveNextScreen() {
        // Move next if can do that
        if (!shouldGoToTrimmer()) {
            return
        }

        val bindingCameraRef = binding

        if (cameraViewModel.videoRecordingTimeline.isEmpty()) {
            bindingCameraRef.cameraWaitDialog.isVisible = false

            bindingCameraRef.cameraParentView.showSnackbar(makeRecordedVideoTooShortMessage())
            return
        }

        if (cameraViewModel.videoRecordingTimeline.isPrepared()) {
            if (cameraViewModel.supportsTrimRecordedVideo) {
                // Trimmer comes first when trimming recorded video is supported
                notifyOpenTrimmer(cameraViewModel.videoRecordingTimeline.list())
            } else {
                // Otherwise go straight to the editor
                openEditor(cameraViewModel.videoRecordingTimeline.list())
            }
        } else {
            bindingCameraRef.cameraWaitDialog.isVisible = false

            bindingCameraRef.cameraParentView.showSnackbar(makeRecordedVideoTooShortMessage())
            if (!cameraViewModel.cameraConfig.supportsMultiRecords) {
                // Single-record mode drops the unprepared video, so the next recording starts from
                // an empty timeline.
                deleteLastRecord()
            }
        }
    }

    /**
     * Notifies the host to open the trimmer.
     */
    private fun notifyOpenTrimmer(videoDetailsList: List<VideoDetails>) {
        // Both navigation calls pass the whole timeline and the current music track; without a
        // host nothing happens.
        actionCallback?.onCameraOpenTrimmer(videoDetailsList, cameraViewModel.getMusicTrackData())
    }

    /**
     * Cancels current effect
     */
    private fun onCancelEffect() {
        // Chooses the cancel call from the overlay's current effect type; any other type does
        // nothing.
        when (binding.cameraOverlayView.getEffectTypeId()) {
            1001 -> cameraViewModel.cancelMask()
            1000 -> cameraViewModel.cancelLut()
        }
    }

    /**
     * Notifies [CameraViewModel] of new Effect Selected
     */
    private fun onEffectSelected(arEffect: ArEffect) {
        // Masks are applied from the whole effect and LUTs from its uri; any other type is
        // ignored.
        when (arEffect.typeId) {
            1001 -> cameraViewModel.applyMaskEffect(arEffect)
            1000 -> cameraViewModel.applyLutEffect(arEffect.uri)
        }
    }

    /**
     * Notifies [CameraViewModel] of the list of videos changes
     */
    private fun onVideoListChange() {
        // Example: records of 2000 and 3500 ms give [2000, 3500] for the overlay. An empty list
        // allows mic interaction again when PiP recording is active.
        val videoDurations = cameraViewModel.videoRecordingTimeline.list().map {
            return@map it.durationMs
        }
        cameraViewModel.notifyVideoLengthChanged()
        binding.cameraOverlayView.setVideoDurations(videoDurations)

        if (videoDurations.isEmpty()) {
            handleMicInteractions(true)
        }
    }

    private fun openEditor(videoDetailsList: List<VideoDetails>) {
        actionCallback?.onCameraOpenEditor(videoDetailsList, cameraViewModel.getMusicTrackData())
    }

    /**
     * Stores the mode for the result callback and turns off the flashlight. It then runs the
     * returned intent or passes direct content to the gallery handler, with a null list replaced
     * by an empty one.
     */
    private fun openGallery(openMode: OpenGalleryMode) {
        openGalleryMode = openMode

        cameraViewModel.setEnableFlashlight(false)
        val cameraRequestData = cameraViewModel.requestMediaData(requireContext(), openMode)

        when (cameraRequestData) {
            is ContentFeatureProvider.Result.RequestUi -> {
                val sourceWeakRef = WeakReference<Fragment>(this@CameraFragment)
                cameraViewModel.handleMediaData(sourceWeakRef, cameraRequestData.intent) {
                    // Reads openGalleryMode when the result arrives, not when the request was
                    // made.
                    galleryResultHandler?.handleGalleryResult(openGalleryMode, it ?: emptyList())
                }
            }
            is ContentFeatureProvider.Result.Content -> {
                galleryResultHandler?.handleGalleryResult(
                    openGalleryMode,
                    cameraRequestData.content ?: emptyList()
                )
            }
            null ->
                Log.w(TAG, "Unhandled state - null")
        }
    }

    private fun openPipDialog() {
        // Added to the back stack so that back removes the dialog; the view model state then moves
        // to PipSettingsOpen.
        childFragmentManager.beginTransaction()
            .add(PipSettingsDialog.newInstance(), "PipSettingsDialog")
            .addToBackStack("PipSettingsDialog")
            .commit()
        cameraViewModel.handleState(CameraViewState.PipSettingsOpen())
    }

    /**
     * Centers the indicator on the tap, using half its measured width for both axes: width 120 at
     * a tap of (300, 500) places it at (240, 440). Earlier animations are cancelled first, and
     * nothing happens once the fragment has no context.
     */
    private fun playExposureAnimation(x: Float, y: Float) {
        context?.let { currentContext ->
            val viewAnimationExposureProvider =
                animationExposureProvider.provideView(currentContext)
            with(animationExposureProvider) {
                // Stop prev animations
                animateCancelExposure()
                viewAnimationExposureProvider.run {
                    val halfOfViewSizeInPx = measuredWidth / 2
                    val centrizedPositionX = x - halfOfViewSizeInPx
                    val centrizedPositionY = y - halfOfViewSizeInPx
                    this.x = centrizedPositionX
                    this.y = centrizedPositionY
                }
                animateStartExposure()
            }
        }
    }

    private fun prepareUiForArEffect(actionData: EffectPlayerActionDataProvider) {
        // Touch-using effects send single taps to the effect. Background separation forces the
        // front camera, and its UI shows only while masks are visible.
        touchableEffectApplied = actionData.effectInfo.usesTouches
        if (actionData is BackgroundSeparationActionDataProvider) {
            cameraViewModel.setCameraFacing(CameraFacing.FRONT)
        }
        binding.cameraOverlayView.toggleBackgroundSeparationUI(
            actionData is BackgroundSeparationActionDataProvider && isMasksVisible
        )
    }

    /**
     * Updates the track name and the delete button; when updateSelectedMusicTrack reports a
     * change, the timeline mode is rebuilt and applied again.
     */
    private fun setCameraMusicTrack(trackData: TrackData?) {
        binding.cameraOverlayView.also {
            it.setTrackName(trackData?.title, trackData?.artist)
            it.setTrackDeleteVisibility(trackData != null)
        }
        if (cameraViewModel.updateSelectedMusicTrack(trackData)) {
            defineTimelineMode()
            setTimeLineMode()
        }
    }

    /**
     * Exposure taps are disabled while masks show; the background-separation UI needs both visible
     * masks and a background-separation provider.
     */
    private fun setMasksVisible(visible: Boolean) {
        isMasksVisible = visible
        binding.cameraOverlayView.run {
            enableExposure(!visible)
            toggleBackgroundSeparationUI(visible && (cameraViewModel.arEffectActionProvider.value is BackgroundSeparationActionDataProvider))
        }
    }

    internal fun setTimeLineMode() {
        binding.cameraOverlayView.setTimeLineMode(timeLineMode)
    }

    /**
     * Handles logic of decision to go to Trimmer
     */
    private fun shouldGoToTrimmer(): Boolean {
        // moveNextScreen continues only when this returns true; the navigation processor decides
        // from the activity and the view model's media list.
        return navigationToTrimHandler.process(requireActivity(), cameraViewModel.getListOfMedias())
    }

    /**
     * The provider receives discard before cancel, the reverse of this method's parameter order,
     * so positional arguments here do not line up with the provider's order.
     */
    private fun showConfirmationDialogInternal(
        alertType: ResetAlertType,
        isOpenEditorBlocked: Boolean = false,
        cancel: () -> Unit = {},
        discard: () -> Unit = {},
        proceed: () -> Unit = {},
        discardPip: () -> Unit = {}
    ) {
        cameraViewModel.resetDialogProvider.show(
            childFragmentManager,
            alertType,
            isOpenEditorBlocked,
            discard,
            cancel,
            proceed,
            discardPip
        )
    }

    private fun showDiscardAllChangesDialog() {
        // The third argument, cancel, finishes with hasChanges true, and the fourth, discard,
        // finishes with false; proceed and discardPip do nothing.
        showConfirmationDialogInternal(
            ResetChangesAlert,
            false,
            {
                finishInternal(true)
            },
            {
                finishInternal(false)
            },
            {
                //no op
            },
            {
                //no op
            }
        )
    }

    /**
     * Clears the overlay's effects, switches the observed list to LUTs for 1000 or masks for 1001,
     * and then sets the overlay state to the requested one.
     */
    private fun showEffects(forEffectType: Int, state: CameraViewState) {
        binding.let { bindingRef ->
            bindingRef.cameraOverlayView.clearEffects()
            // Drops the observers of the previous list, so only the chosen list updates the
            // overlay.
            observedEffectsData?.removeObservers(viewLifecycleOwner)
            when (forEffectType) {
                1000 -> {
                    // The flag passed to showEffects is true while the overlay state still differs
                    // from the requested state, which holds for a value delivered before
                    // setCameraViewState below.
                    observedEffectsData = cameraViewModel.checkableLutsData.nonNull().also { data ->
                        data.observe(viewLifecycleOwner) { luts ->
                            bindingRef.cameraOverlayView.showEffects(luts, bindingRef.cameraOverlayView.getCameraViewState() != state)
                        }
                    }
                }

                1001 -> {
                    // Masks are prepared before their list is observed; LUTs have no such step.
                    cameraViewModel.prepareMaskEffects()
                    observedEffectsData = cameraViewModel.checkableMasksData.nonNull().also { data ->
                        data.observe(viewLifecycleOwner) { masks ->
                            bindingRef.cameraOverlayView.showEffects(masks, bindingRef.cameraOverlayView.getCameraViewState() != state)
                        }
                    }
                }
            }
            bindingRef.cameraOverlayView.setCameraViewState(state)
        }
    }

    private fun showPipHeadphonesAlert() {
        // Shows the headphones alert with no actions attached to its callbacks.
        cameraViewModel.confirmationDialogProvider.show(
                WeakReference(context),
                childFragmentManager,
                CameraAlertType.PIP_USE_HEADPHONES,
                false,
                {},
                {},
                {}
        )
    }

    /**
     * Stops video recording
     */
    private fun stopRecording() {
        // Called from back handling while recording and from onPause in video mode.
        cameraViewModel.stopVideoRecording()
    }

    private fun updateScreenToMakePhoto(currentPhoto: Bitmap) {
        // Turns off the flashlight and covers the preview with the blurred photo inside the wait
        // dialog.
        cameraViewModel.setEnableFlashlight(false)
        binding.let {
            it.cameraWaitDialog.run {
                isVisible = true
                showBlurredImage(currentPhoto)
            }
        }
    }

    private fun updateSession(session: Session) {
        // Replaces the timeline and overlay entries with the session's records. Single-record mode
        // restores none but still refreshes the durations. Beauty is then reapplied from the last
        // beautification value without consuming it.
        cameraViewModel.videoRecordingTimeline.clear()
        binding.cameraOverlayView.deleteVideoRecordedEntries()
        addRestoredVideoSessionToTimeline(
                if (cameraViewModel.cameraConfig.supportsMultiRecords) session else session.copy(videoRecords = emptyList())
        )
        handleBeautification(cameraViewModel.beautificationEffectsAppliedData.value?.peekContent() == true)
    }

    /**
     * Decision order: an active recording is stopped, a photo being captured ignores the press, a
     * non-normal state is reset, unsaved changes open the discard dialog, and otherwise
     * handleClose runs. Returns true on every path.
     */
    fun handleBackPressed(): Boolean {
        when (cameraViewModel.videoRecordingState) {
            is VideoRecordingState.Recording -> {
                stopRecording()
            }
            else -> {
                when (cameraViewModel.photoCapturingState) {
                    PhotoState.Capture -> {
                        // Ignored while a photo is being captured
                    }
                    else -> {
                        when {
                            !cameraViewModel.isNormalState() -> {
                                resetState()
                            }
                            cameraViewModel.containsChanges() -> {
                                showDiscardAllChangesDialog()
                            }
                            else -> {
                                handleClose()
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    override fun handleNewState(state: TimerEntry) {
        // Results from the timer editor are forwarded to the view model.
        cameraViewModel.setTimerState(state)
    }

    override fun handleOpenTimerEditor(fragment: Fragment, tag: String) {
        // Timer editors go on the child back stack under their tag, so back pops them.
        childFragmentManager.beginTransaction()
            .add(fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment implementing the callback wins over the context; otherwise wtf is
        // logged and the field stays null.
        actionCallback = when {
            parentFragment is CameraFragment.OnActionCallback -> {
                parentFragment as CameraFragment.OnActionCallback
            }
            getContext() is CameraFragment.OnActionCallback -> {
                getContext() as CameraFragment.OnActionCallback
            }
            else -> {
                if (getContext() == null) {
                    Log.wtf(javaClass.simpleName, "Fragment not attached to host")
                } else {
                    Log.wtf(javaClass.simpleName, "Can not get ${CameraFragment.OnActionCallback::class.java.simpleName} callback")
                }
                null
            }
        }
        galleryResultHandler = when {
            parentFragment is OnGalleryResultHandler -> {
                parentFragment as OnGalleryResultHandler
            }
            getContext() is OnGalleryResultHandler -> {
                getContext() as OnGalleryResultHandler
            }
            else -> {
                if (getContext() == null) {
                    Log.wtf(javaClass.simpleName, "Fragment not attached to host")
                } else {
                    Log.wtf(javaClass.simpleName, "Can not get ${OnGalleryResultHandler::class.java.simpleName} callback")
                }
                null
            }
        }
        // Registered with this fragment as lifecycle owner, so the dispatcher uses the callback
        // only while the fragment is started and drops it on destroy.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onCameraPermissionsGranted(isPermissionsGranted: Boolean) {
        // A false result does nothing. Without storage permission the gallery icon is set to
        // empty, and openCamera receives the storage-permission flag.
        if (isPermissionsGranted) {
            val permissionsGranted = requireActivity().permissionsGranted(getPermissionsForStorage())
            if (!permissionsGranted) {
                binding.cameraOverlayView.prepareEmptyGalleryIcon()
            }
            cameraViewModel.openCamera(permissionsGranted)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "$TAG - onCreate")
        // The view model receives the fragment through a weak reference.
        cameraViewModel.onCreate(WeakReference<Fragment>(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCameraBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The camera is destroyed and the overlay detached from the parent before the binding is
        // cleared; later binding reads throw.
        cameraViewModel.destroyCamera()
        binding.cameraParentView.removeView(binding.cameraOverlayView)
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the host references after detach stops any late calls from reaching the old
        // host.
        actionCallback = null
        galleryResultHandler = null
    }

    override fun onGalleryPermissionsGranted(result: Boolean) {
        // Uses the mode stored when permission was requested. Background mode sets up the mask
        // container with the result, normal and autocut reopen the gallery only if granted, and
        // trimmer mode is only logged.
        when (openGalleryMode) {
            OpenGalleryMode.FEATURE_BACKGROUND -> {
                binding.cameraOverlayView.setupBackgroundMaskContainer(result)
            }
            OpenGalleryMode.ADD_TO_TRIMMER -> {
                Log.w(TAG, "Unhandled state - $openGalleryMode")
            }
            OpenGalleryMode.NORMAL, OpenGalleryMode.AUTOCUT -> {
                if (result) {
                    openGallery(openGalleryMode)
                }
            }
        }
    }

    override fun onPause() {
        // Removes the exposure view that onResume added, before the base pause runs.
        binding.cameraParentView.removeView(
            animationExposureProvider.provideView(
                requireContext()
            )
        )

        super.onPause()
        Log.d(TAG, "$TAG - onPause")
        // Hides the preview and the overlay, closes the camera, and stops recording when the mode
        // is video.
        binding.let {
            it.surfaceView?.isVisible = false
            it.cameraOverlayView.isVisible = false
        }
        cameraViewModel.closeCamera()
        if (cameraViewModel.cameraRecordMode.value?.peekContent() == RecordMode.Video) {
            stopRecording()
        }
    }

    override fun onResume() {
        // Adds the exposure indicator before the base resume; onPause removes it again.
        binding.cameraParentView.addView(
            animationExposureProvider.provideView(
                requireContext()
            )
        )

        super.onResume()
        Log.d(TAG, "$TAG - onResume")

        // A background-separation effect with storage permission reloads its resources, and a
        // scanner effect is activated again.
        if (cameraViewModel.arEffectActionProvider.value is BackgroundSeparationActionDataProvider &&
                requireActivity().permissionsGranted(getPermissionsForStorage())
        ) {
            cameraViewModel.prepareResourcesForBackground()
        } else if (cameraViewModel.arEffectActionProvider.value is ScannerActionDataProvider) {
            cameraViewModel.onEffectActivated()
        }

        // With camera permission the camera opens through the same path as a granted request.
        // Otherwise the host activity is asked, and it must implement
        // CameraPermissionRequestHandler or the cast throws.
        if (requireActivity().permissionsGranted(
                getPermissionsForCamera()
        )) {
            onCameraPermissionsGranted(true)
        } else {
            (requireActivity() as CameraPermissionRequestHandler).onCameraPermissionsRequest()
        }

        binding.let {
            it.surfaceView?.isVisible = true
            it.cameraOverlayView.isVisible = true
        }
        // Beauty intensity is restored after the views are visible again.
        cameraViewModel.restoreBeautyIntensity()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "$TAG - onViewCreated")

        // Must come before initOverlay, which reads timeLineMode.
        defineTimelineMode()

        binding.let {
            // The camera is bound to the surface before the overlay is wired.
            cameraViewModel.initCamera(it.surfaceView)
            initOverlay()
            it.cameraOverlayView.setCheckedEffectActionCallback(checkedEffectActionCallback)
            cameraViewModel.lastGalleryResourceData.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandled?.let { handleGalleryResourceResult(it) }
            }
            cameraViewModel.currentSessionData.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandled?.let { updateSession(it) }
            }
            // Photo alerts and error events both go through getMessage into a snackbar.
            cameraViewModel.takePhotoAlertReason.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandled?.let { reason ->
                    it.cameraParentView.showSnackbar(getMessage(reason))
                }
            }
            cameraViewModel.activeAudioTrack.observe(
                viewLifecycleOwner,
                ::setCameraMusicTrack
            )
            cameraViewModel.errorToastData.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandled?.let { error ->
                    it.cameraParentView.showSnackbar(getMessage(error))
                }
            }
            cameraViewModel.showPipHeadphonesAlertData.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandled?.let { if (it) showPipHeadphonesAlert() }
            }
            cameraViewModel.cameraRecordingFinishedData.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandled?.let { durations ->
                    it.cameraOverlayView.onVideoRecordingFinished(durations)
                }
            }
            cameraViewModel.recordingWithoutMaskError.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandled?.let {
                    cameraViewModel.confirmationDialogProvider.show(
                            WeakReference(context),
                            childFragmentManager,
                            CameraAlertType.USE_MASK_TO_RECORD_VIDEO,
                            false,
                            {},
                            {},
                            {}
                    )
                }
            }
            cameraViewModel.renderFpsData.nonNull()
                    .observe(viewLifecycleOwner) { fps -> it.cameraOverlayView.setRenderFps(fps) }
            // A new interval updates the button label and rebuilds the timeline mode.
            cameraViewModel.videoTimeIntervalValue.nonNull()
                    .observe(viewLifecycleOwner) { interval ->
                        it.cameraOverlayView.cameraOverlayBinding.timeIntervalBtn.text = videoTimeIntervalFormatter.format(interval)
                        defineTimelineMode()
                        setTimeLineMode()
                    }
            cameraViewModel.cameraFpsData.nonNull()
                    .observe(viewLifecycleOwner) { fps -> it.cameraOverlayView.setCameraFps(fps) }
            cameraViewModel.debugMessageInfoData.nonNull()
                    .observe(viewLifecycleOwner) { info -> it.cameraOverlayView.setCameraInfoText(info) }
            cameraViewModel.captureInfoData.nonNull()
                    .observe(viewLifecycleOwner) { info -> it.cameraOverlayView.setExposureInfo(info.first, info.second) }
            cameraViewModel.videoRecordingChangedData.nonNull()
                    .observe(viewLifecycleOwner) { recording -> if (recording) it.cameraOverlayView.startRecordingAnimation() }
            // Example: 30000 ms available and 12000 ms recorded sends 18000 ms as the remaining
            // time; a zero length allows mic interaction again when PiP recording is active.
            cameraViewModel.videoRecordingLengthData.nonNull()
                    .observe(viewLifecycleOwner) { recordedLength ->
                        val recordedLengthInt = recordedLength.toInt()
                        handleMicInteractions(recordedLengthInt == 0)
                        Log.d(TAG, "recordedLength: $recordedLengthInt")
                        binding.cameraOverlayView.remainingTimeListener.invoke(
                                cameraViewModel.availableDurationMs - recordedLengthInt
                        )
                        binding.cameraOverlayView.setVideoRecordingProgress(recordedLengthInt)
                    }
            cameraViewModel.cameraRecordMode.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandled?.let { mode ->
                    it.cameraOverlayView.setRecordMode(mode)
                }
            }
            // Each new effect provider updates tap routing and the background UI, then activates
            // the effect.
            cameraViewModel.arEffectActionProvider
                    .nonNull().observe(viewLifecycleOwner) {
                        prepareUiForArEffect(it)
                        cameraViewModel.onEffectActivated()
                    }
            cameraViewModel.galleryThumbs
                    .nonNull().observe(viewLifecycleOwner) { thumbs ->
                        it.cameraOverlayView.setBackgroundMaskThumbs(thumbs)
                    }

            cameraViewModel.recordingLengthLimitReached.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandled?.let { _ ->
                    it.cameraOverlayView.onRecordingLengthLimitReached()
                }
            }

            // Requests to keep the screen on are passed to the host.
            cameraViewModel.keepScreenOnData.observe(viewLifecycleOwner, Observer { event ->
                event?.contentIfNotHandled?.let { actionCallback?.cameraKeepScreenOn(it) }
            })

            cameraViewModel.cameraError.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandled?.let { _ ->
                    it.cameraWaitDialog.isVisible = false
                }
            }
            handleStateChanges()
            // Only a restored session reapplies the track stored in the arguments; a new session
            // ignores it here.
            if (sessionType === CameraSessionType.RESTORED_SESSION) {
                handleMusicTrack(requireArguments().getParcelable(EXTRA_AUDIO_TRACK_DATA))
            }
            it.cameraOverlayView.setSpeed(
                CameraSpeed.fromSpeed(cameraViewModel.getVideoRecordingSpeedValue())
            )
            it.cameraOverlayView.setCameraGestureCallback(cameraGestureCallback)

            // The host is told when the camera opens or closes.
            cameraViewModel.cameraOpening.observe(viewLifecycleOwner, Observer { opening ->
                actionCallback?.onCameraOpening(opening)
            })
        }
        // Sent after all observers and callbacks are in place; skipped when there is no host.
        actionCallback?.onCameraOverlayReady()
    }

    override fun resetState() {
        // The base-class reset maps onto the view model's reset.
        cameraViewModel.resetState()
    }

    /**
     * Selects the media at the given uri as background for background separation
     */
    fun setResourceForBackground(backgroundUri: Uri) {
        // Converts the URI to a gallery resource and selects it for background separation.
        val gr = cameraViewModel.convertToSimpleGalleryResource(backgroundUri)
        cameraViewModel.selectForBgSeparation(gr)
    }

    /**
     * Callback for [CameraFragment] events.
     */
    interface OnActionCallback :
        GalleryPermissionRequestHandler,
        CameraPermissionRequestHandler {

        /**
         * Called when leaving without trimming; receives the whole timeline and the current music
         * track.
         */
        fun onCameraOpenEditor(videoList: List<VideoDetails>, audioTrackData: TrackData?)

        /**
         * Notifies about Overlay of Camera screen is displayed and all its components are created.
         */
        fun onCameraOverlayReady()

        /**
         * Receives each keepScreenOnData value.
         */
        fun cameraKeepScreenOn(isKeepScreenOn: Boolean)

        /**
         * Notifies that camera have to be opening or closing
         */
        fun onCameraOpening(isOpening: Boolean)

        /**
         * Called instead of onCameraOpenEditor when the view model supports trimming recorded
         * video.
         */
        fun onCameraOpenTrimmer(videoList: List<VideoDetails>, audioTrackData: TrackData?)

        fun onCameraOpenTextOnMask()
    }

    companion object {

        /**
         * Read only inside this class, for the extras forwarded to the view model.
         */
        private const val EXTRA_BUNDLE = "EXTRA_BUNDLE"
        const val EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE"
        const val EXTRA_AUDIO_TRACK_DATA = "EXTRA_AUDIO_TRACK_DATA"
        const val EXTRA_PICTURE_IN_PICTURE_CONFIG = "EXTRA_PICTURE_IN_PICTURE_CONFIG"

        const val TAG = "CameraFragment"

        /**
         * Make a new instance of [CameraFragment].
         *
         * @param audioTrackData default [TrackData] for this session.
         * Null if there is no things to suggest.
         * @see [TrackData]
         */
        @JvmStatic
        fun newInstance(
            audioTrackData: TrackData?,
            pictureInPictureConfig: PipConfig?,
            sessionType: CameraSessionType = CameraSessionType.NEW_SESSION,
            extras: Bundle = Bundle()
        ): CameraFragment {
            // Stores all four values in the arguments; sessionType defaults to NEW_SESSION and
            // extras to an empty Bundle, and the fragment reads them lazily through
            // requireArguments.
            return CameraFragment().apply {
                arguments = bundleOf(
                    EXTRA_AUDIO_TRACK_DATA to audioTrackData,
                    EXTRA_PICTURE_IN_PICTURE_CONFIG to pictureInPictureConfig,
                    EXTRA_SESSION_TYPE to sessionType,
                    EXTRA_BUNDLE to extras
                )
            }
        }
    }
}
