package ly.img.android.pesdk.backend.model.state.manager;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;

/**
 * Finds the event accessor of an object for a StateHandler: first through the module index
 * (BRIVATIXEvents) the handler loaded, then through the accessor maps the modules registered.
 */
public class StateManager {

    @Nullable
    private final BrivatixEventDispatcher dispatcher;
    private final List<Map<Class<?>, Class<?>>> accessorMaps = new CopyOnWriteArrayList<>();
    private final HashMap<Class<?>, EventAccessorInterface> accessors = new HashMap<>();

    public StateManager(@Nullable BrivatixEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        if (dispatcher != null) {
            dispatcher.a(this);
        }
    }

    /** Adds a module's map of class to event accessor class. */
    public void addAccessorMap(Map<Class<?>, Class<?>> accessorMap) {
        accessorMaps.add(accessorMap);
    }

    /** The event accessor for the object, or null if no module maps its class. */
    @Nullable
    public synchronized EventAccessorInterface accessorFor(Object object) {
        Class<?> accessorClass = dispatcher != null ? dispatcher.f(object) : null;
        for (Class<?> c = object.getClass(); accessorClass == null && c != null; c = c.getSuperclass()) {
            for (Map<Class<?>, Class<?>> map : accessorMaps) {
                accessorClass = map.get(c);
                if (accessorClass != null) {
                    break;
                }
            }
        }
        if (accessorClass == null) {
            return null;
        }
        EventAccessorInterface accessor = accessors.get(accessorClass);
        if (accessor == null) {
            try {
                accessor = (EventAccessorInterface) accessorClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Event accessor " + accessorClass.getName() + " can not be made", e);
            }
            accessors.put(accessorClass, accessor);
        }
        return accessor;
    }
}
