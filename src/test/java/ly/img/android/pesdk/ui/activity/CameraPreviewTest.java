/*
 * Drives the camera screen and the external video capture builder under Robolectric. Each camera
 * screen is opened the way an app would open it. A BrivaTixIntent is started from a plain caller
 * activity, the recorded intent is taken back and passed through a parcel by delivered, and that
 * copy builds the activity. settle then lets the queued work finish. The first test switches the
 * camera and the flash, takes a shot, follows the photo editor intent and feeds a result back. The
 * second grants the filter feature for its run. The third checks the camera requirement and the
 * permission step that come before the capture intent.
 */
package ly.img.android.pesdk.ui.activity;

import static ly.img.android.pesdk.ui.EditorTestSupport.delivered;
import static ly.img.android.pesdk.ui.EditorTestSupport.license;
import static ly.img.android.pesdk.ui.EditorTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.BRIVATIXProduct;
import ly.img.android.acs.Camera;
import ly.img.android.acs.constants.CameraFacing;
import ly.img.android.acs.constants.FlashMode;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.ui.utils.PermissionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The camera screen films through the camera stand-in, takes a picture into the photo editor; the video capture asks first. */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    @Test
    public void switchesTheCameraTakesAPictureAndHandsItToThePhotoEditor() throws Exception {
        SettingsList settings = new SettingsList(BRIVATIXProduct.PESDK);
        settings.getSettingsModel(UiConfigTheme.class).setTheme(R.style.Theme_Brivatix);
        Activity caller = Robolectric.setupActivity(Activity.class);
        new BrivaTixIntent(caller, CameraPreviewActivity.class).setSettingsList(settings).startActivityForResult(caller, 2);
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        CameraPreviewActivity screen = Robolectric.buildActivity(CameraPreviewActivity.class, delivered(started)).setup().get();
        settle();
        // This is the camera instance the screen uses, looked up for that activity.
        Camera camera = Camera.getInstance(screen);
        assertTrue(camera.isPreviewRunning());
        // The back camera is the one opened first.
        assertEquals(CameraFacing.BACK, camera.getFacing());
        // Without the filter feature in the licence the filter list stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.filterList).getVisibility());

        screen.findViewById(R.id.switchCameraButton).performClick();
        // One press switches to the front camera.
        assertEquals(CameraFacing.FRONT, camera.getFacing());
        // The front camera has no flash: the flash button leaves it off.
        screen.findViewById(R.id.flashButton).performClick();
        assertEquals(FlashMode.OFF, screen.getCameraState().getFlashMode());

        screen.findViewById(R.id.shutterButton).performClick();
        // The shot is taken and handed on through queued work, so the worker and the main looper
        // are run before the checks.
        settle();
        ShadowActivity shadow = shadowOf(screen);
        // The shutter starts the photo editor for a result from the camera screen.
        Intent editor = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The picture's uri travels as the load source in the settings list inside the editor
        // intent.
        Uri picture = BrivaTixIntent.create(editor).internal_getSettingsList().getSettingsModel(LoadSettings.class).getSource();
        Bitmap taken = BitmapFactory.decodeFile(picture.getPath());
        assertEquals(640, taken.getWidth());
        assertEquals(480, taken.getHeight());

        // The editor's result goes back to whoever opened the camera.
        Intent result = new EditorSDKResult.Builder(EditorSDKResult.Status.EXPORT_DONE).getIntent();
        // Feeding the editor's result back makes the screen finish and pass RESULT_OK on to its
        // caller.
        shadow.receiveResult(editor, Activity.RESULT_OK, result);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    /** With the filter feature the camera lists the stock filters. */
    @Test
    public void theFilterListShowsTheStockFilters() throws Exception {
        // The filter feature is granted for this test only, and the finally block removes it
        // again.
        license(BRIVATIXProduct.PESDK, "filter");
        try {
            Activity caller = Robolectric.setupActivity(Activity.class);
            new BrivaTixIntent(caller, CameraPreviewActivity.class).setSettingsList(new SettingsList(BRIVATIXProduct.PESDK)).startActivityForResult(caller, 2);
            Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
            CameraPreviewActivity screen = Robolectric.buildActivity(CameraPreviewActivity.class, delivered(started)).setup().get();
            RecyclerView filters = screen.findViewById(R.id.filterList);
            // The test expects one adapter item for each of the 70 stock filters.
            assertEquals(70, filters.getAdapter().getItemCount());
        } finally {
            license(BRIVATIXProduct.PESDK);
        }
    }

    @Test
    public void theExternalVideoCaptureNeedsACameraAndAsksForThePermissionsFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // Without the camera system feature, the builder's constructor throws
        // IllegalArgumentException.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        assertThrows(IllegalArgumentException.class, ExternalVideoCaptureBuilder::new);

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Starting the builder first launches the permission request, not the capture.
        new ExternalVideoCaptureBuilder().startActivityForResult(activity, 4);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();

        // Grants the requested permissions and reports two granted results, one for each
        // permission the test expects to be asked.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        PermissionRequest.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Only after the grant is the video capture intent started.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
    }
}
