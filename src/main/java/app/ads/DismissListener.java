/*
 * Click listener for dialog buttons: mode 0 calls handleClick, which has an empty body, and any
 * other mode dismisses the dialog explicitly.
 */
package app.ads;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

    public final int mode;
    public DismissListener(final int mode) {
        super();
        this.mode = mode;
    }

    private void handleClick(DialogInterface dialog, int which) {};

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                handleClick(dialog, which);
                return;
                
            default:
                dialog.dismiss();
        }
    }
}
