/*
 * Prepares a BrivaTixIntent aimed at PhotoEditorActivity or a subclass of it. Settings and the
 * result broadcast are then set through the inherited methods.
 */
package ly.img.android.pesdk.ui.activity;

import android.app.Activity;

import androidx.annotation.NonNull;

/** Makes the intent that starts the photo editor. */
public class PhotoEditorBuilder extends BrivaTixIntent {

    public PhotoEditorBuilder(@NonNull Activity activity) {
        this(activity, PhotoEditorActivity.class);
    }

    public PhotoEditorBuilder(@NonNull Activity activity, @NonNull Class<? extends PhotoEditorActivity> activityClass) {
        super(activity, activityClass);
    }
}
