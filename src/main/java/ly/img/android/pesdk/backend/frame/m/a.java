package ly.img.android.pesdk.backend.frame.m;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.$FrameSettings_EventAccessor;
import ly.img.android.pesdk.backend.model.state.FrameSettings;

/** The frame module's event index: class to event accessor class. */
public final class a {
    public static final Map<Class<?>, Class<?>> a = new HashMap<>();

    static {
        a.put(FrameSettings.class, $FrameSettings_EventAccessor.class);
    }

    private a() {
    }
}
