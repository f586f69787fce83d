/*
 * Turns a GIF uri into a GifDecoder in two stages. provide opens a file path and runs ffprobe
 * twice on the first video stream: once for its size and once for the duration of each packet.
 * Frames are not decoded until they are asked for. On the first cache miss in frameToTexture,
 * ffmpeg writes every frame as raw RGBA into the shared cache, keyed by uri and frame index.
 * release evicts those frames and closes the path that provide opened.
 */
package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri
import android.opengl.GLES20
import android.util.Log
import android.util.Size
import com.fenriro.sdk.effects.ve.`object`.GifDecoder
import com.fenriro.sdk.effects.ve.`object`.GifDecoderProvider
import com.fenriro.sdk.ve.processing.FFmpeg
import com.fenriro.sdk.ve.processing.FFmpegException
import com.fenriro.sdk.ve.processing.FFprobe
import java.io.DataInputStream
import java.io.EOFException
import java.nio.ByteBuffer

/**
 * Opens GIF stickers with the ffmpeg tools: ffprobe gives the size and frame durations, ffmpeg
 * the frames as RGBA, which are kept in [cache].
 */
internal class FFmpegGifDecoderProvider(
    private val context: Context,
    private val cache: GifFramesCache
) : GifDecoderProvider {

    override fun provide(uri: Uri): GifDecoder {
        val path = FFmpegHelper.getSafPathForRead(context, uri)
            ?: throw IllegalArgumentException("Cannot open $uri")
        // If anything fails after the path is opened, the path is closed before the error is
        // rethrown, so a path stays open only when a decoder is returned to own it.
        try {
            // With csv=p=0 the output is a line such as "320,240". If the first line does not give
            // exactly two integers, the input is rejected.
            val (width, height) = probe(path, "stream=width,height").firstOrNull()?.split(',')
                ?.mapNotNull { it.trim().toIntOrNull() }?.takeIf { it.size == 2 }
                ?: throw IllegalArgumentException("Not a GIF: $uri")
            // Each packet's duration in seconds becomes milliseconds, for example 0.04 becomes 40;
            // a line that cannot be parsed gives 0.
            val durations = probe(path, "packet=duration_time")
                .map { line -> ((line.trim().toDoubleOrNull() ?: 0.0) * 1000).toLong() }
            return Decoder(uri, path, Size(width, height), durations)
        } catch (e: Exception) {
            FFmpegHelper.closeSafPath(path)
            throw e
        }
    }

    private fun probe(path: String, entries: String): List<String> = try {
        val process = FFprobe(context).execute(
            arrayOf("-v", "error", "-select_streams", "v:0", "-show_entries", entries, "-of", "csv=p=0", path)
        )
        // The output is read to its end before waitFor, and blank lines are dropped. A nonzero
        // exit code still throws, even though the lines were already collected.
        process.inputStream.bufferedReader().readLines().filter { it.isNotBlank() }
            .also { if (process.waitFor() != 0) throw IllegalArgumentException("Cannot read $path") }
    } catch (e: FFmpegException) {
        throw IllegalArgumentException("Cannot read $path", e)
    }

    private inner class Decoder(
        private val uri: Uri,
        private val path: String,
        override val size: Size,
        override val frameDurationsMs: List<Long>
    ) : GifDecoder {

        override fun frameToTexture(index: Int) {
            // The cache is checked first. On a miss, every frame is decoded and the index is
            // looked up in the result; an index past the last frame returns without uploading
            // anything.
            val frame = cache[GifFramesCache.CacheKey(uri, index)] ?: decodeFrames()[index] ?: return
            // rewind resets the position, so each upload of a cached buffer reads from its first
            // byte.
            frame.rewind()
            GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, size.width, size.height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frame
            )
        }

        /** Decodes every frame into the cache; returns them by index. */
        private fun decodeFrames(): Map<Int, ByteBuffer> {
            val frames = mutableMapOf<Int, ByteBuffer>()
            val process = FFmpeg(context).execute(
                arrayOf("-v", "error", "-i", path, "-f", "rawvideo", "-pix_fmt", "rgba", "-")
            )
            DataInputStream(process.inputStream.buffered()).use { input ->
                val bytes = ByteArray(size.width * size.height * 4)
                try {
                    while (true) {
                        // readFully throws EOFException at the end of the stream, which ends the
                        // loop; a partial frame at the end is dropped.
                        input.readFully(bytes)
                        val frame = ByteBuffer.allocateDirect(bytes.size).put(bytes)
                        // frames.size before the insert is the next free index, so frames are
                        // keyed 0, 1, 2 and so on in output order.
                        cache[GifFramesCache.CacheKey(uri, frames.size)] = frame
                        frames[frames.size] = frame
                    }
                } catch (e: EOFException) {
                    // all frames read
                }
            }
            // Runs on the render thread, so a failure is logged rather than thrown.
            if (process.waitFor() != 0) {
                Log.w("FFmpegGifDecoder", "Cannot read all frames of $path")
            }
            return frames
        }

        override fun release() {
            cache.evict(uri)
            FFmpegHelper.closeSafPath(path)
        }
    }
}
