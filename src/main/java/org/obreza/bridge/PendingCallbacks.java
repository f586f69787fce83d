/*
 * Static raw SparseArray shared through entries, holding untyped values keyed by int.
 */
package org.obreza.bridge;

import android.util.SparseArray;

public abstract class PendingCallbacks {

    public static final SparseArray entries = new SparseArray<>();
}
