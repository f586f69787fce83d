package ly.img.android.pesdk.ui.adapter;

import androidx.annotation.LayoutRes;

/** An entry of a DataSourceListAdapter: the layout it is shown with and the holder that binds it. */
public interface DataSourceInterface {
    @LayoutRes
    int getLayout();

    Class<? extends DataSourceListAdapter.ViewHolder> getViewHolderClass();

    boolean isSelectable();
}
