// Stand-in for Mp4Composer-android's Mp4Composer (com.daasuu.mp4compose), a library published outside
// the registry. The library decodes, filters and re-encodes with MediaCodec and GL; this stand-in does
// the trim the app asks of it with Android's own MediaExtractor and MediaMuxer, without re-encoding:
// each track's samples from the sync sample at or before the start up to the end go into an MPEG-4
// file. Called members only; like the library it runs on a single-thread executor and tells its
// listener there.
package com.daasuu.mp4compose.composer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Mp4Composer {

    private final Uri srcUri;
    private final String destPath;
    private final Context context;
    private long trimStartMs = 0;
    private long trimEndMs = -1;
    private Listener listener;
    private ExecutorService executorService;
    private volatile boolean composing;

    public Mp4Composer(Uri srcUri, String destPath, Context context) {
        this.srcUri = srcUri;
        this.destPath = destPath;
        this.context = context;
    }

    /** Trim to these times in ms; an end of -1 keeps the rest of the video. */
    public Mp4Composer trim(long trimStartMs, long trimEndMs) {
        this.trimStartMs = trimStartMs;
        this.trimEndMs = trimEndMs;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        // A composer that is already composing ignores another start.
        if (composing) {
            return this;
        }
        composing = true;
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.execute(() -> {
            try {
                compose();
                if (listener != null) {
                    listener.onCompleted();
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFailed(e);
                }
            } finally {
                composing = false;
                executorService.shutdown();
            }
        });
        return this;
    }

    private void compose() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(context, srcUri, null);
            muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int count = extractor.getTrackCount();
            int[] tracks = new int[count];
            int bufferSize = 1 << 20;
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                tracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long startUs = trimStartMs * 1000;
            long endUs = trimEndMs < 0 ? Long.MAX_VALUE : trimEndMs * 1000;
            for (int i = 0; i < count; i++) {
                extractor.selectTrack(i);
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                while (true) {
                    int size = extractor.readSampleData(buffer, 0);
                    long timeUs = extractor.getSampleTime();
                    if (size < 0 || timeUs > endUs) {
                        break;
                    }
                    info.set(0, size, Math.max(0, timeUs - startUs), extractor.getSampleFlags());
                    muxer.writeSampleData(tracks[i], buffer, info);
                    extractor.advance();
                }
                extractor.unselectTrack(i);
                if (listener != null) {
                    listener.onProgress((i + 1) / (double) count);
                }
            }
            muxer.stop();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    public interface Listener {
        /** Progress in [0.0, 1.0]. */
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }
}
