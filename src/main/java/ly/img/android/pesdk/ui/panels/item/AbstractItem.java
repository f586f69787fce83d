/*
 * By default each entry uses the option layout with DefaultViewHolder and can be selected.
 * Subclasses change this by overriding getLayout, isSelectable and onBind. Bitmaps are made from
 * the thumbnail source only when asked for. The parcel holds name, name resource and thumbnail in
 * a fixed order, and each subclass writes its own fields after calling super.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.BRIVATIX;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceInterface;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/** An entry of the editor's lists: a name (text or string resource) and a thumbnail. */
public abstract class AbstractItem implements DataSourceInterface, Parcelable {

    @Nullable
    protected String name;
    /**
     * Zero means there is no resource; the text constructors leave it at zero.
     */
    @StringRes
    protected int nameRes;
    @Nullable
    protected ImageSource thumbnailSource;

    public AbstractItem(@Nullable String name) {
        this(name, null);
    }

    public AbstractItem(@Nullable String name, @Nullable ImageSource thumbnailSource) {
        this.name = name;
        this.thumbnailSource = thumbnailSource;
    }

    public AbstractItem(@StringRes int nameRes, @Nullable ImageSource thumbnailSource) {
        this.nameRes = nameRes;
        this.thumbnailSource = thumbnailSource;
    }

    /**
     * Reads in exactly the order writeToParcel writes: name, resource, then thumbnail.
     */
    protected AbstractItem(Parcel in) {
        name = in.readString();
        nameRes = in.readInt();
        thumbnailSource = in.readParcelable(ImageSource.class.getClassLoader());
    }

    @Nullable
    public String getName() {
        // Text takes priority over the resource. The resource string is looked up again on every
        // call rather than cached, and with neither set the result is null.
        if (name == null && nameRes != 0) {
            return BRIVATIX.getAppResource().getString(nameRes);
        }
        return name;
    }

    @Nullable
    public ImageSource getThumbnailSource() {
        return thumbnailSource;
    }

    @Nullable
    public Bitmap getThumbnailBitmap() {
        return thumbnailSource != null ? thumbnailSource.getBitmap() : null;
    }

    @Nullable
    public Bitmap getThumbnailBitmap(int size) {
        return thumbnailSource != null ? thumbnailSource.getBitmap(size, size, true) : null;
    }

    /** False for thumbnails that change (a colour, the theme), which are drawn again on each bind. */
    public boolean hasStaticThumbnail() {
        return true;
    }

    @Override
    public int getLayout() {
        return R.layout.brivatix_list_item_option;
    }

    @Override
    public Class<? extends DataSourceListAdapter.ViewHolder> getViewHolderClass() {
        return DefaultViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /** Called when the entry is bound to its view. */
    public void onBind(@NonNull View item) {
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(nameRes);
        dest.writeParcelable(thumbnailSource, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
