/*
 * Wraps a panel and a fixed selector in one click listener; each click hands the clicked item to
 * that panel's e or f handler.
 */
package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;

/**
 * Forwards item clicks to one of the overlay panel's handlers, chosen by the selector.
 */
public final class g_2 implements DataSourceListAdapter.OnItemClickListener {
    public final int a;
    public final OverlayToolPanel c;

    public g_2(OverlayToolPanel panel, int selector) {
        this.a = selector;
        this.c = panel;
    }

    @Override
    public final void onItemClick(final DataSourceInterface item) {
        switch (a) {
            case 0:
                OverlayToolPanel.e(c, item);
                return;
            // Every selector except 0 reaches f, including negative or larger values.
            default:
                OverlayToolPanel.f(c, item);
                return;
        }
    }
}
