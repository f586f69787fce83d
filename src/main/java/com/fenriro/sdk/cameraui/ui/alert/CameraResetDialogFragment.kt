/*
 * Shows a camera reset alert with start-over, reset and optional cancel buttons, built from a
 * parcelable Params bundle. The Builder collects settings and build() packs them as a Params into
 * the fragment's arguments. The fragment reads that Params lazily while it creates the dialog
 * window, fills the views and sizes the window in onStart. Click callbacks are plain properties
 * read when the view is created, so they must be assigned before the view is created.
 */
package com.fenriro.sdk.cameraui.ui.alert

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.fenriro.sdk.cameraui.databinding.CameraResetDialogBinding
import com.fenriro.sdk.core.ui.alert.AlertDialogTitleData

class CameraResetDialogFragment : DialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: CameraResetDialogBinding? = null
    /**
     * These callbacks live only on this instance and are not stored in the arguments, so a
     * recreated fragment starts with the empty defaults.
     */
    var doOnStartOver: () -> Unit = {}
    var doOnReset: () -> Unit = {}
    var doOnCancel: () -> Unit = {}
    var doOnBack: () -> Unit = {}

    /**
     * Read from the arguments on first use and then cached; a missing entry throws rather than
     * showing a half-filled dialog.
     */
    private val params: Params by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable(EXTRA_ALERT_PARAMS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    private val binding: CameraResetDialogBinding
        get() = _binding!!

    /**
     * Dismisses before calling the listener, so the listener runs while the dialog is already
     * closing.
     */
    private fun applyTo(view: TextView, s: String, listener: () -> Unit = {}) {
        view.text = s
        view.setOnClickListener {
            dismiss()
            listener()
        }
    }

    private fun initViews() {
        binding.alertTitleText.text = params.titleData.title
        // An icon id of 0 means no icon, so the title keeps no compound drawable.
        params.titleData.iconResId.takeIf { it != NO_RESOURCE }?.let {
            binding.alertTitleText.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(requireContext(), it),
                null, null
            )
        }

        binding.alertDescriptionText.apply {
            // An empty description hides the text view entirely instead of leaving blank space.
            visibility = if (params.description.isNotEmpty()) View.VISIBLE else View.GONE
            text = params.description
        }

        applyTo(binding.alertStartOverButton, params.startOverButtonText, doOnStartOver)

        applyTo(binding.alertResetButton, params.resetButtonText, doOnReset)

        // A null cancel text hides the cancel button, leaving only the two main actions.
        params.cancelButtonText?.let {
            applyTo(binding.alertCancelButton, it, doOnCancel)
        } ?: run {
            binding.alertCancelButton.visibility = View.GONE
        }
    }

    /**
     * Width comes from the full screen metrics, not the parent view; for example, 1080 px at 85
     * percent gives setLayout(918, WRAP_CONTENT).
     */
    private fun setWidthPercent(percentage: Int) {
        val percent = percentage.toFloat() / 100
        val dm = Resources.getSystem().displayMetrics
        val percentWidth = dm.widthPixels * percent
        dialog?.window?.setLayout(percentWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun Window.setupAlertDialogWindow() {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature only works before content is set, which holds here because this runs
        // while the dialog is created, before the fragment attaches its view.
        requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireActivity(), theme) {
            /**
             * Back always dismisses and runs doOnBack, whatever isCancelable says, because this
             * override does not call the default handling.
             */
            override fun onBackPressed() {
                dismiss()
                this@CameraResetDialogFragment.doOnBack()
            }
        }.apply {
            setCancelable(params.isCancelable)
            setCanceledOnTouchOutside(params.isCanceledOnTouchOutside)
            window?.setupAlertDialogWindow()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = CameraResetDialogBinding.inflate(inflater, container, false).also {
        _binding = it
    }.root

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Sizing waits until onStart, when the dialog window exists.
        setWidthPercent(params.screenWidthPercent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    data class Params(
        val isCancelable: Boolean,
        val isCanceledOnTouchOutside: Boolean,
        val screenWidthPercent: Int,
        val titleData: AlertDialogTitleData,
        val description: String,
        val startOverButtonText: String,
        val resetButtonText: String,
        val cancelButtonText: String?,
    ) : Parcelable {

        /**
         * Fields must be read in exactly the order writeToParcel writes them; booleans travel as 1
         * or 0 ints, and only the cancel text may come back null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readParcelable(Params::class.java.classLoader)!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (isCancelable) 1 else 0)
            parcel.writeInt(if (isCanceledOnTouchOutside) 1 else 0)
            parcel.writeInt(screenWidthPercent)
            parcel.writeParcelable(titleData, flags)
            parcel.writeString(description)
            parcel.writeString(startOverButtonText)
            parcel.writeString(resetButtonText)
            parcel.writeString(cancelButtonText)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Params> {
            override fun createFromParcel(parcel: Parcel): Params {
                return Params(parcel)
            }

            override fun newArray(size: Int): Array<Params?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        const val TAG = "CameraResetDialogFragment"
        private const val EXTRA_ALERT_PARAMS = "EXTRA_ALERT_PARAMS"
        private const val DEFAULT_SCREEN_WIDTH_PERCENT = 85
        private const val NO_RESOURCE = 0

        /**
         * The only route to an instance, used by Builder.build, so the arguments always carry a
         * Params.
         */
        private fun newInstance(args: Params) = CameraResetDialogFragment().apply {
            arguments = bundleOf(EXTRA_ALERT_PARAMS to args)
        }
    }

    class Builder {
        private var isCancelable: Boolean = false
        /**
         * Defaults: not cancelable, but closes on an outside touch, and 85 percent of screen
         * width.
         */
        private var isCanceledOnTouchOutside: Boolean = true
        private var screenWidthPercent = DEFAULT_SCREEN_WIDTH_PERCENT
        private var titleData: AlertDialogTitleData? = null
        private var description: String = ""
        private var startOverButtonText: String = ""
        private var resetButtonText: String = ""
        private var cancelButtonText: String? = null

        /**
         * Throws if setTitleData was never called, because the title is the one required field.
         */
        fun build(): CameraResetDialogFragment {
            val params = Params(
                isCancelable,
                isCanceledOnTouchOutside,
                screenWidthPercent,
                titleData
                    ?: throw IllegalStateException("Title data must be set"),
                description,
                startOverButtonText,
                resetButtonText,
                cancelButtonText
            )
            return newInstance(params)
        }

        fun setTitleData(titleData: AlertDialogTitleData) = apply { this.titleData = titleData }

        fun setDescription(description: String) = apply { this.description = description }

        fun setStartOverButtonText(
            buttonText: String,
            listener: () -> Unit = {}
        ) =
            apply {
                this.startOverButtonText = buttonText
            }

        fun setResetButtonText(
            buttonText: String,
            listener: () -> Unit = {}
        ) = apply { this.resetButtonText = buttonText }

        /**
         * Passing null hides the cancel button in the shown dialog.
         */
        fun setCancelButtonText(
            cancelButtonText: String?,
            listener: () -> Unit = {}
        ) = apply { this.cancelButtonText = cancelButtonText }

        /**
         * Only the outside-touch flag can be changed here; isCancelable keeps its false default.
         */
        fun setCanceledOnTouchOutside(cancelable: Boolean): Builder = apply { this.isCanceledOnTouchOutside = cancelable }
    }
}
