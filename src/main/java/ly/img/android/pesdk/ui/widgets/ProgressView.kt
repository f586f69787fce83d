/*
 * Listens to the state handler while attached. Its export state method shows or hides the view,
 * and its progress method writes the export progress into a child ProgressBar with the id
 * progress.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.MainThread
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import kotlin.math.roundToInt

/** Shown while the source loads or the export runs, with the export's progress. */
open class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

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
    open fun onExportStateChanged(progressState: ProgressState) {
        // Visible while an export runs or data loads, so the same view covers both; only with both
        // false is it GONE, taking no layout space.
        visibility = if (progressState.isExportRunning || progressState.isLoading) VISIBLE else GONE
    }

    @MainThread
    open fun onExportProgressChanged(progressState: ProgressState) {
        // The fraction is scaled to whole percent: 0.456 gives 45.6, which rounds to 46. Without a
        // progress child the call does nothing, and the lookup runs on every update.
        findViewById<ProgressBar?>(R.id.progress)?.progress = (progressState.exportProgress * 100).roundToInt()
    }
}
