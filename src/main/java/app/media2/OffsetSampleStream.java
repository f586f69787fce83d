/*
 * Wraps a SampleStream and shifts its time by offsetUs. Timestamps of read buffers move forward by
 * the offset, and skip targets move back by it before reaching the inner stream.
 */
package app.media2;

import app.decoder.DecoderInputBuffer;
import app.format.FormatHolder;

public final class OffsetSampleStream implements SampleStream {
    public final long offsetUs;
    public final SampleStream sampleStream;

    public OffsetSampleStream(SampleStream sampleStream, long offsetUs) {
        this.sampleStream = sampleStream;
        this.offsetUs = offsetUs;
    }

    @Override
    public final int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
        int result = this.sampleStream.readData(formatHolder, buffer, readFlags);
        // -4 means a buffer was read; shift its timestamp by the offset.
        if (result == -4) {
            // Clamps at zero, so an offset of -3000 on a sample at 1000 gives 0, not -2000.
            buffer.timeUs = Math.max(0L, buffer.timeUs + this.offsetUs);
        }

        return result;
    }

    @Override
    public final boolean isReady() {
        return this.sampleStream.isReady();
    }

    @Override
    public final void maybeThrowError() {
        this.sampleStream.maybeThrowError();
    }

    @Override
    public final int skipData(long positionUs) {
        // Converts the outer target to inner time, the inverse of the shift applied in readData.
        long offsetPositionUs = positionUs - this.offsetUs;
        return this.sampleStream.skipData(offsetPositionUs);
    }
}
