package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcelable;

import kotlin.reflect.KClass;

import java.util.Map;

/**
 * An interface that provides access to the list of StateObservable elements
 * and defines other basic methods accessible on the global DocumentSettings
 */
public interface IDocumentSettings extends Parcelable {

    /**
     * Get any element that extends the StateObservable.
     *
     * @param id element id
     * @param <StateClass>  The returned element. Cann also be an interface
     * @return the demanded StateObservable
     */
    <StateClass extends StateObservable<?>> StateClass get(KClass<StateClass> id);

    /**
     * Get any element that extends the StateObservable.
     *
     * @param clazz class to get
     * @param <StateClass> The returned element. Cann also be an interface
     * @return the demanded StateObservable
     */
    <StateClass extends StateObservable<?>> StateClass get(Class<StateClass> clazz);

    /**
     * Provides an map of all StateObservables
     * in this DocumentConfig stored by there class and id.
     *
     * @return map of all StateObservables
     */
    Map<Class<? extends StateObservable<?>>, StateObservable<?>> getAsMap();

    /**
     * Set true to write read persestance Uri permissions into the state and reapply them in the
     * deserialisation
     * <p>
     *     This is applied for all the Uris contained in the DocumentSettings
     *
     * @param b set true to preserve
     */
    void setSaveUriPermissions(boolean b);

    /**
     * Return true if Uri permissions are preserved
     *
     * @return true if persistence Uri are in a persistence bundle
     * @see #setSaveUriPermissions(boolean)
     */
    boolean getSaveUriPermissions();

    /**
     * Release all resources
     */
    void release();
}
