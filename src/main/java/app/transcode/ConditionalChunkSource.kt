/*
 * Wraps another ChunkSource and forwards every call to it unchanged, except that isDone also
 * reports true whenever the supplied condition holds, so a caller can end consumption of a source
 * early while close and every other call still reach it.
 */
package app.transcode

import android.media.MediaFormat
import app.chunks.Chunk
import app.chunks.ChunkSource
import app.media.TrackType

class ConditionalChunkSource(
    private val source: ChunkSource,
    private val bypassCondition: () -> Boolean
) : ChunkSource {
    
    override fun close() = source.close()
    
    override fun accept(chunk: Chunk) = source.accept(chunk)

    /**
     * The condition is evaluated first and on every call; when it returns true the wrapped
     * source's isDone is not consulted at all.
     */
    override fun isDone(): Boolean = bypassCondition() || source.isDone()
    
    override fun hasTrack(type: TrackType): Boolean = source.hasTrack(type)

    override fun getDurationUs(): Long = source.getDurationUs()
    
    override fun getTimestamps(): DoubleArray = source.getTimestamps()

    override fun getFormat(type: TrackType): MediaFormat = source.getFormat(type)

    override fun isInitialized(): Boolean = source.isInitialized()

    override fun getPositionUs(): Long = source.getPositionUs()

    override fun selectTrack(type: TrackType) = source.selectTrack(type)

    override fun unselectTrack(type: TrackType) = source.unselectTrack(type)

    override fun initialize() = source.initialize()

    override fun getOrientation(): Int = source.getOrientation()
}
