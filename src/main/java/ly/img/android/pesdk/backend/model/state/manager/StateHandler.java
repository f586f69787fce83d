/*
 * Keeps one instance of each model class in an insertion-ordered map and routes every dispatched
 * event name to the listeners registered with this handler. Models come from the SettingsList
 * given at construction or from a no-argument constructor on first lookup. Each one is bound,
 * registered as a listener (which runs its init call) and then created, in that order.
 * Registration asks the StateManager, built on an event index found by reflection, for an
 * accessor, and dispatchEvent looks the event up in that accessor's synchronous, main-thread and
 * worker maps. setTimeOut keeps at most one pending main-thread callback per object and callback
 * pair.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import ly.img.android.BRIVATIX;
import ly.img.android.BRIVATIXProduct;
import ly.img.android.Feature;
import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * The editor's model store and event bus. It holds one instance of each state and settings model
 * (made on first use, or taken from the settings list it starts with), and hands every event a
 * model dispatches to the handlers of the registered listeners, through their event accessors:
 * at once, on the main thread, or on the worker thread.
 */
public class StateHandler implements EventSetInterface, SettingsHolderInterface {

    /**
     * Simple class name that is appended to each candidate package to find the generated event
     * index.
     */
    private static final String EVENT_INDEX = "BRIVATIXEvents";

    /**
     * Null when the handler is built from a context alone; hasFeature is then false for every
     * feature.
     */
    @Nullable
    private final BRIVATIXProduct product;
    /**
     * Held weakly, so getContext can return null after clearContext or once the context is
     * collected.
     */
    private WeakReference<Context> context;
    /**
     * Keyed by the requested class, or by the runtime class for models from the settings list;
     * every access to the map itself is made under its own monitor.
     */
    private final LinkedHashMap<Class<?>, StateObservable<?>> models = new LinkedHashMap<>();
    /**
     * Copy-on-write, so dispatchEvent can iterate while handlers register or unregister listeners;
     * a running loop keeps seeing the list as it was when the loop started.
     */
    private final List<Registration> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> dispatchedEvents = ConcurrentHashMap.newKeySet();
    /**
     * Lets a new setTimeOut for the same object and callback find and cancel the runnable still
     * pending.
     */
    private final Map<TimeOutKey, Runnable> timeOuts = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final StateManager stateManager;

    public StateHandler(@NonNull Context context) {
        this(context, null, new SettingsList());
    }

    public StateHandler(@NonNull Context context, @NonNull SettingsList settingsList) {
        this(context, settingsList.getProduct(), settingsList);
    }

    public StateHandler(@NonNull Context context, @Nullable BRIVATIXProduct product, @NonNull SettingsList settingsList) {
        BRIVATIX.init(context);
        this.context = new WeakReference<>(context);
        this.product = product;
        // The StateManager must exist before the loop below, because addModel registers each model
        // through it.
        this.stateManager = new StateManager(loadEventIndex(context));
        for (Settings<?> settings : settingsList.getModels()) {
            addModel(settings.getClass(), settings);
        }
    }

    @Nullable
    private BrivatixEventDispatcher loadEventIndex(Context context) {
        // The app's index covers every module; the SDK's own index is the fallback.
        String[] packages = {context.getPackageName(), "ly.img.android"};
        for (String packageName : packages) {
            try {
                // If the app package is a.b, the class a.b.BRIVATIXEvents is tried first, then
                // ly.img.android.BRIVATIXEvents.
                Class<?> index = Class.forName(packageName + "." + EVENT_INDEX);
                // The index needs a public constructor taking a StateHandler; if the class exists
                // but cannot be made, construction fails instead of trying the next package.
                return (BrivatixEventDispatcher) index.getConstructor(StateHandler.class).newInstance(this);
            } catch (ClassNotFoundException e) {
                // not in this build
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Event index of " + packageName + " can not be made", e);
            }
        }
        // Without an index, accessors are found only through maps added with
        // StateManager.addAccessorMap.
        return null;
    }

    @Nullable
    public BRIVATIXProduct getProduct() {
        return product;
    }

    /** True only if the product's licence holds the feature. */
    public boolean hasFeature(Feature feature) {
        return product != null && product.hasFeature(feature);
    }

    @Nullable
    public Context getContext() {
        return context.get();
    }

    public void setContext(Context context) {
        this.context = new WeakReference<>(context);
    }

    public void clearContext() {
        this.context = new WeakReference<>(null);
    }

    // region models

    @NonNull
    @Override
    public <T extends StateObservable<?>> T getStateModel(Class<T> modelClass) {
        // Lookup and creation run under one lock, so two threads asking for the same missing class
        // get the same instance.
        synchronized (models) {
            StateObservable<?> model = models.get(modelClass);
            if (model == null) {
                // Falls back to the first model, in insertion order, that is an instance of the
                // requested type; asking for an abstract base class returns the subclass instance
                // taken from the settings list.
                for (StateObservable<?> candidate : models.values()) {
                    if (modelClass.isInstance(candidate)) {
                        model = candidate;
                        break;
                    }
                }
            }
            if (model == null) {
                model = createModel(modelClass);
                // Stored under the requested class, so the next lookup hits the map directly;
                // onBind, registration and onCreate all run while the lock is still held.
                addModel(modelClass, model);
            }
            return modelClass.cast(model);
        }
    }

    @NonNull
    public <T extends StateObservable<?>> T get(KClass<T> modelClass) {
        return getStateModel(JvmClassMappingKt.getJavaClass(modelClass));
    }

    @NonNull
    public <T extends StateObservable<?>> T get(Class<T> modelClass) {
        return getStateModel(modelClass);
    }

    @NonNull
    @Override
    public <T extends StateObservable<?>> T getSettingsModel(Class<T> modelClass) {
        return getStateModel(modelClass);
    }

    static <T> T createModel(Class<T> modelClass) {
        // An abstract model cannot be made by reflection, so it has to come from the settings
        // list.
        if (Modifier.isAbstract(modelClass.getModifiers())) {
            throw new IllegalArgumentException(modelClass.getName() + " is abstract; put a model of it in the settings list");
        }
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            // Lets private and package-private no-argument constructors be used.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(modelClass.getName() + " can not be made", e);
        }
    }

    private void addModel(Class<?> key, StateObservable<?> model) {
        synchronized (models) {
            models.put(key, model);
        }
        // Binding comes before registration and onCreate comes after it, so the model's init call
        // and its onCreate both run on a bound model.
        model.onBind(this);
        registerSettingsEventListener(model);
        model.onCreate();
    }

    /** A new layer's settings, made with the arguments and bound to this handler (layers are no singletons). */
    @NonNull
    public <T extends Settings<?>> T createLayerSettingsModel(Class<T> layerClass, Object... args) {
        Exception failure = null;
        // Tries each public constructor whose parameter count matches; a type mismatch makes
        // newInstance throw IllegalArgumentException, and the next candidate is tried.
        for (Constructor<?> constructor : layerClass.getConstructors()) {
            if (constructor.getParameterCount() == args.length) {
                try {
                    T layer = layerClass.cast(constructor.newInstance(args));
                    layer.onBind(this);
                    registerSettingsEventListener(layer);
                    layer.onCreate();
                    return layer;
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    // try the next constructor
                    failure = e;
                }
            }
        }
        // Reached when no constructor has a matching count or every candidate failed; the cause is
        // the last failure, or null if none was tried.
        throw new IllegalArgumentException(layerClass.getName() + " can not be made with these arguments", failure);
    }

    /** A settings list holding a copy of every settings model and persistable state. */
    @NonNull
    public SettingsList createSettingsListDump() {
        SettingsList dump = new SettingsList(product, false);
        List<StateObservable<?>> current;
        synchronized (models) {
            current = new ArrayList<>(models.values());
        }
        for (StateObservable<?> model : current) {
            // Plain BrivatixState models are left out, but persistable states are kept.
            if (model instanceof Settings && (!(model instanceof BrivatixState) || model instanceof BrivatixPersistableState)) {
                Parcel parcel = Parcel.obtain();
                try {
                    // The copy is made by a parcel round trip, so the dump holds new model
                    // instances; slots whose values cannot be parcelled are dropped by
                    // Settings.writeToParcel.
                    parcel.writeParcelable((Settings<?>) model, 0);
                    // Rewinds the parcel so the read starts at the data just written.
                    parcel.setDataPosition(0);
                    Settings<?> copy = parcel.readParcelable(model.getClass().getClassLoader());
                    if (copy != null) {
                        dump.putModel(copy);
                    }
                } finally {
                    parcel.recycle();
                }
            }
        }
        return dump;
    }

    // endregion

    // region events

    /** Registers the object's event handlers and runs its init call. */
    public void registerSettingsEventListener(Object listener) {
        EventAccessorInterface accessor = stateManager.accessorFor(listener);
        // Objects that no module maps get no registration and no init call.
        if (accessor == null) {
            return;
        }
        // Compared by identity; registering the same object twice neither adds a duplicate nor
        // runs the init call again.
        for (Registration registration : listeners) {
            if (registration.listener == listener) {
                return;
            }
        }
        listeners.add(new Registration(listener, accessor));
        EventAccessorInterface.Call initCall = accessor.getInitCall();
        if (initCall != null) {
            // The init call runs at once, on the caller's thread, with revert false.
            initCall.call(this, listener, false);
        }
    }

    public void unregisterSettingsEventListener(Object listener) {
        // Removing inside the loop is allowed by the copy-on-write list; every registration of the
        // listener is dropped.
        for (Registration registration : listeners) {
            if (registration.listener == listener) {
                listeners.remove(registration);
            }
        }
    }

    /** Hands the event to every registered handler of it. */
    public void dispatchEvent(final String event, final boolean revert) {
        // Recorded before any handler runs, so hasInitCall already answers true inside the
        // handlers of this event.
        dispatchedEvents.add(event);
        for (final Registration registration : listeners) {
            final EventAccessorInterface accessor = registration.accessor;
            // One listener can have up to three handlers for an event; the synchronous one runs on
            // the caller's thread before the others are run or queued.
            EventAccessorInterface.Call synchronyCall = accessor.getSynchronyCalls().get(event);
            if (synchronyCall != null) {
                synchronyCall.call(this, registration.listener, revert);
            }
            final EventAccessorInterface.Call mainCall = accessor.getMainThreadCalls().get(event);
            if (mainCall != null) {
                // On the main thread the handler runs inline; from any other thread it is posted
                // and runs later, in posting order.
                if (ThreadUtils.thisIsUiThread()) {
                    mainCall.call(this, registration.listener, revert);
                } else {
                    mainHandler.post(() -> mainCall.call(StateHandler.this, registration.listener, revert));
                }
            }
            final EventAccessorInterface.Call workerCall = accessor.getWorkerThreadCalls().get(event);
            if (workerCall != null) {
                ThreadUtils.getWorker().addTask(new ThreadUtils.SequencedThreadRunnable(event) {
                    @Override
                    public void run() {
                        workerCall.call(StateHandler.this, registration.listener, revert);
                    }
                });
            }
        }
    }

    @Override
    public boolean hasInitCall(String event) {
        // True once the event has been dispatched on this handler at least once, whether or not
        // any listener handled it.
        return dispatchedEvents.contains(event);
    }

    @Override
    public void setTimeOut(long delayInMillis, final Object object, final TimeOutCallback callback) {
        final TimeOutKey key = new TimeOutKey(object, callback);
        // Restarts the delay for the same object and callback: calls at 0 ms and 100 ms with a 300
        // ms delay fire the callback once, at 400 ms.
        Runnable pending = timeOuts.remove(key);
        if (pending != null) {
            mainHandler.removeCallbacks(pending);
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The two-argument remove only drops the entry if it still maps to this runnable,
                // so a newer pending time-out stays registered.
                timeOuts.remove(key, this);
                callback.onTimeOut(StateHandler.this, object);
            }
        };
        timeOuts.put(key, run);
        mainHandler.postDelayed(run, delayInMillis);
    }

    // endregion

    /** The StateHandler of the editor that the context (or a context it wraps) belongs to. */
    @NonNull
    public static StateHandler findInViewContext(Context context) throws StateHandlerNotFoundException {
        Context current = context;
        while (current != null) {
            if (current instanceof StateHandlerContext) {
                return ((StateHandlerContext) current).getStateHandler();
            }
            // Follows the chain of base contexts; a context that is not a ContextWrapper ends the
            // walk.
            current = current instanceof ContextWrapper ? ((ContextWrapper) current).getBaseContext() : null;
        }
        throw new StateHandlerNotFoundException();
    }

    public static class StateHandlerNotFoundException extends Exception {
        public StateHandlerNotFoundException() {
            super("No StateHandler in this view context");
        }
    }

    private static final class Registration {
        final Object listener;
        final EventAccessorInterface accessor;

        Registration(Object listener, EventAccessorInterface accessor) {
            this.listener = listener;
            this.accessor = accessor;
        }
    }

    /**
     * Compares object and callback by identity rather than equals, so distinct but equal objects
     * get separate time-outs.
     */
    private static final class TimeOutKey {
        final Object object;
        final TimeOutCallback callback;

        TimeOutKey(Object object, TimeOutCallback callback) {
            this.object = object;
            this.callback = callback;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TimeOutKey && ((TimeOutKey) o).object == object && ((TimeOutKey) o).callback == callback;
        }

        @Override
        public int hashCode() {
            // Built from identity hashes to agree with the identity-based equals.
            return System.identityHashCode(object) * 31 + System.identityHashCode(callback);
        }
    }
}
