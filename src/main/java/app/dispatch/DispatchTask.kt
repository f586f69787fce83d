/*
 * Runs one of four actions picked by an integer kind, using two captured values: running a wrapped
 * Runnable, replying on a Flutter method channel in two ways, or giving a timeline view new
 * frames. Any other kind does nothing.
 */
package app.dispatch

import android.graphics.Bitmap
import android.util.LongSparseArray
import com.obreza.video.edit.view.TimeLineView
import io.flutter.plugin.common.MethodChannel

// Runnable whose work is selected by kind; first and second are the captured values.
class DispatchTask : Runnable {
    val kind: Int
    val first: Any?
    val second: Any?

    constructor(first: Any?, second: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    override fun run() {
        when (kind) {
            // Kind 0 ignores first and simply runs second.
            0 -> (second as Runnable).run()
            3 -> {
                val result = first as MethodChannel.Result
                try {
                    // An IllegalStateException from success is swallowed, so run still returns
                    // normally.
                    result.success(second)
                } catch (e: IllegalStateException) {
                    // ignored
                }
            }
            14 -> {
                val view = first as TimeLineView
                @Suppress("UNCHECKED_CAST")
                view.frames = second as LongSparseArray<Bitmap>
                // Invalidate after the assignment so the view redraws with the new bitmaps.
                view.invalidate()
            }
            // Unlike kind 3, nothing is caught here, and second must be a String.
            15 -> (first as MethodChannel.Result).success(second as String)
        }
    }
}
