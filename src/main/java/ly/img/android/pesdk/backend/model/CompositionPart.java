package ly.img.android.pesdk.backend.model;

import ly.img.android.pesdk.backend.decoder.VideoSource;

/** One video of the composition, placed on the composition's (global) time line. */
public interface CompositionPart {
    VideoSource getVideoSource();

    /** Where the part starts and ends on the composition's time line. */
    long getGlobalStartInNano();

    long getGlobalEndInNano();

    /** The time in the part's own video for a time on the composition's time line. */
    long getLocalTime(long globalTimeInNano);

    /** The time on the composition's time line for a time in the part's own video. */
    long toGlobalTime(long localTimeInNano);

    /** The composition time, kept within this part. */
    long getInternalPresentationTimeInNano(long globalTimeInNano);

    void addListener(CompositionPartUpdateListener listener);

    void removeListener(CompositionPartUpdateListener listener);
}
