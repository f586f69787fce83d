/*
 * Builds and shows a modal alert dialog with a title (optionally with an icon above it), an
 * optional description, and one or two buttons. The nested Builder gathers the settings and
 * callbacks. Settings go into a Parcelable Params stored in the fragment arguments, while the
 * click callbacks are assigned straight to the fragment's public properties. The dialog window is
 * set up in onCreateDialog, the views are bound in onViewCreated, and the window width is applied
 * in onStart.
 */
package com.fenriro.sdk.core.ui.alert

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.fenriro.sdk.core.ui.databinding.FragmentDialogAlertBinding
import kotlinx.parcelize.Parcelize

internal class EditorAlertDialogFragment : DialogFragment() {

    /**
     * Holds the binding only between onCreateView and onDestroyView, so reading binding outside
     * that span throws.
     */
    private var _binding: FragmentDialogAlertBinding? = null
    private val binding get() = _binding!!

    /**
     * These default to no-ops. Builder sets only the positive and negative callbacks, so doOnBack
     * stays empty unless a caller assigns it directly.
     */
    var doOnPositive: () -> Unit = {}
    var doOnNegative: () -> Unit = {}
    var doOnBack: () -> Unit = {}

    /**
     * Read lazily from the arguments on first use. If no Params were stored under
     * EXTRA_ALERT_PARAMS, this throws IllegalArgumentException.
     */
    private val params: Params by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<Params>(EXTRA_ALERT_PARAMS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Sets the button label and a click handler that dismisses the dialog and then runs the
     * listener.
     */
    private fun applyTo(
        view: TextView,
        text: String,
        listener: () -> Unit = {},
    ) {
        view.text = text
        view.setOnClickListener {
            dismiss()
            listener.invoke()
        }
    }

    private fun initViews() {
        binding.apply {
            val alertParams = params
            val data = alertParams.titleData
            alertTitleText.text = data.title

            val iconResId = data.iconResId
            // Zero means no icon was given; otherwise the drawable is placed above the title text.
            if (iconResId != NO_RESOURCE) {
                alertTitleText.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(requireContext(), iconResId),
                    null,
                    null
                )
            }
            // An empty description hides its view entirely instead of leaving a blank line.
            alertDescriptionText.isVisible = alertParams.description.isNotEmpty()
            alertDescriptionText.text = alertParams.description

            // The positive button is always wired here, even if the branch below later hides it.
            applyTo(alertPositiveButton, alertParams.positiveButtonText, doOnPositive)

            // Without a negative button the single "okay" button replaces the positive one
            val (button, textAndListener) = if (alertParams.negativeButtonText.isNullOrEmpty()) {
                alertNegativeButton.isVisible = false
                alertPositiveButton.isVisible = false
                alertOkayButton.isVisible = true
                alertOkayButton to (alertParams.positiveButtonText to doOnPositive)
            } else {
                alertNegativeButton to (alertParams.negativeButtonText to doOnNegative)
            }
            // Only one applyTo call is needed for whichever button was picked. For example, when
            // negativeButtonText is null, the okay button gets positiveButtonText and
            // doOnPositive.
            applyTo(button, textAndListener.first, textAndListener.second)
        }
    }

    private fun setWidthPercent(percentage: Int) {
        // The width comes from the whole screen's metrics, not the activity's. For example, 1080
        // px at 85 percent gives 0.85 × 1080 = 918 px, with height wrapping the content.
        val rect = Resources.getSystem().displayMetrics.widthPixels
        val percent = percentage.toFloat() / 100
        val dimension = rect * percent
        dialog?.window?.setLayout(dimension.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun setupAlertDialogWindow(window: Window) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature must run before any content is set on the window, and that content is
        // added later.
        window.requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Pressing back always dismisses the dialog and runs doOnBack, whatever value isCancelable
        // has.
        return object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                dismiss()
                doOnBack.invoke()
            }
        }.apply {
            // These two flags come from Params, so they are restored when the fragment is rebuilt
            // from its arguments.
            setCancelable(params.isCancelable)
            setCanceledOnTouchOutside(params.isCanceledOnTouchOutside)
            window?.let(::setupAlertDialogWindow)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FragmentDialogAlertBinding.inflate(inflater, container, false)
            .also { _binding = it }
            .root

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here releases the view hierarchy once the view is destroyed.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // The width is set in onStart because the dialog window exists by then; setLayout would
        // have no effect earlier.
        setWidthPercent(params.screenWidthPercent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Defaults: not cancelable, cancels on outside touch, 85 percent width, no negative button,
     * and empty texts.
     */
    class Builder {

        private var titleData: AlertDialogTitleData? = null
        private var description = ""
        private var isCancelable: Boolean = false
        private var isCanceledOnTouchOutside = true
        private var screenWidthPercent = DEFAULT_SCREEN_WIDTH_PERCENT

        private var negativeButtonText: String? = null
        private var positiveButtonText = ""
        private var doOnNegative: () -> Unit = {}
        private var doOnPositive: () -> Unit = {}

        fun build(): EditorAlertDialogFragment {
            // Throws IllegalStateException if setTitleData was never called.
            val data = checkNotNull(titleData) { "Title data must be set" }
            val params = Params(
                isCancelable = isCancelable,
                isCanceledOnTouchOutside = isCanceledOnTouchOutside,
                screenWidthPercent = screenWidthPercent,
                titleData = data,
                description = description,
                positiveButtonText = positiveButtonText,
                negativeButtonText = negativeButtonText
            )
            // The callbacks are attached to the new instance directly rather than placed in the
            // argument bundle.
            return params.newInstance().also {
                it.doOnPositive = doOnPositive
                it.doOnNegative = doOnNegative
            }
        }

        fun setCancelable(cancelable: Boolean) =
            apply { this.isCancelable = cancelable }

        fun setCanceledOnTouchOutside(cancelable: Boolean) =
            apply { this.isCanceledOnTouchOutside = cancelable }

        fun setDescription(description: String) =
            apply { this.description = description }

        fun setNegativeButtonText(
            negativeButtonText: String?,
            listener: () -> Unit = {},
        ) = apply {
            this.negativeButtonText = negativeButtonText
            this.doOnNegative = listener
        }

        fun setPositiveButtonText(
            buttonText: String,
            listener: () -> Unit = {},
        ) = apply {
            this.positiveButtonText = buttonText
            this.doOnPositive = listener
        }

        /**
         * Out-of-range values are clamped: 30 becomes 50 and 120 becomes 100.
         */
        fun setScreenWidthPercent(@IntRange(from = 50, to = 100) value: Int) =
            apply { screenWidthPercent = value.coerceIn(50, 100) }

        fun setTitleData(titleData: AlertDialogTitleData) =
            apply { this.titleData = titleData }
    }

    /**
     * Parcelize generates the Parcelable code, which lets the settings travel inside the fragment
     * arguments.
     */
    @Parcelize
    data class Params(
        val isCancelable: Boolean,
        val isCanceledOnTouchOutside: Boolean,
        val screenWidthPercent: Int,
        val titleData: AlertDialogTitleData,
        val description: String,
        val positiveButtonText: String,
        val negativeButtonText: String?,
    ) : Parcelable

    companion object {
        const val TAG = "EditorAlertDialogFragment"

        private const val EXTRA_ALERT_PARAMS = "EXTRA_ALERT_PARAMS"
        private const val DEFAULT_SCREEN_WIDTH_PERCENT = 85
        private const val NO_RESOURCE = 0
        private const val LOWEST_SCREEN_WIDTH_PERCENT = 50L
        private const val HIGHEST_SCREEN_WIDTH_PERCENT = 100L

        /**
         * Wraps the receiver Params in a new fragment's arguments under EXTRA_ALERT_PARAMS, which
         * is where the lazy params property reads them from.
         */
        private fun Params.newInstance(): EditorAlertDialogFragment =
            EditorAlertDialogFragment()
                .apply {
                    arguments = bundleOf(EXTRA_ALERT_PARAMS to this@newInstance)
                }
    }
}
