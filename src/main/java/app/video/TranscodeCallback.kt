/*
 * Answers the Flutter result of one trim: success is answered on the UI thread, the first failure
 * retries at reduced size, and a further failure answers null.
 */
package app.video

import app.composer.TranscodeListener
import app.dispatch.DispatchTask
import io.flutter.plugin.common.MethodChannel

class TranscodeCallback(
    val plugin: VideoEditorPlugin,
    val result: MethodChannel.Result,
    val outputPath: String,
    val inputPath: String,
    val startTime: Int,
    val endTime: Int
) : TranscodeListener {
    override fun onCompleted() {
        plugin.activity.runOnUiThread(DispatchTask(result, outputPath, 15))
    }

    override fun onFailed(exception: Exception?) {
        // scaleFlag lives on the plugin: 0 becomes 1 and the retry starts scaled, while 1 becomes
        // 2 and the call gives up.
        if (++plugin.scaleFlag > 1) {
            // The trim gave no file: answered with null, as a missing input is.
            plugin.activity.runOnUiThread { result.success(null) }
        } else {
            plugin.startTranscode(inputPath, outputPath, startTime, endTime, result)
        }
    }

    override fun onProgress(progress: Double) {}
}
