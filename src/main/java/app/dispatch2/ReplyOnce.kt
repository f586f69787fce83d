/*
 * Wraps a Flutter method call's result so that only the first success or error is delivered. Each
 * reply is posted to a Handler on the main looper.
 */
package app.dispatch2

import android.os.Handler
import android.os.Looper

import app.dispatch.ResultTask

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ReplyOnce(val call: MethodCall, val result: MethodChannel.Result) {
    /**
     * Set before posting, so any later success or error on this instance is silently dropped.
     */
    var replied = false

    fun success(value: Any?) {
        if (replied) return
        replied = true

        mainHandler.post(
            ResultTask(
                result,
                value,
                3
            )
        )
    }

    fun error(code: String, message: String?, details: Any?) {
        if (replied) return
        replied = true

        mainHandler.post(
            DispatchTask(
                result,
                code,
                message,
                details,
                0
            )
        )
    }

    companion object {
        val mainHandler: Handler =
            Handler(Looper.getMainLooper())
    }

    init {
        mainHandler.hasMessages(0)
    }
}
