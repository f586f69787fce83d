/*
 * Helpers for checking, clearing, filtering and describing files, plus a write that turns an
 * ErrnoException into false. deleteIf logs each file it removes through editorDebugMessage, which
 * recurses into directories.
 */
package com.fenriro.sdk.core.ui.ext

import android.system.ErrnoException
import android.util.Log
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

private const val TAG = "FileEx"

/**
 * A file that does not exist reports length 0 and so counts as empty.
 */
fun File.isEmpty(): Boolean = length() <= 0

/**
 * Deletes only the contents and keeps the directory itself; it continues past failures, returns
 * false if any child fails, and returns true when listFiles gives null or nothing.
 */
fun File.deleteDir(): Boolean {
    val subdirectories = listFiles()
    if (subdirectories == null || subdirectories.isEmpty()) {
        Log.d(TAG, "Dir = $this does not have subdirectories nor files to delete")
        return true
    }
    var deleted = true
    subdirectories.forEach { f ->
        if (!f.deleteRecursively()) {
            Log.w(TAG, "File $f is not deleted!")
            deleted = false
        }
    }
    return deleted
}

fun Array<File>.deleteIf(predicate: (File) -> Boolean): Array<File> {
    // Matching files are deleted from disk, and the rest are returned in their original order.
    return asIterable().filter(predicate).onEach {
        Log.w(TAG, "File = ${it.editorDebugMessage()} is not valid!")
        it.delete()
    }.let { badFiles ->
        (asIterable() - badFiles).toTypedArray()
    }
}

fun File.editorDebugMessage(): String = StringBuilder().let { sb ->
    sb.append("path = [")
    sb.append(absolutePath)
    sb.append("]")
    sb.append(", exists = [")
    sb.append(exists())
    sb.append("]")
    if (!isDirectory) {
        sb.append(", length = [")
        sb.append(length())
        sb.append("]")
    }
    if (isDirectory) {
        listFiles()?.takeIf {
            it.isNotEmpty()
        }?.forEach {
            sb.append("\n")
            sb.append(it.editorDebugMessage())
        } ?: sb.append(", no subdirectories")
    }
    sb.toString()
}

@Throws(IOException::class)
fun RandomAccessFile.tryToWriteBytes(byteArray: ByteArray): Boolean {
    return try {
        write(byteArray)
        true
    } catch (e: ErrnoException) {
        Log.e("FileExt", "Can not write to file", e)
        false
    }
}
