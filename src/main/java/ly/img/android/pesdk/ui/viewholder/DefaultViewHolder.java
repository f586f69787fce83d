/*
 * Binds an AbstractItem to a list row by looking up an optional image view and an optional label
 * view once in the constructor, then filling them in bindData.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.AbstractItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/** Shows an entry's thumbnail in the view with id image and its name in the view with id label. */
public class DefaultViewHolder extends DataSourceListAdapter.ViewHolder<AbstractItem, Void> {

    @Nullable
    protected final ImageSourceView imageView;
    @Nullable
    protected final TextView labelView;

    /**
     * Both lookups may return null when the row layout lacks that id, which is why the fields are
     * nullable and checked on every bind.
     */
    public DefaultViewHolder(@NonNull View view) {
        super(view);
        imageView = view.findViewById(R.id.image);
        labelView = view.findViewById(R.id.label);
    }

    @Override
    public void bindData(AbstractItem item) {
        // A null item leaves the row as it was, including whatever an earlier bind showed.
        if (item == null) {
            return;
        }
        if (labelView != null) {
            labelView.setText(item.getName());
        }
        // An item with a static thumbnail is shown through its ImageSource; any other item gets
        // its thumbnail bitmap set directly.
        if (imageView != null && item.hasStaticThumbnail()) {
            imageView.setImageSource(item.getThumbnailSource());
        } else if (imageView != null) {
            imageView.setImageBitmap(item.getThumbnailBitmap());
        }
        // Called last, and even when neither view exists, so the item gets the whole row view
        // after the default fields are set.
        item.onBind(itemView);
    }
}
