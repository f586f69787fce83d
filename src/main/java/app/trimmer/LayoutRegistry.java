package app.trimmer;

import java.util.HashMap;

public abstract class LayoutRegistry {
    // Maps layout tags to their layout resource ids.
    public static final HashMap LAYOUTS = new HashMap(2);

    static {
        // Initial capacity 2 matches the two tags registered here.
        LAYOUTS.put("layout/activity_trimmer_0", Integer.valueOf(LayoutResources.activity_trimmer));
        LAYOUTS.put("layout/view_trimmer_0", Integer.valueOf(LayoutResources.view_trimmer));
    }
}
