package app.composer;

import android.util.Size;

import app.scaling.ScaleMode;

import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.TranscoderOptions;
import com.otaliastudios.transcoder.source.ClipDataSource;
import com.otaliastudios.transcoder.source.FilePathDataSource;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Cuts inputPath to startTime..endTime (seconds) into outputPath, optionally fitted into outputSize,
 * by handing the work to the Transcoder library. compose() runs on the caller's executor, waits for
 * the transcoder, and tells the listener how it ended; engine is the transcode while it runs.
 */
public final class VideoComposer {
    public final String inputPath;
    public final String outputPath;
    public int startTime;
    public int endTime;
    public TranscodeListener listener;
    public ScaleMode scaleMode;
    public Size outputSize;
    public Future<Void> engine;
    public ExecutorService executor;

    public VideoComposer(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    public void compose() {
        Exception failure = null;
        try {
            TranscoderOptions.Builder options = Transcoder.into(outputPath)
                    .addDataSource(new ClipDataSource(new FilePathDataSource(inputPath), startTime * 1_000_000L, endTime * 1_000_000L));
            if (scaleMode == ScaleMode.PRESERVE_ASPECT_FIT && outputSize != null) {
                int minor = Math.min(outputSize.getWidth(), outputSize.getHeight());
                int major = Math.max(outputSize.getWidth(), outputSize.getHeight());
                options.setVideoTrackStrategy(DefaultVideoStrategy.atMost(minor, major).build());
            } else {
                options.setVideoTrackStrategy(new DefaultVideoStrategy.Builder().build());
            }
            options.setListener(new TranscoderListener() {
                @Override
                public void onTranscodeProgress(double progress) {
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }

                // How the transcode ends is read from its future below.
                @Override public void onTranscodeCompleted(int successCode) { }
                @Override public void onTranscodeCanceled() { }
                @Override public void onTranscodeFailed(Throwable exception) { }
            });
            engine = options.transcode();
            engine.get();
        } catch (ExecutionException e) {
            failure = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } catch (Exception e) {
            failure = e; // the input could not be read, or the wait was interrupted
        }
        if (listener != null) {
            if (failure == null) {
                listener.onCompleted();
            } else {
                listener.onFailed(failure);
            }
        }
    }
}
