package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.utils.PermissionRequest;

/**
 * The intent that starts an editor screen: it carries the settings list the screen starts with and,
 * optionally, the broadcast the screen sends its result with.
 */
public class BrivaTixIntent {

    private static final String SETTINGS_LIST = "BRIVATIX_SETTINGS_LIST";
    private static final String RESULT_BROADCAST = "BRIVATIX_RESULT_BROADCAST";
    private static final String RESULT_BROADCAST_PERMISSION = "BRIVATIX_RESULT_BROADCAST_PERMISSION";

    @NonNull
    protected final Intent intent;

    public BrivaTixIntent(@NonNull Intent intent) {
        this.intent = intent;
    }

    public BrivaTixIntent(@NonNull Context context, @NonNull Class<? extends Activity> activityClass) {
        this(new Intent(context, activityClass));
    }

    @NonNull
    public static BrivaTixIntent create(@NonNull Intent intent) {
        return new BrivaTixIntent(intent);
    }

    @NonNull
    public Intent getIntent() {
        return intent;
    }

    public BrivaTixIntent setSettingsList(@NonNull SettingsList settingsList) {
        intent.putExtra(SETTINGS_LIST, settingsList);
        return this;
    }

    /** The settings list the intent carries, or an empty one. */
    @NonNull
    public SettingsList internal_getSettingsList() {
        SettingsList settingsList = intent.getParcelableExtra(SETTINGS_LIST);
        return settingsList != null ? settingsList : new SettingsList();
    }

    /** The screen sends its result also as a broadcast with this action, guarded by the permission. */
    public BrivaTixIntent setResultBroadcast(@Nullable String action, @Nullable String permission) {
        intent.putExtra(RESULT_BROADCAST, action);
        intent.putExtra(RESULT_BROADCAST_PERMISSION, permission);
        return this;
    }

    @Nullable
    public String getBroadcastName() {
        return intent.getStringExtra(RESULT_BROADCAST);
    }

    @Nullable
    public String getBroadcastPermissionName() {
        return intent.getStringExtra(RESULT_BROADCAST_PERMISSION);
    }

    public void startActivityForResult(@NonNull Activity activity, int requestCode) {
        startActivityForResult(new ResultDelegator(activity), requestCode, new String[0]);
    }

    public void startActivityForResult(@NonNull android.app.Fragment fragment, int requestCode) {
        startActivityForResult(new ResultDelegator(fragment), requestCode, new String[0]);
    }

    /** Starts the screen once the caller holds the permissions, asking for those it lacks first. */
    protected void startActivityForResult(@NonNull final ResultDelegator delegator, final int requestCode, @NonNull String[] permissions) {
        PermissionRequest.getPermission(delegator, permissions, new PermissionRequest.Response() {
            @Override
            public void permissionGranted() {
                delegator.startActivityForResult(intent, requestCode);
            }

            @Override
            public void permissionDenied() {
            }
        });
    }
}
