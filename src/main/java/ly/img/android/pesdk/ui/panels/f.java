package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.utils.FilteredDataSourceIdItemList;

/**
 * Filters frame items through one of the frame panel's checks, chosen by the selector.
 */
public final class f implements FilteredDataSourceIdItemList.Filter {

    public final int a;
    public final FrameToolPanel b;

    public f(FrameToolPanel panel, int selector) {
        this.a = selector;
        this.b = panel;
    }

    /**
     * Only selector 0 uses e, and every other value uses d. The item is cast to FrameItem, so a
     * list holding anything else throws ClassCastException here.
     */
    @Override
    public final boolean itemShouldBeInList(Object item) {
        switch (a) {
            case 0:
                return FrameToolPanel.e(b, (FrameItem) item);
            default:
                return FrameToolPanel.d(b, (FrameItem) item);
        }
    }
}
