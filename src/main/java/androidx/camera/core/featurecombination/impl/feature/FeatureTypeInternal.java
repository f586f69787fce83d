/*
 * Lists the internal feature kinds and exposes them as a cached EnumEntries view.
 */
package androidx.camera.core.featurecombination.impl.feature;

import app.util2.EnumEntriesKt;

import app.util1.EnumEntries;

import androidx.annotation.RestrictTo;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public enum FeatureTypeInternal {
    DYNAMIC_RANGE,
    FPS_RANGE,
    VIDEO_STABILIZATION,
    IMAGE_FORMAT;

    // Built once from values() when the class initializes, so getEntries returns that same
    // instance on every call.
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
