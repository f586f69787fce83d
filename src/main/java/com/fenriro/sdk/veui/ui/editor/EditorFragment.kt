/*
 * The fragment wires an editor overlay view to a shared EditorViewModel: it inflates the binding,
 * sets the overlay's feature switches and callbacks, observes many LiveData streams and two
 * coroutine flows through small observer objects, and forwards overlay, board and effect gestures
 * to the view model or to the host callback. Playback runs on the overlay's SurfaceHolder: the
 * first surface created opens the player, later ones reopen it, and every destruction releases
 * resources. Lifecycle order matters: onAttach resolves the host and registers the back callback,
 * onViewCreated sets up observers, onStart hands the start flags to the view model and clears
 * them, and onDestroyView detaches the surface callback before dropping the binding. Every way of
 * leaving disables the back callback before handing control to the host.
 */
package com.fenriro.sdk.veui.ui.editor

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.widget.ActionableViewCallback
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.EditorCloseButtonState
import com.fenriro.sdk.veui.ui.widget.EditorOverlayView
import com.fenriro.sdk.veui.ui.widget.EditorWaitDialogState
import com.fenriro.sdk.veui.ui.widget.ThumbnailsView
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackWithState
import kotlinx.coroutines.launch
import org.koin.core.parameter.parametersOf
import java.lang.ref.WeakReference

/**
 * The editor screen: playback of the trimmed videos with effects, text, stickers, blur and
 * interaction objects, music and voice, captions and auto-cut, drafts, and Next to export. The
 * host ([OnActionCallback]) opens the screens the editor leads to.
 */
internal class EditorFragment : SdkBaseFragment(), OnTextEffectChangeHandler, OnStickerEffectChangeHandler {

    /**
     * What the editor asks its host to do.
     */
    interface OnActionCallback {
        fun onEditorNext(isDraftMode: Boolean, draft: Draft?)

        fun onEditorBack()

        fun onEditorOpenTrimmer(
            videoRanges: VideoRangeList,
            audioTrackData: TrackData?,
            aspectSettings: AspectSettings?,
        )

        fun onEditorHandleMusic(videoRanges: VideoRangeList)

        fun onEditorOpenBlur(videoRanges: VideoRangeList, effect: ObjectEffect.BlurEffect?)

        fun onEditorOpenAutoCut(videoRanges: VideoRangeList)

        fun onEditorOpenInteractions()

        fun onEditorAddInteractionOnVideo()

        fun onEditorOpenInteractionOnVideo(effect: ObjectEffect.InteractionEffect)

        fun onEditorWithAutoCutAppliedBack()
    }

    override val layoutId: Int
        get() = R.layout.fragment_editor

    /**
     * Set in onAttach and cleared in onDetach; every use goes through ?., so a request made while
     * detached, or when no host was found, does nothing.
     */
    internal var actionCallback: OnActionCallback? = null

    /**
     * Shared with the text, sticker and interaction screens, so it lives in the activity's store.
     */
    internal val viewModel: EditorViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        EditorViewModelProvider(this, null, ActivityProvider(this), null, null)
    )

    /**
     * Resolved on first use with this fragment as a parameter; initOverlay is that first use. NONE
     * means no locking, so the first access must come from a single thread.
     */
    private val imageLoader: ImageLoader by lazy(
        LazyThreadSafetyMode.NONE,
        ImageLoaderProvider(this, null) { parametersOf(this) }
    )

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: FragmentEditorBinding? = null
    /**
     * Throws NullPointerException when read outside the view's life; handleWaitingState reads
     * _binding instead, so late states are simply ignored.
     */
    internal val binding: FragmentEditorBinding
        get() = _binding!!

    /**
     * Read once from the bundle written by newInstance; requireArguments throws
     * IllegalStateException when there are no arguments, and requireNotNull throws
     * IllegalArgumentException when the key is absent.
     */
    private val args: EditorArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireNotNull(requireArguments().getParcelable(EXTRA_EDITOR_ARGS))
    }

    /**
     * True while an effect is held down and applied along the playback.
     */
    internal var isEffectApplying = false

    /**
     * True only until the first onStart, which hands it to the view model and clears it.
     */
    private var isFirstStart = true
    /**
     * Set with each new view: the screens that replace the editor (the timeline editors) save
     * their effects to the session, which the editor takes up again.
     */
    private var isViewCreated = false
    /**
     * Never reset, not even in onDestroyView, so the surface of a recreated view also goes through
     * onReOpen rather than onOpen.
     */
    private var isSurfaceOpened = false

    /**
     * Enabled from the start; registered in onAttach with this fragment as owner, so the
     * dispatcher uses it only while the fragment is started and drops it when the fragment is
     * destroyed.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBackPressed()
        }
    }

    /**
     * Registered as a field initializer, during construction, since the Activity Result API
     * requires registration before the fragment is created.
     */
    private val trackRequestLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            // Only a successful result that carries data is handled; a cancelled or empty result
            // is dropped silently. handleTrack resolves the track from the intent and the callback
            // validates and applies it.
            if (result.resultCode == Activity.RESULT_OK && data != null) {
                viewModel.handleTrack(WeakReference(this), data) { track ->
                    viewModel.validateTrackAndApply(track)
                }
            }
        }

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            // The first surface opens the editor; later ones (after a pause) reattach the player.
            if (isSurfaceOpened) {
                viewModel.onReOpen(holder, getVideoRanges().data)
            } else {
                isSurfaceOpened = true
                viewModel.onOpen(holder, getVideoRanges().data)
            }
        }

        // Size and format changes need no action.
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Runs on every destruction, such as when the app goes to the background; the next
            // surfaceCreated then takes the onReOpen branch.
            viewModel.releaseResources(holder)
        }
    }

    /**
     * Every call returns the ranges from the same lazily read EditorArgs.
     */
    fun getVideoRanges(): VideoRangeList = args.videoRanges

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements the callback wins over the activity; when neither
        // does, the failure is logged and the editor runs with no host.
        actionCallback = when {
            parentFragment is OnActionCallback -> parentFragment as OnActionCallback
            context is OnActionCallback -> context
            else -> {
                Log.wtf(TAG, "Can not get ${OnActionCallback::class.java.simpleName} callback")
                null
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onDetach() {
        super.onDetach()
        actionCallback = null
    }

    /**
     * attachToParent is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentEditorBinding.inflate(inflater, container, false).also { _binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Consumed and cleared by onStart, which runs after this for the new view.
        isViewCreated = true
        initOverlay()
        observeData()
        observeRecommendedSoundsData()
        // Added last, once the overlay is configured and the observers are in place.
        binding.editorOverlayView.getSurfaceHolder().addCallback(surfaceCallback)
    }

    override fun onStart() {
        super.onStart()
        // Effects are restored from the session when the editor first starts and when it comes
        // back to a new view, with what the screens that replaced it saved.
        viewModel.onStart(isFirstStart, needRestoreEffects = isViewCreated)
        // Clearing both flags means a restart on the same view passes false twice. For example:
        // first start gives onStart(true, true), returning from background gives onStart(false,
        // false), and returning to a recreated view gives onStart(false, true).
        isFirstStart = false
        isViewCreated = false
    }

    override fun onStop() {
        // The view model stops before the base class runs its own stop handling.
        viewModel.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // Must run before _binding is cleared, because binding throws afterwards; the view model
        // detaches while the view still exists.
        binding.editorOverlayView.getSurfaceHolder().removeCallback(surfaceCallback)
        viewModel.onDetach()
        _binding = null
        super.onDestroyView()
    }

    override fun resetState() {
        // A new reset action bound to this fragment runs on each call.
        OverlayResetAction(this)()
    }

    // Text and stickers come back here through the host.

    override fun onTextEditorDone() {
        resetState()
    }

    override fun onTextEditorEffectAdded(
        bitmap: Bitmap,
        effectParams: TextOnVideoAppearanceParams,
        scale: Float
    ) {
        // Placement is derived from the rendered bitmap's pixel size, the view model's preferred
        // video size and the scale; the same scale then goes with the bitmap into the new effect.
        val coordinates = getCenterEffectCoordinatesParams(
            effectWidth = bitmap.width,
            effectHeight = bitmap.height,
            videoSize = viewModel.preferredVideoSize,
            scale = scale
        )
        viewModel.putFullRangedTextEffect(bitmap, effectParams, scale, coordinates)
    }

    override fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect) {
        viewModel.changeTextEffect(effect)
    }

    override fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect) {
        viewModel.removeObjectEffect(effect, true)
    }

    override fun onStickerEffectAdded(effectParams: StickerEffectCreationParams) {
        viewModel.putFullRangedStickerEffect(effectParams)
    }

    /**
     * Follows the editor's waiting state: the wait dialog, and leaving once a draft is closed.
     */
    internal fun handleWaitingState(state: EditorViewModel.WaitingState) {
        // Returns when there is no view, so a state that arrives after onDestroyView is ignored,
        // and DraftClosed then does not leave.
        val overlay = _binding?.editorOverlayView ?: return
        when (state) {
            EditorViewModel.WaitingState.DraftSaving ->
                overlay.showWaitDialog(true, EditorWaitDialogState.DRAFT_SAVING)
            EditorViewModel.WaitingState.EffectsLoading ->
                overlay.showWaitDialog(true, EditorWaitDialogState.EFFECTS_LOADING)
            EditorViewModel.WaitingState.EffectActivation ->
                overlay.showWaitDialog(true, EditorWaitDialogState.EFFECT_ACTIVATION)
            EditorViewModel.WaitingState.DraftClosed -> {
                overlay.showWaitDialog(false, EditorWaitDialogState.DRAFT_SAVING)
                leave()
            }
            else -> overlay.showWaitDialog(false, EditorWaitDialogState.DRAFT_SAVING)
        }
    }

    /**
     * Needs the binding, so it only runs after onCreateView. The three callback properties used
     * here are declared further down but are initialised when the fragment is constructed, so they
     * are set by now.
     */
    private fun initOverlay() = with(binding.editorOverlayView) {
        val config = viewModel.editorConfig
        setImageLoader(imageLoader)
        setCloseButtonState(if (viewModel.isDraftsMode()) EditorCloseButtonState.DRAFTS else EditorCloseButtonState.NORMAL)
        setSupportsVisualEffects(viewModel.supportsVisualEffects)
        setSupportsTimeEffects(viewModel.supportsTimeEffects)
        setSupportsMaskEffects(viewModel.supportsMaskEffects)
        setSupportsColorEffects(config.editorSupportsColorEffects)
        setSupportsBlurEffects(config.supportsBlurEffect)
        setSupportsMusicMixer(config.editorSupportsMusicMixer)
        setSupportsStickersInteractions(config.supportsStickersOnVideo)
        setSupportsInteractions(config.editorSupportsInteractionEffects)
        setSupportsTextOnVideo(config.supportsTextOnVideo)
        setSupportsAutoCut(viewModel.supportsAutoCut)
        setSupportsConfigView(config.showEditorConfig)
        setConfig(viewModel.formattedConfig)
        callback = overlayCallback
        setActionEffectCallback(actionableEffectCallback)
        setBoardCallback(boardCallback)
    }

    /**
     * Every LiveData observer is tied to viewLifecycleOwner and every coroutine to its scope, so
     * all of them stop with the view and are added again for each new view.
     */
    private fun observeData() = with(viewModel) {
        colorEffectData.nonNull().observe(viewLifecycleOwner, FunctionObserver(ObserveDataColorEffects(binding)))
        appliedEffectsStateData.nonNull().observe(viewLifecycleOwner) {
            binding.editorOverlayView.applyEffectsState(it)
        }
        playState.nonNull().observe(viewLifecycleOwner, FunctionObserver(ObserveDataPlayState(binding)))
        thumbsMetaData.nonNull().observe(viewLifecycleOwner, FunctionObserver(ObserveDataThumbsMeta(binding)))
        viewLifecycleOwner.lifecycleScope.launch {
            observeThumbsBitmapData(viewModel, binding)
        }
        editorPositionUpdateData.nonNull().observe(
            viewLifecycleOwner,
            FunctionObserver(ObserveDataProgressPosition(binding, this@EditorFragment))
        )
        // Observed without nonNull because a null value is what clears isEffectApplying.
        editorApplyingEffect.observe(viewLifecycleOwner) {
            isEffectApplying = it != null
        }
        editorTotalDurationData.nonNull().observe(viewLifecycleOwner, FunctionObserver(ObserveDataDuration(binding)))
        effectsAppliedData.nonNull().observe(viewLifecycleOwner, FunctionObserver(ObserveDataUndo(binding)))
        effectsData.nonNull().observe(viewLifecycleOwner, FunctionObserver(ObserveDataEffects(binding)))
        effectHistoryData.nonNull().observe(viewLifecycleOwner, FunctionObserver(ObserveDataEffectsHistory(binding)))
        objectsEffectsData.nonNull().observe(viewLifecycleOwner, FunctionObserver(ObjectEffectsSetter(binding)))
        autoCutTrackName.observe(viewLifecycleOwner, FunctionObserver(AutoCutMusicStateApplier(binding)))
        interactionOnVideoJustAdded.nonNull().observe(
            viewLifecycleOwner,
            FunctionObserver(ObserveDataInteractionOnVideo(binding, this@EditorFragment))
        )
        screenViewportData.nonNull().observe(viewLifecycleOwner, FunctionObserver(ObserveDataScreenViewport(binding)))
        // Acted on only when contentIfNotHandled yields a value, so the same action is not handled
        // again when the observer is re-added for a new view.
        nextActionData.nonNull().observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let(::handleNextAction)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            observeWaitingState(viewModel, this@EditorFragment)
        }
        // Any event shows the no-space message; its content is not inspected.
        actionEventData.nonNull().observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
                binding.editorParentView.showSnackbar(R.string.err_no_space_left)
            }
        }
        playerExceptionData.nonNull().observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
                binding.editorParentView.showSnackbar(R.string.err_playback)
            }
        }
        effectErrorData.nonNull().observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
                binding.editorParentView.showSnackbar(R.string.err_editor_network_connection_failure)
            }
        }
        trackDownloadErrorEvent.observe(viewLifecycleOwner, DownloadErrorObserver<Unit>(binding, this@EditorFragment))
    }

    private fun observeRecommendedSoundsData() = with(viewModel) {
        autoCutMusicState.nonNull().observe(viewLifecycleOwner, FunctionObserver(ObserveRecommendedSoundsState(binding)))
        isRecommendedSoundControlsEnable().nonNull().observe(
            viewLifecycleOwner,
            FunctionObserver(RecommendedSoundsEnabledCallback(binding))
        )
        recommendedSoundsVolume.nonNull().observe(viewLifecycleOwner, FunctionObserver(ObserveRecommendedSoundsVolume(binding)))
        waveBlocks.nonNull().observe(viewLifecycleOwner, FunctionObserver(ObserveRecommendedSoundsWave(binding)))
        trackCurrentPosition.nonNull().observe(
            viewLifecycleOwner,
            FunctionObserver(ObserveRecommendedSoundsPlaybackPosition(binding))
        )
        adjustTrackData.nonNull().observe(viewLifecycleOwner, FunctionObserver(ObserveRecommendedSoundsAdjustTrack(binding)))
        adjustTrackDurations.nonNull().observe(
            viewLifecycleOwner,
            FunctionObserver(ObserveRecommendedSoundsAdjustDurations(binding))
        )
    }

    /**
     * A dialog action runs its blocks only after the user answers; a direct action runs at once.
     */
    private fun handleNextAction(action: EditorViewModel.EditorNextAction) {
        when (action) {
            is EditorViewModel.EditorNextAction.ShowDialog -> showAlert(
                action.alertType,
                action.positiveBlock,
                action.negativeBlock
            )
            is EditorViewModel.EditorNextAction.DoActionNext -> action.onActionNext()
        }
    }

    /**
     * Callers that need only one answer leave the other as a no-op.
     */
    private fun showAlert(
        alertType: com.fenriro.sdk.core.domain.AlertType,
        onPositive: () -> Unit = NoOpConfirmationAction,
        onNegative: () -> Unit = NoOpCancellationAction
    ) {
        // The child fragment manager ties the dialog to this fragment, and the context is passed
        // weakly so the provider does not hold it.
        viewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = alertType,
            doOnPositive = onPositive,
            doOnNegative = onNegative
        )
    }

    /**
     * Back: an open panel closes first; a draft asks whether to keep the changes; applied auto-cut
     * asks before it is discarded; otherwise the session is cleared and the editor left.
     */
    private fun handleBackPressed() {
        val overlay = binding.editorOverlayView
        when {
            // An open panel or a non-normal overlay state takes back first, and nothing else runs
            // on that press.
            !overlay.isNormalState() -> overlay.reset()
            viewModel.isDraftsMode() -> {
                // Both dialog answers go through one lambda that differs only in the saved flag;
                // this branch does not leave by itself, and leaving happens in handleWaitingState
                // once DraftClosed arrives.
                val closeDraft: (Boolean) -> Unit = { isSaved -> viewModel.closeDraft(isSaved) }
                if (viewModel.containsDraftChanges()) {
                    viewModel.backDialogProvider.show(
                        binding.root,
                        overlay.binding.editorBackView,
                        HandleBackPressedCloseDraftFalse(closeDraft),
                        HandleBackPressedCloseDraftTrue(closeDraft)
                    )
                } else {
                    // With no changes, the draft closes unsaved without asking.
                    closeDraft(false)
                }
            }
            // Only the positive answer acts: it clears the auto-cut part of the session, disables
            // the back callback and calls a separate host method instead of onEditorBack; the
            // negative answer keeps the editor open.
            viewModel.containsAutoCutEffects() -> showAlert(EditorAlertType.DISCARD_AUTO_CUT, onPositive = {
                viewModel.clearCurrentSessionAutoCut()
                viewModel.onBack()
                backPressedCallback.isEnabled = false
                actionCallback?.onEditorWithAutoCutAppliedBack()
            })
            else -> {
                viewModel.onBack()
                // The session is cleared only when the view model asks for it, and the editor is
                // left either way.
                if (viewModel.shouldClearData()) {
                    viewModel.clearCurrentSession()
                }
                leave()
            }
        }
    }

    private fun leave() {
        // The host's back goes through the dispatcher again, so this callback must not catch it.
        backPressedCallback.isEnabled = false
        actionCallback?.onEditorBack()
    }

    /**
     * effect is null when creating a new object and set when editing an existing one; isCaptions
     * opens the text editor in captions mode.
     */
    private fun openObjectEffectEditor(
        effectType: kotlin.reflect.KClass<out ObjectEffect>,
        effect: ObjectEffect?,
        isCaptions: Boolean = false
    ) {
        // The provider decides whether playback pauses before its editor opens.
        if (viewModel.objectEffectEditorFeatureProvider.requirePauseOnObjectEffectEditing) {
            viewModel.pauseVideo()
        }
        viewModel.objectEffectEditorFeatureProvider.handleAction(
            WeakReference(this),
            effectType,
            effect,
            getVideoRanges(),
            isCaptions
        )
    }

    /**
     * RequestUi leads to an activity whose result arrives in trackRequestLauncher; Content is
     * applied at once; null does nothing.
     */
    private fun requestRecommendedSound() {
        when (val result = viewModel.requestTrack(requireContext())) {
            is ContentFeatureProvider.Result.RequestUi -> trackRequestLauncher.launch(result.intent)
            is ContentFeatureProvider.Result.Content -> viewModel.validateTrackAndApply(result.content)
            null -> Unit
        }
    }

    private val overlayCallback = object : EditorOverlayView.Callback {
        // Read from the view model on each access, not cached.
        override val thumbAspect: Float
            get() = viewModel.thumbAspect

        override fun onLoadThumbs(params: ThumbnailsView.ThumbParams) {
            viewModel.loadThumbs(params, getVideoRanges().data)
        }

        override fun onTimeLinePositionChanged(position: Int) {
            viewModel.userSeeksTo(position)
        }

        override fun onOpenEffects(effectId: Int) {
            viewModel.prepareEditorEffects(effectId)
        }

        override fun onOpenStickers() {
            openObjectEffectEditor(ObjectEffect.StickerEffect::class, null)
        }

        override fun onOpenText() {
            openObjectEffectEditor(ObjectEffect.TextEffect::class, null)
        }

        override fun onOpenCaptions() {
            openObjectEffectEditor(ObjectEffect.TextEffect::class, null, isCaptions = true)
        }

        override fun onOpenInteractions() {
            actionCallback?.onEditorOpenInteractions()
        }

        override fun onOpenBlur() {
            actionCallback?.onEditorOpenBlur(getVideoRanges(), null)
        }

        override fun onOpenAutoCut() {
            actionCallback?.onEditorOpenAutoCut(getVideoRanges())
        }

        override fun onColorEffectChecked(effect: CheckableArEffect) {
            // The checked effect is stored as the last color before it is toggled, so a later
            // cancel restores the color chosen before this one.
            viewModel.setLastLutEffect(effect)
            // Checking the checked color again removes it.
            if (effect.checked) viewModel.removeLutEffect() else viewModel.putLutEffect(effect.arEffect)
        }

        // Mask, visual and time panels commit the overlay's effect history first and the auto-cut
        // music panel saves its sound; every panel, including color or an unknown id, then saves
        // effects. For example, onDone(1000) only saves effects.
        override fun onDone(effectId: Int) {
            when (effectId) {
                KEY_MASK, KEY_VISUAL, KEY_TIME ->
                    viewModel.handleAppliedEffects(effectId, binding.editorOverlayView.getVideoEffectsHistory())
                KEY_AUTO_CUT_MUSIC -> viewModel.saveRecommendedSound()
            }
            viewModel.saveEffects()
        }

        override fun onTogglePlay() {
            viewModel.togglePlay()
        }

        // Unlike onDone, cancel never saves effects. Ids other than those listed do nothing.
        override fun onCancel(effectId: Int) {
            when (effectId) {
                KEY_MASK, KEY_VISUAL, KEY_TIME -> viewModel.cancelAppliedEffects()
                KEY_AUTO_CUT_MUSIC -> viewModel.discardRecommendedSound()
                KEY_COLOR -> {
                    val last = viewModel.lastColorEffect
                    // With no stored color, or one with an empty uri, the color is removed;
                    // otherwise the stored color is put back.
                    if (last == null || last.uri.isEmpty()) viewModel.removeLutEffect() else viewModel.putLutEffect(last)
                }
            }
        }

        override fun onStartTrackingTimeline() {
            viewModel.userStartedTrackingTimeline()
        }

        override fun onStopTrackingTimeline() {
            viewModel.userStoppedTrackingTimeline()
        }

        override fun onConfirmCancelVisualOrTimeEffects() {
            // The confirmation appears only when there are visual or time changes; otherwise the
            // overlay resets at once.
            if (viewModel.containsVisualOrTimeEffectChanges()) {
                showAlert(EditorAlertType.RESET_EFFECTS, onPositive = {
                    viewModel.cancelAppliedEffects()
                    OverlayResetAction(this@EditorFragment)()
                })
            } else {
                OverlayResetAction(this@EditorFragment)()
            }
        }

        override fun onTrimVideo() {
            // Going back to the trimmer drops the editor's effects, so changes are confirmed first.
            if (viewModel.containsChanges()) {
                showAlert(EditorAlertType.ADJUST_CLIPS, onPositive = TrimVideoAction(this@EditorFragment))
            } else {
                TrimVideoAction(this@EditorFragment)()
            }
        }

        override fun onBack() {
            handleBackPressed()
        }

        override fun onEditMusic() {
            actionCallback?.onEditorHandleMusic(getVideoRanges())
        }

        override fun onLutIntensityChanged(intensity: Float) {
            viewModel.setLutIntensity(intensity)
        }

        override fun onUndo() {
            viewModel.undoLastEffect()
        }

        override fun onNext() {
            // The view model decides what happens next, either at once or through nextActionData,
            // and reaches the host through the invoker.
            viewModel.onNext(getVideoRanges(), NextCallbackInvoker(this@EditorFragment))
        }

        override fun onSaveRecommendedSound() {
            viewModel.saveRecommendedSound()
        }

        override fun onDiscardRecommendedSound() {
            viewModel.discardRecommendedSound()
        }

        override fun onDeleteAutoCutTrack() {
            viewModel.deleteCurrentAutoCutTrack()
        }

        override fun onAutoCutTrackClicked(track: AutoCutTrackWithState) {
            viewModel.handleAutoCutTrackClicked(track)
        }

        // Volume changes are already applied live in onRecommendedSoundVolumeChanged, so saving
        // has nothing left to do; discarding asks the view model to restore the earlier volume.
        override fun onRecommendedSoundsVolumeSave() = Unit

        override fun onRecommendedSoundsVolumeDiscard() {
            viewModel.restoreRecommendedSoundsVolume()
        }

        override fun onAutoCutAdjustSoundSave() {
            viewModel.onAutoCutAdjustSoundSave()
        }

        override fun onAutoCutAdjustSoundDiscard() {
            viewModel.onAutoCutAdjustSoundDiscard()
        }

        override fun openAutoCutAdjustSound() {
            viewModel.startAutoCutAdjustSound()
        }

        override fun changeAutoCutSoundPosition() {
            viewModel.setAdjustStartPosition()
        }

        override fun onTimelineScrolled(position: Long) {
            viewModel.recommendedSoundAdjustingPositionChange(position)
        }

        override fun onRecommendedSoundVolumeChanged(volume: Int) {
            // The slider's integer value is converted to the audio volume scale before it reaches
            // the view model.
            viewModel.setMusicTracksVolume(volume.asSystemAudioVolume())
        }

        override fun onOriginalVideoVolumeChanged(volume: Int) {
            viewModel.setOriginalVideoVolume(volume.asSystemAudioVolume())
        }

        override fun onAdjustViewCalculated(waveBlocks: Int) {
            viewModel.calculateWaveBlocks(waveBlocks)
        }

        override fun onRecommendedSoundSearch() {
            requestRecommendedSound()
        }
    }

    private val actionableEffectCallback = object : ActionableViewCallback {
        override fun onStartEffect(effect: Effect) {
            // Effects whose provider is missing or yields something other than an EffectDrawable
            // are ignored.
            val drawable = effect.provider?.provide() as? EffectDrawable ?: return
            // Applying starts only when the view model agrees to prepare for it.
            if (viewModel.prepareStartEffect()) {
                viewModel.startApplyingEffect(drawable)
            }
        }

        override fun onStopEffect(effect: Effect) {
            // Stop is forwarded whether or not applying started.
            viewModel.stopApplyingEffect()
        }

        override fun onDownloadEffect(effect: Effect) {
            viewModel.downloadEffect(effect)
        }
    }

    private val boardCallback = object : BoardView.OnActionCallback {
        override val videoSize: Size
            get() = viewModel.preferredVideoSize

        override fun onClick(effect: ObjectEffect?) {
            // Selection runs first, also for null, before any editor opens for the clicked object.
            viewModel.selectEffect(effect)
            when (effect) {
                is ObjectEffect.InteractionEffect -> actionCallback?.onEditorOpenInteractionOnVideo(effect)
                is ObjectEffect.TextEffect -> openObjectEffectEditor(ObjectEffect.TextEffect::class, effect)
                is ObjectEffect.StickerEffect -> openObjectEffectEditor(ObjectEffect.StickerEffect::class, effect)
                is ObjectEffect.BlurEffect -> actionCallback?.onEditorOpenBlur(getVideoRanges(), effect)
                // A click on no object only updates the selection.
                null -> Unit
            }
        }

        override fun onMove(effect: ObjectEffect, params: ObjectEffectCoordinatesParams) {
            viewModel.updateObjectEffectCoordinates(effect, params, false)
        }

        override fun onStartAction(effect: ObjectEffect) {
            // Any drag or gesture on an object pauses playback first.
            viewModel.pauseVideo()
        }

        override fun onEndAction(effect: ObjectEffect, params: ObjectEffectCoordinatesParams) {
            viewModel.endUpdateObjectEffectCoordinates(effect, params, true)
        }

        override fun onDelete(effect: ObjectEffect) {
            viewModel.removeObjectEffect(effect, true)
        }
    }

    companion object {
        private const val TAG = "EditorFragment"
        private const val EXTRA_EDITOR_ARGS = "EXTRA_EDITOR_ARGS"

        // Panel ids the overlay reports: 1000 color, 1001 masks, 2001 visual, 2002 time, 2005
        // auto-cut music.
        private const val KEY_COLOR = 1000
        private const val KEY_MASK = 1001
        private const val KEY_VISUAL = 2001
        private const val KEY_TIME = 2002
        private const val KEY_AUTO_CUT_MUSIC = 2005

        /**
         * Stores args under the key that args reads back lazily.
         */
        fun newInstance(args: EditorArgs): EditorFragment = EditorFragment().apply {
            arguments = bundleOf(EXTRA_EDITOR_ARGS to args)
        }
    }
}
