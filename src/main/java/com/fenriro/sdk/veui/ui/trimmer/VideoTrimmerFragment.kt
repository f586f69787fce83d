/*
 * Drives the video trimming screen. It reads the clip list, track data, restore flag, aspect
 * settings and gallery flag from the fragment arguments and passes them to VideoTrimmerViewModel.
 * It wires the timeline, the single-clip TrimmerView, the adapters and the buttons so that user
 * input goes to the view model. Observers on the view model then push ranges, positions,
 * thumbnails, errors and UI state back into the views. The order in onViewCreated matters: setup
 * runs first, then initViews, then prepare with the surface holder, and observeData runs last. The
 * binding exists only between onCreateView and onDestroyView. The host, either the parent fragment
 * or the activity, is resolved in onAttach and receives back, ready and gallery events.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Range
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.VisibleForTesting
import androidx.core.os.bundleOf
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ext.whenStateAtLeast
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.GalleryPermissionRequestHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.permissionsForStorage
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.core.ui.ext.setVisibleOrInvisibleWithAlpha
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.databinding.FragmentVideoTrimmerBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.TrimmerAction
import com.fenriro.sdk.veui.ext.getBooleanFromAttr
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineMode
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.lang.ref.WeakReference

/**
 * Implements GalleryPermissionRequestConsumer so the host can report the storage permission result
 * back. It also implements AdvancedAudioVolumeCallback, so the volume bottom sheet opened from
 * showVolumeDialog as a child fragment can forward volume edits here.
 */
class VideoTrimmerFragment : SdkBaseFragment(), GalleryPermissionRequestConsumer, AdvancedAudioVolumeBottomSheet.AdvancedAudioVolumeCallback {

    /**
     * Layout id exposed to SdkBaseFragment; onCreateView itself inflates the same screen through
     * FragmentVideoTrimmerBinding.
     */
    override val layoutId: Int
        get() = R.layout.fragment_video_trimmer

    /**
     * Implemented by the parent fragment or the activity, which onAttach looks up, or installed
     * directly through setActionCallback. It also carries the gallery permission request used by
     * onAddVideoClicked.
     */
    interface ActionCallback : GalleryPermissionRequestHandler {
        fun onTrimmerOpenEditor(ranges: List<VideoRecordRange>, trackData: TrackData?)

        /**
         * Called by addFromGallery, either at once for an empty list or after the view model has
         * applied the new ranges.
         */
        fun onTrimmerReady()

        /**
         * Sent by the cancel button; it does not pass through handleBackPressed, so no reset
         * dialog is shown.
         */
        fun onTrimmerBack()
    }

    companion object {
        /**
         * Argument keys written by newInstance and read back by the lazy properties and by
         * onViewCreated.
         */
        const val EXTRA_VIDEO_LIST = "EXTRA_VIDEO_LIST"
        const val EXTRA_TRACK_DATA = "EXTRA_TRACK_DATA"
        const val EXTRA_SESSION_WAS_RESTORED = "EXTRA_SESSION_WAS_RESTORED"
        const val EXTRA_ASPECT_SETTINGS = "EXTRA_ASPECT_SETTINGS"
        const val TAG = "VideoTrimmerFragment"

        /**
         * Packs every argument into one bundle. aspectSettings and data may be null.
         * enableRecordingWithoutMask is stored under a literal key, and enableRecordingWithoutMask
         * reads that key back with a default of true.
         */
        fun newInstance(
            videos: VideoRangeList,
            data: TrackData?,
            sessionWasRestored: Boolean,
            aspectSettings: AspectSettings? = null,
            enableRecordingWithoutMask: Boolean
        ): VideoTrimmerFragment {
            val fragment = VideoTrimmerFragment()
            fragment.arguments = bundleOf(
                EXTRA_VIDEO_LIST to videos,
                EXTRA_TRACK_DATA to data,
                EXTRA_SESSION_WAS_RESTORED to sessionWasRestored,
                EXTRA_ASPECT_SETTINGS to aspectSettings,
                "ENABLE_RECORDING_WITHOUT_MASK" to enableRecordingWithoutMask
            )
            return fragment
        }
    }

    /**
     * Koin-provided view model scoped to this fragment. Nearly every screen decision is delegated
     * to it.
     */
    internal val trimmerViewModel: VideoTrimmerViewModel by viewModel()

    /**
     * Unsynchronized lazy is enough because it is only read from lifecycle callbacks.
     * requireArguments throws if no bundle was set, and the value is null when the key is missing.
     */
    private val trackData: TrackData? by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable(EXTRA_TRACK_DATA)
    }

    /**
     * Defaults to true when the key is absent. initViews ANDs it with the editor config to decide
     * whether the timeline offers the gallery.
     */
    private val enableRecordingWithoutMask: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getBoolean("ENABLE_RECORDING_WITHOUT_MASK", true)
    }

    /**
     * Optional aspect settings; null when the key is missing. They are handed to the view model in
     * setup.
     */
    private val aspectRatio: AspectSettings? by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable(EXTRA_ASPECT_SETTINGS)
    }

    /**
     * Playback is paused before the chosen aspect is applied.
     */
    private val aspectsAdapter = AspectSettingsAdapter { aspect ->
        trimmerViewModel.pauseVideo()
        trimmerViewModel.selectAspectSettings(aspect)
    }

    private val transitionsAdapter = TransitionsAdapter { transition ->
        trimmerViewModel.selectTransition(transition)
    }

    /**
     * ADJUST_VOLUME is handled here by opening the bottom sheet with the view model's PiP volume
     * params. Every other action is forwarded to onActionSelected.
     */
    private val timelineActionsAdapter =
        TrimmerActionButtonsAdapter { action ->
            if (action == TrimmerAction.ADJUST_VOLUME) {
                showVolumeDialog(trimmerViewModel.getPipVolumeParams())
            } else {
                trimmerViewModel.onActionSelected(action)
            }
        }

    /**
     * Enabled from creation. When handleBackPressed reports the press as not consumed, the
     * callback disables itself before re-dispatching. Otherwise the dispatcher would route the
     * re-sent press straight back into this callback again.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!handleBackPressed()) {
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    private val singleTrimmerActionCallback = object : TrimmerView.ActionCallback {
        override fun onLoadThumbs(thumbParams: TrimmerView.ThumbParams) {
            trimmerViewModel.setTrimmerThumbParams(thumbParams)
        }

        // Repositions the floating time label first, then reports the new local range and center
        // time to the view model. The third argument is always true here.
        override fun onRangeChanged(localRange: Range<Long>, centerTime: Long, fromUser: Boolean) {
            changeTrimmerPositionTextCoordinates(localRange)
            trimmerViewModel.updateTrimVideoRange(localRange, centerTime, true, fromUser)
        }
    }

    private val timelineCallback = object : TimelineContainerView.ActionCallback {

        override val supportsScale: Boolean = true

        // New sources can be added only when the view model's availability flag is exactly true;
        // null counts as unavailable. Playback is paused first. Then the gallery opens directly if
        // storage permissions are granted, otherwise the host is asked, and its answer comes back
        // through onGalleryPermissionsGranted. When adding is refused, a snackbar shows the
        // configured maxMediaSources limit, or an empty message if the fragment has no context.
        override fun onAddVideoClicked() {
            if (trimmerViewModel.getAvailableToAddNewSourcesData().value == true) {
                trimmerViewModel.pauseVideo()
                val context = requireActivity()
                if (context.permissionsGranted(permissionsForStorage)) {
                    openGallery()
                } else {
                    actionCallback?.onGalleryPermissionsRequest()
                }
            } else {
                val errorMessage = context?.getString(
                    R.string.err_trimmer_max_videos,
                    trimmerViewModel.getEditorConfig().maxMediaSources
                ) ?: ""
                binding.trimmerParentView.showSnackbar(errorMessage)
            }
        }

        // Only available transitions open the transition picker. Otherwise the snackbar text is
        // formatted with 500 ms passed through CoreTimeUtils.milli2sec.
        override fun onTransitionClicked(data: TransitionData) {
            if (data.isAvailable) {
                trimmerViewModel.showTransitions(data)
            } else {
                binding.trimmerParentView.showSnackbar(
                    getString(
                        R.string.err_transition_disabled,
                        CoreTimeUtils.milli2sec(500L)
                    )
                )
            }
        }

        override fun onVideoRangeClicked(range: VideoRecordRange?) {
            trimmerViewModel.onVideoRangeClicked(range)
        }

        override fun onVideoRangeChanged(range: VideoRecordRange) {
            trimmerViewModel.updateRange(range)
        }

        override fun onTimelineDurationChanged(durationMs: Long) {
            trimmerViewModel.setTimelineDuration(durationMs)
        }

        // Timeline scrubbing moves playback only while the preview panel is open. Position reports
        // arriving in the trimmer, aspects, transitions or thumbs states are dropped.
        override fun onPositionChanged(positionMs: Long, needUpdate: Boolean, fromUser: Boolean) {
            if (trimmerViewModel.isPreviewOpen()) {
                trimmerViewModel.setTimelinePosition(positionMs, needUpdate)
            }
        }

        override fun onVideoRangeLongClicked(range: VideoRecordRange) {
            trimmerViewModel.showThumbs(range)
        }

        override fun onActionStarted(action: TimelineAction) {
            trimmerViewModel.onTimelineActionStarted()
        }

        override fun onLoadThumbs(thumbParams: TimelineVideoContainerView.ThumbParams) {
            trimmerViewModel.setTimelineThumbParams(thumbParams)
        }

        // Same formatter as the trimmer time label and the total-duration text, so all durations
        // on screen share one format.
        override fun getFormattedDuration(durationMs: Long): String =
            trimmerViewModel.getTimelineDurationFormatter().format(durationMs)

        // Thumbnail aspect ratio comes from the view model rather than from the surface view.
        override fun getAspectRatio(): Float = trimmerViewModel.provideThumbAspect()

        // Minimum clip length the timeline enforces, taken from the editor config.
        override fun getMinRangeDurationMs(): Long =
            trimmerViewModel.getEditorConfig().trimmerMinSourceVideoDurationMs

    }

    /**
     * Lazy because it needs requireContext and the view model's trim rule. It is first touched
     * when observeTrimResult runs from observeData. The min and max durations are captured once,
     * at that moment.
     */
    private val trimmerResultObserver by lazy(LazyThreadSafetyMode.NONE) {
        FragmentTrimmerResultObserver(
            this,
            requireContext(),
            trimmerViewModel.getTrimRule().minVideoDurationMs,
            trimmerViewModel.getTrimRule().maxVideoDurationMs
        )
    }

    private var _binding: FragmentVideoTrimmerBinding? = null
    /**
     * requireNotNull throws if accessed before onCreateView or after onDestroyView. Callbacks that
     * outlive the view must not reach it.
     */
    internal val binding
        get() = requireNotNull(_binding)

    /**
     * Set in onAttach, possibly replaced by setActionCallback, and cleared in onDetach. Every use
     * goes through a safe call, so a missing host just skips the event.
     */
    internal var actionCallback: ActionCallback? = null
    private var galleryResultHandler: OnGalleryResultHandler? = null

    /**
     * Window insets are applied only to the surface container.
     */
    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf(binding.trimmerSurfaceParentView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A WeakReference is passed so that the view model, which can outlive this fragment
        // instance, does not keep it reachable.
        trimmerViewModel.onCreate(WeakReference(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentVideoTrimmerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d("VEFragmentsFlow", "VideoTrimmerFragment - onViewCreated")
        // The clip list is mandatory. A missing or unparcelable entry stops the screen with
        // IllegalArgumentException.
        val videoRangeList = requireArguments().getParcelable<VideoRangeList>(EXTRA_VIDEO_LIST)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
        // The restore flag defaults to false. Setup must precede initViews, because initViews
        // reads the editor config and the formatter from the view model.
        trimmerViewModel.setup(
            videoRangeList.data,
            requireArguments().getBoolean(EXTRA_SESSION_WAS_RESTORED, false),
            aspectRatio
        )
        initViews()
        // Playback is prepared on the trim surface holder together with the optional track data.
        // resetState repeats this call.
        trimmerViewModel.prepare(binding.trimSurfaceView.holder, trackData)

        // Observers are registered last, so the first emissions land on views that are already
        // wired.
        observeData()
    }

    override fun onStart() {
        super.onStart()
        trimmerViewModel.onStart()
    }

    override fun onResume() {
        super.onResume()
        Log.d("VEFragmentsFlow", "VideoTrimmerFragment - onResume")
    }

    /**
     * Pauses and stops the trimmer thread without notifying a result. Leaving the screen
     * temporarily therefore does not finish it, and onStart hands control back to the view model.
     */
    override fun onStop() {
        super.onStop()
        Log.d("VEFragmentsFlow", "VideoTrimmerFragment - onStop")
        with(trimmerViewModel) {
            pauseVideo()
            stopTrimmerThread(shouldNotifyResult = false)
        }
    }

    /**
     * The binding is still read here after super because _binding is only cleared at the end. The
     * surface holder is detached before resources are released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("VEFragmentsFlow", "VideoTrimmerFragment - onDestroyView")
        trimmerViewModel.clearSurfaceHolder(binding.trimSurfaceView.holder)
        trimmerViewModel.releaseResources()

        with(binding) {
            // Release adapters.
            trimmerAspectsRecyclerView.adapter = null
            trimmerTransitionsRecyclerView.adapter = null
            trimmerTimelineActionButtonsRecyclerView.adapter = null
            trimmerThumbsRecyclerView.adapter = null
        }

        _binding = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Lookup order is the parent fragment first, then the host context. If neither implements
        // the interface, an error is logged with Log.wtf and the field stays null.
        actionCallback = when {
            parentFragment is ActionCallback -> {
                parentFragment as ActionCallback
            }

            getContext() is ActionCallback -> {
                (getContext() as ActionCallback)
            }

            else -> {
                val errorMsg = when (getContext()) {
                    null -> "Fragment not attached to host"
                    else -> "Can not get ${ActionCallback::class.java.simpleName} callback"
                }
                Log.wtf(this::class.java.simpleName, errorMsg)
                null
            }
        }

        // Same lookup order for the gallery result handler. openGallery sends the picked URIs to
        // it.
        galleryResultHandler = when {
            parentFragment is OnGalleryResultHandler -> {
                parentFragment as OnGalleryResultHandler
            }

            getContext() is OnGalleryResultHandler -> {
                getContext() as OnGalleryResultHandler
            }

            else -> {
                val errorMsg = when (getContext()) {
                    null -> "Fragment not attached to host"
                    else -> "Can not get ${OnGalleryResultHandler::class.java.simpleName} callback"
                }
                Log.wtf(this::class.java.simpleName, errorMsg)
                null
            }
        }

        // Registered with this fragment as lifecycle owner, so the callback only intercepts
        // presses while the fragment is started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    /**
     * Drops the host references so no callback reaches a detached host.
     */
    override fun onDetach() {
        super.onDetach()
        actionCallback = null
        galleryResultHandler = null
    }

    /**
     * Forwarded from the volume bottom sheet while the user drags a slider.
     */
    override fun onVolumeChangeInProgress(inProgress: Boolean) {
        trimmerViewModel.handleVolumeChanges(inProgress)
    }

    /**
     * Slider values are converted with asSystemAudioVolume before reaching the view model.
     */
    override fun onAdvancedOriginalVolumeChanged(newVolume: Int) {
        trimmerViewModel.setOriginalAudioVolume(newVolume.asSystemAudioVolume())
    }

    override fun onAdvancedAdditionalVolumeChanged(newVolume: Int) {
        trimmerViewModel.setAdditionalAudioVolume(newVolume.asSystemAudioVolume())
    }

    /**
     * Apply keeps the edited volumes.
     */
    override fun onAdvancedVolumeApply() {
        trimmerViewModel.saveVolumeChanges()
    }

    /**
     * Discard hands back the values captured when the sheet opened. Either may be null, and both
     * are passed through unchanged.
     */
    override fun onAdvancedVolumeDiscard(
        previousOriginalVolume: Int?,
        previousAdditionalVolume: Int?
    ) {
        trimmerViewModel.discardVolumes(previousOriginalVolume, previousAdditionalVolume)
    }

    /**
     * The gallery opens only when the permission was granted. A denial just returns.
     */
    override fun onGalleryPermissionsGranted(granted: Boolean) {
        if (granted) {
            openGallery()
        }
    }

    /**
     * Places the time label above whichever trimmer handle is being dragged. For example, with a
     * 10000 ms active range and a lower bound of 2500 ms, the percent is 0.25. With marginStart
     * 16, imageAreaStart 24 and imageAreaWidth 800, x is 16 + 24 + 200 = 240, minus half the label
     * width to center it. When there is no active range, the method returns early and leaves the
     * label's visibility unchanged.
     */
    private fun changeTrimmerPositionTextCoordinates(localRange: Range<Long>) {
        // 1 - start handle is dragged, 2 - end handle is dragged
        val timePositionMs = when (binding.singleTrimmerView.mode) {
            1 -> localRange.lower
            2 -> localRange.upper
            else -> null
        }
        timePositionMs?.let { milliseconds ->
            val durationMs = trimmerViewModel.getActiveVideoRecordRange()?.durationMs ?: return
            val trimPositionPercent = milliseconds.toFloat() / durationMs.toFloat()
            val offsetStart = binding.singleTrimmerView.layoutParams.let {
                (if (it is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(it) else 0) +
                binding.singleTrimmerView.imageAreaStart
            }
            val trimPositionX = offsetStart +
                binding.singleTrimmerView.imageAreaWidth * trimPositionPercent
            binding.singleTrimmerCurrentTimeView.run {
                x = trimPositionX - width / 2
                // Uses the label's own bottom margin, so the label sits that far above the
                // trimmer's top edge.
                y = binding.singleTrimmerView.y - with(layoutParams) {
                    if (this is ViewGroup.MarginLayoutParams) this.bottomMargin else 0
                }
                text = trimmerViewModel.getTimelineDurationFormatter().format(milliseconds)
            }
        }

        // The label stays visible only while a handle is being dragged; in any other mode it is
        // hidden.
        binding.singleTrimmerCurrentTimeView.isVisible = timePositionMs != null
    }

    private fun initViews() {
        with(binding) {
            // The timeline runs in single mode, passes thumbnail params straight through, and
            // hides the per-clip volume.
            trimmerTimelineView.setActionCallback(timelineCallback)
            trimmerTimelineView.setMode(TimelineMode.SINGLE)
            trimmerTimelineView.setShouldSetThumbsParamsDirectly(true)
            trimmerTimelineView.showVideoVolume(false)
            trimmerTimelineView.supportsTransitions(trimmerViewModel.getEditorConfig().supportsTransitions)
            // The gallery entry point requires both the editor config switch and the flag from the
            // arguments.
            trimmerTimelineView.setSupportsGallery(
                trimmerViewModel.getEditorConfig().supportsGalleryOnTrimmer && enableRecordingWithoutMask
            )
            trimPlayButton.setOneFirePerIntervalClickListener {
                trimmerViewModel.togglePlay()
            }

            singleTrimmerView.actionCallback = singleTrimmerActionCallback
            // Whether a play button is supported comes from a theme attribute, so styling can turn
            // it off.
            val isTrimmerPlayButtonVisible =
                trimmerParentView.context.getBooleanFromAttr(R.attr.trimmer_play_control_visible)
            setSupportsPlayButton(isTrimmerPlayButtonVisible)
            // Single-fire click listeners throttle repeated taps on these buttons.
            trimAspectBtn.setOneFirePerIntervalClickListener {
                trimmerViewModel.showAspects()
            }
            trimmerActionCancelButton.setOneFirePerIntervalClickListener {
                actionCallback?.onTrimmerBack()
            }
            trimmerActionDoneButton.setOneFirePerIntervalClickListener {
                trimmerViewModel.performDoneAction()
            }
            trimmerAspectsRecyclerView.adapter = aspectsAdapter
            // Item animators are removed so that check-state updates do not animate.
            trimmerAspectsRecyclerView.itemAnimator = null
            trimmerTransitionsRecyclerView.adapter = transitionsAdapter
            trimmerTransitionsRecyclerView.itemAnimator = null
            trimmerTimelineActionButtonsRecyclerView.adapter = timelineActionsAdapter
            trimmerTimelineActionButtonsRecyclerView.itemAnimator = null
            // Horizontal strip of clip thumbnails, which can be reordered by dragging.
            trimmerThumbsRecyclerView.layoutManager = LinearLayoutManager(
                context,
                RecyclerView.HORIZONTAL,
                false
            )
            trimmerThumbsRecyclerView.adapter = videoThumbAdapter
            // A change duration of zero makes selection changes apply instantly while keeping move
            // animations.
            trimmerThumbsRecyclerView.itemAnimator?.changeDuration = 0

            // Drag-to-reorder goes through ItemTouchHelper. videoThumbTouchCallback decides when
            // dragging is allowed and forwards each move to the view model.
            val itemTouchHelper = ItemTouchHelper(DraggableVideoThumbCallback(videoThumbTouchCallback))
            itemTouchHelper.attachToRecyclerView(binding.trimmerThumbsRecyclerView)
        }

    }

    /**
     * Every observer is bound to viewLifecycleOwner, so all of them are dropped with the view and
     * re-registered by the next onViewCreated.
     */
    private fun observeData() {
        with(trimmerViewModel) {
            getTrimmerActions().observe(viewLifecycleOwner) {
                timelineActionsAdapter.submitList(it)
            }
            getTimelineVideoData().nonNull().observe(viewLifecycleOwner) {
                binding.trimmerTimelineView.setVideoRanges(it.ranges, it.transitions)
            }
            getTimelineSelectedRangeData().observe(viewLifecycleOwner) { range ->
                binding.trimmerTimelineView.setSelectedRange(range)
            }
            // Player position goes to the single trimmer while trim mode is open, and to the
            // timeline otherwise.
            getPlayerPositionData().nonNull().observe(viewLifecycleOwner) { positionMs ->
                if (trimmerViewModel.isTrimOpen()) {
                    binding.singleTrimmerView.setPlayerPosition(positionMs)
                } else {
                    binding.trimmerTimelineView.setPlayerPosition(positionMs)
                }
            }
            getAvailableToAddNewSourcesData().nonNull().observe(viewLifecycleOwner) { available ->
                binding.trimmerTimelineView.availableToAddNewSources(available)
            }

            // Only a non-null contentIfNotHandled is shown. Init errors get the initializer
            // message, and every other playback error gets the generic one.
            getPlaybackError().nonNull().observe(viewLifecycleOwner) { data ->
                data.contentIfNotHandled?.let {
                    val textId = when (it) {
                        is PlaybackError.Init -> R.string.err_editor_player_initializer
                        else -> R.string.err_playback
                    }

                    binding.trimmerParentView.showSnackbar(getString(textId))
                }
            }

            // Both action error values, DELETE and SPLIT, map to their own message.
            getActionsError().nonNull().observe(viewLifecycleOwner) { data ->
                data.contentIfNotHandled?.let {
                    binding.trimmerParentView.showSnackbar(
                        when (it) {
                            VideoTrimmerViewModel.ActionError.DELETE -> R.string.trimmer_error_delete
                            VideoTrimmerViewModel.ActionError.SPLIT -> R.string.trimmer_error_split
                        }
                    )
                }
            }

            getTrimmerParamsData().nonNull().observe(viewLifecycleOwner) { data ->
                data.contentIfNotHandled?.let { params ->
                    binding.singleTrimmerView.setParams(params)
                }
            }

            // Collected on the view's lifecycleScope, and only while the view is started.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                observeTimelineThumbs(trimmerViewModel)
            }

            getTimelineThumbParams().nonNull().observe(viewLifecycleOwner) { data ->
                data.contentIfNotHandled?.let {
                    binding.trimmerTimelineView.setThumbsMeta(it)
                }
            }

            // Same start-gated collection, here for the single trimmer's thumbnails.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                observeSingleTrimmerThumbs(trimmerViewModel)
            }

            getRotation().nonNull().observe(viewLifecycleOwner) { rotation ->
                binding.singleTrimmerView.thumbsRotation = rotation
            }
            getStateData().nonNull().observe(viewLifecycleOwner) { state ->
                handleState(state)
            }
            // One result updates both the timeline's per-clip durations and the trimmer's
            // total-time label.
            getDurationResultData().nonNull().observe(viewLifecycleOwner) { result ->
                binding.trimmerTimelineView.updateTotalDuration(result.durationList.toList())
                binding.singleTrimmerTotalTimeView.text =
                    timelineCallback.getFormattedDuration(result.changedVideoDurationMs)
            }

            // The icon is a theme attribute resolved to a drawable; states without one leave the
            // current icon in place.
            getPlayState().nonNull().observe(viewLifecycleOwner) { state ->
                state.iconAttrResId?.let { iconAttrResId ->
                    binding.trimPlayButton.setImageResource(
                        requireContext().getResIdFromAttr(iconAttrResId)
                    )
                }
            }

            // Kept in its own method because the reset dialog reattaches the result observer after
            // removing it.
            observeTrimResult()

            // After the diff is applied, the list scrolls to the checked item. indexOfFirst
            // returns -1 when nothing is checked, which equals NO_POSITION, so position 0 is used
            // instead. The lifecycle guard covers the callback firing after the list is submitted.
            getAspectSettingsData().nonNull().observe(viewLifecycleOwner) { aspects ->
                aspectsAdapter.submitList(aspects) {
                    whenStateAtLeast(Lifecycle.State.CREATED) {
                        binding.trimmerAspectsRecyclerView.scrollToPosition(
                            aspects.indexOfFirst { it.checked }
                                .takeIf { it != RecyclerView.NO_POSITION } ?: 0
                        )
                    }
                }
            }

            getCheckableTransitions().nonNull().observe(viewLifecycleOwner) { checkables ->
                transitionsAdapter.submitList(checkables) {
                    whenStateAtLeast(Lifecycle.State.CREATED) {
                        binding.trimmerTransitionsRecyclerView.scrollToPosition(
                            checkables.indexOfFirst { it.checked }
                                .takeIf { it != RecyclerView.NO_POSITION } ?: 0
                        )
                    }
                }
            }

            getCheckableVideoThumbs().nonNull().observe(viewLifecycleOwner) { checkables ->
                videoThumbAdapter.submitList(checkables)
            }
        }
    }

    /**
     * Called from observeData and again by the reset dialog's negative and back actions.
     */
    @VisibleForTesting
    fun observeTrimResult() {
        trimmerViewModel.getResultData().observe(viewLifecycleOwner, trimmerResultObserver)
    }

    /**
     * Asks the view model how to get media. RequestUi launches the intent, and a null URI list
     * becomes empty. Content is delivered directly after a cast to List<Uri>?, with null again
     * becoming empty. Any other result is only logged.
     */
    private fun openGallery() {
        val result = trimmerViewModel.requestMediaContent(requireContext())
        when (result) {
            is ContentFeatureProvider.Result.RequestUi -> {
                trimmerViewModel.handleMediaData(WeakReference(this), result.intent) { uris ->
                    galleryResultHandler?.handleGalleryResult(
                        OpenGalleryMode.ADD_TO_TRIMMER,
                        uris ?: emptyList()
                    )
                }
            }

            is ContentFeatureProvider.Result.Content<*> -> {
                galleryResultHandler?.handleGalleryResult(
                    OpenGalleryMode.ADD_TO_TRIMMER,
                    result.content as List<Uri>? ?: emptyList()
                )
            }

            else -> {
                Log.d("VEFragmentsFlow", "FeatureProvider result is NULL")
            }
        }
    }

    /**
     * The button is shown only when it is both requested and supported by the theme.
     */
    private fun setPlayButtonVisibility(isVisible: Boolean) {
        binding.trimPlayButton.isVisible = isVisible && supportsPlayButton
    }

    /**
     * Stores the flag, then re-evaluates the button's current visibility against it, so a false
     * flag hides the button.
     */
    private fun setSupportsPlayButton(isSupport: Boolean) {
        supportsPlayButton = isSupport
        setPlayButtonVisibility(binding.trimPlayButton.isVisible)
    }

    /**
     * Read by handleState, which shows the play button in the preview state only when this is
     * true.
     */
    private var supportsPlayButton = false


    /**
     * Returns true when the press was consumed. The view model's cancel runs first. Otherwise,
     * single-video mode with exactly two back stack entries asks to reset that video, and pending
     * changes ask to reset everything. With neither, the result observer is removed before the
     * current result is declined, the thread is stopped with notification, the session is cleared,
     * and false lets the activity handle the press.
     */
    @VisibleForTesting
    fun handleBackPressed(): Boolean {
        if (!trimmerViewModel.performCancelAction()) {
            when {
                // A missing activity counts as zero back stack entries, so this branch is skipped.
                trimmerViewModel.isSingleVideoMode() && (activity?.supportFragmentManager?.backStackEntryCount ?: 0) == 2 -> {
                    showResetDialog(EditorAlertType.RESET_SINGLE_VIDEO)
                }

                trimmerViewModel.containsChanges() -> {
                    showResetDialog(EditorAlertType.RESET_ALL)
                }

                else -> {
                    with(trimmerViewModel) {
                        getResultData().removeObserver(trimmerResultObserver)
                        getResultData().value?.decline()
                        stopTrimmerThread(shouldNotifyResult = true)
                        clearCurrentSession()
                    }

                    return false
                }
            }
        }

        return true
    }

    /**
     * Each state sets visibility for nearly every panel. Preview is the only state that shows the
     * timeline and action buttons, and it restores the play button according to
     * supportsPlayButton. Trimmer and Aspects leave the play button untouched, while Transitions
     * and Thumbs hide it.
     */
    private fun handleState(uiState: VideoTrimmerViewModel.State) {
        with(binding) {
            when (uiState) {
                is VideoTrimmerViewModel.State.Preview -> {
                    trimAspectBtn.setVisibleOrGoneWithAlpha(uiState.aspectVisibility)
                    trimmerTimelineActionButtonsRecyclerView.setVisibleOrInvisibleWithAlpha(true)
                    trimmerTimelineView.setVisibleOrInvisibleWithAlpha(true)

                    singleTrimmerView.setVisibleOrInvisibleWithAlpha(false)
                    singleTrimmerTotalTimeView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerAspectsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTransitionsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsHintText.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimPlayButton.setVisibleOrGoneWithAlpha(supportsPlayButton)
                }

                is VideoTrimmerViewModel.State.Trimmer -> {
                    // Puts the single trimmer into a state where it can cut directly before it is
                    // shown.
                    singleTrimmerView.setTrimmerState(canDirectlyCut = true)
                    singleTrimmerView.setVisibleOrInvisibleWithAlpha(true)
                    singleTrimmerTotalTimeView.setVisibleOrInvisibleWithAlpha(true)
                    trimAspectBtn.setVisibleOrGoneWithAlpha(false)
                    trimmerTimelineActionButtonsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTimelineView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerAspectsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTransitionsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsHintText.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                }

                is VideoTrimmerViewModel.State.Aspects -> {
                    trimmerAspectsRecyclerView.setVisibleOrInvisibleWithAlpha(true)
                    trimAspectBtn.setVisibleOrGoneWithAlpha(false)
                    trimmerTimelineActionButtonsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTimelineView.setVisibleOrInvisibleWithAlpha(false)
                    singleTrimmerView.setVisibleOrInvisibleWithAlpha(false)
                    singleTrimmerTotalTimeView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsHintText.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTransitionsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                }

                is VideoTrimmerViewModel.State.Transitions -> {
                    trimmerTransitionsRecyclerView.setVisibleOrInvisibleWithAlpha(true)
                    trimPlayButton.setVisibleOrGoneWithAlpha(false)
                    trimAspectBtn.setVisibleOrGoneWithAlpha(false)
                    trimmerTimelineActionButtonsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTimelineView.setVisibleOrInvisibleWithAlpha(false)
                    singleTrimmerView.setVisibleOrInvisibleWithAlpha(false)
                    singleTrimmerTotalTimeView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerAspectsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsHintText.setVisibleOrInvisibleWithAlpha(false)
                    trimmerThumbsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                }

                is VideoTrimmerViewModel.State.Thumbs -> {
                    trimmerThumbsRecyclerView.setVisibleOrInvisibleWithAlpha(true)
                    trimmerThumbsHintText.setVisibleOrInvisibleWithAlpha(true)
                    trimAspectBtn.setVisibleOrGoneWithAlpha(false)
                    trimPlayButton.setVisibleOrGoneWithAlpha(false)
                    trimmerTimelineActionButtonsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTimelineView.setVisibleOrInvisibleWithAlpha(false)
                    singleTrimmerView.setVisibleOrInvisibleWithAlpha(false)
                    singleTrimmerTotalTimeView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerAspectsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                    trimmerTransitionsRecyclerView.setVisibleOrInvisibleWithAlpha(false)
                }
            }
        }
    }

    /**
     * The result observer is detached while the dialog is open. Positive repeats the teardown from
     * handleBackPressed, disables the back callback and re-dispatches back to close the screen.
     * Negative and back reattach the observer.
     */
    private fun showResetDialog(type: EditorAlertType) {
        trimmerViewModel.getResultData().removeObserver(trimmerResultObserver)
        trimmerViewModel.getConfirmationDialogProvider().show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = type,
            doOnPositive = {
                trimmerViewModel.getResultData().value?.decline()
                trimmerViewModel.stopTrimmerThread(shouldNotifyResult = true)
                trimmerViewModel.clearCurrentSession()

                backPressedCallback.isEnabled = false
                activity?.onBackPressed()   // This will close Trimmer UI
            },
            doOnNegative = { observeTrimResult() },
            doOnBack = { observeTrimResult() })
    }

    /**
     * Example: with a parent height of 2000 and a surface container at y 100 with height 1200, the
     * anchor is 1300, so the sheet receives 700.
     */
    private fun showVolumeDialog(params: AdvancedAudioVolumeParams) {

        // We are trying to calculate the free space between preview and video timeline.
        // These views should be where the volume dialog will be shown.
        val dialogAnchorHeight =  with(binding) {
            trimmerSurfaceParentView.let { it.y.toInt() + it.height }
        }

        AdvancedAudioVolumeBottomSheet
            .newInstance(
                binding.trimmerParentView.height - dialogAnchorHeight,
                params
            )
            .show(childFragmentManager, "AdvancedAudioVolume")
    }

    /**
     * Lazy so that it is built on first use in initViews, once the view model and the injected
     * image loader are reachable. Tapping a thumbnail selects that video.
     */
    private val videoThumbAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ThumbsAdapter(
            imageLoader,
            trimmerViewModel.getTimelineDurationFormatter()
        ) { position ->
            trimmerViewModel.thumbSelectVideo(position)
        }
    }

    private val videoThumbTouchCallback = object : DraggableVideoThumbCallback.ActionCallback {
        override fun isDraggingAllowed(): Boolean {
            // Dragging needs at least two thumbnails, so a single clip cannot be picked up.
            return videoThumbAdapter.currentList.size > 1
        }

        override fun onItemMoved(fromPos: Int, toPos: Int) {
            trimmerViewModel.swapVideo(fromPos, toPos)
        }

        // Selection always calls thumbSelectVideo for the position, whatever isSelected says.
        override fun changeSelection(position: Int, isSelected: Boolean) {
            trimmerViewModel.thumbSelectVideo(position)
        }
    }

    /**
     * Koin injects the image loader with this fragment as its parameter.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(this) }

    /**
     * Called with the ranges picked in the gallery. An empty list reports ready at once; otherwise
     * ready is reported only after the view model has applied the ranges.
     */
    fun addFromGallery(ranges: List<VideoRecordRange>) {
        if (ranges.isEmpty()) {
            actionCallback?.onTrimmerReady()
        } else {
            trimmerViewModel.applyResources(ranges) {
                actionCallback?.onTrimmerReady()
            }
        }
    }

    fun clearLastCreatedSlideshows() {
        trimmerViewModel.clearLastCreatedSlideshows()
    }

    fun getActionCallback(): ActionCallback? = actionCallback

    /**
     * Replaces whatever onAttach resolved; null silences every host callback.
     */
    fun setActionCallback(callback: ActionCallback?) {
        actionCallback = callback
    }

    /**
     * Hides the surface, prepares playback again on its holder, then shows it. Toggling a
     * SurfaceView's visibility makes it release and recreate its surface.
     */
    override fun resetState() {
        with(binding) {
            trimSurfaceView.isVisible = false
            trimmerViewModel.prepare(binding.trimSurfaceView.holder, trackData)
            trimSurfaceView.isVisible = true
        }
    }
}
