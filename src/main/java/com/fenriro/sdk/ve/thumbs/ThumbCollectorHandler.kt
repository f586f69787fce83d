/*
 * Queues thumbnail work for a ThumbCollectorThread, which it holds weakly through WeakHandler.
 * Each send method posts a MsgContent, and handleMessage later dispatches it to the matching
 * thread method. Full and first-frame requests stop the running collection first. Range requests
 * replace any queued collect messages. Parameter changes and shutdown clear the whole queue. Once
 * the thread is gone, messages are silently ignored.
 */
package com.fenriro.sdk.ve.thumbs

import android.os.Message
import com.fenriro.sdk.core.ext.exhaustive
import com.fenriro.sdk.internal.WeakHandler

class ThumbCollectorHandler(thread: ThumbCollectorThread) : WeakHandler<ThumbCollectorThread>(thread) {

    sealed class MsgContent {

        object CollectFirstFrames : MsgContent()

        data class CollectAll(val shouldCollectFirstFrames: Boolean) : MsgContent()

        data class CollectRange(val ranges: List<LongRange>) : MsgContent()

        data class RequestParams(val params: ThumbRequestParams) : MsgContent()

        object Shutdown : MsgContent()
    }

    private var resetAction: (() -> Unit)? = null

    private fun sendMessage(content: MsgContent) {
        // CollectAll and CollectRange share MSG_COLLECT, so removeMessages(MSG_COLLECT) drops both
        // kinds.
        val messageType = when (content) {
            is MsgContent.RequestParams -> MSG_REQUEST_PARAMS
            is MsgContent.CollectFirstFrames -> MSG_COLLECT_FIRST_FRAMES
            is MsgContent.Shutdown -> MSG_SHUTDOWN
            else -> MSG_COLLECT
        }
        sendMessage(obtainMessage(messageType, content))
    }

    /**
     * Runs the action set by setupResetAction; after sendShutdown it does nothing, because the
     * action is cleared there.
     */
    fun resetData() {
        resetAction?.invoke()
    }

    fun sendCollectAll(shouldCollectFirstFrames: Boolean = true) {
        getThread()?.stopCollection()
        sendMessage(MsgContent.CollectAll(shouldCollectFirstFrames))
    }

    fun sendCollectFirstFrames() {
        getThread()?.stopCollection()
        sendMessage(MsgContent.CollectFirstFrames)
    }

    /**
     * The running collection is not stopped; only queued collect messages are dropped, so the
     * newest range request replaces any pending full or range request.
     */
    fun sendCollectVideoRangeMs(ranges: List<LongRange>) {
        // remove all collect messages
        removeMessages(MSG_COLLECT)
        sendMessage(MsgContent.CollectRange(ranges))
    }

    fun sendRequestParams(params: ThumbRequestParams): Boolean {
        // Returns false only when a live thread reports no change. If the thread is gone, null is
        // not false, so the request is still queued and true is returned.
        if (getThread()?.shouldUpdateParams(params) == false) return false

        getThread()?.stopCollection()
        // remove all pending messages
        removeCallbacksAndMessages(null)
        sendMessage(MsgContent.RequestParams(params))
        return true
    }

    fun sendShutdown() {
        resetAction = null
        // remove all pending messages
        removeCallbacksAndMessages(null)
        // The thread is interrupted before Shutdown is queued; with the queue just cleared,
        // Shutdown is the only pending message.
        getThread()?.interrupt()
        sendMessage(MsgContent.Shutdown)
    }

    fun setupResetAction(resetAction: (() -> Unit)?) {
        this.resetAction = resetAction
    }

    fun stopCollection() {
        removeCallbacksAndMessages(null)
        getThread()?.stopCollection()
    }

    override fun handleMessage(msg: Message) {
        // The thread is only weakly referenced, so once it is gone the message is dropped.
        val thread = getThread() ?: return
        val content = msg.obj as? MsgContent ?: return
        when (content) {
            is MsgContent.RequestParams -> {
                thread.setRequestParams(content.params)
            }

            is MsgContent.CollectAll -> {
                // Within one message, first frames are collected before the full pass.
                if (content.shouldCollectFirstFrames) {
                    thread.collectFirstFrames()
                }
                thread.collectAll()
            }

            is MsgContent.CollectRange -> {
                thread.collectVideoRangeMs(content.ranges)
            }

            is MsgContent.CollectFirstFrames -> {
                thread.collectFirstFrames()
            }

            is MsgContent.Shutdown -> {
                thread.shutdown()
            }
        }.exhaustive
    }

    companion object {
        private const val MSG_COLLECT_FIRST_FRAMES = 1
        private const val MSG_COLLECT = 2
        private const val MSG_SHUTDOWN = 3
        private const val MSG_REQUEST_PARAMS = 4
    }
}
