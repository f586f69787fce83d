/*
 * Click handler for PermissionsDialog's two buttons; the action passed at construction selects the
 * behavior.
 */
package app.trimmer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final int action;
    public final PermissionsDialog dialog;

    public DialogButtonListener(PermissionsDialog dialog, int action) {
        super();
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 only closes the dialog; any other action opens the app's settings page first.
        switch (this.action) {
            case 0:
                dialog.dismiss();
                return;
            default:
                PermissionsDialog target = this.dialog;
                // Builds a package: URI from the activity's package name so the system settings
                // screen opens on this app's details page.
                StringBuilder uri = new StringBuilder();
                uri = uri.append("package:");
                String packageName = target.activity.getPackageName();
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse(uri.append(packageName).toString()));
                // Throws if the dialog's activity field was never assigned.
                target.activity.startActivity(intent);
                // Runs only after startActivity returns, so a failed launch leaves the dialog
                // open.
                this.dialog.dismiss();
        }
    }
}
