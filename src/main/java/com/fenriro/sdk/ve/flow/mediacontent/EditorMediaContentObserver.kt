/*
 * Watches the external MediaStore files collection and passes every change on to the listener. The
 * listener is also told once more when watching stops.
 */
package com.fenriro.sdk.ve.flow.mediacontent

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore

import com.fenriro.sdk.core.data.MediaContentChangeListener

internal class EditorMediaContentObserver(
    private val context: Context,
    private val listener: MediaContentChangeListener
) : MediaContentObserver {

    /**
     * Handler() binds to the Looper of the thread that builds it. So this class must be created on
     * a Looper thread, and onChange runs on that thread.
     */
    private val mediaDataContentObserver = MediaDataContentObserver(Handler())

    override fun registerContentObservers() {
        // Passing true also reports changes to any URI below the collection, such as single items.
        context.contentResolver.registerContentObserver(MEDIA_DATA_URI, true, mediaDataContentObserver)
    }

    override fun unregisterContentObservers() {
        context.contentResolver.unregisterContentObserver(mediaDataContentObserver)
        listener.onMediaContentChanged()
    }

    inner class MediaDataContentObserver(handler: Handler) : ContentObserver(handler) {
        override fun deliverSelfNotifications(): Boolean = true
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            listener.onMediaContentChanged()
        }
    }

    private companion object {
        val MEDIA_DATA_URI: Uri = MediaStore.Files.getContentUri("external")
    }
}
