/*
 * LiveData that hands each set value to its observer at most once, through a valueSet flag shared
 * with the ObserverWrapper that every observer is wrapped in.
 */
package app.resources;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SingleLiveEvent extends MutableLiveData {
    public final AtomicBoolean valueSet = new AtomicBoolean(false);

    @Override
    public final void observe(LifecycleOwner owner, Observer observer) {
        // Only active observers are counted, so one registered while inactive does not trigger the
        // warning.
        boolean hasObservers = this.hasActiveObservers();
        if (hasObservers) {
            logging.Logger2.log("Multiple observers registered but only one will be notified of changes.");
        }
        ObserverWrapper wrapped = new ObserverWrapper(this, observer, 0);
        super.observe(owner, wrapped);
    }

    @Override
    public final void setValue(Object value) {
        AtomicBoolean flag = this.valueSet;
        // The flag must be set before super.setValue, which dispatches to active observers at
        // once; set afterwards, they would find it false and drop the value.
        flag.set(true);
        super.setValue(value);
    }
}
