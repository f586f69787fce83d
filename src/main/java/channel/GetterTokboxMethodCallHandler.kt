/*
 * Sends each method-channel call, by name, to the GetterTokboxViewController and answers with what
 * it returns. publish, updateDebugStats and disconnect answer null. Only switchCamera catches an
 * exception, and it turns a CameraAccessException into a channel error. Any other exception the
 * controller throws is not caught here. A method name that is not listed gets notImplemented.
 */
package channel

import android.hardware.camera2.CameraAccessException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.galrino.getter.getter_tokbox.controller.GetterTokboxViewController

/**
 * The Dart side's calls on getter_tokbox_method_channel_<viewId>, each handed to the view's
 * controller; the reply is what the controller returns.
 */
class GetterTokboxMethodCallHandler(private val controller: GetterTokboxViewController) :
    MethodChannel.MethodCallHandler {

    /**
     * Each branch calls result once when the controller returns. A new branch must also call
     * success, error or notImplemented, or the Dart call never completes.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "checkViewId" -> result.success(controller.checkViewId(call))
            "connect" -> result.success(controller.doConnect(call))
            "publish" -> {
                controller.doPublish()
                result.success(null)
            }
            "toggleAudio" -> result.success(controller.toggleAudio())
            "toggleMirror" -> result.success(controller.toggleMirror())
            "toggleEffect" -> result.success(controller.toggleEffect())
            "loadEffect" -> result.success(controller.loadEffect(call))
            "switchCamera" -> try {
                result.success(controller.switchCamera())
            } catch (e: CameraAccessException) {
                result.error("CameraAccessException", e.message, null)
            }
            "startScreenSharing" -> result.success(controller.startScreenSharing(call))
            "stopScreenSharing" -> result.success(controller.stopScreenSharing())
            "updateDebugStats" -> {
                controller.updateDebugStats(call)
                result.success(null)
            }
            "handleValue" -> result.success(controller.handleValue(call))
            "pause" -> result.success(controller.pauseSession())
            "resume" -> result.success(controller.resumeSession())
            "disconnect" -> {
                controller.disconnect()
                result.success(null)
            }
            "dispose" -> result.success(controller.dispose())
            else -> result.notImplemented()
        }
    }
}
