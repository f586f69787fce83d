package io.flutter.plugins.firebase.firebaseremoteconfig;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import org.obreza.GApplication;
import org.obreza.bridge.ResultReplier;

/**
 * A bridge call run on the background executor with its action, params and replier; {@link #kind}
 * selects the work. Kind 14 is getVideoThumbnail: params is a video's path; the first frame is saved
 * as a JPEG in the cache folder and its path is the reply, or null when the video can't be read.
 */
public final class VideoThumbnailTask implements Runnable {

    public final Object action;
    public final Object params;
    public final int kind;
    public final Object replier;

    public VideoThumbnailTask(Object action, Object params, int kind, Object replier) {
        this.action = action;
        this.params = params;
        this.kind = kind;
        this.replier = replier;
    }

    @Override
    public void run() {
        if (kind == 14) {
            ((ResultReplier) replier).reply(videoThumbnail((String) params));
        }
    }

    private static String videoThumbnail(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return null;
            }
            File file = new File(GApplication.instance.getCacheDir(), "thumb_" + new File(videoPath).getName().hashCode() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
