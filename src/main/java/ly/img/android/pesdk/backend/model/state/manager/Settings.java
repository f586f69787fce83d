package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.HistoryState;

/**
 * A model whose values (slots) can be parcelled, reset, and saved to and reverted from the
 * history. The slots are the delegates of {@link BrivatixSettings}.
 */
public abstract class Settings<E> extends StateObservable<E> implements Parcelable, Cloneable {

    /** One value of a settings model. */
    public interface Slot {
        String getName();

        Object getRawValue();

        /** Sets the value and dispatches its events (marked as a revert when revert is true). */
        void putRawValue(Object value, boolean revert);

        RevertStrategy getRevertStrategy();

        boolean isDirty();
    }

    /** Marks a value that a parcel did not hold. */
    protected static final Object NO_VALUE = new Object();

    private final LinkedHashMap<String, Slot> slots = new LinkedHashMap<>();
    @Nullable
    private HashMap<String, Object> parcelValues = null;

    protected Settings() {
    }

    protected Settings(@Nullable Parcel in) {
        if (in != null) {
            int count = in.readInt();
            parcelValues = new HashMap<>();
            for (int i = 0; i < count; i++) {
                String name = in.readString();
                parcelValues.put(name, in.readValue(getClass().getClassLoader()));
            }
        }
    }

    /** Adds a slot; returns the value a parcel held for it, or NO_VALUE. */
    protected Object registerSlot(Slot slot) {
        slots.put(slot.getName(), slot);
        if (parcelValues != null && parcelValues.containsKey(slot.getName())) {
            return parcelValues.remove(slot.getName());
        }
        return NO_VALUE;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        for (Slot slot : slots.values()) {
            Object value = slot.getRawValue();
            if (canBeParcelled(value)) {
                values.put(slot.getName(), value);
            }
        }
        dest.writeInt(values.size());
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeValue(entry.getValue());
        }
    }

    private static boolean canBeParcelled(Object value) {
        Parcel probe = Parcel.obtain();
        try {
            probe.writeValue(value);
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            probe.recycle();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** True if the model has values that the history keeps. */
    public boolean isRevertible() {
        for (Slot slot : slots.values()) {
            if (slot.getRevertStrategy() != RevertStrategy.NONE) {
                return true;
            }
        }
        return false;
    }

    /** A snapshot of the values the history keeps, or null if there are none. */
    @Nullable
    public SaveState createSaveState() {
        if (!isRevertible()) {
            return null;
        }
        SaveState state = new SaveState(getClass());
        for (Slot slot : slots.values()) {
            switch (slot.getRevertStrategy()) {
                case PRIMITIVE:
                    state.values.put(slot.getName(), slot.getRawValue());
                    break;
                case REVERTIBLE_INTERFACE:
                    Object value = slot.getRawValue();
                    state.values.put(slot.getName(),
                        value instanceof RevertStrategy.Revertible ? ((RevertStrategy.Revertible) value).createRevertState() : value);
                    break;
                default:
                    break;
            }
        }
        return state;
    }

    /** Puts the values of the snapshot back and dispatches STATE_REVERTED. */
    public void revertState(@Nullable SaveState state) {
        if (state == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : state.values.entrySet()) {
            Slot slot = slots.get(entry.getKey());
            if (slot == null) {
                continue;
            }
            if (slot.getRevertStrategy() == RevertStrategy.REVERTIBLE_INTERFACE
                && slot.getRawValue() instanceof RevertStrategy.Revertible) {
                ((RevertStrategy.Revertible) slot.getRawValue()).revertTo(entry.getValue());
            } else {
                slot.putRawValue(entry.getValue(), true);
            }
        }
        dispatchEvent(getClass().getSimpleName() + ".STATE_REVERTED", true);
    }

    /** Hands the current values to the history as the state to revert to at the start. */
    public void saveInitState() {
        if (isBound()) {
            getStateModel(HistoryState.class).saveInitialState(getClass(), createSaveState());
        }
    }

    /** True if any value differs from its default. */
    public boolean hasNonDefaults() {
        for (Slot slot : slots.values()) {
            if (slot.isDirty()) {
                return true;
            }
        }
        return false;
    }

    /** Sets the model back to its start; each model resets what its licence allows. */
    /** True if the settings were changed by the user. */
    public boolean hasChanges() {
        return hasNonDefaults();
    }

    public void reset() {
    }

    /** Whether the licence allows this model's values to change. */
    public boolean isAllowedWithLicensed() {
        return true;
    }

    /** Whether the licence allows a value that needs the feature to change. */
    public boolean isAllowedWithLicensed(@Nullable Feature feature) {
        return feature == null || hasFeature(feature);
    }

    /** The values of one settings model at one point of the history. */
    public static class SaveState {
        private final Class<?> settingsClass;
        private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

        SaveState(Class<?> settingsClass) {
            this.settingsClass = settingsClass;
        }

        public SaveState(Parcel in) {
            this.settingsClass = (Class<?>) in.readSerializable();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String name = in.readString();
                values.put(name, in.readValue(settingsClass.getClassLoader()));
            }
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(settingsClass);
            dest.writeInt(values.size());
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeValue(entry.getValue());
            }
        }

        public boolean nonEquals(@Nullable SaveState other) {
            return other == null || !values.equals(other.values);
        }

        /** Binds layer settings held in the snapshot, e.g. after it was read from a parcel. */
        public void initLayerSettings(@NonNull StateHandler stateHandler) {
            for (Object value : values.values()) {
                bindIfNeeded(stateHandler, value);
            }
        }

        private static void bindIfNeeded(StateHandler stateHandler, Object value) {
            if (value instanceof StateObservable && !((StateObservable<?>) value).isBound()) {
                ((StateObservable<?>) value).onBind(stateHandler);
            } else if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    bindIfNeeded(stateHandler, item);
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SaveState && Objects.equals(settingsClass, ((SaveState) o).settingsClass)
                && values.equals(((SaveState) o).values);
        }

        @Override
        public int hashCode() {
            return values.hashCode();
        }
    }
}
