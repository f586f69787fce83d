package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerContext

/** A recycler view of the editor UI: it reaches the StateHandler and gets its events while attached. */
open class BrivaTixUiRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle), StateHandlerContext {

    override fun getStateHandler(): StateHandler = StateHandler.findInViewContext(context)

    /** The view is attached: it gets the StateHandler's events from now on. */
    open fun onAttachedToUI(handler: StateHandler?) {}

    open fun onDetachedFromUI(handler: StateHandler?) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val handler = if (isInEditMode) null else stateHandler
        onAttachedToUI(handler)
        handler?.registerSettingsEventListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val handler = if (isInEditMode) null else stateHandler
        handler?.unregisterSettingsEventListener(this)
        onDetachedFromUI(handler)
    }
}
