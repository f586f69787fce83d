/*
 * Helpers for reading files as JSON, finding MIME types, copying streams to files, unpacking ZIP
 * archives and waiting for a file that is still being written. Most helpers are independent. The
 * two MIME lookups go through the platform MimeTypeMap, a ContentResolver or a
 * MediaMetadataRetriever. waitAccessOrNull wraps waitAccess, and unpackZip uses makeDirs to create
 * the parent folders of each entry. Failures are either thrown, as declared by @Throws, or logged
 * and turned into null or an empty value.
 */
package com.fenriro.sdk.core.ext

import android.content.ContentResolver
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.system.ErrnoException
import android.util.Log
import android.webkit.MimeTypeMap
import org.json.JSONException as b
import org.json.JSONObject as c
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeoutException
import java.util.zip.ZipException
import java.util.zip.ZipInputStream
import kotlinx.coroutines.delay

private const val TAG = "CoreFileExt"
/**
 * Maps MIME types the resolver may report in a non-standard form to the standard one; any type not
 * listed passes through unchanged.
 */
private val mapOfMimeTypesNeededForTransform = mapOf(
    "image/jpg" to "image/jpeg",
)

private fun checkMimeType(mimeType: String): String {
    return mapOfMimeTypesNeededForTransform.getOrDefault(mimeType, mimeType)
}

fun File.convertToJsonObject(): c {
    return try {
        // A missing or zero-length file gives an empty object without reading. Text the parser
        // rejects is caught below and also gives an empty object.
        if (exists() && length() > 0) c(readText()) else c()
    } catch (exc: b) {
        Log.w(TAG, exc)
        c()
    }
}

fun String.getExtensionFromMimeType(): String {
    // Unknown MIME types give an empty string rather than null.
    return MimeTypeMap.getSingleton().getExtensionFromMimeType(this) ?: ""
}

fun Uri.getMimeTypeByContentResolver(context: Context): String? {
    // Content URIs ask the provider and normalise the answer, for example "image/jpg" becomes
    // "image/jpeg". Any other scheme guesses from the text after the last dot. With no dot, the
    // whole URI string is used as the extension, so the lookup usually gives null.
    return when (this.scheme) {
        ContentResolver.SCHEME_CONTENT -> {
            context.contentResolver.getType(this)?.let { mimeType -> checkMimeType(mimeType) }
        }
        else -> {
            this.toString().substringAfterLast(".").lowercase()
                .let { extension -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) }
        }
    }
}

fun Uri.getMimeTypeByMetadataRetriever(context: Context): String? {
    return try {
        // The retriever is released in finally even when setDataSource throws. Its
        // RuntimeException is then caught outside and turned into null.
        MediaMetadataRetriever().let {
            try {
                it.setDataSource(context, this)
                val mimeType =
                    it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                mimeType
            } finally {
                it.release()
            }
        }
    } catch (e: RuntimeException) {
        Log.w(TAG, "getMimeTypeByMetadataRetriever: ", e)
        null
    }
}

private fun makeDirs(path: String?) {
    // A null path or a folder that already exists is left alone.
    path?.let { File(it) }?.let { if (!it.exists()) it.mkdirs() }
}

@Throws(FileNotFoundException::class)
fun InputStream.saveToFile(file: String): Long {
    // Both streams are closed when the copy ends. The result is the number of bytes copied.
    // Missing parent folders are not created, so opening the output fails.
    return use { input ->
        File(file).outputStream().use { output ->
            input.copyTo(output)
        }
    }
}

/**
 * Extract ZIP file
 *
 * @return extracted folder
 */
@Throws(IOException::class, ZipException::class, NullPointerException::class)
fun File.unpackZip(): File {
    val buffer = ByteArray(1024)

    // Entries are extracted next to the archive, into its parent folder, or beside its own path
    // when it has no parent.
    val path = parent ?: path
    val folder = File(path).canonicalPath
    // The trailing separator stops a sibling such as "/data/outX" from passing the prefix test for
    // "/data/out".
    val folderPrefix = if (folder.endsWith(File.separator)) folder else folder + File.separator

    ZipInputStream(BufferedInputStream(FileInputStream(this))).use { stream ->
        while (true) {
            val entry = stream.nextEntry ?: break
            val fileInsideZipPath = "$folder/${entry.name}"
            val fileInsideZip = File(fileInsideZipPath)
            val canonicalEntryPath = fileInsideZip.canonicalPath
            // Canonicalising resolves ".." and links, so an entry like "../x" resolves outside the
            // folder and aborts the whole extraction.
            if (canonicalEntryPath != folder && !canonicalEntryPath.startsWith(folderPrefix)) {
                throw ZipException("Entry is outside of the target folder: ${entry.name}")
            }

            if (entry.isDirectory) {
                if (fileInsideZip.exists()) {
                    // An existing folder with the same name is wiped first, so its old contents do
                    // not mix with the archive's.
                    fileInsideZip.deleteRecursively()
                }
                fileInsideZip.mkdirs()

            } else {
                makeDirs(fileInsideZip.parent)

                FileOutputStream(fileInsideZipPath).use { output ->
                    while (true) {
                        val len = stream.read(buffer)
                        if (len == -1) {
                            break
                        }
                        output.write(buffer, 0, len)
                    }
                }
                // Each file entry is closed only after its bytes are fully read, before nextEntry
                // moves on.
                stream.closeEntry()
            }
        }
    }
    // The returned folder is assumed to be named after the archive, for example a.zip gives
    // <folder>/a. It is not checked to exist.
    return File("$folder/$nameWithoutExtension")
}

/**
 * Awaits for file to complete. Completeness of the file is calculated by file size changes.
 * If the size keeps changing for [timeout] time - exception occurs
 *
 * @param [timeout] timeout in ms to wait till file completeness
 * @throws [TimeoutException] if file is not completed over timeout
 * @throws [FileNotFoundException] if the completed file is empty or does not exist
 */
@Throws(FileNotFoundException::class, TimeoutException::class)
suspend fun File.waitAccess(timeout: Long) {
    require(timeout > 0)

    val frequency = 500L
    // With timeout 2000 this allows 4 polls, 500 ms apart. A timeout under 500 gives 0, but the
    // do-while still polls once.
    val maxAttempts = (timeout / frequency).toInt()
    var attempts = maxAttempts
    // Starts at a size length() never returns, so at least two reads are needed to see a stable
    // size.
    var lastSize = Long.MIN_VALUE
    var completed = false

    do {
        val size = length()
        Log.d(TAG, "Wait: current = $lastSize, updated = $size; $absolutePath")
        if (size == lastSize) {
            // length() is 0 both for an empty file and for a missing one, so a stable 0 counts as
            // not found.
            if (size > 0) {
                completed = true
            } else {
                throw FileNotFoundException("File $absolutePath does not exist!")
            }
            break
        }
        lastSize = size
        attempts--
        delay(frequency)
    } while (attempts > 0)

    if (completed) {
        Log.d(TAG, "Completed = $absolutePath")
        return
    }

    throw TimeoutException("Timeout! File = $absolutePath should have been completed!")
}

/**
 * Same as [waitAccess] but returns null instead of [TimeoutException]
 */
suspend fun File.waitAccessOrNull(timeout: Long): File? {
    return try { waitAccess(timeout)
        this
    } catch (e: TimeoutException) {
        Log.w(TAG, "Timeout while waiting for access to file = $absolutePath")
        null
    } catch (e: FileNotFoundException) { null }
}

fun File.writeBytesOrNull(byteArray: ByteArray): File? {
    try {
        writeBytes(byteArray)
    } catch (io: IOException) {
        Log.e("FileExt", "Can not write to file", io)
        return null
    } catch (faults: ErrnoException) {
        Log.e("FileExt", "Can not write to file", faults)
        return null
    }

    return this
}
