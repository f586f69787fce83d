package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas

import androidx.annotation.AnyThread
import androidx.annotation.CallSuper
import androidx.annotation.Keep
import androidx.annotation.MainThread

import ly.img.android.PESDK
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerBindable
import ly.img.android.pesdk.backend.views.UIOverlayDrawer

/**
 * Base class for layers, with callbacks for attaching, activating and drawing the UI.
 */
abstract class LayerBase @Keep constructor(stateHandler: StateHandler) : UIOverlayDrawer, LayerI, StateHandlerBindable {
    /**
     * Looked up once from the stateHandler in place at first access. Replacing stateHandler later
     * does not change it.
     */
    val showState: EditorShowState by lazy { this.stateHandler.getStateModel(EditorShowState::class.java) }

    override var stateHandler = stateHandler
        @AnyThread set

    private var willDrawUi = false
    protected var isAttached = false
    protected var isEnabled = false
    /**
     * Read once at construction and not updated afterwards.
     */
    protected var uiDensity = PESDK.getAppResource().displayMetrics.density

    override fun getWillDrawUi() = willDrawUi

    /**
     * Call this to ask the UIOverlayDrawer to redraw the onDrawUi of this Layer
     */
    @AnyThread
    fun postInvalidateUi() {
        showState.triggerUiOverlayRedraw()
    }

    /**
     * Called to notify you that the UiOverlayDrawer will draw
     */
    @CallSuper
    @MainThread
    override fun onActivated() {
        isEnabled = true
    }

    /**
     * Called from [onAttached] before the layer registers for settings events.
     */
    @Keep
    @CallSuper
    open fun onAttachedToUI(stateHandler: StateHandler) {

    }

    /**
     * Called to notify you that the UiOverlayDrawer is attached to the view.
     */
    @CallSuper
    override fun onAttached(): Boolean {
        // Calling this again while attached does nothing and returns false.
        if (!isAttached) {
            isAttached = true
            onAttachedToUI(stateHandler)
            // onAttachedToUI runs before registering, so setup there is finished before any
            // settings event arrives.
            stateHandler.registerSettingsEventListener(this)
            return true
        }
        return false
    }

    /**
     * Called to notify you that the the UiOverlayDrawer is not enabled anymore
     */
    @CallSuper
    @MainThread
    override fun onDeactivated() {
        isEnabled = false
    }

    /**
     * Called to notify you that the UiOverlayDrawer got detached form the view and should cleanup here
     */
    @CallSuper
    override fun onDetached(): Boolean {
        if (isAttached) {
            isAttached = false
            // Teardown runs in the reverse order of attaching: events stop before onDetachedFromUI
            // runs.
            stateHandler.unregisterSettingsEventListener(this)
            onDetachedFromUI(stateHandler)
            return true
        }
        return false
    }

    override fun onDrawUI(canvas: Canvas) {
    }

    /**
     * Will be called when the view change size
     */
    override fun onSizeChanged(width: Int, height: Int) {
    }

    /**
     * Called to notify you that this view will not listen any longer to ui events and they should be cleanup.
     */
    @Keep
    @CallSuper
    open fun onDetachedFromUI(stateHandler: StateHandler) {

    }


    /**
     * Set whether this layer draws UI; if true, a render also requests a redraw of the UI.
     * If you have a state witch changes will have no effect to how your layer is drawn set this false.
     * Default is false
     */
    open fun setWillDrawUi(willDrawUi: Boolean) {
        this.willDrawUi = willDrawUi
    }
}
