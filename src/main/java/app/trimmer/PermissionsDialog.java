/*
 * Dialog that shows a permission message with dismiss and settings buttons. Callers must assign
 * message and activity before the dialog is shown: onCreate reads message, and the settings button
 * uses activity.
 */
package app.trimmer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.obreza.video.edit.TrimmerActivity;

public final class PermissionsDialog extends Dialog {
    public String message;
    public TrimmerActivity activity;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(LayoutResources.dialog_permissions);
        Window window = this.getWindow();
        if (window != null) {
            // A ColorDrawable with value 0 is fully transparent, so only the layout's own
            // background is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        ((TextView) this.findViewById(IdResources.message)).setText(this.message);
        this.findViewById(IdResources.dismiss).setOnClickListener(new DialogButtonListener(this, 0));
        this.findViewById(IdResources.settings).setOnClickListener(new DialogButtonListener(this, 1));
    }

    public PermissionsDialog(Context context) {
        super(context);
    }
    
}
