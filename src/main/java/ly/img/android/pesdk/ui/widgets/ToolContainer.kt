/*
 * Hosts the views of the tools on the menu state's tool stack. While the container is attached to
 * a window it is registered for settings events. onToolStackChanged attaches each stacked panel
 * whose view is not yet attached to this container.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.MainThread
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu

/** Holds the views of the tools on the menu state's stack; a tool opened is attached here. */
open class ToolContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Resolved on first use, which is onAttachedToWindow, so the view context is only searched
     * once the view is in a window.
     */
    private val stateHandler: StateHandler by lazy { StateHandler.findInViewContext(context) }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateHandler.registerSettingsEventListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler.unregisterSettingsEventListener(this)
    }

    @MainThread
    open fun onToolStackChanged(menuState: UiStateMenu) {
        for (panel in menuState.toolStack) {
            if (!panel.isAttached) panel.attach(this)
        }
    }
}
