package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;

import androidx.annotation.Nullable;

/** A state model: it lives in one StateHandler and is not kept in a settings list. */
public abstract class BrivatixState extends Settings<Object> {

    public BrivatixState() {
        super();
    }

    protected BrivatixState(@Nullable Parcel in) {
        super(in);
    }
}
