/*
 * Wraps whichever of an activity, a platform fragment or an androidx fragment the caller has, and
 * forwards starting an activity for a result and permission requests to it. Exactly one of the
 * three fields is set, since every public constructor passes the other two as null. Each method
 * tests the fields in its own order and falls through to the last one without a null check.
 */
package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/** Starts an activity for a result from an activity or a fragment, whichever the caller has. */
public class ResultDelegator {

    private final Activity activity;
    private final android.app.Fragment fragment;
    private final androidx.fragment.app.Fragment supportFragment;

    public ResultDelegator(@NonNull Activity activity) {
        this(activity, null, null);
    }

    public ResultDelegator(@NonNull android.app.Fragment fragment) {
        this(null, fragment, null);
    }

    public ResultDelegator(@NonNull androidx.fragment.app.Fragment fragment) {
        this(null, null, fragment);
    }

    private ResultDelegator(Activity activity, android.app.Fragment fragment, androidx.fragment.app.Fragment supportFragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.supportFragment = supportFragment;
    }

    public Activity getActivity() {
        if (activity != null) {
            return activity;
        }
        // With no activity, a platform fragment gives its activity as is, which can be null when
        // it is detached. An androidx fragment's requireActivity throws instead of returning null.
        return fragment != null ? fragment.getActivity() : supportFragment.requireActivity();
    }

    public Context getContext() {
        return getActivity();
    }

    public void startActivityForResult(@NonNull Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            supportFragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Fragments are tried first here, so a delegator built from a fragment asks through that
     * fragment, and the permission result comes back to that fragment's callback rather than to
     * the activity's.
     */
    public void requestPermissions(@NonNull String[] permissions, int requestCode) {
        if (fragment != null) {
            fragment.requestPermissions(permissions, requestCode);
        } else if (supportFragment != null) {
            supportFragment.requestPermissions(permissions, requestCode);
        } else {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
