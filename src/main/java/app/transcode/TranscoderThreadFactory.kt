/*
 * Creates threads named TranscoderThread #1, #2 and so on, with an atomic counter keeping numbers
 * distinct across concurrent calls.
 */
package app.transcode

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class TranscoderThreadFactory : ThreadFactory {
    
    private val threadCounter = AtomicInteger(1)
    
    override fun newThread(r: Runnable): Thread {
        return Thread(r, "TranscoderThread #${threadCounter.andIncrement}")
    }
}
