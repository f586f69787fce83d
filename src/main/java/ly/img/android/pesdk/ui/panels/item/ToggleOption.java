/*
 * The on/off state is shown by activating the bound view rather than by selection, which is why
 * isSelectable returns false. The shorter constructors chain into the full one, defaulting to off
 * and to the standard option layout. State and layout are written after OptionItem's fields.
 * setEnabled changes only the field, so the entry must be bound again before the view changes.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

/** An option that is on or off (play/pause, undo/redo available); its view is activated while on. */
public class ToggleOption extends OptionItem {

    private boolean enabled;
    @LayoutRes
    private final int layout;

    public ToggleOption(int id, @StringRes int nameRes, @Nullable ImageSource imageSource) {
        this(id, nameRes, imageSource, false);
    }

    public ToggleOption(int id, @StringRes int nameRes, @DrawableRes int iconRes) {
        this(id, nameRes, ImageSource.create(iconRes), false);
    }

    public ToggleOption(int id, @StringRes int nameRes, @Nullable ImageSource imageSource, boolean enabled) {
        // This default layout matches AbstractItem.getLayout, so only the five-argument
        // constructor can set a different one.
        this(id, nameRes, imageSource, enabled, R.layout.brivatix_list_item_option);
    }

    public ToggleOption(int id, @StringRes int nameRes, @Nullable ImageSource imageSource, boolean enabled, @LayoutRes int layout) {
        super(id, nameRes, imageSource);
        this.enabled = enabled;
        this.layout = layout;
    }

    protected ToggleOption(Parcel in) {
        super(in);
        // Stored as 1 or 0; any other integer reads back as false.
        enabled = in.readInt() == 1;
        layout = in.readInt();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int getLayout() {
        return layout;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void onBind(@NonNull View item) {
        // Runs on every bind, so the view shows whatever state is set at that moment.
        item.setActivated(enabled);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(layout);
    }

    public static final Creator<ToggleOption> CREATOR = new Creator<ToggleOption>() {
        @Override
        public ToggleOption createFromParcel(Parcel source) {
            return new ToggleOption(source);
        }

        @Override
        public ToggleOption[] newArray(int size) {
            return new ToggleOption[size];
        }
    };
}
