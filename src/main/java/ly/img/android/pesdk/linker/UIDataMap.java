package ly.img.android.pesdk.linker;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.HashMap;

import ly.img.android.pesdk.backend.model.config.AbstractAsset;

/**
 * This is the container to store UI related data for assets. <p/>
 * Helper implementation of {@link Parcelable} so you can give this object to an {@link android.content.Intent}
 */
public class UIDataMap<Data> implements Parcelable {

    /**
     * Outer key is the DataType id; the inner map is keyed by asset.
     */
    private SparseArray<HashMap<Data, Object>> types = new SparseArray<>();

    /**
     * Get object from the map
     *
     * @param type The id of the object type
     * @param key  The related asset
     * @return The data that was added to the map
     */
    @SuppressWarnings("unchecked")
    public <Type> Type getDataConfig(DataType<Type> type, AbstractAsset key) {
        // A type id that was never added gives null from the SparseArray, so null is returned.
        // The cast is unchecked, so a wrong stored type only fails
        // where the result is used.
        HashMap<Data, Object> map = types.get(type.getTypeId());
        return map != null ? (Type) map.get(key) : null;
    }

    /**
     * This is an internal interface to handle data types.
     */
    public interface DataType<Type> {
        /**
         * You can use this type id to define your data type.
         */
        int getTypeId();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Writes the whole SparseArray; every stored key and value must be a type
        // Parcel.writeValue accepts.
        dest.writeSparseArray(types);
    }

    /**
     * Creates new object with internal map
     */
    public UIDataMap() {
    }

    public UIDataMap(android.os.Parcel in) {

        // Must read in the same order writeToParcel wrote; the class loader given is the one used
        // for the stored values.
        types = in.readSparseArray(UIDataMap.class.getClassLoader());
    }

    /**
     * @see android.os.Parcelable.Creator
     */
    public static final Parcelable.Creator<UIDataMap> CREATOR = new Parcelable.Creator<UIDataMap>() {
        @Override
        public UIDataMap createFromParcel(android.os.Parcel source) {
            return new UIDataMap(source);
        }

        @Override
        public UIDataMap[] newArray(int size) {
            return new UIDataMap[size];
        }
    };
}
