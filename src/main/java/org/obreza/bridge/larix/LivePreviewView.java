/*
 * Builds a layout holding a single text view that fills it, with large text on a white background;
 * the attach and detach overrides only call the superclass.
 */
package org.obreza.bridge.larix;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class LivePreviewView extends LinearLayout {

    public final TextView textView;

    public LivePreviewView(Context context) {
        super(context);

        this.textView = new TextView(context);
        textView.setTextSize(72f);
        textView.setBackgroundColor(Color.rgb(255,255,255));
        // getId runs inside the constructor before any id can be set, so the label shows
        // View.NO_ID, which is -1.
        textView.setText("Rendered on a native Android view (id: " + getId() + ")");
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(textView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
