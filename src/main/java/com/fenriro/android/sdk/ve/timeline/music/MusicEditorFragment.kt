/*
 * A music and voice-recording editor over a list of video ranges. It reads the ranges from its
 * arguments, starts a player on its surface and connects the timeline view, playback controller,
 * recording button and action buttons to a view model shared at activity scope. Input from those
 * widgets becomes view model calls. The view model's LiveData and a flow then drive the view back:
 * view state, effects, selection, thumbnails, seek position, errors and volume. Closing clears
 * effects and pops the back stack, but asks for confirmation first when the view model reports
 * changes.
 */
package com.fenriro.android.sdk.ve.timeline.music

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.fenriro.android.sdk.ve.timeline.ActionButtonsAdapter
import com.fenriro.android.sdk.ve.timeline.R
import com.fenriro.android.sdk.ve.timeline.databinding.FragmentTimelineEditorBinding
import com.fenriro.android.sdk.ve.timeline.domain.TimelineEffectEditorAction
import com.fenriro.android.sdk.ve.timeline.music.MusicEditorViewModel.ViewState
import com.fenriro.android.sdk.ve.timeline.music.data.MusicEffectTimelineEditorAction
import com.fenriro.android.sdk.ve.timeline.music.widget.VoiceRecordingButton
import com.fenriro.sdk.core.data.AnimationProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.trimmer.AdvancedAudioVolumeBottomSheet
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineMode
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import com.fenriro.android.sdk.ve.timeline.errors.MusicEditorError
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.qualifier.named
import com.fenriro.android.sdk.ve.timeline.recording.VoiceRecordingError
import java.lang.ref.WeakReference

/**
 * Implements the track handler and both volume sheet callback interfaces, so this fragment
 * receives picked tracks and volume events itself and forwards them to the view model. Every
 * callback that touches the binding assumes the view exists, between onCreateView and
 * onDestroyView.
 */
internal class MusicEditorFragment : SdkBaseFragment(), OnMusicTrackHandler,
    EditVolumeBottomSheet.Callback, AdvancedAudioVolumeBottomSheet.AdvancedAudioVolumeCallback {

    override val layoutId: Int = R.layout.fragment_timeline_editor
    /**
     * A getter, so the binding is read each time insets are applied; only the content layout gets
     * them. It throws if the view is gone.
     */
    override val viewsToApplyInsets: Sequence<View> get() = sequenceOf(requireBinding().timelineEffectEditorContentLayout)

    /**
     * Scoped to the activity, so this instance outlives the fragment and is shared with anything
     * else in the same activity that asks for it.
     */
    private val viewModel: MusicEditorViewModel by activityViewModel()
    /**
     * Not synchronized, so it must only be read on the main thread. The key must match the one
     * written by newInstance. A missing value throws IllegalArgumentException on first access, not
     * at construction.
     */
    private val videoRanges: VideoRangeList by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<VideoRangeList>("EXTRA_VIDEO_RANGES")
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    private var binding: FragmentTimelineEditorBinding? = null
    /**
     * Throws NullPointerException before onCreateView or after onDestroyView has cleared the
     * field.
     */
    private fun requireBinding(): FragmentTimelineEditorBinding = binding!!

    /**
     * The controller's cancel behaves like back: it stops the equalizer job and lets the view
     * model decide what leaving means.
     */
    private val playbackCallback = object : PlaybackControllerView.Callback {
        override fun cancel() {
            viewModel.cancelEqualizerJob()
            viewModel.onBackPressed()
        }

        // While the recording container is visible, done only returns the view model to edit mode
        // and nothing is saved. Otherwise the session is saved before closeEditor clears effects
        // and pops.
        override fun done() {
            if (requireBinding().timelineEffectEditorVoiceRecordingContainer.isVisible) {
                viewModel.resetToEditMode()
            } else {
                viewModel.saveSession()
                closeEditor()
            }
        }

        override fun switchPlayback() {
            viewModel.togglePlayState()
        }
    }

    /**
     * Enabled from the start, so it consumes every back press while this fragment is alive. It
     * cancels the equalizer job and lets the view model decide by its state (leave recording, or
     * close). Binding it to this fragment removes it when the fragment is destroyed.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewModel.cancelEqualizerJob()
            viewModel.onBackPressed()
        }
    }

    private val voiceRecordingCallback = object : VoiceRecordingButton.Callback {
        override fun onStartRecording() {
            viewModel.closeWithConfirmation()
        }

        override fun onStopRecording() {
            viewModel.stopVoiceRecording()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered in onAttach, before any view exists, so back is intercepted for the whole
        // fragment lifetime.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A weak reference because the activity-scoped view model can outlive this fragment and
        // must not keep it alive.
        viewModel.onCreate(WeakReference(this))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = FragmentTimelineEditorBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The player gets the surface holder and a List copy of the ranges before the views and
        // observers are set up.
        viewModel.initPlayer(requireBinding().timelineEffectEditorSurfaceView.holder, videoRanges.data.toList())
        initView()
        observeData()
    }

    override fun onPause() {
        super.onPause()
        // Stops any pending animation on the recording button so it doesn't run while the screen
        // is paused.
        requireBinding().timelineEffectEditorVoiceRecordingBtn.cancelPendingAnimation()
    }

    override fun onStop() {
        super.onStop()
        // Any active recording is stopped once the fragment is no longer visible.
        viewModel.stopRecordingIfActive()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Surface and player are released before the binding is cleared, because the holder is
        // reached through the binding and requireBinding throws afterwards.
        viewModel.clearSurface(requireBinding().timelineEffectEditorSurfaceView.holder)
        viewModel.releasePlayer()
        binding = null
    }

    private fun initView() {
        requireBinding().apply {
            // Lazy Koin injection chosen by qualifier; it resolves on the first use on the next
            // line.
            val voiceRecordTimerAnimationProvider: AnimationProvider by inject(
                qualifier = named("voiceRecordTimerAnimationProvider")
            )
            timelineEffectEditorVoiceRecordingBtn.setTimerAnimationProvider(voiceRecordTimerAnimationProvider)
            timelineEffectEditorVideoTimelineView.setVideoRanges(videoRanges.data)
            // The casts assume every effect from this timeline is an EditorMusicEffect; any other
            // type throws ClassCastException. Selection uses a safe cast, so null or a foreign
            // effect clears the selection.
            timelineEffectEditorVideoTimelineView.setActionCallback(object : TimelineContainerView.ActionCallback {
                override fun recalculateEffect(effect: TimedEffect): TimedEffect =
                    viewModel.recalculateEffect(effect as EditorMusicEffect)

                override fun onEffectChanged(effect: TimedEffect) {
                    viewModel.applyEffectIfValid(effect as EditorMusicEffect)
                }

                override fun changeEffectSelection(effect: TimedEffect?) {
                    viewModel.selectEffect(effect as? EditorMusicEffect)
                }

                // The timeline position is narrowed from Long to Int before it reaches the view
                // model.
                override fun onPositionChanged(position: Long, needUpdate: Boolean, fromUser: Boolean) {
                    viewModel.setVideoPosition(
                        position.toInt(),
                        needUpdate,
                        fromUser
                    )
                }

                override fun getMinEffectDurationMs(): Long = viewModel.config.minEffectDurationMs

                override fun onLoadThumbs(thumbParams: TimelineVideoContainerView.ThumbParams) {
                    viewModel.requestThumbs(thumbParams, videoRanges.data)
                }

                override fun getAspectRatio(): Float = viewModel.provideThumbAspect()

                // Count increment, time pointers and scaling are all reported unsupported.
                // incrementTimelineCount and onVideoRangeClicked are therefore left as no-ops.
                override val supportsTimelineCountIncrement: Boolean = false

                override val supportsTimePointers: Boolean = false

                override val supportsScale: Boolean = false

                override fun incrementTimelineCount(topColumn: Boolean) {}

                override fun onActionStarted(action: TimelineAction) {
                    viewModel.onTimelineActionStarted()
                }

                override fun onVideoRangeClicked(range: VideoRecordRange?) {}

                // Returning true for every effect asks the timeline to redraw an effect view as
                // soon as it changes.
                override fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean = true

                override fun getFormattedDuration(durationMs: Long): String =
                    viewModel.timelineDurationFormatter.format(durationMs)
            })
            val viewProvider: TimelineViewProvider by inject(named("musicEffectTimelineViewProvider"))
            timelineEffectEditorVideoTimelineView.setTimelineViewProvider(viewProvider)
            timelineEffectEditorVideoTimelineView.setTimelineCount(viewModel.config.timelineCount)
            timelineEffectEditorVideoTimelineView.showVideoVolume(false)
            // The timeline's total length is the duration computed from the same range list the
            // player received.
            timelineEffectEditorVideoTimelineView.updateTotalDuration(videoRanges.data.calculateDuration())
            timelineEffectEditorPlaybackControllerView.callback = playbackCallback
            timelineEffectEditorVoiceRecordingBtn.callback = voiceRecordingCallback
            // Undo shows the recording button again, which showVoiceRecordingControls hid, and
            // asks the view model for a retake. The listener limits how often it can fire.
            voiceRecordingControllerUndoButton.setOneFirePerIntervalClickListener {
                timelineEffectEditorVoiceRecordingBtn.isVisible = true
                viewModel.retakeVoiceRecord()
            }

            // The adapter is a field initialized at construction, so it already exists here even
            // though it is declared at the end of the class.
            timelineEffectEditorActionsRecyclerView.adapter = actionButtonsAdapter
            // The action buttons start with the set for "not playing", before any playState value
            // arrives.
            updateTimelineMode(false)
            viewModel.saveInitialVolumes()
        }
    }

    private fun observeData() {
        // The binding is captured once. Every observer is tied to viewLifecycleOwner, so it stops
        // at onDestroyView and never touches a binding from an older view.
        val localBinding = requireBinding()

        // Play state drives both the controller icon and which action buttons are offered.
        viewModel.playState.nonNull().observe(viewLifecycleOwner) { playing ->
            localBinding.timelineEffectEditorPlaybackControllerView.play(playing)
            updateTimelineMode(playing)
        }

        // contentIfNotHandled yields the error only once, so a re-created view doesn't show the
        // same snackbar again. An Init error gets its own message; video and effects errors share
        // one.
        viewModel.playbackError.nonNull().observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { error ->
                val message = when (error) {
                    is PlaybackError.Init -> getString(R.string.err_editor_player_initializer)
                    is PlaybackError.Video, is PlaybackError.Effects -> getString(R.string.err_playback)
                }
                localBinding.effectEditorParentView.showSnackbar(message)
            }
        }

        // Each view state maps to one UI layout. EDIT_MUSIC is the state every volume sheet
        // callback returns to.
        viewModel.getViewStateLive().nonNull().observe(viewLifecycleOwner) { state ->
            when (state) {
                ViewState.START_VOICE_RECORDING -> showVoiceRecordingMode()
                ViewState.STOP_VOICE_RECORDING -> showVoiceRecordingControls()
                ViewState.EDIT_VIDEO_VOLUME -> showVolumeEditor()
                ViewState.EDIT_MUSIC -> showPlaybackControls()
            }
        }
        // Seek positions are narrowed to Int before they reach the timeline.
        viewModel.getSeekPositionLive().nonNull().observe(viewLifecycleOwner) { position ->
            localBinding.timelineEffectEditorVideoTimelineView.setPlayerPosition(position.toInt())
        }
        viewModel.thumbsMetaLiveDataDistinct.nonNull().observe(viewLifecycleOwner) { thumbsMeta ->
            thumbsMeta?.let { localBinding.timelineEffectEditorVideoTimelineView.setThumbsMeta(it) }
        }

        // Thumbnails come from a flow. The collector runs only while the view is at least started
        // and is cancelled with the view lifecycle.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.thumbsStateFlow.collect { state ->
                localBinding.timelineEffectEditorVideoTimelineView.setThumbs(state)
            }
        }

        // Any unhandled close event ends the editor. With changes present it goes through the
        // reset confirmation, otherwise it closes at once.
        viewModel.getCloseEvents().observe(viewLifecycleOwner) { event ->
            if (event?.contentIfNotHandled != null) {
                if (viewModel.containsChanges()) {
                    confirmResetEffects()
                } else {
                    closeEditor()
                }
            }
        }
        // Only the first component of the event pair is used; the second is ignored.
        viewModel.getViewEvents().observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let { (apply, _) ->
                localBinding.timelineEffectEditorVoiceRecordingBtn.updateRecordingState(apply)
                // The recording button state follows the same apply flag. true starts drawing the
                // take on the timeline and false stops it.
                if (apply) {
                    localBinding.timelineEffectEditorVideoTimelineView.startApplyingEffect(null)
                } else {
                    localBinding.timelineEffectEditorVideoTimelineView.stopApplyingEffect(null)
                }
            }
        }

        // The edit action is only offered while at least one effect exists; an empty list hides
        // it.
        viewModel.effectsLiveData.nonNull().observe(viewLifecycleOwner) { actions ->
            localBinding.timelineEffectEditorVideoTimelineView.submitEffectList(actions)
            actionButtonsAdapter.setEditActionVisible(actions.isNotEmpty())
        }
        // The enabled actions are recomputed for each selection, including a null selection.
        viewModel.selectedEffectData.observe(viewLifecycleOwner) { selectedEffect ->
            localBinding.timelineEffectEditorVideoTimelineView.setSelectedEffect(selectedEffect)
            actionButtonsAdapter.updateEnabledActions(viewModel.getActionsFor(selectedEffect))
        }
        viewModel.errorEvents.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let { error ->
                showErrorMessage(error)
            }
        }

        // The stored volume is turned into a user-facing percent for the timeline label.
        viewModel.getOriginalVolumeLive().nonNull().observe(viewLifecycleOwner) { videoVolume ->
            val intPercent = videoVolume.asUserAudioVolume()
            val resultString = getString(R.string.edit_track_volume_percent, intPercent)
            localBinding.timelineEffectEditorVideoTimelineView.setVideoVolumeString(resultString)
        }
    }

    /**
     * A null track is ignored. A track shorter than the configured minimum effect duration, or
     * failing any other check, shows its description if one exists, else nothing. Only ACCEPTABLE
     * tracks are imported.
     */
    override fun handleMusicTrack(data: TrackData?) {
        data?.let { trackData ->
            val result = viewModel.trackDataValidator.validateByUri(
                trackData.localUri,
                viewModel.config.minEffectDurationMs
            )
            if (result != TrackDataValidationResult.ACCEPTABLE) {
                result.getDescription(requireContext())?.let { text ->
                    requireBinding().effectEditorParentView.showSnackbar(text)
                }
            } else {
                applyTrack(trackData)
            }
        }
    }

    /**
     * Effects are cleared before popping. Both the done path, after saving, and the confirmation
     * path, after reverting, end here.
     */
    private fun closeEditor() {
        viewModel.clearEffects()
        parentFragmentManager.popBackStack()
    }

    fun applyTrack(data: TrackData) {
        viewModel.importTrack(data)
    }

    /**
     * RequestUi hands the intent to the view model, with handleMusicTrack as the callback for the
     * picked result. Content is treated as nullable TrackData and checked directly. A null result
     * is only logged, and any other result type is ignored.
     */
    private fun handleEditorAction(action: TimelineEffectEditorAction) {
        val result = viewModel.requestTrackContent(requireContext(), action)
        if (result is ContentFeatureProvider.Result.RequestUi) {
            viewModel.handleTrack(WeakReference(this), result.intent, ::handleMusicTrack)
        } else if (result is ContentFeatureProvider.Result.Content<*>) {
            val trackData = result.content as TrackData?
            handleMusicTrack(trackData)
        } else if (result == null) {
            Log.w("MusicEditorFragment", "Unhandled state - null")
        }
    }

    /**
     * Restores the normal editing layout: every control visible at full alpha, timeline touch on,
     * MULTI mode and the recording button reset to not recording.
     */
    private fun showPlaybackControls() {
        requireBinding().apply {
            timelineEffectEditorPlaybackControllerView.isVisible = true
            timelineEffectEditorPlaybackControllerView.showPlayIcon(true)
            timelineEffectEditorPlaybackControllerView.showEditIcons(true)
            timelineEffectEditorPlaybackControllerView.animate().alpha(1f)
            voiceRecordingControllerUndoButton.isVisible = false
            timelineEffectEditorActionButtonsContainer.isVisible = true
            timelineEffectEditorActionsRecyclerView.animate().alpha(1f)
            actionButtonsAdapter.setOptionsEnabled(true)
            timelineEffectEditorVoiceRecordingBtn.updateRecordingState(false)
            timelineEffectEditorVoiceRecordingContainer.isVisible = false
            timelineEffectEditorVideoTimelineView.setEnabledTouch(true)
            timelineEffectEditorVideoTimelineView.animate().alpha(1f)
            timelineEffectEditorVideoTimelineView.setMode(TimelineMode.MULTI)
        }
    }

    /**
     * Shown after a take stops: record is swapped for undo, the done icon appears and the timeline
     * stays locked until the state changes again.
     */
    private fun showVoiceRecordingControls() {
        requireBinding().apply {
            timelineEffectEditorVoiceRecordingBtn.isVisible = false
            voiceRecordingControllerUndoButton.isVisible = true
            timelineEffectEditorPlaybackControllerView.showDoneIcon(true)
            timelineEffectEditorPlaybackControllerView.showPlayIcon(true)
            timelineEffectEditorVideoTimelineView.setEnabledTouch(false)
        }
    }

    /**
     * When the view model reports PiP applied, the advanced sheet, built from the full params, is
     * shown. Otherwise the simple sheet gets only the original volume and its availability. Both
     * use the same tag on the child fragment manager.
     */
    private fun showVolumeEditor() {
        val params = viewModel.getPipVolumeParams()
        val bottomSheet = if (viewModel.isPipApplied) {
            AdvancedAudioVolumeBottomSheet.newInstance(0, params)
        } else {
            EditVolumeBottomSheet.newInstance(
                params.originalVolume,
                params.originalAvailable
            )
        }
        bottomSheet.show(childFragmentManager, "EditVolumeBottomSheet")
    }

    /**
     * The simple and the advanced sheet both forward drag progress to the same view model handler.
     */
    override fun onVolumeChangeInProgress(isInProgress: Boolean) {
        viewModel.handleVolumeChanges(isInProgress)
    }

    /**
     * Sheet volumes are ints and go through asSystemAudioVolume before they reach the view model.
     */
    override fun onVolumeChanged(volume: Int) {
        viewModel.setOriginalVolume(volume.asSystemAudioVolume())
    }

    override fun onAdvancedAdditionalVolumeChanged(progress: Int) {
        viewModel.setAdditionalVolume(progress.asSystemAudioVolume())
    }

    override fun onAdvancedOriginalVolumeChanged(progress: Int) {
        viewModel.setOriginalVolume(progress.asSystemAudioVolume())
    }

    override fun onAdvancedVolumeApply() {
        Log.d("MusicEditorFragment", "onAdvancedVolumeApply")
        viewModel.setViewState(ViewState.EDIT_MUSIC)
    }

    /**
     * The volumes from before the sheet opened are handed back so the view model can restore them;
     * either may be null. The editor then returns to music editing.
     */
    override fun onAdvancedVolumeDiscard(
        previousOriginalVolume: Int?,
        previousAdditionalVolume: Int?
    ) {
        viewModel.discardVolumes(previousOriginalVolume, previousAdditionalVolume)
        viewModel.setViewState(ViewState.EDIT_MUSIC)
    }

    override fun onTrackingChanged(isChanging: Boolean) {
        viewModel.handleVolumeChanges(isChanging)
    }

    /**
     * A null volume leaves the original volume untouched and only returns to music editing.
     */
    override fun onClose(volume: Int?) {
        volume?.let {
            viewModel.setOriginalVolume(it.asSystemAudioVolume())
        }
        viewModel.setViewState(ViewState.EDIT_MUSIC)
    }

    override fun onDone() {
        viewModel.setViewState(ViewState.EDIT_MUSIC)
    }

    /**
     * Entering recording leaves only the close icon on the controller and hides the action
     * buttons. It locks timeline touch, removes the last applied effect and switches the timeline
     * to SINGLE mode.
     */
    private fun showVoiceRecordingMode() {
        requireBinding().apply {
            timelineEffectEditorPlaybackControllerView.showPlayIcon(false)
            timelineEffectEditorPlaybackControllerView.showDoneIcon(false)
            timelineEffectEditorPlaybackControllerView.showCloseIcon(true)
            timelineEffectEditorVoiceRecordingBtn.isVisible = true
            timelineEffectEditorActionButtonsContainer.isVisible = false
            voiceRecordingControllerUndoButton.isVisible = false
            timelineEffectEditorVoiceRecordingContainer.isVisible = true
            timelineEffectEditorVideoTimelineView.setEnabledTouch(false)
            timelineEffectEditorVideoTimelineView.removeLastAppliedEffect()
            timelineEffectEditorVideoTimelineView.setMode(TimelineMode.SINGLE)
        }
    }

    /**
     * Only the positive answer reverts and closes. Any other answer leaves the editor open with
     * its changes.
     */
    private fun confirmResetEffects() {
        viewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = EditorAlertType.RESET_EFFECTS,
            doOnPositive = {
                viewModel.revertChanges()
                closeEditor()
            }
        )
    }

    private fun showErrorMessage(error: MusicEditorError) {
        val message = when (error) {
            VoiceRecordingError.StartFailed -> getString(R.string.error_voice_recording_start)
            // The minimum is shown in seconds, so 2000 ms is shown as 2.0.
            VoiceRecordingError.InvalidDuration -> getString(
                R.string.error_invalid_duration_voice_recording,
                viewModel.config.minVoiceDurationMs / 1000F
            )
            MusicEditorError.InvalidMusicTrackDuration -> getString(
                R.string.error_invalid_duration_music_track,
                viewModel.config.minEffectDurationMs / 1000F
            )
            VoiceRecordingError.DeleteFileFailed -> getString(R.string.error_voice_recording_delete_file)
            // The message includes the configured maximum track count.
            VoiceRecordingError.TrackLimit -> getString(R.string.error_track_limit, viewModel.config.maxTrackCount)
            MusicEditorError.NoSpace -> getString(R.string.error_no_space)
            VoiceRecordingError.Internal -> getString(R.string.internal_error)
            else -> ""
        }
        requireBinding().effectEditorParentView.showSnackbar(message)
    }

    /**
     * The action set depends on whether playback is running, so it is rebuilt on every play state
     * change.
     */
    private fun updateTimelineMode(isPlaying: Boolean) {
        actionButtonsAdapter.setButtons(viewModel.getTimelineActions(isPlaying))
    }

    /**
     * Registered as a field initializer so it exists before the fragment is created, as the
     * activity result API requires. A denied permission does nothing.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            viewModel.startVoiceRecording()
        }
    }

    /**
     * Adding a track or effect is ignored unless the view model supports trimming. Voice recording
     * starts at once if RECORD_AUDIO is granted; otherwise it starts from the permission result.
     * Volume only changes the view state, and the observer then shows the sheet. An action
     * matching no branch does nothing.
     */
    private val timelineActionHandler: (TimelineEffectEditorAction) -> Unit = { action ->
        when {
            action is MusicEffectTimelineEditorAction.AddEffect || action is MusicEffectTimelineEditorAction.AddTrack -> {
                if (viewModel.supportsTrimming) {
                    handleEditorAction(action)
                }
            }
            action is MusicEffectTimelineEditorAction.AddVoiceRecording -> {
                val isAudioRecordingPermissionsGranted: Boolean = ContextCompat
                    .checkSelfPermission(
                        requireContext(),
                        Manifest.permission.RECORD_AUDIO
                    ) == PackageManager.PERMISSION_GRANTED

                if (isAudioRecordingPermissionsGranted) {
                    viewModel.startVoiceRecording()
                } else {
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                }
            }
            action is MusicEffectTimelineEditorAction.Edit -> {
                EditTrackBottomSheet.create().show(childFragmentManager, "EditTrackBottomSheet")
            }
            action is MusicEffectTimelineEditorAction.Effects -> {
                EditEqualizerEffectsBottomSheet.newInstance()
                    .show(childFragmentManager, "EditEqualizerEffectsBottomSheet")
            }
            action is MusicEffectTimelineEditorAction.Delete -> {
                viewModel.removeSelectedEffect()
            }
            action is MusicEffectTimelineEditorAction.Volume -> {
                viewModel.setViewState(ViewState.EDIT_VIDEO_VOLUME)
            }
        }
    }

    /**
     * Declared after the handler, because properties initialize in order and the adapter needs a
     * non-null handler.
     */
    private val actionButtonsAdapter = ActionButtonsAdapter(emptyList(), timelineActionHandler)

    companion object {
        // Stores the ranges under the same key that the lazy videoRanges property reads.
        fun newInstance(videoRanges: VideoRangeList): MusicEditorFragment =
            MusicEditorFragment().apply {
                arguments = bundleOf("EXTRA_VIDEO_RANGES" to videoRanges)
            }
    }
}
