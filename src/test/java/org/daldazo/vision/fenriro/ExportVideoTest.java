package org.daldazo.vision.fenriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenriro.sdk.core.HardwareClassTest;
import com.fenriro.sdk.export.data.ExportResult;
import com.fenriro.sdk.export.data.ExportedVideo;
import com.fenriro.sdk.ve.flow.VideoCreationActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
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
    GlobalContext.INSTANCE.stopKoin();
  }

  @Test
  public void exportedVideosReachTheDartSide() {
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    DartSide.Answer answer = DartSide.call(main.getFlutterEngine(), VisionFenriroPlugin.CHANNEL, "openVideoCreation", null);
    ShadowActivity.IntentForResult opened = Shadows.shadowOf(main).getNextStartedActivityForResult();
    assertEquals(VideoCreationActivity.class.getName(), opened.intent.getComponent().getClassName());
    assertNotNull("the SDK's Koin is started", GlobalContext.INSTANCE.getOrNull());

    Uri video = Uri.parse("file:///videos/v1.mp4");
    ExportedVideo exported = new ExportedVideo(video, 720, 1280, Uri.EMPTY, Uri.EMPTY, 3000L);
    Intent data = new Intent().putExtra("EXTRA_EXPORTED_SUCCESS",
        new ExportResult.Success(Collections.singletonList(exported), Uri.EMPTY, Uri.EMPTY, new Bundle()));
    Shadows.shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, data);
    ShadowLooper.idleMainLooper();
    assertEquals(Collections.singletonList(video.toString()), answer.value);

    // Returning without an export answers null: the contract reads Inactive.
    DartSide.Answer again = DartSide.call(main.getFlutterEngine(), VisionFenriroPlugin.CHANNEL, "openVideoCreation", null);
    Shadows.shadowOf(main).receiveResult(Shadows.shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    ShadowLooper.idleMainLooper();
    assertNull(again.value);
    assertEquals(ExportResult.Inactive.INSTANCE, new IntegrationAppExportVideoContract().parseResult(Activity.RESULT_CANCELED, null));
  }

  @Test
  public void aNullInputIsRefused() {
    assertThrows(IllegalStateException.class,
        () -> new IntegrationAppExportVideoContract().createIntent(RuntimeEnvironment.getApplication(), null));
  }
}
