/*
 * Keeps two flags, exporting and loading, which its export and loading state methods update from
 * ProgressState. It intercepts every touch while either flag is set, so its children receive none,
 * and it is registered with the state handler only while attached.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.annotation.MainThread
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** The editor's root view; it takes no touches while the source loads or the export runs. */
open class EditorRootView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val stateHandler: StateHandler by lazy { StateHandler.findInViewContext(context) }
    /**
     * Both flags start false, so touches pass through until a state method sets one.
     */
    private var exporting = false
    private var loading = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateHandler.registerSettingsEventListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler.unregisterSettingsEventListener(this)
    }

    /**
     * Marked for the main thread, the same thread on which onInterceptTouchEvent reads the flags.
     */
    @MainThread
    open fun onExportStateChanged(progressState: ProgressState) {
        exporting = progressState.isExportRunning
    }

    @MainThread
    open fun onLoadingDataStateChanged(progressState: ProgressState) {
        loading = progressState.isLoading
    }

    /**
     * Returning true takes the gesture away from the children; for example, loading set with
     * exporting clear still blocks, and only with both flags false does FrameLayout's default
     * decide.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = exporting || loading || super.onInterceptTouchEvent(ev)
}
