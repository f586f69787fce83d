package ly.img.android.pesdk.utils

import android.net.Uri
import androidx.annotation.WorkerThread
import java.io.File
import java.net.URL
import ly.img.android.BRIVATIX
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** Brings a remote source onto the device; local sources are used as they are. */
object DownloadUtils {

    /** The uri of a local copy for an http(s) uri (downloaded into the cache), else the uri itself. */
    @JvmStatic
    @WorkerThread
    fun downloadIfNeeded(stateHandler: StateHandler, uri: Uri): Uri {
        if (uri.scheme != "http" && uri.scheme != "https") {
            return uri
        }
        val target = File.createTempFile("brivatix_download_", "." + (uri.lastPathSegment?.substringAfterLast('.', "bin") ?: "bin"),
            (stateHandler.context ?: BRIVATIX.getAppContext()).cacheDir)
        URL(uri.toString()).openStream().use { input -> target.outputStream().use { input.copyTo(it) } }
        return Uri.fromFile(target)
    }
}
