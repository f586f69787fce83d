/*
 * Writes a GIF drawable's encoded bytes to a new cache file named by the current time.
 */
package com.fenriro.sdk.veui.ext

import android.content.Context
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.io.File
import java.nio.Buffer
import java.nio.ByteBuffer

internal fun GifDrawable.getFile(context: Context): File{
    val file =File(context.cacheDir, "${System.currentTimeMillis()}.gif")
    ByteArray(buffer.capacity()).also {
        // clear resets the position to 0 so the whole buffer is copied.
        val byteBuffer = (buffer as Buffer).clear() as ByteBuffer
        byteBuffer.get(it)
        file.writeBytes(it)
    }
    return file
}
