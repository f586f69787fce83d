/*
 * Wraps a MediaPeriod so its timeline appears shifted by offsetUs. Positions going in are reduced
 * by the offset and positions coming out are increased by it, while Long.MIN_VALUE and
 * -9223372036854775807 are returned unshifted. prepare registers this object as the inner period's
 * callback, and onPrepared and continue-loading requests are relayed outward with this object as
 * the source, so prepare must run before those callbacks arrive. Sample streams are wrapped in
 * OffsetSampleStream so sample times get the same shift.
 */
package app.media2;

import app.player.SeekParameters;
import app.trackselection.TrackSelection;

public final class OffsetMediaPeriod implements MediaPeriod, MediaPeriodCallback {
    /**
     * Set by prepare; the relay methods throw NullPointerException if it is still null.
     */
    public MediaPeriodCallback callback;
    public final MediaPeriod mediaPeriod;
    public final long offsetUs;

    public OffsetMediaPeriod(MediaPeriod mediaPeriod, long offsetUs) {
        this.mediaPeriod = mediaPeriod;
        this.offsetUs = offsetUs;
    }

    @Override
    public final long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
        long offsetUs = this.offsetUs;
        // With an offset of 2000, a request for 5000 asks the inner period about 3000, and an
        // inner answer of 3100 comes back as 5100.
        return mediaPeriod.getAdjustedSeekPositionUs(positionUs - offsetUs, seekParameters) + offsetUs;
    }

    @Override
    public final boolean continueLoading(long positionUs) {
        long offsetPositionUs = positionUs - offsetUs;
        return mediaPeriod.continueLoading(offsetPositionUs);
    }

    @Override
    public final void prepare(MediaPeriodCallback callback, long positionUs) {
        this.callback = callback;
        long offsetPositionUs = positionUs - offsetUs;
        mediaPeriod.prepare(this, offsetPositionUs);
    }

    @Override
    public final void onContinueLoadingRequested(SequenceableLoader sequenceableLoader) {
        MediaPeriod mediaPeriod = (MediaPeriod) sequenceableLoader;
        SequenceableLoaderCallback callback = this.callback;
        callback.getClass();
        callback.onContinueLoadingRequested(this);
    }

    @Override
    public final void onPrepared(MediaPeriod mediaPeriod) {
        MediaPeriodCallback callback = this.callback;
        callback.getClass();
        callback.onPrepared(this);
    }

    @Override
    public final long getBufferedPositionUs() {
        long bufferedPositionUs = mediaPeriod.getBufferedPositionUs();
        // Long.MIN_VALUE is returned as is, because adding the offset would turn it into an
        // ordinary position.
        if (bufferedPositionUs != Long.MIN_VALUE) {
            return offsetUs + bufferedPositionUs;
        }
        return Long.MIN_VALUE;
    }

    @Override
    public final long getNextLoadPositionUs() {
        long nextLoadPositionUs = mediaPeriod.getNextLoadPositionUs();
        if (nextLoadPositionUs != Long.MIN_VALUE) {
            return offsetUs + nextLoadPositionUs;
        }
        return Long.MIN_VALUE;
    }

    @Override
    public final TrackGroupArray getTrackGroups() {
        return mediaPeriod.getTrackGroups();
    }

    @Override
    public final long selectTracks(TrackSelection[] selections, boolean[] mayRetainStreamFlags, SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        // Unwraps the caller's streams so the inner period sees, and can retain, its own streams;
        // any non-null entry must be an OffsetSampleStream or the cast throws.
        SampleStream[] newStreams = new SampleStream[streams.length];
        for (int i = 0; i < streams.length; i++) {
            OffsetSampleStream offsetStream = (OffsetSampleStream) streams[i];
            newStreams[i] = offsetStream == null ? null : offsetStream.sampleStream;
        }
        long offsetUs = this.offsetUs;
        long selectTracksUs = mediaPeriod.selectTracks(selections, mayRetainStreamFlags, newStreams, streamResetFlags, positionUs - offsetUs);
        for (int i2 = 0; i2 < streams.length; i2++) {
            SampleStream newStream = newStreams[i2];
            if (newStream == null) {
                streams[i2] = null;
            } else {
                SampleStream oldStream = streams[i2];
                // When the inner period returns the same stream, the existing wrapper is kept so a
                // retained stream keeps its identity; only new or replaced streams get a fresh
                // wrapper.
                if (oldStream == null || ((OffsetSampleStream) oldStream).sampleStream != newStream) {
                    streams[i2] = new OffsetSampleStream(newStream, offsetUs);
                }
            }
        }
        // The inner result is in inner time, so the offset is added back before returning.
        return selectTracksUs + offsetUs;
    }

    @Override
    public final void discardBuffer(long positionUs) {
        long offsetPositionUs = positionUs - offsetUs;
        mediaPeriod.discardBuffer(offsetPositionUs);
    }

    @Override
    public final boolean isLoading() {
        return mediaPeriod.isLoading();
    }

    @Override
    public final void maybeThrowPrepareError() {
        mediaPeriod.maybeThrowPrepareError();
    }

    @Override
    public final long readDiscontinuity() {
        long discontinuityUs = mediaPeriod.readDiscontinuity();
        // This value passes through unshifted, just as Long.MIN_VALUE does in the buffered and
        // next-load positions.
        if (discontinuityUs != -9223372036854775807L) {
            return offsetUs + discontinuityUs;
        }
        return -9223372036854775807L;
    }

    @Override
    public final void reevaluateBuffer(long positionUs) {
        long offsetPositionUs = positionUs - offsetUs;
        mediaPeriod.reevaluateBuffer(offsetPositionUs);
    }

    @Override
    public final long seekToUs(long positionUs) {
        long offsetUs = this.offsetUs;
        return mediaPeriod.seekToUs(positionUs - offsetUs) + offsetUs;
    }
}
