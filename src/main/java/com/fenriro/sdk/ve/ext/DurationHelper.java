package com.fenriro.sdk.ve.ext;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.ve.domain.TimeBundle;
import com.fenriro.sdk.ve.domain.VideoRecordRange;
import com.fenriro.sdk.ve.render.GLEffectsDrawer;

import java.util.List;

/**
 * Utility class which helps with accurate calculations of durations and positions in case when we have several video ranges with different durations.
 */
public class DurationHelper implements GLEffectsDrawer.TotalPositionProvider {
    /**
     * Durations in milliseconds, keyed by window index. setVideoRanges fills keys 0..n-1, and the
     * sums below assume keys run contiguously from 0.
     */
    private final SparseIntArray mDurations = new SparseIntArray();
    private int mTotalDuration;

    /**
     * Sums windows 0..window-1, so the result is where the given window starts. Windows with no
     * entry count as 0. Example: durations 3000, 2000, 4000 and window 2 give 5000.
     */
    public int calculateDurationTillWindow(int window) {
        if (window < 0) {
            return 0;
        }

        int duration = 0;
        for (int i = 0; i < window; i++) {
            duration += mDurations.get(i);
        }
        return duration;
    }

    /**
     * Adds or updates duration of a particular window.
     * @param window the window for which we know the duration.
     * @param duration the duration of the window, in milliseconds.
     */
    public void ensureWindowDuration(int window, int duration) {
        // Only a changed duration triggers the full resum of the total.
        if (duration != mDurations.get(window, 0)) {
            mDurations.put(window, duration);
            // The total covers keys 0..size-1, so a window added beyond the next free index is
            // left out of it.
            mTotalDuration = calculateDurationTillWindow(mDurations.size());
        }
    }

    public double getDurationSecForWindow(int window) {
        return CoreTimeUtils.milli2sec(mDurations.get(window));
    }

    /**
     * Returns absolute player's position.
     * @see GLEffectsDrawer.TotalPositionProvider#getTotalPositionFromWindowPosition(int, int)
     */
    public int getPositionMsFromTimeBundle(@NonNull TimeBundle timeBundle) {
        return timeBundle.getTime() + calculateDurationTillWindow(timeBundle.getWindow());
    }

    @NonNull
    public TimeBundle getTimeBundleFromTotalPosition(int position) {
        int window;
        int time;
        if (position <= 0 || mDurations.size() == 0) {
            // Non-positive positions or no windows map to the start of the first window
            window = 0;
            time = 0;
        } else if (position <= mTotalDuration) {
            // Check in which window the requested position is included
            int totalPosition = 0;
            window = 0;
            time = 0;
            for (int i = 0; i < mDurations.size(); i++) {
                int videoDuration = mDurations.get(mDurations.keyAt(i));
                totalPosition += videoDuration;
                if (position <= totalPosition) {
                    window = i;
                    time = position - (totalPosition - videoDuration);
                    break;
                }
            }
        } else {
            // if position > mTotalDuration, clamp to the end of the last window
            window = mDurations.size() - 1;
            // Positions past the total are clamped to the end of the last window.
            time = mDurations.get(mDurations.keyAt(window));
        }
        return new TimeBundle(window, time);
    }

    /**
     * Returns total duration of the video.
     *
     * @see DurationHelper#ensureWindowDuration(int, int)
     */
    public int getTotalDuration() {
        return mTotalDuration;
    }

    @Override
    public int getTotalPositionFromWindowPosition(int window, int timeMs) {
        return timeMs + calculateDurationTillWindow(window);
    }

    public void setVideoRanges(@NonNull List<VideoRecordRange> videoRanges) {
        // Cleared first so windows from a previous list cannot survive.
        mDurations.clear();

        for (int i = 0; i < videoRanges.size(); i++) {
            final VideoRecordRange videoRecordRange = videoRanges.get(i);
            int videoRecordRangeDurationMs = (int) videoRecordRange.providePlaybackDurationMs();
            mDurations.put(i, videoRecordRangeDurationMs);
        }

        mTotalDuration = calculateDurationTillWindow(mDurations.size());
    }
}
