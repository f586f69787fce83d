/*
 * Shows a full-screen bottom sheet that cannot be dismissed by dragging, with a title, a
 * description, a progress bar and a cancel button for a given LoadingType. The type travels
 * through the fragment arguments set in newInstance and is read lazily once the dialog or views
 * need it. It selects the texts, and for EXPORT_DRAFT it hides the cancel button, makes the
 * progress indeterminate and ignores back. Cancelling by back or by the button goes to doOnCancel,
 * which the caller assigns after construction. publishProgress writes straight to the binding, so
 * it works only while the view exists.
 */
package com.fenriro.sdk.veui.ui.loading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import com.fenriro.sdk.core.ui.ext.getFloatFromAttr
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentLoadingBinding
import com.fenriro.sdk.veui.domain.LoadingType
import com.fenriro.sdk.veui.ext.setAnimatedProgress
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

internal class EditorLoadingBottomSheet : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "EditorLoadingScreen"

        /**
         * The type is stored as a Serializable argument, so LoadingType must be Serializable for
         * the cast in loadingType to succeed.
         */
        fun newInstance(loadingType: LoadingType): EditorLoadingBottomSheet {
            return EditorLoadingBottomSheet().apply {
                arguments = bundleOf(
                    PARAM_LOADING_TYPE_KEY to loadingType,
                )
            }
        }

        private const val PARAM_LOADING_TYPE_KEY = "PARAM_LOADING_TYPE_KEY"
    }

    private var notHandledProgress: List<Int> = mutableListOf()

    /**
     * The first access needs arguments set by newInstance; otherwise requireArguments throws.
     */
    private val loadingType by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getSerializable(PARAM_LOADING_TYPE_KEY) as LoadingType
    }

    /**
     * Not kept in arguments, so an instance recreated by the FragmentManager falls back to this
     * empty default.
     */
    var doOnCancel: () -> Unit = {}

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentLoadingBinding? = null
    private val binding: FragmentLoadingBinding
        get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        // Disable drag to dismiss.
        return object : BottomSheetDialog(requireContext(), theme) {
            /**
             * Super is not called, so back never dismisses the dialog by itself; for other types
             * it only signals the caller, who is expected to hide it.
             */
            override fun onBackPressed() {
                if (loadingType != LoadingType.EXPORT_DRAFT) {
                    doOnCancel()
                } // else ignore
            }
        }.apply {
            // A missing theme attribute yields 0f, which means the background is not dimmed.
            val shadowDegree =
                requireContext().getFloatFromAttr(
                    R.attr.loadingScreenShadowDegree,
                    /* default shadow degree */
                    0f
                )
            window?.setDimAmount(shadowDegree)
            setCanceledOnTouchOutside(false)
            // Blocks dismissal through the fragment as well; back still reaches the onBackPressed
            // override above.
            this@EditorLoadingBottomSheet.setCancelable(false)

            setOnShowListener {
                // To make this bottom sheet full screen.
                val field = findViewById<View?>(R.id.design_bottom_sheet)
                field?.let { bottomSheet ->
                    BottomSheetBehavior.from(bottomSheet).apply {
                        // Peeking at the full measured height shows the whole sheet in its
                        // collapsed state, which makes it full screen.
                        peekHeight = bottomSheet.measuredHeight
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLoadingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Throws if called before onCreateView or after onDestroyView, because binding is read through
     * the non-null getter.
     */
    fun publishProgress(progress: Int) {
        binding.loadingScreenProgressView.setAnimatedProgress(progress, anim = true)
    }

    private fun initViews() {
        with(binding) {
            loadingScreenTitleView.text = getString(loadingType.titleResId)
            loadingScreenDescriptionView.text = getString(loadingType.descriptionResId)
            // The cancel button reports through the same callback as back press.
            loadingScreenCancelButton.setOneFirePerIntervalClickListener {
                doOnCancel()
            }

            notHandledProgress.forEach { progress ->
                loadingScreenProgressView.setAnimatedProgress(progress, anim = true)
            }

            // Runs after the texts are set, so the export draft screen keeps its title and
            // description but loses its cancel option.
            if (loadingType == LoadingType.EXPORT_DRAFT) {
                loadingScreenCancelButton.isGone = true
                loadingScreenProgressView.isIndeterminate = true
            }
        }
    }
}
