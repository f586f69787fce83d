/*
 * Prepares a BrivaTixIntent aimed at VideoEditorActivity or a subclass of it. Settings and the
 * result broadcast are then set through the inherited methods.
 */
package ly.img.android.pesdk.ui.activity;

import android.app.Activity;

import androidx.annotation.NonNull;

/** Makes the intent that starts the video editor. */
public class VideoEditorBuilder extends BrivaTixIntent {

    public VideoEditorBuilder(@NonNull Activity activity) {
        this(activity, VideoEditorActivity.class);
    }

    public VideoEditorBuilder(@NonNull Activity activity, @NonNull Class<? extends VideoEditorActivity> activityClass) {
        super(activity, activityClass);
    }
}
