/*
 * Builds an intent for the platform's video capture action and hands it to BrivaTixIntent.
 * Construction fails with IllegalArgumentException when the app's package manager reports no
 * camera feature. Each startActivityForResult overload wraps the activity or fragment in a
 * ResultDelegator and forwards it with the request code and one fixed permission set.
 */
package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import ly.img.android.BRIVATIX;
import ly.img.android.pesdk.ui.utils.PermissionRequest;

/**
 * This class helps you to start an external video capture activity.
 */
public class ExternalVideoCaptureBuilder extends BrivaTixIntent {

    /**
     * Creates a new Builder to start an external video capture activity.
     *
     * @throws IllegalArgumentException If the device has no camera.
     */
    public ExternalVideoCaptureBuilder() {
        super(getVideoCaptureIntent());
    }

    /**
     * This method must be static because it runs as the argument to super(...), before the
     * instance exists.
     */
    private static Intent getVideoCaptureIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (!BRIVATIX.getAppContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // Thrown with no message, so callers only see the exception type.
            throw new IllegalArgumentException();
        }
        return cameraIntent;
    }

    @Override
    public void startActivityForResult(@NonNull Activity activity, int requestCode_) {
        startActivityForResult(new ResultDelegator(activity), requestCode_, PermissionRequest.NEEDED_PREVIEW_PERMISSIONS_AND_FINE_LOCATION);
    }

    @Override
    public void startActivityForResult(@NonNull Fragment fragment, int requestCode_) {
        startActivityForResult(new ResultDelegator(fragment), requestCode_, PermissionRequest.NEEDED_PREVIEW_PERMISSIONS_AND_FINE_LOCATION);
    }

    /**
     * This overload takes an androidx Fragment and overrides nothing, while the one above takes
     * the platform android.app.Fragment.
     */
    public void startActivityForResult(@NonNull androidx.fragment.app.Fragment fragment, int requestCode_) {
        startActivityForResult(new ResultDelegator(fragment), requestCode_, PermissionRequest.NEEDED_PREVIEW_PERMISSIONS_AND_FINE_LOCATION);
    }
}
