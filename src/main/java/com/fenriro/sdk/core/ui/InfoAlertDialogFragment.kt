/*
 * Shows a single-button informational dialog. Callers set the message, button title, callbacks and
 * outside-touch flag before it is shown, and onViewCreated copies them into the inflated binding.
 * The allow button runs allowButtonAction, then dismisses. The back key dismisses, then runs
 * actionOnBack.
 */
package com.fenriro.sdk.core.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.fenriro.sdk.core.ui.databinding.FragmentDialogInfoAlertBinding
import com.fenriro.sdk.core.ui.ext.setupAlertDialogWindow

class InfoAlertDialogFragment : DialogFragment() {

    private var _binding: FragmentDialogInfoAlertBinding? = null
    /**
     * Throws if read outside the span from onCreateView to onDestroyView, when _binding is null.
     */
    private val binding get() = _binding!!

    var message: String = ""
    var allowButtonAction: (() -> Unit) = {}
    var actionOnBack: (() -> Unit) = {}
    var allowButtonTitle: String = ""
    var canceledOnTouchOutside: Boolean = true

    /**
     * Reads the public fields once, so changes made after the view exists are not shown.
     */
    private fun initViews() {
        binding.alertDescriptionText.text = message

        binding.allowButton.text = allowButtonTitle
        binding.allowButton.setOnClickListener {
            allowButtonAction.invoke()
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                dismiss()
                actionOnBack()
            }
        }.apply {
            setCanceledOnTouchOutside(canceledOnTouchOutside)
            this.window?.setupAlertDialogWindow()
            // Resolves to the fragment's isCancelable, not the Dialog's; back presses still close
            // the dialog through the overridden onBackPressed.
            isCancelable = false
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDialogInfoAlertBinding.inflate(inflater, container, false)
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

    companion object {
        const val TAG = "InfoAlertDialogFragment"
    }
}
