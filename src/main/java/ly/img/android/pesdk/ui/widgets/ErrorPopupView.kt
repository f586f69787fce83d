package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.MainThread
import ly.img.android.pesdk.ui.R

/**
 * This ia an view wer will show in front of all ui things. This view will present ere
 * an error message to user.
 */
class ErrorPopupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var viewGroup: ViewGroup? = null
    private var listener: Listener? = null

    /**
     * Listen for result of the popup
     */
    fun interface Listener {
        /**
         * Will be called when the confirm button or the background has been pressed.
         */
        fun onConfirmPopupResult(result: Boolean)
    }

    /**
     * Both the button and the background report true, so this view never passes false to the
     * listener.
     */
    private val agreeClick = OnClickListener {
        listener?.onConfirmPopupResult(true)
        dismiss()
    }

    init {
        View.inflate(context, R.layout.brivatix_popup_error_dialog, this).apply {
            findViewById<View>(R.id.agreeButton)!!.setOnClickListener(agreeClick)
            findViewById<View>(R.id.notificationBackground)!!.setOnClickListener(agreeClick)
        }

    }

    @MainThread
    private fun dismiss() {
        viewGroup?.removeView(this)
        // Clearing the container lets a later show() attach the popup again.
        viewGroup = null
    }

    /**
     * Add a [Listener] for a result.
     *
     * @param listener the listener will called if something happen on this dialog
     */
    fun setListener(listener: Listener?): ErrorPopupView {
        this.listener = listener
        return this
    }

    /**
     * Add a [Listener] for a result.
     *
     * @param listener the listener will called if something happen on this dialog
     */
    fun setListener(listener: (result: Boolean) -> Unit): ErrorPopupView {
        this.listener = Listener { listener(it) }
        return this
    }


    /**
     * Show the dialog. The view will be added to rootView, which has to be a [ViewGroup].
     * Does nothing if the dialog is already shown.
     */
    @MainThread
    fun show(title: String, content: String, rootView: View) {
        // A second call while the popup is attached is ignored, so title and content are not
        // updated until it has been dismissed.
        if (viewGroup != null) return

        // Throws ClassCastException if rootView is not a ViewGroup.
        val container = rootView as ViewGroup

        findViewById<TextView?>(R.id.titleText)?.text = title
        findViewById<TextView?>(R.id.contentText)?.text = content

        id = ly.img.android.R.id.confirmDialogId

        container.addView(this)

        viewGroup = container

        // Reset to transparent on every show so the 300 ms fade always runs from 0 to 1.
        alpha = 0F
        AnimatorSet().also {
            it.playTogether(ObjectAnimator.ofFloat(this, "alpha", this.alpha, 1f))
            it.duration = 300
        }.start()
    }
}
