/*
 * Works out a local file path or a display title for a Uri. It also tests a Uri for emptiness, its
 * scheme and well-known document-provider authorities. getFilePath is the entry point for paths:
 * file URIs map straight to a File, and content URIs first query the MediaStore DATA column
 * directly. If that gives nothing, getContentUriFilePath decodes document IDs from the
 * external-storage, downloads and media providers. queryMediaData and extractMediaStoreFilePath
 * are shared by all the lookups, and the cursor is closed when its value is read.
 */
package com.fenriro.sdk.core.ext

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import android.webkit.URLUtil
import androidx.core.net.toFile

fun Uri?.isNullOrEmpty(): Boolean {
    // Uri.EMPTY counts as empty, so these two checks differ from a plain null test.
    return this == null || this == Uri.EMPTY
}

fun Uri?.isNotNullOrEmpty(): Boolean {
    return this != null && this != Uri.EMPTY
}

fun Uri.pathOrException(): String {
    // Throws IllegalStateException with the message when the Uri has no path.
    return checkNotNull(path) { "Uri path must not be null" }
}

fun Uri.isFileUrl(): Boolean {
    return URLUtil.isFileUrl(this.toString())
}

fun Uri.isContentUrl(): Boolean {
    return URLUtil.isContentUrl(this.toString())
}

fun Uri.isNetworkUrl(): Boolean {
    return URLUtil.isNetworkUrl(this.toString())
}

fun Uri.getTitle(context: Context): String? {
    val title: String?
    when (scheme) {
        ContentResolver.SCHEME_FILE -> {
            val f = toFile()
            // Only the name without its extension is taken, for example /a/b/photo.jpg gives
            // "photo".
            title = f.nameWithoutExtension
        }
        ContentResolver.SCHEME_CONTENT -> {
            val cursor = context.contentResolver.query(
                this,
                arrayOf(MediaStore.Images.Media.TITLE),
                null,
                null,
                null
            )
            title = cursor?.let {
                cursor.use {
                    // No row, or a null title in the first row, gives null.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        cursor.getString(0)
                    } else {
                        null
                    }
                }
            }
        }
        else -> {
            title = null
        }
    }
    return title
}

private fun queryMediaData(context: Context, uri: Uri): Cursor? {
    return context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
}

private fun extractMediaStoreFilePath(cursor: Cursor?): String? {
    return cursor?.use {
        if (cursor.moveToFirst()) {
            // The column is looked up by name, because a provider may leave out a projected
            // column, which gives index -1.
            val columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)

            if (columnIndex >= 0) {
                if (!cursor.isNull(columnIndex)) cursor.getString(columnIndex) else null
            } else {
                Log.w("getFilePath", "Invalid column index = $columnIndex")
                null
            }
        } else {
            null
        }
    }
}

private fun getContentUriFilePath(context: Context, uri: Uri): String? {
    // Only document-provider URIs are decoded here. Other content URIs that failed the direct DATA
    // query end as null.
    if (!DocumentsContract.isDocumentUri(context, uri)) {
        return null
    }

    if (uri.isExternalStorageDocument()) {
        val docId = DocumentsContract.getDocumentId(uri)
        // Only the first two colon-separated parts are used, for example "primary:DCIM/a.jpg"
        // becomes external storage + "/DCIM/a.jpg".
        val split = docId.split(":")
        if (split.size < 2) {
            return null
        }
        val type = split[0]

        if ("primary".equals(type, ignoreCase = true)) {
            return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
        }
        else {
            // The first external media dir whose path contains the volume id is cut before
            // "Android" and has the relative path appended; no match gives null.
            val externalMedia = context.externalMediaDirs
            for (file in externalMedia) {
                val path = file.absolutePath
                if (path.contains(type)) {
                    return path.substring(0, path.indexOf("Android"))
                        .plus(split[1])
                }
            }
            return null
        }
    }
    else if (uri.isDownloadsDocument()) {
        val docId = DocumentsContract.getDocumentId(uri)
        val downloads = listOf(
            "content://downloads/public_downloads",
            "content://downloads/my_downloads",
            "content://downloads/all_downloads"
        )
        for (it in downloads) {
            try {
                // A non-numeric document ID throws here. It is logged and the next base URI is
                // tried. The first base that does not throw decides the result, even if that
                // result is null.
                val id = ContentUris.withAppendedId(Uri.parse(it), docId.toLong())
                return extractMediaStoreFilePath(queryMediaData(context, id))
            } catch (ex: Throwable) {
                Log.d("getContentUriFilePath", "Exception path $it $ex")
            }
        }
    }
    else if (uri.isMediaDocument()) {
        val docId = DocumentsContract.getDocumentId(uri)
        // For example "image:42" queries the image table for _ID = 42. Types other than image,
        // video and audio give null.
        val split = docId.split(":")
        if (split.size < 2) {
            return null
        }
        val type = split[0]

        val contentUri = when (type) {
            "image" -> {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
            "video" -> {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
            "audio" -> {
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }
            else -> null
        } ?: return null

        val idSplit = MediaStore.MediaColumns._ID + "=?"
        val selectionArgs = arrayOf(split[1])

        val query = context.contentResolver.query(
            contentUri,
            arrayOf(MediaStore.MediaColumns.DATA),
            idSplit,
            selectionArgs,
            null
        )
        return extractMediaStoreFilePath(query)
    }

    return null
}

fun Uri.getFilePath(
    context: Context
): String? {
    if (this == Uri.EMPTY) {
        return null
    }
    return try {
        val path: String?
        when (scheme) {
            ContentResolver.SCHEME_FILE -> {
                val f = toFile()
                path = f.absolutePath
            }
            ContentResolver.SCHEME_CONTENT -> {
                // The direct DATA query comes first. The document-ID decoding is tried only when
                // it yields no path.
                path = queryMediaData(context, this).let { extractMediaStoreFilePath(it) }
                    ?: getContentUriFilePath(context, this)
            }
            else -> {
                path = null
            }
        }
        path
    } catch (e: SecurityException) {
        Log.e("getFilePath", "Permissions error", e)
        null
    }
}

fun Uri.isExternalStorageDocument(): Boolean {
    return "com.android.externalstorage.documents" == authority
}

fun Uri.isDownloadsDocument(): Boolean {
    return "com.android.providers.downloads.documents" == authority
}

fun Uri.isMediaDocument(): Boolean {
    return "com.android.providers.media.documents" == authority
}
