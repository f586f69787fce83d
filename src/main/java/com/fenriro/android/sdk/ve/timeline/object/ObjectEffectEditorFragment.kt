/*
 * Hosts the editor screen where text, sticker or caption effects are placed over a video. The
 * screen holds a player surface, a multi-row effect timeline, a board view for positioning effects
 * on the frame and a row of action buttons. Gestures from the timeline, board, playback controls
 * and buttons go to an activity-scoped view model. The view model pushes effects, selection, play
 * position and thumbnails back through LiveData and a flow. onAttach sets the edited effect and
 * captions mode, onViewCreated starts the player, wires the views, then observes, and
 * onDestroyView releases the player before dropping the binding.
 */
package com.fenriro.android.sdk.ve.timeline.`object`

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.os.ParcelUuid
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.fenriro.android.sdk.ve.timeline.ActionButtonsAdapter
import com.fenriro.android.sdk.ve.timeline.R
import com.fenriro.android.sdk.ve.timeline.captions.CaptionsBottomSheet
import com.fenriro.android.sdk.ve.timeline.captions.CaptionsDeleteDialog
import com.fenriro.android.sdk.ve.timeline.databinding.FragmentTimelineEditorBinding
import com.fenriro.android.sdk.ve.timeline.domain.TimelineEffectEditorAction
import com.fenriro.android.sdk.ve.timeline.`object`.data.ObjectEffectTimelineEditorAction
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineVideoContainerView
import com.fenriro.android.sdk.ve.timeline.timelineui.TimelineAlert
import java.lang.ref.WeakReference
import kotlin.reflect.KClass
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * Also receives results from the text and sticker editors and from the captions delete dialog, and
 * passes each one straight to the view model.
 */
class ObjectEffectEditorFragment : SdkBaseFragment(), OnTextEffectChangeHandler,
    OnStickerEffectChangeHandler, CaptionsDeleteDialog.Callback {

    companion object {
        /**
         * Argument keys written by newInstance and read lazily below and in onAttach. The sheet
         * tag is used both to show the captions sheet and to find it again in the activity's
         * fragment manager.
         */
        private const val EXTRA_VIDEO_RANGES = "EXTRA_VIDEO_RANGES"
        private const val EXTRA_EFFECT_UUID = "EXTRA_EFFECT_UUID"
        private const val EXTRA_EFFECT_TYPE = "EXTRA_EFFECT_TYPE"
        private const val EXTRA_IS_CAPTIONS = "EXTRA_IS_CAPTIONS"
        private const val CAPTION_BOTTOM_SHEET_TAG = "CaptionsBottomSheet"

        /**
         * Only the effect's uuid is stored, and it is null when a new effect is being added. The
         * type is stored as a Java Class so the Bundle can hold it as a Serializable.
         */
        fun newInstance(
            videoRanges: VideoRangeList, effect: ObjectEffect?, effectType: KClass<out ObjectEffect>, isCaptions: Boolean
        ): ObjectEffectEditorFragment {
            val fragment = ObjectEffectEditorFragment()
            fragment.arguments = bundleOf(
                EXTRA_VIDEO_RANGES to videoRanges,
                EXTRA_EFFECT_UUID to effect?.uuid,
                EXTRA_EFFECT_TYPE to effectType.java,
                EXTRA_IS_CAPTIONS to isCaptions
            )
            return fragment
        }
    }

    /**
     * Scoped to the activity, so the same instance is shared with the activity's other screens and
     * outlives this fragment's view. That is why onDestroyView releases the player explicitly.
     */
    private val editorViewModel: ObjectEffectEditorViewModel by viewModel<ObjectEffectEditorViewModel>(ownerProducer = {
        requireActivity()
    }
    )

    private val videoRanges by lazy(LazyThreadSafetyMode.NONE) {
        // Precondition: the fragment must be created through newInstance; otherwise first access
        // throws.
        requireArguments().getParcelable<VideoRangeList>(EXTRA_VIDEO_RANGES)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    @Suppress("UNCHECKED_CAST")
    private val effectType by lazy(LazyThreadSafetyMode.NONE) {
        // The cast is unchecked because the Bundle only knows the value as a Serializable. A
        // missing key fails here on first access.
        requireArguments().getSerializable(EXTRA_EFFECT_TYPE) as Class<out ObjectEffect>
    }

    private val isCaptions by lazy(LazyThreadSafetyMode.NONE) {
        // Defaults to false when the argument is absent.
        requireArguments().getBoolean(EXTRA_IS_CAPTIONS, false)
    }

    /**
     * True only for the text effect type when the view model reports captions as available. In
     * that case addEffectEvent does not open an editor by itself.
     */
    private val isTextEffectMode: Boolean
        get() = effectType.kotlin == ObjectEffect.TextEffect::class && editorViewModel.isCaptionsAvailable

    /**
     * Non-null only between onCreateView and onDestroyView; viewBinding throws outside that
     * window.
     */
    private var binding: FragmentTimelineEditorBinding? = null

    private val viewBinding: FragmentTimelineEditorBinding
        get() = binding!!

    /**
     * Registered in onAttach. With unsaved changes it asks before leaving; otherwise it pops
     * straight back.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (editorViewModel.containsChanges()) {
                confirmReset()
            } else {
                navigateBack()
            }
        }
    }

    private val playbackCallback = object : PlaybackControllerView.Callback {
        // Cancel follows the same path as the system back press, so unsaved changes are confirmed
        // in both cases.
        override fun cancel() {
            onBackCallback.handleOnBackPressed()
        }

        override fun done() {
            // Effects are saved before the back stack is popped.
            editorViewModel.saveEffects()
            navigateBack()
        }

        override fun switchPlayback() {
            editorViewModel.togglePlayState()
        }
    }

    /**
     * Built on first access from the actions the view model offers for effectType. It needs the
     * arguments and the view model, so it is first touched in initView. The lambda handles each
     * button tap.
     */
    private val actionButtonsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ActionButtonsAdapter(editorViewModel.editorActions(effectType)) { action: TimelineEffectEditorAction ->
            when (action) {
                is ObjectEffectTimelineEditorAction.AddText -> {
                    // Adding is gated by the view model. For text, the board is hidden while the
                    // text editor is open; onTextEditorDone shows it again through resetState.
                    // Stickers leave the board visible.
                    if (editorViewModel.canAddEffect()) {
                        editorViewModel.pausePlayback(false)
                        setBoardVisibility(visible = false)
                        (requireActivity() as? OnObjectEffectEditorActionHandler)?.handleAddObjectEffect(
                            ObjectEffect.TextEffect::class, null
                        )
                    }
                }
                is ObjectEffectTimelineEditorAction.AddSticker -> {
                    if (editorViewModel.canAddEffect()) {
                        editorViewModel.pausePlayback(false)
                        (requireActivity() as? OnObjectEffectEditorActionHandler)?.handleAddObjectEffect(
                            ObjectEffect.StickerEffect::class, null
                        )
                    }
                }
                is ObjectEffectTimelineEditorAction.Edit -> {
                    // Only a selected text effect can be edited. A caption opens the captions
                    // sheet, and any other text effect goes back to the text editor with the
                    // effect, with the board hidden.
                    val effect = editorViewModel.selectedEffectData.value
                    if (effect is ObjectEffect.TextEffect) {
                        editorViewModel.pausePlayback(false)
                        if (!effect.isCaptionEffect) {
                            setBoardVisibility(visible = false)
                            (requireActivity() as? OnObjectEffectEditorActionHandler)?.handleAddObjectEffect(
                                ObjectEffect.TextEffect::class, effect
                            )
                        } else {
                            showCaptionsSheet()
                        }
                    }
                }
                is ObjectEffectTimelineEditorAction.Delete -> {
                    // Captions are removed through CaptionsDeleteDialog, which answers via
                    // onDeleteCaption or onDeleteAllCaptions. Other effects are removed at once,
                    // and nothing happens without a selection.
                    val effect = editorViewModel.selectedEffectData.value
                    if (effect != null) {
                        if (effect.isCaptionEffect) {
                            CaptionsDeleteDialog().show(childFragmentManager, "CaptionsDeleteDialog")
                        } else {
                            editorViewModel.removeSelectedEffect()
                        }
                    }
                }
                is ObjectEffectTimelineEditorAction.NewCaptions -> {
                    if (editorViewModel.hasCaptions()) {
                        // Existing captions are hidden while the confirmation is shown. New
                        // captions are created and the sheet opened only on a positive answer;
                        // a negative answer or back shows the existing captions again, and a tap
                        // outside does not close it unanswered.
                        editorViewModel.setCaptionsVisible(false)
                        editorViewModel.confirmationDialogProvider.show(
                            WeakReference(requireContext()),
                            childFragmentManager,
                            EditorAlertType.CREATE_NEW_CAPTIONS,
                            isCanceledOnTouchOutside = false,
                            doOnPositive = {
                                editorViewModel.createNewCaptions()
                                showCaptionsSheet()
                            },
                            doOnNegative = { editorViewModel.setCaptionsVisible(true) },
                            doOnBack = { editorViewModel.setCaptionsVisible(true) }
                        )
                    } else {
                        // With no captions yet there is nothing to overwrite, so they are created
                        // and the sheet opens without asking.
                        editorViewModel.createNewCaptions()
                        showCaptionsSheet()
                    }
                }
            }
        }
    }

    /**
     * Turns timeline gestures into view model calls. Time pointers, scaling and adding timeline
     * rows are all enabled.
     */
    private val timelineActionCallback = object : TimelineContainerView.ActionCallback {
        override val supportsTimePointers: Boolean = true
        override val supportsScale: Boolean = true
        override val supportsTimelineCountIncrement: Boolean = true

        override fun getAspectRatio(): Float = editorViewModel.provideThumbAspect()

        override fun getFormattedDuration(durationMs: Long): String {
            return editorViewModel.timelineDurationFormatter.format(durationMs)
        }

        override fun getMinEffectDurationMs(): Long {
            return editorViewModel.minDurationMs
        }

        override fun onEffectChanged(effect: TimedEffect) {
            // The cast holds because the timeline only receives the ObjectEffect lists submitted
            // in observeData.
            editorViewModel.updateEffect(effect as ObjectEffect)
        }

        override fun onPositionChanged(position: Long, needUpdate: Boolean, fromUser: Boolean) {
            editorViewModel.setVideoPosition(position.toInt(), needUpdate, fromUser)
        }

        override fun onActionStarted(action: TimelineAction) {
            editorViewModel.onTimelineActionStarted()
        }

        override fun incrementTimelineCount(topColumn: Boolean) {
            editorViewModel.shiftTimelineForward(topColumn)
        }

        override fun changeEffectSelection(willBeSelectedItem: TimedEffect?) {
            // A value that is not an ObjectEffect reaches the view model as null.
            editorViewModel.selectEffect(willBeSelectedItem as? ObjectEffect)
        }

        override fun onLoadThumbs(thumbParams: TimelineVideoContainerView.ThumbParams) {
            // Thumbnails are requested for the full range list. Results come back through
            // thumbsMetaLiveDataDistinct and thumbsStateFlow.
            editorViewModel.requestThumbs(thumbParams, this@ObjectEffectEditorFragment.videoRanges.data)
        }

        // Effect views are not refreshed during a drag, and no effect is recalculated.
        override fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean {
            return false
        }

        override fun recalculateEffect(effect: TimedEffect): TimedEffect? {
            return null
        }
    }

    /**
     * Only the start of a gesture, its end and taps reach the view model. Intermediate moves and
     * board deletes are ignored, so coordinates are committed once, when the gesture ends.
     */
    private val boardActionCallback = object : BoardView.OnActionCallback {
        override val videoSize: Size
            get() = editorViewModel.preferredVideoSize

        override fun onStartAction(effect: ObjectEffect) {
            editorViewModel.selectEffect(effect)
        }

        override fun onMove(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
        }

        override fun onDelete(effect: ObjectEffect) {
        }

        override fun onEndAction(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
            editorViewModel.updateEffectCoordinates(effect, coordinatesParams)
        }

        override fun onClick(effect: ObjectEffect?) {
            // A tap on an empty spot (null effect) clears the selection.
            if (effect != null) {
                editorViewModel.selectEffect(effect)
            } else {
                editorViewModel.clearSelectedEffect()
            }
        }
    }

    override val layoutId: Int = R.layout.fragment_timeline_editor

    /**
     * Window insets are applied only to the content layout.
     */
    override val viewsToApplyInsets: Sequence<View> get() = sequenceOf(viewBinding.timelineEffectEditorContentLayout)

    /**
     * Measures, in window coordinates, from the surface view's top to the preview container's
     * bottom. Example: container top 200 with height 900 gives bottom 1100; surface top 300 gives
     * 800. The location array is reused for the second view.
     */
    fun getTimelineAreaHeight(): Int {
        val location = IntArray(2)
        viewBinding.timelineEffectEditorPreviewContainer.getLocationInWindow(location)
        val bottom = location[1] + viewBinding.timelineEffectEditorPreviewContainer.height

        viewBinding.timelineEffectEditorSurfaceView.getLocationInWindow(location)
        return bottom - location[1]
    }

    /**
     * Screen height minus the controller's top, plus the controller's height. Example:
     * heightPixels 2400, controller top 1800, height 150 gives 2400 - 1800 + 150 = 750.
     */
    fun getBottomSpaceHeight(): Int {
        val location = IntArray(2)
        viewBinding.timelineEffectEditorPlaybackControllerView.getLocationInWindow(location)
        val bottom = location[1]

        return Resources.getSystem().displayMetrics.heightPixels - bottom +
            viewBinding.timelineEffectEditorPlaybackControllerView.height
    }

    override fun onTextEditorEffectAdded(
        bitmap: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        scale: Float
    ) {
        editorViewModel.addTextEffect(bitmap, appearanceParams, scale)
    }

    override fun onStickerEffectAdded(params: StickerEffectCreationParams) {
        editorViewModel.addStickerEffect(params)
    }

    override fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect) {
        editorViewModel.updateTextEffect(effect)
    }

    override fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect) {
        editorViewModel.removeTextEffect(effect)
    }

    /**
     * Ends a text-editor session by making the board visible again.
     */
    override fun onTextEditorDone() {
        resetState()
    }

    override fun resetState() {
        setBoardVisibility(visible = true)
    }

    fun navigateBack() {
        parentFragmentManager.popBackStack()
    }

    /**
     * Decides which buttons are enabled for the current selection: Edit and Delete for text,
     * Delete for a sticker, and none for anything else, including no selection.
     */
    fun getEffectActions(effect: ObjectEffect?): List<ObjectEffectTimelineEditorAction> {
        return when (effect) {
            is ObjectEffect.TextEffect -> listOf(
                ObjectEffectTimelineEditorAction.Edit(),
                ObjectEffectTimelineEditorAction.Delete()
            )
            is ObjectEffect.StickerEffect -> listOf(ObjectEffectTimelineEditorAction.Delete())
            else -> listOf()
        }
    }

    fun setBoardVisibility(visible: Boolean) {
        // INVISIBLE keeps the board's layout space, unlike GONE.
        viewBinding.timelineEffectEditorBoardView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Both heights are measured from the current layout, so this must run after the view is laid
     * out. The tag lets the layout listener in initView find the sheet later.
     */
    fun showCaptionsSheet() {
        CaptionsBottomSheet.newInstance(getBottomSpaceHeight(), getTimelineAreaHeight())
            .show(requireActivity().supportFragmentManager, CAPTION_BOTTOM_SHEET_TAG)
    }

    fun showEditorError(error: TimelineAlert) {
        // The minimum duration is shown in seconds, for example 1500 ms becomes 1.5. Alerts other
        // than the two listed map to an empty message.
        val message = when (error) {
            TimelineAlert.NotEnoughDuration -> getString(
                R.string.error_invalid_duration_object_effect,
                editorViewModel.minDurationMs / 1000f
            )
            TimelineAlert.NoSpace -> getString(R.string.error_no_space)
            else -> ""
        }
        viewBinding.effectEditorParentView.showSnackbar(message)
    }

    fun confirmReset() {
        // Only a positive answer is handled: changes are discarded and the screen is left. No
        // handler is passed for any other answer.
        editorViewModel.confirmationDialogProvider.show(WeakReference(requireContext()), childFragmentManager, EditorAlertType.RESET_EFFECTS, doOnPositive = {
            editorViewModel.discardChanges()
            navigateBack()
        })
    }

    /**
     * Wires views to callbacks and the view model. It must run before observeData, because
     * observers use the adapter and callbacks set here. The row count comes from timelineSize and
     * the visible limit from maxEffectCount.
     */
    fun initView() = with(viewBinding) {
        timelineEffectEditorVideoTimelineView.setActionCallback(timelineActionCallback)
        timelineEffectEditorVideoTimelineView.setVideoRanges(videoRanges.data)
        timelineEffectEditorVideoTimelineView.updateTotalDuration(videoRanges.data.calculateDuration())

        // A Koin-injected provider under a named qualifier, resolved on first use just below.
        val timelineViewProvider: TimelineViewProvider by inject(named("objectEffectTimelineViewProvider"))

        timelineEffectEditorVideoTimelineView.setTimelineViewProvider(timelineViewProvider)
        timelineEffectEditorVideoTimelineView.setTimelineCount(editorViewModel.timelineSize)
        timelineEffectEditorVideoTimelineView.setMaxVisibleTimelineCount(editorViewModel.maxEffectCount)
        timelineEffectEditorVideoTimelineView.showVideoVolume(false)

        timelineEffectEditorPlaybackControllerView.callback = playbackCallback

        timelineEffectEditorActionsRecyclerView.adapter = actionButtonsAdapter

        // Koin resolves the loader with the fragment's context as its parameter.
        val imageLoader: ImageLoader by inject {
            parametersOf(requireContext())
        }

        timelineEffectEditorBoardView.setImageLoader(imageLoader)
        timelineEffectEditorBoardView.onActionCallback = boardActionCallback
        timelineEffectEditorBoardView.visibility = View.VISIBLE

        // Keeps an opened captions sheet in line with the controls when the timeline's bottom moves
        timelineEffectEditorVideoTimelineView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom - oldBottom != 0) {
                // A resize only matters while the sheet is open, so nothing happens when the tag
                // finds no CaptionsBottomSheet.
                val fragment = requireActivity()
                    .supportFragmentManager
                    .findFragmentByTag(CAPTION_BOTTOM_SHEET_TAG)

                if (fragment is CaptionsBottomSheet) {
                    fragment.updateHeight(getBottomSpaceHeight())
                }
            }
        }
    }

    override fun onDeleteAllCaptions() {
        editorViewModel.deleteAllCaptions()
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so all of them stop when the view is
     * destroyed. Event-wrapped streams are consumed through contentIfNotHandled, so each error or
     * add request acts once.
     */
    fun observeData() = with(viewBinding) {
        // The play state drives the controller's play/pause display.
        editorViewModel.playState.nonNull().observe(viewLifecycleOwner) {
            timelineEffectEditorPlaybackControllerView.play(it)
        }
        editorViewModel.playbackError.nonNull().observe(viewLifecycleOwner, Observer { event: Event<PlaybackError>? ->
            event?.contentIfNotHandled?.let { error ->
                val message = when (error) {
                    is PlaybackError.Init -> getString(R.string.err_editor_player_initializer)
                    is PlaybackError.Video -> getString(R.string.err_playback)
                    is PlaybackError.Effects -> getString(R.string.err_playback)
                }
                effectEditorParentView.showSnackbar(message)
            }
        })

        // The position goes to both the timeline and the board, so the board shows the effects
        // active at that time.
        editorViewModel.videoPosition.nonNull().observe(viewLifecycleOwner) { time ->
            timelineEffectEditorVideoTimelineView.setPlayerPosition(time.toInt())
            timelineEffectEditorBoardView.setPosition(time.toLong())
        }

        editorViewModel.thumbsMetaLiveDataDistinct.nonNull().observe(viewLifecycleOwner) { meta ->
            meta?.let {
                timelineEffectEditorVideoTimelineView.setThumbsMeta(it)
            }
        }

        // Collection is suspended while the fragment's view is below STARTED.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            editorViewModel.thumbsStateFlow.collect {
                timelineEffectEditorVideoTimelineView.setThumbs(it)
            }
        }

        // The row count is refreshed before the list is submitted, so the rows exist for the new
        // effects. The Edit button shows only when at least one effect exists.
        editorViewModel.effectsOfType(effectType).nonNull().observe(viewLifecycleOwner) { effects ->
            timelineEffectEditorVideoTimelineView.setTimelineCount(editorViewModel.timelineSize)
            timelineEffectEditorVideoTimelineView.submitEffectList(effects)
            actionButtonsAdapter.setEditActionVisible(effects.isNotEmpty())
        }

        editorViewModel.boardEffects.nonNull().observe(viewLifecycleOwner) {
            // Converting to a set collapses duplicate entries before the board gets them.
            timelineEffectEditorBoardView.setEffects(it.toSet())
        }

        // Deliberately not filtered by nonNull: a null selection must clear the timeline highlight
        // and, via getEffectActions(null), disable every effect action.
        editorViewModel.selectedEffectData.observe(viewLifecycleOwner) { effect ->
            timelineEffectEditorVideoTimelineView.setSelectedEffect(effect)
            actionButtonsAdapter.updateEnabledActions(getEffectActions(effect))
        }

        editorViewModel.readyLiveData.nonNull().observe(viewLifecycleOwner) {
            actionButtonsAdapter.setOptionsEnabled(it)
        }

        editorViewModel.editorError.observe(viewLifecycleOwner) {
            it?.contentIfNotHandled?.let { error ->
                showEditorError(error)
            }
        }

        editorViewModel.screenViewportData.observe(viewLifecycleOwner) {
            timelineEffectEditorBoardView.screenViewport = it
        }

        editorViewModel.addEffectEvent.observe(viewLifecycleOwner) {
            // In captions mode, captions start and the sheet opens. Otherwise the editor for the
            // configured type opens, unless text-effect mode is on, in which case nothing happens.
            it?.contentIfNotHandled?.run {
                if (isCaptions) {
                    editorViewModel.startCaptions()
                    showCaptionsSheet()
                } else if (!isTextEffectMode) {
                    (requireActivity() as? OnObjectEffectEditorActionHandler)?.handleAddObjectEffect(
                        effectType.kotlin, null
                    )
                }
            }
        }
    }

    override fun onDeleteCaption() {
        editorViewModel.deleteSelectedCaption()
    }

    /**
     * Runs before any view exists, so the view model knows the edited effect (null uuid for a new
     * one) and the captions mode before initPlayer and the observers. The back callback is bound
     * to this fragment's lifecycle and goes away with it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        editorViewModel.setEditingEffect(
            ObjectEffectEditorViewModel.ObjectEffectData(
                requireArguments().getParcelable<ParcelUuid>(EXTRA_EFFECT_UUID), effectType
            )
        )
        editorViewModel.setCaptionsMode(isCaptions)

        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached to the container; the fragment manager adds the returned root.
        binding = FragmentTimelineEditorBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    /**
     * The surface holder is read through viewBinding, so the surface is cleared and the player
     * released before the binding is set to null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        editorViewModel.clearSurface(viewBinding.timelineEffectEditorSurfaceView.holder)
        editorViewModel.releasePlayer()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // Start and stop are passed on so the view model can follow screen visibility.
        editorViewModel.onScreenStarted()
    }

    override fun onStop() {
        super.onStop()
        editorViewModel.onScreenStopped()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The player needs the surface holder and the ranges before the views and observers below
        // start feeding it positions.
        editorViewModel.initPlayer(viewBinding.timelineEffectEditorSurfaceView.holder, videoRanges.data.toList())

        initView()
        observeData()

        // If layout already happened and none is pending, the board's size is valid and is
        // reported now. Otherwise a one-shot listener reports it after the next layout.
        if (view.isLaidOut && !view.isLayoutRequested) {
            editorViewModel.setObjectEffectAreaSize(
                Size(viewBinding.timelineEffectEditorBoardView.width, viewBinding.timelineEffectEditorBoardView.height)
            )
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself first, so the size is sent once even though
                    // later layouts would trigger it again.
                    view.removeOnLayoutChangeListener(this)
                    editorViewModel.setObjectEffectAreaSize(
                        Size(viewBinding.timelineEffectEditorBoardView.width, viewBinding.timelineEffectEditorBoardView.height)
                    )
                }
            })
        }
    }
}
