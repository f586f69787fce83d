package org.daldazo.vision.fenriro.util;

import android.view.View;

/** A click listener whose subclasses don't need the clicked view. */
public abstract class ClickHandler implements View.OnClickListener {
    public abstract void onClick();

    @Override
    public final void onClick(View view) {
        onClick();
    }
}
