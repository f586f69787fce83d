/*
 * A text view that always reports itself as focused, so its marquee scrolling does not stop when
 * another view takes focus. Each of the three constructors only forwards its arguments to the
 * parent.
 */
package org.daldazo.vision.fenriro.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        // Always report focus so the marquee keeps running.
        return true;
    }
}
