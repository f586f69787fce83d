/*
 * An option that acts as soon as it is tapped and never stays selected, since isSelectable returns
 * false. Only the string-resource constructor is offered, and its parcel layout is OptionItem's
 * unchanged.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/** An option that acts at once when clicked (delete, ...); it is never selected. */
public class QuickOptionItem extends OptionItem {

    public QuickOptionItem(int id, @StringRes int nameRes, @Nullable ImageSource imageSource) {
        super(id, nameRes, imageSource);
    }

    /**
     * Reads nothing beyond OptionItem's fields, since this class adds none.
     */
    protected QuickOptionItem(Parcel in) {
        super(in);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    public static final Creator<QuickOptionItem> CREATOR = new Creator<QuickOptionItem>() {
        @Override
        public QuickOptionItem createFromParcel(Parcel source) {
            return new QuickOptionItem(source);
        }

        @Override
        public QuickOptionItem[] newArray(int size) {
            return new QuickOptionItem[size];
        }
    };
}
