package com.fenriro.sdk.ve.media;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads the samples of a file's first video (or audio) track, as the SDK's decoders and position
 * tools need them.
 */
public class FFmpegMediaExtractor {
    private static final String TAG = "FFmpegMediaExtractor";

    private final MediaExtractor mExtractor;
    private final int mTrackIndex;

    private FFmpegMediaExtractor(@NonNull MediaExtractor extractor, int trackIndex) {
        mExtractor = extractor;
        mTrackIndex = trackIndex;
    }

    /**
     * @param video true for the first video track, false for the first audio track.
     * @return null when the file has no such track.
     */
    @Nullable
    public static FFmpegMediaExtractor getInstance(@NonNull Context context, @NonNull Uri uri, boolean video)
            throws IOException {
        final MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, uri, null);
        } catch (IOException e) {
            extractor.release();
            throw e;
        }
        final String prefix = video ? "video/" : "audio/";
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            final String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                extractor.selectTrack(i);
                return new FFmpegMediaExtractor(extractor, i);
            }
        }
        Log.w(TAG, "No " + prefix + " track in " + uri);
        extractor.release();
        return null;
    }

    @NonNull
    public MediaFormat getTrackFormat() {
        return mExtractor.getTrackFormat(mTrackIndex);
    }

    /** Presentation time of the current sample in microseconds, -1 past the end. */
    public long getSampleTime() {
        return mExtractor.getSampleTime();
    }

    /** Long.MIN_VALUE (or any negative time) goes to the start. */
    public void seekTo(long timeUs) {
        mExtractor.seekTo(Math.max(timeUs, 0L), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /** @return false at the end of the track. */
    public boolean advance() {
        return mExtractor.advance() && mExtractor.getSampleTime() >= 0;
    }

    public boolean isKeyFrame() {
        return (mExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
    }

    /** Copies the current sample into the buffer from its start; -1 past the end. */
    public int readSampleData(@NonNull ByteBuffer buffer) {
        return mExtractor.readSampleData(buffer, 0);
    }

    public void release() {
        mExtractor.release();
    }
}
