/*
 * Delivers PlayerMessage objects to an AVPlayerVideo on the looper of the thread that created the
 * handler. Each sent message is recorded per worker in pendingMessages until it is dispatched, so
 * callers can ask whether a worker still has queued messages or pull them out of the queue. On
 * dispatch, the player decides whether to handle a message. Rejected messages are kept per worker
 * in notProcessedMessages, to be replayed by flushNotProcessedMessages or taken back by
 * clearNotProcessedMessages.
 */
package com.fenriro.sdk.playback.internal.avplayer.video

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.fenriro.sdk.ve.processing.VideoDecoderWorker
import java.lang.ref.WeakReference
import java.util.concurrent.Semaphore

internal class PlayerHandler(
    private val player: WeakReference<AVPlayerVideo>,
) : Handler(requireNotNull(Looper.myLooper())) {

    private val pendingMessagesMutex = Semaphore(1)
    /**
     * Every access to this map goes through the single-permit semaphore above.
     */
    private val pendingMessages = mutableMapOf<VideoDecoderWorker, MutableList<PlayerMessage>>()

    private val notProcessedMessages = mutableMapOf<VideoDecoderWorker, MutableList<PlayerMessage>>()

    fun clearNotProcessedMessages(worker: VideoDecoderWorker): Iterable<PlayerMessage> {
        return notProcessedMessages[worker].orEmpty().apply {
            notProcessedMessages.remove(worker)
        }
    }

    fun clearPendingMessages(worker: VideoDecoderWorker): Iterable<PlayerMessage> {
        pendingMessagesMutex.acquire()
        try {
            return pendingMessages[worker].orEmpty().apply {
                // Calling removeCallbacksAndMessages with each PlayerMessage as the token drops
                // its queued Message, since that Message's obj is the PlayerMessage.
                forEach(::removeCallbacksAndMessages)
                pendingMessages.remove(worker)
            }
        } finally {
            pendingMessagesMutex.release()
        }
    }

    override fun dispatchMessage(msg: Message) {
        val playerMsg = msg.obj as? PlayerMessage ?: return
        val player = this.player.get() ?: return
        // The pending entry is removed before processing, so hasPendingMessages turns false as
        // soon as a message leaves the queue.
        pendingMessagesMutex.acquire()
        try {
            pendingMessages[playerMsg.worker]?.remove(playerMsg)
        } finally {
            pendingMessagesMutex.release()
        }
        process(player, playerMsg)
    }

    fun flushNotProcessedMessages(worker: VideoDecoderWorker) {
        val player = this.player.get() ?: return
        notProcessedMessages[worker]
            ?.toList() // make copy
            ?.also {
                notProcessedMessages[worker]?.clear()
            }
            ?.forEach {
                process(player, it)
            }
    }

    fun hasPendingMessages(worker: VideoDecoderWorker): Boolean {
        pendingMessagesMutex.acquire()
        try {
            return pendingMessages[worker]?.isNotEmpty() ?: false
        } finally {
            pendingMessagesMutex.release()
        }
    }

    fun process(player: AVPlayerVideo, msg: PlayerMessage) {
        if (player.shouldProcessMessage(msg)) {
            player.handlePlayerMessage(msg)
        } else {
            notProcessedMessages
                .getOrPut(msg.worker, ::mutableListOf)
                .add(msg)
        }
    }

    fun sendPlayerMessage(msg: PlayerMessage, timeMillis: Long = -1) {
        val message = obtainMessage(0, msg)
        pendingMessagesMutex.acquire()
        try {
            // Recorded before sending so that dispatchMessage always finds the entry to remove.
            pendingMessages.getOrPut(msg.worker, ::mutableListOf).add(msg)
        } finally {
            pendingMessagesMutex.release()
        }
        // The default -1 lies before any uptime value, so the message is due at once and is queued
        // ahead of messages due later.
        sendMessageAtTime(message, timeMillis)
    }
}
