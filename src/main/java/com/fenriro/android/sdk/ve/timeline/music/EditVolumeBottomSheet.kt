/*
 * Shows a bottom sheet where the user sets a volume percentage with a seek bar and reports every
 * step to a Callback. newInstance stores the starting volume and an availability flag in the
 * arguments, and the lazy properties read them back. When the dialog shows, onDialogShow fixes the
 * sheet's height, then initViews wires the buttons and seek bar and calls handleControlsState to
 * apply the starting state. The binding exists from onCreateView to onDestroyView, and the
 * callback from onAttach to onDetach. Close and cancel report the starting volume only when
 * available, and Done reports nothing.
 */
package com.fenriro.android.sdk.ve.timeline.music

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.os.bundleOf
import com.fenriro.android.sdk.ve.timeline.databinding.FragmentEditVolumeBinding
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fenriro.android.sdk.ve.timeline.R.string as StringIds
import com.fenriro.android.sdk.ve.timeline.R.id as ViewIds

class EditVolumeBottomSheet : BottomSheetDialogFragment() {

    companion object {

        private const val EXTRA_VOLUME = "EXTRA_VOLUME"
        private const val EXTRA_AVAILABLE = "EXTRA_AVAILABLE"

        fun newInstance(volume: Int, available: Boolean): EditVolumeBottomSheet =
            EditVolumeBottomSheet().apply {
                arguments = bundleOf(
                    EXTRA_VOLUME to volume,
                    EXTRA_AVAILABLE to available
                )
            }
    }

    /**
     * A missing argument reads as false; NONE mode skips locking, so read this from one thread
     * only.
     */
    private val available: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getBoolean(EXTRA_AVAILABLE, false)
    }
    /**
     * Holds the volume at opening and is never updated by seek bar moves, so onClose can hand back
     * the value to restore; a missing argument reads as 0.
     */
    private val volume: Int by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getInt(EXTRA_VOLUME)
    }

    private var callback: Callback? = null
    /**
     * Non-null only between onCreateView and onDestroyView; each binding!! below throws outside
     * that window.
     */
    private var binding: FragmentEditVolumeBinding? = null

    // Expands the sheet to its full height, locks dragging and sets up the controls
    private fun onDialogShow(dialog: BottomSheetDialog) {
        dialog.apply {
            findViewById<View>(ViewIds.design_bottom_sheet)?.also {
                val bottomSheetBehavior = BottomSheetBehavior.from(it)
                // A peek height equal to the measured height shows the whole sheet when collapsed,
                // and turning off dragging stops it from being swiped away past Close and Done.
                bottomSheetBehavior.peekHeight = it.measuredHeight
                bottomSheetBehavior.isDraggable = false
            }
        }
        initViews()
    }

    /**
     * Setting progress fires the listener from initViews only when the value changes: for volume
     * 70 the listener gets 70 and forwards onVolumeChanged(70), but for volume 0 it does not fire,
     * so the text is set directly here.
     */
    fun handleControlsState() {
        with(binding!!) {
            volumeSeekBar.isEnabled = available
            volumeSeekBar.progress = volume
            volumeValueView.isEnabled = available
            volumeTitleView.isEnabled = available
            showVolumeText(volume)
        }
    }

    fun initViews() {
        with(binding!!) {
            volumeCloseButton.setOneFirePerIntervalClickListener {
                // When unavailable, null is sent because there is no volume to restore.
                callback?.onClose(if (available) volume else null)
                dismiss()
            }
            volumeDoneButton.setOneFirePerIntervalClickListener {
                callback?.onDone()
                dismiss()
            }
            volumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // fromUser is ignored, so programmatic changes such as the initial progress also
                // reach onVolumeChanged.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    showVolumeText(progress)
                    callback?.onVolumeChanged(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    callback?.onTrackingChanged(true)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    callback?.onTrackingChanged(false)
                }
            })
            // Runs after the listener is registered, so the starting progress is shown through the
            // same path as user changes.
            handleControlsState()
        }
    }

    private fun showVolumeText(progress: Int) {
        binding!!.volumeValueView.text = getString(StringIds.number_percent, progress)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback comes from the parent fragment first, then from the host context
        callback = when {
            // If neither the parent fragment nor the context implements Callback, the failure is
            // logged and the callback stays null, so every callback?. call becomes a no-op.
            parentFragment is Callback -> parentFragment as Callback
            this.context !is Callback -> {
                Log.wtf(
                    javaClass.simpleName,
                    getContext()?.run { "Can not get ${Callback::class.java.simpleName} callback" }
                        ?: "Fragment not attached to host")
                null
            }
            else -> this.context as Callback
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the dialog fragment places the root view itself.
        binding = FragmentEditVolumeBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return BottomSheetDialog(requireContext(), theme).apply {
            // Outside touches do not dismiss the sheet, and Back acts as Close, so leaving it
            // always goes through Close or Done and their callbacks.
            setCanceledOnTouchOutside(false)
            // The listener runs after the dialog is shown, so the sheet view has a measured height
            // for onDialogShow.
            setOnShowListener { onDialogShow(this) }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Reports the same value as the Close button but does not call dismiss, since cancelling
        // already closes the dialog.
        callback?.onClose(if (available) volume else null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        // Cleared before super so no callback call reaches the old host once detaching starts.
        callback = null
        super.onDetach()
    }

    /**
     * onTrackingChanged is true when a touch on the seek bar starts and false when it ends;
     * onClose gets the starting volume, or null when unavailable.
     */
    interface Callback {

        fun onVolumeChanged(progress: Int)

        fun onTrackingChanged(tracking: Boolean)

        fun onDone()

        fun onClose(savedValue: Int?)
    }
}
