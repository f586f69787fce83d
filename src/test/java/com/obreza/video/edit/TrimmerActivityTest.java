/*
 * Checks the video trimmer screen under Robolectric, its media shadows primed for one FileProvider
 * URI. The shadows are given a 4000 ms duration, a frame at time 0 and a five-sample video track.
 * The test opens TrimmerActivity with the file's path and authority, waits for timeline frames,
 * fires the player's prepared callback by hand, drags the end thumb to halve the range and taps
 * Save. It then waits for the activity to finish, expecting RESULT_OK, a file URI under filesDir,
 * and a trimmed file equal to the five sample bytes.
 */
package com.obreza.video.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import com.obreza.video.edit.databinding.ViewTrimmerBinding;
import com.obreza.video.edit.view.RangeSeekBarView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.BridgeMethodsTest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The trimmer screen as trimVideo opens it, with a video that Android's media classes (Robolectric's
 * here) read: timeline frames, the range bar, then Save trims the range and returns the file.
 */
@RunWith(RobolectricTestRunner.class)
public class TrimmerActivityTest {

    /**
     * Polls at most 500 rounds of a 10 ms sleep plus a main-looper idle, so about 5 s. On timeout
     * it returns quietly, and the assertion that follows reports the failure.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Sends down, move and up at one timestamp along y = 5, so a single move event carries the
     * whole drag from x = from to x = to.
     */
    static void drag(RangeSeekBarView bar, float from, float to) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 5, 0));
    }

    @Test
    public void trimsTheSelectedRangeAndFinishesWithTheFile() throws Exception {
        BridgeMethodsTest.freshFileProvider();
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "clip.mp4");
        // This content URI is the key all three shadows are registered under, and the one the
        // activity must hand to its video view.
        Uri uri = FileProvider.getUriForFile(app, "org.obreza.fileprovider", video);
        // What the media classes read from the video: a 4 s video, its first frame, one track.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        // Only a frame at time 0 is registered, which is why the timeline ends up holding exactly
        // one frame.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(app, uri), 0, Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
        byte[] samples = {9, 8, 7, 6, 5};
        // These five bytes are the track's sample data; the saved file must later equal them
        // exactly.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, uri, null), MediaFormat.createVideoFormat("video/avc", 160, 90), samples);

        Intent intent = new Intent(app, TrimmerActivity.class)
                .putExtra("EXTRA_VIDEO_PATH", video.getPath())
                .putExtra("EXTRA_AUTHORITY", "org.obreza.fileprovider");
        // setup drives the activity through create, start and resume, so the video view already
        // has its URI when the assertion reads it.
        TrimmerActivity activity = Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
        ViewTrimmerBinding view = activity.binding.videoTrimmer.binding;
        assertEquals(uri.toString(), shadowOf(view.videoLoader).getVideoURIString());

        // The timeline gets the frames there are: only the one at 0 here.
        await(() -> view.timeLineView.getFrames() != null);
        assertEquals(1, view.timeLineView.getFrames().size());

        // Once the player is ready the whole video is selected.
        shadowOf(view.videoLoader).setDuration(4000);
        // The duration is set on the shadow before onPrepared fires, so the listener sees 4000 ms
        // and selects 0 to 4 s.
        shadowOf(view.videoLoader).getOnPreparedListener().onPrepared(null);
        assertEquals("0.0 sec - 4.0 sec", view.textTimeSelection.getText().toString());

        // The end thumb dragged to the middle of the bar.
        RangeSeekBarView bar = view.timeLineBar;
        // Worked drag: with bar width W and thumb width t, the end thumb starts at W − t and moves
        // to t + (W − 2t)/2, the centre of the track between the thumbs. That is half of 4 s,
        // hence 2.0 sec.
        int thumb = bar.getThumbs().get(0).getWidth();
        drag(bar, bar.getWidth() - thumb, thumb + (bar.getWidth() - 2 * thumb) / 2f);
        assertEquals("0.0 sec - 2.0 sec", view.textTimeSelection.getText().toString());

        activity.binding.saveText.performClick();
        // A dialog must be showing right after Save, before the trim has finished.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The output path is fixed under filesDir, and the result's data must be its file URI, not
        // a content URI.
        File trimmed = new File(app.getFilesDir(), "Acme_Trim/trimmed_video_file");
        assertEquals(Uri.fromFile(trimmed), shadowOf(activity).getResultIntent().getData());
        // Byte-for-byte equality with the five samples means the file holds exactly the track's
        // sample data.
        assertArrayEquals(samples, Files.readAllBytes(trimmed.toPath()));
    }
}
