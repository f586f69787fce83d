/*
 * Hosts the video editor overlay: a preview surface and board, a bottom action bar, and slide-in
 * panels for visual, time, mask and color effects, recommended sound ("auto cut") selection, its
 * volume mixer and its track trimming. A single integer viewState drives the layout. setState
 * plays the collapse animation for the state being left, stores the new value, and then
 * invalidateViewState plays the expand animation for the state entered. Most taps reach the host
 * through Callback after passing a shared last-click timestamp, which also makes
 * onInterceptTouchEvent swallow touches for one interval. The host sends data back through the
 * public setters, which forward it to child views and adapters.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IntDef
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ext.whenStateAtLeast
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.CheckableArEffectsAdapter
import com.fenriro.sdk.core.ui.ClickInterval
import com.fenriro.sdk.core.ui.ClickIntervalProvider
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.animateAlpha
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.shiftToBottomAnimator
import com.fenriro.sdk.core.ui.ext.shiftToTopAnimator
import com.fenriro.sdk.core.ui.ext.translateYAnimator
import com.fenriro.sdk.core.ui.widget.TrackCutView
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding
import com.fenriro.sdk.veui.domain.EDITOR_EFFECT_TYPE_ID_COLOR
import com.fenriro.sdk.veui.domain.EDITOR_EFFECT_TYPE_ID_MASK
import com.fenriro.sdk.veui.domain.EDITOR_EFFECT_TYPE_ID_TIME
import com.fenriro.sdk.veui.domain.EDITOR_EFFECT_TYPE_ID_VISUAL
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ext.scaleAnimator
import com.fenriro.sdk.veui.ui.ActionableEffectsAdapter
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.PlaybackControllerView
import com.fenriro.sdk.veui.ui.autocut.AutoCutMusicAdapter
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import java.util.Stack
import kotlin.LazyThreadSafetyMode.NONE

internal class EditorOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Host-side receiver for user actions in the overlay. Every call site uses a null-safe call,
     * so events are dropped while callback is null.
     */
    interface Callback {
        /**
         * The timeline reads this when laying out thumbnails. If no callback is set, the timeline
         * gets 1.25 instead.
         */
        val thumbAspect: Float

        fun onLoadThumbs(params: ThumbnailsView.ThumbParams)

        fun onTimeLinePositionChanged(position: Int)

        /**
         * Called after setState has already switched panels, so viewState names the new panel by
         * the time this arrives. Ids come from the EDITOR_EFFECT_TYPE_ID_* constants, or are the
         * literals 2005 and 2006 used by the sound panels.
         */
        fun onOpenEffects(effectId: Int)

        fun onOpenStickers()

        fun onOpenText()

        fun onOpenCaptions()

        fun onOpenInteractions()

        fun onOpenBlur()

        fun onOpenAutoCut()

        fun onColorEffectChecked(effect: CheckableArEffect)

        /**
         * Receives the id that findEffectTypeIdByViewState returns for the state being confirmed.
         * The overlay moves to NORMAL right after this call.
         */
        fun onDone(effectId: Int)

        fun onTogglePlay()

        /**
         * Reached only through reset, for states handled by its fallback branch: color, visual,
         * time and mask.
         */
        fun onCancel(effectId: Int)

        fun onStartTrackingTimeline()

        fun onStopTrackingTimeline()

        /**
         * Fired by the playback controller's cancel button unless isEffectApplying is true. The
         * overlay keeps its current state here; leaving it happens through reset or setState.
         */
        fun onConfirmCancelVisualOrTimeEffects()

        fun onTrimVideo()

        fun onBack()

        fun onEditMusic()

        /**
         * Receives the seek bar's progress divided by its max. With a max of 100 and progress 40,
         * the value is 0.4.
         */
        fun onLutIntensityChanged(intensity: Float)

        /**
         * Called before the overlay drops the last timeline overlay.
         */
        fun onUndo()

        fun onNext()

        fun onSaveRecommendedSound()

        fun onDiscardRecommendedSound()

        fun onDeleteAutoCutTrack()

        fun onAutoCutTrackClicked(track: AutoCutTrackWithState)

        fun onRecommendedSoundsVolumeSave()

        fun onRecommendedSoundsVolumeDiscard()

        fun onAutoCutAdjustSoundSave()

        fun onAutoCutAdjustSoundDiscard()

        /**
         * Called after the adjust panel has been switched to and filled with the track's name,
         * artist and cover.
         */
        fun openAutoCutAdjustSound()

        /**
         * Fired only while viewState is SHOW_AUTO_CUT_ADJUST_SOUND, when the track cut view
         * reports a selected start and duration.
         */
        fun changeAutoCutSoundPosition()

        fun onTimelineScrolled(position: Long)

        /**
         * Both volume callbacks fire only while viewState is SHOW_AUTO_CUT_MUSIC_VOLUME. This one
         * also requires the external seek bar to be enabled.
         */
        fun onRecommendedSoundVolumeChanged(volume: Int)

        fun onOriginalVideoVolumeChanged(volume: Int)

        /**
         * Forwards the wave block count that the track cut view reports once its layout is
         * calculated.
         */
        fun onAdjustViewCalculated(waveBlocks: Int)

        fun onRecommendedSoundSearch()

    }

    var callback: Callback? = null

    /**
     * Expand animations turn board gestures off when they start, and collapse animations turn them
     * back on when they end. The board cannot be manipulated while a panel is open.
     */
    fun allowBoardGestures(isEnabled: Boolean) {
        binding.editorBoardView.isGesturesEnabled = isEnabled
    }

    /**
     * Holds the last fade started by animateControls, so the next fade can cancel it first. Panel
     * and action fades are not tracked here.
     */
    private var controlsAnimatorSet: AnimatorSet? = null

    /**
     * Written through animationInProgressCallback. onTouchEvent reads it so that a tap outside the
     * color panel while it slides does not close it.
     */
    var isAnimationInProgress = false
        private set

    /** Function can be useful when user want handle own animators. */
    var animationInProgressCallback: ((Boolean) -> Unit) = { mode ->
        isAnimationInProgress = mode
    }

    /**
     * Always one of the ViewState constants. It is assigned only in setState, which first animates
     * out of the old value.
     */
    @ViewState
    var viewState: Int = NORMAL
        private set

    /**
     * Set from outside; this class only reads it. While it is true, the effects list cannot scroll
     * horizontally, and doneEffectEditing and cancelEffectEditing return without doing anything.
     */
    var isEffectApplying = false

    internal val colorEffectsAdapter = CheckableArEffectsAdapter(R.layout.item_editor_lut)

    @DrawableRes
    private val iconBack: Int

    @DrawableRes
    private val iconClose: Int

    @DrawableRes
    private val iconTrim: Int

    /**
     * Index 0 holds the music-off icon and index 1 the music-on icon. Each falls back to
     * ic_default when its attribute is absent.
     */
    private var musicResourcesArray: IntArray

    internal val visualEffectsAdapter = ActionableEffectsAdapter()

    /**
     * Item taps go straight to the host. The adjust button first switches the overlay to the
     * trimming panel and fills it.
     */
    private val autoCutMusicAdapter = AutoCutMusicAdapter(
        onItemClicked = { callback?.onAutoCutTrackClicked(it) },
        onAdjustClicked = { openAutoCutAdjustSound(it) }
    )

    /**
     * Views faded together by showActions. Membership changes at runtime as the music top button,
     * its background, the delete button and the trim button are added or removed. A view hidden by
     * that logic is therefore not made visible again by a fade-in. The lazy(NONE) set is built on
     * first access without synchronization.
     */
    internal val actionViews: MutableSet<View> by lazy(NONE) {
        mutableSetOf(binding.editorActionsView, binding.editorBackView)
    }
    /**
     * Starts with the same two views as actionViews, but is faded by animateControls and toggled
     * by showEditorOptions. invalidateTrimButton adds the trim button to both sets when the state
     * is DRAFTS.
     */
    private val editorOptionViews: MutableSet<View> by lazy(NONE) {
        mutableSetOf(binding.editorBackView, binding.editorActionsView)
    }

    /**
     * Buttons whose isClickable is switched off for the duration of each panel animation and
     * restored when it ends.
     */
    private val navigationButtonViews by lazy(NONE) {
        listOf(
            binding.editorActionsView.binding.editorVisualEffectsBtn,
            binding.editorActionsView.binding.editorMaskEffectsBtn,
            binding.editorActionsView.binding.editorTimeEffectsBtn,
            binding.editorActionsView.binding.editorLutsEffectsBtn,
            binding.editorActionsView.binding.editorMusicBtn,
            binding.editorActionsView.binding.editorNextButton,
            binding.editorActionsView.binding.editorStickersBtn,
            binding.editorActionsView.binding.editorTextBtn,
            binding.editorActionsView.binding.editorCaptionsBtn,
            binding.editorBackView,
            binding.editorTrimBtn,
            binding.editorActionsView.binding.editorBlurEffectsBtn,
            binding.editorActionsView.binding.editorAutoCutBtn
        )
    }

    private var closeButtonState = EditorCloseButtonState.NORMAL

    /**
     * Shared by every handleOneActionPerInterval listener and by onInterceptTouchEvent. One
     * accepted tap blocks all of them for actionClickInterval milliseconds. It starts at 0, so the
     * first tap passes once the uptime exceeds the interval.
     */
    private var lastTimeClicked = 0L

    private var actionClickInterval: ClickInterval = ClickIntervalProvider.obtainInterval()

    /**
     * Reused by onTouchEvent so that hit tests do not allocate a Rect per event.
     */
    private val utilRect = Rect()

    /**
     * Initialized before the init block because property initializers run in declaration order.
     * The lazy view sets read binding, so they work once this line has run.
     */
    val binding = ViewEditorOverlayBinding.inflate(LayoutInflater.from(context), this)

    init {

        // The typed array must be recycled, which happens only after the last attribute read
        // below.
        val array = context.obtainStyledAttributes(attrs, R.styleable.EditorOverlayView)
        iconBack = array.getResourceId(R.styleable.EditorOverlayView_editor_icon_back, R.drawable.ic_default)
        iconClose = array.getResourceId(R.styleable.EditorOverlayView_editor_icon_close, R.drawable.ic_default)
        iconTrim = array.getResourceId(R.styleable.EditorOverlayView_editor_icon_trim, R.drawable.ic_default)
        // A resource id of 0 means the gradient attribute is absent. In that case the gradient
        // view keeps the visibility set by the layout.
        array.getResourceId(R.styleable.EditorOverlayView_editor_gradient_top, 0).takeIf { it != 0 }?.let {
            binding.editorTopFadeGradient.setImageResource(it)
            binding.editorTopFadeGradient.visibility = VISIBLE
        }
        array.getResourceId(R.styleable.EditorOverlayView_editor_gradient_bottom, 0).takeIf { it != 0 }?.let {
            binding.editorBottomFadeGradient.setImageResource(it)
            binding.editorBottomFadeGradient.visibility = VISIBLE
        }
        // The same drawable instance becomes the background of both the visual/time panel and the
        // color panel.
        val background = array.getDrawable(R.styleable.EditorOverlayView_editor_effects_parent_view_background)
        binding.editorVisualAndTimeEffectsParentView.background = background
        binding.editorColorEffectsParentView.background = background
        binding.lutIntensityContainer.isVisible = false

        musicResourcesArray = intArrayOf(
            array.getResourceId(R.styleable.EditorOverlayView_icon_music_off, R.drawable.ic_default),
            array.getResourceId(R.styleable.EditorOverlayView_icon_music_on, R.drawable.ic_default)
        )
        // The top music button starts with the music-on icon.
        binding.editorOverlayMusicTopBtn.setImageResource(musicResourcesArray[1])
        array.recycle()

        // The helpers attach all listeners and adapters before invalidateViewState runs. With the
        // initial NORMAL state, invalidateViewState calls onNormalState, which fades actionViews
        // in and makes editorOptionViews visible.
        initEffectsPlaybackView()
        initTopActionViews()
        initColorEffectsView()
        initActionViews()
        initAutoCutMusicView()
        initVisualAndTimeEffectsViews()

        invalidateViewState()

        // This goes through the override below, so the platform receives a non-null
        // DecoratorClickListener. A View with a click listener becomes clickable, so onTouchEvent
        // can consume touches that no child takes.
        setOnClickListener(null)
        binding.lutIntensitySeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Reports progress as a fraction of max: progress 75 on a bar with max 100 sends
                // 0.75. The label shows the raw progress number.
                callback?.onLutIntensityChanged(progress.toFloat() / binding.lutIntensitySeekBar.max)
                binding.lutIntensityValue.text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
    }

    /**
     * Mask effects count as a visual or time state. They share the same panel, the same timeline
     * guards and the same collapse animation.
     */
    fun isVisualOrTimeEffectsState() = viewState == SHOW_VISUAL_EFFECTS ||
            viewState == SHOW_TIME_EFFECTS || viewState == SHOW_MASK_EFFECTS

    fun isColorState() = viewState == SHOW_COLOR_EFFECTS

    fun isNormalState() = viewState == NORMAL

    fun isTextEditorState() = viewState == SHOW_TEXT_EDITOR


    fun setActionEffectCallback(callback: ActionableViewCallback) {
        visualEffectsAdapter.effectCallback = callback
    }

    /**
     * DRAFTS shows the trim button and adds it to both fade sets. Any other state hides it. The
     * back button shows iconBack only for NORMAL and iconClose otherwise.
     */
    fun setCloseButtonState(state: EditorCloseButtonState) {
        closeButtonState = state

        invalidateBackButton()
        invalidateTrimButton()
    }

    /**
     * The loader is also kept in imageLoader for the adjust panel's cover. Until this is called,
     * openAutoCutAdjustSound skips the cover load.
     */
    fun setImageLoader(imageLoader: ImageLoader) {
        binding.editorBoardView.setImageLoader(imageLoader)
        colorEffectsAdapter.imageLoader = imageLoader
        visualEffectsAdapter.imageLoader = imageLoader
        autoCutMusicAdapter.imageLoader = imageLoader
        this.imageLoader = imageLoader
    }

    /**
     * A non-null name is shown on the top music button, and the delete button joins actionViews so
     * it fades with the other actions. A null name restores the add-sound label and removes the
     * delete button from the set before hiding it.
     */
    fun applyAutoCutMusicState(trackName: String?) = with(binding) {
        if (trackName != null) {
            editorOverlayMusicTopBtn.setDescription(trackName)
            actionViews.add(cameraOverlayMusicDeleteBtn)
        } else {
            editorOverlayMusicTopBtn.setDescription(context.getString(R.string.editor_add_sound))
            actionViews.remove(cameraOverlayMusicDeleteBtn)
        }
        cameraOverlayMusicDeleteBtn.isVisible = trackName != null
    }

    /**
     * The top music button and its background are added to or removed from actionViews together
     * with their visibility. This keeps a later showActions(true) from revealing them when no auto
     * cut state exists.
     */
    fun applyEffectsState(state: EditorViewModel.AppliedEffectsState) = with(binding) {
        editorActionsView.applyEffectsState(state)

        if (state.containsAutoCutState) {
            actionViews.add(editorOverlayMusicTopBtnBackground)
            actionViews.add(editorOverlayMusicTopBtn)
        } else {
            actionViews.remove(editorOverlayMusicTopBtnBackground)
            actionViews.remove(editorOverlayMusicTopBtn)
        }
        editorOverlayMusicTopBtnBackground.isVisible = state.containsAutoCutState
        editorOverlayMusicTopBtn.isVisible = state.containsAutoCutState
    }

    fun setMusicList(list: List<AutoCutTrackWithState>) {
        autoCutMusicAdapter.submitList(list)
    }

    /**
     * The one-shot observer is registered before submitList so it sees the insertions the diff
     * reports. On the first insertion it scrolls the list to position 0 and unregisters itself.
     */
    fun setMusicListAndScrollToTop(list: List<AutoCutTrackWithState>) {
        autoCutMusicAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                binding.autoCutMusicList.scrollToPosition(0)
                autoCutMusicAdapter.unregisterAdapterDataObserver(this)
            }
        })
        autoCutMusicAdapter.submitList(list)
    }

    /**
     * While a recommended sound downloads its list, volume and apply controls take no input.
     */
    fun changeRecommendedSoundControlsEnabling(enabled: Boolean) = with(binding) {
        autoCutMusicList.isEnabled = enabled
        editorMusicVolumeBtn.isEnabled = enabled
        editorAutoCutMusicApplyBtn.isEnabled = enabled
    }

    /**
     * Labels are set directly so they are correct in any state. A changed progress also fires the
     * seek bar listeners, but those report to the host only while viewState is
     * SHOW_AUTO_CUT_MUSIC_VOLUME. The enabled flags are applied before progress, so the external
     * listener sees the new flag.
     */
    fun setRecommendedSoundsVolume(recommendedSoundsVolume: AdvancedAudioVolumeParams) = with(binding) {
        recordedVideoVolumeSeekBar.isEnabled = recommendedSoundsVolume.originalAvailable
        recordedVideoVolumeValue.isEnabled = recommendedSoundsVolume.originalAvailable
        recordedVideoVolumeTitle.isEnabled = recommendedSoundsVolume.originalAvailable

        recordedVideoVolumeSeekBar.progress = recommendedSoundsVolume.originalVolume
        showVolumeText(recordedVideoVolumeValue, recommendedSoundsVolume.originalVolume)

        externalVideoVolumeTitle.isEnabled = recommendedSoundsVolume.additionalAvailable
        externalVideoVolumeValue.isEnabled = recommendedSoundsVolume.additionalAvailable
        externalVideoVolumeSeekBar.isEnabled = recommendedSoundsVolume.additionalAvailable

        externalVideoVolumeSeekBar.progress = recommendedSoundsVolume.additionalVolume
        showVolumeText(externalVideoVolumeValue, recommendedSoundsVolume.additionalVolume)
    }

    /**
     * Durations are set before scrolling to the start position. requestLayout then asks the cut
     * view to lay out again with the new values.
     */
    fun setAdjustTrackData(data: EditorViewModel.AdjustTrackData) = with(binding) {
        autoCutTrackCutView.setDurations(data.audioDurationMs, data.videoDurationMs)
        autoCutTrackCutView.scrollToStart(data.startPosition)
        autoCutTrackCutView.requestLayout()
    }

    fun setAdjustTrackDurations(data: EditorViewModel.AdjustTrackDurations) = with(binding) {
        timeStart.text = data.timeStart
        trackDuration.text = data.trackDuration
    }

    /**
     * Each setSupports* method forwards its flag to the action bar, which decides which buttons
     * appear.
     */
    fun setSupportsVisualEffects(isVisible: Boolean) {
        binding.editorActionsView.setSupportsVisualEffects(isVisible)
    }

    fun setSupportsColorEffects(isVisible: Boolean) {
        binding.editorActionsView.setSupportsColorEffects(isVisible)
    }

    fun setSupportsTimeEffects(isVisible: Boolean) {
        binding.editorActionsView.setSupportsTimeEffects(isVisible)
    }

    fun setSupportsMaskEffects(isVisible: Boolean) {
        binding.editorActionsView.setSupportsMaskEffects(isVisible)
    }

    fun setSupportsBlurEffects(isVisible: Boolean) {
        binding.editorActionsView.setSupportsBlurEffects(isVisible)
    }

    fun setSupportsMusicMixer(isVisible: Boolean) {
        binding.editorActionsView.setSupportsMusicMixer(isVisible)
    }

    fun setSupportsStickersInteractions(isVisible: Boolean) {
        binding.editorActionsView.setSupportsStickers(isVisible)
    }

    fun setSupportsInteractions(isVisible: Boolean) {
        binding.editorActionsView.setSupportsInteractions(isVisible)
    }

    fun setSupportsAutoCut(isVisible: Boolean) {
        binding.editorActionsView.setSupportsAutoCut(isVisible)
    }

    fun setSupportsTextOnVideo(isVisible: Boolean) {
        binding.editorActionsView.setSupportsTextOnVideo(isVisible)
    }

    fun setSupportsConfigView(isVisible: Boolean) {
        binding.editorActionsView.setSupportsConfigView(isVisible)
    }

    fun setObjectEffects(effects: Set<ObjectEffect>) {
        binding.editorBoardView.setEffects(effects)
    }

    fun setSoundWave(soundWave: List<Float>){
        binding.autoCutTrackCutView.setSoundWave(soundWave)
    }

    // inject adapter
    fun setEffects(effectsData: EffectsData) {
        visualEffectsAdapter.submitList(effectsData.effects) {
            // scroll list if need
            if (effectsData.scrollToFirst && effectsData.effects.isNotEmpty()) {
                binding.editorVisualAndTimeEffectsRv.scrollToPosition(0)
            }
        }
    }

    /**
     * The board follows every position. The timeline moves only while a visual, time or mask panel
     * is open.
     */
    fun setProgressPosition(position: Int) {
        binding.editorBoardView.setPosition(position.toLong())

        if (isVisualOrTimeEffectsState()) {
            binding.editorTimeLineView.setProgressPosition(position)
        }
    }

    fun changePlayState(isPlaying: Boolean) {
        binding.editorEffectsPlaybackView.play(playing = isPlaying)
    }

    private fun initEffectsPlaybackView() {
        // The controller's three buttons map to cancelEffectEditing, doneEffectEditing and the
        // host's play toggle.
        binding.editorEffectsPlaybackView.callback = (object : PlaybackControllerView.Callback {
            override fun cancel() {
                cancelEffectEditing()
            }

            override fun done() {
                doneEffectEditing()
            }

            override fun switchPlayback() {
                callback?.onTogglePlay()
            }
        })
    }

    private fun initTopActionViews() {
        invalidateBackButton()
        binding.editorBackView.setOneFirePerIntervalClickListener {
            callback?.onBack()
        }

        binding.editorTrimBtn.setImageResource(iconTrim)
        invalidateTrimButton()
        binding.editorTrimBtn.setOneFirePerIntervalClickListener {
            callback?.onTrimVideo()
        }
    }

    /**
     * The config viewer's close button uses iconBack regardless of closeButtonState.
     */
    private fun invalidateBackButton() = with(binding) {
        editorBackView.setImageResource(if (closeButtonState == EditorCloseButtonState.NORMAL) iconBack else iconClose)
        viewEditorConfigViewer.editorConfigViewerCloseView.setImageResource(iconBack)
    }

    private fun invalidateTrimButton() = with(binding) {
        editorTrimBtn.isVisible = closeButtonState == EditorCloseButtonState.DRAFTS
        if (closeButtonState == EditorCloseButtonState.DRAFTS) {
            actionViews.add(editorTrimBtn)
            editorOptionViews.add(editorTrimBtn)
        }
    }

    /**
     * Uses the view-wide lastTimeClicked rather than a per-button timestamp. For example, with a
     * 500 ms interval, a visual effects tap at 1000 ms and a stickers tap at 1300 ms runs only the
     * first. The time is recorded before onClick, so taps made from inside the handler are
     * throttled too.
     */
    private fun handleOneActionPerInterval(view: View, onClick: (View) -> Unit) {
        view.setOnClickListener {
            if (isLastTimeClickGreaterInterval()) {
                lastTimeClicked = SystemClock.elapsedRealtime()
                onClick(it)
            }
        }
    }

    // editor actions view bindings
    private fun initActionViews() = with(binding.editorActionsView.binding) {
        handleOneActionPerInterval(editorVisualEffectsBtn) {
            setState(SHOW_VISUAL_EFFECTS)
            callback?.onOpenEffects(EDITOR_EFFECT_TYPE_ID_VISUAL)
        }
        handleOneActionPerInterval(editorMaskEffectsBtn) {
            setState(SHOW_MASK_EFFECTS)
            callback?.onOpenEffects(EDITOR_EFFECT_TYPE_ID_MASK)
        }
        handleOneActionPerInterval(editorTimeEffectsBtn) {
            setState(SHOW_TIME_EFFECTS)
            callback?.onOpenEffects(EDITOR_EFFECT_TYPE_ID_TIME)
        }
        // After switching to the color panel, the list scrolls to the checked filter, including
        // one at position 0.
        handleOneActionPerInterval(editorLutsEffectsBtn) {
            setState(SHOW_COLOR_EFFECTS)
            callback?.onOpenEffects(EDITOR_EFFECT_TYPE_ID_COLOR)
            scrollColorEffectsToChecked()
        }
        handleOneActionPerInterval(editorMusicBtn) {
            callback?.onEditMusic()
        }
        editorNextButton.isActivated = true
        handleOneActionPerInterval(editorNextButton) {
            callback?.onNext()
        }
        handleOneActionPerInterval(editorStickersBtn) {
            callback?.onOpenStickers()
        }
        // The config viewer is only shown or hidden here. Its text comes from setConfig.
        editorViewConfigBtn.setOneFirePerIntervalClickListener {
            binding.viewEditorConfigViewer.editorConfigViewerParentView.isVisible = true
        }
        binding.viewEditorConfigViewer.editorConfigViewerCloseView.setOneFirePerIntervalClickListener {
            binding.viewEditorConfigViewer.editorConfigViewerParentView.isVisible = false
        }
        // The text and interactions buttons both enter SHOW_TEXT_EDITOR, which hides the board and
        // fades out the option views, before the host is notified.
        handleOneActionPerInterval(editorTextBtn) {
            onShowTextEditor()
            callback?.onOpenText()
        }
        handleOneActionPerInterval(editorCaptionsBtn) {
            callback?.onOpenCaptions()
        }
        handleOneActionPerInterval(editorInteractionsBtn) {
            onShowTextEditor()
            callback?.onOpenInteractions()
        }
        handleOneActionPerInterval(editorBlurEffectsBtn) {
            callback?.onOpenBlur()
        }
        handleOneActionPerInterval(editorAutoCutBtn) {
            callback?.onOpenAutoCut()
        }
    }

    /**
     * With itemAnimator set to null, list changes appear without change animations. Download
     * callbacks are ignored, so only a selection reaches the host.
     */
    private fun initColorEffectsView() = with(binding.editorColorEffectsRv) {
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        adapter = colorEffectsAdapter
        itemAnimator = null
        colorEffectsAdapter.actionCallback = (object : CheckableArEffectsAdapter.ActionCallback {
            override fun onStartDownloading(checkableEffect: CheckableArEffect, position: Int) {
            }

            override fun onCancelDownloading(checkableEffect: CheckableArEffect) {
            }

            override fun onEffectSelected(checkableEffect: CheckableArEffect) {
                callback?.onColorEffectChecked(checkableEffect)
            }
        })
    }

    private fun initAutoCutMusicView() = with(binding) {
        autoCutMusicList.adapter = autoCutMusicAdapter
        handleOneActionPerInterval(cameraOverlayMusicDeleteBtn) {
            callback?.onDeleteAutoCutTrack()
        }
        // Opens the sound panel with effect id 2005. doneEffectEditing later maps
        // SHOW_AUTO_CUT_MUSIC back to the same id.
        handleOneActionPerInterval(editorOverlayMusicTopBtn) {
            setState(SHOW_AUTO_CUT_MUSIC)
            callback?.onOpenEffects(2005)
        }
        // Moves from the music panel to the volume panel. setState skips collapsing the music
        // panel because animateExpandAutoCutState slides it down itself.
        handleOneActionPerInterval(editorMusicVolumeBtn) {
            setState(SHOW_AUTO_CUT_MUSIC_VOLUME)
            callback?.onOpenEffects(2006)
        }
        // The save runs first. doneEffectEditing then maps SHOW_AUTO_CUT_MUSIC to 2005, calls
        // onDone and returns to NORMAL. If isEffectApplying is true, the save still happens but
        // the panel stays open.
        handleOneActionPerInterval(editorAutoCutMusicApplyBtn) {
            callback?.onSaveRecommendedSound()
            doneEffectEditing()
        }
        handleOneActionPerInterval(editorAutoCutMusicCloseBtn) {
            discardRecommendedSound()
        }
        handleOneActionPerInterval(recommendedSoundSearchBtn) {
            callback?.onRecommendedSoundSearch()
        }

        // Gated on viewState rather than on fromUser, so programmatic progress changes are also
        // reported while the volume panel is open.
        recordedVideoVolumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (viewState == SHOW_AUTO_CUT_MUSIC_VOLUME) {
                    callback?.onOriginalVideoVolumeChanged(progress)
                    showVolumeText(recordedVideoVolumeValue, progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        // The label follows progress even when the bar is disabled. The host hears about the
        // change only while the bar is enabled.
        externalVideoVolumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (viewState == SHOW_AUTO_CUT_MUSIC_VOLUME) {
                    if (externalVideoVolumeSeekBar.isEnabled) {
                        callback?.onRecommendedSoundVolumeChanged(progress)
                    }
                    showVolumeText(externalVideoVolumeValue, progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        handleOneActionPerInterval(editorAutoCutVolumeCloseBtn) {
            discardRecommendedSoundsVolume()
        }
        // Saving and discarding volume both return to the music panel rather than to NORMAL.
        handleOneActionPerInterval(editorAutoCutVolumeApplyBtn) {
            callback?.onRecommendedSoundsVolumeSave()
            setState(SHOW_AUTO_CUT_MUSIC)
        }
        // These two buttons use plain click listeners, so they are not throttled and do not update
        // lastTimeClicked.
        editorAutoCutAdjustSoundCloseBtn.setOnClickListener { discardRecommendedSoundsAdjustTrack() }
        editorAutoCutAdjustSoundApplyBtn.setOnClickListener {
            // Scrolling is stopped before the state changes. The time listeners below also ignore
            // events outside SHOW_AUTO_CUT_ADJUST_SOUND.
            binding.autoCutTrackCutView.stopScrolling()
            setState(SHOW_AUTO_CUT_MUSIC)
            callback?.onAutoCutAdjustSoundSave()
        }
        binding.autoCutTrackCutView.setLayoutListener(object : TrackCutView.OnLayoutListener {
            override fun onViewCalculated(waveBlocks: Int) {
                callback?.onAdjustViewCalculated(waveBlocks)
            }

        })
        // Both time events are forwarded only while the adjust panel is the current state.
        binding.autoCutTrackCutView.setTimeChangeListener(object : TrackCutView.OnTimeChangeListener {
            override fun onTimelineScrolled(position: Long) {
                if (viewState == SHOW_AUTO_CUT_ADJUST_SOUND) {
                    callback?.onTimelineScrolled(position)
                }
            }

            override fun onTimeSelected(startTimeMs: Long, durationMs: Long) {
                if (viewState == SHOW_AUTO_CUT_ADJUST_SOUND)
                    callback?.changeAutoCutSoundPosition()
            }
        })
    }

    private fun initVisualAndTimeEffectsViews() = with(binding.editorVisualAndTimeEffectsRv) {
        itemAnimator = null
        // canScrollHorizontally is checked on each scroll attempt, so changing isEffectApplying
        // takes effect without rebuilding the layout manager.
        layoutManager = object : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {

            override fun canScrollHorizontally() = !isEffectApplying
        }
        adapter = visualEffectsAdapter
        binding.editorTimeLineView.actionCallback = object : TimeLineEditorView.ActionCallback {

            override fun getThumbAspect(): Float = callback?.thumbAspect ?: 1.25f

            override fun onLoadThumbs(params: ThumbnailsView.ThumbParams) {
                callback?.onLoadThumbs(params)
            }

            override fun onProgressChanged(position: Int) {
                callback?.onTimeLinePositionChanged(position)
            }

            override fun onUserStartTrackingTimeline() {
                callback?.onStartTrackingTimeline()
            }

            override fun onUserStopTrackingTimeline() {
                callback?.onStopTrackingTimeline()
            }
        }

        // The host is told first, then the last timeline overlay is removed. That removal happens
        // only in a visual, time or mask state.
        binding.editorEffectUndoBtn.setOnClickListener {
            callback?.onUndo()
            removeLastOverlay()
        }
    }

    // color effects bindings
    fun setColorEffects(newEffects: List<CheckableArEffect>) {
        // The commit callback runs after the diff, then hands the scroll and reveal to
        // whenStateAtLeast with CREATED. The panel is made visible only if color effects are still
        // the current state at that point.
        colorEffectsAdapter.submitList(newEffects) {
            whenStateAtLeast(Lifecycle.State.CREATED) {
                scrollColorEffectsToChecked()
                if (viewState == SHOW_COLOR_EFFECTS) {
                    binding.editorColorEffectsParentView.visibility = VISIBLE
                }
            }
        }
    }

    /**
     * Finds the index of the first checked item, or -1 when none is checked. A checked item at 3
     * scrolls to 3. A checked item at 0 scrolls only when isScrollTopEnable is true. No checked
     * item means no scroll.
     */
    internal fun scrollColorEffectsToChecked(isScrollTopEnable: Boolean = true) {
        val effects = colorEffectsAdapter.currentList
        val checkedPosition = effects.firstOrNull { checkableArEffect -> checkableArEffect.checked }?.let {
            effects.indexOf(it)
        } ?: -1
        if (checkedPosition > 0 || (checkedPosition == 0 && isScrollTopEnable)) {
            binding.editorColorEffectsRv.scrollToPosition(checkedPosition)
        }
    }

    /**
     * Progress is set to max before the bar is disabled. If that changes progress, the seek
     * listener reports an intensity of 1.0 to the host.
     */
    internal fun disableLutProgress() {
        binding.lutIntensitySeekBar.progress = binding.lutIntensitySeekBar.max
        binding.lutIntensityValue.isEnabled = false
        binding.lutIntensitySeekBar.isEnabled = false
    }

    /**
     * The reverse order of disableLutProgress: controls are enabled first, then progress is set to
     * max.
     */
    internal fun enableLutProgress() {
        binding.lutIntensityValue.isEnabled = true
        binding.lutIntensitySeekBar.isEnabled = true
        binding.lutIntensitySeekBar.progress = binding.lutIntensitySeekBar.max
    }

    // animation
    private fun animateExpandVisualEffects(): Unit = with(binding) {
        val backButtonTopMargin = (editorBackView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        val effectsHeight = editorVisualAndTimeEffectsParentView.height
        val timelineExtraMargin = context.resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)

        val displayMetrics = resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels
        val resultMargin = screenHeight - backButtonTopMargin - effectsHeight

        val resultScale = (resultMargin * 1f) / screenHeight
        val surfaceYTransition = (effectsHeight - backButtonTopMargin) / -2f + timelineExtraMargin

        // The panel becomes visible as the animation starts. Actions hide, and gestures and
        // navigation clicks turn off. Clicks come back at the end, but gestures stay off until a
        // collapse.
        arrayOf(
            editorSurfaceView.scaleAnimator(resultScale),
            editorSurfaceView.translateYAnimator(surfaceYTransition),
            editorBoardView.scaleAnimator(resultScale),
            editorBoardView.translateYAnimator(surfaceYTransition),
            editorVisualAndTimeEffectsParentView.shiftToTopAnimator()
        ).animate(
            onAnimationStart = {
                editorVisualAndTimeEffectsParentView.isVisible = true
                showActions(false)
                allowBoardGestures(false)
                enableClicksOnNavigationButtons(false)
            },
            onAnimationEnd = {
                enableClicksOnNavigationButtons(true)
            },
            animationInProgressCallback = animationInProgressCallback
        )
    }

    /**
     * Uses scale 1 and the opposite sign of the expand shift: +230 in the example above. Board
     * gestures are restored only when the animation ends.
     */
    private fun animateCollapseVisualEffects(): Unit = with(binding) {
        val timelineExtraMargin = context.resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)
        val backButtonTopMargin = (editorBackView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        val surfaceYTransition =
            (editorVisualAndTimeEffectsParentView.height - backButtonTopMargin) / 2f - timelineExtraMargin

        arrayOf(
            editorSurfaceView.scaleAnimator(1f),
            editorSurfaceView.translateYAnimator(surfaceYTransition),
            editorBoardView.scaleAnimator(1f),
            editorBoardView.translateYAnimator(surfaceYTransition),
            editorVisualAndTimeEffectsParentView.shiftToBottomAnimator()
        ).animate(
            onAnimationStart = {
                showActions(true)
                enableClicksOnNavigationButtons(false)
            },
            onAnimationEnd = {
                allowBoardGestures(true)
                enableClicksOnNavigationButtons(true)
            },
            animationInProgressCallback = animationInProgressCallback
        )
    }

    /**
     * Slides only the color panel, over 250 ms, without scaling the preview. onShowColorEffects
     * places the panel one height lower before this runs.
     */
    private fun animateExpandColorEffects(): Unit = with(binding) {
        arrayOf(
            editorColorEffectsParentView.shiftToTopAnimator()
        ).animate(
            duration = 250,
            onAnimationStart = {
                editorColorEffectsParentView.visibility = VISIBLE
                showActions(false)
                allowBoardGestures(false)
                enableClicksOnNavigationButtons(false)
            },
            onAnimationEnd = {
                enableClicksOnNavigationButtons(true)
            },
            animationInProgressCallback = animationInProgressCallback
        )
    }

    internal fun enableClicksOnNavigationButtons(enable: Boolean) {
        navigationButtonViews.forEach { it.isClickable = enable }
    }

    private fun animateCollapseColorEffects() {
        arrayOf(
            binding.editorColorEffectsParentView.shiftToBottomAnimator()
        ).animate(
            onAnimationStart = {
                showActions(true)
                enableClicksOnNavigationButtons(false)
            },
            onAnimationEnd = {
                allowBoardGestures(true)
                enableClicksOnNavigationButtons(true)
            },
            duration = 250,
            animationInProgressCallback = animationInProgressCallback
        )
    }

    /**
     * Same scale formula as the visual panel, using the music panel's height. The shift also
     * subtracts the surface's current translationY. With the earlier numbers and a surface already
     * at -50, the shift becomes -230 + 50 = -180.
     */
    private fun animateExpandAutoCutMusic(): Unit = with(binding) {
        val backButtonTopMargin = (editorBackView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        val effectsHeight = editorAutoCutMusicParentView.height
        val timelineExtraMargin = context.resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)

        val displayMetrics = resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels
        val resultMargin = screenHeight - backButtonTopMargin - effectsHeight

        val resultScale = (resultMargin * 1f) / screenHeight
        val surfaceYTransition = (effectsHeight - backButtonTopMargin) / -2f + timelineExtraMargin - editorSurfaceView.translationY

        arrayOf(
            editorSurfaceView.scaleAnimator(resultScale),
            editorSurfaceView.translateYAnimator(surfaceYTransition),
            editorBoardView.scaleAnimator(resultScale),
            editorBoardView.translateYAnimator(surfaceYTransition),
            editorAutoCutMusicParentView.shiftToTopAnimator()
        ).animate(
            onAnimationStart = {
                editorAutoCutMusicParentView.isVisible = true
                showActions(false)
                allowBoardGestures(false)
                enableClicksOnNavigationButtons(false)
            },
            onAnimationEnd = {
                enableClicksOnNavigationButtons(true)
            },
            animationInProgressCallback = animationInProgressCallback
        )
    }

    /**
     * onAnimationEnd forces translation 0 and scale 1 on the surface, the board and the music
     * panel, so the preview ends at rest. It also repeats showActions(true) and re-enables
     * gestures and clicks.
     */
    private fun animateCollapseAutoCutMusic(): Unit = with(binding) {
        val timelineExtraMargin = context.resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)
        val backButtonTopMargin = (editorBackView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        val surfaceYTransition =
            (editorAutoCutMusicParentView.height - backButtonTopMargin) / 2f - timelineExtraMargin

        arrayOf(
            editorSurfaceView.scaleAnimator(1f),
            editorSurfaceView.translateYAnimator(surfaceYTransition),
            editorBoardView.scaleAnimator(1f),
            editorBoardView.translateYAnimator(surfaceYTransition),
            editorAutoCutMusicParentView.shiftToBottomAnimator()
        ).animate(
            onAnimationStart = {
                showActions(true)
                enableClicksOnNavigationButtons(false)
            },
            onAnimationEnd = {
                editorAutoCutMusicParentView.translationY = 0f
                editorSurfaceView.translationY = 0f
                editorSurfaceView.scaleX = 1f
                editorSurfaceView.scaleY = 1f
                editorBoardView.translationY = 0f
                editorBoardView.scaleX = 1f
                editorBoardView.scaleY = 1f

                showActions(true)
                enableClicksOnNavigationButtons(true)
                allowBoardGestures(true)
            },
            animationInProgressCallback = animationInProgressCallback
        )
    }

    private fun animateExpandAutoCutVolume() {
        animateExpandAutoCutState(binding.editorAutoCutMusicVolumeParentView)
    }

    private fun animateExpandAutoCutAdjustSound() {
        animateExpandAutoCutState(binding.editorAutoCutAdjustSoundParentView)
    }

    // expands the given panel in place of the auto cut music panel
    private fun animateExpandAutoCutState(view: View): Unit = with(binding) {
        val backButtonTopMargin = (editorBackView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        val effectsHeight = view.height
        val timelineExtraMargin = context.resources.getDimensionPixelSize(R.dimen.editor_overlay_timeline_extra_margin)

        val displayMetrics = resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels
        val resultMargin = screenHeight - backButtonTopMargin - effectsHeight

        val resultScale = (resultMargin * 1f) / screenHeight
        val surfaceYTransition = (editorAutoCutMusicParentView.height - effectsHeight) / 2f + timelineExtraMargin

        arrayOf(
            editorSurfaceView.scaleAnimator(resultScale),
            editorAutoCutMusicParentView.shiftToBottomAnimator(),
            editorSurfaceView.translateYAnimator(surfaceYTransition),
            editorBoardView.scaleAnimator(resultScale),
            editorBoardView.translateYAnimator(surfaceYTransition),
            view.shiftToTopAnimator()
        ).animate(
            onAnimationStart = {
                view.isVisible = true
                showActions(false)
                allowBoardGestures(false)
                enableClicksOnNavigationButtons(false)
            },
            onAnimationEnd = {
                enableClicksOnNavigationButtons(true)
            },
            animationInProgressCallback = animationInProgressCallback
        )
    }

    private fun animateCollapseAutoCutVolume() {
        animateCollapseAutoCutState(binding.editorAutoCutMusicVolumeParentView)
    }

    private fun animateCollapseAutoCutAdjustSound() {
        animateCollapseAutoCutState(binding.editorAutoCutAdjustSoundParentView)
    }

    /**
     * Returns the preview to the scale computed for the music panel (0.65 with the earlier
     * numbers). No translation animator runs here. The sub-panel is set to gone only after it has
     * slid down.
     */
    private fun animateCollapseAutoCutState(view: View): Unit = with(binding) {
        val backButtonTopMargin = (editorBackView.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
        val effectsHeight = editorAutoCutMusicParentView.height

        val displayMetrics = resources.displayMetrics
        val screenHeight = displayMetrics.heightPixels
        val resultMargin = screenHeight - backButtonTopMargin - effectsHeight
        val resultScale = (resultMargin * 1f) / screenHeight

        arrayOf(
            editorSurfaceView.scaleAnimator(resultScale),
            view.shiftToBottomAnimator(),
            editorBoardView.scaleAnimator(resultScale),
            editorAutoCutMusicParentView.shiftToTopAnimator()
        ).animate(
            onAnimationStart = {
                showActions(true)
                enableClicksOnNavigationButtons(false)
            },
            onAnimationEnd = {
                view.isGone = true
                enableClicksOnNavigationButtons(true)
            },
            animationInProgressCallback = animationInProgressCallback
        )
    }

    /**
     * Formats the progress through number_percent. A null view makes this a no-op.
     */
    private fun showVolumeText(view: TextView?, progress: Int) {
        view?.text = context.getString(R.string.number_percent, progress)
    }

    /**
     * Leaving the volume panel for the music panel runs animateCollapseAutoCutVolume and then
     * animateExpandAutoCutMusic.
     */
    private fun discardRecommendedSoundsVolume() {
        callback?.onRecommendedSoundsVolumeDiscard()
        setState(SHOW_AUTO_CUT_MUSIC)
    }

    private fun discardRecommendedSoundsAdjustTrack() {
        binding.autoCutTrackCutView.stopScrolling()
        setState(SHOW_AUTO_CUT_MUSIC)
        callback?.onAutoCutAdjustSoundDiscard()
    }

    /**
     * The state switches first so the panel starts expanding. The text and cover are filled while
     * it moves, and the host is notified last.
     */
    private fun openAutoCutAdjustSound(track: AutoCutTrackWithState) {
        setState(SHOW_AUTO_CUT_ADJUST_SOUND)
        with(binding) {
            autoCutTrackName.text = track.autoCutTrack.trackName
            autoCutTrackArtist.text = track.autoCutTrack.artist
            imageLoader?.loadImage(
                autoCutTrackCover,
                Uri.parse(track.autoCutTrack.imageUrl),
                cornerRadiusPx = context.resources.getDimensionPixelSize(R.dimen.auto_cut_music_collection_image_rounding)
            )
        }
        callback?.openAutoCutAdjustSound()
    }

    /**
     * Ignored outside visual, time or mask states, so an undo tap elsewhere only reaches the host.
     */
    fun removeLastOverlay() {
        if (viewState == SHOW_VISUAL_EFFECTS || viewState == SHOW_TIME_EFFECTS
            || viewState == SHOW_MASK_EFFECTS
        ) {
            binding.editorTimeLineView.removeLastOverlay()
        }
    }

    /**
     * Outside visual, time or mask states this only logs an error. updateEffect and stopEffect
     * apply the same guard.
     */
    fun startEffect(@ColorInt color: Int) {
        if (viewState == SHOW_VISUAL_EFFECTS || viewState == SHOW_TIME_EFFECTS
            || viewState == SHOW_MASK_EFFECTS
        ) {
            binding.editorTimeLineView.startEffect(color)
        } else {
            Log.e(TAG, "Wrong view state ($viewState) to apply timeline effect")
        }
    }

    fun updateEffect(color: Int) {
        if (viewState == SHOW_VISUAL_EFFECTS || viewState == SHOW_TIME_EFFECTS
            || viewState == SHOW_MASK_EFFECTS
        ) {
            binding.editorTimeLineView.updateEffect(color)
        } else {
            Log.e(TAG, "Wrong view state ($viewState) to apply timeline effect")
        }
    }

    fun stopEffect() {
        if (viewState == SHOW_VISUAL_EFFECTS || viewState == SHOW_TIME_EFFECTS
            || viewState == SHOW_MASK_EFFECTS
        ) {
            binding.editorTimeLineView.stopEffect()
        } else {
            Log.e(TAG, "Wrong view state ($viewState) to apply timeline effect")
        }
    }

    fun setDuration(duration: Int) {
        binding.editorTimeLineView.setDuration(duration)
    }

    fun setThumbsMeta(thumbsMeta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        binding.editorTimeLineView.setThumbsMeta(thumbsMeta)
    }

    fun setThumbs(thumbs: List<Bitmap>) {
        binding.editorTimeLineView.setThumbs(thumbs)
    }

    fun getSurfaceHolder(): SurfaceHolder {
        return binding.editorSurfaceView.holder
    }

    /**
     * The dialog's visibility follows isActive.
     */
    fun showWaitDialog(isActive: Boolean, progressState: EditorWaitDialogState) {
        binding.editorWaitDialog.isVisible = isActive
    }

    /**
     * The hint is set after the expand starts. viewState is already the new value, so the text
     * matches the panel.
     */
    private fun onVisualOrTimeEffects() {
        animateExpandVisualEffects()
        invalidateHint()
    }

    /**
     * Returns null for NORMAL, the text editor, the board and the two sound sub-panels.
     * doneEffectEditing therefore does nothing in those states.
     */
    private fun findEffectTypeIdByViewState(): Int? = when (viewState) {
        SHOW_VISUAL_EFFECTS -> 2001
        SHOW_TIME_EFFECTS -> 2002
        SHOW_COLOR_EFFECTS -> 1000
        SHOW_MASK_EFFECTS -> 1001
        SHOW_AUTO_CUT_MUSIC -> 2005
        else -> null
    }

    /**
     * Visual effects use the generic hint through the else branch.
     */
    private fun invalidateHint() {
        binding.editorApplyEffectHint.text = when (viewState) {
            SHOW_TIME_EFFECTS -> context.getString(R.string.editor_effect_time_hint)
            SHOW_MASK_EFFECTS -> context.getString(R.string.editor_effect_masks_hint)
            else -> context.getString(R.string.editor_effect_hint)
        }
    }

    /**
     * Show or hide actions
     *
     * @param changeVisibility true - show actions, false - hide actions
     */
    internal fun showActions(changeVisibility: Boolean) {
        // Views are made visible at the start of a fade-in and invisible, not gone, at the end of
        // a fade-out, so layout is kept. Unlike animateControls, nothing cancels an earlier fade.
        val newAlpha: Float = if (changeVisibility) 1.0f else 0.0f

        actionViews.animateAlpha(newAlpha).animate(
            onAnimationStart = { if (changeVisibility) actionViews.forEach { it.isVisible = true } },
            onAnimationEnd = { if (!changeVisibility) actionViews.forEach { it.isInvisible = true } }
        )
    }

    fun setConfig(config: String) {
        binding.viewEditorConfigViewer.editorConfigViewerText.text = config
    }

    private fun cancelEffectEditing() {
        // While an effect is being applied, cancel and done taps from the playback controller are
        // ignored.
        if (isEffectApplying) return

        callback?.onConfirmCancelVisualOrTimeEffects()
    }

    /**
     * Also reached from the sound panel's apply button and from taps outside the color panel.
     * States without an id leave the overlay unchanged.
     */
    private fun doneEffectEditing() {
        if (isEffectApplying) return

        val id = findEffectTypeIdByViewState()
        if (id != null) {
            callback?.onDone(id)
            setState(NORMAL)
        }
    }

    private fun discardRecommendedSound() {
        callback?.onDiscardRecommendedSound()
        setState(NORMAL)
    }

    /**
     * Leaves the current state, discarding its changes.
     */
    fun reset() {
        when (viewState) {
            NORMAL, SHOW_TEXT_EDITOR, SHOW_BOARD -> setState(NORMAL)
            SHOW_AUTO_CUT_MUSIC -> discardRecommendedSound()
            SHOW_AUTO_CUT_MUSIC_VOLUME -> discardRecommendedSoundsVolume()
            SHOW_AUTO_CUT_ADJUST_SOUND -> discardRecommendedSoundsAdjustTrack()
            else -> {
                val id = findEffectTypeIdByViewState() ?: return
                callback?.onCancel(id)
                setState(NORMAL)
            }
        }
    }

    /**
     * This method is needed to change our OverlayView into state which has passed as [newState].
     */
    fun setState(@ViewState newState: Int) {
        when (viewState) {
            SHOW_COLOR_EFFECTS -> {
                animateCollapseColorEffects()
            }

            SHOW_VISUAL_EFFECTS, SHOW_TIME_EFFECTS, SHOW_MASK_EFFECTS -> {
                animateCollapseVisualEffects()
            }

            SHOW_TEXT_EDITOR -> {
                animateControls(true)
                binding.editorBoardView.isVisible = true
            }

            SHOW_BOARD -> {
                animateControls(true)
            }

            SHOW_AUTO_CUT_MUSIC -> {
                // Skips the collapse when moving to a sub-panel, because animateExpandAutoCutState
                // slides the music panel down itself.
                if (newState != SHOW_AUTO_CUT_MUSIC_VOLUME && newState != SHOW_AUTO_CUT_ADJUST_SOUND)
                    animateCollapseAutoCutMusic()
            }

            // Returning to SHOW_AUTO_CUT_MUSIC runs this collapse and then
            // animateExpandAutoCutMusic from invalidateViewState, both animating the preview.
            SHOW_AUTO_CUT_MUSIC_VOLUME -> {
                animateCollapseAutoCutVolume()
            }

            SHOW_AUTO_CUT_ADJUST_SOUND -> {
                animateCollapseAutoCutAdjustSound()
            }

            // NORMAL state

            else -> {
            }
        }
        viewState = newState
        invalidateViewState()
    }

    /**
     * Also called from init, where viewState is still NORMAL.
     */
    private fun invalidateViewState() = when (viewState) {
        NORMAL -> {
            onNormalState()
        }

        SHOW_COLOR_EFFECTS -> {
            onShowColorEffects()
        }

        SHOW_VISUAL_EFFECTS, SHOW_TIME_EFFECTS, SHOW_MASK_EFFECTS -> {
            onVisualOrTimeEffects()
        }

        SHOW_TEXT_EDITOR -> {
            // The board is hidden immediately while the controls fade. Leaving this state makes
            // the board visible again and fades the controls back in.
            binding.editorBoardView.isInvisible = true
            animateControls(false)
        }

        SHOW_BOARD -> {
            animateControls(false)
        }

        SHOW_AUTO_CUT_MUSIC -> {
            animateExpandAutoCutMusic()
        }

        SHOW_AUTO_CUT_MUSIC_VOLUME -> {
            animateExpandAutoCutVolume()
        }

        SHOW_AUTO_CUT_ADJUST_SOUND -> {
            animateExpandAutoCutAdjustSound()
        }

        else -> {
        }
    }

    /**
     * Animate fade controls.
     * @param changeVisibility true - will show views
     */
    private fun animateControls(changeVisibility: Boolean) {
        // Cancelling first stops an earlier fade's end action from hiding views that this fade-in
        // is about to show.
        controlsAnimatorSet?.cancel()

        val newAlpha: Float = if (changeVisibility) 1.0f else 0.0f

        controlsAnimatorSet = editorOptionViews.animateAlpha(newAlpha).animate(
            onAnimationStart = { if (changeVisibility) showEditorOptions(true) },
            onAnimationEnd = { if (!changeVisibility) showEditorOptions(false) }
        )
    }

    /**
     * Switch between board and normal states
     */
    fun onShowBoard(showBoard: Boolean) {
        // Going to NORMAL from the board runs animateControls(true), then onNormalState shows the
        // actions.
        setState(if (showBoard) SHOW_BOARD else NORMAL)
    }

    /**
     * Show editor text
     */
    fun onShowTextEditor() {
        setState(SHOW_TEXT_EDITOR)
    }

    private fun onNormalState() {
        showActions(true)
        showEditorOptions(true)
    }

    private fun onShowColorEffects() {
        // The panel starts one full height below its resting position so that shiftToTopAnimator
        // slides it into view. The visual/time panel is hidden so the two do not overlap.
        binding.editorColorEffectsParentView.translationY =
            binding.editorColorEffectsParentView.height.toFloat()
        animateExpandColorEffects()
        binding.editorVisualAndTimeEffectsParentView.isInvisible = true
    }

    /**
     * Show func for editor options button.
     *
     * @param shouldShow true - will show editor option
     */
    fun showEditorOptions(shouldShow: Boolean) {
        // Sets visibility directly, without animation, and can be overridden by a running
        // animateControls fade.
        editorOptionViews.forEach {
            it.visibility = if (shouldShow) VISIBLE else INVISIBLE
        }
    }

    /**
     * Show board if possible.
     *
     * @param shouldShow true - will show board if state isn't [SHOW_TEXT_EDITOR]
     */
    fun showBoard(shouldShow: Boolean) {
        // While the text editor is open the board stays hidden, even when shouldShow is true.
        binding.editorBoardView.isVisible = shouldShow && viewState != SHOW_TEXT_EDITOR
    }

    /**
     * Show or hide undo button.
     *
     * @param shouldShow true - will show undo views
     */
    fun showUndo(shouldShow: Boolean) {
        // Uses invisible rather than gone, so the undo button keeps its space in the layout.
        binding.editorEffectUndoBtn.isInvisible = !shouldShow
    }

    fun setScreenViewport(newViewport: GlViewport) {
        binding.editorBoardView.screenViewport = newViewport
    }

    fun getScreenViewport(): GlViewport? {
        return binding.editorBoardView.screenViewport
    }

    fun setTrackPlaybackPosition(position: Long) {
        binding.autoCutTrackCutView.setPlaybackPosition(position)
    }

    fun getBoardCallback(): BoardView.OnActionCallback? {
        return binding.editorBoardView.onActionCallback
    }

    fun setBoardCallback(actionCallback: BoardView.OnActionCallback?) {
        binding.editorBoardView.onActionCallback = actionCallback
    }

    /**
     * The timeline holds this stack. getVideoEffectsHistory returns whatever the timeline
     * currently holds.
     */
    fun setEffectsHistory(effectsHistory: Stack<ArrayList<TimeLineEntryPosition>>) {
        binding.editorTimeLineView.setEffectsHistory(effectsHistory)
    }

    fun getVideoEffectsHistory(): Stack<ArrayList<TimeLineEntryPosition>> {
        return binding.editorTimeLineView.getEffectsHistory()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Within the interval after an accepted tap, every touch is intercepted. Children,
        // including lists and the timeline, get nothing, and the event goes to this view's
        // onTouchEvent. With a 500 ms interval, a tap at 10000 ms and a touch at 10300 ms means
        // the touch is intercepted.
        return if (isLastTimeClickGreaterInterval()) {
            super.onInterceptTouchEvent(ev)
        } else {
            true
        }
    }

    /**
     * The comparison is strictly greater, so a touch exactly one interval after the last accepted
     * tap is still blocked.
     */
    private fun isLastTimeClickGreaterInterval() =
        SystemClock.elapsedRealtime() - lastTimeClicked > actionClickInterval.milliseconds

    /**
     * Wraps any listener, including null, in a decorator. The platform therefore always receives a
     * non-null listener.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        val decorator = DecoratorClickListener()
        decorator.outerClickListener = l
        super.setOnClickListener(decorator)
    }

    /**
     * Null until setImageLoader is called. openAutoCutAdjustSound skips the cover load while it is
     * null.
     */
    private var imageLoader: ImageLoader? = null

    /**
     * In the color state, once no animation is running, a touch outside the panel's hit rect
     * confirms the color choice and is consumed. getHitRect gives bounds in the parent's
     * coordinates, which are compared with the event's coordinates in this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isColorState() && !isAnimationInProgress) {
            binding.editorColorEffectsParentView.getHitRect(utilRect)
            if (!utilRect.contains(event.x.toInt(), event.y.toInt())) {
                doneEffectEditing()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Delegates to the wrapped listener. With none set, a click is consumed without any action.
     */
    inner class DecoratorClickListener : OnClickListener {
        var outerClickListener: OnClickListener? = null
        override fun onClick(view: View) {
            outerClickListener?.onClick(view)
        }
    }

    companion object {

        /**
         * The values only need to be distinct. setState and the when branches compare them for
         * equality, never by order.
         */
        const val NORMAL = 100
        const val SHOW_COLOR_EFFECTS = 101
        const val SHOW_VISUAL_EFFECTS = 102
        const val SHOW_TIME_EFFECTS = 103
        const val SHOW_BOARD = 107
        const val SHOW_TEXT_EDITOR = 106
        const val SHOW_AUTO_CUT_MUSIC = 109
        const val SHOW_MASK_EFFECTS = 108
        const val SHOW_AUTO_CUT_MUSIC_VOLUME = 110
        const val SHOW_AUTO_CUT_ADJUST_SOUND = 111

        private const val TAG = "EditorOverlayView"

        @IntDef(
            NORMAL,
            SHOW_COLOR_EFFECTS,
            SHOW_VISUAL_EFFECTS,
            SHOW_TIME_EFFECTS,
            SHOW_BOARD,
            SHOW_TEXT_EDITOR,
            SHOW_AUTO_CUT_MUSIC,
            SHOW_MASK_EFFECTS,
            SHOW_AUTO_CUT_MUSIC_VOLUME,
            SHOW_AUTO_CUT_ADJUST_SOUND,
        )
        @Retention(AnnotationRetention.SOURCE)
        annotation class ViewState
    }
}
