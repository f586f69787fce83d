/*
 * Immutable key bundling ten values: times, track type, window index, two MediaSourceItems and two
 * MediaPeriodKeys. Two keys are equal only when every field matches, and hashCode covers the same
 * fields, so a key can serve in hashed collections. FormatApplier and MetricsReporter take one in
 * their constructors but don't store it.
 */
package app.callbacks;

import app.media2.MediaPeriodKey;

import util.ObjectChecks;

import media.MediaSourceItem;

import java.util.Arrays;

public final class TrackKey {
    public final long timeUs;
    public final MediaSourceItem mediaId;
    public final int trackType;
    public final MediaPeriodKey trackGroup;
    public final long startPositionUs;
    public final MediaSourceItem windowId;
    public final int windowIndex;
    public final MediaPeriodKey periodGroup;
    public final long durationUs;
    public final long bufferedUs;

    public TrackKey(long timeUs, MediaSourceItem mediaId, int trackType, MediaPeriodKey trackGroup, long startPositionUs, MediaSourceItem windowId, int windowIndex, MediaPeriodKey periodGroup, long durationUs, long bufferedUs) {
        this.timeUs = timeUs;
        this.mediaId = mediaId;
        this.trackType = trackType;
        this.trackGroup = trackGroup;
        this.startPositionUs = startPositionUs;
        this.windowId = windowId;
        this.windowIndex = windowIndex;
        this.periodGroup = periodGroup;
        this.durationUs = durationUs;
        this.bufferedUs = bufferedUs;
    }

    /**
     * The exact-class check means a key never equals an object of any other type, even one with
     * matching values.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || TrackKey.class != obj.getClass()) {
            return false;
        }
        TrackKey key = (TrackKey) obj;
        // The six primitive fields are compared first with ==, so the four ObjectChecks.areEqual
        // calls run only when all primitives match.
        return this.timeUs == key.timeUs && this.trackType == key.trackType && this.startPositionUs == key.startPositionUs && this.windowIndex == key.windowIndex && this.durationUs == key.durationUs && this.bufferedUs == key.bufferedUs && ObjectChecks.areEqual(this.mediaId, key.mediaId) && ObjectChecks.areEqual(this.trackGroup, key.trackGroup) && ObjectChecks.areEqual(this.windowId, key.windowId) && ObjectChecks.areEqual(this.periodGroup, key.periodGroup);
    }

    @Override
    public final int hashCode() {
        // Hashes the same ten fields that equals compares, in declaration order; primitives are
        // boxed to fit the Object array.
        return Arrays.hashCode(new Object[]{this.timeUs, this.mediaId, Integer.valueOf(this.trackType), this.trackGroup, Long.valueOf(this.startPositionUs), this.windowId, Integer.valueOf(this.windowIndex), this.periodGroup, Long.valueOf(this.durationUs), Long.valueOf(this.bufferedUs)});
    }
}
