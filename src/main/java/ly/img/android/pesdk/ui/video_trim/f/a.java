/*
 * Holds the video trim module's map as a public static field, filled when the class loads with the
 * trim tool panel and the trim slider, each keyed to its event accessor class.
 */
package ly.img.android.pesdk.ui.video_trim.f;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.ui.panels.$VideoTrimToolPanel_EventAccessor;
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;
import ly.img.android.pesdk.ui.widgets.$TrimSlider_EventAccessor;
import ly.img.android.pesdk.ui.widgets.TrimSlider;

/** The video trim module's event index: class to event accessor class. */
public final class a {
    /**
     * Public and mutable, so other classes can pass it on directly; anything added here is seen by
     * every reader.
     */
    public static final Map<Class<?>, Class<?>> a = new HashMap<>();

    static {
        a.put(VideoTrimToolPanel.class, $VideoTrimToolPanel_EventAccessor.class);
        a.put(TrimSlider.class, $TrimSlider_EventAccessor.class);
    }

    /**
     * The private constructor keeps the class from being instantiated; only the static field is
     * used.
     */
    private a() {
    }
}
