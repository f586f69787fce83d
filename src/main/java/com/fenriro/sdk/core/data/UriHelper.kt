/*
 * Converts a file to a file Uri, or returns Uri.EMPTY for a null file.
 */
package com.fenriro.sdk.core.data

import android.net.Uri
import java.io.File

open class UriHelper {
    open fun toUri(f: File?): Uri = if (f != null) Uri.fromFile(f) else Uri.EMPTY
}
