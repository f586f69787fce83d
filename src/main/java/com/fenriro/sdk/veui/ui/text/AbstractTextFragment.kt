/*
 * Base fragment for editing a text element: it inflates an input field with an actions bar, a
 * horizontal color strip and a typeface strip, and keeps the chosen foreground and background
 * color resources in sync with the field. Action-bar callbacks hide the strips, swap the two
 * colors when fill mode changes, and call invalidateState to reapply alignment, color and
 * background. Finishing goes through processTextInternal, which flags the text as processed and
 * calls the subclass's processText before onDone. A back press does the same but skips processing
 * once it has already run. The binding exists only between onCreateView and onDestroyView.
 */
package com.fenriro.sdk.veui.ui.text

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.Px
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentEditorTextBinding
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ext.inputMethodManager
import com.fenriro.sdk.veui.ext.setTextBackgroundColor
import com.fenriro.sdk.veui.ui.AbstractEditEffectFragment
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.widget.EditorTextActionsView
import org.koin.android.ext.android.inject

/**
 * Abstract base fragment for dealing with text elements.
 */
abstract class AbstractTextFragment : AbstractEditEffectFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentEditorTextBinding? = null
    /**
     * Once true it stays true, so a back press after Done does not call processText a second time.
     */
    private var isTextProcessed = false

    override val layoutId: Int = R.layout.fragment_editor_text

    abstract val supportsAppearanceParams: Boolean

    /**
     * Caps the input height to the gap worked out by calculateMaxEditTextHeight.
     */
    override val doBeforeOnGlobalLayout: (() -> Unit) = {
        binding.editorTextInputText.maxTextHeight = calculateMaxEditTextHeight()
    }

    /**
     * The Int from the base class is used as the keyboard spacer height in pixels.
     */
    override val doAfterOnGlobalLayout: ((Int) -> Unit) = {
        updateBottomSpaceHeight(it)
    }

    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf(binding.editorTextActionsView)

    /**
     * Enabled from creation and tied to this fragment's lifecycle in onAttach, so it takes back
     * presses while the fragment is active.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!isTextProcessed) {
                // process the text first and only then finish
                processTextInternal()
            }
            // onDone runs on every back press, whether or not processing happened in this press.
            onDone()
        }
    }

    val binding: FragmentEditorTextBinding
        get() = _binding!!

    /**
     * Gives an empty string when the field holds null text.
     */
    val text: String get() = binding.editorTextInputText.text?.toString().orEmpty()

    private val colorProvider: TextOnVideoColorProvider by inject()

    /**
     * Falls back to 0f if no context exists at first access; the unsynchronized lazy computes it
     * once and assumes main-thread use.
     */
    val textBackgroundPadding: Float by lazy(LazyThreadSafetyMode.NONE) {
        context?.resources?.getDimension(R.dimen.editor_text_background_padding)
            ?: 0f
    }

    /**
     * The picked color goes to whichever layer the fill mode targets, and the other layer gets its
     * paired resource from the provider.
     */
    private val colorAdapter: EditorTextColorAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val itemMargin = colorProvider.textColorResourcesList.size.calculateItemMargin()
        EditorTextColorAdapter(itemMargin) { colorRes ->
            if (binding.editorTextActionsView.isTextFillBackground) {
                currentBackgroundTextColorRes = colorRes
                currentForegroundTextColorRes = colorProvider.findColorResource(colorRes, false)
            } else {
                currentForegroundTextColorRes = colorRes
                currentBackgroundTextColorRes = colorProvider.findColorResource(colorRes, true)
            }
            invalidateState()
        }.apply {
            submitList(colorProvider.textColorResourcesList)
        }
    }

    /**
     * Clicks route through applySelectedTypeface, so the adapter selection and the field's
     * typeface change together.
     */
    internal val typefaceAdapter: EditorTextTypefaceAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EditorTextTypefaceAdapter { applySelectedTypeface(it) }
    }

    private val textActionsCallback = object : EditorTextActionsView.Callback {

        override fun onColorClicked() {
            toggleTypefaceContainer(false)
            // Hides the typeface strip first, so this button only ever shows the color strip
            // alone.
            toggleColorContainer(!binding.editorTextColorParentView.isVisible)
        }

        override fun onTypefaceClicked() {
            toggleColorContainer(false)
            toggleTypefaceContainer(!binding.editorTextTypefaceParentView.isVisible)
        }

        // The current color moves to the layer that now takes picks. For example, with foreground
        // red and fill turned on, red becomes the background and the foreground becomes red's
        // paired color, so the strip highlight stays on red.
        override fun onFillTypeChanged(isTextFillBackground: Boolean) {
            hideBottomEditorActions()
            if (isTextFillBackground) {
                currentBackgroundTextColorRes = currentForegroundTextColorRes
                currentForegroundTextColorRes =
                    colorProvider.findColorResource(currentForegroundTextColorRes, false)
            } else {
                currentForegroundTextColorRes = currentBackgroundTextColorRes
                currentBackgroundTextColorRes =
                    colorProvider.findColorResource(currentBackgroundTextColorRes, true)
            }
            invalidateState()
        }

        override fun onAlignmentChanged() {
            hideBottomEditorActions()
            invalidateState()
        }

        override fun onDoneClicked() {
            onDoneClickInternal()
        }
    }

    /**
     * Reading colorProvider here resolves the injection when the fragment instance is built.
     */
    var currentForegroundTextColorRes: Int = colorProvider.defaultForegroundColorResource

    /**
     * Declared after the foreground field so it reads that field's initialized value; swapping the
     * order would pass 0.
     */
    var currentBackgroundTextColorRes: Int =
        colorProvider.findColorResource(currentForegroundTextColorRes, true)

    /**
     * Reapplies alignment, text color and background from the current fields, then highlights the
     * color of the active layer in the strip. Needs a live binding.
     */
    fun invalidateState() {
        binding.editorTextInputText.apply {
            val lp = layoutParams as ConstraintLayout.LayoutParams
            lp.horizontalBias = binding.editorTextActionsView.currentTextAlignment.constraintBias
            // Reassigning the params makes the view pick up the new horizontal bias.
            layoutParams = lp

            gravity = binding.editorTextActionsView.currentTextAlignment.value

            setTextColor(ContextCompat.getColor(context, currentForegroundTextColorRes))
            setTextBackgroundColor(
                currentBackgroundTextColorRes,
                textBackgroundPadding,
                textBackgroundRadius
            )
        }
        colorAdapter.select(
            if (binding.editorTextActionsView.isTextFillBackground) {
                currentBackgroundTextColorRes
            } else {
                currentForegroundTextColorRes
            }
        )
    }

    abstract fun processText()

    abstract fun onDone()

    fun hideBottomEditorActions() {
        toggleColorContainer(false)
        toggleTypefaceContainer(false)
    }

    /**
     * Registering with the fragment as owner removes the callback automatically when the fragment
     * is destroyed.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // track back action
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    /**
     * Inflates without attaching to the container and stores the binding before returning its
     * root.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FragmentEditorTextBinding.inflate(inflater, container, false).apply {
        _binding = this
    }.root

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Always processes, even if a back press already did, and then finishes.
     */
    override fun onDoneClickInternal() {
        processTextInternal()
        onDone()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    /**
     * Needs the binding, so it assumes the view exists by the time the fragment starts.
     */
    override fun onStart() {
        super.onStart()
        // open keyboard forcefully
        context?.inputMethodManager?.let {
            it.showSoftInput(binding.editorTextInputText, 0)
        }
    }

    override fun onStop() {
        super.onStop()
        // force close keyboard
        context?.inputMethodManager?.let {
            it.hideSoftInputFromWindow(binding.editorTextInputText.windowToken, 0)
        }
    }

    /**
     * Turning off item animators keeps selection changes from animating.
     */
    private fun initView() {
        binding.editorTextActionsView.apply {
            actionCallback = textActionsCallback
            setSupportsAppearanceParams(this@AbstractTextFragment.supportsAppearanceParams)
        }
        binding.editorTextColorRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = colorAdapter
            itemAnimator = null
        }
        binding.editorTextTypefaceRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = typefaceAdapter
            itemAnimator = null
        }
        binding.editorTextInputText.apply {
            // Routes the keyboard close through the activity's back handling, which reaches
            // onBackCallback and finishes the editor.
            onKeyboardClose = {
                activity?.onBackPressed()
            }
            // The background radius depends on text size, so the background is redrawn whenever
            // the size changes.
            onTextSizeChanged = {
                setTextBackgroundColor(
                    currentBackgroundTextColorRes,
                    textBackgroundPadding,
                    textBackgroundRadius
                )
            }
        }
    }

    private fun toggleColorContainer(isVisible: Boolean) {
        binding.editorTextColorParentView.isVisible = isVisible
        if (isVisible) {
            // Brings the checked color into view each time the strip opens.
            binding.editorTextColorRecyclerView.scrollToPosition(colorAdapter.checkedColorIndex)
        }
    }

    private fun toggleTypefaceContainer(isVisible: Boolean) {
        binding.editorTextTypefaceParentView.isVisible = isVisible
        if (isVisible) {
            binding.editorTextTypefaceRecyclerView.scrollToPosition(typefaceAdapter.checkedTypefaceIndex)
        }
    }

    private fun processTextInternal() {
        isTextProcessed = true
        processText()
    }

    /**
     * Worked example with width 1080, item size 100 and minimum margin 10, which gives
     * itemWithMargins 120. With 12 colors, 1440 > 1080, so itemsInScreen is 9.0 and the delta is
     * 0.5, giving a margin of 10 + 120*0.5/18 ≈ 13. With 5 colors, the result is (1080/5 - 100)/2
     * = 58, which spreads the items evenly.
     */
    private fun Int.calculateItemMargin(): Int {
        val childrenCount = this
        val width = resources.displayMetrics.widthPixels
        val itemSize = resources
            .getDimensionPixelSize(R.dimen.editor_text_color_item_size)
        val minItemMargin = resources
            .getDimensionPixelSize(R.dimen.editor_text_color_min_item_margin)
        val itemWithMargins = (itemSize + 2 * minItemMargin)
        var result = minItemMargin
        if (childrenCount * itemWithMargins > width) {
            val requiredMarginSpace = itemWithMargins.toDouble()
            val itemsInScreen = width / requiredMarginSpace
            val algDelta = itemsInScreen % 1

            // widen the margins so that about N.5 items fit on screen
            val roundingDelta: Double = when {
                algDelta > 0.5 -> algDelta - 0.5
                algDelta < 0.5 -> algDelta + 0.5
                else -> 0.0
            }
            // The extra space needed for the partial item is split over both sides of each visible
            // item.
            result = (result + requiredMarginSpace * roundingDelta / (2 * itemsInScreen)).toInt()
        } else {
            // Integer division; the leftover width per item becomes equal margins on both sides.
            result = (width / childrenCount - itemSize) / 2
        }
        return result
    }

    /**
     * Radius is the text size in pixels divided by the coefficient, e.g. 48px text gives 12f.
     */
    val TextView.textBackgroundRadius: Float
        get() =
            textSize / TEXT_BACKGROUND_RADIUS_COEFFICIENT

    /**
     * Updates the adapter's checked item and the field's typeface together, so the two cannot
     * drift apart.
     */
    fun applySelectedTypeface(typeface: TextOnVideoTypeface) {
        typefaceAdapter.select(typeface)
        binding.editorTextInputText.typeface = typeface.typeface
    }

    /**
     * Example: an actions view at screen y 100 with height 150 and a top margin of 20 gives top
     * 270; a barrier at y 1500 with a bottom margin of 30 gives bottom 1470, so the max height is
     * 1200.
     */
    private fun calculateMaxEditTextHeight(): Int {
        val loc = intArrayOf(0, 0)
        binding.editorTextActionsView.getLocationOnScreen(loc)
        // Missing margins count as 0 when the params are not margin params.
        var top = loc[1] + binding.editorTextActionsView.height +
                ((binding.editorTextInputText.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
        binding.bottomBarrier.getLocationOnScreen(loc)
        val bottom = loc[1] - ((binding.editorTextInputText.layoutParams as? MarginLayoutParams)
            ?.bottomMargin ?: 0)
        return bottom - top
    }

    private fun updateBottomSpaceHeight(@Px height: Int) {
        // Updating the layout params makes the spacer relayout at the new height.
        binding.editorTextKeyboardSpace.updateLayoutParams<ConstraintLayout.LayoutParams> { this.height = height }
    }

    fun closeTextFragment() {
        // Pops the newest entry of the parent's back stack.
        parentFragmentManager.popBackStack()
    }

    companion object {
        /**
         * Divisor that turns text size into background corner radius.
         */
        private const val TEXT_BACKGROUND_RADIUS_COEFFICIENT = 4
    }
}
