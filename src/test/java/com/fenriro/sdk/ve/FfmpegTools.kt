package com.fenriro.sdk.ve

import android.content.Context
import java.io.File
import java.nio.file.Files

/**
 * The setting where the SDK looks for its ffmpeg tools (the app's native library folder), pointed
 * at Debian's ffmpeg and ffprobe.
 */
object FfmpegTools {
    fun install(context: Context) {
        val tools = File(context.filesDir, "tools").apply { mkdirs() }
        for ((name, tool) in listOf("libffmpegbnbexec.so" to "ffmpeg", "libffprobebnbexec.so" to "ffprobe")) {
            val link = File(tools, name)
            if (!link.exists()) Files.createSymbolicLink(link.toPath(), File("/usr/bin", tool).toPath())
        }
        context.applicationInfo.nativeLibraryDir = tools.path
    }
}
