/*
 * Holds one Format2 and uses it in two ways. As a listener event, invoke copies the format's
 * bitrate, frame rate and width and height onto the PlaybackTracker, then dispatches a CodedEvent
 * with code 23. As a score provider, getScore rates a codec 1 if it supports the format, 0 if not,
 * and -1 when the support query throws. With a null format, invoke changes nothing and dispatches
 * nothing.
 */
package app.callbacks;

import media.Format2;
import media.PlayerListener;

import codec.CodecInfo;
import codec.DecoderQueryException;
import codec.ScoreProvider;

import common.ListenerEvent;

import events.CodedEvent;

import playback.EvaluationInfo;

import tracker.PlaybackTracker;
import tracker.ValueProvider;

public final class FormatApplier implements ListenerEvent, ScoreProvider {
    public final Format2 format;

    public FormatApplier(Format2 format) {
        this.format = format;
    }

    /**
     * The track key and evaluation info are accepted but dropped; only the format is kept.
     */
    public FormatApplier(TrackKey trackKey, Format2 format, EvaluationInfo evaluationInfo) {
        this.format = format;
    }

    @Override
    public final void invoke(PlayerListener listener) {
        // The listener must really be a ValueProvider; getClass then throws on null before any
        // field is written.
        PlaybackTracker tracker = (ValueProvider) ((ActionType) listener);
        tracker.getClass();
        Format2 format2 = this.format;
        if (format2 != null) {
            tracker.bitrate = format2.bitrate;
            float frameRate = format2.frameRate;
            // A zero or negative frame rate leaves the tracker's previous frame rate in place,
            // while bitrate and size are always overwritten.
            if (frameRate > 0.0f) {
                tracker.frameRate = frameRate;
            }
            tracker.videoWidth = format2.width;
            tracker.videoHeight = format2.height;
            tracker.dispatchEvent(new CodedEvent(null, 23));
        }
    }

    @Override
    public final int getScore(Object obj) {
        Format2 format2 = this.format;
        try {
            return ((CodecInfo) obj).isFormatSupported(format2) ? 1 : 0;
        } catch (DecoderQueryException e) {
            return -1;
        }
    }
}
