package trimmer

import android.net.Uri

import com.obreza.video.edit.TrimmerActivity

/**
 * Tells the trimmer screen, on its main thread, how trimming goes: kind 4 it started; kind 2 it
 * finished with [uri]; kind 3 it failed (no uri).
 */
class ActivityAction(val activity: TrimmerActivity, val uri: Uri?, val kind: Int) : Runnable {

    constructor(activity: TrimmerActivity, kind: Int) : this(activity, null, kind)

    override fun run() {
        if (kind == 4) {
            activity.onTrimStarted()
        } else {
            activity.onFinishedTrimming(uri)
        }
    }
}
