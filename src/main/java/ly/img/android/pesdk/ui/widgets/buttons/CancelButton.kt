/*
 * An image button that cancels the open tool, or sends the close notification when the ground tool
 * is showing. It holds the menu state only while attached to a window. onToolChanged shows the
 * button for a cancelable tool or for the ground tool and hides it for any other tool. A click
 * passes the held menu state to clickCancel, which does nothing when that state is null.
 */
package ly.img.android.pesdk.ui.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.MainThread
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.ImageSourceView

/** Cancels the current tool, or on the main menu closes the editor. */
open class CancelButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageSourceView(context, attrs, defStyleAttr), View.OnClickListener {

    private var menuState: UiStateMenu? = null

    init {
        setImageSource(ImageSource.create(R.drawable.brivatix_icon_cancel))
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
        menuState = null
    }

    @MainThread
    open fun onToolChanged() {
        val tool = menuState?.currentTool ?: return
        // While the current tool's view is not attached, the visibility keeps its last value.
        if (tool.isAttached) visibility = if (tool.isCancelable() || menuState?.currentPanelData?.id == menuState?.groundToolId) VISIBLE else GONE
    }

    override fun onClick(v: View) = clickCancel(menuState)
}

internal fun clickCancel(menuState: UiStateMenu?) {
    val menu = menuState ?: return
    // The ground tool has nothing to cancel, so a click there asks to close; any other panel gets
    // a cancel.
    if (menu.groundToolId == menu.currentPanelData?.id) menu.notifyCloseClicked() else menu.notifyCancelClicked()
}
