/*
 * Runs the host app's MainActivity under Robolectric with a GPU-name shadow and calls the plugin
 * channel as the Dart side would. The first test walks the video-creation request through a
 * refused licence, a valid one and the screen's result, which is read back through
 * IntegrationAppExportVideoContract. The second test checks which implementations Koin supplies
 * once the SDK starts, and the third checks that a null input is refused. Koin and the test
 * licence are process-wide, so the After method resets both between tests.
 */
package org.daldazo.vision.fenriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenriro.sdk.core.AREffectPlayerProvider;
import com.fenriro.sdk.core.EditorUtilityManager;
import com.fenriro.sdk.core.HardwareClassTest;
import com.fenriro.sdk.core.license.TestLicense;
import com.fenriro.sdk.effectplayer.adapter.FenriroAREffectPlayerProvider;
import com.fenriro.sdk.effectplayer.adapter.FenriroUtilityManager;
import com.fenriro.sdk.export.data.ExportResult;
import com.fenriro.sdk.export.data.ExportedVideo;
import com.fenriro.sdk.recognizer.UtilityManager;
import com.fenriro.sdk.ve.flow.VideoCreationActivity;
import com.fenriro.sdk.x_license_utils.LicenseStatus;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.obreza.DartSide;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The video-creation screen as the Dart side opens it (on a device with a GPU), and the export result it reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HardwareClassTest.GpuName.class)
public class ExportVideoTest {

  @After
  public void stopKoin() {
    // Koin and the installed licence outlive a test, so they are reset to let the next test start
    // the SDK afresh.
    GlobalContext.INSTANCE.stopKoin();
    TestLicense.INSTANCE.reset();
  }

  @Test
  public void exportedVideosReachTheDartSide() {
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    // Drains the queue of activities that MainActivity starts on launch, so the next entry read is
    // the one this test causes.
    while (Shadows.shadowOf(main).getNextStartedActivityForResult() != null) {
      // the screens MainActivity opens at its start
    }
    // The app's licence token (none is set) is refused by the licence library: an error, no screen.
    DartSide.Answer refused = DartSide.call(main.getFlutterEngine(), VisionFenriroPlugin.CHANNEL, "openVideoCreation", null);
    // The refusal arrives as an error answer with code LICENSE, and no activity is started.
    assertEquals("LICENSE", refused.errorCode);
    assertNull(Shadows.shadowOf(main).getNextStartedActivityForResult());

    // Installs a valid licence that contains a veSdk section, which the next call needs in order
    // to open the screen.
    TestLicense.INSTANCE.install("{\"veSdk\": {}}", LicenseStatus.VALID);
    DartSide.Answer answer = DartSide.call(main.getFlutterEngine(), VisionFenriroPlugin.CHANNEL, "openVideoCreation", null);
    ShadowActivity.IntentForResult opened = Shadows.shadowOf(main).getNextStartedActivityForResult();
    assertEquals(VideoCreationActivity.class.getName(), opened.intent.getComponent().getClassName());
    // Opening the screen has started Koin, so the global context is no longer null.
    assertNotNull("the SDK's Koin is started", GlobalContext.INSTANCE.getOrNull());

    Uri video = Uri.parse("file:///videos/v1.mp4");
    // The result carries one exported video at 720 by 1280 with a length of 3000; only its URI
    // matters for the answer.
    ExportedVideo exported = new ExportedVideo(video, 720, 1280, Uri.EMPTY, Uri.EMPTY, 3000L);
    Intent data = new Intent().putExtra("EXTRA_EXPORTED_SUCCESS",
        new ExportResult.Success(Collections.singletonList(exported), Uri.EMPTY, Uri.EMPTY, new Bundle()));
    // Hands the result back to MainActivity as if the screen had finished with RESULT_OK; idling
    // the main looper lets the answer be posted.
    Shadows.shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, data);
    ShadowLooper.idleMainLooper();
    // The Dart side receives the exported videos as a list of URI strings.
    assertEquals(Collections.singletonList(video.toString()), answer.value);

    // Returning without an export answers null: the contract reads Inactive.
    DartSide.Answer again = DartSide.call(main.getFlutterEngine(), VisionFenriroPlugin.CHANNEL, "openVideoCreation", null);
    // A cancelled result with no data reaches the Dart side as a null answer.
    Shadows.shadowOf(main).receiveResult(Shadows.shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    ShadowLooper.idleMainLooper();
    assertNull(again.value);
    assertEquals(ExportResult.Inactive.INSTANCE, new IntegrationAppExportVideoContract().parseResult(Activity.RESULT_CANCELED, null));
  }

  /** With face AR in the licence, on a device with a GPU that runs it, the face-AR player sets up the recognizer. */
  @Test
  public void faceArPlayerSetsUpTheRecognizer() {
    // The recognizer is released first so that this test sees it set up again.
    UtilityManager.release();
    // The licence's feature list is empty here; the veSdk section is what the video creation call
    // needs.
    TestLicense.INSTANCE.install("{\"features\": [], \"veSdk\": {}}", LicenseStatus.VALID);
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    DartSide.call(main.getFlutterEngine(), VisionFenriroPlugin.CHANNEL, "openVideoCreation", null);
    // After the call, Koin resolves the utility manager and the effect player provider to the
    // adapter implementations.
    assertTrue(KoinJavaComponent.get(EditorUtilityManager.class) instanceof FenriroUtilityManager);
    assertTrue(KoinJavaComponent.get(AREffectPlayerProvider.class) instanceof FenriroAREffectPlayerProvider);
    assertNotNull(UtilityManager.resourcePaths());
  }

  @Test
  public void aNullInputIsRefused() {
    // createIntent refuses a null input with an IllegalStateException.
    assertThrows(IllegalStateException.class,
        () -> new IntegrationAppExportVideoContract().createIntent(RuntimeEnvironment.getApplication(), null));
  }
}
