/*
 * request wraps the permissions in a PermissionFlow, whose observe calls run with an adapter. run
 * answers at once when every permission is held. Otherwise it asks through a retained
 * RequestFragment, found or added by tag, which keeps the adapter and passes the outcome to it
 * once in onRequestPermissionsResult.
 */
package permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import callbacks.CallbackAdapter;
import reactive.PermissionFlow;

/**
 * Asks for runtime permissions on behalf of an activity through a fragment without a view, so the
 * answer comes back to the asker and not to the activity.
 */
public final class PermissionRequester {

    private static final String TAG = "PermissionRequester";
    /**
     * Matched in onRequestPermissionsResult, so results that carry other request codes are
     * ignored.
     */
    private static final int REQUEST_CODE = 42;

    private final FragmentActivity activity;

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    public PermissionFlow request(String... permissions) {
        return new PermissionFlow(this, permissions);
    }

    /** Tells the adapter at once when every permission is held; else asks the user. */
    public void run(String[] permissions, CallbackAdapter adapter) {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        // An empty permissions array leaves allGranted true, so the adapter hears true without the
        // user being asked.
        if (allGranted) {
            adapter.onResult(true);
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // commitNow attaches the fragment at once, before requestPermissions is called below,
            // which needs the fragment attached to a host.
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        fragment.adapter = adapter;
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    public static final class RequestFragment extends Fragment {

        CallbackAdapter adapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The same instance survives a configuration change, so the stored adapter is still
            // there when the answer arrives.
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || adapter == null) {
                return;
            }
            // An empty result array, as when the request is interrupted, counts as denied; e.g.
            // grants [0, -1] for two permissions also give false.
            boolean granted = grantResults.length > 0 && grantResults.length == permissions.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            CallbackAdapter answered = adapter;
            // The adapter is cleared before the call, so a repeated result can't reach the same
            // adapter twice.
            adapter = null;
            answered.onResult(granted);
        }
    }
}
