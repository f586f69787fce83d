/*
 * Hosts the blur-effect editor: a video surface, a timeline, a board for drawing shapes and a row
 * of action buttons, all driven by one view model scoped to the activity. Each user input
 * (playback controls, timeline gestures, board gestures, action buttons, back) is forwarded to the
 * view model. observeData renders the view model's LiveData and flow back into the views. The
 * order matters: the back callback is registered on attach, the player is bound to the surface
 * before the views are wired, the board size is reported once layout is known, and the surface is
 * cleared before the binding is dropped.
 */
package com.fenriro.android.sdk.ve.timeline.blur

import android.content.Context
import android.os.Bundle
import android.os.ParcelUuid
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.fenriro.android.sdk.ve.timeline.ActionButtonsAdapter
import com.fenriro.android.sdk.ve.timeline.R
import com.fenriro.android.sdk.ve.timeline.blur.data.BlurEffectTimelineEditorAction
import com.fenriro.android.sdk.ve.timeline.databinding.FragmentTimelineEditorBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import com.fenriro.android.sdk.ve.timeline.timelineui.TimelineAlert
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.lang.ref.WeakReference

class BlurEffectEditorFragment : SdkBaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; currentBinding throws a
     * NullPointerException if it is read outside that window.
     */
    private var binding: FragmentTimelineEditorBinding? = null
    private val currentBinding get() = binding!!

    override val layoutId: Int = R.layout.fragment_timeline_editor

    /**
     * The activity owns this view model, so its state outlives this fragment's view and is shared
     * with any other fragment of the activity that asks for the same type.
     */
    private val viewModel by viewModel<BlurEffectEditorViewModel>(ownerProducer = { requireActivity() })

    /**
     * Arguments come only from newInstance; a missing bundle or missing ranges throws on first
     * access, which happens in onViewCreated.
     */
    private val videoRanges by lazy(LazyThreadSafetyMode.NONE) {
        val parcelable = requireArguments().getParcelable<VideoRangeList>(EXTRA_VIDEO_RANGES)
        requireNotNull(parcelable) { "'parcelable' data must be set!" }
    }
    /**
     * May be null, since newInstance accepts a null uuid.
     */
    private val selectedEffectUuid by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<ParcelUuid>(EXTRA_SELECTED_EFFECT_UUID)
    }

    private val playbackCallback: PlaybackControllerView.Callback = object : PlaybackControllerView.Callback {
        override fun cancel() {
            // Cancel takes the same confirmation path as the back button.
            viewModel.showConfirmation()
        }

        override fun done() {
            // Saves, then pops at once, without the changes check that cancel and back go through.
            viewModel.saveEffects()
            closeScreen()
        }

        override fun switchPlayback() {
            viewModel.togglePlayState()
        }
    }

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        // Back does not pop the screen directly; the view model decides the outcome through
        // its confirmation event.
        override fun handleOnBackPressed() {
            viewModel.showConfirmation()
        }
    }

    /**
     * Built lazily on first use in initView, from the actions the view model supplies. Add actions
     * run only when checkBlockingError returns true; delete always runs.
     */
    private val actionButtonsAdapter: ActionButtonsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ActionButtonsAdapter(viewModel.getTimelineActions()) { action ->
            when (action) {
                is BlurEffectTimelineEditorAction.AddSquare -> {
                    if (viewModel.checkBlockingError()) {
                        viewModel.addBlurEffect(ObjectEffect.BlurEffect.ShapeType.Square)
                    }
                }

                is BlurEffectTimelineEditorAction.AddCircle -> {
                    if (viewModel.checkBlockingError()) {
                        viewModel.addBlurEffect(ObjectEffect.BlurEffect.ShapeType.Circle)
                    }
                }

                is BlurEffectTimelineEditorAction.Delete -> viewModel.removeSelectedEffect()
            }
        }
    }

    private val timelineActionCallback = object : TimelineContainerView.ActionCallback {
        override val supportsTimePointers = true
        override val supportsScale = true
        override val supportsTimelineCountIncrement: Boolean = true

        override fun onPositionChanged(positionMs: Long, needUpdate: Boolean, isFromUser: Boolean) {
            // Positions are narrowed to Int because the view model's setVideoPosition takes Int
            // milliseconds.
            viewModel.setVideoPosition(positionMs.toInt(), needUpdate, isFromUser)
        }

        override fun onEffectChanged(effect: TimedEffect) {
            // A hard cast: the timeline is expected to report only ObjectEffect instances, and any
            // other type throws ClassCastException.
            viewModel.applyEffectUpdate(effect as ObjectEffect)
        }

        override fun changeEffectSelection(effect: TimedEffect?) {
            // A non-ObjectEffect selection becomes null, so it reaches the view model the same way
            // as "nothing selected".
            val objEffect = effect as? ObjectEffect
            viewModel.selectEffect(objEffect)
        }

        // Always null; this editor never recalculates an effect.
        override fun recalculateEffect(effect: TimedEffect): TimedEffect? = null

        override fun incrementTimelineCount(topColumn: Boolean) {
            viewModel.insertTimelineSlot(topColumn)
        }

        override fun onLoadThumbs(thumbParams: TimelineVideoContainerView.ThumbParams) {
            // Thumbnails are requested against the full list of video ranges from the arguments.
            viewModel.requestThumbs(thumbParams, videoRanges.data)
        }

        override fun onActionStarted(action: TimelineAction) {
            viewModel.onTimelineActionStarted()
        }

        override fun getFormattedDuration(durationMs: Long): String {
            return viewModel.timelineDurationFormatter.format(durationMs)
        }

        override fun getMinEffectDurationMs(): Long {
            return viewModel.getMinDurationMs()
        }

        override fun getAspectRatio(): Float {
            return viewModel.provideThumbAspect()
        }

        override fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean = false
    }

    private val boardActionCallback = object : BoardView.OnActionCallback {

        override fun onStartAction(effect: ObjectEffect) {
            // Touching a shape on the board selects the matching effect on the timeline.
            viewModel.selectEffectInTimeline(effect)
        }

        override fun onEndAction(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
            // Coordinates are committed through updateCaptionCoordinates once the gesture ends,
            // while onMove streams intermediate positions.
            viewModel.updateCaptionCoordinates(effect, coordinatesParams)
        }

        override fun onMove(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
            viewModel.updateEffectCoordinates(effect, coordinatesParams)
        }

        override fun onDelete(effect: ObjectEffect) {
            // deleting not supported
        }

        override fun onClick(effect: ObjectEffect?) {
            if (effect != null) {
                viewModel.selectEffectInTimeline(effect)
            } else {
                viewModel.clearSelectedEffect()
            }
        }

        // Read from the view model on every access, so the board always sees the current preferred
        // size.
        override val videoSize: Size
            get() = viewModel.preferredVideoSize
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Passing the fragment as lifecycle owner keeps the callback active only while the
        // fragment is started, and removes it when the fragment is destroyed.
        requireActivity()
            .onBackPressedDispatcher
            .addCallback(this, backPressedCallback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTimelineEditorBinding.inflate(inflater, container, false)
        return currentBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Must run before binding is nulled, because the surface holder is reached through
        // currentBinding.
        viewModel.clearSurface(currentBinding.timelineEffectEditorSurfaceView.holder)
        viewModel.releasePlayer()
        binding = null
    }

    override fun onStop() {
        super.onStop()
        viewModel.resetLastPosition()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set before initPlayer, so the view model knows which effect the session concerns; null
        // when none was selected.
        viewModel.sessionUuid = selectedEffectUuid
        // The player is bound to the surface holder before initView and observeData wire the
        // callbacks and observers that talk to it.
        viewModel.initPlayer(
            currentBinding.timelineEffectEditorSurfaceView.holder,
            videoRanges.data.toList()
        )

        initView()
        observeData()

        // Make sure that object effect editing area initialized
        if (view.isLaidOut && !view.isLayoutRequested) {
            viewModel.setObjectEffectAreaSize(
                Size(currentBinding.timelineEffectEditorBoardView.width, currentBinding.timelineEffectEditorBoardView.height)
            )
        } else {
            // Wait for the next layout pass
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View, left: Int, top: Int, right: Int,
                    bottom: Int, oldLeft: Int, oldTop: Int,
                    oldRight: Int, oldBottom: Int
                ) {
                    // The listener removes itself on the first layout, so the area size is
                    // reported only once and later relayouts do not call setObjectEffectAreaSize
                    // again.
                    view.removeOnLayoutChangeListener(this)
                    viewModel.setObjectEffectAreaSize(
                        Size(currentBinding.timelineEffectEditorBoardView.width, currentBinding.timelineEffectEditorBoardView.height)
                    )
                }
            })
        }
    }

    private fun initView() {
        currentBinding.apply {
            with(timelineEffectEditorVideoTimelineView) {
                setActionCallback(timelineActionCallback)
                setVideoRanges(videoRanges.data)
                updateTotalDuration(videoRanges.data.calculateDuration())
                // A local delegated inject resolves the named provider only when it is first read,
                // on the next line.
                val timelineViewProvider: TimelineViewProvider by inject(named("objectEffectTimelineViewProvider"))
                setTimelineViewProvider(timelineViewProvider)

                // Initial slot count and visible limit both come from the view model; the effects
                // observer refreshes the count later.
                setTimelineCount(viewModel.getTimelineSize())
                setMaxVisibleTimelineCount(viewModel.getMaxEffectsCount())

                showVideoVolume(false)
            }

            timelineEffectEditorPlaybackControllerView.callback = playbackCallback

            timelineEffectEditorActionsRecyclerView.adapter = actionButtonsAdapter

            // The loader is resolved with this fragment's context as its parameter.
            val imageLoader: ImageLoader by inject { parametersOf(requireContext()) }
            timelineEffectEditorBoardView.setImageLoader(imageLoader)
            timelineEffectEditorBoardView.onActionCallback = boardActionCallback
            timelineEffectEditorBoardView.isVisible = true
        }
    }

    private fun observeData() {

        with(currentBinding) {
            // nonNull drops null emissions, so the views never receive a null play state, position
            // or effects list.
            viewModel.playState.nonNull().observe(viewLifecycleOwner) { isPlaying ->
                timelineEffectEditorPlaybackControllerView.play(isPlaying)
            }

            viewModel.playbackError.nonNull().observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandled?.let { err ->
                    val errorStr = getString(
                        when (err) {
                            is PlaybackError.Init -> R.string.err_editor_player_initializer
                            is PlaybackError.Video,
                            is PlaybackError.Effects -> R.string.err_playback
                        }
                    )
                    effectEditorParentView.showSnackbar(errorStr)
                }
            }

            viewModel.videoPosition.nonNull().observe(viewLifecycleOwner) { positionMs ->
                timelineEffectEditorVideoTimelineView.setPlayerPosition(positionMs)
                timelineEffectEditorBoardView.setPosition(positionMs.toLong())
            }
            viewModel.thumbsMetaLiveDataDistinct.nonNull().observe(viewLifecycleOwner) { thumbsMeta ->
                thumbsMeta?.let {
                    timelineEffectEditorVideoTimelineView.setThumbsMeta(it)
                }
            }

            // Collection pauses while the view is below STARTED and is cancelled with the view
            // lifecycle, so thumbs are never pushed to a destroyed binding.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                viewModel.thumbsStateFlow.collect { thumbs ->
                    timelineEffectEditorVideoTimelineView.setThumbs(thumbs)
                }
            }
            viewModel.effectsLiveData.nonNull().observe(viewLifecycleOwner) { items ->
                val effects = mutableListOf<ObjectEffect>()
                items.forEach { item ->
                    if (item is ObjectEffect.BlurEffect) {
                        effects.add(item)
                    }
                }
                // The slot count is refreshed first, then the filtered list is submitted.
                timelineEffectEditorVideoTimelineView.setTimelineCount(viewModel.getTimelineSize())
                timelineEffectEditorVideoTimelineView.submitEffectList(effects)
                timelineEffectEditorBoardView.setEffects(items.toSet())
                actionButtonsAdapter.setEditActionVisible(effects.isNotEmpty())
            }
            // Not filtered with nonNull, because null must get through to clear the selection and
            // disable the buttons.
            viewModel.selectedEffectData.observe(viewLifecycleOwner) { effect ->
                timelineEffectEditorVideoTimelineView.setSelectedEffect(effect)
                // The effect's own buttons are enabled only while an effect is selected.
                actionButtonsAdapter.setEditButtonsEnabled(effect != null)
            }
            viewModel.readyLiveData.nonNull().observe(viewLifecycleOwner) { enabled ->
                actionButtonsAdapter.setOptionsEnabled(enabled)
            }
            // Navigation events carry timeline alerts, and each is shown only when
            // contentIfNotHandled yields a value.
            viewModel.navigationEvents.observe(viewLifecycleOwner) { event ->
                event?.let {
                    event.contentIfNotHandled
                        ?.let { error ->
                            showError(error)
                        }
                }
            }
            viewModel.screenViewportData.observe(viewLifecycleOwner) { viewport ->
                timelineEffectEditorBoardView.screenViewport = viewport
            }
            // This is where the confirmation from back and cancel ends up: with changes a reset
            // dialog appears, without changes the screen closes directly.
            viewModel.getShowDialogEvent().observe(viewLifecycleOwner) { event ->
                event?.let { event ->
                    event.contentIfNotHandled
                        ?.let {
                            if (viewModel.containsChanges()) {
                                showResetDialog()
                            } else {
                                closeScreen()
                            }
                        }
                }
            }
        }
    }

    private fun showError(error: TimelineAlert) {
        val message = when (error) {
            TimelineAlert.NotEnoughDuration -> {
                // The minimum duration is converted to seconds for the message; for example, 1500
                // ms becomes 1.5.
                val seconds = viewModel.getObjectEditorConfig().minEffectDurationMs.toFloat() / 1000.toFloat()
                getString(R.string.error_invalid_duration_object_effect, seconds)
            }
            TimelineAlert.NoSpace -> getString(R.string.error_no_space)
            else -> ""
        }

        currentBinding.effectEditorParentView.showSnackbar(message)
    }

    private fun showResetDialog() {
        // Only a positive handler is passed. On confirm, changes are discarded before the screen
        // is popped; any other outcome leaves the editor open.
        viewModel.confirmationDialogProvider.show(
            WeakReference(requireContext()),
            childFragmentManager,
            EditorAlertType.RESET_EFFECTS,
            doOnPositive = {
                viewModel.discardChanges()
                closeScreen()
            },
        )
    }

    /**
     * Reads currentBinding, so it is valid only while the view exists.
     */
    override val viewsToApplyInsets: Sequence<View> get() = sequenceOf(
        currentBinding.timelineEffectEditorControlsLayout
    )

    private fun closeScreen() {
        // Removes this editor from the parent's back stack; every exit path (done, confirm, no
        // changes) ends here.
        parentFragmentManager.popBackStack()
    }

    companion object {
        private const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"
        private const val EXTRA_SELECTED_EFFECT_UUID = "EXTRA_SELECTED_EFFECT_UUID"

        /**
         * The only place that sets this fragment's arguments; a null uuid is stored as-is and read
         * back as null.
         */
        fun newInstance(
            videoRanges: VideoRangeList,
            selectedEffectUuid: ParcelUuid?
        ): BlurEffectEditorFragment {
            return BlurEffectEditorFragment().apply {
                arguments = bundleOf(
                    EXTRA_VIDEO_RANGES to videoRanges,
                    EXTRA_SELECTED_EFFECT_UUID to selectedEffectUuid,
                )
            }
        }
    }
}
