/*
 * Shows auto-cut download progress from the shared AutoCutViewModel in a dialog and reports
 * cancellation to a host. newInstance stores the editor flag in arguments, onCreate reads it, and
 * it then hides the cancel button and makes back press also send onBackClicked. onAttach picks the
 * Callback from the parent fragment first, then the host context. downloadingDialogState drives
 * the view: Started resets to zero, Progress updates bar and text, and Close dismisses.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.fragment.app.DialogFragment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentAutocutProgressDialogBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

internal class AutoCutProgressDialog : DialogFragment() {

    /**
     * Shared with the hosting activity, so the dialog sees the same download state as the screen
     * that started it.
     */
    private val viewModel: AutoCutViewModel by sharedViewModel()

    private var callback: Callback? = null
    private var isOpenedFromEditor = false

    private var _binding: FragmentAutocutProgressDialogBinding? = null
    private val binding get() = _binding!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If neither parent fragment nor context implements Callback, an error is logged and
        // callback stays null, making every later cancel or back report a no-op.
        callback = when {
            parentFragment is Callback -> parentFragment as Callback
            getContext() !is Callback -> {
                if (getContext() == null) {
                    Log.wtf(
                        this.javaClass.simpleName,
                        "Fragment not attached to host"
                    )
                } else {
                    Log.wtf(
                        this.javaClass.simpleName,
                        "Can not get ${Callback::class.java.simpleName} callback"
                    )
                }
                null
            }
            else -> getContext() as Callback
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to false, so the cancel button stays visible.
        isOpenedFromEditor = arguments?.getBoolean(ARG_OPEN_FROM_EDITOR) ?: false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireActivity(), theme) {
            /**
             * Dismisses the dialog and reports onLoadingCancel once.
             */
            override fun onBackPressed() {
                dismiss()
                callback?.onLoadingCancel()

                // Only the editor-opened dialog also forwards the back press, since it has no
                // cancel button.
                if (isOpenedFromEditor) {
                    callback?.onBackClicked()
                }

            }
        }.apply {
            // Outside taps do not close it; only back press, the cancel button or a Close state
            // do.
            setCanceledOnTouchOutside(false)
            // Clears the dim flag so the screen behind stays undimmed around the custom
            // background.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setBackgroundDrawableResource(R.drawable.progress_dialog_background)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAutocutProgressDialogBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hidden when opened from the editor, leaving back press as the user's way out.
        binding.cancelButton.isGone = isOpenedFromEditor
        binding.cancelButton.setOneFirePerIntervalClickListener {
            dismiss()
            // Same dismiss and cancel report as back press, but never sends onBackClicked.
            callback?.onLoadingCancel()
        }
        // Tied to the view lifecycle so updates stop once the view is destroyed.
        viewModel.downloadingDialogState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is DownloadingDialogState.Close -> dismiss()
                is DownloadingDialogState.Progress -> setProgress(state.progress)
                is DownloadingDialogState.Started -> setProgress(0)
            }
        }

    }

    private fun setProgress(progress: Int) {
        // The same value feeds both widgets, e.g. 42 sets the bar to 42 and formats number_percent
        // with 42.
        binding.progressNumber.text = getString(R.string.number_percent, progress)
        binding.progressBar.progress = progress
    }

    interface Callback {
        fun onLoadingCancel()
        fun onBackClicked()
    }

    companion object {
        const val TAG = "AutoCutProgressDialog"
        private const val ARG_OPEN_FROM_EDITOR = "isOpenFromEditor"
        /**
         * Keeping the flag in arguments lets it survive fragment recreation, where onCreate reads
         * it again.
         */
        fun newInstance(isOpenFromEditor: Boolean): AutoCutProgressDialog {
            val fragment = AutoCutProgressDialog()
            fragment.arguments = bundleOf(ARG_OPEN_FROM_EDITOR to isOpenFromEditor)
            return fragment
        }
    }

}
