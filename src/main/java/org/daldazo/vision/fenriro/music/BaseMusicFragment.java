/*
 * Base bottom-sheet list fragment for music screens that adds an optional toast overlay.
 * onViewCreated creates the ToastView only if the inflated layout has a toast_parent view.
 * showMessage and showToast send text to it and do nothing when it is absent. onDestroyView hides
 * it.
 */
package org.daldazo.vision.fenriro.music;

import android.os.Bundle;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import org.daldazo.vision.fenriro.R;

import org.daldazo.vision.fenriro.paging.list.BaseListPageBottomSheetFragment;

import org.daldazo.vision.fenriro.util.ToastView;

public abstract class BaseMusicFragment<ITEM> extends BaseListPageBottomSheetFragment<ITEM> {

    /**
     * Null until onViewCreated finds a toast parent, and stays null for layouts without one.
     */
    public ToastView toastView;

    public final void showMessage(String message) {
        ToastView toast = toastView;
        if (toast != null) {
            toast.show(message);
        }
    }

    public final void showToast(int stringId) {
        // getString needs the fragment attached to a context, so call this only while attached.
        showMessage(getString(stringId));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ToastView toast = toastView;
        if (toast != null) {
            toast.hide();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle inBundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, inBundle);
        // Toasts are only shown when the layout provides a parent for them
        View toastParent = view.findViewById(R.id.toast_parent);
        if (toastParent != null) {
            toastView = new ToastView(toastParent);
        }
    }
}
