/*
 * A tool panel option identified by an int, with name and thumbnail held by AbstractItem. The id
 * is written after AbstractItem's fields and read back in the same place. Neither this class nor
 * AbstractItem overrides equals, so options compare by identity rather than by id.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/** An option of a tool panel, named by a number the panel switches on. */
public class OptionItem extends AbstractItem {

    /**
     * Uniqueness is not checked here, so two options may carry the same number.
     */
    protected int id;

    public OptionItem(int id, @StringRes int nameRes, @Nullable ImageSource imageSource) {
        super(nameRes, imageSource);
        this.id = id;
    }

    public OptionItem(int id, @Nullable String name, @Nullable ImageSource imageSource) {
        super(name, imageSource);
        this.id = id;
    }

    protected OptionItem(Parcel in) {
        super(in);
        id = in.readInt();
    }

    public int getId() {
        return id;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
    }

    public static final Creator<OptionItem> CREATOR = new Creator<OptionItem>() {
        @Override
        public OptionItem createFromParcel(Parcel source) {
            return new OptionItem(source);
        }

        @Override
        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };
}
