/*
 * Two entries are equal only when they have the same runtime class and the same id; name and
 * thumbnail play no part. hashCode gives 0 for a null id, so it agrees with equals. The id goes
 * into the parcel after the fields AbstractItem writes, and the parcel constructor reads it back
 * in that same position.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.Objects;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;

/** A list entry named by an id, which is also the id of the asset it stands for. */
public class AbstractIdItem extends AbstractItem {

    @Nullable
    protected String id;

    public AbstractIdItem(@Nullable String id, @Nullable String name, @Nullable ImageSource thumbnailSource) {
        super(name, thumbnailSource);
        this.id = id;
    }

    public AbstractIdItem(@Nullable String id, @StringRes int nameRes, @Nullable ImageSource thumbnailSource) {
        super(nameRes, thumbnailSource);
        this.id = id;
    }

    protected AbstractIdItem(Parcel in) {
        super(in);
        id = in.readString();
    }

    public String getId() {
        return id;
    }

    /** The asset of this entry's id in the map, or null. */
    public <T extends AbstractAsset> T getData(AssetConfig.AssetMap<T> configMap) {
        // A null id returns null without querying the map; otherwise the map's result, which may
        // itself be null, is returned unchanged.
        return id != null ? configMap.get(id) : null;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
    }

    @Override
    public boolean equals(Object o) {
        // Because the class must match exactly, a FrameItem and an ImageStickerItem with id "a"
        // differ, while two FrameItems with id "a" and different names are equal; two null ids
        // also count as equal.
        return o != null && o.getClass() == getClass() && Objects.equals(((AbstractIdItem) o).id, id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public static final Creator<AbstractIdItem> CREATOR = new Creator<AbstractIdItem>() {
        @Override
        public AbstractIdItem createFromParcel(Parcel source) {
            return new AbstractIdItem(source);
        }

        @Override
        public AbstractIdItem[] newArray(int size) {
            return new AbstractIdItem[size];
        }
    };
}
