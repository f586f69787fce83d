/*
 * Slides and fades a frame in and out, tracking the state in isExpanded.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A panel that shows its content when expanded and hides it when collapsed. */
open class ExpandableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    var isExpanded = false
        private set

    fun expand() {
        // The flag flips at once, before the 300 ms animation ends, so it reports the target
        // state.
        isExpanded = true
        animate().translationY(0f).alpha(1f).withStartAction { visibility = VISIBLE }.setDuration(300).start()
    }

    fun collapse() {
        isExpanded = false
        // The view slides down by its own height and becomes invisible only when the fade ends; a
        // zero height gives no slide.
        animate().translationY(height.toFloat()).alpha(0f).withEndAction { visibility = INVISIBLE }.setDuration(300).start()
    }
}
