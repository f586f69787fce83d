/*
 * The text form of the cancel button. It shows the cancel label and follows the same rules as
 * CancelButton: it holds the menu state only while attached, shows itself for a cancelable tool or
 * the ground tool, and sends clicks through the shared clickCancel.
 */
package ly.img.android.pesdk.ui.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.MainThread
import androidx.appcompat.widget.AppCompatTextView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiStateMenu

/** The cancel button as text. */
open class CancelTextButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr), View.OnClickListener {

    private var menuState: UiStateMenu? = null

    init {
        setText(R.string.pesdk_editor_cancel)
        setOnClickListener(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val stateHandler = StateHandler.findInViewContext(context)
        stateHandler.registerSettingsEventListener(this)
        menuState = stateHandler[UiStateMenu::class]
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        StateHandler.findInViewContext(context).unregisterSettingsEventListener(this)
        // Dropped on detach, so a click while detached passes null and clickCancel returns without
        // notifying.
        menuState = null
    }

    @MainThread
    open fun onToolChanged() {
        val tool = menuState?.currentTool ?: return
        if (tool.isAttached) visibility = if (tool.isCancelable() || menuState?.currentPanelData?.id == menuState?.groundToolId) VISIBLE else GONE
    }

    override fun onClick(v: View) = clickCancel(menuState)
}
