/*
 * Holds one shared a_2 instance, built with 7, as an interface constant.
 */
package app.work.callback;

import androidx.work.impl.model.a_2;

public interface WorkModelHolder {
    public static final a_2 modelFactory = new a_2(7);
}
