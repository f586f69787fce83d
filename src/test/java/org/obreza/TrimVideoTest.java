/*
 * Drives the bridge method trimVideo through MainActivity's engine along each path it can take. A
 * call without a video path answers at once. Otherwise the permission prompt, held by the fragment
 * tagged PermissionRequester, decides the reply. When both storage permissions are already
 * granted, the trimmer screen is started for a result, and that result's data becomes the reply. A
 * request waiting on the trimmer is kept in PendingCallbacks.entries under its request code, and
 * the tests expect that entry to be gone once the reply is sent.
 */
package org.obreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.obreza.video.edit.TrimmerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.bridge.PendingCallbacks;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import trimming.TrimCallback;

/** trimVideo on the bridge channel: the storage permission, then the trimmer screen and its result. */
@RunWith(RobolectricTestRunner.class)
public class TrimVideoTest {

    static final String PERMISSIONS_FRAGMENT = "PermissionRequester";

    MainActivity main;

    @Before
    public void startProgram() {
        // PendingCallbacks.entries is static and outlives a single test, so it is emptied first.
        // Otherwise the size check in refusedPermissionAnswersCodeOne could count an entry left
        // over from another test.
        PendingCallbacks.entries.clear();
        main = Robolectric.setupActivity(MainActivity.class);
    }

    DartSide.Answer trimVideo(String params) {
        return DartSide.call(main.getFlutterEngine(), BridgeMethodsTest.BRIDGE, "invoke", ProgramStartTest.bridgeCall("trimVideo", params));
    }

    @Test
    public void refusedPermissionAnswersCodeOne() {
        // Without a video there is nothing to ask for: code 1 at once.
        assertEquals("{\"code\":1}", trimVideo("{}").value);

        // With a path present the reply is held back until the permission prompt is answered.
        DartSide.Answer answer = trimVideo("{\"videoPath\":\"/sdcard/clip.mp4\"}");
        assertFalse(answer.answered);
        Fragment asker = main.getSupportFragmentManager().findFragmentByTag(PERMISSIONS_FRAGMENT);
        // One of the two permissions denied is enough for code 1, even though the other one is
        // granted.
        asker.onRequestPermissionsResult(42,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Runs whatever the permission result posted to the main looper before the reply is read.
        ShadowLooper.idleMainLooper();
        assertEquals("{\"code\":1}", answer.value);
        assertEquals(0, PendingCallbacks.entries.size());
    }

    @Test
    public void grantedPermissionOpensTheTrimmerAndAnswersWithItsResult() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Drops the launch mask that MainActivity starts during setup, so the next activity
        // started for a result is the trimmer.
        shadowOf(main).clearNextStartedActivities();
        DartSide.Answer answer = trimVideo("{\"videoPath\":\"/sdcard/clip.mp4\"}");
        assertFalse(answer.answered);

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TrimmerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("/sdcard/clip.mp4", started.intent.getStringExtra("EXTRA_VIDEO_PATH"));
        assertEquals("org.obreza.fileprovider", started.intent.getStringExtra("EXTRA_AUTHORITY"));
        // The waiting callback is filed under the same request code the trimmer was started with,
        // and it stores that code itself.
        TrimCallback callback = (TrimCallback) PendingCallbacks.entries.get(started.requestCode);
        assertEquals(started.requestCode, callback.requestCode);

        // A RESULT_OK carrying a file URI ends the wait. The reply becomes code 0 with the URI
        // string as data, and the entry under that request code is removed.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///data/trimmed_video_file")));
        ShadowLooper.idleMainLooper();
        assertEquals("{\"code\":0,\"data\":\"file:///data/trimmed_video_file\"}", answer.value);
        assertSame(null, PendingCallbacks.entries.get(started.requestCode));
    }

    @Test
    public void cancelledPromptAnswersCodeOne() {
        // No permission is granted in this test, so the prompt fragment is added and the reply
        // waits on it.
        DartSide.Answer answer = trimVideo("{\"videoPath\":\"/sdcard/clip.mp4\"}");
        Fragment asker = main.getSupportFragmentManager().findFragmentByTag(PERMISSIONS_FRAGMENT);
        // An interrupted prompt answers with empty arrays: nothing was granted.
        asker.onRequestPermissionsResult(42, new String[0], new int[0]);
        ShadowLooper.idleMainLooper();
        assertEquals("{\"code\":1}", answer.value);
    }
}
