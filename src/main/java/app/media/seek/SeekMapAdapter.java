/*
 * Extends g_2 with a data end position of -1 and a conversion from byte position to time.
 */
package app.media.seek;

import n2.g_2;
import app.media.seek.f;

public final class SeekMapAdapter extends g_2 implements f {
    public SeekMapAdapter(long inputLength, long dataStart, int bitrate, int frameSize, boolean allowSeeksIfLengthUnknown) {
        super(inputLength, dataStart, bitrate, frameSize, allowSeeksIfLengthUnknown);
    }

    @Override // t2.f
    public final long getDataEndPosition() {
        return -1;
    }

    @Override // t2.f
    public final long getTimeUs(long position) {
        // Positions before b clamp to zero; for example, 1000 bytes past b with e = 16000 gives
        // 1000 × 8000000 / 16000 = 500000 µs.
        return Math.max(0L, position - this.b) * 8000000L / this.e;
    }
}
