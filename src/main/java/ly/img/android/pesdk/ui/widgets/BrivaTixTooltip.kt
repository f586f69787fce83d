package ly.img.android.pesdk.ui.widgets

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** A label shown over a view while it is dragged (the time of the audio start, ...). */
class BrivaTixTooltip private constructor(private val root: ViewGroup, private val anchor: View) {

    private val label = TextView(anchor.context).apply {
        setTextColor(0xFFFFFFFF.toInt())
        setBackgroundColor(0xCC000000.toInt())
    }

    init {
        root.addView(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun update(text: String) {
        label.text = text
    }

    /** Places the tooltip at the point of the anchor view. */
    fun updatePos(x: Float, y: Float) {
        val anchorPos = IntArray(2).also { anchor.getLocationInWindow(it) }
        val rootPos = IntArray(2).also { root.getLocationInWindow(it) }
        label.x = anchorPos[0] - rootPos[0] + x
        label.y = anchorPos[1] - rootPos[1] + y
    }

    fun remove() = root.removeView(label)

    companion object {
        /** Shows the tooltip with the text in the anchor's root view. */
        @JvmStatic
        fun showIn(anchor: View, text: String): BrivaTixTooltip? {
            val root = anchor.rootView as? ViewGroup ?: return null
            return BrivaTixTooltip(root, anchor).also { it.update(text) }
        }
    }
}
