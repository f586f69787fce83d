package com.fenriro.sdk.ve.media

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.Process
import android.util.Log
import java.io.FileNotFoundException

/**
 * Paths the ffmpeg side of the SDK can open.
 */
object FFmpegHelper {
    private const val TAG = "FFmpegHelper"

    /**
     * A file Uri gives its path; a content Uri is opened for reading and gives the /proc path of
     * the open descriptor (of this process, so that the ffmpeg tool can open it too), which stays
     * open for the reader. Null when the Uri cannot be opened.
     */
    @JvmStatic
    fun getSafPathForRead(context: Context, uri: Uri): String? = when (uri.scheme) {
        null, ContentResolver.SCHEME_FILE -> uri.path
        else -> try {
            context.contentResolver.openFileDescriptor(uri, "r")?.let { "/proc/${Process.myPid()}/fd/${it.detachFd()}" }
        } catch (e: FileNotFoundException) {
            Log.w(TAG, "Cannot open $uri", e)
            null
        } catch (e: SecurityException) {
            Log.w(TAG, "Cannot open $uri", e)
            null
        }
    }

    /** Closes the descriptor that [getSafPathForRead] leaves open for a content Uri. */
    @JvmStatic
    fun closeSafPath(path: String) {
        if (path.startsWith("/proc/")) ParcelFileDescriptor.adoptFd(path.substringAfterLast('/').toInt()).close()
    }
}
