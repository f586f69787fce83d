/*
 * A text view that, on entering or leaving a menu state, reads the current panel's id from the
 * state handler and shows the app string resource with that name. It is registered with the state
 * handler only while attached.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.MainThread
import androidx.appcompat.widget.AppCompatTextView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu

/** Shows the title of the current tool: the string resource named like the tool's id, if any. */
open class BrivaTixTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Resolved from the view's context on first use, which is the first attach, not in the
     * constructor.
     */
    private val stateHandler: StateHandler by lazy { StateHandler.findInViewContext(context) }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateHandler.registerSettingsEventListener(this)
    }

    /**
     * Unregisters in step with the registration in onAttachedToWindow, so attach and detach pair
     * up.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler.unregisterSettingsEventListener(this)
    }

    @MainThread
    open fun onMenuStateEnter() = showTitle()

    @MainThread
    open fun onMenuStateLeave() = showTitle()

    private fun showTitle() {
        // With no current panel data the method returns early and the previous title stays.
        val toolId = stateHandler[UiStateMenu::class].currentPanelData?.id ?: return
        // getIdentifier returns 0 when no string of that name exists; for example, an id of
        // transform with no string named transform gives an empty title.
        val titleRes = resources.getIdentifier(toolId, "string", context.packageName)
        text = if (titleRes != 0) resources.getString(titleRes) else ""
    }
}
