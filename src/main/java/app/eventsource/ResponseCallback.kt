/*
 * Adapts an OkHttp asynchronous Callback to a Flutter MethodChannel.Result, posting each reply
 * through the given Handler. A response yields a map of status code and body text. A transport
 * failure or a body read failure yields error E_ERRORCODE_914.
 */
package app.eventsource

import android.os.Handler
import io.flutter.plugin.common.MethodChannel
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class ResponseCallback(
    private val handler: Handler,
    private val result: MethodChannel.Result,
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        handler.post { result.error("E_ERRORCODE_914", "Network error", e.message) }
    }

    override fun onResponse(call: Call, response: Response) {
        val retVal = HashMap<String, Any?>()
        retVal["code"] = response.code
        retVal["body"] = try {
            response.body!!.string()
        } catch (e: IOException) {
            handler.post { result.error("E_ERRORCODE_914", "Network error", e.message) }
            // Returning here keeps a second reply from being sent.
            return
        }
        handler.post { result.success(retVal) }
    }
}
