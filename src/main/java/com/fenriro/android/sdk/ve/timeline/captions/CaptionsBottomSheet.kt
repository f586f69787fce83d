/*
 * Runs the captions workflow of the video editor as a bottom sheet that shares an activity-scoped
 * ObjectEffectEditorViewModel with the rest of the editor. observeData subscribes to the view
 * model and pushes languages, caption previews, play state, scroll targets and style into adapters
 * and views; captionsSheetState picks which group of views is shown. initViews then wires clicks,
 * the preview list and the style controls back into view-model calls. The alignment, fill,
 * typeface and color controls are read back together as one CaptionsStyle by currentSettings and
 * sent on each change. The binding exists only between onCreateView and onDestroyView, and several
 * lazy members read it or the fragment arguments, so they may only be touched inside that window.
 */
package com.fenriro.android.sdk.ve.timeline.captions

import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.android.sdk.ve.timeline.R
import com.fenriro.android.sdk.ve.timeline.captions.adapters.CaptionsLanguageListAdapter
import com.fenriro.android.sdk.ve.timeline.captions.adapters.CaptionsPreviewAdapter
import com.fenriro.android.sdk.ve.timeline.captions.adapters.CaptionsTextColorAdapter
import com.fenriro.android.sdk.ve.timeline.captions.adapters.CaptionsTextTypefaceAdapter
import com.fenriro.android.sdk.ve.timeline.databinding.CaptionsBottomSheetBinding
import com.fenriro.android.sdk.ve.timeline.`object`.ObjectEffectEditorViewModel
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ui.TextOnVideoAlignment
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class CaptionsBottomSheet : BottomSheetDialogFragment() {

    companion object {
        private const val ARG_PEEK_HEIGHT = "PEEK_HEIGHT"
        private const val ARG_MAX_HEIGHT = "MAX_HEIGHT"

        /**
         * Heights go into the arguments bundle so they survive fragment recreation; peekHeight and
         * maxHeight read them back lazily, and requireArguments throws if the bundle is missing.
         */
        fun newInstance(
            peekHeight: Int,
            maxHeight: Int
        ): CaptionsBottomSheet =
            CaptionsBottomSheet().apply {
                arguments = bundleOf(
                    ARG_PEEK_HEIGHT to peekHeight,
                    ARG_MAX_HEIGHT to maxHeight
                )
            }
    }

    private var binding: CaptionsBottomSheetBinding? = null
    private val editorViewModel: ObjectEffectEditorViewModel by activityViewModel()
    /**
     * Built at construction, but the click callback reaches editorViewModel only when an item is
     * tapped, which happens after the fragment is attached.
     */
    private val languageAdapter: CaptionsLanguageListAdapter = CaptionsLanguageListAdapter {
        editorViewModel.updateCaptionLanguage(it.caption)
    }
    /**
     * Lazy because calculatePreviewListHeight needs resources and arguments, which are not
     * available while the fragment is being constructed.
     */
    private val previewAdapter: CaptionsPreviewAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CaptionsPreviewAdapter(calculatePreviewListHeight())
    }
    private val peekHeight by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(ARG_PEEK_HEIGHT, 0)
    }
    private val maxHeight by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(ARG_MAX_HEIGHT, 0)
    }
    private val typefaceAdapter: CaptionsTextTypefaceAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CaptionsTextTypefaceAdapter {
            applySelectedTypeface(it)
        }
    }
    private val colorProvider: TextOnVideoColorProvider by inject()

    /**
     * The margin dimension is truncated to whole pixels. The first color of the provider list is
     * preselected, and first() throws if that list is empty. A tap selects the color and pushes
     * the full style at once.
     */
    private val colorAdapter: CaptionsTextColorAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CaptionsTextColorAdapter(
            resources.getDimension(R.dimen.captions_colors_margin).toInt()
        ) {
            selectColor(it)
            pushSettings()
        }.apply {
            submitList(colorProvider.textColorResourcesList)
            select(colorProvider.textColorResourcesList.first())
        }
    }

    /**
     * The typeface and color panels share one area: each click hides the other panel before
     * showing its own, so at most one of them is visible.
     */
    private val styleActionListener:
            CaptionsStyleActionView.ActionCallback =
        object : CaptionsStyleActionView.ActionCallback {
            override fun onFillTypeChanged(fill: Boolean) {
                pushSettings()
            }

            override fun onTypefaceClicked() {
                setColorPanelVisible(false)
                setTypefacePanelVisible(true)
            }

            override fun onColorClicked() {
                setTypefacePanelVisible(false)
                setColorPanelVisible(true)
            }

            override fun onAlignmentChanged() {
                pushSettings()
            }
        }

    /**
     * Couples scrolling through the caption previews with playback: a drag pauses playback, the
     * end of a drag seeks to the caption at the top and resumes, and every scroll marks that
     * caption as the one being edited.
     */
    private val recyclerScroller: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            // -1 until the first scroll state arrives
            private var lastState = -1

            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    editorViewModel.setCaptionsPlaying(false)
                } else if (lastState == RecyclerView.SCROLL_STATE_DRAGGING && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Reached only when a drag has ended in IDLE. Because SETTLING is never
                    // stored, a fling such as DRAGGING, then SETTLING, then IDLE still counts as
                    // the end of a drag.
                    val manager =
                        recyclerView.layoutManager as LinearLayoutManager
                    // Returns RecyclerView.NO_POSITION (-1) when no item is fully visible, and
                    // that value is passed through unchanged.
                    val position = manager.findFirstCompletelyVisibleItemPosition()
                    editorViewModel.seekToCheckedCaption(position)
                    editorViewModel.setCaptionsPlaying(true)
                }
                // SETTLING is skipped so that lastState keeps DRAGGING across a fling.
                if (newState != RecyclerView.SCROLL_STATE_SETTLING) {
                    lastState = newState
                }
            }

            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                val manager =
                    recyclerView.layoutManager as LinearLayoutManager
                val position = manager.findFirstCompletelyVisibleItemPosition()
                // onScrolled also fires for programmatic scrolls, so scrollToPosition and
                // smoothScrollTo calls made by the observers update the edited caption too.
                editorViewModel.editCheckedCaption(position)
            }
        }
    /**
     * Twice the vertical padding of a preview item; the smooth scroller uses it to offset each
     * scroll distance.
     */
    private val previewPadding
            by lazy(LazyThreadSafetyMode.NONE) {
                resources
                    .getDimension(R.dimen.captions_preview_padding_vertical).toInt() * 2
            }
    private val linearSmoothScroller: LinearSmoothScroller
            by lazy(LazyThreadSafetyMode.NONE) {
                object : LinearSmoothScroller(context) {
                    override fun calculateDyToMakeVisible(
                        view: View,
                        snapPreference: Int
                    ): Int {
                        // Moves the result toward zero by previewPadding in both directions. With
                        // previewPadding 32, a distance of -200 becomes -168 and 150 becomes 118,
                        // while 0 becomes 32.
                        val dy = super.calculateDyToMakeVisible(view, snapPreference)
                        return if (dy <= 0) {
                            dy + previewPadding
                        } else {
                            dy - previewPadding
                        }
                    }

                    override fun getVerticalSnapPreference(): Int {
                        return SNAP_TO_START
                    }

                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                        // Sets the scroll speed to 150 ms per inch of travel; at 440 dpi that is
                        // about 0.34 ms per pixel.
                        return 150f / displayMetrics.densityDpi
                    }
                }
            }

    /**
     * Each of the view sets below lists the views made visible for one sheet state, and
     * showOnlyFor hides the rest of allControlViews. They are lazy because they read
     * bindingInternal, so they must first be touched while the view exists.
     */
    private val noInternetViews: Set<View> by lazy {
        with(bindingInternal) {
            setOf(
                contentView,
                closeButton,
                languageText,
                divider,
                checkConnectionText,
                noInternetText,
                tryAgainButton
            )
        }
    }

    private val colorControlViews: Set<View> by lazy {
        with(bindingInternal) {
            setOf(
                contentView,
                closeButton,
                doneButton,
                playButton,
                languageText,
                editButton,
                styleButton,
                clearButton,
                divider,
                captionsPreviewList
            )
        }
    }

    private val alignmentControlViews: Set<View> by lazy {
        with(bindingInternal) {
            setOf(
                contentView,
                closeButton,
                languageText,
                divider,
                noSpeechText
            )
        }
    }

    private val fillControlViews: Set<View> by lazy {
        with(bindingInternal) {
            setOf(
                contentView,
                languageText,
                closeButton,
                progressText,
                creatingCaptionsText,
                captionProgress,
                divider
            )
        }
    }

    /**
     * Used for LanguageSelection, where only the language list and the done button are shown.
     */
    private val progressViews: Set<View> by lazy {
        with(bindingInternal) {
            arrayOf(
                captionsLanguagesList,
                doneButton
            ).toSet()
        }
    }

    private val typefaceControlViews: Set<View> by lazy {
        with(bindingInternal) {
            setOf(
                contentView,
                closeButton,
                doneButton,
                textActionsView
            )
        }
    }

    /**
     * The union that showOnlyFor hides from. The color and typeface lists appear twice, but the
     * set keeps each view once.
     */
    private val allControlViews: Set<View> by lazy {
        with(bindingInternal) {
            setOf(
                captionsLanguagesList,
                languageText,
                contentView,
                closeButton,
                doneButton,
                captionsPreviewList,
                divider,
                clearButton,
                styleButton,
                editButton,
                playButton,
                noSpeechText,
                textActionsView,
                captionsTextTypefaceRecyclerView,
                captionsTextColorRecyclerView,
                progressText,
                creatingCaptionsText,
                captionProgress,
                captionsTextColorRecyclerView,
                captionsTextTypefaceRecyclerView,
                checkConnectionText,
                noInternetText,
                tryAgainButton
            )
        }
    }

    /**
     * Throws a NullPointerException when used before onCreateView or after onDestroyView.
     */
    private val bindingInternal: CaptionsBottomSheetBinding
        get() = binding!!

    /**
     * The dialog routes the system back press to onCloseRequested, so going back follows the same
     * state rules as the close button.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog = object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() = onCloseRequested()
        }
        // The behavior can only be reached after the dialog is shown. The sheet is fixed at
        // maxHeight, held collapsed, made non-draggable and kept from cancelling on outside
        // touches, so it can only close through the fragment's own paths.
        dialog.setOnShowListener {
            val bottomSheet =
                dialog.findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.peekHeight = maxHeight
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                behavior.isDraggable = false
                dialog.setCanceledOnTouchOutside(false)
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CaptionsBottomSheetBinding.inflate(inflater, container, false)
        return bindingInternal.root
    }

    /**
     * Stops caption playback in the shared view model before the binding is dropped.
     * bindingInternal throws after this point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(
            "CaptionsBottomSheet",
            "Destroy view"
        )
        editorViewModel.stopCaptions()
        binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Without the dim, the editor under the sheet stays fully visible.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        observeData()
        initViews()
    }

    /**
     * Requires a live view. The peek height is reset to maxHeight rather than to the height passed
     * in, and only the container and the progress margin follow that height.
     */
    fun updateHeight(height: Int) {
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.let {
            BottomSheetBehavior.from(it).peekHeight = maxHeight
        }
        updateLayoutHeights(bindingInternal, height)
    }

    private fun observeData() {
        with(editorViewModel) {
            selectedCaptionsLanguage.observe(viewLifecycleOwner) {
                bindingInternal.languageText.setText(it.resId)
            }
            captionLanguages.observe(viewLifecycleOwner) {
                languageAdapter.submitList(it)
            }
            checkableCaptions.observe(viewLifecycleOwner) {
                previewAdapter.submitList(it)
            }
            // A smooth target uses the custom scroller that snaps the item to the top; any other
            // target jumps there at once.
            playableSegment.observe(viewLifecycleOwner) {
                Log.d("CaptionsProcessor", "Scroll to segment = $it")
                if (it.smooth) {
                    smoothScrollTo(bindingInternal.captionsPreviewList, it.position)
                } else {
                    bindingInternal.captionsPreviewList.scrollToPosition(it.position)
                }
            }
            playState.observe(viewLifecycleOwner) {
                bindingInternal.playButton.isSelected = it
            }
            // Maps each state to one visible view group. Processing also shows its progress as a
            // bar value and as formatted text, and any state not listed leaves the views as they
            // are.
            captionsSheetState.observe(viewLifecycleOwner) {
                Log.d("CaptionsProcessor", "Received captions action state = $it")
                with(bindingInternal) {
                    when (it) {
                        CaptionsSheetState.LanguageSelection -> showOnlyFor(progressViews)
                        CaptionsSheetState.StyleEditing -> showOnlyFor(typefaceControlViews)
                        CaptionsSheetState.CaptionsPreview -> showOnlyFor(colorControlViews)
                        CaptionsSheetState.NoInternet -> showOnlyFor(noInternetViews)
                        CaptionsSheetState.NoSpeech -> showOnlyFor(alignmentControlViews)
                        is CaptionsSheetState.Processing -> {
                            showOnlyFor(fillControlViews)
                            captionProgress.progress = it.progress
                            progressText.text = resources.getString(
                                R.string.captions_progress_percent,
                                it.progress
                            )
                        }
                        else -> Unit
                    }
                }
            }
            // The callback runs after the adapter has committed the new list. Selecting the first
            // font also pushes the whole current style to the active caption.
            typefacesLiveData.observe(viewLifecycleOwner) { fonts ->
                typefaceAdapter.submitList(fonts) {
                    if (fonts.isNotEmpty()) {
                        applySelectedTypeface(fonts.first())
                    }
                }
            }
            // Collects close events only while the fragment is at least started;
            // closeWithNavigation chooses between closing with a back-stack pop and a plain
            // dismiss.
            lifecycleScope.launchWhenStarted {
                captionsEvents.collect {
                    if (it.closeWithNavigation) {
                        closeOrPop()
                    } else {
                        dialog?.dismiss()
                    }
                }
            }
            // Disabling removes every scroll listener on the preview list, not only
            // recyclerScroller.
            captionsScrollerEnabled.observe(viewLifecycleOwner) {
                if (it) bindingInternal.captionsPreviewList.addOnScrollListener(recyclerScroller)
                else bindingInternal.captionsPreviewList.clearOnScrollListeners()

            }
            // A null style is ignored. After each selection, the typeface and color lists are
            // scrolled so that the checked entry is in view.
            captionsStyle.observe(viewLifecycleOwner) {
                if (it != null) {
                    bindingInternal.textActionsView.currentTextAlignment = it.alignment
                    typefaceAdapter.select(it.typefaceIndex)
                    bindingInternal.captionsTextTypefaceRecyclerView.scrollToPosition(typefaceAdapter.checkedTypefaceIndex)
                    bindingInternal.textActionsView.isTextFillBackground = it.fillBackground
                    colorAdapter.select(it.color)
                    bindingInternal.captionsTextColorRecyclerView.scrollToPosition(colorAdapter.checkedColorIndex)
                }
            }
        }
    }

    private fun initViews() {
        with(bindingInternal) {
            // Starts with the container at peekHeight; updateHeight can change it later.
            updateLayoutHeights(bindingInternal, peekHeight)
            captionsLanguagesList.adapter = languageAdapter
            captionsPreviewList.adapter = previewAdapter
            playButton.setOnClickListener { onPlayPauseClick() }
            languageText.setOnClickListener { onAddClick() }
            styleButton.setOnClickListener { onEditStartClick() }
            doneButton.setOnClickListener { onConfirmClick() }
            closeButton.setOnClickListener { onBackClick() }
            editButton.setOnClickListener { onEditCaptionsClick() }
            clearButton.setOnClickListener { onDeleteAllClick() }
            textActionsView.actionCallback = styleActionListener
            // Typefaces are laid out in a grid of three columns.
            captionsTextTypefaceRecyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
            captionsTextTypefaceRecyclerView.adapter = typefaceAdapter
            captionsTextColorRecyclerView.adapter = colorAdapter
            // The offset is read once here, so later changes to the visible frame are not
            // reflected in forwarded touches.
            val topOffset = statusBarTop
            // Touches on the background are passed on to the activity below the sheet
            background.setMotionEventListener {
                // The y coordinate is moved down by the top of the visible display frame before
                // the event is sent to the activity window.
                it.setLocation(it.x, it.y + topOffset)
                requireActivity().dispatchTouchEvent(it)
            }
            tryAgainButton.setOnClickListener { editorViewModel.retryCaptions() }
            editorViewModel.restartEvent.observe(viewLifecycleOwner) { event ->
                event?.contentIfNotHandled?.let {
                    dialog?.window?.decorView?.showSnackbar(
                        snackbarAnchor,
                        getString(R.string.internet_connection_offline)
                    )
                }
            }
            // The container consumes every touch, so touches on the sheet content never reach the
            // background forwarding above.
            container.setOnTouchListener { v, event ->
                return@setOnTouchListener true
            }
        }
    }

    /**
     * The background always takes maxHeight, and the container takes the height passed in. The
     * progress top margin subtracts half the indicator size and then halves the result: height 500
     * with size 48 gives (500 - 24) / 2 = 238.
     */
    private fun updateLayoutHeights(sheetBinding: CaptionsBottomSheetBinding, height: Int) {
        sheetBinding.background.updateLayoutParams<ViewGroup.LayoutParams> {
            this.height = maxHeight
        }
        sheetBinding.container.updateLayoutParams<ViewGroup.LayoutParams> {
            this.height = height
        }
        sheetBinding.captionProgress.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin =
                (height - resources.getDimension(R.dimen.captions_progress_size).toInt() / 2) / 2
        }
    }

    /**
     * Preview height is peekHeight minus the divider top margin and the header height, truncated
     * at the end: 600 - 16 - 56 gives 528.
     */
    private fun calculatePreviewListHeight(): Int =
        (peekHeight -
                resources.getDimension(R.dimen.captions_bottom_sheet_divider_margin_top) -
                resources.getDimension(R.dimen.captions_bottom_sheet_header_height)).toInt()

    /**
     * isInvisible keeps the panel's layout space, so switching panels does not shift other views.
     * The button's activated flag marks the open panel.
     */
    private fun setColorPanelVisible(isVisible: Boolean) {
        with(bindingInternal) {
            captionsTextColorRecyclerView.isInvisible = !isVisible
            textActionsView.binding.colorButton.isActivated =
                isVisible
        }
    }

    private fun setTypefacePanelVisible(isVisible: Boolean) {
        with(bindingInternal) {
            captionsTextTypefaceRecyclerView.isInvisible = !isVisible
            textActionsView.binding.typefaceButton.isActivated =
                isVisible
        }
    }

    /**
     * Returns the controls to their defaults without pushing them, which avoids sending a reset
     * style to the view model.
     */
    private fun resetControls() {
        with(bindingInternal) {
            textActionsView.currentTextAlignment = TextOnVideoAlignment.DEFAULT
            typefaceAdapter.resetSelection()
            textActionsView.isTextFillBackground = false
            colorAdapter.resetSelection()
        }
    }

    /**
     * Leaving style editing restores the style captured when editing began and returns to the
     * preview. In the preview, closing first asks whether to discard changes. In any other state
     * the sheet closes directly.
     */
    private fun onCloseRequested() {
        when (editorViewModel.captionsSheetState.value) {
            is CaptionsSheetState.StyleEditing -> {
                editorViewModel.restoreInitialCaptionStyle(currentSettings)
                editorViewModel.setCaptionsSheetState(CaptionsSheetState.CaptionsPreview)
                resetControls()
            }
            is CaptionsSheetState.CaptionsPreview -> {
                editorViewModel.confirmationDialogProvider.show(
                    WeakReference(requireContext()),
                    childFragmentManager,
                    EditorAlertType.DISCARD_CAPTIONS,
                    doOnPositive = { editorViewModel.discardCaptionChanges() },
                )
            }
            else -> {
                closeOrPop()
            }
        }
    }

    /**
     * With captions enabled, the sheet closes and the back stack is popped only when the stack
     * holds at least two entries; with fewer entries nothing happens. With captions disabled, the
     * dialog is only dismissed.
     */
    private fun closeOrPop() {
        if (editorViewModel.isCaptionsEnabled()) {
            val fm = parentFragmentManager
            if (fm.backStackEntryCount >= 2) {
                dialog?.dismiss()

                fm.popBackStack()
            }
        } else {
            dialog?.dismiss()
        }
    }

    private fun onBackClick() {
        onCloseRequested()
    }

    private fun onAddClick() {
        editorViewModel.setCaptionsSheetState(CaptionsSheetState.LanguageSelection)
    }

    /**
     * The state is switched and playback paused before currentSettings is captured, so the
     * captured style is the one restored if editing is cancelled. The typeface panel opens first.
     */
    private fun onEditStartClick() {
        editorViewModel.setCaptionsSheetState(CaptionsSheetState.StyleEditing)
        editorViewModel.setCaptionsPlaying(false)
        editorViewModel.startCaptionsStyleEditing(currentSettings)
        setColorPanelVisible(false)
        setTypefacePanelVisible(true)
    }

    private fun onPlayPauseClick() {
        editorViewModel.togglePlayState()
    }

    private fun onEditCaptionsClick() {
        editorViewModel.setCaptionsPlaying(false)

        // Shown on the activity's fragment manager, so it is not a child of this sheet.
        CaptionsEditingBottomSheet.newInstance()
            .show(
                requireActivity().supportFragmentManager,
                "CaptionsEditingBottomSheet"
            )
    }

    /**
     * On confirmation the captions are deleted, the effects saved and the sheet closed, in that
     * order.
     */
    private fun onDeleteAllClick() {
        editorViewModel.confirmationDialogProvider.show(
            WeakReference(requireContext()),
            childFragmentManager,
            EditorAlertType.DELETE_ALL_CAPTIONS,
            doOnPositive = {
                editorViewModel.deleteAllCaptions()
                editorViewModel.saveEffects()
                closeOrPop()
            }
        )
    }

    private fun onConfirmClick() {
        // Done restarts captioning with the chosen language, applies the style and returns to the
        // preview, or otherwise confirms the captions and dismisses the sheet.
        when (editorViewModel.captionsSheetState.value) {
            is CaptionsSheetState.LanguageSelection -> {
                editorViewModel.requestCaptionsRestart()
            }
            is CaptionsSheetState.StyleEditing -> {
                editorViewModel.applyCaptionsStyle(currentSettings)
                editorViewModel.setCaptionsSheetState(CaptionsSheetState.CaptionsPreview)
            }
            else -> {
                editorViewModel.confirmCaptions()
                dialog?.dismiss()
            }
        }
    }

    /**
     * Sends the full current style, not only the control that changed.
     */
    private fun pushSettings() {
        editorViewModel.applyStyleToActiveCaption(currentSettings)
    }

    private fun applySelectedTypeface(typeface: TextOnVideoTypeface) {
        typefaceAdapter.select(typeface)
        pushSettings()
    }

    private fun selectColor(position: Int) {
        colorAdapter.select(position)
    }

    /**
     * Views outside the set are made INVISIBLE, which keeps their layout space, and those inside
     * are made VISIBLE. For LanguageSelection, even the close button is hidden.
     */
    private fun showOnlyFor(views: Set<View>) {
        val hideList = allControlViews subtract views
        hideList.forEach { it.isInvisible = true }

        views.forEach { it.isVisible = true }
    }

    /**
     * Top of the window's visible display frame. If the activity or window is missing, the Rect
     * keeps its initial value and 0 is returned.
     */
    private val statusBarTop: Int
        get() {
            val rectangle = Rect()
            activity?.window?.decorView?.getWindowVisibleDisplayFrame(rectangle)

            return rectangle.top
        }

    /**
     * Assembles the style from the live controls. If no color is checked, 0 is used.
     */
    private val currentSettings: CaptionsStyle
        get() {
            return CaptionsStyle(
                bindingInternal.textActionsView.currentTextAlignment,
                typefaceAdapter.checkedTypefaceIndex,
                bindingInternal.textActionsView.isTextFillBackground,
                colorAdapter.checkedColor ?: 0
            )
        }

    /**
     * One scroller instance is reused and retargeted on each call. Nothing happens if the list has
     * no layout manager.
     */
    private fun smoothScrollTo(
        view: RecyclerView,
        position: Int
    ) {
        linearSmoothScroller.targetPosition = position
        view.layoutManager?.startSmoothScroll(linearSmoothScroller)
    }
}
