/*
 * Non-cancellable loading dialog that shows message. The message must be set before the first
 * show, because onCreate reads it only once.
 */
package app.trimmer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public final class ProgressDialog extends Dialog {
    public String message;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(LayoutResources.progress_loading_indeterminate);
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        // Neither the back key nor an outside touch can close it, so the owner must call dismiss.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        ((TextView) this.findViewById(IdResources.messageLabel)).setText(this.message);
    }

    public ProgressDialog(Context context) {
        super(context);
    }
    
}
