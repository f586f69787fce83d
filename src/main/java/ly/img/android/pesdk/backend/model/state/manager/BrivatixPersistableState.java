package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;

/** A state that is kept, with the settings, in the settings list of an editor. */
public abstract class BrivatixPersistableState extends BrivatixState {

    public BrivatixPersistableState() {
        super();
    }

    protected BrivatixPersistableState(Parcel in) {
        super(in);
    }
}
