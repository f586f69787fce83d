/*
 * Inflates its dialog layout into itself, wires three click targets to one answer path, and is
 * added to a root view by show. Answering removes it from its parent and then reports true or
 * false to the listener.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.MainThread
import ly.img.android.pesdk.ui.R

/** A question shown over the UI with an agree and a disagree button. */
class ConfirmPopupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until setListener is called; an answer given without a listener still removes the
     * popup.
     */
    private var listener: ((Boolean) -> Unit)? = null

    init {
        View.inflate(context, R.layout.brivatix_popup_confirm_dialog, this)
        requireViewById<View>(R.id.agreeButton).setOnClickListener { answer(true) }
        requireViewById<View>(R.id.disagreeButton).setOnClickListener { answer(false) }
        // Tapping the background counts as disagree, the same as the disagree button.
        requireViewById<View>(R.id.notificationBackground).setOnClickListener { answer(false) }
    }

    /**
     * Returns the popup itself so setListener and show can be chained.
     */
    fun setListener(listener: (result: Boolean) -> Unit): ConfirmPopupView {
        this.listener = listener
        return this
    }

    private fun answer(result: Boolean) {
        (parent as? ViewGroup)?.removeView(this)
        listener?.invoke(result)
    }

    /** Adds the popup to the root view, which has to be a ViewGroup. */
    @MainThread
    fun show(rootView: View, title: String, content: String, agree: String, disagree: String) {
        // Texts are set before the popup is added; rootView must be a ViewGroup, or the cast
        // throws ClassCastException.
        requireViewById<TextView>(R.id.titleText).text = title
        requireViewById<TextView>(R.id.contentText).text = content
        requireViewById<TextView>(R.id.agreeButton).text = agree
        requireViewById<TextView>(R.id.disagreeButton).text = disagree
        (rootView as ViewGroup).addView(this)
    }
}
