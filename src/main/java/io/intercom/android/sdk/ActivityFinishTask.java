package io.intercom.android.sdk;

import android.app.Activity;

/**
 * A task posted with the object it works on; {@link #kind} selects the work. Kind 22 finishes the
 * launch mask activity it was posted for, should the Dart side not have closed it by then.
 */
public final class ActivityFinishTask implements Runnable {

    public final Object target;
    public final int kind;

    public ActivityFinishTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 22) {
            Activity activity = (Activity) target;
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
