/*
 * Shows a dialog that offers to delete one caption, delete all captions, or cancel, and reports
 * the choice to a Callback resolved in onAttach. The parent fragment is tried first and then the
 * host context. If neither implements Callback, the failure is logged and every button only
 * dismisses the dialog.
 */
package com.fenriro.android.sdk.ve.timeline.captions

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenriro.android.sdk.ve.timeline.databinding.CaptionsDeleteDialogFragmentBinding
import com.fenriro.sdk.core.ui.BaseDialogFragment

class CaptionsDeleteDialog : BaseDialogFragment() {

    interface Callback {
        fun onDeleteCaption()
        fun onDeleteAllCaptions()
    }

    private var binding: CaptionsDeleteDialogFragmentBinding? = null

    private var callback: Callback? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because binding is null.
     */
    private val ui: CaptionsDeleteDialogFragmentBinding
        get() = binding!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = if (parentFragment is Callback) {
            parentFragment as Callback
        } else if (getContext() is Callback) {
            getContext() as Callback
        } else {
            // The logged message tells a missing host context apart from a host that does not
            // implement Callback.
            Log.wtf(javaClass.simpleName, if (getContext() == null) {
                "Fragment not attached to host"
            } else {
                "Can not get ${Callback::class.java.simpleName} callback"
            })
            null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CaptionsDeleteDialogFragmentBinding.inflate(inflater, container, false)
        return ui.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be released while the fragment instance
        // lives on.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ui.cancelButton.setOnClickListener(::onCloseClick)
        ui.deleteAllButton.setOnClickListener(::onDeleteClick)
        // deleteSelectedButton deletes the selected caption; deleteAllButton deletes them all.
        ui.deleteSelectedButton.setOnClickListener(::onKeepClick)
    }

    private fun onCloseClick(view: View) {
        dialog?.dismiss()
    }

    /**
     * Bound to deleteAllButton; the callback is told before the dialog is dismissed.
     */
    private fun onDeleteClick(view: View) {
        callback?.onDeleteAllCaptions()
        dialog?.dismiss()
    }

    /**
     * Bound to deleteSelectedButton, so this handler requests deletion of the single caption.
     */
    private fun onKeepClick(view: View) {
        callback?.onDeleteCaption()
        dialog?.dismiss()
    }

    companion object
}
