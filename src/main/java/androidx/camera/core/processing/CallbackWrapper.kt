package androidx.camera.core.processing

import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import androidx.activity.ComponentActivity

import callbacks.ResultConsumer

import com.obreza.video.edit.TrimmerActivity

import java.util.Random

import org.obreza.GApplication
import org.obreza.MainActivity
import org.obreza.bridge.PendingCallbacks
import org.obreza.bridge.ResultReplier

import trimming.TrimArguments
import trimming.TrimCallback
import trimming.TrimResult

/**
 * Shared callback object; [kind] selects which of the wrapped operations runs on the captured
 * arguments. The app creates it with kind 15, the outcome of trimVideo's permission request.
 */
class CallbackWrapper(
    val replyTarget: Any?,
    val hostActivity: Any?,
    val kind: Int,
    val trimVideoInput: Any?
) : ResultConsumer<Any?> {
    // Called with the outcome of the permission request that precedes opening the video trimmer.
    override fun accept(o: Any?) {
        // A null outcome throws here, because the cast is to a non-null Boolean.
        val granted = o as Boolean
        val replier = replyTarget as ResultReplier
        if (granted) {
            val callback = TrimCallback(replier)
            val pending = PendingCallbacks.entries
            // The code is in 0 to 9999. The callback is stored under it, and the same code is
            // passed to startActivityForResult.
            callback.requestCode = Random().nextInt(10000)
            pending.put(callback.requestCode, callback)

            val arguments = trimVideoInput as TrimArguments
            // A null or empty URI string is sent as a null extra. The path is always passed as
            // given.
            val videoUri = if (!TextUtils.isEmpty(arguments.videoUri)) Uri.parse(arguments.videoUri) else null
            val videoPath = arguments.videoPath
            // hostActivity must be a MainActivity, because it both starts the trimmer and receives
            // the result.
            val activity: ComponentActivity = hostActivity as MainActivity

            val intent = Intent(activity, TrimmerActivity::class.java)
            intent.putExtra("EXTRA_VIDEO_URI", videoUri)
            intent.putExtra("EXTRA_VIDEO_PATH", videoPath)
            // The app's FileProvider authority, as installApk names it.
            intent.putExtra("EXTRA_AUTHORITY", activity.packageName + ".fileprovider")
            if (callback.requestCode == -1) {
                callback.requestCode = Random().nextInt(10000)
            }
            activity.startActivityForResult(intent, callback.requestCode)
        } else {
            // When permission is refused, no activity starts and the replier gets a JSON
            // TrimResult with code 1 and no data.
            replier.reply(GApplication.gson.toJson(TrimResult(1, null)))
        }
    }
}
