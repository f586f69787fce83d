package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A sheet over the tool panel that opens to show its grid and closes again. */
open class DraggableExpandView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    var isOpen = false
        private set

    fun open() {
        isOpen = true
        visibility = VISIBLE
        animate().translationY(0f).setDuration(300).start()
    }

    fun close() {
        isOpen = false
        animate().translationY(height.toFloat()).setDuration(300).start()
    }
}
