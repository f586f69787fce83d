/*
 * Shows a bottom sheet that searches sticker images and passes the chosen one to a host callback.
 * onCreateView inflates the binding. onViewCreated registers a global layout listener and a window
 * insets listener, then starts observing the view model. The dialog's show listener sizes the
 * sheet and wires up the grid, search field and retry button. Typed queries clear the list and
 * errors and ask the view model to load, results and errors come back through LiveData observers,
 * scrolling asks for more pages, and a tapped sticker goes to the handler found in onAttach before
 * the sheet dismisses.
 */
package com.fenriro.sdk.veui.ui.sticker

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.StickerLoadingException
import com.fenriro.sdk.veui.databinding.FragmentEditorStickersBinding
import com.fenriro.sdk.veui.ext.inputMethodManager
import com.fenriro.sdk.veui.ext.setHeight
import com.fenriro.sdk.veui.ext.updateBottomMarginWithAnimation
import com.fenriro.sdk.veui.ui.Offset
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.RecyclerViewOffsetGridDecoration
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Bottom sheet dialog that lets the user search Giphy stickers and pick one.
 * Use [EditorStickersDialog.newInstance] to create an instance.
 */
class EditorStickersDialog : BottomSheetDialogFragment() {

    companion object {

        /**
         * Fraction of the screen height used for both the sheet height and its peek height, so the
         * sheet opens at that full height.
         */
        private const val DISPLAY_HEIGHT_PERCENT = 0.9
        /**
         * Number of grid columns, used both by the layout manager and by the item size
         * calculation.
         */
        private const val GRID_SPAN_COUNT = 4
        /**
         * Delay passed to the search field's text listener before a typed query is sent.
         */
        private const val SEARCH_QUERY_DELAY_MS = 300L

        const val TAG = "EditorStickersDialog"

        fun newInstance(): EditorStickersDialog = EditorStickersDialog()
    }

    private var _binding: FragmentEditorStickersBinding? = null
    private var dialogBehavior: BottomSheetBehavior<View>? = null
    private var stickerChangeHandler: OnStickerEffectChangeHandler? = null
    /**
     * Set when an error is displayed so later errors are ignored until clearErrors resets it,
     * keeping a single error on screen.
     */
    private var isErrorAlreadyShown: Boolean = false

    private val editorConfig: EditorConfig by inject()

    /**
     * A custom [ImageLoader] to work with images on UI.
     */
    private val imageLoader: ImageLoader by inject {
        // The loader is built from the activity's base context, so it can only be resolved while
        // the fragment is attached.
        parametersOf(requireActivity().baseContext)
    }

    /**
     * Issues search for stickers GIF images.
     * See [EditorStickersViewModel.loadStickers].
     */
    private val viewModel: EditorStickersViewModel by viewModel()

    // Re-requests window insets on every layout pass so keyboard changes are picked up
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        activity?.window?.decorView?.requestApplyInsets()
    }

    private val onApplyInsetsListener = object : View.OnApplyWindowInsetsListener {
        private var previousKeyboardHeight = 0

        override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
            // Keyboard height is the bottom system inset minus the stable inset, e.g. 900 minus
            // 100 gives 800 px; with the keyboard closed both match and the result is 0.
            val keyboardHeight = insets.systemWindowInsetBottom - insets.stableInsetBottom
            // The global layout listener requests insets on every layout pass, so unchanged
            // heights return early; otherwise the margin animation would restart each time.
            if (keyboardHeight == previousKeyboardHeight) {
                return insets
            }
            previousKeyboardHeight = keyboardHeight

            binding.editorStickersContentParentView.updateBottomMarginWithAnimation(keyboardHeight)

            return insets
        }
    }

    /**
     * Built once on first use, which needs imageLoader and so must happen after attach; a tap with
     * null params skips the handler and only dismisses the sheet.
     */
    private val stickersAdapter: EditorStickersAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EditorStickersAdapter(imageLoader) { effectParams ->
            effectParams?.let { stickerChangeHandler?.onStickerEffectAdded(it) }
            dismiss()
        }
    }

    /**
     * Loads more stickers as the list is scrolled.
     */
    private val recyclerViewScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
            val layoutManager = view.layoutManager ?: return

            if (layoutManager is GridLayoutManager) {
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                // Runs on every scroll event with the current query and last visible position; the
                // view model decides whether another page is needed.
                viewModel.loadMoreStickers(binding.editorStickersSearch.text, lastVisibleItemPosition)
            } else {
                // Any layout manager other than a grid throws here, so initView must keep
                // installing a GridLayoutManager.
                throw UnsupportedOperationException()
            }
        }
    }

    /**
     * Calculate image item size:
     * `size = ((display width) - (stickerMargin * gridSpanCount) - (viewMargin * 2)) / gridSpanCount`
     */
    private fun calculateItemSize(gridSpanCount: Int, stickerMargin: Int, viewMargin: Int): Int {
        val displayWidth = resources.displayMetrics.widthPixels
        // E.g. width 1080, margin 8, padding 16, 4 columns: (1080 − 32 − 32) / 4 = 254 px; integer
        // division drops any remainder.
        return (displayWidth - stickerMargin * gridSpanCount - viewMargin * 2) / gridSpanCount
    }

    /**
     * Hides both error views and re-arms the error observer; called on a new query, on retry and
     * on each list emission.
     */
    private fun clearErrors() {
        listOf(
            binding.editorStickersNoConnection.root,
            binding.editorStickersNoStickers
        ).forEach {
            it.isVisible = false
        }
        isErrorAlreadyShown = false
    }

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding: FragmentEditorStickersBinding
        get() = _binding!!

    private fun initView() {
        binding.apply {
            val stickerMargin =
                editorStickersRv.context.resources.getDimensionPixelSize(R.dimen.editor_sticker_margin)
            val viewMargin =
                editorStickersRv.context.resources.getDimensionPixelSize(R.dimen.editor_sticker_screen_padding)
            val itemSize = calculateItemSize(GRID_SPAN_COUNT, stickerMargin, viewMargin)
            // The size is given to the adapter before it is attached to the list, so cells are
            // laid out with it from the start.
            stickersAdapter.itemSize = itemSize

            editorStickersRv.adapter = stickersAdapter
            val layoutManager =
                GridLayoutManager(editorStickersRv.context, GRID_SPAN_COUNT).apply {
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        // Items of view type 3 take the whole row
                        override fun getSpanSize(position: Int): Int {
                            return if (stickersAdapter.getItemViewType(position) == 3) {
                                spanCount
                            } else {
                                1
                            }
                        }
                    }
                }

            editorStickersRv.layoutManager = layoutManager

            editorStickersRv.addOnScrollListener(recyclerViewScrollListener)
            editorStickersRv.addItemDecoration(
                RecyclerViewOffsetGridDecoration(
                    Offset(
                        stickerMargin,
                        stickerMargin,
                        stickerMargin,
                        stickerMargin
                    )
                )
            )
            // With no item animator, replacing the list on a new query does not animate cells.
            editorStickersRv.itemAnimator = null

            editorStickersSearch.setTextListener(SEARCH_QUERY_DELAY_MS) { query ->
                stickersAdapter.submitList(emptyList())
                clearErrors()
                viewModel.loadStickers(query)
            }
            editorStickersSearch.setOnDoneActionListener {
                // Hides the keyboard; returning true marks the done action as handled.
                context?.inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)
                true
            }
            editorStickersNoConnection.noConnectionRetryButton.setOnClickListener {
                clearErrors()
                // Retry reloads with whatever text is still in the search field.
                viewModel.loadStickers(editorStickersSearch.text)
            }
        }
    }

    private fun observeData() {
        viewModel.stickersData.nonNull().observe(viewLifecycleOwner) {
            stickersAdapter.submitList(it)
            clearErrors()
        }
        viewModel.exceptionData.nonNull().observe(viewLifecycleOwner) {
            if (isErrorAlreadyShown) {
                return@observe
            }
            isErrorAlreadyShown = true
            // Missing connection and an unavailable source both show the no-connection view with
            // its retry button, a failed page load only shows a snackbar so the loaded list stays,
            // and not-found shows the empty text.
            when (it) {
                is StickerLoadingException.NoDataSourceConnection -> showInternetError()
                is StickerLoadingException.DataSourceUnavailable -> showServerError()
                is StickerLoadingException.LoadMore -> showLoadMoreError()
                is StickerLoadingException.NotFound -> showEmptyListError()
            }
        }
    }

    private fun showEmptyListError() {
        binding.editorStickersNoStickers.isVisible = true
        // When the configured key still equals the placeholder prompt, the empty text is replaced
        // by a missing-key message.
        if (editorConfig.stickersApiKey == "<-- Paste Giphy key here to load gif images -->") {
            binding.editorStickersNoStickers.text = getString(R.string.stickers_no_key)
        }
    }

    private fun showInternetError() {
        binding.editorStickersNoConnection.root.isVisible = true
    }

    private fun showLoadMoreError() {
        binding.stickersParentView.showSnackbar(R.string.err_editor_network_connection_failure)
    }

    private fun showServerError() {
        binding.editorStickersNoConnection.root.isVisible = true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The parent fragment is checked before the host context; if neither implements the
        // handler, the failure is logged and a sticker tap only dismisses.
        stickerChangeHandler = if (parentFragment is OnStickerEffectChangeHandler) {
            parentFragment as OnStickerEffectChangeHandler
        } else if (this.context is OnStickerEffectChangeHandler) {
            this.context as OnStickerEffectChangeHandler
        } else {
            Log.wtf(
                this.javaClass.simpleName, if (this.context == null) {
                    "Fragment not attached to host"
                } else {
                    "Can not get ${OnStickerEffectChangeHandler::class.java.simpleName} callback"
                }
            )
            null
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet view exists only once the dialog is shown, so sizing and initView run here,
        // after onViewCreated has already started observing.
        dialog.setOnShowListener {
            // get the BottomSheet view
            dialog.findViewById<View>(R.id.design_bottom_sheet)?.let { sheet ->
                // Use the layout params to set the height
                val sheetHeight = (resources.displayMetrics.heightPixels * DISPLAY_HEIGHT_PERCENT).toInt()
                sheet.setHeight(sheetHeight)
                dialogBehavior = BottomSheetBehavior.from(sheet).apply {
                    peekHeight = sheetHeight
                }
            }
            initView()
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEditorStickersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Listeners are removed before the binding is cleared because the insets listener reads
        // binding and would throw afterwards.
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(null)
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the handler so the dialog keeps no reference to its host after detach.
        stickerChangeHandler = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
        // Installs the listener on the activity's decor view, replacing any listener there until
        // onDestroyView sets it to null.
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(onApplyInsetsListener)
        observeData()
    }
}
