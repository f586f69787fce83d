/*
 * Subclass of BaseMediaPeriodKey with constructors for a bare period, a period with a window
 * sequence number, an ad period and a copy of an existing key. The one-argument form passes -1 as
 * the sequence number.
 */
package app.media2;

public final class MediaPeriodKey extends BaseMediaPeriodKey {
    public MediaPeriodKey(Object periodUid) {
        super(periodUid, -1L);
    }

    /**
     * Copies the ad and sequence fields under a new period uid. If the uid is equal, it still
     * returns a new MediaPeriodKey wrapping this one. A null periodUid makes equals throw.
     */
    public final MediaPeriodKey withPeriodId(Object newPeriodUid) {
        BaseMediaPeriodKey key;
        if (this.periodUid.equals(newPeriodUid)) {
            key = this;
        } else {
            key = new BaseMediaPeriodKey(newPeriodUid, this.adGroupIndex, this.adIndexInAdGroup, this.windowSequenceNumber, this.nextAdGroupIndex);
        }

        return new MediaPeriodKey(key);
    }

    public MediaPeriodKey(Object periodUid, long windowSequenceNumber) {
        super(periodUid, windowSequenceNumber);
    }

    public MediaPeriodKey(Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber, int nextAdGroupIndex) {
        super(periodUid, adGroupIndex, adIndexInAdGroup, windowSequenceNumber, nextAdGroupIndex);
    }

    /**
     * Sets both the ad group index and the ad index to -1.
     */
    public MediaPeriodKey(Object periodUid, long windowSequenceNumber, int nextAdGroupIndex) {
        super(periodUid, -1, -1, windowSequenceNumber, nextAdGroupIndex);
    }

    public MediaPeriodKey(BaseMediaPeriodKey key) {
        super(key);
    }
}
