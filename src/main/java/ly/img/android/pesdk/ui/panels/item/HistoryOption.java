package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.DrawableRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/** The undo or redo option; it is on while there is a step to undo or redo. */
public class HistoryOption extends ToggleOption {

    public HistoryOption(int id, @DrawableRes int iconRes, boolean enabled) {
        super(id, 0, ImageSource.create(iconRes), enabled);
    }

    protected HistoryOption(Parcel in) {
        super(in);
    }

    public static final Creator<HistoryOption> CREATOR = new Creator<HistoryOption>() {
        @Override
        public HistoryOption createFromParcel(Parcel source) {
            return new HistoryOption(source);
        }

        @Override
        public HistoryOption[] newArray(int size) {
            return new HistoryOption[size];
        }
    };
}
