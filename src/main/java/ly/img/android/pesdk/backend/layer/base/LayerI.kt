package ly.img.android.pesdk.backend.layer.base

import ly.img.android.pesdk.utils.TransformedMotionEvent

/** A layer of the editor's stage, as the stage drives it. */
interface LayerI {
    val isSelectable: Boolean

    /** Returns true if this call attached the layer. */
    fun onAttached(): Boolean

    /** Returns true if this call detached the layer. */
    fun onDetached(): Boolean

    fun onActivated()

    fun onDeactivated()

    fun onSizeChanged(width: Int, height: Int)

    fun onMotionEvent(event: TransformedMotionEvent)

    fun doRespondOnClick(event: TransformedMotionEvent): Boolean
}
