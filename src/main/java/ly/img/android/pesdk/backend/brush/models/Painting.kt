package ly.img.android.pesdk.backend.brush.models

import java.util.concurrent.locks.ReentrantLock
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/** The strokes painted with brushes; the history keeps copies of the stroke list. */
class Painting : RevertStrategy.Revertible {

    /** A stroke: the brush and the points (x, y pairs, relative to the image) it went through. */
    data class PaintChunk(val brush: Brush, val points: FloatArray)

    /** The strokes, guarded by a lock that callers hold while they read. */
    class PaintChunkList : ArrayList<PaintChunk>() {
        private val lock = ReentrantLock()

        fun lock() = lock.lock()

        fun unlock() = lock.unlock()
    }

    val paintChunks = PaintChunkList()

    fun addChunk(chunk: PaintChunk) {
        paintChunks.lock()
        try {
            paintChunks.add(chunk)
        } finally {
            paintChunks.unlock()
        }
    }

    fun clear() {
        paintChunks.lock()
        try {
            paintChunks.clear()
        } finally {
            paintChunks.unlock()
        }
    }

    override fun createRevertState(): Any {
        paintChunks.lock()
        try {
            return ArrayList(paintChunks)
        } finally {
            paintChunks.unlock()
        }
    }

    override fun revertTo(state: Any?) {
        paintChunks.lock()
        try {
            paintChunks.clear()
            @Suppress("UNCHECKED_CAST")
            (state as? List<PaintChunk>)?.let { paintChunks.addAll(it) }
        } finally {
            paintChunks.unlock()
        }
    }
}
