package app.util

import android.net.Uri
import android.util.Log
import com.daasuu.mp4compose.composer.Mp4Composer
import com.obreza.video.edit.TrimmerActivity
import com.google.android.exoplayer2.metadata.emsg.EventMessage
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import listeners.VideoTrimmingListener
import trimmer.ActivityAction

/**
 * Holder whose behaviour depends on [tag]; [first] and [second] hold the state used by the variant
 * selected by the tag. Tag 20 listens to the trimmer's Mp4Composer run: [first] is the trimmer's
 * listener (the TrimmerActivity) and [second] the Uri of the trimmed file. Tag 5 serializes event
 * messages.
 */
class TaggedHolder : Mp4Composer.Listener {

    val tag: Int
    var first: Any? = null
    var second: Any? = null

    constructor(tag: Int) {
        this.tag = tag
    }

    /**
     * The Boolean argument is not stored.
     */
    constructor(tag: Int, first: Any?, unused: Boolean, second: Any?) : this(tag) {
        this.first = first
        this.second = second
    }

    /**
     * The arguments come in reverse order: the value for second, then the value for first.
     */
    constructor(second: Any?, first: Any?, tag: Int) : this(tag) {
        this.second = second
        this.first = first
    }

    constructor() : this(5) {
        // One 512-byte buffer is reused for every message, and the stream writes into it.
        val stream = ByteArrayOutputStream(512)
        first = stream
        second = DataOutputStream(stream)
    }

    fun serializeEventMessage(em: EventMessage): ByteArray {
        (first as ByteArrayOutputStream).reset()
        try {
            (second as DataOutputStream).apply {
                // Layout: scheme bytes, NUL, value bytes (empty when null), NUL, duration and id
                // as big-endian longs, then the raw message data.
                writeBytes(em.schemeIdUri)
                writeByte(0)
                writeBytes(em.value ?: "")
                writeByte(0)
                writeLong(em.durationMs)
                writeLong(em.id)
                write(em.messageData)
                flush()
            }
            return (first as ByteArrayOutputStream).toByteArray()
        } catch (e: IOException) {
            // Only the in-memory stream is written, so an IOException is rethrown unchecked.
            throw RuntimeException(e)
        }
    }

    override fun onFailed(exception: Exception) {
        Log.d("VideoOptions", "onFailed()")
        val listener = first as VideoTrimmingListener?
        if (listener != null) {
            exception.message
            val activity = listener as TrimmerActivity
            activity.runOnUiThread(ActivityAction(activity, 3))
        }
    }

    override fun onProgress(d: Double) {
        Log.d("VideoOptions", "onProgress = $d")
    }

    override fun onCanceled() {
        Log.d("VideoOptions", "onCanceled()")
    }

    override fun onCompleted() {
        Log.d("VideoOptions", "onCompleted()")
        val listener = first as VideoTrimmingListener?
        if (listener != null) {
            val activity = listener as TrimmerActivity
            val uri = second as Uri
            activity.runOnUiThread(ActivityAction(activity, uri, 2))
        }
    }
}
